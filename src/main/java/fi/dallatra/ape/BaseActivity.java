/*
 * Acts as a shared base screen that sets the theme and app globals, restarts the location service
 * when the activity is recreated, and gives every connection without one a handler that imports
 * CSV updates. A handler runnable refreshes the menu icons and closes mailbox popups about once a
 * second. The loop is built in onCreate, first posted in onResume, and removed in onPause, onStop,
 * onDestroy and logOut. Menu items cached in onCreateOptionsMenu are read later by updateIcons and
 * by the toggle actions. The Bluetooth printer picker and the open-order picker report back
 * through onActivityResult, which saves the printer address or takes the chosen order.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    /**
     * Request code passed with the Bluetooth picker intent; onActivityResult uses it to tell the
     * printer result apart from other results.
     */
    private static final int ACTIVITYRESULT_BLUETOOTH = 101;
    /**
     * Public so other code can start the open-order picker with it; a RESULT_OK for this code
     * takes the order on the "apecomm0" connection.
     */
    public static final int PICK_OPEN_ORDER_REQUEST = 102;

	/**
	 * The runnable and handler are created together in backgroundTimer and cleared together in
	 * onDestroy.
	 */
	private Runnable
		runnable;
	private Handler
		handler;
	/**
	 * Cached in onCreateOptionsMenu and null until the menu exists; updateIcons checks
	 * emailMenuItem and offlineMenuItem for null, while gps is used only when menu is set.
	 */
	private MenuItem
		emailMenuItem,
		offlineMenuItem,
		gps;
    /**
     * Kept so the toggle handlers and onResume can look up checkable items; a null value means the
     * options menu has not been created yet.
     */
    private Menu
            menu = null;
    private Logger
            log;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Activity/App Theme setting
        ApeUtil.onActivityCreateSetTheme(this);
		// Comes after the theme call so the layout is inflated with the chosen theme.
		setContentView(R.layout.activity_base);

        // Must run before the logger is created and before the loop below reads AppGlobals.Comm.
        AppGlobals.initialize(this);
        log = Logger.getLogger(getLocalClassName());

		// A non-null bundle means the activity is being recreated, so the location service is
		// started again. From API 26 on, startForegroundService is the platform call for starting
		// such a service.
		if(savedInstanceState != null){
			Intent i = new Intent(this, ApeLocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(i);
            } else {
                startService(i);
            }
			log.info("Location service restarted.");
		}
		// Only builds the handler and runnable; nothing is posted until onResume.
		backgroundTimer();

        for (final ApeComm comm : AppGlobals.Comm.values()) {
            // Only the first activity that finds no handler installs one. The handler uses the
            // application context for openFileInput, and later activities leave it in place.
            if (comm.getSqliteUpdateCSVHandler() == null) {
                Log.d("testi", "sqliteupdatecsvhandler set at " + getLocalClassName());
                // Each handler is bound to its own comm, so imports are tagged with that
                // connection's name.
                comm.setSqliteUpdateCSVHandler(newSqliteUpdateCSVHandler(getApplicationContext(), comm, log));
            }
        }
	}

    /**
     * Builds a handler that opens the named file in the app's private storage and imports it into
     * AppGlobals.Database under the comm's name. It then sets the update timestamp and, if asked,
     * deletes the file. Any exception from these steps is logged and shown as an error toast.
     * Taking an application context instead of the activity keeps the handler usable after the
     * installing activity is gone.
     */
    static IApeCommHandler newSqliteUpdateCSVHandler(final Context appContext, final ApeComm comm, final Logger log) {
        // Created once per factory call and bound to the main looper, so every import on this comm
        // posts its toasts to the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new IApeCommHandler() {
            @Override
            public void handleSQLiteUpdateCSV(String csvName, boolean deleteFileAfter) {
                FileInputStream is = null;
                try {
                    Log.d("CustomerList", "CSV-import: " + csvName);
                    is = appContext.openFileInput(csvName);
                    // The file is read as UTF-8, and deleteFileAfter is also passed on to the
                    // import itself.
                    AppGlobals.Database.importCSV(new InputStreamReader(is, "UTF-8"), deleteFileAfter, comm.getCommName());
                    // Reached only when the import returns without throwing, so a failed import
                    // leaves the timestamp unchanged.
                    AppGlobals.Database.setLastUpdateTimestamp();
                    if (deleteFileAfter) {
                        // The file is deleted only after a successful import and timestamp update.
                        AppGlobals.AFS.deleteFile(csvName);
                    }
                    // Toasts are posted to the main looper, so this handler may be called from
                    // any thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.main_sqliteupdate_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    log.error("CSV-import", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.main_sqliteupdate_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Exceptions from close are ignored so they cannot replace the import result
                    // that has already been reported.
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    @Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Stops the refresh loop while the activity is not visible; onResume posts it again.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Lazily creates the handler on the calling thread's looper, which is the main thread when
	 * called from onCreate. Later calls do nothing while the handler exists.
	 */
	protected void backgroundTimer(){
		if(handler == null){
			handler = new Handler();
			runnable = new Runnable() {
			    public void run() {
			    	updateBGStuff();
			        // Reposting from inside run keeps the one-second loop going until
			        // removeCallbacks drops the pending post.
			        handler.postDelayed(this,1000);
			    }
			};
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base, menu);
        this.menu = menu;
		gps = menu.findItem(R.id.action_gps);
        if (AppGlobals.Mailbox != null) {
            menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
            menu.findItem(R.id.action_mailbox_chat).setChecked(AppGlobals.Mailbox.isChatOn());
        }
        // Clearing the global Mailbox here makes every later Mailbox null check skip mailbox work,
        // in this activity and in others.
        if (!AppGlobals.EMOD_IMSG) {
            menu.findItem(R.id.action_imsg).setVisible(false);
            AppGlobals.Mailbox = null;
        }
		emailMenuItem = menu.findItem(R.id.action_imsg);
		offlineMenuItem = menu.findItem(R.id.action_offline_login);

		// Hidden each time the menu is created.
		menu.findItem(R.id.action_empty_addresscache).setVisible(false);

		updateIcons();
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched branches return true to consume the event. The GPS, manual update, address cache
		// and app settings branches instead fall through to super at the end.
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			return true;
		}

		if (id == R.id.action_mainactivity_icon_internet) {
            // With a single connection, the dialog reports whether "apecomm0" is connected and to
            // which server. With more connections, one line is built per comm; for example, two
            // comms produce two status lines.
            if (AppGlobals.Comm.size() < 2) {
                if (AppGlobals.Comm.get("apecomm0").isConnected())
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_ok, AppGlobals.Comm.get("apecomm0").getConnectedServerAddress()), this);
                else
                    ApeAndroid.showDialogOk(getString(R.string.gprs_connection), getString(R.string.gprs_connection_notok), this);
            }
            else {
                StringBuilder sb = new StringBuilder();
                for (ApeComm comm : AppGlobals.Comm.values()) {
                    if (comm.isConnected())
                        sb.append(getString(R.string.gprs_multiple_connection_ok, comm.getCommName()));
                    else
                        sb.append(getString(R.string.gprs_multiple_connection_notok, comm.getCommName()));
                    sb.append("\n");
                }
                ApeAndroid.showDialogOk(getString(R.string.gprs_connection), sb.toString(), this);
            }
            return true;
		}

	    // The new value is the inverse of the checkbox. The checkbox and the toast change even
	    // when Mailbox is null; only the mailbox setting is skipped.
	    if (id == R.id.action_mailbox_newmessages) {
            MenuItem menuItem = menu.findItem(R.id.action_mailbox_newmessages);
            boolean newSettingValue = !menuItem.isChecked();
            Log.d(TAG, "set autoShowNewMessages: " + newSettingValue);
            menuItem.setChecked(newSettingValue);
            if (AppGlobals.Mailbox != null) {
                AppGlobals.Mailbox.setAutoShowNewMessage(newSettingValue);
            }
            if (newSettingValue)
                Toast.makeText(this, R.string.action_mailbox_newmessages_on, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.action_mailbox_newmessages_off, Toast.LENGTH_SHORT).show();

            return true;
        }
        // Same toggle pattern as above, applied to the chat setting.
        if (id == R.id.action_mailbox_chat) {
            MenuItem menuItem = menu.findItem(R.id.action_mailbox_chat);
            boolean newSettingValue = !menuItem.isChecked();
            Log.d(TAG, "set apeChat: " + newSettingValue);
            menuItem.setChecked(newSettingValue);
            if (AppGlobals.Mailbox != null) {
                AppGlobals.Mailbox.setApeChat(newSettingValue);
            }
            if (newSettingValue)
                Toast.makeText(this, R.string.action_mailbox_chat_on, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.action_mailbox_chat_off, Toast.LENGTH_SHORT).show();

            return true;
        }
        if (id == R.id.action_imsg) {
			// Menu callbacks already run on the UI thread, so runOnUiThread runs this at once.
			runOnUiThread(new Runnable() {
				public void run() {
                    AppGlobals.Mailbox.showMailbox(false);
				};
			});
			return true;
		}
		
		if(id == R.id.action_chauffeursettings)
		{
			showChauffeurSettingsDialog();
			return true;
		}
		
		if(id == R.id.action_gps){
		    // Reads the location service's static fix flag directly; the dialog only reports the
		    // state, and the event then falls through to super.
		    if(ApeLocationService.hasGPSFix){
		    	ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_ok), this);
		    }
		    else{
		    	ApeAndroid.showDialogOk(getString(R.string.gps_connection), getString(R.string.gps_not_ok), this);
		    }
		}
		
        if(id == R.id.action_sessioninfo){
            try {
                // When TDS is null no dialog appears, but the event is still consumed.
                if (AppGlobals.TDS != null) {
                    String alueet = AppGlobals.TDS.isLocationsReady() ? "kyllä" : "ei";
                    ApeAndroid.showDialogOk("Data info", "Alueet ladattu: " + alueet + "\nAluetietokanta: " + AppGlobals.TDS.getLocationsVersion(), this);
                }
            }
            catch (Exception e) {
                log.error("Datainfo show: ", e);
            }
            return true;
        }
        if(id == R.id.action_manualsqliteupdate){
            try {
                log.info("** Manual SQLiteUpdate invoked **");
                for (final ApeComm comm : AppGlobals.Comm.values()) {
                    // Each comm is asked for an update with the same fixed timestamp. The first
                    // exception ends the loop, so later comms are not asked, and an error dialog
                    // is shown.
                    comm.getSQLiteUpdate("2000-01-01 00:00:00");
                }
            }
            catch (Exception e) {
                log.error("action_manualsqliteupdate", e);
                ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.update_request_failure), this);
            }
        }
		// The home/up button simply finishes this activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		if(id == R.id.action_versioninfo){
			// The not-registered text stays unless carReady is true. An exception while reading
			// Conf is logged and no dialog is shown.
			String carReg = getString(R.string.productinfo_notreg);
            try {
                if (AppGlobals.Conf.getBoolean("carReady"))
                    carReg = AppGlobals.Conf.getString("carReg");

                ApeAndroid.showDialogOk(getString(R.string.productinfo_title),
                        getString(R.string.productinfo_sw) + "Android/BussiAPE\n" +
                                getString(R.string.productinfo_version) + ProductInfo.getApeVersion(getApplicationContext()) + "\n" +
                                getString(R.string.productinfo_car) + carReg, this);
            }
            catch (Exception e) {
                log.error("versionInfo", e);
            }
			return true;
		}

		if(id == R.id.action_bluetooth){
			Intent intent = new Intent(getApplicationContext(), BluetoothActivity.class);
			// The extra tells the picker which device purpose to ask for.
			intent.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_printer));

			//Käytetään aina onActivityResult() metodia selvittääksemme tulostimen MAC-osoite
			startActivityForResult(intent, ACTIVITYRESULT_BLUETOOTH);
			return true;
		}
		
		if(id == R.id.action_empty_addresscache){
			// Rows are deleted only from the confirm callback; when it fires, the whole
			// addresscache table is emptied.
			ApeAndroid.showDialog2Input(getString(R.string.caution), getString(R.string.delete_coordinations_verification), this, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppGlobals.Database.getDatabase().execSQL("DELETE FROM addresscache");
					Toast.makeText(getApplicationContext(), getString(R.string.delete_coordinations_successfull), Toast.LENGTH_SHORT).show();
					log.debug("Tallennetut koordinaatit poistettu.");
				}
			});
		}
		if(id == R.id.action_appsettings){   		
    		startActivity(new Intent(this, SettingsActivity.class));
		}
		// Ids not consumed above, including the fall-through branches, are passed to the platform.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes any mailbox popup, then stops the loop and drops the handler and runnable, so a later
	 * backgroundTimer call would build new ones.
	 */
	public void onDestroy(){

        if(AppGlobals.Mailbox!=null) {
            AppGlobals.Mailbox.closePopup();
        }
        super.onDestroy();
        Log.d("testi", getLocalClassName() + " destroyed");
    	handler.removeCallbacks(runnable);
    	handler = null;
    	runnable = null;
	}
    
    /**
     * Stops only the refresh loop; a later onResume posts it again.
     */
    public void logOut(View v){
        Log.d("testi", getLocalClassName() + " logOut");
        handler.removeCallbacks(runnable);
    }
        
	public void onPause(){
		super.onPause();
		// Each pause removes all pending posts of the runnable and each resume adds one, so at
		// most one tick is queued.
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Fills the dialog from Conf and TPM and writes the edited fields back only when OK is
	 * pressed. The payment/travel id text is shown but never saved.
	 */
	public void showChauffeurSettingsDialog(){
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.dialog_chauffeursettings);		
		dlg.setTitle(getString(R.string.action_chauffeursettings));
		// Keeps the soft keyboard hidden when the dialog opens.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		final EditText
            etCName = (EditText) dlg.findViewById(R.id.chauffeur_cname),
            etCId = (EditText) dlg.findViewById(R.id.chauffeur_cid),
            etCPhone = (EditText) dlg.findViewById(R.id.chauffeur_cphone),
            etDiscount = (EditText)dlg.findViewById(R.id.chauffeur_discount),
			etEMail = (EditText)dlg.findViewById(R.id.chauffeur_cemail);

        final TextView
            etTravelPaymentId = (TextView)dlg.findViewById(R.id.chauffeur_travelpaymentid);
		
		etCName.setText(AppGlobals.Conf.optString( "cCompanyName"));
		etCId.setText(AppGlobals.Conf.optString("cCompanyId"));
        etCPhone.setText(AppGlobals.Conf.optString("cPhone"));
		// The integer discount is shown as text; for example, a stored 10 appears as "10".
		etDiscount.setText(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
        // The next payment and travel ids from TPM are formatted into the csettings_tpid string.
        etTravelPaymentId.setText(getString(R.string.csettings_tpid, AppGlobals.TPM.peekNextPaymentId(), AppGlobals.TPM.peekNextTravelId()));
		etEMail.setText(AppGlobals.Conf.optString("cEmail"));
		
		Button okButton  = (Button)dlg.findViewById(R.id.chauffeur_okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					log.info("CHAUFFEUR SETTINGS MODIFIED:");
					log.debug("My discount-%: " + etDiscount.getText());
					
					// The discount is parsed before any put. For example, "15" is stored as 15,
					// while an empty or non-numeric entry throws NumberFormatException before Conf
					// changes and leaves the dialog open. The text fields are passed as the values
					// getText returns.
					AppGlobals.Conf.put("meterDiscount", Integer.valueOf(etDiscount.getText().toString()));
                    AppGlobals.Conf.put("cCompanyName", etCName.getText());
                    AppGlobals.Conf.put("cCompanyId", etCId.getText());
                    AppGlobals.Conf.put("cPhone", etCPhone.getText());
					AppGlobals.Conf.put("cEmail", etEMail.getText());
					// Saved only after all puts succeed. On any exception dismiss is skipped, so
					// the dialog stays open.
					AppGlobals.saveClientConf();
					Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_successfully), Toast.LENGTH_SHORT).show();
					dlg.dismiss();
				}
				catch(NumberFormatException nfe){
                    log.error("saveChauffeurSettings NFE", nfe);
					Toast.makeText(getApplicationContext(), getString(R.string.discount_wrong_format), Toast.LENGTH_SHORT).show();
				}
				catch(Exception e){
					log.error("saveChauffeurSettings", e);
					Toast.makeText(getApplicationContext(), getString(R.string.settings_saved_failure), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button cancelButton  = (Button)dlg.findViewById(R.id.chauffeur_cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	public void onResume(){
        super.onResume();
        handler.postDelayed(runnable,1000);

        if (menu != null && AppGlobals.Mailbox != null) {
            menu.findItem(R.id.action_mailbox_newmessages).setChecked(AppGlobals.Mailbox.isAutoShowNewMessage());
        }
        if (menu != null && AppGlobals.Mailbox != null) {
            menu.findItem(R.id.action_mailbox_chat).setChecked(AppGlobals.Mailbox.isChatOn());
        }

        updateIcons();

        Log.d("testi", getLocalClassName() + " resumed");
        if (AppGlobals.EMOD_IMSG && AppGlobals.Mailbox != null) {
            // Done only when messaging is enabled and a mailbox exists.
            AppGlobals.Mailbox.setActiveActivity(BaseActivity.this);
        }

	}
	

	
	/**
	 * Runs from menu creation, resume and every timer tick. It switches the mail icon on the
	 * unread count, the offline title, and the connection and GPS icons.
	 */
	protected void updateIcons(){
        if(AppGlobals.Mailbox!=null && emailMenuItem!=null) {
            if (AppGlobals.Mailbox.getNewMessageCount() > 0) {
                emailMenuItem.setIcon(getResources().getDrawable(R.drawable.new_email_1) );
            } else {
                emailMenuItem.setIcon(getResources().getDrawable(R.drawable.email_1) );
            }
        }

		if(offlineMenuItem != null){
			// During an offline login the title shows the session's car registration.
			if(AppGlobals.Comm.get("apecomm0").isOfflineLogin()){
				offlineMenuItem.setTitle("OFFLINE (" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + ")");
			}
			else{
				// A non-empty title means the last tick was offline. When online again, the
				// connected dialog is shown once while AppGlobals.connectionMessageShown is false.
				// For example, with title "OFFLINE (...)" and the flag false, the dialog opens and
				// the flag is set; the next tick finds an empty title and shows nothing.
				if(!offlineMenuItem.getTitle().toString().equals("") && !AppGlobals.connectionMessageShown){
					ApeAndroid.showDialogOk(getString(R.string.connection_received), getString(R.string.connected_to_server), this);
					AppGlobals.connectionMessageShown = true;
				}
				
				offlineMenuItem.setTitle("");
			}
		}
		// Both menu and gps are set in onCreateOptionsMenu, so checking menu covers gps too.
		if(menu != null){
            MenuItem item = menu.findItem(R.id.action_mainactivity_icon_internet);
            if(AppGlobals.Comm.get("apecomm0").isConnected()){
                item.setIcon(getResources().getDrawable(R.drawable.gprs_green));
            }
            else{
                item.setIcon(getResources().getDrawable(R.drawable.gprs_red));
            }

            if(ApeLocationService.hasGPSFix){
                gps.setIcon(getResources().getDrawable(R.drawable.gps_green));
            }
            else{
                gps.setIcon(getResources().getDrawable(R.drawable.gps_red));
            }

		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        if(requestCode == ACTIVITYRESULT_BLUETOOTH){
            log.info("ACTIVITYRESULT_BLUETOOTH: " + resultCode);
            //Yhden tulostimen malli: katkaise aina olemassa oleva yhteys
            if(resultCode == RESULT_OK){
                //Valittu tulostimen MAC-osoite
                String address = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected BTdev address: "+address);
                if(AppGlobals.Printer != null) AppGlobals.Printer.close();
                try
                {
                    AppGlobals.Conf.put("BT.Printer", address);
                    AppGlobals.saveClientConf();
                }
                catch (Exception e)
                {
                    // A failed save is only logged; the new printer service is still created.
                    log.error("Error saving BT address: " + e.getMessage());
                }
                AppGlobals.Printer = new BluetoothService("Printer");
                if(!address.equals("")){
                    AppGlobals.Printer.start(address);

                    //Testaa tulostinta
                    try {
                        // Sends a short test line once the connection has started; the encoding
                        // exception is ignored.
                        AppGlobals.Printer.send( "TULOSTIN KYTKETTY\n".getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {}
                }
                else{
                    log.debug("BT Printer: user disabled printer.");
                }
            }
        }
        else if (requestCode == PICK_OPEN_ORDER_REQUEST && resultCode == RESULT_OK) {
            try {
                Log.d(TAG, "takeOrder: " + data.getStringExtra("ORDER_ID"));
                AppGlobals.Comm.get("apecomm0").takeOpenOrder(data.getStringExtra("ORDER_ID"));
            }
            catch (Exception e) {
                log.error("PICK_OPEN_ORDER_REQUEST", e);
                ApeAndroid.showDialogOk(getString(R.string.main_openorders_error_title), getString(R.string.main_openorders_error), this);
            }
        }
    }

	/**
	 * Timer ticks already run on the main thread, so runOnUiThread executes at once. The popup
	 * close gets the current time in milliseconds.
	 */
	protected void updateBGStuff(){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIcons();  //Tarkastaa automaattisestikin onko emailMenuItem null
                if(AppGlobals.Mailbox!=null) {
                    AppGlobals.Mailbox.closePopup(System.currentTimeMillis());
                }
            }
        });
	}

	/**
	 * Compares class names across the running service list, with Integer.MAX_VALUE as the count so
	 * the list is not cut short. Returns true on the first match. From API 26 on, the platform
	 * returns only the caller's own services here.
	 */
	protected boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
