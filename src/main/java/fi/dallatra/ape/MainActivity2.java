/*
 * Main driver screen: on creation it starts the location service, creates the shared Mailbox and
 * TDS objects when their modules are enabled, puts response handlers on every ApeComm in
 * AppGlobals.Comm and then sends the requests those handlers answer (fee table, app version,
 * SQLite updates, order digests). Location updates arrive through update(), which limits how often
 * waypoint and IPOSG reports go to the servers, while TDS callbacks open order and station dialogs
 * on the UI thread. A one-second timer waits for the apecomm0 files directory to empty before
 * asking for a fresh database update. Buttons open drive, TDS and report dialogs, and logging out
 * stops the services, may ask for end kilometres, and ends the process.
 */
package fi.dallatra.ape;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.tds.ITdsHandler;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.OrderAcceptActivity;
import fi.dallatra.ape.tds.Poi;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.ReceiptArchive;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.StationInfoActivity;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as both TDS event handler and location listener; it registers with ApeLocationService in
 * onCreate and with the TDS in initTDSModule, and removes the location listener again in onDestroy
 * and logOut.
 */
public class MainActivity2 extends BaseActivity implements ITdsHandler, ApeLocationService.Listener{
    /**
     * Menu items are found in onCreateOptionsMenu and stay null until the menu is built, which is
     * why updateIcons and updateViews null-check them before use.
     */
    private MenuItem speedIndicator;
    private MenuItem distanceIndicator;
    private MenuItem toggleTDS;

    /**
     * Built in onCreate, this animator pulses the TDS location label between gray and red;
     * updateViews starts and ends it according to the TDS state.
     */
    private ObjectAnimator colorAnim = null;
    /**
     * Null means this activity has not started the location service; logOut stops the service and
     * sets this back to null.
     */
    private Intent locationIntent = null;

    private Logger log;
    private static final String TAG = "MainActivity";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        //home indicator is used for logging out
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // setHomeAsUpIndicator exists only from API 18, so older devices keep the default up arrow
        // on the log-out home button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.home_indicator_transparent));
        }

        // The number of files in apecomm0 under the app's files directory decides whether the
        // SQLite update must wait for that directory to drain.
        commDir = new File(getFilesDir(), "apecomm0");
        filesToSend = commDir.listFiles().length;
        if(filesToSend > 0){
            updateDoneAfterQueueSent = false;
            // queueCounter runs on the Timer's own thread every second, first after one second,
            // until it sees the directory empty; with no files the flag is set at once and no
            // timer is created.
            queueSendCountdownTimer = new Timer();
            queueSendCountdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    queueCounter();
                }
            }, 1000, 1000);
        } else {
            updateDoneAfterQueueSent = true;
        }


        log = Logger.getLogger(TAG);
        log.info("MainActivity onCreate");

        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        log.info("Available heap size in megabytes: "+memoryClass);

        //Setup meter button color animate
        colorAnim = ObjectAnimator.ofInt(findViewById(R.id.main_tdslocation), "textColor", Color.GRAY, Color.RED);
        // One-second fades with reverse repeat give a continuous gray-red-gray pulse;
        // ArgbEvaluator makes the colour channels blend instead of the packed int being
        // interpolated as a plain number.
        colorAnim.setDuration(1000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);

        //Location service
        if (locationIntent == null) {
            locationIntent = new Intent(this, ApeLocationService.class);
            // From Android O a service started from the app must be started with
            // startForegroundService, and the platform then requires that service to call
            // startForeground.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(locationIntent);
            } else {
                startService(locationIntent);
            }
            // Registers this activity for ApeLocationService callbacks; the matching
            // removeListener calls are in onDestroy and logOut.
            ApeLocationService.addListener(this);
        }

        //ask user to enable GPS if not yet enabled
        LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
        // Only the GPS provider is checked, so a device with network location on but GPS off still
        // gets the prompt.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }

        // Resets the static distance shown by updateIcons each time this screen is created.
        ApeLocationService.nonProfitDistance = 0;

        // Mailbox and TDS are process-wide objects in AppGlobals; the null checks keep a recreated
        // activity from building a second instance.
        if (AppGlobals.EMOD_IMSG && AppGlobals.Mailbox == null) {
            AppGlobals.Mailbox = new Mailbox(this);
            log.debug("Mailbox created at MainActivity");
        }

        if (AppGlobals.EMOD_TDS && AppGlobals.TDS == null) {
            // TDS is bound to the apecomm0 connection and started before initTDSModule, which only
            // configures it when AppGlobals.TDS is non-null.
            AppGlobals.TDS = new TDS(getApplicationContext(), AppGlobals.Comm.get("apecomm0"));
            AppGlobals.TDS.start();
            log.debug("tds created at main");
        }

        // Order matters: fileGetHandler, getUpdates and ordersDigest install their handlers before
        // sending the requests they answer, so responses find a handler; deleteOldOrders then
        // prunes stored orders by due date.
        initMeterModule();
        initTDSModule(savedInstanceState);
        fileGetHandler();
        getUpdates();
        ordersDigest();
        deleteOldOrders(); //joka kerta kun ollaan main activityssä poistetaan ajotilaukset, jotka eivät ole vastanneet alkuperäistä päivämäärää
        //lisää 360 minuuttia
        //kts deleteOldOrders funktio.

        try {
            // Both flags are forced on and saved at every creation; logOut reads logoutKm to
            // decide whether to ask for end kilometres.
            AppGlobals.Conf.put("customBilling", true);
            AppGlobals.Conf.put("logoutKm", true);
            AppGlobals.saveClientConf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(11)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        speedIndicator = menu.findItem(R.id.action_speed_indicator);
        distanceIndicator = menu.findItem(R.id.action_distance_indicator);
        toggleTDS = menu.findItem(R.id.action_tds_toggle);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            logOut(item.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.warn("MainActivity onSaveInstanceState called. Abrupt termination detected?");
        super.onSaveInstanceState(outState);
        if (AppGlobals.TDS != null) {
            // Only the accept-orders flag is kept; initTDSModule restores it after recreation, and
            // on a fresh start orders default to accepted.
            outState.putBoolean("tdsAcceptOrders", AppGlobals.TDS.isAcceptingOrders());
        }
    }

    private void initMeterModule() {
        // Without the meter module the contract and line drive buttons are hidden.
        if (!AppGlobals.EMOD_METER) {
            findViewById(R.id.contractButton).setVisibility(View.GONE);
            findViewById(R.id.main_line_button).setVisibility(View.GONE);
        }
    }

    private void initTDSModule(Bundle savedInstanceState) {
        // Loads station locations, makes this activity the TDS event handler and sets accepting
        // from the saved state or true; without TDS its four controls are hidden instead.
        if (AppGlobals.EMOD_TDS && AppGlobals.TDS != null) {
            AppGlobals.TDS.fetchLocations();
            AppGlobals.TDS.setTdsEventHandler(this);

            if (savedInstanceState != null) {
                AppGlobals.TDS.setAcceptingOrders(savedInstanceState.getBoolean("tdsAcceptOrders"));
            } else {
                AppGlobals.TDS.setAcceptingOrders(true);
            }

        } else {
            findViewById(R.id.main_accepttds).setVisibility(View.GONE);
            findViewById(R.id.main_tdslocation).setVisibility(View.GONE);
            findViewById(R.id.main_openordersbtn).setVisibility(View.GONE);
            findViewById(R.id.main_reservations_button).setVisibility(View.GONE);
        }
    }

    //NOTE Create ordersDigest() to each object
    private void ordersDigest(){
        // Installs a digest handler on each comm and then requests a digest from it; a failing
        // request is logged and the loop goes on with the next comm.
        for (final ApeComm comm: AppGlobals.Comm.values()) {
            comm.setOrdersDigestHandler(new IApeCommHandler() {
                // This counter lives in the handler object, so it keeps adding up across every
                // digest that comm's handler receives rather than starting from zero per call.
                int newOrders = 0;

                @Override
                public void handleGetOrdersDigest(String xml) {
                    try {
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        // The response text is parsed by AFS; docBuilder is only used to create
                        // the empty per-order documents.
                        Document document = AppGlobals.AFS.readXmlDocument(xml);
                        NodeList nodes = document.getElementsByTagName("ORDER");


                        for (int i = 0; i < nodes.getLength(); i++) {
                            Document order = docBuilder.newDocument();

                            // Each ORDER is deep-cloned into its own document with ORDER as root,
                            // so it can be stored as a standalone file.
                            Node adopt = order.adoptNode(nodes.item(i).cloneNode(true));
                            order.appendChild(adopt);

                            Element ele = order.createElement("_APE_DISCOUNT");
                            // optInt yields 0 when meterDiscount is absent, so the stored discount
                            // is then 0.
                            ele.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
                            order.getDocumentElement().appendChild(ele);

                            Element comm1 = order.createElement("_APECOMM");
                            // _APECOMM records which connection the order came from;
                            // deleteOldOrders reads it to find the file's storage area.
                            comm1.setTextContent(comm.getCommName());
                            order.getDocumentElement().appendChild(comm1);

                            // tarkistetaan onko order paikallisessa muistissa
                            if (!AppGlobals.AFS.storageFileExists("order_", order.getElementsByTagName("ID").item(0).getTextContent(), comm.getCommName())) {
                                // Keyed by the first ID element and the comm name; an order
                                // already stored is left untouched and not counted, so repeated
                                // digests add no duplicates. Example: a digest with IDs 5 and 7
                                // where 5 exists saves only 7 and adds 1.
                                AppGlobals.AFS.storageSaveFile("order_", order.getElementsByTagName("ID").item(0).getTextContent(), order, comm.getCommName());
                                newOrders++;
                            }

                        }

                        // Picks the singular message text for exactly one new order and the plural
                        // text otherwise.
                        if (newOrders > 0) {
                            log.info("Offline orders added: " + String.valueOf(newOrders));
                            if (newOrders == 1) {
                                AppGlobals.Mailbox.createMessage(String.valueOf(newOrders) + " tilaus lis\ufffdtty.");
                            } else {
                                AppGlobals.Mailbox.createMessage(String.valueOf(newOrders) + " tilausta lis\ufffdtty.");
                            }
                        }
                    } catch (Exception e) {
                        log.error("ordersDigest", e);
                    }
                }
            });//end of handler


            try {
                comm.getOrdersDigest();

        } catch(Exception e) {
            log.error("ordersDigest", e);
        }
    }
}//end of ordersDigest

    /**
     * Installs fee table and app version handlers on apecomm0, then requests both, plus a SQLite
     * update from every comm since the database's last update timestamp.
     */
    private void getUpdates() {
        AppGlobals.Comm.get("apecomm0").setFeetableHandler(new IApeCommHandler() {
            @Override
            public void handleFeeTable(String ServerXml) {
                try {
                    Log.d(TAG, ServerXml);
                    // When loading throws, saveFeeTable is skipped, so the stored local copy is
                    // not overwritten and only the error is logged.
                    FeeTable.loadFeeTableXml(ServerXml);
                    log.debug("FeeTable XML loadded successfully.");
                    FeeTable.saveFeeTable();
                    log.debug("Saved local copy.");
                } catch (Exception e) {
                    log.error("Error loading XML FeeTable", e);
                }
            }
        });


        final Activity self =  this;
        AppGlobals.Comm.get("apecomm0").setAppVersionUpdateHandler(new IApeCommHandler() {
            @Override
            public void handleAppVersionUpdate(final int i, final String s) {
                Log.d(TAG, "Version update: " + i + " @ " + s);
                // The dialog is posted with runOnUiThread so it is built on the UI thread whatever
                // thread delivers the handler call.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // i goes into the brief text; confirming opens s as a URI with
                        // ACTION_VIEW, and a bad URI or missing viewer is only logged.
                        ApeAndroid.showDialog2Input(getString(R.string.dlg_app_update_title),
                                getString(R.string.dlg_app_update_brief, i), self,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent ii = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                                            startActivity(ii);
                                        } catch (Exception e) {
                                            log.error("appUpdate", e);
                                        }
                                    }
                                });
                    }
                });
            }
        });

        try {
            AppGlobals.Comm.get("apecomm0").getFeetable();
            // Reports the installed app version together with the literal channel string "alpha".
            AppGlobals.Comm.get("apecomm0").getAppVersionUpdate(ProductInfo.getApeVersion(getApplicationContext()), "alpha");

            // Every comm asks for changes since the same local timestamp; queueCounter repeats
            // this for apecomm0 once its files directory is empty.
            for (ApeComm comm: AppGlobals.Comm.values())
                comm.getSQLiteUpdate(AppGlobals.Database.getLastUpdateTimestamp());

        } catch (Exception e) {
            log.error("getUpdates", e);
        }
    }

    private void fileGetHandler() {
        for (final ApeComm comm: AppGlobals.Comm.values()) {
            // Answers FILE_GET: "ls" returns AFS.listFiles(), any other value is a file name
            // looked up first in the private files directory and then under
            // AppGlobals.LogFileRoot; file bytes go back compressed, failures go back as the
            // exception message.
            comm.setFileGetHandler(new IApeCommHandler() {
                @Override
                public void handleFILE_GET(String xml) {
                    FileInputStream istream = null;
                    try {
                        if (xml.equals("ls")) {
                            comm.sendChConfResult(AppGlobals.AFS.listFiles());
                        } else {
                            // Attempt reading from the app's private files directory
                            istream = openFileInput(xml);

                            byte[] content = ApeUtil.streamReadToEndBytes(istream);
                            comm.sendChConfResultCompressed(content);
                        }
                    } catch (FileNotFoundException fe) {
                        // attempt read from the logging root
                        String logRetrievePath = AppGlobals.LogFileRoot + File.separator + xml;
                        log.debug("FNF: trying " + logRetrievePath);
                        try {
                            istream = new FileInputStream(logRetrievePath);
                            byte[] content = ApeUtil.streamReadToEndBytes(istream);
                            comm.sendChConfResultCompressed(content);
                            // Returning here still runs the finally below, which closes the stream
                            // opened from the log root.
                            return;

                        } catch (Exception ex) {
                            try {
                                comm.sendChConfResult(ex.getMessage());
                            } catch (Exception ee) {
                                Log.e(TAG, "Allfail!", ee);
                            }
                        } finally {
                            // istream here can only be the log-root stream, because the
                            // private-file open threw before assigning it.
                            if (istream != null) {
                                try { istream.close();
                                } catch (IOException ioe) {

                                }
                            }
                        }
                        // The outer finally also runs after this return; closing a FileInputStream
                        // that is already closed has no effect.
                        return;
                    } catch (Exception e) {
                        // Any other failure, including one while sending, is logged and its
                        // message sent back; if that reply fails too, only the log records it.
                        log.error("FILE_GET error: " + e.getMessage());
                        try {
                            comm.sendChConfResult(e.getMessage());
                        } catch (Exception ee) {
                            log.error("Error in error", ee);
                        }
                    } finally {
                        if (istream != null) {
                            try {
                                istream.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                }
            });
        }
    }

    public void onMittariajoClicked(View v) {
        // The passenger dialog lists the FeeTable labels; the chosen list index which is passed as
        // passengers, together with meterdrive true and beginningTrip true.
        ApeAndroid.showDialogList(R.string.choose_passenger_count,
                FeeTable.getFeeLabels(), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
                        intent.putExtra("passengers", which);
                        intent.putExtra("meterdrive", true);
                        intent.putExtra("beginningTrip", true);
                        startActivity(intent);
                    }
                });
    }


    public void onContractClicked(View v) {
        // Contract drive opens the same reservation list as meter drive, but with meterdrive false
        // and no passengers extra.
        Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
        intent.putExtra("meterdrive", false);
        intent.putExtra("beginningTrip", true);
        startActivity(intent);
    }

    public void onLineDriveClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), LineDriveActivity.class);
        startActivity(intent);
    }

    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the driver must answer; yes opens the location settings screen, no
        // only closes the dialog.
        builder.setMessage(R.string.no_gps_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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

    public void onAcceptTdsClicked(View v) {
        // Flips the TDS accept state and mirrors it on the toggle; if TDS is null or the call
        // throws, the message appears in a dialog, and updateViews runs in both cases.
        ToggleButton tb = (ToggleButton) v;
        try {
            boolean accepting = AppGlobals.TDS.isAcceptingOrders();
            Log.d(TAG, "TDS AcceptingOrders state  old: " + accepting + " -> new: " + !accepting);
            tb.setChecked(!accepting);
            AppGlobals.TDS.setAcceptingOrders(!accepting);
        } catch (Exception e) {
            log.error("SendAcceptTDS: " + e.getMessage());
            ApeAndroid.showDialogOk("Virhe", e.getMessage(), this);
        }
        updateViews();
    }

    public void onOpenTdsOrdersClicked(View v) {
        try {
            InputStream xmlStream = getResources().openRawResource(R.raw.openorders);
            ApeUtil.streamReadToEnd(xmlStream);
            xmlStream.close();

            // Started for a result so the chosen open order comes back tagged with
            // PICK_OPEN_ORDER_REQUEST.
            Intent intent = new Intent(getApplicationContext(), OpenOrdersActivity.class);
            startActivityForResult(intent, PICK_OPEN_ORDER_REQUEST);
        } catch (Exception e) {
            log.error("onOpenTdsOrdersClicked", e);
        }
    }

    public void onReservationsClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), ReservationListActivity.class);
        startActivity(intent);
    }

    public void onEnnakotClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), PreOrdersActivity.class);
        startActivity(intent);
    }

    public void onStationInfoClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), StationInfoActivity.class);
        startActivity(intent);
    }

    public void openReceiptList(View v) {
        Intent intent = new Intent (getApplicationContext(), ReceiptArchive.class);
        startActivity(intent);
    }

    public void onAccountViewerClicked(View v) {
        Intent intent = new Intent(this, AccountViewerActivity.class);
        startActivity(intent);
    }

    //poistetaan ajotilaus 6h jälkeen duedatesta!
    private void deleteOldOrders() {
        // These files are the ones saved by ordersDigest, whose ID and _APECOMM elements are
        // needed to delete each file.
        String fileList[] = AppGlobals.AFS.storageListFiles("order_");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < fileList.length; i++) {
            try {
                Document doc = AppGlobals.AFS.storageOpenXmlFile(fileList[i]);
                // DUEDATE is parsed as yyyy-MM-dd HH:mm:ss in the device time zone; a file that
                // lacks it or uses another format throws, is skipped, and the loop goes on.
                Date date = dateFormat.parse(doc.getElementsByTagName("DUEDATE").item(0).getTextContent());
                Date currentDate = new Date();

                long diff = currentDate.getTime() - date.getTime();
                // Whole minutes, truncated: a due time 7 h ago gives 420, over 360, and the file
                // is deleted; 6 h 0 min 59 s ago gives 360 and is kept. Future due dates give
                // negative values and are kept.
                long diffMinutes = diff / 1000 / 60;

                //jos on yli 360 minuuttia ylitetty
                if (diffMinutes > 360) {
                    //poistetaan file
                    AppGlobals.AFS.storageDeleteFile("order_", doc.getElementsByTagName("ID").item(0).getTextContent(), doc.getElementsByTagName("_APECOMM").item(0).getTextContent());
                    log.info("Order " + doc.getElementsByTagName("ID").item(0).getTextContent() + " deleted from local storage");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the car state on each return to this screen, 0 while accepting orders and 2
        // otherwise, whatever state it had before, including 1.
        if (AppGlobals.TDS != null)
            AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? 0 : 2);
        updateViews();
    }

    private void updateViews() {
        // Runs the gray-red pulse while station locations are not loaded or orders are not
        // accepted and ends it once both hold, then syncs the menu toggle's check state with the
        // TDS.
        if (AppGlobals.TDS == null)
            return;

        if (!AppGlobals.TDS.isLocationsReady()) {
            if (!colorAnim.isRunning())
                colorAnim.start();
        } else if (AppGlobals.TDS.isAcceptingOrders()) {
            if (colorAnim.isRunning())
                colorAnim.end();
        } else {
            if (!colorAnim.isRunning())
                colorAnim.start();
        }


        ToggleButton tb = (ToggleButton)findViewById(R.id.main_accepttds);
        if (toggleTDS != null && AppGlobals.TDS.isAcceptingOrders() != toggleTDS.isChecked()) {
            toggleTDS.setChecked(AppGlobals.TDS.isAcceptingOrders());
        }
    }

    /**
     * Empty body without calling super, so the back button never closes this screen.
     */
    @Override
    @TargetApi(11)
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Matches the addListener call in onCreate.
        ApeLocationService.removeListener(this);
        // Copied to a local because queueCounter, on the timer thread, may set the field to null
        // between the check and the cancel.
        Timer queueTimer = queueSendCountdownTimer;
        if (queueTimer != null)
            queueTimer.cancel();
        super.onDestroy();
    }

    @TargetApi(11)
    @Override
    public void logOut(View view) {
        // After the base log-out it stops the listener, location service, Mailbox and TDS, then
        // ends the process with System.exit(0): at once when logoutKm is false or unreadable, or
        // after a valid kilometre entry when it is true.
        super.logOut(view);

        ApeLocationService.removeListener(this);
        stopService(locationIntent);
        locationIntent = null;
        log.debug("Location service stopped.");

        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.stop();
        if (AppGlobals.TDS != null)
            AppGlobals.TDS.stop();
        try {
            // getBoolean throws JSONException when the key is missing or not a boolean; the catch
            // below then exits without asking.
            if (AppGlobals.Conf.getBoolean("logoutKm")) {
                //laitetaan ensiksi tarinaa kuskille, mitä pitää syöttää
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_logout_kms);
                // Not cancelable, so the only way out is entering a positive whole kilometre
                // value.
                dialog.setCancelable(false);

                Button ok = (Button)dialog.findViewById(R.id.logout_kms_ok);
                EditText kms = (EditText)dialog.findViewById(R.id.logout_kms_value);

                SharedPreferences prefs = getSharedPreferences("", Context.MODE_PRIVATE);
                // Prefills the last accepted value so the driver only has to edit it.
                kms.setText(prefs.getString("lastKmAmount", ""));


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only a trimmed positive integer passes: "123" is accepted, while "",
                        // "12.5" or "0" show a toast and keep the dialog open.
                        if (!(kms.getText().toString().trim().equals(""))) {

                            int kmValue;
                            try {
                                kmValue = Integer.parseInt(kms.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (kmValue > 0) {

                                // Stored in apecomm0's session info before exit; the untrimmed
                                // text is what gets remembered for the next log-out.
                                AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers = kmValue;

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("lastKmAmount", kms.getText().toString());
                                // commit writes synchronously, which matters because System.exit
                                // follows right after.
                                editor.commit();
                            } else {
                                Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Anna loppukilometrit!", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        log.info("Loppukilometrit: " + String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().logOutKilometers));
                        dialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                });

                dialog.show();
            } else {
                finish();
                System.exit(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void updateIcons() {
        super.updateIcons();
        //TDS locationName
        if (AppGlobals.TDS != null) {
            TextView tv = (TextView)findViewById(R.id.main_tdslocation);
            if (!AppGlobals.TDS.isLocationsReady()) {
                tv.setText(R.string.tds_loc_not_loaded);
            } else {
                tv.setText(AppGlobals.TDS.getCurrentLocationName());
                // The accepting colour is set only when accepting; otherwise the colour stays
                // whatever the running animation last set.
                if (AppGlobals.TDS.isAcceptingOrders()) {
                    tv.setTextColor(getResources().getColor(R.color.apeTDSAccepting));
                }
            }
        }
        if (speedIndicator != null)
            speedIndicator.setTitle(Math.round(ApeLocationService.currentSpeed) + " km/h");


        if (distanceIndicator != null)
            distanceIndicator.setTitle(String.format("%.1f", ApeLocationService.nonProfitDistance) + " km");
    }

    @Override
    public void tds_handleOrderAccept(final String xml) {
        final Activity self = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (xml.equals("FAIL")) {
                    ApeAndroid.showDialogOk("Avoin tilaus",
                            "Tilaus ehdittiin jo v\ufffdlitt\ufffd\ufffd toiselle vastaanottajalle tai ajoneuvo ei t\ufffdyt\ufffd tilauksen lis\ufffdvaatimuksia.", self);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), OrderAcceptActivity.class);

                intent.putExtra("fi.dallatra.ape.OrderAcceptXML", xml);
                intent.putExtra("fi.dallatra.ape.OrderAcceptReadOnly", false);
                self.startActivity(intent);
            }
        });
    }

    /**
     * Holds the open station prompt; while non-null, new prompts are ignored until the driver
     * answers or the station is left.
     */
    private AlertDialog mdlgEnterStation = null;
    @Override
    public void tds_handleEnterStation(final Poi poi) {
        if (mdlgEnterStation != null)
            return;

        final Activity self = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mdlgEnterStation = ApeAndroid.showDialog2Input("Asemalle kirjautuminen", "Kirjaudutaanko asemalle " + poi.name + "?", self,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                log.debug("enterStation: YES " + String.valueOf(poi));
                                // Only a yes answer registers the station with TDS; both answers
                                // clear the field so the next prompt can appear.
                                AppGlobals.TDS.setEnterStation(poi);
                                mdlgEnterStation = null;
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                log.debug("enterStation: NO " + String.valueOf(poi));
                                mdlgEnterStation = null;
                            }
                        });
            }
        });
    }

    @Override
    public void tds_handleLeaveStation() {
        // Leaving the station closes an unanswered prompt so a station already left cannot be
        // confirmed.
        if (mdlgEnterStation != null) {
            mdlgEnterStation.dismiss();
            mdlgEnterStation = null;
        }
    }

    /**
     * Both start at 0, so the first update with a GPS fix finds a huge elapsed time and reports at
     * once.
     */
    private long lastWaypointSendTime = 0;
    private long lastIPOSGSendTime = 0;
    /**
     * Speed from the previous update, used to notice the moment the car stops.
     */
    private float lastWaypointSpeed = 0;

    @Override
    public void update() {

        // KV-status: check that state matches service here
        if (AppGlobals.TDS != null && AppGlobals.TDS.getCarState() != 1) {
            // State 1 is left alone; any other state follows the accept flag, 0 while accepting
            // and 2 when not.
            AppGlobals.TDS.setCarState(AppGlobals.TDS.isAcceptingOrders() ? 0 : 2);
        }

        try {
            long now = System.currentTimeMillis();
            long wpElapsed = TimeUnit.MILLISECONDS.toSeconds(now - lastWaypointSendTime);

            // Faster driving reports more often: above 50 km/h after more than 30 s, above 20
            // after more than 40 s, otherwise after more than 120 s. E.g. 60 km/h at 35 s sends,
            // 30 km/h at 35 s waits until 41 s, 10 km/h waits past 120 s.
            boolean sendWaypoint = (ApeLocationService.currentSpeed > 50 && wpElapsed > 30) ||
                    (ApeLocationService.currentSpeed > 20 && wpElapsed > 40) ||
                    wpElapsed > 120;
            // send a waypoint also when the car has just stopped
            if (lastWaypointSpeed >= 2 && ApeLocationService.currentSpeed < 2)
                sendWaypoint = true;
            // Updated on every call, even without a GPS fix, so a stop that happens while there is
            // no fix triggers no waypoint.
            lastWaypointSpeed = ApeLocationService.currentSpeed;


            if (ApeLocationService.hasGPSFix && sendWaypoint) {
                // One comm failing does not stop the others, and the send time below is set after
                // the loop whether or not any send succeeded.
                for (ApeComm comm: AppGlobals.Comm.values()) {
                    try {
                        comm.sendWaypoint(ApeLocationService.latitude ,
                                ApeLocationService.longitude,
                                AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : 0,
                                ApeLocationService.currentSpeed, ApeLocationService.bearing);
                    } catch (Exception e) {
                        log.warn("waypoint: " + e.getMessage());
                    }
                }
                lastWaypointSendTime  = System.currentTimeMillis();
                Log.d("waypoint", "waypoint sent. speed: " + ApeLocationService.currentSpeed + ", state: "
                        + (AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : 0));
            }



            long iposgElapsed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastIPOSGSendTime);
            // IPOSG goes only to apecomm0 and at most once per 20 s; its time is stamped before
            // sending, so a failed send still waits the full interval.
            if (ApeLocationService.hasGPSFix && iposgElapsed > 20) {
                Log.d(TAG, "IPOSG");
                lastIPOSGSendTime = System.currentTimeMillis();
                // IPOSG takes latitude, longitude, altitude, speed; the location service keeps no altitude.
                AppGlobals.Comm.get("apecomm0").sendRtIPOSG(ApeLocationService.latitude,
                        ApeLocationService.longitude,
                        0, ApeLocationService.currentSpeed);
            }
        } catch (ApeCommException ae) {

        } catch (Exception e) {
            log.error("backgroundThread: " + e.getMessage());
        }

    }

    public void queueCounter() {
        // Once apecomm0's files directory is empty it requests a SQLite update since the last
        // timestamp, marks the work done and tears down the timer, so this body runs at most once.
        if (!updateDoneAfterQueueSent && commDir.listFiles().length == 0) {
            try {
                AppGlobals.Comm.get("apecomm0").getSQLiteUpdate(AppGlobals.Database.getLastUpdateTimestamp());

            } catch (ApeCommException e) {
                e.printStackTrace();
            }
            // Set even when the request failed, so no retry is made from here.
            updateDoneAfterQueueSent = true;
            queueSendCountdownTimer.cancel();
            queueSendCountdownTimer.purge();
            queueSendCountdownTimer = null;
            // filesToSend is the count seen in onCreate, not a count of files actually sent since
            // then.
            log.debug(filesToSend + " files sent.");
        }
    }

    public void onBeginDriveClicked(View v) {
        // Each choice runs the matching click handler and then dismisses the dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_begin_drive);

        Button meterButton = (Button)dialog.findViewById(R.id.dialog_begin_drive_meterbutton);
        Button contractButton = (Button)dialog.findViewById(R.id.dialog_begin_drive_contractbutton);
        Button lineButton = (Button)dialog.findViewById(R.id.dialog_begin_drive_linebutton);

        //Meter drive button
        meterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMittariajoClicked(view);
                dialog.dismiss();
            }
        });

        //Contract button
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContractClicked(view);
                dialog.dismiss();
            }
        });

        //Line button
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLineDriveClicked(view);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onTDSButtonClicked(View v) {
        // Same pattern for the TDS functions: each button calls its handler and then closes the
        // dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tds);

        Button openOrdersButton = (Button)dialog.findViewById(R.id.dialog_tds_openorders_button);
        Button reservationListButton = (Button)dialog.findViewById(R.id.dialog_tds_reservationlist_button);
        Button preOrdersButton = (Button)dialog.findViewById(R.id.dialog_tds_preorders_button);
        Button stationInfoButton = (Button)dialog.findViewById(R.id.dialog_tds_stationinfo_button);

        //Open orders button
        openOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenTdsOrdersClicked(view);
                dialog.dismiss();
            }
        });

        //Reservation list button
        reservationListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReservationsClicked(view);
                dialog.dismiss();
            }
        });

        //Pre order button
        preOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnnakotClicked(view);
                dialog.dismiss();
            }
        });

        //Station info button
        stationInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStationInfoClicked(view);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onReportsButtonClicked(View v) {
        // Offers the receipt archive and the account viewer, each closing the dialog after opening
        // its screen.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reports);

        Button receiptArchiveButton = (Button)dialog.findViewById(R.id.dialog_reports_receiptarchive_button);
        Button accountInfoButton = (Button)dialog.findViewById(R.id.dialog_reports_accountinfo_button);

        receiptArchiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReceiptList(view);
                dialog.dismiss();
            }
        });

        accountInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountViewerClicked(view);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The apecomm0 directory under getFilesDir(), set in onCreate and checked again by
     * queueCounter.
     */
    private File commDir;
    private NfcAdapter nfcAdapter;
    /**
     * Non-null only while waiting for the directory to empty; queueCounter cancels it and sets it
     * to null.
     */
    private Timer queueSendCountdownTimer = null;
    /**
     * True once the post-queue SQLite update has been requested, or when onCreate found no files.
     */
    private boolean updateDoneAfterQueueSent;
    /**
     * File count at creation, used only in queueCounter's log line.
     */
    private int filesToSend;
}
