/*
 * Base activity for fragment screens that share one options menu, a once-per-second status refresh
 * and common activity-result handling. onCreate applies the theme and layout, initialises the
 * globals and restarts the location service when the activity is being re-created. It also builds
 * the timer and gives each connection in AppGlobals.Comm a CSV update handler if it has none. The
 * timer runnable is posted in onResume and removed in onPause, onStop, onDestroy and logOut; while
 * it runs it refreshes the connection, GPS and mail icons through updateIcons. Menu choices show
 * status dialogs, toggle Mailbox options, or open settings and the Bluetooth picker, and replies
 * from the picker and from open-order selection arrive in onActivityResult.
 */
package fi.dallatra.ape;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * Subclasses inherit the menu, timer and result handling; the menu item fields below stay null
 * until onCreateOptionsMenu fills them.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";
    /**
     * Created in onCreate from getLocalClassName, so each subclass logs under its own class name;
     * code that logs must not run before onCreate.
     */
    private Logger log;
    /**
     * Kept so the toggles, onResume and updateIcons can look up items later; it is null until the
     * menu is first built, which is why those methods check it.
     */
    private Menu menu = null;

    private MenuItem emailMenuItem;
    private MenuItem gps;

    /**
     * Created together with runnable by backgroundTimer and cleared in onDestroy; a no-argument
     * Handler binds to the creating thread's looper, here the main thread because onCreate calls
     * backgroundTimer.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Request code that onActivityResult matches to recognise the Bluetooth picker's reply; it
     * must differ from PICK_OPEN_ORDER_REQUEST.
     */
    private static final int ACTIVITYRESULT_BLUETOOTH = 101;

    /**
     * Request code whose RESULT_OK reply must carry an ORDER_ID extra, which onActivityResult
     * passes to takeOpenOrder on apecomm0.
     */
    public  static final int PICK_OPEN_ORDER_REQUEST = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_base);
        // Globals are initialised before the loop below reads AppGlobals.Comm.
        AppGlobals.initialize(this);
        log = Logger.getLogger(getLocalClassName());

        // A non-null bundle means the activity is being re-created from saved state, so the
        // location service is started again; a fresh launch skips this.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ApeLocationService.class);
            // From Android 8.0 (API 26) a service started while the app may be in the background
            // must be started with startForegroundService, after which the service must call
            // startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            }
            else {
                startService(intent);
            }
            log.info("Location service restarted.");
        }

        // Only builds the handler and runnable; nothing runs until onResume posts the runnable.
        backgroundTimer();

        // A handler is set only where none exists, so the first activity created sets it. The
        // handler uses the application context for openFileInput and the toasts.
        for (final ApeComm comm: AppGlobals.Comm.values()) {
            if (comm.getSqliteUpdateCSVHandler() == null) {
                Log.d("testi", "sqliteupdatecsvhandler set at " + this.getLocalClassName());
                comm.setSqliteUpdateCSVHandler(BaseActivity.newSqliteUpdateCSVHandler(getApplicationContext(), comm, log));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh loop; removing callbacks that are not queued has no effect, so the
        // same call in onPause and onDestroy does no harm.
        this.handler.removeCallbacks(this.runnable);
    }

    protected void backgroundTimer() {
        // The null check keeps one handler and runnable per activity; onDestroy clears both, so a
        // later call would build a new pair.
        if (handler == null) {
            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    updateBGStuff();
                    // Re-posting from inside run makes the loop repeat once a second; it ends only
                    // when removeCallbacks drops the queued copy.
                    handler.postDelayed(this, 1000);
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_base, menu);
        this.menu = menu;

        // Kept for updateIcons, which sets the GPS icon on it.
        gps = menu.findItem(R.id.action_gps);

        // The checkbox states are copied from Mailbox so the menu shows its current settings; this
        // is skipped when no Mailbox exists.
        if (AppGlobals.Mailbox != null) {
            menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
            menu.findItem(R.id.action_mailbox_chat).setChecked(AppGlobals.Mailbox.isChatOn());
        }

        // With the EMOD_IMSG flag off, the mail item is hidden and AppGlobals.Mailbox is cleared
        // app-wide, so the later null checks skip all mailbox work.
        if (!AppGlobals.EMOD_IMSG) {
            MenuItem item = menu.findItem(R.id.action_imsg);
            item.setVisible(false);
            AppGlobals.Mailbox = null;
        }
        emailMenuItem = menu.findItem(R.id.action_imsg);

        // The address-cache item is hidden every time the menu is built, so its case below is
        // reached only if the item is shown again.
        menu.findItem(R.id.action_empty_addresscache).setVisible(false);

        // Sets the icons at once instead of waiting up to a second for the timer.
        updateIcons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

        case R.id.action_settings:
            return true;

        case R.id.action_sessioninfo:
            try {
                // Nothing is shown when TDS is null, and any exception while reading it is logged
                // rather than propagated.
                if (AppGlobals.TDS != null)
                    ApeAndroid.showDialogOk("Data info", new StringBuilder()
                            .append("Alueet ladattu: ")
                            .append(AppGlobals.TDS.isLocationsReady() ? "kyllä" : "ei")
                            .append("\n")
                            .append("Aluetietokanta: ")
                            .append(AppGlobals.TDS.getLocationsVersion())
                            .toString(), this);
            }
            catch (Exception e) {
                log.error("Datainfo show: ", e);
            }
            return true;

        case R.id.action_manualsqliteupdate:
            try {
                log.info("** Manual SQLiteUpdate invoked **");
                // Each connection is asked for an update with the same fixed timestamp; the first
                // connection that throws ends the loop, so later connections are not asked, and
                // one error dialog appears.
                for (final ApeComm comm: AppGlobals.Comm.values())
                    comm.getSQLiteUpdate("2000-01-01 00:00:00");
            }
            catch (Exception e) {
                log.error("action_manualsqliteupdate", e);
                ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.update_request_failed), this);
            }
            break;

        case R.id.action_mainactivity_icon_internet:

            // With one connection only apecomm0 is reported, with its server address when
            // connected; with two or more, one line per connection is built, e.g. two connections
            // give two lines, each ending in a newline.
            if (AppGlobals.Comm.size() < 2) {
                if (AppGlobals.Comm.get("apecomm0").isConnected())
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_ok, AppGlobals.Comm.get("apecomm0").getConnectedServerAddress()), this);
                else
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_notok), this);
            }
            else {
                StringBuilder msg = new StringBuilder();
                for (ApeComm comm: AppGlobals.Comm.values()) {
                    if (comm.isConnected()) {
                        msg.append(getString(R.string.gprs_multiple_connection_ok, comm.getCommName()));
                    }
                    else {
                        msg.append(getString(R.string.gprs_multiple_connection_notok, comm.getCommName()));
                    }
                    msg.append("\n");
                }
                ApeAndroid.showDialogOk(getString(R.string.gprs_connection), msg.toString(), this);
            }
            return true;

       // Up navigation just finishes this activity.
       case android.R.id.home:
            this.finish();
            return true;

        case R.id.action_mailbox_newmessages:
            MenuItem mItem = menu.findItem(R.id.action_mailbox_newmessages);
            // The new value is the inverse of the item's check state, e.g. a checked item becomes
            // unchecked and the off toast appears; the menu item holds the state and Mailbox is
            // updated to match when present.
            boolean autoShowNewMessages = !mItem.isChecked();
            Log.d(TAG, "set autoShowNewMessages: " + autoShowNewMessages);
            mItem.setChecked(autoShowNewMessages);
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.setAutoShowNewMessage(autoShowNewMessages);
            if (autoShowNewMessages)
                Toast.makeText(this, R.string.action_mailbox_newmessages_on, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.action_mailbox_newmessages_off, Toast.LENGTH_SHORT).show();
            return true;

        case R.id.action_mailbox_chat:
            MenuItem chatMenuItem = menu.findItem(R.id.action_mailbox_chat);
            // Same toggle pattern as above, applied to chat.
            boolean apeChat = !chatMenuItem.isChecked();
            Log.d(TAG, "set apeChat: " + apeChat);
            chatMenuItem.setChecked(apeChat);
            if (AppGlobals.Mailbox != null)
                AppGlobals.Mailbox.setApeChat(apeChat);
            if (apeChat)
                Toast.makeText(this, R.string.action_mailbox_chat_on, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.action_mailbox_chat_off, Toast.LENGTH_SHORT).show();
            return true;

        case R.id.action_imsg:
            // Menu callbacks already run on the UI thread, so runOnUiThread executes this at once;
            // Mailbox is not null-checked here, and the item is hidden whenever EMOD_IMSG clears
            // Mailbox.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppGlobals.Mailbox.showMailbox(false);
                        }
                    });
            return true;

        case R.id.action_gps:
            // hasGPSFix is a static flag on ApeLocationService; updateIcons uses the same flag to
            // pick the GPS icon.
            if (ApeLocationService.hasGPSFix) {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_ok), this);
            } else {
                ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_not_ok), this);
            }
            break;

        case R.id.action_versioninfo:
            // Defaults to the not-registered text and is replaced by carReg only when carReady is
            // true; if either read throws, the error is logged and no dialog appears.
            String car = getString(R.string.productinfo_notreg);
            try {
                if (AppGlobals.Conf.getBoolean("carReady")) {
                    car = AppGlobals.Conf.getString("carReg");
                }

                ApeAndroid.showDialogOk(getString(R.string.productinfo_title),
                        getString(R.string.productinfo_sw) + "Android/BussiAPE\n" +
                        getString(R.string.productinfo_version) + ProductInfo.getApeVersion(getApplicationContext()) + "\n" +
                        getString(R.string.productinfo_car) + car, this);
            }
            catch (Exception e) {
                log.error("versionInfo", e);
            }
            return true;

         case R.id.action_chauffeursettings:
            showChauffeurSettingsDialog();
            return true;

        case R.id.action_theme:
            break;

        case R.id.action_bluetooth:
            // The extra tells the picker which device purpose to ask for; the chosen address
            // returns in onActivityResult under ACTIVITYRESULT_BLUETOOTH.
            Intent i = new Intent(getApplicationContext(), BluetoothActivity.class);
            i.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));
            startActivityForResult(i, ACTIVITYRESULT_BLUETOOTH);
            return true;

        case R.id.action_appsettings:
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            break;

        case R.id.action_empty_addresscache:
            // The listener passed here performs the deletion, removing every row of the
            // addresscache table, then confirms it with a toast.
            ApeAndroid.showDialog2Input(
                    getString(R.string.caution),
                    getString(R.string.delete_coordinations_verification),
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            AppGlobals.Database.getDatabase().execSQL("DELETE FROM addresscache");
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.delete_coordinations_successfull),
                                    Toast.LENGTH_SHORT).show();
                            log.debug("Tallennetut koordinaatit poistettu.");
                        }
                    });

        }
        // Reached by the cases that break and by any id not matched above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        // The popup is closed before teardown so it is not left behind when the activity goes
        // away.
        if (AppGlobals.Mailbox != null)
            AppGlobals.Mailbox.closePopup();
        super.onDestroy();
        Log.d("testi", this.getLocalClassName() + " destroyed");
        // Afterwards the activity has no handler; the nulls let backgroundTimer build a new pair
        // if it is called again.
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }

    /**
     * Its View parameter fits a layout onClick handler; it only stops the refresh loop.
     */
    public void logOut(View view) {
        Log.d("testi", this.getLocalClassName() + " logOut");
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the loop and onResume restarts it, so the icons refresh only while the
        // activity is in the foreground.
        handler.removeCallbacks(runnable);
    }


    public void showChauffeurSettingsDialog() {

        // Fields are filled from Conf, and values are written back only when the OK handler runs.
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_chauffeursettings);
        dlg.setTitle("Liikennöitsijä-asetukset");

        final EditText etCName = (EditText)dlg.findViewById(R.id.chauffeur_cname);
        final EditText etCId = (EditText)dlg.findViewById(R.id.chauffeur_cid);
        final EditText etCPhone = (EditText)dlg.findViewById(R.id.chauffeur_cphone);
        final EditText etDiscount = (EditText)dlg.findViewById(R.id.chauffeur_discount);
        final TextView txtCTPid = (TextView)dlg.findViewById(R.id.chauffeur_travelpaymentid);
        final EditText etEMail = (EditText)dlg.findViewById(R.id.chauffeur_cemail);

        etCName.setText(AppGlobals.Conf.optString("cCompanyName"));
        etCId.setText(AppGlobals.Conf.optString("cCompanyId"));
        etCPhone.setText(AppGlobals.Conf.optString("cPhone"));
        // The discount is shown as the text of an int, e.g. 15 becomes "15".
        etDiscount.setText(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
        // Shows the next payment and travel ids from TPM in one formatted, read-only line.
        txtCTPid.setText(getString(R.string.csettings_tpid, AppGlobals.TPM.peekNextPaymentId(), AppGlobals.TPM.peekNextTravelId()));
        etEMail.setText(AppGlobals.Conf.optString("cEmail"));

        Button okBtn = (Button) dlg.findViewById(R.id.chauffeur_okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    log.info("CHAUFFEUR SETTINGS MODIFIED:");
                    log.debug("My discount-%: " + etDiscount.getText());
                    // Parsed before any other key is written, so input such as "12.5" or an empty
                    // field throws NumberFormatException with nothing changed; the error toast
                    // appears and the dialog stays open. Input "15" stores 15.
                    AppGlobals.Conf.put("meterDiscount", Integer.valueOf(etDiscount.getText().toString()));
                    AppGlobals.Conf.put("cCompanyName", etCName.getText());
                    AppGlobals.Conf.put("cCompanyId", etCId.getText());
                    AppGlobals.Conf.put("cPhone", etCPhone.getText());
                    AppGlobals.Conf.put("cEmail", etEMail.getText());
                    // saveClientConf runs after all five keys are put; the dialog is dismissed
                    // only if every step succeeds.
                    AppGlobals.saveClientConf();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.settings_saved_successfully),
                            Toast.LENGTH_SHORT).show();
                    dlg.dismiss();
                }
                catch (NumberFormatException nfe) {
                    log.error("saveChauffeurSettings NFE", nfe);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.discount_wrong_format),
                            Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    log.error("saveChauffeurSettings", e);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.settings_saved_failure),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button cancelBtn = (Button) dlg.findViewById(R.id.chauffeur_cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dlg.dismiss();
                }
            });

        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the loop: the first refresh runs after one second, then the runnable re-posts
        // itself each second.
        this.handler.postDelayed(this.runnable, 1000);
        // The menu may not exist on the first resume; once it does, both checkboxes are re-synced
        // with Mailbox each time the activity resumes.
        if (menu != null) {
            if (AppGlobals.Mailbox != null)
                menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
        }
        if (menu != null) {
            if (AppGlobals.Mailbox != null)
                menu.findItem(R.id.action_mailbox_chat).setChecked(AppGlobals.Mailbox.isChatOn());
        }
        updateIcons();
        Log.d("testi", this.getLocalClassName() + " resumed");

        // Set on every resume, so the activity resumed most recently is the one registered with
        // Mailbox.
        if (AppGlobals.EMOD_IMSG && AppGlobals.Mailbox != null) {
            AppGlobals.Mailbox.setActiveActivity(this);
            log.debug("mailbox active set to: " + this.getLocalClassName());
        }
    }

    protected void updateIcons() {
        // The mail icon uses the new-mail image when the count is above zero, e.g. 3 gives
        // new_email_1 and 0 gives email_1.
        if (AppGlobals.Mailbox != null && emailMenuItem != null) {
            if (AppGlobals.Mailbox.getNewMessageCount() > 0)
                emailMenuItem.setIcon(getResources().getDrawable(R.drawable.new_email_1));
            else
                emailMenuItem.setIcon(getResources().getDrawable(R.drawable.email_1));
        }

        if (menu != null) {
            MenuItem mi = menu.findItem(R.id.action_mainactivity_icon_internet);

            // The internet icon reflects apecomm0 alone, even when more connections exist.
            if (AppGlobals.Comm.get("apecomm0").isConnected())
                mi.setIcon(getResources().getDrawable(R.drawable.gprs_green));
            else
                mi.setIcon(getResources().getDrawable(R.drawable.gprs_red));

            // gps is assigned in onCreateOptionsMenu together with menu, so it is non-null inside
            // this check.
            if (ApeLocationService.hasGPSFix) {
                gps.setIcon(getResources().getDrawable(R.drawable.gps_green));
            } else {
                gps.setIcon(getResources().getDrawable(R.drawable.gps_red));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        //Bluetooth
        if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            log.info("ACTIVITYRESULT_BLUETOOTH: " + resultCode);
            // A cancelled or other result leaves the current printer untouched.
            if (resultCode == RESULT_OK) {
                String address = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: " + address);

                // The previous printer connection is closed before it is replaced.
                if (AppGlobals.Printer != null)
                    AppGlobals.Printer.close();

                try {
                    // The address is saved before connecting; a save error is only logged, and the
                    // new printer object is still created.
                    AppGlobals.Conf.put("BT.Printer", address);
                    AppGlobals.saveClientConf();
                }
                catch (Exception e) {
                    log.error("Error saving BT address: " + e.getMessage());
                }

                // A new service is created even for an empty address, but it is started only when
                // an address was chosen.
                AppGlobals.Printer = new BluetoothService("Printer");

                /* Only connect Printer if user has set printer */
                if (!address.equals("")) {
                    AppGlobals.Printer.start(address);
                    try {
                        // A test line is sent after start; UTF-8 is a charset every Java platform
                        // must support, so the empty catch is not expected to run.
                        AppGlobals.Printer.send("TULOSTIN KYTKETTY\n".getBytes("UTF-8"));
                    }
                    catch (UnsupportedEncodingException e) {
                    }
                }
                else {
                    log.debug("BT Printer: user disabled printer.");
                }
            }
        }
        else if (requestCode == PICK_OPEN_ORDER_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    Log.d(TAG, "takeOrder: " + data.getStringExtra("ORDER_ID"));
                    // The id comes from the picker's ORDER_ID extra; any exception is logged and
                    // shown in an error dialog.
                    AppGlobals.Comm.get("apecomm0").takeOpenOrder(data.getStringExtra("ORDER_ID"));
                }
                catch (Exception e) {
                    log.error("PICK_OPEN_ORDER_REQUEST", e);
                    ApeAndroid.showDialogOk(getString(R.string.main_openorders_error_title), getString(R.string.main_openorders_error), this);
                }
            }
        }
    }

    /*
     * This method is refreshed every second.
     */
    protected void updateBGStuff() {

        // The timer's handler runs on the main thread, so runOnUiThread executes this at once;
        // closePopup is given the current time in milliseconds.
        BaseFragmentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIcons();
                if (AppGlobals.Mailbox != null)
                    AppGlobals.Mailbox.closePopup(System.currentTimeMillis());
            }
        });
    }

    protected boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will give, and matching uses
        // the fully qualified class name; from Android 8.0 the list holds only the caller's own
        // services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
