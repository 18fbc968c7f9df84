/*
 * Runs the login screen. It first holds the form behind the runtime location and account
 * permissions. Once they are granted, it loads the global configuration and fills the fields from
 * shared preferences. A login click checks the input, starts every ApeComm in AppGlobals.Comm with
 * the user and car credentials, and opens MainActivity for a result only after all of them report
 * success. The logout result then stops each comm and clears the form. Menu items and dialogs edit
 * AppGlobals.Conf (printer, payment terminal, car registration through ACAR messages, factory
 * reset) and save it with AppGlobals.saveClientConf. Much of this depends on permissionsOk,
 * because prefs, log, menu and bgHandler are set up only on the granted path of onCreate.
 */
package fi.dallatra.ape;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.VolleyError;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.cardpay.PaymentTerminalInfoPackage;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.comm.IConnectionHandler;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.registration.ApeRegistrationHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Ohjaa käyttäjän sovelluksen päänäkymään sekä välittää käyttäjän syötteen
 * CONN-viestinä APE:lle.
 *
 */
public class LoginActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult picks its branch by
     * comparing against these three values.
     */
    static final int ACTIVITYRESULT_LOGOUT = 1;
    static final int ACTIVITYRESULT_BLUETOOTH = 2;
    static final int ACTIVITYRESULT_TEST_PAYMENT_NETS = 3;

    private Logger log;
    /**
     * Twenty-four hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    static final long OFFLINE_LOGIN_24H = 86400000;
    /**
     * Preferences file "offlineLogin", opened in onCreate on the granted path.
     */
    private SharedPreferences offlinePrefs;
    /**
     * Preferences file "comm"; OnLoginClick writes the last user, car credentials and kilometers
     * into it each time it starts the comms.
     */
    private SharedPreferences commPrefs;
    private SharedPreferences kalustoPrefs;
    /**
     * Blocks a second OnLoginClick while one is running; cleared by the first connection event
     * from any comm or by cancelling the progress dialog.
     */
    private boolean loginInProgress;

    /**
     * Holds lastKmAmount and, in debuggable builds, defaultUserId and defaultUserPIN; onCreate and
     * onResume prefill the form from it, and it stays null if the permissions were missing in
     * onCreate.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String regCode;
    private ApeRegistrationHandler regHandler;

    /**
     * Flipped by the offline-login menu item; within this class it is only logged.
     */
    private boolean allowOfflineLogins = false;
    /**
     * Set only when onCreateOptionsMenu inflates the menu, so bgRunnable and the offline toggle
     * rely on permissionsOk having been true.
     */
    private Menu          menu;
    /**
     * Created with bgRunnable by backgroundHandler; onResume posts the runnable and onPause
     * removes it, so the icon refresh runs only while the activity is in the foreground.
     */
    private Handler bgHandler;
    /**
     * onResume cancels and purges it when it is non-null.
     */
    private Timer timer;
    private Runnable bgRunnable;

    //permission check handler
    private Handler bgHandlerPermission;
    /**
     * Polls the permission state every second; built by PermissionCheckBackgroundHandler and
     * removed in onDestroy.
     */
    private Runnable bgRunnablePermission;
    /**
     * Theme captured from ApeUtil.getTheme when a login starts.
     */
    private int themeAtLogin;

    /**
     * True only when onCreate found every permission already granted. onResume, onPause and
     * onCreateOptionsMenu skip their work otherwise, because the objects they use are created only
     * on that path.
     */
    private boolean permissionsOk = false;
    /**
     * Request code for requestPermissions; onRequestPermissionsResult reacts only to this value.
     */
    private static final int PERMISSION_ALL = 99;

    //Don't forget to change Manifest
    String[] PERMISSIONS = Build.VERSION.SDK_INT >=29 ? new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.GET_ACCOUNTS
    } : new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS
    };

    /**
     * Returns false at the first permission not granted. It returns true on API levels below 23,
     * where permissions are granted at install, when context or the array is null, and for an
     * empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles the answer to the permission request made from the full-screen dialog in onCreate.
     * When every entry of PERMISSIONS is now granted, the activity is recreated so onCreate takes
     * the granted path. An empty grantResults array, as from a dismissed request, leads to no
     * action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                if (grantResults.length > 0) {
                    for (int permission_index = 0; permission_index < grantResults.length; permission_index++) {
                        if (grantResults[permission_index] == PackageManager.PERMISSION_GRANTED) {
                        } else {
                        }
                    }
                    // Checks the real permission state again instead of relying on grantResults.
                    if (hasPermissions(this, PERMISSIONS)) {
                        recreate();
                    }
                }
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a launcher tap brings back a task that already has activities, this instance is not
        // the task root; finishing it returns the user to the existing stack instead of stacking a
        // second login screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            Log.wtf("launchmode", "Resuming app and login activity not taskroot, finishing it and resuming...");
            finish();
            return;
        }

        // The theme has to be applied before setContentView to affect the inflated views.
        ApeUtil.onActivityCreateSetTheme(this);


        setContentView(R.layout.activity_login);

        //permission check handler
        PermissionCheckBackgroundHandler();
        // The runnable looks up views from the layout, so it must come after setContentView.
        // Running it at once disables or enables the form straight away, before the first
        // one-second poll.
        bgRunnablePermission.run();


        // Without all permissions, a full-screen dialog explains them. Its agree button opens the
        // system request and closes the dialog, and the answer comes back in
        // onRequestPermissionsResult.
        if (!hasPermissions(this, PERMISSIONS)) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fullscreen_dialog_permission_screen);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            Button btnAgree = (Button) dialog.findViewById(R.id.AgreeButton);
                btnAgree.setOnClickListener(v -> {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                    dialog.cancel();
                });
        } else {
            permissionsOk=true;


                // Log4J is configured before AppGlobals is initialised, and tmcpPort is forced to
                // 6662 and saved on every start. Any exception here is only logged, and the steps
                // after the failing one do not run.
                try {
                    ConfigureLog4J.configure(getApplicationContext());
                    AppGlobals.initialize(this);
                    AppGlobals.Conf.put("tmcpPort", 6662);
                    AppGlobals.saveClientConf();

                    // Only builds the icon-refresh runnable; onResume is what first posts it.
                    backgroundHandler();

                    // log is assigned only here, and most methods below write to it.
                    log = Logger.getLogger(TAG);
                    prefs = getSharedPreferences("", MODE_PRIVATE);
                    prefsEditor = prefs.edit();

                    commPrefs = getSharedPreferences("comm", MODE_PRIVATE);
                    offlinePrefs = getSharedPreferences("offlineLogin", MODE_PRIVATE);

                    // The car registration is shown on a Button rather than an EditText; tapping
                    // it opens the registration dialog through OnCarRegClick.
                    Button carId = findViewById(R.id.editTextCarReg);

                    // getString throws JSONException when carReg is absent, which jumps to the
                    // catch below and skips the rest of the prefill.
                    carId.setText(AppGlobals.Conf.getString("carReg"));
                    ((EditText) findViewById(R.id.editTextUserId)).setText(prefs.getString("defaultUserId", ""));
                    ((EditText) findViewById(R.id.editTextUserPIN)).setText(prefs.getString("defaultUserPIN", ""));
                    ((EditText) findViewById(R.id.login_kilometers_field)).setText(prefs.getString("lastKmAmount", ""));

                } catch (Exception e) {
                    Log.e(TAG, "AppGlobals.installAppDirectories", e);
                }

            // optBoolean gives false for a missing key, so the management button is hidden unless
            // enableManagement is explicitly true.
            if (!AppGlobals.Conf.optBoolean("enableManagement")) {
                findViewById(R.id.login_management_button).setVisibility(View.GONE);
            } else {
                findViewById(R.id.login_management_button).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a runnable that sets the payment-terminal menu icon once a second: check when
     * connected, no_entry after a fatal failure, warning otherwise. When AppGlobals.NetsPCI is
     * null it does not post itself again, so refreshing stops until the next onResume.
     */
    private void backgroundHandler() {
        Log.wtf("hey", "background handler started");
        bgHandler = new Handler();
        bgRunnable = new Runnable() {
            public void run() {
                if (AppGlobals.NetsPCI != null) {
                    if (AppGlobals.NetsPCI.isConnected())
                        menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.check);
                    else if (AppGlobals.NetsPCI.failedFatally())
                        menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.no_entry);
                    else
                        menu.findItem(R.id.action_paymentterminal_icon).setIcon(R.drawable.warning);
                    bgHandler.postDelayed(this, 1000);
                }
            }
        };

    }

    /**
     * Captures the permission notice and the five form views once, then builds the polling
     * runnable. The waited flag belongs to that single runnable instance, so it only tracks
     * whether this activity instance has seen permissions missing.
     */
    private void PermissionCheckBackgroundHandler() {
        LinearLayout permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);

        Button btnLoginOK = (Button) findViewById(R.id.btnLoginOK);
        Button carId = findViewById(R.id.editTextCarReg);
        EditText pin = ((EditText) findViewById(R.id.editTextUserPIN));
        EditText km = ((EditText) findViewById(R.id.login_kilometers_field));
        EditText id = ((EditText) findViewById(R.id.editTextUserId));

        bgHandlerPermission = new Handler();
        // Re-posts itself only while some permission is missing. Once all are granted it enables
        // the form and stops; if it had to wait, it recreates the activity so onCreate initialises it.
        bgRunnablePermission = new Runnable() {
            private boolean waited;
            public void run() {
                if (hasPermissions(LoginActivity.this, PERMISSIONS)) {
                    // permissionsOk is false when onCreate skipped initialisation. If permissions
                    // arrive later, recreating is the only way to run that setup; when
                    // permissionsOk is already true, only the form is re-enabled.
                    if (waited && !permissionsOk) {
                        recreate();
                        return;
                    }
                    permissionLayout.setVisibility(View.INVISIBLE);
                    btnLoginOK.setEnabled(true);
                    pin.setEnabled(true);
                    carId.setEnabled(true);
                    km.setEnabled(true);
                    id.setEnabled(true);
                } else {
                    permissionLayout.setVisibility(View.VISIBLE);
                    btnLoginOK.setEnabled(false);
                    carId.setEnabled(false);
                    pin.setEnabled(false);
                    km.setEnabled(false);
                    id.setEnabled(false);
                    waited = true;
                    bgHandlerPermission.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Validates the car configuration and form input, then starts every comm with the same
     * credentials. Each comm calls back on its own IConnectionHandler. The credentials are written
     * to commPrefs right after starting, whatever the outcome.
     */
    public void OnLoginClick(View v) {
        String carReg, carPin, userId, userPIN, kms;
        try {
            // getBoolean throws JSONException when carReady is missing, which is logged and ends
            // the click; a stored false shows the not-registered toast.
            if (!AppGlobals.Conf.getBoolean("carReady")) {
                Toast.makeText(getApplicationContext(), R.string.login_carnotregistered, Toast.LENGTH_LONG).show();
                return;
            }
            carReg = AppGlobals.Conf.getString("carReg");
            carPin = AppGlobals.Conf.getString("carPIN");
        } catch (JSONException jsone) {
            log.error("config.json", jsone);
            return;
        }

        userId = ((EditText) findViewById(R.id.editTextUserId)).getText().toString();
        userPIN = ((EditText) findViewById(R.id.editTextUserPIN)).getText().toString();
        kms = ((EditText) findViewById(R.id.login_kilometers_field)).getText().toString();

        // Tarkistetaan, että kaikki tiedot on kirjattu
        if (userId.trim().isEmpty() || userPIN.trim().isEmpty() || kms.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Täytä kaikki kohdat", Toast.LENGTH_SHORT).show();
            return;
        }
        int kmsValue;
        try {
            // Only whole numbers in int range pass: " 12345 " trims and parses to 12345, while
            // "12.5" or "3000000000" throws and shows the same toast as an empty field.
            kmsValue = Integer.parseInt(kms.trim());
        } catch (NumberFormatException nfe) {
            Toast.makeText(getApplicationContext(), "Täytä kaikki kohdat", Toast.LENGTH_SHORT).show();
            return;
        }

        // This check comes after validation, so invalid input shows its toast even while a login
        // is running.
        if (loginInProgress) {
            log.warn("login in progress already!!");
            return;
        }

        // Teema talteen
        themeAtLogin = ApeUtil.getTheme();
        // Set before any comm starts, so a quick connection event cannot be followed by a second
        // click slipping through.
        loginInProgress = true;

        // Asetetaan kirjausikkuna näkyviin
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.login_pleasewait));
        // Cancelling with the back button stops every comm with zero kilometers and allows a new
        // attempt.
        progress.setCancelable(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                log.warn("Login CANCELED with backbutton");
                for (ApeComm ac : AppGlobals.Comm.values()) {
                    ac.stop(0);
                }
                loginInProgress = false;
            }
        });
        progress.show();
        log.info("Sisäänkirjautuminen tunnuksella: " + userId);
        log.info("Kilometrit: " + kms);


        // The raw kilometer text is kept so onResume and the next onCreate can refill the field.
        prefsEditor.putString("lastKmAmount", kms);
        prefsEditor.commit();

        // Lähetetään kirjautumis-dialogien tiedot kaikkiin CONN_CMIs
        ArrayList<Boolean> connSuccess = new ArrayList<Boolean>();
        for (int i = 0; i < AppGlobals.Comm.size(); i++)
            connSuccess.add(false);

        // A one-element array, because the anonymous handlers can only capture effectively final
        // locals; it is updated only inside the UI-thread runnable.
        final int[] counter = {0};

        for (final ApeComm ac : AppGlobals.Comm.values()) {
            ac.setConnHandler(new IConnectionHandler() {
                @Override
                public void connectionEvent(final boolean success, final String errorCode) {
                    // Detaching the handler means a later event from the same comm does not reach
                    // this login attempt a second time.
                    ac.setConnHandler(null);
                    loginInProgress = false;
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            log.debug("connectionEvent: " + errorCode);
                            progress.dismiss();
                            if (success) { // Yhteyden muodostus onnistui
                                // Slots are filled in order of arrival, not per comm, so
                                // counter[0] counts successes so far. A failure does not
                                // advance it.
                                connSuccess.set(counter[0], true);
                                counter[0] = counter[0] + 1;
                                // Session data is always read from the comm keyed "apecomm0",
                                // whichever comm reported success, and its logout kilometers start
                                // from zero.
                                ApeComm.SessionInfo si = AppGlobals.Comm.get("apecomm0").getSessionInfo();
                                si.logOutKilometers = 0;

                                // Id sequences continue past the files already on disk. For
                                // example, a TravelBaseID of 1000 with 3 travel files at startup
                                // makes the travel ids start from 1003, and receipt ids follow the
                                // same pattern. The manager is rebuilt on each successful event.
                                AppGlobals.TPM = new TravelPaymentManager(
                                        getApplicationContext(),
                                        si.CarId,
                                        si.TravelBaseID + AppGlobals.AFS.getNumOfTravelFilesAtStartup(),
                                        si.ReceiptBaseID + AppGlobals.AFS.getNumOfPaymentFilesAtStartup(),
                                        si.YID);

                                Log.d("offline", AppGlobals.TPM.toString());

                                // Starts the main view only when every slot in connSuccess is
                                // true, i.e. when every ApeComm in AppGlobals.Comm has reported
                                // success. With two comms, the first success sets slot 0 and the
                                // second sets slot 1, and only then does MainActivity start.
                                if (!connSuccess.contains(false)) {
                                    Intent toMain = new Intent(getApplicationContext(), MainActivity.class);
                                    // Started for a result, so returning from MainActivity runs
                                    // the logout branch of onActivityResult.
                                    startActivityForResult(toMain, ACTIVITYRESULT_LOGOUT);
                                    log.info("MainActivity started. IDS: " +
                                            AppGlobals.TPM.nextTravelId().FullId + " " +
                                            AppGlobals.TPM.nextPaymentId().FullId);
                                }
                            } else { // Yhteyden muodostus epäonnistui
                                // Known apecomm error codes map to string resources; any other
                                // code gets a fixed generic text.
                                String errorMsg;
                                // Käännetään saatu virhekoodi merkkijonoksi, joka voidaan
                                // näyttää dialogilla.
                                if (errorCode.equals("apecomm_unknownhost"))
                                    errorMsg = getString(R.string.apecomm_unknownhost);
                                else if (errorCode.equals("apecomm_socketerr"))
                                    errorMsg = getString(R.string.apecomm_socketerr);
                                else if (errorCode.equals("apecomm_unknown"))
                                    errorMsg = getString(R.string.apecomm_unknown);
                                else if (errorCode.equals("apecomm_conntimeout"))
                                    errorMsg = getString(R.string.apecomm_conntimeout);
                                else if (errorCode.equals("apecomm_auth"))
                                    errorMsg = getString(R.string.apecomm_auth);
                                else
                                    errorMsg = "Tuntematon virhe";
                                log.error("CONNECTION FAILED. reason: " + errorCode);

                                ApeAndroid.showDialogOk("Virhe sisäänkirjautumisessa", errorMsg, LoginActivity.this);
                                // Any single failure stops every comm with zero kilometers,
                                // including ones that may already have connected.
                                for (ApeComm ac : AppGlobals.Comm.values()) {
                                    ac.stop(0);
                                }
                            }
                        }
                    });

                }
            });
            // kmsValue was parsed above; a value that is not a whole number only shows the toast.
            ac.start(userId, carReg, carPin, kmsValue, userPIN);
        }

        // Stored under "comm" so the last login's user, car credentials, kilometers and PIN stay
        // available in that file.
        SharedPreferences.Editor e = commPrefs.edit();

        e.putString("userId", userId);
        e.putString("carRegNumber", carReg);
        e.putString("carPIN", carPin);
        e.putInt("kms", kmsValue);
        e.putString("pin", userPIN);
        e.commit();



        // Jos sovellus on debug-tilassa, niin talletetaan "oletustunnukset"
        boolean dbg = ( 0 != ( getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Only a debuggable build keeps the user id and PIN for onCreate to prefill; release
        // builds skip this.
        if (dbg) {
            prefsEditor.putString("defaultUserId", userId);
            prefsEditor.putString("defaultUserPIN", userPIN);
            prefsEditor.commit();
        }
    }

    /**
     * Dispatches on the request code. A logout stops the comms and resets the session globals; a
     * Bluetooth result replaces the printer service; a test card payment prints the returned
     * receipt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITYRESULT_LOGOUT) { // Uloskirjautuminen

            log.info("Logout from APE");
            // Välitetään uloskirjautuminen
            for (ApeComm ac : AppGlobals.Comm.values()) {
                // Each comm is stopped with the kilometers recorded in its own session info, which
                // login reset to zero.
                ac.stop(ac.getSessionInfo().logOutKilometers);
            }

            // Kirjaudutaan istunnosta ulos.
            ((EditText) findViewById(R.id.editTextUserPIN)).setText("");
            ((EditText) findViewById(R.id.editTextUserId)).setText("");
            ((EditText) findViewById(R.id.login_kilometers_field)).setText("");
            // The mailbox popup is closed before the reference is dropped, so it does not outlive
            // the session.
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.closePopup();
            AppGlobals.Mailbox = null;
            AppGlobals.TDS = null;
        } else if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            log.info("ACTIVITYRESULT_BLUETOOTH: " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // An empty address means the user turned the printer off. It is still saved, and a
                // new BluetoothService is created, but it is not started.
                String addr = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: " + addr);
                // The previous printer connection is closed before AppGlobals.Printer is replaced.
                if (AppGlobals.Printer != null)
                    AppGlobals.Printer.close();
                try {
                    AppGlobals.Conf.put("BT.Printer", addr);
                    AppGlobals.saveClientConf();
                } catch (Exception e) {
                    log.error("Error saving BT address: " + e.getMessage());
                }
                AppGlobals.Printer = new BluetoothService("Printer");
                if (!addr.equals("")) {
                    AppGlobals.Printer.start(addr);
                    try {
                        // A short test line is printed right away to confirm the new connection.
                        AppGlobals.Printer.send("TULOSTIN KYTKETTY\n".getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }

                } else {
                    log.debug("BT Printer: user disabled printer.");
                }
            }
        } else if (requestCode == ACTIVITYRESULT_TEST_PAYMENT_NETS) {
            if (resultCode == Activity.RESULT_OK) {
                log.debug("okka");
                if (AppGlobals.Printer != null) {
                    // The receipt text from the payment activity is sent to the printer as bytes
                    // in the platform default charset.
                    byte[] data1 = data.getStringExtra("NetsCardPaymentActivity.ResultRec").getBytes();
                    AppGlobals.Printer.send(data1);
                }
            }
        }
    }

    /**
     * Deinitialises the globals, finishes this activity and then ends the whole process, so the
     * next launch starts from a fresh process.
     */
    public void OnCloseClick(View v) {
        log.info("*** APE app suljettu ***");
        AppGlobals.deinitialize();
        finish();
        System.exit(0); // huom, ei suosittu
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only on the granted path. Otherwise it stays empty, and no item
        // handler or icon refresh can reach the uninitialised state.
        if(permissionsOk) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_login, menu);
            this.menu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Shows software, version and car registration; the car shows as not registered unless
            // carReady is true.
            case R.id.action_versioninfo:
                final String unknown = getString(R.string.productinfo_notreg);
                try {
                    String carinfo = unknown;
                    // getBoolean throws when carReady is missing, which lands in the catch and
                    // shows no dialog.
                    if (AppGlobals.Conf.getBoolean("carReady"))
                        carinfo = AppGlobals.Conf.getString("carReg");
                    ApeAndroid.showDialogOk(
                            getString(R.string.productinfo_title),
                            getString(R.string.productinfo_sw) + "Android/BussiAPE\n" +
                            getString(R.string.productinfo_version) +
                                    ProductInfo.getApeVersion(getApplicationContext()) + "\n" +
                                    getString(R.string.productinfo_car) + carinfo,
                            LoginActivity.this);
                } catch (Exception e) {
                    log.error("versionInfo", e);
                }
                return true;
            case R.id.action_login_deleteclientconf:
                // The reset itself runs only inside the listener passed to the confirmation
                // dialog.
                ApeAndroid.showDialog2Input("Palauta tehdasasetukset",
                        "Oletko aivan varma, että haluat palauttaa tehdasasetukset?",
                        LoginActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.error("RESET TO FACTORY DEFAULTS");
                        deleteAllFiles();
                    }
                });
                log.debug("return from action_login_deleteclientconf dialog");
                return true;
            case R.id.action_login_allowoffline:
                // The item's checked state is the source of truth; each tap inverts it and mirrors
                // it into allowOfflineLogins.
                MenuItem mi = menu.findItem(R.id.action_login_allowoffline);
                allowOfflineLogins = !mi.isChecked();
                mi.setChecked(allowOfflineLogins);
                log.info("Offline-logins allowed: " + allowOfflineLogins);
                return true;
            case R.id.action_theme:
                ApeUtil.changeTheme(this);
                return true;
            // Opens device selection for a printer; the chosen address arrives in onActivityResult
            // under ACTIVITYRESULT_BLUETOOTH.
            case R.id.action_bluetooth:
                Intent i = new Intent(getApplicationContext(), BluetoothActivity.class);
                i.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));
                startActivityForResult(i, ACTIVITYRESULT_BLUETOOTH);
                return true;
            case R.id.action_receiptformatter:
                changePrinterReceiptFormatter();
                return true;
            case R.id.action_signboard:
                Intent ii = new Intent(getApplicationContext(), LinjakilpiActivity.class);
                startActivity(ii);
                return true;
            case R.id.action_googleplay:
                googlePlay();
                return true;
            case R.id.action_paymentterminal:
                showPaymentTerminalDialog();
                return true;
            case R.id.action_paymentterminal_icon:
                // Tapping the status icon shows the terminal info and last display text when
                // connected, or the last error otherwise; with no terminal object nothing is
                // shown.
                if (AppGlobals.NetsPCI != null) {
                    PaymentTerminalInfoPackage tpip = AppGlobals.NetsPCI.getTerminalInfoPackage();
                    if (AppGlobals.NetsPCI.isConnected()) {
                        ApeAndroid.showDialogOk("Maksupäätteen tila - OK",
                                tpip + "\nViim. ilmoitus: " +
                                        AppGlobals.NetsPCI.getLastDisplay(), this);
                    } else {
                        ApeAndroid.showDialogOk("Maksupäätteen tila",
                                "Ei yhteyttä NETS-maksupääteeseen;\n" +
                                        AppGlobals.NetsPCI.getLastError(), this);
                    }

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the car registration dialog prefilled with the registration currently on the button
     * and an empty PIN. On confirm it updates the button and sends the new values to every comm
     * through registrationInfoSet.
     */
    public void OnCarRegClick(View view) {
        final String registrationNumber = ((Button) findViewById(R.id.editTextCarReg)).getText().toString();
        String pinCode = "";
        CarRegPinFragment add = CarRegPinFragment.newInstance(registrationNumber,pinCode);
        add.setListener(new CarRegPinFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(String regNum, String pinCode) {
                log.info("CAR IDENTIFICATION CHANGE: " + regNum);
                try {
                    ((Button) findViewById(R.id.editTextCarReg)).setText(regNum);
                    // The registration is encoded with the platform default charset and decoded as
                    // UTF-8 before sending.
                    registrationInfoSet(new String(regNum.getBytes(), "UTF-8" ), pinCode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        add.show(getFragmentManager(), "login_carRegPin_dialog");
    }

    /**
     * Sends an ACAR request to every comm, each with its own reply handler, so with several comms
     * there are several replies, saves and dialogs. A successful reply writes the car identity
     * into AppGlobals.Conf and marks the car ready for OnLoginClick.
     */
    public void registrationInfoSet(String regNum, String pin) {

        for (ApeComm ac : AppGlobals.Comm.values())
            ac.sendACAR(regNum, pin, new IApeCommHandler() {
                @Override
                public void handleTmcp(final String msgId, final String[] params) {
                    final LoginActivity self = LoginActivity.this;
                    log.info("ACARREP received to LoginActivity!!");
                    self.runOnUiThread(new Runnable() {
                        public void run() {
                            // A null message id is how a connection problem is reported; it only
                            // shows the connection-error dialog.
                            if (msgId == null)
                                ApeAndroid.showDialogOk(getString(R.string.login_reg_connerror_title), getString(R.string.login_reg_connerror), self);
                            else if (msgId.equals("ACARREP")) {
                                // Field 1 is the result flag. On "1", fields 2 to 5 carry the car
                                // PIN, car id, registration and YID in that order, and carReady is
                                // set true, which OnLoginClick requires.
                                if (params[1].equals("1")) {
                                    try {
                                        String carPin = params[2];
                                        String carId = params[3];
                                        String carReg = params[4];
                                        String YID = params[5];

                                        AppGlobals.Conf.put("carPIN", carPin);
                                        AppGlobals.Conf.put("carId", carId);
                                        AppGlobals.Conf.put("carReg", carReg);
                                        AppGlobals.Conf.put("YID", YID);
                                        AppGlobals.Conf.put("carReady", true);

                                        log.debug(AppGlobals.Conf);

                                        AppGlobals.saveClientConf();

                                        log.info("New client.conf saved");
                                        ApeAndroid.showDialogOk(getString(R.string.login_reg_success_title), getString(R.string.login_reg_success), self);
                                    } catch (Exception e) {
                                        log.error("ACARREP handler", e);
                                        ApeAndroid.showDialogOk(getString(R.string.login_reg_failed_title), getString(R.string.login_reg_failed_unknownerror) + e.getMessage(), self);
                                    }
                                } else if (params[1].equals("0")) {
                                    try {
                                        AppGlobals.saveClientConf();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ApeAndroid.showDialogOk(getString(R.string.login_reg_failed_title), getString(R.string.login_reg_failed), self);
                                }
                            }
                        }
                    });
                }
            });

    }

    /**
     * Restores factory state. It deletes internal files except those ending in ".save", reloads
     * AppGlobals.Conf from the bundled raw client resource, clears every shared-preferences file,
     * empties and closes the database, then inflates the layout again. Any exception stops the
     * sequence where it happened and shows the uninstall advice.
     */
    public void deleteAllFiles() {
        try {
            for (String file : fileList()) {
                log.debug("Del: " + file);
                if (!file.endsWith(".save")) {
                    deleteFile(file);
                    log.debug("Del: " + file);
                }
            }

            InputStream is = getResources().openRawResource(R.raw.client);
            String confStr = ApeUtil.streamReadToEnd(is);
            is.close();
            AppGlobals.Conf = (JSONObject) new JSONTokener(confStr).nextValue();

            File f = new File(getApplicationInfo().dataDir, "shared_prefs");
            for (File file : f.listFiles()) {
                // The regex removes the last extension to get the preferences name, for example
                // "comm.xml" becomes "comm". Clearing through the editor also resets the copies
                // held in memory, which deleting the files alone would not.
                SharedPreferences sp = getSharedPreferences(file.getName().replaceFirst("[.][^.]+$", ""), Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.clear();
                e.commit();
            }
            AppGlobals.Database.emptyDatabase();
            AppGlobals.Database.finalCloseDatabase();

            // Inflating the layout again resets all form fields on screen to their layout
            // defaults.
            setContentView(R.layout.activity_login);

            ApeAndroid.showDialogOk("Palauta tehdasasetukset", "Tehdasasetukset palautettu onnistuneesti. Sammuta ja käynnistä sovellus uudelleen tarvittaessa.", this);
        } catch (Exception e) {
            log.error("FactoryReset failed", e);
            ApeAndroid.showDialogOk("Palauta tehdasasetukset", "Tietojen poistaminen epäonnistui! Poista sovellus laitteesi sovellusten poistotoiminnon (uninstall) kautta ja tarvittaessa asenna uudelleen.", this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "LoginActivity.onResume");

        // Every step here uses state from the granted path of onCreate.
        if(permissionsOk) {
            checkVersion();

            if (prefs != null) {
                ((EditText) findViewById(R.id.login_kilometers_field)).setText(prefs.getString("lastKmAmount", ""));
            }

            // Starts the icon refresh one second after resuming; onPause removes it again.
            bgHandler.postDelayed(bgRunnable, 1000);

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            try {
                // Migrates the configuration: when tmcpAddrs equals one specific old pair of
                // servers, it is replaced with the new pair, saved, and pushed into the apecomm0
                // comm without a restart. Any other value is left alone.
                if (AppGlobals.Conf != null && AppGlobals.Comm != null) {
                    String TmcpAddrs = AppGlobals.Conf.optString("tmcpAddrs");
                    if (TmcpAddrs.equals("old-server-a.example;old-server-b.example")) {
                        log.info("Writing tmcpAddrs to conf");
                        AppGlobals.Conf.put("tmcpAddrs", "server1.example;server2.example");
                        AppGlobals.saveClientConf();
                        log.info("Changing ApeComm serverAdresses");
                        AppGlobals.Comm.get("apecomm0").setServerAddressesArr("server1.example;server2.example");
                    } else {
                        log.info("No need to change server addresses");
                    }
                } else {
                    if (AppGlobals.Conf == null)
                        log.error("Conf is null!");
                    if (AppGlobals.Comm == null)
                        log.error("Comm is null!");
                }
            } catch (Exception e) {
                log.error("tmcpAddrs change failed: " + e.getMessage());
            }
        }
    }

    /**
     * Requests the current version number; both callbacks only write to the debug log.
     */
    private void checkVersion() {
        VolleyRequests.VolleyCallback VersionCallback = new VolleyRequests.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d("testiii", "success: " + jsonArray.toString());
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("testiii", "Error: " + error.toString());
            }
        };

        VolleyRequests.getVersionNumber(VersionCallback, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(permissionsOk) {
            Log.d(TAG, "LoginActivity.onPause");
            // Stops the icon refresh so it does not run while the activity is in the background.
            bgHandler.removeCallbacks(bgRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending permission polls so the runnable never touches this activity's views
        // after destruction.
        if (bgHandlerPermission != null)
            bgHandlerPermission.removeCallbacks(bgRunnablePermission);
    }

    /**
     * Opens the app's store listing through the market URL; when no activity handles that intent,
     * it falls back to the web testing page.
     */
    private void googlePlay(){

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://market.android.com/details?id=fi.dallatra.ape")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/apps/testing/fi.dallatra.ape")));
        }
    }

    /**
     * Opens this app's system details page, where permissions can be granted by hand.
     */
    public void goToPermissionsPage(View view) {

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the payment-terminal settings dialog. The radio buttons set pciType (0 external, 1
     * for rdIZettle, 2 for rdNets); OK saves pciType and the printer model to AppGlobals.Conf. The
     * test buttons try a payment or a print with the current setup.
     */
    public void showPaymentTerminalDialog() {
        final Dialog dlg = new Dialog(this);
        // -1 means no terminal chosen yet, which the OK button rejects; the one-element arrays let
        // the click listeners change these values.
        final int[] pciType = {-1};
        final String[] printerType = {AppGlobals.Conf.optString("BT.Printer.Model")};

        dlg.setContentView(R.layout.dialog_paymentterminal);
        dlg.setTitle("Valitse käytettävä korttimaksupääte");

        Button btnOk = (Button) dlg.findViewById(R.id.paymentterminal_dlg_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Throwing here reuses the catch below, so a missing choice shows its message
                    // as a save-error toast and keeps the dialog open.
                    if (pciType[0] == -1)
                        throw new Exception("Valitse maksupäätteen tyyppi!");
                    log.info("PAYMENTCARD TERMINAL SETTINGS MODIFIED: " + pciType[0] + " + " + printerType[0]);
                    AppGlobals.Conf.put("pciType", pciType[0]);
                    AppGlobals.Conf.put("BT.Printer.Model", printerType[0]);
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(), "Asetukset tallennettu onnistuneesti!", Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                } catch (Exception e) {
                    log.error("showPaymentTerminalDialog", e);
                    Toast.makeText(getApplicationContext(), "Virhe tallennuksessa: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnCancel = (Button) dlg.findViewById(R.id.paymentterminal_dlg_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });


        RadioButton rdExternal;
        RadioButton rdIZettle;
        RadioButton rdNets;
        final Button btnTest;
        final EditText etAmt;
        Button btnTestPrinter;

        rdExternal = (RadioButton) dlg.findViewById(R.id.paymentterminal_external);
        rdIZettle = (RadioButton) dlg.findViewById(R.id.paymentterminal_izettle);
        rdNets = (RadioButton) dlg.findViewById(R.id.paymentterminal_nets);
        btnTest = (Button) dlg.findViewById(R.id.paymentterminal_test);
        etAmt = (EditText) dlg.findViewById(R.id.paymentterminal_test_amt);
        btnTestPrinter = (Button) dlg.findViewById(R.id.paymentterminal_test_printer);
        btnTestPrinter.setText("Testaa kuittitulostin " + AppGlobals.Conf.optString("BT.Printer.Model"));

        rdExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("pciType: ext");
                pciType[0] = 0;
                btnTest.setVisibility(View.GONE);
                etAmt.setVisibility(View.GONE);
            }
        });


        rdIZettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("pciType: izettle");
                pciType[0] = 1;
                btnTest.setVisibility(View.VISIBLE);
                // When the app for this terminal type has no launch intent, the store page for its
                // package is opened so it can be installed.
                if (getPackageManager().getLaunchIntentForPackage("com.izettle.android") == null) {
                    log.warn("iZettle app not installed - opening Google Play store...");
                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                    i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i2.setData(Uri.parse("market://details?id=com.izettle.android"));
                    startActivity(i2);
                }
            }
        });

        rdNets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("pciType: nets");
                pciType[0] = 2;
                // Choosing this terminal also forces the receipt printer model, which is saved
                // together with pciType on OK.
                printerType[0] = "iWL250";
                btnTest.setVisibility(View.VISIBLE);
                etAmt.setVisibility(View.VISIBLE);
            }
        });

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test acts on the choice made in this dialog, before OK saves it; with the
                // external type nothing happens.
                if (pciType[0] == 1) {
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.izettle.android");
                        if (launchIntent != null) {
                            log.debug("Found iZettle launch intent: " + launchIntent);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        } else {
                            log.warn("Didnt find iZettle launch intent");
                            Toast.makeText(getApplicationContext(), "iZettle sovellusta ei ole asennettuna laitteeseen!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        log.error("OnTestCardPayment", e);
                    }
                } else if (pciType[0] == 2) {
                    // The test needs the terminal object created at startup. Without it a toast
                    // shows, and with it the test payment result returns to onActivityResult and
                    // the receipt is printed.
                    if (AppGlobals.NetsPCI != null) {
                        Intent intent = new Intent(getApplicationContext(), NetsCardPaymentActivity.class);
                        // The test amount must be a whole number; an empty or too long field only
                        // shows a toast.
                        int amt;
                        try {
                            amt = Integer.parseInt(etAmt.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(LoginActivity.this, "Virheellinen summa", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.putExtra("NetsCardPaymentActivity.Amt", amt);
                        intent.putExtra("NetsCardPaymentActivity.TestPmt", true);
                        intent.putExtra("NetsCardPaymentActivity.Auto", true);
                        startActivityForResult(intent, ACTIVITYRESULT_TEST_PAYMENT_NETS);
                    } else
                    {
                        Toast.makeText(LoginActivity.this, R.string.cardpayment_saveandrestart, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnTestPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The test print uses the model already saved in the configuration, not an
                    // unsaved choice from this dialog, and goes to both the terminal printer and
                    // the Bluetooth printer.
                    String printerModel = AppGlobals.Conf.optString("BT.Printer.Model");
                    ReceiptFormatter recForm = ReceiptFormatter.getForModel(printerModel);
                    recForm.printLR("KUITTITULOSTIMEN", "TESTITULOSTE");
                    recForm.printL("0123456789 ÄÖ");
                    recForm.printUnderline();
                    recForm.feed(4);
                    recForm.sendToNetsPrinter(AppGlobals.NetsPCI);
                    recForm.sendToPrinter(AppGlobals.Printer);
                } catch (Exception e) {
                    log.error("btnTestPrinter", e);
                    Toast.makeText(getApplicationContext(), "VIRHE: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        dlg.show();
    }

    /**
     * Lets the user pick a receipt printer model. selected[0] holds the tag of the last tapped
     * radio button, and OK saves it; if saving throws, the in-memory configuration is set back to
     * the model it had when the dialog opened.
     */
    public void changePrinterReceiptFormatter() {
        final String[] selected = new String[1];



        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_receiptformatter);
        dlg.setTitle(R.string.receiptformatter_prompt);

        selected[0] = AppGlobals.Conf.optString("BT.Printer.Model");
        final String previousModel = selected[0];

        Button okBtn = (Button) dlg.findViewById(R.id.receiptformatter_okbtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppGlobals.Conf.put("BT.Printer.Model", selected[0]);
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(), selected[0], Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        AppGlobals.Conf.put("BT.Printer.Model", previousModel);
                    } catch (JSONException je) {
                        log.error("changePrinterReceiptFormatter", je);
                    }
                    Toast.makeText(getApplicationContext(), "Virhe tallennuksessa: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RadioButton btnMTP40 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtp40);
        RadioButton btnIWL250 = (RadioButton) dlg.findViewById(R.id.receiptformatter_iwl250);
        RadioButton btnMTPII = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii);
        RadioButton btnMTPII2 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii2);
        RadioButton btnMTPII3 = (RadioButton) dlg.findViewById(R.id.receiptformatter_mtpii3);

        // Pre-checks the button whose tag matches the saved model; if none matches, none is
        // checked and OK saves the current value unchanged.
        if (selected[0].equals(btnMTP40.getTag()))
            btnMTP40.setChecked(true);
        else if (selected[0].equals(btnIWL250.getTag()))
            btnIWL250.setChecked(true);
        else if (selected[0].equals(btnMTPII.getTag()))
            btnMTPII.setChecked(true);
        else if (selected[0].equals(btnMTPII2.getTag()))
            btnMTPII2.setChecked(true);
        else if (selected[0].equals(btnMTPII3.getTag()))
            btnMTPII3.setChecked(true);

        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) view;
                Log.d("ReceiptFormatter", "Selected: " + view.getTag());
                // Appending "" turns the tag into a String, so a button without a tag would store
                // the text "null".
                selected[0] = view.getTag() + "";
            }
        };
        btnMTP40.setOnClickListener(oc);
        btnIWL250.setOnClickListener(oc);
        btnMTPII.setOnClickListener(oc);
        btnMTPII2.setOnClickListener(oc);
        btnMTPII3.setOnClickListener(oc);

        dlg.show();
    }

    /**
     * Asks for a registration code; OK sends it through sendRegCode and closes the dialog, cancel
     * only closes it.
     */
    public void regCodeDialog(View view) {
        final Dialog dialog = new Dialog(this);

        dialog.setTitle(R.string.give_regcode);
        dialog.setContentView(R.layout.dialog_regcode);

        final EditText regCodeEdit = (EditText) dialog.findViewById(R.id.dialog_regcode_edit);

        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_regcode_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.dialog_regcode_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRegCode(regCodeEdit.getText().toString());
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Wraps the code as a one-element JSON array of an object holding it under both "0" and
     * "master". It also keeps the code in regCode so the task can pass it on to
     * CompanyEditActivity.
     */
    private void sendRegCode(String code) {
        JSONArray a = new JSONArray();
        JSONObject o = new JSONObject();

        try {
            o.put("0", code);
            o.put("master", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a.put(o);
        this.regCode = code;
        JSONAsyncSendRegCode jasrc = new JSONAsyncSendRegCode();
        // The request runs in doInBackground, off the UI thread.
        jasrc.execute(a.toString());


    }

    private static final String URL_SEND_MASTER = "https://registry.example/intra/ajax/kunta/hae_mastertiedot.php";
    private static final String TAG = "LoginActivity";

    /**
     * Sends the registration-code JSON as a GET query parameter. A 200 reply of "[]" shows an
     * invalid-code dialog, and any other 200 body opens CompanyEditActivity with it. A non-200
     * status or an exception returns false, which shows the network error dialog.
     */
    class JSONAsyncSendRegCode extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so this runnable runs at once and the
            // dialog exists before onPostExecute dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                progress = new ProgressDialog(LoginActivity.this);
                progress.setMessage("Odota hetki...");
                progress.setCancelable(false);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result)
                ApeAndroid.showDialogOk("Virhe!","Lähetyksessä tapahtui virhe. Verkkoyhteyskatko?", LoginActivity.this);
            progress.dismiss();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("json", params[0]));
                // The JSON is form-encoded as a single json=… parameter in UTF-8 and appended to
                // the endpoint URL.
                String queryString = URLEncodedUtils.format(nvp, "utf-8");

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(URL_SEND_MASTER + "?" + queryString);
                try {
                    HttpResponse response = httpclient.execute(httpget);

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any 200 reply counts as delivered and returns true, even an invalid code,
                    // because that case already shows its own dialog.
                    if (statusCode == 200) {

                        String result = EntityUtils.toString(response.getEntity());
                        if (result.equals("[]")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApeAndroid.showDialogOk("Virhe!","Virheellinen koodi!", LoginActivity.this);
                                }
                            });
                        } else {
                            Intent intent = new Intent(LoginActivity.this, CompanyEditActivity.class);
                            intent.putExtra("company_json", result);
                            intent.putExtra("company_regcode", regCode);
                            startActivity(intent);
                        }
                        return true;
                    } else {
                        log.error("Virhe. Status code " + statusCode);
                        return false;
                    }
                } finally {
                    // The connection manager is shut down on every path, including exceptions from
                    // execute or reading the body.
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                log.error(e);
                return false;
            }

        }
    }

    /**
     * Opens NFCTestActivity.
     */
    public void testNFC(View view) {
        startActivity(new Intent(this, NFCTestActivity.class));
    }

}
