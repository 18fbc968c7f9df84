/*
 * Runs the driver's main screen after login. It ties together the shared comm channels in
 * AppGlobals.Comm, the global TDS order module, the Mailbox and ApeLocationService, and sends each
 * button to a trip, order, report or settings screen. onCreate fixes the startup order: request a
 * JWT, count queued outgoing files, set up the meter buttons, start the location service, create
 * or reuse the global Mailbox and TDS, register server handlers, then decide whether the kalusto
 * query must be shown. Server replies arrive through IApeCommHandler callbacks that may run off
 * the UI thread, so any view work inside them goes through runOnUiThread. Two Timers and a
 * CountDownTimer keep the JWT fresh, watch the send queue and toggle the pre-order button;
 * onDestroy cancels them and, unless logOut already did so, stops the services and clears the
 * globals.
 */
package fi.dallatra.ape;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.auth0.android.jwt.JWT;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.ITdsHandler;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.OrderAcceptActivity;
import fi.dallatra.ape.tds.Poi;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.ReceiptArchiveNew;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.StationInfoActivity;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.api.AuthenticationApi;
import org.openapitools.client.model.InlineObject5;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Acts as the TDS event handler (order-accept and station enter/leave callbacks) and as an
 * ApeLocationService listener. update() turns location ticks into car-state changes and throttled
 * position sends.
 */
public class MainActivity extends BaseActivity implements ITdsHandler, ApeLocationService.Listener {
	/**
	 * Request code passed with the overlay-permission settings screen in
	 * requestPermissionToBringToFront; onActivityResult matches it to log whether the permission
	 * was granted.
	 */
	static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;

	private final static String TAG = "MainActivity";

	/**
	 * Features loaded for the kalusto query. The adapter reads names by row position, and the
	 * problem-send handler maps checked positions back to names, so the order must match the list
	 * rows.
	 */
	ArrayList<KalustoFeature> kalustoFeatures;
	/**
	 * The kalusto query dialog's list. It is a field so CustomAdapter.getView can colour rows by
	 * their checked state; it is null until the first query dialog is built.
	 */
	ListView list = null;
	/**
	 * False while files queued in an earlier session are still waiting to be sent. queueCounter
	 * sets it to true once the queue directory is empty and the post-send SQLite update and order
	 * digest have been requested.
	 */
	private boolean updateDoneAfterQueueSent;
	/**
	 * Blinks the TDS location text between gray and red; updateViews starts and ends it depending
	 * on location readiness and order acceptance.
	 */
	private ObjectAnimator colorAnim = null;
	/**
	 * Non-null while this instance has started the location service; onDestroy or logOut uses it
	 * to stop the service.
	 */
	private Intent locationIntent = null;

	/**
	 * Send-queue directory of the "apecomm0" channel under the app's files dir; queueCounter polls
	 * it until it is empty.
	 */
	private File queueDir;
	/**
	 * Number of queued files counted once in onCreate; used only in the log line written when the
	 * queue has drained.
	 */
	private int filesToSend;
	/**
	 * Created when the own-drive toggle is switched on and read when it is switched off, for the
	 * travel id and departure time; null between own drives.
	 */
	private FeeCounter ownCounter;
	private Logger log;
	/**
	 * Entries keyed by the formatted date; onResume marks the memo button when today's entry is
	 * non-empty.
	 */
	private SharedPreferences calendarPrefs;
	private Button memoButton;
	/**
	 * Holds lastCar, lastUser and querySkipped. It is assigned in checkIfKalustoQueryNeeded, which
	 * must run before showKalustoQuery writes to it.
	 */
	private SharedPreferences kalustoPrefs;
	private Button othersButton;
	private Button button78;
	private Button button56;
	private Button button34;
	private Button button12;
	/**
	 * Polls queueCounter every second while queued files remain; queueCounter cancels it and sets
	 * it to null once the queue is empty.
	 */
	private Timer queueSendCountdownTimer = null;
	/**
	 * Runs checkJWTTokens every ten minutes for the life of this activity; onDestroy cancels it.
	 */
	private Timer checkJWTTokensTimer = null;
	/**
	 * Short id of the previous driver. It is set only when the driver changed but the car stayed
	 * the same, otherwise it stays 0, and it is sent as previous_driverid in the query reports.
	 */
	private int lastUserId = 0;
	/**
	 * The open "log in to station" prompt. While it is non-null a second prompt is refused, and
	 * tds_handleLeaveStation can dismiss it.
	 */
	private AlertDialog mdlgEnterStation = null;
	/**
	 * Starts at 0, so the first time difference is huge and the first GPS fix sends a waypoint at
	 * once; the same holds for lastIPOSGSendTime.
	 */
	private long lastWaypointSendTime = 0;
	private long lastIPOSGSendTime = 0;
	/**
	 * Speed seen at the previous update() call; comparing it with the current speed detects the
	 * moment the car stops.
	 */
	private float lastWaypointSpeed = 0.f;
	private Button latestTravelsButton;
	/**
	 * Set to true in logOut's confirm handler so that onDestroy skips the teardown logOut has
	 * already done.
	 */
	private Boolean LoggingCheck = false;
	/**
	 * Minute ticker that enables or disables the pre-order button; cancelled in onDestroy.
	 */
	private CountDownTimer waitTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Requested before the rest of the screen is built, so the token fetch runs in the
		// background while setup continues; the result is stored asynchronously by the callback.
		getNewJwt();

		latestTravelsButton = (Button) findViewById(R.id.main_latest_travels_button);
		// When the session hides prices, receipt archiving is also switched off in the config, so
		// setButtonsByConf on every resume keeps the button disabled.
		if(AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
			try {
				AppGlobals.Conf.put("enableReceiptArchive", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			findViewById(R.id.main_receipt_archive_button).setEnabled(false);
			latestTravelsButton.setEnabled(false);
		}

		//Tarkista onko tiedostoja lähetettävänä
		queueDir = new File(getFilesDir(), "apecomm0");
		filesToSend = 0;
		// listFiles returns null when the directory does not exist, and the count then stays 0.
		File[] listFiles = queueDir.listFiles();
		if(listFiles != null)  //Voi olla null jos hakemistoa ei ole
			filesToSend = listFiles.length;
		//Jos tiedostoja lähetettävänä asetetaan ajastin laskemaan lähetysjonon tyhjenemistä
		if(filesToSend > 0 && !AppGlobals.Comm.get("apecomm0").isOfflineLogin()){
			updateDoneAfterQueueSent = false;
			queueSendCountdownTimer = new Timer();
			// The TimerTask runs on the Timer's own background thread, not the UI thread.
			queueSendCountdownTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					queueCounter();
				}
			}, 1000L, 1000L);
		}
		else {
			updateDoneAfterQueueSent = true;
		}

		button12 = (Button) findViewById(R.id.main_12_button);
		button34 = (Button) findViewById(R.id.main_34_button);
		button56 = (Button) findViewById(R.id.main_56_button);
		button78 = (Button) findViewById(R.id.main_78_button);
		othersButton = (Button) findViewById(R.id.main_others_button);
		memoButton = (Button) findViewById(R.id.main_memo_button);

		//Mittarin napeille viritelmiä riippuen siitä mikä mittari autossamme on
		if(AppGlobals.Conf.optInt("meterType", 1) == 1){
			button56.setVisibility(View.VISIBLE);
			button78.setVisibility(View.VISIBLE);
		}
		else if(AppGlobals.Conf.optInt("meterType", 1) == 2){
			button56.setVisibility(View.INVISIBLE);
			button78.setVisibility(View.INVISIBLE);
			button12.setText("1 - 4");
			button34.setText("5 - 8");
		}

		//Asetetaan mittarin napeille viritelmiä riippuen siitä kuinka moni kyydissä
		button12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMittariajoNumbersClicked(0);
			}
		});
		button34.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMittariajoNumbersClicked(1);
			}
		});
		button56.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMittariajoNumbersClicked(2);
			}
		});
		button78.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMittariajoNumbersClicked(3);
			}
		});
		// The logger is first assigned here; methods called later in onCreate, such as
		// checkIfKalustoQueryNeeded and ordersDigest, log through it.
		log = Logger.getLogger(TAG);
		log.info("MainActivity onCreate");
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		int heapSize = activityManager.getMemoryClass();
		log.info("Available heap size in megabytes: " + heapSize);

		//Luodaan objekti animoimaan sijaintitekstin väriä
		colorAnim = ObjectAnimator.ofInt(findViewById(R.id.main_tdslocation), "textColor", Color.GRAY, Color.RED);
		colorAnim.setDuration(1000);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
		colorAnim.setRepeatMode(ValueAnimator.REVERSE);

		//Käynnistä GPS-taustapalvelu
		if (locationIntent == null) {
			locationIntent = new Intent(this, ApeLocationService.class);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(locationIntent);
			}
			else {
				startService(locationIntent);
			}
			ApeLocationService.addListener(this);
		}

		//Fonecta-tilausten vastaanoton valinta
		ToggleButton acceptFonectaButton = (ToggleButton) findViewById(R.id.main_accept_fonecta);

		//Toggle ei näy jos YID != 1, muuten näkyy
		acceptFonectaButton.setVisibility(
				Integer.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().YID).equals(1) ?
						View.VISIBLE : View.INVISIBLE);
		// OnCheckedChangeListener also fires when setChecked changes the state from code, so
		// updateViews syncing this toggle from TDS also lands here. Both branches pass isChecked
		// straight to TDS, and exceptions are only printed.
		acceptFonectaButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked) {
				if (AppGlobals.TDS != null) try {
					AppGlobals.TDS.setAccepting02Taksi(true);
				} catch (ApeCommException e) {
					e.printStackTrace();
				}
			}
			else {
				if (AppGlobals.TDS != null) try {
					AppGlobals.TDS.setAccepting02Taksi(false);
				} catch (ApeCommException e) {
					e.printStackTrace();
				}
			}
		});

		calendarPrefs = this.getSharedPreferences("calendar", MODE_PRIVATE);

		//Ilmoita jos GPS on pois päältä

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider shows a dialog offering the location settings; it does not block
		// the rest of onCreate.
		if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			buildAlertMessageNoGps();
		}

		// Resets the distance counter that updateIcons shows when no own drive is running, so each
		// new main screen starts from 0 km.
		ApeLocationService.nonProfitDistance = 0f;


		// Mailbox and TDS are process-wide globals. Each is created only when its module is
		// enabled and no instance exists yet, so a re-created activity reuses them; TDS.start() is
		// called every time.
		if(AppGlobals.EMOD_IMSG) {  //Viestit
			if (AppGlobals.Mailbox == null) {
				AppGlobals.Mailbox = new Mailbox(this);
				log.debug("Mailbox created at MainActivity");
			}
		}
		if(AppGlobals.EMOD_TDS) {
			if (AppGlobals.TDS == null) {
				AppGlobals.TDS = new TDS(getApplicationContext(), AppGlobals.Comm.get("apecomm0"));
				log.debug("tds created at main");
			}
			AppGlobals.TDS.start();
		}

		// initTDSModule must come after the TDS creation above, because it reads the TDS state and
		// registers this activity as its event handler.
		initMeterModule();
		initTDSModule(savedInstanceState);

		// Registers the FILE_GET handler on every comm; getUpdates then sets its own handlers
		// before sending its requests, so the replies have a receiver.
		fileGetHandler();
		getUpdates();
		// The order digest runs here only when nothing was queued and the login is online;
		// otherwise queueCounter runs it after the queue drains.
		if(updateDoneAfterQueueSent && !AppGlobals.Comm.get("apecomm0").isOfflineLogin())
			ordersDigest();
		deleteOldOrders();
		checkIfKalustoQueryNeeded();
		checkKemiPreOrder();
		// Acceptance on the extra order channel always starts off at startup, whatever the
		// previous session left.
		if (AppGlobals.TDS != null) try {
			AppGlobals.TDS.setAccepting02Taksi(false);
		} catch (ApeCommException e) {
			e.printStackTrace();
		}
		requestPermissionToBringToFront();
		checkVisibilities();

		// Checks the JWT every ten minutes (1000 × 60 × 10 = 600000 ms), with the first check ten
		// minutes after start; it runs on the Timer thread.
		checkJWTTokensTimer = new Timer();
		checkJWTTokensTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Log.wtf(TAG, "checkJWTTokensTimer Started");
				checkJWTTokens();
			}
		}, 1000 * 60 * 10, 1000 * 60 * 10);
	}

	/**
	 * Requests a new token when the stored model or its token is missing, or when checkJwtKey
	 * reports that one is needed. getNewJwt is asynchronous, so a check made right after still
	 * sees the old token.
	 */
	public void checkJWTTokens() {
		DallatraVehicleJwtModel jwtTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
		if(jwtTokenVariables != null && jwtTokenVariables.getJwt() != null) {
			if (checkJwtKey(jwtTokenVariables.getJwt())) {
				Log.i(TAG, "Jwt missing or expiring, requesting new one");
				getNewJwt();
			} else {
				Log.i(TAG, "Jwt Key fine");
			}
		} else {
			Log.i(TAG, "Jwt missing or expiring, requesting new one");
			getNewJwt();
		}
	}

	/**
	 * Builds the vehicle authentication request from the session's user id, PIN and registration
	 * number, plus a client secret from the config. On success the token is saved under "jwt" in
	 * commPrefs with apply, which writes asynchronously. Any exception while building or sending,
	 * such as a missing comm or a missing config key (getString throws JSONException), is logged
	 * and leaves the stored token unchanged.
	 */
	public void getNewJwt(){
		try {

			ApeComm.SessionInfo sessionInfo = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo();

			AuthenticationApi authenticationApi = new AuthenticationApi();
			authenticationApi.setBasePath("https://taxiserver.example");
			InlineObject5 inlineObject5 = new InlineObject5();
			inlineObject5.setUsername(sessionInfo.UserId);
			inlineObject5.setPin(sessionInfo.UserPIN);
			inlineObject5.setRegNumber(sessionInfo.CarRegNumber);
			inlineObject5.setSecret(AppGlobals.Conf.getString("CLIENT_SECRET"));

			authenticationApi.vehicleAuthenticationAlternatePost(inlineObject5, token -> {
				SharedPreferences.Editor editor = AppGlobals.commPrefs.edit();
				editor.putString("jwt", token.getJwt());
				editor.apply();
				Log.i(TAG, "Successfully received new jwt key");
			}, error -> {
				Log.i(TAG, "Error in retrieving new Jwt Error => " + error.toString());
			});
		}
		catch (Exception ex){
			Log.i(TAG, "Error in retrieving new Jwt");
		}
	}
	/**
	 * Returns true when a refresh is needed: a null token, a token expired even with 10 seconds of
	 * leeway, or less than 15 minutes left before its exp claim. Example: exp 12:00 and now 11:50
	 * gives a threshold of 11:45, which is before now, so the result is true; at 11:40 the result
	 * is false.
	 */
	public boolean checkJwtKey(JWT jwt){
		boolean needNewJwt = true;
		if(jwt != null && !jwt.isExpired(10)) {
			Calendar now = Calendar.getInstance();
			Calendar nowNew = Calendar.getInstance();
			nowNew.setTime(now.getTime());

			Calendar expireDate = Calendar.getInstance();
			expireDate.setTime(jwt.getClaim("exp").asDate());
			expireDate.add(Calendar.MINUTE, -15); // 15 minutes before token expiration
            Log.i(TAG, expireDate.getTime().toString() + " ====== " + jwt.getClaim("exp").asDate());
			needNewJwt = expireDate.getTime().before(nowNew.getTime());
		}
		else {
			needNewJwt = true;
		}
		Log.i(TAG, "new key Needed => " + needNewJwt);
		return needNewJwt;
	}

	public void launchLatestTravels(View view) {
		startActivity(new Intent(this, LatestTravelsActivity.class));
	}

	/**
	 * Switches order acceptance off and unchecks its toggle while the query is open. The current
	 * car and driver are recorded before the query is answered, so the next login with the same
	 * pair does not ask again unless querySkipped is set. The features are fetched asynchronously,
	 * and the dialog is built in the reply handler.
	 */
	private void showKalustoQuery() {
		if (AppGlobals.TDS != null)
		AppGlobals.TDS.setAcceptingOrders(false);
		ToggleButton tdsAccept = (ToggleButton) findViewById(R.id.main_accepttds);
		tdsAccept.setChecked(false);
		kalustoFeatures = new ArrayList<>();

		SharedPreferences.Editor editor = kalustoPrefs.edit();
		editor.putString("lastCar", AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber);
		editor.putInt("lastUser", AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId);
		// commit writes synchronously, so lastCar and lastUser are stored even if the app dies
		// while the dialog is open.
		editor.commit();

		try {
			AppGlobals.Comm.get("apecomm0").setKalustoFeaturesHandler(new IApeCommHandler() {
				@Override
				public void handleKalustoFeaturesHandler(final String kalustoFeaturesHandler) {
					// The reply may arrive off the UI thread, and building dialogs and list views
					// must happen on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								Document doc = AppGlobals.AFS.readXmlDocument(kalustoFeaturesHandler);
								// Each "item" element's text becomes the label and the text of its
								// first attribute becomes the id. A parse error is only printed,
								// and the dialog is still shown with whatever items were
								// collected.
								for (int k = 0; k < doc.getElementsByTagName("item").getLength(); k++) {
									KalustoFeature kalustoFeature = new KalustoFeature();
									kalustoFeature.name = doc.getElementsByTagName("item").item(k).getTextContent();
									kalustoFeature.id = Integer.valueOf(doc.getElementsByTagName("item").item(k).getAttributes().item(0).getTextContent());
									kalustoFeatures.add(kalustoFeature);
									Log.d("testiii", "adding feat: " + kalustoFeature.id + " " + kalustoFeature.name);
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							}
							//make a dialog with kalustofeatures
							final Dialog kalustoQueryDialog = new Dialog(MainActivity.this, android.R.style.Theme_Light);
							kalustoQueryDialog.setContentView(R.layout.kalusto_query);
							kalustoQueryDialog.setTitle(getString(R.string.kalustoquery_title));
							kalustoQueryDialog.setCancelable(false);
							// A one-element array lets the final-captured inner listeners create
							// the problem dialog lazily and share it.
							final Dialog[] problemsFinishDialog = new Dialog[1];
							problemsFinishDialog[0] = null;
							list = (ListView) kalustoQueryDialog.findViewById(R.id.kalustoquery_listview);
							list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
							// Highlights checked rows in red and clears unchecked ones; getView
							// applies the same colours so recycled rows keep the highlight.
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position,
														long id) {
									if (list.isItemChecked(position))
										view.setBackgroundColor(getResources().getColor(R.color.caldroid_light_red));
									else
										view.setBackgroundColor(Color.parseColor("#00000000"));

								}
							});
							CustomAdapter adapter = new CustomAdapter(MainActivity.this,
									android.R.layout.simple_list_item_multiple_choice, kalustoFeatures);

							list.setAdapter(adapter);

							Button problemsButton;
							Button cancelButton, okButton;
							cancelButton = (Button) kalustoQueryDialog.findViewById(R.id.kalustoquery_continue_button);
							SharedPreferences kalustoQuerySkippedPrefs = getSharedPreferences("prefs_kalusto", MODE_PRIVATE);
							// Skipping is allowed only once in a row. If the last query was
							// skipped, the skip button is hidden and the flag is reset to false
							// immediately.
							if (kalustoQuerySkippedPrefs.getBoolean("querySkipped", false)) {
								cancelButton.setVisibility(View.INVISIBLE);
								SharedPreferences.Editor querySkippedEditor = kalustoQuerySkippedPrefs.edit();
								querySkippedEditor.putBoolean("querySkipped", false);
								querySkippedEditor.commit();
							}

							// Skipping resumes order acceptance and stores querySkipped = true, so
							// checkIfKalustoQueryNeeded forces the query at the next login even
							// with the same car and driver. Both dialogs close only after the
							// driver acknowledges the notice.
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (AppGlobals.TDS != null)
									AppGlobals.TDS.setAcceptingOrders(true);
									ToggleButton tdsAccept = (ToggleButton) findViewById(R.id.main_accepttds);
									tdsAccept.setChecked(true);
									SharedPreferences.Editor querySkippedEditor = kalustoPrefs.edit();
									querySkippedEditor.putBoolean("querySkipped", true);
									querySkippedEditor.commit();
									log.debug("Query canceled");
									ApeAndroid.showDialogOk("", getString(R.string.have_to_fill_query_next_time), MainActivity.this, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											kalustoQueryDialog.cancel();
											if (problemsFinishDialog[0] != null)
												problemsFinishDialog[0].dismiss();
										}
									});
								}
							});
							problemsButton = (Button) kalustoQueryDialog.findViewById(R.id.kalustoquery_problems_button);
							problemsButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (problemsFinishDialog[0] != null) {
										problemsFinishDialog[0].show();
									} else {
										//Make a new dialog with problem selection
										problemsFinishDialog[0] = new Dialog(MainActivity.this);
										problemsFinishDialog[0].setContentView(R.layout.kalusto_query_problems);
										problemsFinishDialog[0].setCancelable(false);
										Button backButton = (Button) problemsFinishDialog[0].findViewById(R.id.kalustoquery_problems_back_button);
										Button sendButton = (Button) problemsFinishDialog[0].findViewById(R.id.kalustoquery_problems_send_button);
										EditText kmsEditText = (EditText) problemsFinishDialog[0].findViewById(R.id.kalustoquery_problems_km_edit);
										EditText driverMessageEditText = (EditText) problemsFinishDialog[0].findViewById(R.id.kalustoquery_problems_driver_message);

										backButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												problemsFinishDialog[0].hide();
											}
										});
										problemsFinishDialog[0].show();
										sendButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												//check if any are checked:
												StringBuilder problemsList = new StringBuilder();
												// Collects the names of the checked rows by position
												// in kalustoFeatures, each followed by a comma; the
												// trailing comma is cut off later. Example: rows
												// "Tires" and "Lights" checked gives
												// "Tires,Lights,", which is sent as "Tires,Lights".
												for (int i = 0; i < list.getCount(); i++) {
													if (list.isItemChecked(i)) {
														problemsList.append(kalustoFeatures.get(i).name);
														problemsList.append(",");
													}
												}
												// A report needs at least one checked item or a
												// non-blank message; otherwise an error dialog
												// appears and the problem dialog stays open.
												if (problemsList.length() == 0 && driverMessageEditText.getText().toString().trim().isEmpty()) {
													ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.empty_report_error_message), MainActivity.this);
												} else {
													// Builds the problem report with resultcode 0. The
													// driver text and the entry list pass through
													// htmlEncode so characters such as & and < do not
													// break the XML.
													StringBuilder sb = new StringBuilder();
													sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
													sb.append("<tm_car_quiz>");
													sb.append("<car_id>");
													sb.append(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId);
													sb.append("</car_id>");
													sb.append("<login_time>");
													sb.append(ApeFormat.sqlDateTimeFormat().format(new java.util.Date()));
													sb.append("</login_time>");
													sb.append("<current_driverid>");
													sb.append(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId);
													sb.append("</current_driverid>");
													sb.append("<previous_driverid>");
													sb.append(lastUserId);
													sb.append("</previous_driverid>");
													sb.append("<latitude>");
													sb.append(ApeLocationService.latitude);
													sb.append("</latitude>");
													sb.append("<longitude>");
													sb.append(ApeLocationService.longitude);
													sb.append("</longitude>");
													sb.append("<resultcode>0</resultcode>");
													sb.append("<report_text>");
													sb.append(TextUtils.htmlEncode(driverMessageEditText.getText().toString()));
													sb.append("</report_text>");
													if (problemsList.length() > 0)
														problemsList.setLength(problemsList.length() - 1); // remove trailing comma
													sb.append("<report_entries>");
													sb.append(TextUtils.htmlEncode(problemsList.toString()));
													sb.append("</report_entries>");
													// A blank kilometre field sends 0; otherwise the
													// typed value is parsed as an integer.
													int kmsValue = 0;
													if (!kmsEditText.getText().toString().trim().isEmpty())
														kmsValue = Integer.valueOf(kmsEditText.getText().toString());

													sb.append("<kilometers>");
													sb.append(kmsValue);
													sb.append("</kilometers>");
													sb.append("<ape_model>Android</ape_model>");
													sb.append("</tm_car_quiz>");
													// Send errors are only printed; the dialogs still
													// close and order acceptance resumes.
													try {
														AppGlobals.Comm.get("apecomm0").sendKalustoQueryResult(sb.toString());
													} catch (Exception e) {
														e.printStackTrace();
													}
													problemsFinishDialog[0].dismiss();
													kalustoQueryDialog.dismiss();
													if (AppGlobals.TDS != null)
													AppGlobals.TDS.setAcceptingOrders(true);
													ToggleButton tdsAccept = (ToggleButton) findViewById(R.id.main_accepttds);
													tdsAccept.setChecked(true);
													Log.d("testiii", "reportxml: " + sb.toString());
												}
											}
										});

									}
								}
							});
							okButton = (Button) kalustoQueryDialog.findViewById(R.id.kalustoquery_ok_button);
							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									//check if any are checked:
									int selectedProblems = list.getCheckedItemCount();
									//If any are checked give warning and do nothing, return
									if (selectedProblems > 0) {
										ApeAndroid.showDialogOk("", getString(R.string.problems_checked_cant_press_ok), MainActivity.this);
									} else {
										ApeAndroid.showDialog2Input(getString(R.string.all_ok), getString(R.string.kalustoquery_all_ok_confirmation_msg), MainActivity.this, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												StringBuilder sb = new StringBuilder();
												sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
												sb.append("<tm_car_quiz>");
												sb.append("<car_id>");
												sb.append(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId);
												sb.append("</car_id>");
												sb.append("<login_time>");
												sb.append(ApeFormat.sqlDateTimeFormat().format(new java.util.Date()));
												sb.append("</login_time>");
												sb.append("<current_driverid>");
												sb.append(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId);
												sb.append("</current_driverid>");
												sb.append("<previous_driverid>");
												sb.append(lastUserId);
												sb.append("</previous_driverid>");
												sb.append("<latitude>");
												sb.append(ApeLocationService.latitude);
												sb.append("</latitude>");
												sb.append("<longitude>");
												sb.append(ApeLocationService.longitude);
												sb.append("</longitude>");
												sb.append("<resultcode>1</resultcode>");
												sb.append("<report_text>");
												sb.append("</report_text>");
												sb.append("<report_entries>");
												sb.append("</report_entries>");
												sb.append("<kilometers>1</kilometers>");
												sb.append("<ape_model>Android</ape_model>");
												sb.append("</tm_car_quiz>");
												try {
													AppGlobals.Comm.get("apecomm0").sendKalustoQueryResult(sb.toString());
												} catch (Exception e) {
													e.printStackTrace();
												}
												//If no problems selected send result to server and close activity
												kalustoQueryDialog.dismiss();
												if (problemsFinishDialog[0] != null)
													problemsFinishDialog[0].dismiss();
												if (AppGlobals.TDS != null)
												AppGlobals.TDS.setAcceptingOrders(true);
												ToggleButton tdsAccept = (ToggleButton) findViewById(R.id.main_accepttds);
												tdsAccept.setChecked(true);
											}
										});
									}
								}
							});

							kalustoQueryDialog.show();
						}
					});
				}
			});
			// Requested only after the handler is registered, so the reply has a receiver. On
			// ApeCommException no dialog appears and order acceptance stays switched off as set
			// above.
			AppGlobals.Comm.get("apecomm0").GetKalustoFeatures();
		} catch (ApeCommException e) {
			e.printStackTrace();
			Log.d("testiii", "query fail");
		}
	}

	/**
	 * Decides from the stored car and driver whether the query must be shown; it runs only when
	 * the kalustoQuery config flag is true. It assigns kalustoPrefs first, which showKalustoQuery
	 * relies on.
	 */
	private void checkIfKalustoQueryNeeded() {
		kalustoPrefs = getSharedPreferences("prefs_kalusto", MODE_PRIVATE);
		ApeComm.SessionInfo mySession = AppGlobals.Comm.get("apecomm0").getSessionInfo();
		if (AppGlobals.Conf.optBoolean("kalustoQuery")) {
			SharedPreferences.Editor kalustoEditor = kalustoPrefs.edit();
			log.debug("kalustoQuery true, checking if car or driver changed since last login...");
			// No stored car or driver yet: the query is shown with querySkipped cleared.
			if (!kalustoPrefs.getString("lastCar", "").isEmpty() && kalustoPrefs.getInt("lastUser", 0) != 0) {
				// Same car and same driver: the query is shown again only if it was skipped last
				// time.
				if (mySession.CarRegNumber.equals(kalustoPrefs.getString("lastCar", "")) && mySession.ShortUserId == kalustoPrefs.getInt("lastUser", 0)) {
					if(kalustoPrefs.getBoolean("querySkipped", false)) {
						log.debug("Query skipped once, force it now");
						showKalustoQuery();
					}
					else {
						log.debug("kalustoQuery already done earlier, not showing query");
					}
				} else if (mySession.ShortUserId != kalustoPrefs.getInt("lastUser", 0) && mySession.ShortUserId != 0) {
					log.debug("User changed since last login, showing query");
					//check if car was same or different and put to correct field
					if (mySession.CarRegNumber.equals(kalustoPrefs.getString("lastCar", ""))) {
						lastUserId = kalustoPrefs.getInt("lastUser", 0);
					}
					kalustoEditor.putBoolean("querySkipped", false);
					kalustoEditor.commit();
					showKalustoQuery();
				} else if (!mySession.CarRegNumber.equals(kalustoPrefs.getString("lastCar", ""))) {
					log.debug("Car changed since last login, showing query");
					Log.d("testiii", "last: " + kalustoPrefs.getString("lastCar", "") + ",now: " + mySession.CarRegNumber);
					kalustoEditor.putBoolean("querySkipped", false);
					kalustoEditor.commit();
					showKalustoQuery();
				}
			} else {
				log.debug("kalustoQuery not done earlier");
				kalustoEditor.putBoolean("querySkipped", false);
				kalustoEditor.commit();
				showKalustoQuery();
			}
		} else {
			log.debug("kalustoQuery false, not showing query");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log.warn("MainActivity onSaveInstanceState called. Abrupt termination detected?");
		super.onSaveInstanceState(outState);
		if(AppGlobals.TDS != null)
			outState.putBoolean("tdsAcceptOrders", AppGlobals.TDS.isAcceptingOrders());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Timer queueTimer = queueSendCountdownTimer;
		if (queueTimer != null)
			queueTimer.cancel();
		if (checkJWTTokensTimer != null)
			checkJWTTokensTimer.cancel();
		if (waitTimer != null)
			waitTimer.cancel();
		if(!LoggingCheck) {
			//Lopeta GPS palvelu
			ApeLocationService.removeListener(this);
			stopService(locationIntent);
			locationIntent = null;
			log.debug("Location service stopped.");
			if (AppGlobals.TDS != null) try {
				AppGlobals.TDS.setAccepting02Taksi(false);
			} catch (ApeCommException e) {
				e.printStackTrace();
			}
			//Lopeta viestit ja TDS
			if (AppGlobals.Mailbox != null) {
				AppGlobals.Mailbox.stop();
			}
			if (AppGlobals.TDS != null) {
				AppGlobals.TDS.stop();
			}
			// Each comm is stopped with the kilometre value stored on its own session info.
			for (ApeComm comm : AppGlobals.Comm.values()) {
				if (comm != null) {
					comm.stop(comm.getSessionInfo().logOutKilometers);
				}
			}

			checkJWTTokensTimer.cancel();
			checkJWTTokensTimer = null;

			// Clearing the globals makes the next onCreate build a new Mailbox and TDS instead of
			// reusing stopped ones.
			AppGlobals.Mailbox = null;
			AppGlobals.TDS = null;

			removeJwt();
		}
	}

	/**
	 * Disables the meter entry points when the meter module is off. The button fields must already
	 * be assigned, which is why onCreate calls this after the findViewById calls.
	 * setButtonsByConf, run on every resume, sets the line button again from the config.
	 */
	private void initMeterModule() {
		if (!AppGlobals.EMOD_METER) {
			findViewById(R.id.contractButton).setEnabled(false);
			findViewById(R.id.main_line_button).setEnabled(false);
			button12.setEnabled(false);
			button34.setEnabled(false);
			button56.setEnabled(false);
			button78.setEnabled(false);
			othersButton.setEnabled(false);
		}
	}

	//Alustetaan TDS-moduuli
	private void initTDSModule(Bundle savedInstanceState) {
		if (!AppGlobals.EMOD_TDS || AppGlobals.TDS == null) {
			findViewById(R.id.main_accepttds).setVisibility(View.INVISIBLE);
			findViewById(R.id.main_tdslocation).setVisibility(View.INVISIBLE);
			findViewById(R.id.main_openordersbtn).setEnabled(false);
			findViewById(R.id.main_reservations_button).setEnabled(false);
		} else {
			ToggleButton tdsAcceptButton = (ToggleButton) findViewById(R.id.main_accepttds);
			tdsAcceptButton.setChecked(AppGlobals.TDS.isAcceptingOrders());
			AppGlobals.TDS.fetchLocations();
			AppGlobals.TDS.setTdsEventHandler(this);
			if (savedInstanceState != null) {
				Boolean tdsAcceptOrders;
				tdsAcceptOrders = savedInstanceState.getBoolean("tdsAcceptOrders");
				AppGlobals.TDS.setAcceptingOrders(tdsAcceptOrders);
			}
			else
				AppGlobals.TDS.setAcceptingOrders(true);
		}
	}

	//Haetaan tilaukset palvelimelta ja tallennetaan ne paikallisesti
	private void ordersDigest() {
		for (final ApeComm comm : AppGlobals.Comm.values()) {

			// Before asking, every stored order file of this comm (name ending with the comm name
			// + ".sto") is deleted, so the digest replaces the local list for that comm.
			String[] files = AppGlobals.AFS.storageListFiles("order_");
			for(int i = 0; i < files.length; i++) {
				if(files[i].endsWith(comm.getCommName() + ".sto")) {
					AppGlobals.AFS.deleteFile(files[i]);
				}
			}
			comm.setOrdersDigestHandler(new IApeCommHandler() {
				// newOrders belongs to this handler instance, so it adds up across all replies
				// delivered to the same handler.
				int newOrders = 0;

				@Override
				public void handleGetOrdersDigest(String xml) {
					try {
						DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = AppGlobals.AFS.readXmlDocument(xml);
						NodeList orderDigests = doc.getElementsByTagName("ORDER");
						for (int i = 0; i < orderDigests.getLength(); i++) {
							Document newDoc = documentBuilder.newDocument();
							// Each ORDER element is deep-cloned and adopted into its own new
							// document, so it can be saved as a standalone file.
							newDoc.appendChild(newDoc.adoptNode(orderDigests.item(i).cloneNode(true)));
							Element meterDiscountElement;
							// Adds _APE_DISCOUNT (the meterDiscount config, 0 when absent) and
							// _APECOMM (the comm name); deleteOldOrders later reads _APECOMM to
							// find the file to delete.
							meterDiscountElement = newDoc.createElement("_APE_DISCOUNT");
							meterDiscountElement.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
							newDoc.getDocumentElement().appendChild(meterDiscountElement);
							Element meterApeComm = newDoc.createElement("_APECOMM");
							meterApeComm.setTextContent(comm.getCommName());
							newDoc.getDocumentElement().appendChild(meterApeComm);
							// First deletes a file named exactly "order_<ID>.sto", without a comm
							// suffix, then saves under the comm-specific name only if no such file
							// exists; only actual saves are counted.
							String[] files = AppGlobals.AFS.storageListFiles("order_");
							for(int j = 0; j < files.length; j++) {
								if(files[j].equals("order_" + newDoc.getElementsByTagName("ID").item(0).getTextContent() + ".sto")) {
									AppGlobals.AFS.deleteFile(files[j]);
								}
							}
							if (!AppGlobals.AFS.storageFileExists("order_", newDoc.getElementsByTagName("ID").item(0).getTextContent(), comm.getCommName())) {
								AppGlobals.AFS.storageSaveFile("order_", newDoc.getElementsByTagName("ID").item(0).getTextContent(), newDoc, comm.getCommName());
								newOrders++;
							}
						}
						if (newOrders > 0) {
							log.info("Offline orders added: " + newOrders);
							// Posts a Finnish mailbox note using the singular form for one order
							// and the plural form otherwise.
							if(newOrders == 1) {
								AppGlobals.Mailbox.createMessage(String.valueOf(newOrders) + " tilaus lisätty.");
							}
							else {
								AppGlobals.Mailbox.createMessage(String.valueOf(newOrders) + " tilausta lisätty.");
							}
						}
						// updateViews posts its work to the UI thread, so it can be called from
						// this reply handler.
						updateViews();
					} catch (Exception e) {
						log.error("ordersDigest " + e.getMessage(), e);
					}
				}
			});
			try {
				comm.getOrdersDigest();
			} catch (Exception e) {
				log.error("ordersDigest", e);
			}
		}
	}
	/**
	 * Re-registered on every resume for each comm. A removal deletes the stored order file and
	 * posts a mailbox note; ids not stored on this device are only logged.
	 */
	private void setOrderRemoveHandler(){
		for(final ApeComm comm : AppGlobals.Comm.values()) {
			comm.setOrderRemoveHandler(new IApeCommHandler() {
				@Override
				public void handleOrderRemove(String orderId) {
					if (AppGlobals.AFS.storageFileExists("order_", orderId, comm.getCommName())) {
						AppGlobals.AFS.storageDeleteFile("order_", orderId, comm.getCommName());
						AppGlobals.Mailbox.createMessage("Tilaus " + orderId + " poistettu ajolistalta.");
					} else {
						log.debug("Order " + orderId + " couldn't be removed. The order was not found on this device.");
					}
					updateViews();
				}
			});
		}
	}

	/**
	 * FeeTable päivityksen kuuntelija
	 */
	private void getUpdates() {
		AppGlobals.Comm.get("apecomm0").setFeetableHandler(new IApeCommHandler() {
			@Override
			public void handleFeeTable(String xml) {
				try {
					Log.d("MainActivity", xml);
					// The table is loaded first and then saved as a local copy; a failure in
					// either step is only logged.
					FeeTable.loadFeeTableXml(xml);
					log.debug("FeeTable XML loadded successfully.");
					FeeTable.saveFeeTable();
					log.debug("Saved local copy.");
				} catch (Exception e) {
					log.error("Error loading XML FeeTable", e);
				}
			}
		});
		final MainActivity self = this;

		/** Ape version kuulija */
		AppGlobals.Comm.get("apecomm0").setAppVersionUpdateHandler(new IApeCommHandler() {
			@Override
			public void handleAppVersionUpdate(final int latestVersionCode, final String latestVersionURL) {
				Log.d(TAG, "Version update: " + latestVersionCode + " @ " + latestVersionURL);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog shows the newest version code; confirming opens the download
						// URL with ACTION_VIEW, and a failure to launch it is logged.
						ApeAndroid.showDialog2Input(getString(R.string.dlg_app_update_title), getString(R.string.dlg_app_update_brief, latestVersionCode), self, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(latestVersionURL));
									startActivity(intent);
								} catch (Exception e) {
									log.error("appUpdate", e);
								}
							}
						});
					}
				});
			}
		});
		//Init FeeTable update and app version update and SQLite update
		try {
			AppGlobals.Comm.get("apecomm0").getFeetable();
			// Sends the installed version with the "alpha" channel name; the server's reply
			// reaches the version handler above.
			AppGlobals.Comm.get("apecomm0").getAppVersionUpdate(ProductInfo.getApeVersion(getApplicationContext()), "alpha");
			for(ApeComm comm : AppGlobals.Comm.values()){
				// Each comm asks for SQLite updates from a fixed early timestamp, which covers
				// everything. queueCounter later asks again from the database's last stored update
				// time.
				comm.getSQLiteUpdate("2000-01-01 00:00:00");
			}
		} catch (Exception e) {
			log.error("getUpdates", e);
		}
	}

	/** FILE_GET käskyn kuuntelija. */
	private void fileGetHandler() {
		for (final ApeComm comm : AppGlobals.Comm.values()) {
			comm.setFileGetHandler(new IApeCommHandler() {
				@Override
				public void handleFILE_GET(String file) {
					FileInputStream fis = null;
					try {
						if (file.equals("ls")) {
							comm.sendChConfResult(AppGlobals.AFS.listFiles());
						} else {
							// open and read file
							fis = openFileInput(file);
							byte[] content = ApeUtil.streamReadToEndBytes(fis);
							comm.sendChConfResultCompressed(content);
						}
					} catch (FileNotFoundException e) { // yritetään lokihakemistosta
						String src = AppGlobals.LogFileRoot + File.separator + file;
						log.debug("FNF: trying " + src);
						try {
							fis = new FileInputStream(src);
							byte[] content = ApeUtil.streamReadToEndBytes(fis);
							comm.sendChConfResultCompressed(content);
						} catch (Exception ee) {
							try {
								comm.sendChConfResult(ee.getMessage());
							} catch (Exception eee) {
								Log.e(TAG, "Allfail!", eee);
							}
						}
					} catch (Exception e) {
						log.error("FILE_GET error: " + e.getMessage());
						try {
							comm.sendChConfResult(e.getMessage());
						} catch (Exception ee) {
							log.error("Error in error", ee);
						}
					} finally {
						try {
							if (fis != null) fis.close();
						} catch (IOException e) {/*ei haittaa*/}
					}
				}
			});
		}
	}

	//Mitä tehdään kun "Mittari" painiketta painetaan
	public void onMittariajoClicked(View view) {
		ApeAndroid.showDialogList(R.string.choose_passenger_count, FeeTable.getFeeLabels(), this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index) {
				Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
				intent.putExtra("passengers", index);
				intent.putExtra("meterdrive", true);
				intent.putExtra("beginningTrip", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * Does nothing when an unfinished trip exists; unfinishedTripFound then offers to reopen the
	 * meter instead.
	 */
	public void onMittariajoNumbersClicked(int index){
		if (!unfinishedTripFound()) {
			Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
			intent.putExtra("passengers", index);
			intent.putExtra("meterdrive", true);
			intent.putExtra("beginningTrip", true);
			startActivity(intent);
		}
	}

	//Mitä tehdään "Sopimusajo" painiketta painettaessa
	public void onContractClicked(View view) {
		if (!unfinishedTripFound()) {
			if (AppGlobals.TDS != null) try {
				AppGlobals.TDS.setAccepting02Taksi(false);
			} catch (ApeCommException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
			intent.putExtra("meterdrive", false);
			intent.putExtra("beginningTrip", true);
			startActivity(intent);
		}
	}

	//Mitä tehdään kun "Linja-ajo" painiketta painetaan
	public void onLineDriveClicked(View view) {
		if (!unfinishedTripFound()) {
			startActivity(new Intent(getApplicationContext(), LineDriveActivity.class));
		}
	}
	//Jos GPS ei ole päällä, tarjotaan siirtymistä sijaintiasetuksiin
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_gps_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A ToggleButton flips itself on click, so the code overrides it with the inverse of the TDS
	 * state and then flips TDS, keeping the button in line with TDS even if they drifted apart.
	 * Example: TDS accepting while the toggle shows unchecked; the click checks it, the code sets
	 * it unchecked (!true) and TDS to false. Errors are shown in a dialog.
	 */
	public void onAcceptTdsClicked(View v) {
		ToggleButton tb = (ToggleButton)v;
		if (AppGlobals.TDS != null) try {
			Log.d(TAG, "TDS AcceptingOrders state  old: " + AppGlobals.TDS.isAcceptingOrders() + " -> new: " + !AppGlobals.TDS.isAcceptingOrders());
			tb.setChecked(!AppGlobals.TDS.isAcceptingOrders());
			AppGlobals.TDS.setAcceptingOrders(!AppGlobals.TDS.isAcceptingOrders());
		} catch (Exception e) {
			log.error("SendAcceptTDS: " + e.getMessage());
			ApeAndroid.showDialogOk("Virhe", e.getMessage(), this);
		}
		updateViews();
	}

	//Omat ajot
	public void onOwnDriveClicked(View view) {
		ToggleButton own = (ToggleButton) view;
		ToggleButton tdsToggle = (ToggleButton) findViewById(R.id.main_accepttds);
		// onAcceptTdsClicked flips the TDS acceptance here; each branch below then sets the final
		// acceptance explicitly, so the flip does not decide the end state.
		tdsToggle.setChecked(false);
		onAcceptTdsClicked(tdsToggle);
		if(own.isChecked()){
			findViewById(R.id.main_12_button).setEnabled(false);
			findViewById(R.id.main_34_button).setEnabled(false);
			findViewById(R.id.main_56_button).setEnabled(false);
			findViewById(R.id.main_78_button).setEnabled(false);
			findViewById(R.id.main_others_button).setEnabled(false);
			findViewById(R.id.contractButton).setEnabled(false);
			findViewById(R.id.main_line_button).setEnabled(false);
			findViewById(R.id.main_reservations_button).setEnabled(false);
			findViewById(R.id.logoutButton).setEnabled(false);

			this.ownCounter = new FeeCounter(false, 0);
			ApeLocationService.isOwn = true;
			if (AppGlobals.TDS != null) {
				AppGlobals.TDS.setAcceptingOrders(false);
				AppGlobals.TDS.setCarState(1);
			}
		}
		else if(!own.isChecked()){
			// The line button is not re-enabled in the list below; only setButtonsByConf decides
			// it from the config.
			setButtonsByConf();
			findViewById(R.id.main_12_button).setEnabled(true);
			findViewById(R.id.main_34_button).setEnabled(true);
			findViewById(R.id.main_56_button).setEnabled(true);
			findViewById(R.id.main_78_button).setEnabled(true);
			findViewById(R.id.main_others_button).setEnabled(true);
			findViewById(R.id.contractButton).setEnabled(true);
			findViewById(R.id.main_reservations_button).setEnabled(true);
			findViewById(R.id.logoutButton).setEnabled(true);

			ApeLocationService.isOwn = false;
			Log.i("loki", "ajo stopattu");
			Log.i("loki", "" + ownCounter.getStartLat());
			Log.i("loki", "" + ownCounter.getDepartTime());

			//Omien ajojen lopetuksen yhteydessä lähetetään TravelEvent
			String travelXml = AppGlobals.TPM.createTravelEvent(
					ownCounter.getTravelId(),
					ownCounter.getDepartTime(),
					new Date(),
					ApeLocationService.ownDriveDistance,
					AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
					AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
					"oma",
					"",
					"",
					0f,
					0f
			);
			// Saved into the "apecomm0" send queue as "travel_<id>", so it is sent with the rest
			// of the queue.
			AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", String.valueOf(ownCounter.getTravelId().Id),  travelXml);
			this.ownCounter = null;
			ApeLocationService.ownDriveDistance = 0;
			if (AppGlobals.TDS != null) {
				AppGlobals.TDS.setAcceptingOrders(true);
				AppGlobals.TDS.setCarState(0);
			}
		}
	}

	//Mitä tehdään kun "Avoimet tilaukset" painiketta painetaan
	public void onOpenTdsOrdersClicked(View view) {
		try {
			InputStream is = getResources().openRawResource(R.raw.openorders);
			ApeUtil.streamReadToEnd(is);
			is.close();
			Intent intent = new Intent(getApplicationContext(), OpenOrdersActivity.class);
			startActivityForResult(intent, PICK_OPEN_ORDER_REQUEST);
		} catch (Exception e) {
			log.error("onOpenTdsOrdersClicked", e);
		}
	}

	//Ennakkojen listaus
	public void onReservationsClicked(View view) {
		startActivity(new Intent(getApplicationContext(), ReservationListActivity.class));
	}

	public void onEnnakotClicked(View v) {
		startActivity(new Intent(getApplicationContext(), PreOrdersActivity.class));
	}

	//Haetaan asemainformaatio
	public void onStationInfoClicked(View view) {
		startActivity(new Intent(getApplicationContext(), StationInfoActivity.class));
	}

	//Poistetaan tilausten xml-tiedostot, joiden ajankohdasta on kulunut yli 6 tuntia
	private void deleteOldOrders() {
		String[] files = AppGlobals.AFS.storageListFiles("order_");
		for(int i = 0; i < files.length; i++) {
			try {
				Document doc = AppGlobals.AFS.storageOpenXmlFile(files[i]);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = new Date();
				Date date2 = format.parse(doc.getElementsByTagName("DUEDATE").item(0).getTextContent());
				long difference = date1.getTime() - date2.getTime();
				long min = difference / 1000 / 60;
				if (min > 360) {
					AppGlobals.AFS.storageDeleteFile("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), doc.getElementsByTagName("_APECOMM").item(0).getTextContent());
					log.info("Order " + doc.getElementsByTagName("ID").item(0).getTextContent() + " deleted from local storage");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void openReceiptList(View view) {
		startActivity(new Intent(getApplicationContext(), ReceiptArchiveNew.class));
	}
	public void onAccountViewerClicked(View view) {
		Intent intent = new Intent(this, AccountViewerActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!calendarPrefs.getString(ApeFormat.dateFormat().format(new Date()), "").isEmpty()){
			if(memoButton != null) {
				memoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mail_unread), null);
			}
		}
		else {
			memoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		setOrderRemoveHandler();
		updateViews();
        setButtonsByConf();
        getCarConfs();
		if(AppGlobals.Conf.optBoolean("enableBulletins")){
			setBulletinsUnreadNumber();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//Check if the application has draw over other apps permission or not?
		//This permission is by default available for API<23. But for API > 23
		//you have to ask for the permission in runtime.
		if(requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				log.debug("Permission to appear on top denied.");
			} else {
				log.debug("Permission to appear on top accepted.");
			}
		}
	}
	/**
	 * When AFS reports an unfinished trip, shows a dialog offering to reopen MeterActivity and
	 * returns true, so the caller does not start a new trip; otherwise returns false.
	 */
	private boolean unfinishedTripFound(){
		if(AppGlobals.AFS.unfinishedTripFound()) {
			ApeAndroid.showDialog2Input(getString(R.string.unfinished_trip_found_title), getString(R.string.unfinished_trip_found_message), this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MainActivity.this, MeterActivity.class);
					startActivity(intent);
				}
			});
			return true;
		}
		return false;
	}
	/**
	 * Counts a bulletin as unread when bulletinPrefs has no non-zero value under its id, and
	 * writes the count into the button label. Example: three bulletins, one marked read, gives the
	 * label "(2)"; with none unread the plain label is restored.
	 */
	private void setBulletinsUnreadNumber(){
		AppGlobals.Comm.get("apecomm0").setBulletinsHandler(new IApeCommHandler() {
			@Override
			public void handleBulletins(String xml) {
				try {
					DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = AppGlobals.AFS.readXmlDocument(xml);
					NodeList bulletins = doc.getElementsByTagName("Bulletin");
					int unreadMessageCounter = 0;
					for (int i = 0; i < bulletins.getLength(); i++) {
						Document newDoc = documentBuilder.newDocument();
						newDoc.appendChild(newDoc.adoptNode(bulletins.item(i).cloneNode(true)));
						int bulletinId = Integer.valueOf(newDoc.getElementsByTagName("id").item(0).getTextContent());
						if(AppGlobals.bulletinPrefs.getInt(String.valueOf(bulletinId), 0) == 0)
							unreadMessageCounter++;
					}
					if(unreadMessageCounter > 0){
						// Näytetään painikkeessa lukemattomien viestien määrä
						final int finalCounter = unreadMessageCounter;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((Button) findViewById(R.id.main_bulletins_button)).setText(getString(R.string.bulletins) + " (" + finalCounter + ")");
							}
						});
					}
					else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((Button) findViewById(R.id.main_bulletins_button)).setText(getString(R.string.bulletins));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			AppGlobals.Comm.get("apecomm0").getStatusBulletins();
		} catch (ApeCommException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Everything runs on the UI thread, so this can be called from comm handlers. The location
	 * text blinks while TDS locations are not loaded or orders are not accepted, and stops once
	 * accepting. Both toggles are synced from TDS, and the reservations button shows the current
	 * count when it is above zero.
	 */
	private void updateViews() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(AppGlobals.TDS != null) {
					if (!AppGlobals.TDS.isLocationsReady()) {
						if (colorAnim.isRunning() == false)
							colorAnim.start();
					} else {
						if (AppGlobals.TDS.isAcceptingOrders()) {
							if (colorAnim.isRunning() == true)
								colorAnim.end();
						} else {
							if (colorAnim.isRunning() == false)
								colorAnim.start();
						}
					}
					ToggleButton tb = (ToggleButton) findViewById(R.id.main_accepttds);
					if (AppGlobals.TDS.isAcceptingOrders() != tb.isChecked())
						tb.setChecked(AppGlobals.TDS.isAcceptingOrders());
				}
				//Päivitetään 02Taksi-tilausten vastaanoton valinta
				ToggleButton toggleAcceptFonecta = (ToggleButton) findViewById(R.id.main_accept_fonecta);
				if (AppGlobals.TDS != null)
				toggleAcceptFonecta.setChecked(
						AppGlobals.TDS.isAccepting02TaksiOrders()
				);
                int reservationCounter = ReservationListActivity.getReservationsListCount();
                if(reservationCounter > 0){
                    // Näytetään painikkeessa voimassa olevien ennakoiden määrä
                    ((Button) findViewById(R.id.main_reservations_button)).setText(getString(R.string.main_reservations_button_counter, reservationCounter));
                }
                else {
                    ((Button) findViewById(R.id.main_reservations_button)).setText(R.string.main_reservations_button);
                }
			}
		});
	}

	@Override
	public void logOut(View view) {
		ApeAndroid.showDialog2Input(getString(R.string.logout_button), getString(R.string.logout_confirmation), this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				LoggingCheck = true;
				MainActivity.super.logOut(view);
				//Lopeta GPS palvelu
				ApeLocationService.removeListener(MainActivity.this);
				stopService(locationIntent);
				locationIntent = null;
				log.debug("Location service stopped.");
				if (AppGlobals.TDS != null) try {
					AppGlobals.TDS.setAccepting02Taksi(false);
				} catch (ApeCommException e) {
					e.printStackTrace();
				}
				//Lopeta viestit ja TDS
				if (AppGlobals.Mailbox != null) {
					AppGlobals.Mailbox.stop();
				}
				if (AppGlobals.TDS != null) {
					AppGlobals.TDS.stop();
				}
				//Kysytään loppukilometrit jos asetus on päällä
				try {
					// getBoolean throws JSONException when "logoutKm" is missing; the catch then
					// finishes without asking for kilometres.
					if(AppGlobals.Conf.getBoolean("logoutKm")){
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.setTitle("Loppukilometrit");
						dialog.setContentView(R.layout.dialog_logout_kms);
						dialog.setCancelable(false);

						Button logOutWithKM;
						logOutWithKM = (Button) dialog.findViewById(R.id.logout_kms_ok);
						final EditText kmsValue = (EditText) dialog.findViewById(R.id.logout_kms_value);
						SharedPreferences logoutKmsPrefs = MainActivity.this.getSharedPreferences("", MODE_PRIVATE);
						// Pre-fills the amount entered at the previous logout.
						kmsValue.setText(logoutKmsPrefs.getString("lastKmAmount", ""));

						logOutWithKM.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The value must be a positive integer: a blank, non-numeric or ≤
								// 0 entry shows a toast and keeps the dialog open.
								if(kmsValue.getText().toString().trim().equals("")) {
									Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
									return;
								}
								int kmValue;
								try {
									kmValue = Integer.parseInt(kmsValue.getText().toString().trim());
								} catch (NumberFormatException e) {
									Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
									return;
								}
								if(kmValue <= 0)
									Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
								else {
									// Stored on the session info and remembered as text for the
									// next pre-fill; the activity finishes only after a valid
									// entry.
									AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers = kmValue;
									SharedPreferences.Editor editor = logoutKmsPrefs.edit();
									editor.putString("lastKmAmount", kmsValue.getText().toString());
									editor.commit();
									log.info("Loppukilometrit: " + AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers);
									dialog.dismiss();
									finish();
								}
							}
						});
						dialog.show();
					}
					else {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}
		});
	}

	@Override
	protected void updateIcons() {
		super.updateIcons();
		if(AppGlobals.TDS != null) {
			TextView tdsLocationTextView = (TextView) findViewById(R.id.main_tdslocation);
			if (!AppGlobals.TDS.isLocationsReady()) {
				tdsLocationTextView.setText(R.string.tds_loc_not_loaded);
			} else {
				tdsLocationTextView.setText(AppGlobals.TDS.getCurrentLocationName());
				if (AppGlobals.TDS.isAcceptingOrders()) {
					tdsLocationTextView.setTextColor(getResources().getColor(R.color.apeTDSAccepting));
				}
			}
		}
		String distText;
		if (ApeLocationService.isOwn){
			distText = Math.round(ApeLocationService.currentSpeed) + " km/h" + '\n' +
					String.format("%.1f", ApeLocationService.ownDriveDistance) + " km";
			((TextView) findViewById(R.id.main_distance_text)).setText(distText);
		}
		else {
			distText = Math.round(ApeLocationService.currentSpeed) + " km/h" + '\n' +
					String.format("%.1f", ApeLocationService.nonProfitDistance) + " km";
			((TextView) findViewById(R.id.main_distance_text)).setText(distText);
		}
	}

	@Override
	public void tds_handleOrderAccept(final String orderXml) {
		final MainActivity self = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(orderXml.equals("FAIL")) {
					ApeAndroid.showDialogOk("Avoin tilaus", "Tilaus ehdittiin jo välittää toiselle vastaanottajalle tai ajoneuvo ei täytä tilauksen lisävaatimuksia.", self);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getApplicationContext()) && ApeUtil.isAppInBackground()){
					try {
						String orderId = AppGlobals.AFS.readXmlDocument(orderXml).getDocumentElement().getElementsByTagName("ID").item(0).getTextContent();
						Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).sendDeclineTdsOrder(orderId);
						log.info("AUTO DECLINE ORDER: " +orderId);
					} catch (IOException | SAXException | ApeCommException e) {
						log.error("Error auto declining order " + e);
						e.printStackTrace();
					}
				}
				else {
					//Jos saadaan vastaanotettua tilaus
					Intent openOrderDialog = new Intent(getApplicationContext(), OrderAcceptActivity.class);
					openOrderDialog.putExtra("fi.dallatra.ape.OrderAcceptXML", orderXml);
					openOrderDialog.putExtra("fi.dallatra.ape.OrderAcceptReadOnly", false);
					self.startActivity(openOrderDialog);
				}
			}
		});
	}

	//Jos mennaaan tietylle alueelle kysytaan kirjaudummeko asemalle
	@Override
	public void tds_handleEnterStation(final Poi poi) {
		if(mdlgEnterStation != null)
			return;
		final MainActivity self = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mdlgEnterStation = ApeAndroid.showDialog2Input("Asemalle kirjautuminen", "Kirjaudutaanko asemalle " + poi.name + "?", self, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						log.debug("enterStation: YES " + poi);
						AppGlobals.TDS.setEnterStation(poi);
						AppGlobals.TDS.setCarState(3);
						mdlgEnterStation = null;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						log.debug("enterStation: NO " + poi);
						mdlgEnterStation = null;
					}
				});
			}
		});
	}

	@Override
	public void tds_handleLeaveStation() {
		if(mdlgEnterStation != null) {
			mdlgEnterStation.dismiss();
			mdlgEnterStation = null;
			if(AppGlobals.TDS != null) {
				if(AppGlobals.TDS.getCarState() == 1 || AppGlobals.TDS.getCarState() == 7)
					return;
				AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? 0 : 2);
			}
		}
	}

	@Override
	public void update() {
		if(AppGlobals.TDS != null) {
			// Tilat 1 (omat ajot), 3 (asemalla) ja 7 säilytetään
			if(AppGlobals.TDS.getCarState() != 1 && AppGlobals.TDS.getCarState() != 3 && AppGlobals.TDS.getCarState() != 7)
				AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? 0 : 2);
		}
		//Reittipisteiden lähetystiheyden rajoitus
		try {
			long currentWaypointSendTimeDiff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastWaypointSendTime);
			// Faster driving sends waypoints more often. Above 50 km/h a waypoint goes after 30 s,
			// above 20 km/h after 40 s, and at any speed after 120 s. Example: at 25 km/h with 35
			// s elapsed nothing is sent; at 60 km/h with 31 s elapsed a waypoint is sent.
			boolean sendWaypointTimer = ((ApeLocationService.currentSpeed > 50.f && currentWaypointSendTimeDiff > 30) ||
									(ApeLocationService.currentSpeed > 20.f && currentWaypointSendTimeDiff > 40) ||
									(currentWaypointSendTimeDiff > 60 * 2));
			// Dropping from at least 2 km/h to below 2 km/h also sends at once, so each stop is
			// reported. lastWaypointSpeed is updated on every call, whether or not anything was
			// sent.
			boolean send = ((lastWaypointSpeed >= 2.f && ApeLocationService.currentSpeed < 2.f) || sendWaypointTimer);
			lastWaypointSpeed = ApeLocationService.currentSpeed;
			if (ApeLocationService.hasGPSFix && send) {
				lastWaypointSendTime = System.currentTimeMillis();
				for (final ApeComm comm : AppGlobals.Comm.values()) {
					try {
						comm.sendWaypoint(ApeLocationService.latitude, ApeLocationService.longitude, (AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : 0), ApeLocationService.currentSpeed, ApeLocationService.bearing);
					} catch (Exception e) {
						log.warn("waypoint: " + e.getMessage());
					}
				}
				log.debug("waypoint sent. speed: " + ApeLocationService.currentSpeed + ", state: " + (AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : TDS.CAR_AVAILABLE));
			}
			long currentIPOSGSendTimeDiff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastIPOSGSendTime);
			// The real-time position is sent when more than 20 seconds have passed and there is a
			// GPS fix.
			if (ApeLocationService.hasGPSFix && currentIPOSGSendTimeDiff > 20) { //RT-sijainnin lähetys 20 sekunnin välein
				Log.d(TAG, "IPOSG");
				lastIPOSGSendTime = System.currentTimeMillis();
				// IPOSG takes latitude, longitude, altitude, speed; the location service keeps no altitude.
				AppGlobals.Comm.get("apecomm0").sendRtIPOSG(ApeLocationService.latitude, ApeLocationService.longitude, 0, ApeLocationService.currentSpeed);
			}
		} catch (ApeCommException ace) {
		} catch (Exception e) {
			log.error("backgroundThread: " + e.getMessage());
		}
	}

	/**
	 * Runs on the Timer thread every second. Once the queue directory is empty it requests the
	 * SQLite update from the database's last update time, runs the order digest, marks the update
	 * done even if the request failed, and cancels its own timer.
	 */
	public void queueCounter() {
		if(!updateDoneAfterQueueSent) {
			if (queueDir.listFiles().length == 0) {
				try {
					AppGlobals.Comm.get("apecomm0").getSQLiteUpdate(AppGlobals.Database.getLastUpdateTimestamp());
					ordersDigest();
				} catch (ApeCommException e) {
					e.printStackTrace();
				}
				updateDoneAfterQueueSent = true;
				queueSendCountdownTimer.cancel();
				queueSendCountdownTimer.purge();
				queueSendCountdownTimer = null;
				log.debug(filesToSend + " files sent.");
			}
		}
	}

	public void launchSignboardActivity(View view) {
		startActivity(new Intent(getApplicationContext(), LinjakilpiActivity.class));
	}

	public void onRefund(View view) {
		startActivity(new Intent(getApplicationContext(), RefundActivity.class));
	}
	public void launchBulletins(View view) {
		startActivity(new Intent(getApplicationContext(), BulletinsActivity.class));
	}

	/**
	 * Opens the carpool screen only when no trip is unfinished and the group-taxi config flag is
	 * on.
	 */
	public void launchCarpool(View view) {
		if(!unfinishedTripFound() && AppGlobals.Conf.optBoolean("enableGroupTaxi"))
			startActivity(new Intent(getApplicationContext(), CarpoolActivity.class));
	}

	public void launchMemo(View view) {
			startActivity(new Intent(getApplicationContext(), MemoActivity.class));
	}

	//"Muut" painike
	public void onOthersClicked(View view){
		if(!unfinishedTripFound()) {
			if (FeeTable.getFeeLabels().size() > 4) {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialog_other_passengers);
				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_other_passengers_layout);
				dialog.setTitle(getString(R.string.choose_passenger_count));
				for (int i = 4; i < FeeTable.getFeeLabels().size(); i++) {
					Button tempButton = new Button(this);
					tempButton.setText(FeeTable.getFeeLabels().get(i));
					tempButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.global_text_size_dlg));
					final int finalI = i;
					tempButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onMittariajoNumbersClicked(finalI);
							dialog.dismiss();
						}
					});
					layout.addView(tempButton);
				}
				dialog.show();
			}
		}
	}
	//Nimikyltti
	public void onNameBoardClicked(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.give_nameboard_text));
		dialog.setContentView(R.layout.dialog_nameboard);
		Button ok = (Button) dialog.findViewById(R.id.nameboard_ok);
		Button cancel = (Button) dialog.findViewById(R.id.nameboard_cancel);
		final EditText text = (EditText) dialog.findViewById(R.id.nameboard_text);
		final RadioGroup colors = (RadioGroup) dialog.findViewById(R.id.nameboard_colors);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (text.getText().toString().trim().isEmpty()) {
					Toast.makeText(MainActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
				} else {
					int color = ((ColorDrawable) ((RadioButton) dialog.findViewById(colors.getCheckedRadioButtonId())).getBackground()).getColor();
					Intent intent = new Intent(MainActivity.this, SignActivity.class);
					intent.putExtra("nameboardText", text.getText().toString());
					intent.putExtra("textColor", color);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Enables each optional button from its config flag. Receipt archive and reports also require
	 * that the session does not hide prices.
	 */
	private void setButtonsByConf(){

		if(AppGlobals.Conf.optBoolean("enableGroupTaxi"))
			findViewById(R.id.main_grouptaxi_button).setEnabled(true);
		else
			findViewById(R.id.main_grouptaxi_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableLineDrive"))
			findViewById(R.id.main_line_button).setEnabled(true);
		else
			findViewById(R.id.main_line_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableLinjakilpi"))
			findViewById(R.id.main_linjakilpi_button).setEnabled(true);
		else
			findViewById(R.id.main_linjakilpi_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableReceiptArchive") && !AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices){
			findViewById(R.id.main_receipt_archive_button).setEnabled(true);
		}
		else
			findViewById(R.id.main_receipt_archive_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableReports") && !AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices)
			findViewById(R.id.main_account_viewer_button).setEnabled(true);
		else
			findViewById(R.id.main_account_viewer_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableMemo"))
			findViewById(R.id.main_memo_button).setEnabled(true);
		else
			findViewById(R.id.main_memo_button).setEnabled(false);
		if(AppGlobals.Conf.optBoolean("enableBulletins"))
			findViewById(R.id.main_bulletins_button).setEnabled(true);
		else
			findViewById(R.id.main_bulletins_button).setEnabled(false);

	}
	/**
	 * optInt returns 0 for a missing key, so a button is hidden unless its value is exactly 1;
	 * getCarConfs writes 1 as the default when the server sends neither key.
	 */
	private void checkVisibilities(){
		findViewById(R.id.main_openordersbtn).setVisibility(AppGlobals.Conf.optInt("visibility_open_orders") == 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.main_preorders_button).setVisibility(AppGlobals.Conf.optInt("visibility_pre_orders") == 1 ? View.VISIBLE : View.INVISIBLE); //Ennakot

	}

	//Haetaan ajoneuvon asetukset palvelimelta
    private void getCarConfs(){
        VolleyRequests.getCarConf(new VolleyRequests.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                if(result.length() > 0){
                    try {
                        log.info("Conf found:");
                        log.info(result.toString());
                        JSONObject jsonObject = result.getJSONObject(0);
                        // Each setting prefers the car-level key and falls back to the
                        // company-level key; for the text fields a blank value counts as missing.
                        if(!jsonObject.isNull("car_company_name") && !jsonObject.optString("car_company_name").trim().isEmpty())
                            AppGlobals.Conf.put("cCompanyName", jsonObject.optString("car_company_name"));
                        else if(!jsonObject.isNull("company_name") && !jsonObject.optString("company_name").trim().isEmpty())
							AppGlobals.Conf.put("cCompanyName", jsonObject.optString("company_name"));
                        if(!jsonObject.isNull("car_company_phone") && !jsonObject.optString("car_company_phone").trim().isEmpty())
                            AppGlobals.Conf.put("cPhone", jsonObject.optString("car_company_phone"));
                        else if (!jsonObject.isNull("company_phone") && !jsonObject.optString("company_phone").trim().isEmpty())
							AppGlobals.Conf.put("cPhone", jsonObject.optString("company_phone"));
                        if(!jsonObject.isNull("car_company_email") && !jsonObject.optString("car_company_email").trim().isEmpty())
                            AppGlobals.Conf.put("cEmail", jsonObject.optString("car_company_email"));
                        else if(!jsonObject.isNull("company_email") && !jsonObject.optString("company_email").trim().isEmpty())
                        AppGlobals.Conf.put("cEmail", jsonObject.optString("company_email"));
                        if(!jsonObject.isNull("car_company_id") && !jsonObject.optString("car_company_id").trim().isEmpty())
                            AppGlobals.Conf.put("cCompanyId", jsonObject.optString("car_company_id"));
                        else if(!jsonObject.isNull("company_id") && !jsonObject.optString("company_id").trim().isEmpty())
							AppGlobals.Conf.put("cCompanyId", jsonObject.optString("company_id"));
                        // For the flag settings, 1 maps to true and 0 to false; any other value
                        // leaves the existing config entry unchanged.
                        if(!jsonObject.isNull("car_auto_accept")) {
                            if (jsonObject.optInt("car_auto_accept") == 0)
                                AppGlobals.Conf.put("autoAccept", false);
                            else if (jsonObject.optInt("car_auto_accept") == 1)
                                AppGlobals.Conf.put("autoAccept", true);
                        } else if (!jsonObject.isNull("auto_accept")) {
							if (jsonObject.optInt("auto_accept") == 0)
								AppGlobals.Conf.put("autoAccept", false);
							else if (jsonObject.optInt("auto_accept") == 1)
								AppGlobals.Conf.put("autoAccept", true);
						}
                        if(!jsonObject.isNull("car_group_taxi")){
                            if(jsonObject.optInt("car_group_taxi") == 1){
                                AppGlobals.Conf.put("enableGroupTaxi", true);
                                findViewById(R.id.main_grouptaxi_button).setEnabled(true);
                            }
                            else if(jsonObject.optInt("car_group_taxi") == 0){
                                AppGlobals.Conf.put("enableGroupTaxi", false);
                                findViewById(R.id.main_grouptaxi_button).setEnabled(false);
                            }
                        } else if (!jsonObject.isNull("group_taxi")) {
							if (jsonObject.optInt("group_taxi") == 1) {
								AppGlobals.Conf.put("enableGroupTaxi", true);
								findViewById(R.id.main_grouptaxi_button).setEnabled(true);
							} else if (jsonObject.optInt("group_taxi") == 0) {
								AppGlobals.Conf.put("enableGroupTaxi", false);
								findViewById(R.id.main_grouptaxi_button).setEnabled(false);
							}
						}
                        if(!jsonObject.isNull("car_line_drive")) {
                            if (jsonObject.optInt("car_line_drive") == 1) {
                                AppGlobals.Conf.put("enableLineDrive", true);
                                findViewById(R.id.main_line_button).setEnabled(true);
                            } else if (jsonObject.optInt("car_line_drive") == 0) {
                                AppGlobals.Conf.put("enableLineDrive", false);
                                findViewById(R.id.main_line_button).setEnabled(false);
                            }
                        } else if (!jsonObject.isNull("line_drive")) {
							if (jsonObject.optInt("line_drive") == 1) {
								AppGlobals.Conf.put("enableLineDrive", true);
								findViewById(R.id.main_line_button).setEnabled(true);
							} else if (jsonObject.optInt("line_drive") == 0) {
								AppGlobals.Conf.put("enableLineDrive", false);
								findViewById(R.id.main_line_button).setEnabled(false);
							}
						}
                        if(!jsonObject.isNull("car_linjakilpi")) {
                            if (jsonObject.optInt("car_linjakilpi") == 1) {
                                AppGlobals.Conf.put("enableLinjakilpi", true);
                                findViewById(R.id.main_linjakilpi_button).setEnabled(true);
                            } else if (jsonObject.optInt("car_linjakilpi") == 0) {
                                AppGlobals.Conf.put("enableLinjakilpi", false);
                                findViewById(R.id.main_linjakilpi_button).setEnabled(false);
                            }
                        } else if (!jsonObject.isNull("linjakilpi")) {
							if (jsonObject.optInt("linjakilpi") == 1) {
								AppGlobals.Conf.put("enableLinjakilpi", true);
								findViewById(R.id.main_linjakilpi_button).setEnabled(true);
							} else if (jsonObject.optInt("linjakilpi") == 0) {
								AppGlobals.Conf.put("enableLinjakilpi", false);
								findViewById(R.id.main_linjakilpi_button).setEnabled(false);
							}
						}
						// When the session hides prices, receipt archive and reports are forced
						// off whatever the server sends.
						if(AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices){
							AppGlobals.Conf.put("enableReceiptArchive", false);
							findViewById(R.id.main_receipt_archive_button).setEnabled(false);
						}
						else if(!jsonObject.isNull("car_receipt_archive")) {
							if (jsonObject.optInt("car_receipt_archive") == 1) {
								AppGlobals.Conf.put("enableReceiptArchive", true);
								findViewById(R.id.main_receipt_archive_button).setEnabled(true);
							} else if (jsonObject.optInt("car_receipt_archive") == 0) {
								AppGlobals.Conf.put("enableReceiptArchive", false);
								findViewById(R.id.main_receipt_archive_button).setEnabled(false);
							}
						}else if (!jsonObject.isNull("receipt_archive")) {
							if (jsonObject.optInt("receipt_archive") == 1) {
								AppGlobals.Conf.put("enableReceiptArchive", true);
								findViewById(R.id.main_receipt_archive_button).setEnabled(true);
							} else if (jsonObject.optInt("receipt_archive") == 0) {
								AppGlobals.Conf.put("enableReceiptArchive", false);
								findViewById(R.id.main_receipt_archive_button).setEnabled(false);
							}
						}
						if(AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices){
							AppGlobals.Conf.put("enableReports", false);
							findViewById(R.id.main_account_viewer_button).setEnabled(false);
						}
						else if(!jsonObject.isNull("car_reports")) {
							if (jsonObject.optInt("car_reports") == 1) {
								AppGlobals.Conf.put("enableReports", true);
								findViewById(R.id.main_account_viewer_button).setEnabled(true);
							} else if (jsonObject.optInt("car_reports") == 0) {
								AppGlobals.Conf.put("enableReports", false);
								findViewById(R.id.main_account_viewer_button).setEnabled(false);
							}
						}else if (!jsonObject.isNull("reports")) {
							if (jsonObject.optInt("reports") == 1) {
								AppGlobals.Conf.put("enableReports", true);
								findViewById(R.id.main_account_viewer_button).setEnabled(true);
							} else if (jsonObject.optInt("reports") == 0) {
								AppGlobals.Conf.put("enableReports", false);
								findViewById(R.id.main_account_viewer_button).setEnabled(false);
							}
						}
                        if(!jsonObject.isNull("car_bulletins")) {
                            if (jsonObject.optInt("car_bulletins") == 1) {
                                AppGlobals.Conf.put("enableBulletins", true);
                                findViewById(R.id.main_bulletins_button).setEnabled(true);
                            } else if (jsonObject.optInt("car_bulletins") == 0) {
                                AppGlobals.Conf.put("enableBulletins", false);
                                findViewById(R.id.main_bulletins_button).setEnabled(false);
                            }
                        } else if (!jsonObject.isNull("bulletins")){
							if (jsonObject.optInt("bulletins") == 1) {
								AppGlobals.Conf.put("enableBulletins", true);
								findViewById(R.id.main_bulletins_button).setEnabled(true);
							} else if (jsonObject.optInt("bulletins") == 0) {
								AppGlobals.Conf.put("enableBulletins", false);
								findViewById(R.id.main_bulletins_button).setEnabled(false);
							}
						}
                        if(!jsonObject.isNull("car_memo")) {
                            if (jsonObject.optInt("car_memo") == 1) {
                                AppGlobals.Conf.put("enableMemo", true);
                                findViewById(R.id.main_memo_button).setEnabled(true);
                            } else if (jsonObject.optInt("car_memo") == 0) {
                                AppGlobals.Conf.put("enableMemo", false);
                                findViewById(R.id.main_memo_button).setEnabled(false);
                            }
                        } else if (!jsonObject.isNull("memo")) {
							if (jsonObject.optInt("memo") == 1) {
								AppGlobals.Conf.put("enableMemo", true);
								findViewById(R.id.main_memo_button).setEnabled(true);
							} else if (jsonObject.optInt("memo") == 0) {
								AppGlobals.Conf.put("enableMemo", false);
								findViewById(R.id.main_memo_button).setEnabled(false);
							}
						}
						if(!jsonObject.isNull("car_custom_billing")){
							if (jsonObject.optInt("car_custom_billing") == 1) {
								AppGlobals.Conf.put("customBilling", true);
							} else if (jsonObject.optInt("car_custom_billing") == 0) {
								AppGlobals.Conf.put("customBilling", false);
							}
						} else if (!jsonObject.isNull("custom_billing")) {
							if (jsonObject.optInt("custom_billing") == 1) {
								AppGlobals.Conf.put("customBilling", true);
							} else if (jsonObject.optInt("custom_billing") == 0) {
								AppGlobals.Conf.put("customBilling", false);
							}
						}
						if(!jsonObject.isNull("car_logout_km")){
							if (jsonObject.optInt("car_logout_km") == 1) {
								AppGlobals.Conf.put("logoutKm", true);
							} else if (jsonObject.optInt("car_logout_km") == 0) {
								AppGlobals.Conf.put("logoutKm", false);
							}
						} else if (!jsonObject.isNull("logout_km")) {
							if (jsonObject.optInt("logout_km") == 1) {
								AppGlobals.Conf.put("logoutKm", true);
							} else if (jsonObject.optInt("logout_km") == 0) {
								AppGlobals.Conf.put("logoutKm", false);
							}
						}
						if(!jsonObject.isNull("car_kalusto_query")){
							if (jsonObject.optInt("car_kalusto_query") == 1) {
								AppGlobals.Conf.put("kalustoQuery", true);
							} else if (jsonObject.optInt("car_kalusto_query") == 0) {
								AppGlobals.Conf.put("kalustoQuery", false);
							}
						} else if (!jsonObject.isNull("kalusto_query")) {
							if (jsonObject.optInt("kalusto_query") == 1) {
								AppGlobals.Conf.put("kalustoQuery", true);
							} else if (jsonObject.optInt("kalusto_query") == 0) {
								AppGlobals.Conf.put("kalustoQuery", false);
							}
						}
						if(!jsonObject.isNull("car_initial_fee_type")){
							AppGlobals.Conf.put("initialFeeType", jsonObject.optInt("car_initial_fee_type"));
						} else if(!jsonObject.isNull("initial_fee_type")) {
							AppGlobals.Conf.put("initialFeeType", jsonObject.optInt("initial_fee_type"));
						}
						if(!jsonObject.isNull("car_cancel_trip")){
							if (jsonObject.optInt("car_cancel_trip") == 1) {
								AppGlobals.Conf.put("enableCancelTrip", true);
							} else if (jsonObject.optInt("car_cancel_trip") == 0) {
								AppGlobals.Conf.put("enableCancelTrip", false);
							}
						}else if (!jsonObject.isNull("cancel_trip")) {
							if (jsonObject.optInt("cancel_trip") == 1) {
								AppGlobals.Conf.put("enableCancelTrip", true);
							} else if (jsonObject.optInt("cancel_trip") == 0) {
								AppGlobals.Conf.put("enableCancelTrip", false);
							}
						}
						if(!jsonObject.isNull("car_order_time_limit")){
							if (jsonObject.optInt("car_order_time_limit") == 1) {
								AppGlobals.Conf.put("orderStartTimeLimit", true);
							}
							else if (jsonObject.optInt("car_order_time_limit") == 0) {
								AppGlobals.Conf.put("orderStartTimeLimit", false);
							}
						} else if (!jsonObject.isNull("order_time_limit")) {
							if (jsonObject.optInt("order_time_limit") == 1) {
								AppGlobals.Conf.put("orderStartTimeLimit", true);
							}
							else if (jsonObject.optInt("order_time_limit") == 0) {
								AppGlobals.Conf.put("orderStartTimeLimit", false);
							}
							else{
								log.debug("Unknown value for orderStartTimeLimit");
							}
						}
						if(!jsonObject.isNull("car_mobile_payment")){
							if (jsonObject.optInt("car_mobile_payment") == 1) {
								AppGlobals.Conf.put("mobilePayment", true);
							}
							else if (jsonObject.optInt("car_mobile_payment") == 0) {
								AppGlobals.Conf.put("mobilePayment", false);
							}
						} else if (!jsonObject.isNull("mobile_payment")) {
							if (jsonObject.optInt("mobile_payment") == 1) {
								AppGlobals.Conf.put("mobilePayment", true);
							}
							else if (jsonObject.optInt("mobile_payment") == 0) {
								AppGlobals.Conf.put("mobilePayment", false);
							}
							else{
								log.debug("Unknown value for mobilePayment");
							}
						}
						if(!jsonObject.isNull("car_start_address")){
							if (jsonObject.optInt("car_start_address") == 1) {
								AppGlobals.Conf.put("showStartAddressInLists", true);
							}
							else if (jsonObject.optInt("car_start_address") == 0) {
								AppGlobals.Conf.put("showStartAddressInLists", false);
							}
						} else if (!jsonObject.isNull("start_address")) {
							if (jsonObject.optInt("start_address") == 1) {
								AppGlobals.Conf.put("showStartAddressInLists", true);
							}
							else if (jsonObject.optInt("start_address") == 0) {
								AppGlobals.Conf.put("showStartAddressInLists", false);
							}
							else{
								log.debug("Unknown value for showStartAddressInLists");
							}
						}
						if(!jsonObject.isNull("car_drivinglist_today")){
							if (jsonObject.optInt("car_drivinglist_today") == 1) {
								AppGlobals.Conf.put("drivingListTodayOnly", true);
							}
							else if (jsonObject.optInt("car_drivinglist_today") == 0) {
								AppGlobals.Conf.put("drivingListTodayOnly", false);
							}
						} else if (!jsonObject.isNull("drivinglist_today")) {
							if (jsonObject.optInt("drivinglist_today") == 1) {
								AppGlobals.Conf.put("drivingListTodayOnly", true);
							}
							else if (jsonObject.optInt("drivinglist_today") == 0) {
								AppGlobals.Conf.put("drivingListTodayOnly", false);
							}
							else{
								log.debug("Unknown value for drivingListTodayOnly");
							}
						}
						// meterType defaults to 1 when neither key is present; below,
						// changeSumVisible defaults to 0 and both visibility settings to 1.
						if(!jsonObject.isNull("car_meter_type")){
							AppGlobals.Conf.put("meterType", jsonObject.optInt("car_meter_type"));
						} else if (!jsonObject.isNull("company_meter_type")) {
							AppGlobals.Conf.put("meterType", jsonObject.optInt("company_meter_type"));
						}
						else {
							// Default value if car not set or not found
							AppGlobals.Conf.put("meterType", 1);
						}
						if(!jsonObject.isNull("car_change_sum_visible")){
							AppGlobals.Conf.put("changeSumVisible", jsonObject.optInt("car_change_sum_visible"));
						} else if (!jsonObject.isNull("company_change_sum_visible")) {
							AppGlobals.Conf.put("changeSumVisible", jsonObject.optInt("company_change_sum_visible"));
						}
						else{
							AppGlobals.Conf.put("changeSumVisible", 0);
						}
						if(!jsonObject.isNull("car_visibility_pre_orders")){
							AppGlobals.Conf.put("visibility_pre_orders", jsonObject.optInt("car_visibility_pre_orders"));
						} else if (!jsonObject.isNull("company_visibility_pre_orders")) {
							AppGlobals.Conf.put("visibility_pre_orders", jsonObject.optInt("company_visibility_pre_orders"));
						}
						else{
							AppGlobals.Conf.put("visibility_pre_orders", 1);
						}
						if(!jsonObject.isNull("car_visibility_open_orders")){
							AppGlobals.Conf.put("visibility_open_orders", jsonObject.optInt("car_visibility_open_orders"));
						}else if (!jsonObject.isNull("company_visibility_open_orders")) {
							AppGlobals.Conf.put("visibility_open_orders", jsonObject.optInt("company_visibility_open_orders"));
						}
						else{
							AppGlobals.Conf.put("visibility_open_orders", 1);
						}
						// Visibility and saving run only when every step above succeeded. An
						// exception leaves the values already put in memory but does not save
						// them.
						checkVisibilities();
						AppGlobals.saveClientConf();
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error("Error getting company conf: " + e.getMessage());
                    }
                }
                else {
                    log.info("Car conf not found.");
                }
				// Runs even when no config row came back: the meter buttons are relabelled from
				// the current meterType by the same rule as in onCreate.
				button12 = (Button) findViewById(R.id.main_12_button);
				button34 = (Button) findViewById(R.id.main_34_button);
				button56 = (Button) findViewById(R.id.main_56_button);
				button78 = (Button) findViewById(R.id.main_78_button);
				if(AppGlobals.Conf.optInt("meterType", 1) == 1){
					button12.setText("1 - 2");
					button34.setText("3 - 4");
					button56.setVisibility(View.VISIBLE);
					button78.setVisibility(View.VISIBLE);
				}
				else if(AppGlobals.Conf.optInt("meterType", 1) == 2){
					button56.setVisibility(View.INVISIBLE);
					button78.setVisibility(View.INVISIBLE);
					button12.setText("1 - 4");
					button34.setText("5 - 8");
				}
            }

			@Override
			public void onError(VolleyError e) {
				Log.d("testiii", "error: " + e.toString());
			}
		}, this);
    }
	/**
	 * True only for a fixed company name on Monday to Friday with the hour between 6 and 15
	 * inclusive, which covers 06:00–15:59. Example: Wednesday 15:45 gives true; 16:00 or any
	 * Saturday gives false.
	 */
	public boolean KemiCheck(String cCompanyName){
		Calendar cal = Calendar.getInstance();
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		if(cCompanyName.equals("Esimerkki Kyyti") && (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ||
				cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ||
				cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) && (hourOfDay >= 6 && hourOfDay <= 15))
			return true;
		else
			return false;
	}
	protected void checkKemiPreOrder(){
        final Button preOrderButton = (Button) findViewById(R.id.main_preorders_button);
        // A duration of Long.MAX_VALUE keeps the timer ticking about once a minute for as long as
        // the activity lives; each tick disables the pre-order button while KemiCheck holds and
        // enables it otherwise.
        waitTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(KemiCheck(AppGlobals.Conf.optString("cCompanyName", "")))
                    preOrderButton.setEnabled(false);
                else {
                    preOrderButton.setEnabled(true);
                }
            }
            @Override
            public void onFinish() {
            }
        };
        waitTimer.start();
	}

	/**
	 * commit removes the token synchronously, so it is gone before the process can end.
	 */
	private void removeJwt() {
		SharedPreferences.Editor editor = AppGlobals.commPrefs.edit();
		editor.remove("jwt");
		editor.commit();
	}

	/**
	 * Only on Android 10+ without overlay permission: offers to open the overlay-permission
	 * settings for this package, and the result comes back to onActivityResult with the matching
	 * request code.
	 */
	private void requestPermissionToBringToFront(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getApplicationContext())){
			log.debug("Android 10, asking for permission to appear on top");
			ApeAndroid.showDialog2Input(getString(R.string.permission_to_front_title), getString(R.string.permission_to_front_message), this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					log.debug("Denied to open settings");
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * List adapter for the kalusto query. It always reads rows from the kalustoFeatures field and
	 * colours each row from the list's checked state.
	 */
	private class CustomAdapter extends ArrayAdapter<KalustoFeature> {

		public CustomAdapter(Context context, int textViewResourceId,
							 List<KalustoFeature> kalustoFeatureList) {
			super(context, textViewResourceId, kalustoFeatureList);
		}

		@Override
		public View getView(final int position, View mView, ViewGroup parent) {

			// findViewById also matches the view itself. When the returned text view comes back as
			// the recycled view, text1 is found again instead of re-inflating.
			if (mView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				mView = layoutInflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
			}
			View rowContainer = mView;
			mView = rowContainer.findViewById(android.R.id.text1);
			TextView rowText = (TextView) mView;
			rowText.setText(kalustoFeatures.get(position).name);
			if (list != null) {
				if (list.isItemChecked(position))
					rowText.setBackgroundColor(getResources().getColor(R.color.caldroid_light_red));
				else {
					rowText.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			return (rowText);
		}

		@Override
		public int getCount() {
			// Counts the field list, so it must hold the same items the adapter was built with.
			return kalustoFeatures.size();
		}

	}

	/**
	 * One feature from the kalusto reply: id comes from the item's first attribute and name from
	 * its text.
	 */
	private class KalustoFeature {
		int id;
		String name;
	}
}
