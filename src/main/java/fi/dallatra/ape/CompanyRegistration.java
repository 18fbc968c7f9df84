package fi.dallatra.ape;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.HashSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Turns a typed registration code into a preset client configuration. On success it saves the
 * configuration, marks the company as registered in preferences and moves on to login.
 */
public class CompanyRegistration extends Activity {

	private Logger log;
	private SharedPreferences prefs;
	private Button saveRegButton;
	private HashSet<String> enabledModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_registration);

		AppGlobals.initializeDoneHandle = null;

		prefs = getSharedPreferences("", MODE_PRIVATE);

		saveRegButton = (Button) findViewById(R.id.companyreg_savereg_button);

		saveRegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExistingCompany();
			}
		});

		log = LogManager.getLogger("CompanyRegistrationActivity");

		enabledModules = new HashSet<>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_company_registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the local configuration that belongs to the entered registration code.
	 */
	public boolean saveExistingCompany() {
		final EditText regCodeEdit = (EditText) findViewById(R.id.companyreg_regcode);

		// An empty code only shows a hint, and nothing in Conf is touched.
		if (regCodeEdit.getText().length() == 0) {
			Toast.makeText(CompanyRegistration.this, R.string.companyreg_regcode,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		final String code = regCodeEdit.getText().toString();

		try {
			// The match is exact and case-sensitive. Lower-case input or surrounding spaces fall
			// through to the default branch.
			switch (code) {
			// **********************************************
			// COMPANY CODES
			// **********************************************
				case "KAJONAPE":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Sample Ltd");
					// Each case writes only the keys listed under it. For example, "https" is set
					// only by SINTTI, TAKSIDATA and TAKSIDATA1299, and "initialFeeType" only by
					// KAJONAPE (2) and ORANKI (0).
					AppGlobals.Conf.put("cCompanyId", "0000000-1");
					AppGlobals.Conf.put("cPhone", "0100-0000");
					AppGlobals.Conf.put("cEmail", " ");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"primary.dispatch.example;backup.dispatch.example");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", false);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// FEE TYPE
					AppGlobals.Conf.put("initialFeeType", 2);

					// Save changes
					AppGlobals.saveClientConf();
					// Every case must call saveClientConf before its break, because apeContinue
					// below runs right after the switch.
					break;

				// *********************
				// SINTTI
				// *********************
				case "SINTTI":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
					AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
					AppGlobals.Conf.put("cPhone", "puh.");
					AppGlobals.Conf.put("cEmail", " ");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"registry.service.example");
					AppGlobals.Conf.put("https",
							"https://registry.service.example");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", true);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// Save changes
					AppGlobals.saveClientConf();
					break;

				// *********************
				// PUBLIC SERVER
				// *********************
				case "TAKSIDATA":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
					AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
					AppGlobals.Conf.put("cPhone", "puh.");
					AppGlobals.Conf.put("cEmail", " ");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"primary.dispatch.example;backup.dispatch.example");
					AppGlobals.Conf.put("https",
							"https://open.service.example");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", true);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// Save changes
					AppGlobals.saveClientConf();
					break;

				// *********************
				// PUBLIC SERVER, AUTO-ACCEPT
				// *********************
				case "TAKSIDATA1299":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Yritys Oy");
					AppGlobals.Conf.put("cCompanyId", "Y-tunnus");
					AppGlobals.Conf.put("cPhone", "puh.");
					AppGlobals.Conf.put("cEmail", " ");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"primary.dispatch.example;backup.dispatch.example");
					// This block differs from TAKSIDATA only in the "autoAccept" entry below.
					AppGlobals.Conf.put("https",
							"https://open.service.example");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", true);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// Allow Auto-Accept Activation
					AppGlobals.Conf.put("autoAccept",
							true);
					// Save changes
					AppGlobals.saveClientConf();
					break;

				// **************************************
				// TEST REGISTRATION CODE
				// **************************************
				case "TESTI1234":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Example Ltd");
					AppGlobals.Conf.put("cCompanyId", "0000000-0");
					AppGlobals.Conf.put("cPhone", "09-0000000");
					AppGlobals.Conf.put("cEmail",
							"support@company.example");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"10.10.85.55;203.0.113.10");
					// "tmcpAddrs2" is written only by this case. Like "tmcpAddrs", it holds two
					// hosts separated by a semicolon.
					AppGlobals.Conf.put("tmcpAddrs2",
							"primary.dispatch.example;backup.dispatch.example");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", true);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// Save changes
					AppGlobals.saveClientConf();
					break;

				// **************************************
				// OWN COMPANY
				// **************************************
				case "ORANKI":
					// Store company reg code to Conf
					AppGlobals.Conf.put("REG_CODE", code);
					// Allow meter module
					AppGlobals.Conf.put("EMOD_METER", true);
					// Allow TDS
					AppGlobals.Conf.put("EMOD_TDS", true);
					// Allow Instant Messages
					AppGlobals.Conf.put("EMOD_IMSG", true);

					// Billing data
					AppGlobals.Conf.put("cCompanyName", "Example Ltd");
					AppGlobals.Conf.put("cCompanyId", "0000000-0");
					AppGlobals.Conf.put("cPhone", "09-0000000");
					AppGlobals.Conf.put("cEmail",
							"support@company.example");

					// Internet connection options
					AppGlobals.Conf.put("tmcpAddrs",
							"10.10.85.55;203.0.113.10");

					// CUSTOM BILLING
					AppGlobals.Conf.put("customBilling", true);

					// CUSTOM LOGOUT KM
					AppGlobals.Conf.put("logoutKm", true);

					// FEE TYPE
					AppGlobals.Conf.put("initialFeeType", 0);

					// CUSTOM ACTIVATION MODE
					AppGlobals.Conf.put("autoAccept", true);
					// Save changes
					AppGlobals.saveClientConf();
					break;

				// **************************************
				// DEFAULT
				// **************************************
				default:
					// With an unknown code nothing is written and the registration flag stays
					// unset, so the user stays on this screen. The click listener ignores the
					// return value.
					ApeAndroid.showDialogOk("Virhe!",
							"Virheellinen rekisteröintikoodi!",
							CompanyRegistration.this);
					return true;
			}

			// Only reached after a case finished without throwing. The companyRegistered flag is
			// therefore set only after saveClientConf has returned.
			apeContinue();

			return true;
		} catch (Exception e) {
			// Any failure in the Conf writes or the save ends up here. Puts already made by the
			// case are not undone, and the user is not forwarded.
			log.error("onExistingCompanySave", e);

			ApeAndroid.showDialogOk(this.getString(R.string.companyreg_dlg_title),
					this.getString(R.string.companyreg_dlg_error_unknown),
					CompanyRegistration.this);

			return false;
		}
	}

	private void apeContinue() {
		// ASETETAAN OHJELMAN REKISTERÖINTITILA ==> JATKA KIRJAUTUMISELLE
		SharedPreferences.Editor e = prefs.edit();
		// This flag records that registration is done and the app should continue to login.
		e.putBoolean("companyRegistered", true);
		// commit writes synchronously, so the flag is stored before the login activity starts and
		// this one finishes. Its boolean result is ignored.
		e.commit();

		// Avataan kirjautumisen näkymä
		final Intent login = new Intent(getApplicationContext(),
				LoginActivity.class);
		this.startActivity(login);
		// Finishing removes this screen from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}

	/**
	 * The (View) signature is the one an android:onClick layout attribute needs. This activity is
	 * not finished, so the new-company form returns here.
	 */
	public void openNewCompanyRegistration(View view) {
		startActivity(new Intent(CompanyRegistration.this,
				CompanyRegistrationNewCompany.class));

	}

}
