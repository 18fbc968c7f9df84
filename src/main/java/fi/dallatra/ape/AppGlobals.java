/*
 * Holds app-wide state in static fields and builds it in initialize, which an activity calls; the
 * Application onCreate only logs. initialize loads the JSON configuration and merges in keys from
 * a bundled update file. It then rebuilds the server connections and, outside the login screen,
 * reconnects the first one with stored credentials before setting up optional modules, the
 * Bluetooth printer and the card terminal. initializeDoneHandle, set at the end, makes later calls
 * return right after refreshing the preference handles. This lasts until deinitialize closes the
 * database and devices and clears it.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import fi.dallatra.ape.afs.ApeFS;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IConnectionHandler;
import fi.dallatra.ape.tds.TDS;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Storage for "global" variables.
 */
public class AppGlobals extends MultiDexApplication {
    /**
     * The parsed client configuration; saveClientConf writes it back through AFS.
     */
    public static JSONObject Conf;
    public static String AppDataRoot;
    public static String LogFileRoot;
    /**
     * Keyed apecomm0 to apecomm8 and rebuilt on each full initialize.
     */
    public static HashMap<String, ApeComm> Comm = new HashMap<String, ApeComm>();
    public static TDS TDS;
    public static Mailbox Mailbox = null;
    public static ApeFS AFS = null;
    public static DatabaseHandler Database;
    public static BluetoothService Printer;
    public static TravelPaymentManager TPM = null;
    public static NetsCardPaymentService NetsPCI = null;
    public static SharedPreferences commPrefs;
    public static SharedPreferences bulletinPrefs;
    public static final String PREFS_BULLETINS = "prefs_bulletins";
    public static final String PREFS_BULLETINS_STATES = "prefs_bulletins_states";
    public static final String PREFS_KALUSTO = "prefs_kalusto";

    /**
     * Non-null once initialize has completed; it serves only as a done flag.
     */
    public static Object initializeDoneHandle;

    /**
     * Module switches read from Conf, defaulting to false when a key is absent.
     */
    public static boolean EMOD_METER = false;
    public static boolean EMOD_TDS = false;
    public static boolean EMOD_IMSG = false;

    public static boolean connectionMessageShown = false;

    /**
     * The platform handler, captured before the custom one is installed. It is static, so repeated
     * initialize calls keep forwarding to the original handler rather than to an earlier custom
     * one.
     */
    private static Thread.UncaughtExceptionHandler androidDefaultUEH;

    /**
     * The store named comm; the reconnect below reads userId, carRegNumber, carPIN, kms and pin
     * from it.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences("comm", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.w("AppGlobals", "****** ONCREATE CALLED already " + initializeDoneHandle + " ******");
    }

    public static void initialize(final Activity maincont) {
        final Logger log = LogManager.getLogger("Globals");

        Context ctx = maincont.getApplicationContext();

        // Refreshed on every call, even when initialization has already happened and the method
        // returns at the next line.
        commPrefs = getSharedPreferences(ctx);
        bulletinPrefs = ctx.getSharedPreferences(PREFS_BULLETINS, Context.MODE_PRIVATE);

        if (initializeDoneHandle != null) return;

        LogFileRoot = ctx.getApplicationInfo().dataDir + File.separator + "ape";
        AppDataRoot = ctx.getFilesDir().getPath();

        // Opened before the guarded try blocks, so a failure here propagates and leaves
        // initializeDoneHandle null.
        Database = new DatabaseHandler(ctx);
        Database.init();
        Database.copyDatabase();

        // Captured once, before the first replacement, so the custom handler can pass each crash
        // on and keep the platform's crash handling.
        if (androidDefaultUEH == null)
            androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        log.debug("default UEH: " + androidDefaultUEH);

        // setup our own UEH to get some more useful crash reports
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                LogManager.getLogger("Globals").error("UNHANDLED EXCEPTION @ thread " + t.getName(), e);

                // just spread the news
                androidDefaultUEH.uncaughtException(t, e);
            }
        }
        );

        try {
            String fsroot = AppDataRoot;
            AFS = new ApeFS(ctx, fsroot);

            log.info("loading client.conf...");
            // A missing client.conf throws here and sends control to the catch, which loads the
            // bundled template instead.
            InputStream is = ctx.openFileInput("client.conf");
            String client = ApeUtil.streamReadToEnd(is);
            is.close();
            Conf = (JSONObject) new JSONTokener(client).nextValue();
            log.info("Conf initialized.");

            /**
             * Add params from client_updates that client.conf does not have yet
             */
            InputStream isUpdates = ctx.getResources().openRawResource(R.raw.client_updates);
            String updates = ApeUtil.streamReadToEnd(isUpdates);
            isUpdates.close();
            JSONObject myJsonObject = (JSONObject) new JSONTokener(updates).nextValue();
            Iterator<String> iter = myJsonObject.keys();
            int count = 0;
            while (iter.hasNext()) {
                String key = iter.next();

                // Only absent keys are added, so values already in client.conf win over the
                // bundled defaults.
                if (!Conf.has(key)) {
                    Log.d("client_updates.json", "adding: " + key);
                    Conf.put(key, myJsonObject.get(key));
                    count++;
                }
            }

            // Saved only when the merge added at least one key.
            if (count > 0)
                saveClientConf();

            EMOD_IMSG = Conf.optBoolean("EMOD_IMSG", false);
            EMOD_METER = Conf.optBoolean("EMOD_METER", false);
            EMOD_TDS = Conf.optBoolean("EMOD_TDS", false);


            log.debug(Conf.toString(1));
        } catch (Exception e) {
            // Any failure in the block above, including a bad update file, lands here and replaces
            // Conf with the template; the template is not saved at this point.
            try {
                log.warn("client.conf config file not found <-> THIS MUST BE NEW INSTALL");

                InputStream is = ctx.getResources().openRawResource(R.raw.client);
                String client = ApeUtil.streamReadToEnd(is);
                is.close();
                Conf = (JSONObject) new JSONTokener(client).nextValue();
            } catch (Exception ie) {
                log.fatal("client.conf.json creation from template failed", ie);
            }

            EMOD_IMSG = Conf.optBoolean("EMOD_IMSG", false);
            EMOD_METER = Conf.optBoolean("EMOD_METER", false);
            EMOD_TDS = Conf.optBoolean("EMOD_TDS", false);
        }

        try {
            ApeCommCertificates acc = new ApeCommCertificates(ctx);

            // Old connections lose their handler and are stopped before the map is cleared, so
            // their events no longer reach this code and their sockets and threads end.
            for (ApeComm c : Comm.values()) {
                c.setConnHandler(null);
                c.stop(0);
            }

            Comm.clear();

            // apecomm0 uses tmcpAddrs, and the loop maps tmcpAddrs2 to tmcpAddrs9 onto apecomm1 to
            // apecomm8; for example, tmcpAddrs3 becomes apecomm2. All of them share tmcpPort and
            // the same certificates.
            if (Conf.has("tmcpAddrs") && !Conf.getString("tmcpAddrs").isEmpty())
                Comm.put("apecomm0", new ApeComm(Conf.getString("tmcpAddrs"), Conf.getInt("tmcpPort"), acc, fi.dallatra.ape.ProductInfo.getApeVersion(ctx), ctx, "apecomm0"));

            for (int i = 1; i < 9; i++) {
                if (Conf.has("tmcpAddrs" + String.valueOf(i+1)) && !Conf.getString("tmcpAddrs" + String.valueOf(i+1)).isEmpty())
                    Comm.put("apecomm" + i, new ApeComm(Conf.getString("tmcpAddrs" + String.valueOf(i+1)), Conf.getInt("tmcpPort"), acc, fi.dallatra.ape.ProductInfo.getApeVersion(ctx), ctx, "apecomm" + String.valueOf(i)));
            }

            log.info("ApeComm initialized.");
        } catch (Exception e) {
            log.fatal("Initializing Comm:", e);
        }

        // Checks both the short and the qualified class name, so this block is skipped for the
        // login screen.
        if (!maincont.getLocalClassName().equals("LoginActivity") && !maincont.getLocalClassName().equals("fi.dallatra.ape.LoginActivity")) {
            try {
                log.debug("reconnecting...");
                // The handler clears itself on its first event, so it reacts to only one connect
                // result. If no apecomm0 was configured, get returns null and the catch logs the
                // resulting exception.
                Comm.get("apecomm0").setConnHandler(new IConnectionHandler() {
                    @Override
                    public void connectionEvent(boolean status, String message) {
                        Comm.get("apecomm0").setConnHandler(null);
                        log.debug("connectionEvent: " + message);
                        if (status == true) {
                            // Initialize TPM with fresh ID's
                            ApeComm.SessionInfo si = Comm.get("apecomm0").getSessionInfo();
                            si.logOutKilometers = 0;
                            // Travel and receipt IDs continue past the files already stored; for
                            // example, TravelBaseID 100 with 3 travel files gives 103.
                            TPM = new TravelPaymentManager(ctx, si.CarId, si.TravelBaseID + AppGlobals.AFS.getNumOfTravelFilesAtStartup(), si.ReceiptBaseID + AppGlobals.AFS.getNumOfPaymentFilesAtStartup(), si.YID);
                            log.info("IDS: " + TPM.nextTravelId().FullId + " " + TPM.nextPaymentId().FullId);
                        } else {
                            Comm.get("apecomm0").stop(0);
                        }
                    }
                });
                // Credentials come from the comm preferences, with empty strings and 0 km when
                // they were never saved.
                Comm.get("apecomm0").start(commPrefs.getString("userId", ""), commPrefs.getString("carRegNumber", ""), commPrefs.getString("carPIN", ""), commPrefs.getInt("kms", 0), commPrefs.getString("pin", ""));
                log.debug("reconnected after crash");
            } catch (Exception e) {
                log.fatal("Initializing Comm:", e);
            }

            if (EMOD_TDS) {
                // Stopped before being re-created, as the printer below is.
                if (TDS != null)
                    TDS.stop();
                TDS = new TDS(ctx, Comm.get("apecomm0"));
                TDS.start();
            }

            // Unlike TDS, an existing Mailbox is kept rather than rebuilt.
            if (EMOD_IMSG && Mailbox == null) {
                Mailbox = new Mailbox(maincont);
                log.debug("Mailbox created at AppGlobals");
            }
        }

        // setting up peripherals (bluetooth)
        try {
            // Loaded in the same try as the printer, so a fee table failure also skips printer
            // setup.
            FeeTable.loadFeeTable();

            if (Printer != null) {
                Printer.close();
            }

            // A value of one character or less means no printer is configured.
            if (Conf.has("BT.Printer") && Conf.getString("BT.Printer").length() > 1) {
                log.info("BT Receipt Printer init.");
                Printer = new BluetoothService("Printer");
                Printer.start(Conf.getString("BT.Printer"));
            } else {
                log.debug("BT Receipt Printer is not enabled.");
            }
        } catch (Exception e) {
            log.error("Peripherals init", e);
        }

        try {
            // pciType 2 selects the card terminal. If setup fails, the user sees a dialog with the
            // exception message and initialization continues.
            if ( Conf.optInt("pciType", 0) == 2 ) {
                log.warn("LoginActivity: NETS init starting...");
                NetsPCI = new NetsCardPaymentService(ctx, "", fi.dallatra.ape.ProductInfo.getApeVersion(ctx), Conf.optInt("carId", 0));
                NetsPCI.open();
            }
        } catch (Exception e) {
            log.error("Payment Terminal", e);
            ApeAndroid.showDialogOk(ctx.getString(R.string.cardpayment_term_init_error_title), ctx.getString(R.string.cardpayment_term_init_error, e.getMessage()), maincont);
        }

        // Set last, so the guard is armed only after every step above has run.
        initializeDoneHandle = new Object();
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream and returns the byte count; neither
     * stream is closed here.
     */
    private static int copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        int bytesCopied = 0;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            bytesCopied += bytesRead;
        }
        return bytesCopied;
    }


    /**
     * Closes the database, then the printer, then the terminal. An exception from one skips the
     * rest, but the references and the done flag are cleared either way, so the next initialize
     * runs in full.
     */
    public static void deinitialize() {
        Log.i("deinit", "deinit called...");

        try {
            Database.finalCloseDatabase();

            if (Printer != null)
                Printer.close();

            if (NetsPCI != null) {
                NetsPCI.close();
            }
        } catch (Exception e) {
            Log.e("deinitialize", "" + e.getMessage(), e);
        }

        Printer = null;
        NetsPCI = null;
        initializeDoneHandle = null;
    }

    /**
     * Needs AFS, which initialize creates; the JSON is written with an indent of one space.
     */
    public static void saveClientConf() throws Exception {
        AFS.saveMiscFile("client.conf", Conf.toString(1));
    }

}
