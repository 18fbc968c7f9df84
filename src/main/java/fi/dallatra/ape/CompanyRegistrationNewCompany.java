/*
 * Collects a new company's registration details in a form and sends them to a remote registry over
 * HTTP. On creation it marks the three required labels with an asterisk and starts a background
 * task that loads the city list; its result fills the spinner and a map from city name to id.
 * Choosing a city stores that id in cityId, and choosing the bus association id hides the address
 * and contact fields. saveSettings checks the required fields, builds a one-element JSON array and
 * hands its text to a second background task, which sends it as a GET query parameter and reports
 * whether the server answered 200. saveSettings reads cityId, which only the spinner listener
 * sets.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRegistrationNewCompany extends Activity {

	private Logger log;
	/**
	 * Id of the selected city, looked up by name in cityMap; it stays null until the spinner
	 * listener first runs.
	 */
	private String cityId;
	/**
	 * Queried by JSONAsyncGetKunnat, which expects a JSON array of objects that each carry "nimi"
	 * and "id" strings.
	 */
	private String urlGetKunnat = "https://registry.service.example/intra/ajax/kunta/hae_kuntatiedot.php";
	/**
	 * Base address for JSONAsyncSendNewCompany; that task appends "?" to this field and then the
	 * encoded query string.
	 */
	private String urlSendNewCompany = "https://registry.service.example/intra/ajax/kunta/tallenna_hakemus.php";
	private String urlSendMaster = "https://registry.service.example/intra/ajax/kunta/hae_mastertiedot.php";
	private Spinner citySpinner;
	
	// ID of the bus association. If this is selected, extra fields won't be needed
	private static String BUSSILIITTO_CODE = "5002";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The asterisks added below mark name, business id and email, the same three fields that
		// companyInfoOk requires. The spinner stays empty until the city task finishes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_registration_new_company);
		log = LogManager.getLogger("CompanyRegistrationActivity");

		// getActionBar can return null when the theme has no action bar, so the up arrow is
		// enabled only when one exists.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		citySpinner = (Spinner) findViewById(R.id.companyreg_city_spinner);

		((TextView) findViewById(R.id.companyreg_name_text)).setText(
				((TextView) findViewById(R.id.companyreg_name_text)).getText()
						.toString() + "*");
		((TextView) findViewById(R.id.companyreg_id_text)).setText(((TextView) findViewById(R.id.companyreg_id_text))
				.getText().toString() + "*");
		((TextView) findViewById(R.id.companyreg_email_text))
				.setText(((TextView) findViewById(R.id.companyreg_email_text))
						.getText().toString() + "*");

		// call async task to get cities
		new JSONAsyncGetKunnat().execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_company_registration_new_company, menu);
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
		} else if (id == android.R.id.home) {
			// The up arrow closes this screen and returns to the activity that started it.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the clicked view as its argument but does not use it. Nothing is built or sent unless
	 * companyInfoOk passes.
	 */
	public void saveSettings(View v) {

		if (companyInfoOk()) {
			// Initialize json array
			JSONArray jArray = new JSONArray();
	
			// Make json object from values in all those EditTexts
			JSONObject obj = new JSONObject();
			try {
				// Each field is written twice, under a numeric key from "0" to "11" and under a
				// descriptive key, so both branches give the object the same 24 entries.
				obj.put("0", ((EditText) findViewById(R.id.companyreg_name_edit))
						.getText().toString());
				obj.put("nimi", ((EditText) findViewById(R.id.companyreg_name_edit))
						.getText().toString());
				obj.put("1", ((EditText) findViewById(R.id.companyreg_id_edit))
						.getText().toString());
				obj.put("y_tunn", ((EditText) findViewById(R.id.companyreg_id_edit))
						.getText().toString());
				obj.put("2",
						((EditText) findViewById(R.id.companyreg_phone_edit))
								.getText().toString());
				obj.put("puh",
						((EditText) findViewById(R.id.companyreg_phone_edit))
								.getText().toString());
				obj.put("6",
						((EditText) findViewById(R.id.companyreg_email_edit))
								.getText().toString());
				obj.put("email",
						((EditText) findViewById(R.id.companyreg_email_edit))
								.getText().toString());
				obj.put("11", cityId);
				obj.put("kohdeYritys", cityId);
				
				
				// For the bus association id "5002", the seven optional fields are sent as empty
				// strings instead of being left out, which keeps the key set fixed. These are the
				// same fields the spinner listener hides for that id.
				if (!cityId.equals(BUSSILIITTO_CODE))
				{
					obj.put("3",
							((EditText) findViewById(R.id.companyreg_street_edit))
									.getText().toString());
					obj.put("katuosoite",
							((EditText) findViewById(R.id.companyreg_street_edit))
									.getText().toString());
					obj.put("4",
							((EditText) findViewById(R.id.companyreg_zip_edit))
									.getText().toString());
					obj.put("postinumero",
							((EditText) findViewById(R.id.companyreg_zip_edit))
									.getText().toString());
					obj.put("5",
							((EditText) findViewById(R.id.companyreg_city_edit))
									.getText().toString());
					obj.put("postipaikka",
							((EditText) findViewById(R.id.companyreg_city_edit))
									.getText().toString());
					obj.put("7",
							((EditText) findViewById(R.id.companyreg_firstname_edit))
									.getText().toString());
					obj.put("yh_etunimi",
							((EditText) findViewById(R.id.companyreg_firstname_edit))
									.getText().toString());
					obj.put("8",
							((EditText) findViewById(R.id.companyreg_lastname_edit))
									.getText().toString());
					obj.put("yh_sukunimi",
							((EditText) findViewById(R.id.companyreg_lastname_edit))
									.getText().toString());
					obj.put("9",
							((EditText) findViewById(R.id.companyreg_contact_phone_edit))
									.getText().toString());
					obj.put("yh_puhelin",
							((EditText) findViewById(R.id.companyreg_contact_phone_edit))
									.getText().toString());
					obj.put("10",
							((EditText) findViewById(R.id.companyreg_discount_edit))
									.getText().toString());
					obj.put("alennus",
							((EditText) findViewById(R.id.companyreg_discount_edit))
									.getText().toString());
				}
				else
				{
					obj.put("3", "");
					obj.put("katuosoite", "");
					obj.put("4", "");
					obj.put("postinumero", "");
					obj.put("5", "");
					obj.put("postipaikka", "");
					obj.put("7", "");
					obj.put("yh_etunimi", "");
					obj.put("8","");
					obj.put("yh_sukunimi", "");
					obj.put("9", "");
					obj.put("yh_puhelin","");
					obj.put("10", "");
					obj.put("alennus", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			// Add obj to jArray
			jArray.put(obj);
	
			// Give jArray.toString() to JSONAsync task to be sent to intranet
			new JSONAsyncSendNewCompany().execute(jArray.toString());
		}

	}

	/* class that extends AsyncTask and sends new company fields to server */
	class JSONAsyncSendNewCompany extends AsyncTask<String, Void, Boolean> {

		/**
		 * Created on the UI thread in onPreExecute and dismissed in onPostExecute, so it is shown
		 * for the whole send.
		 */
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(CompanyRegistrationNewCompany.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.wait_a_moment));
			progress.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progress.dismiss();

			// doInBackground returns true or false on every path, so result is never null here.
			if (result.booleanValue()) {
				ApeAndroid.showDialogOk("", getString(R.string.data_sent),
						CompanyRegistrationNewCompany.this);
			} else {
				ApeAndroid.showDialogOk("", getString(R.string.error_sending_data),
						CompanyRegistrationNewCompany.this);
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The JSON text goes into a single query parameter named "json" and is URL-encoded
				// as UTF-8, so a text beginning [{" is sent as json=%5B%7B%22.
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				qparams.add(new BasicNameValuePair("json", params[0]));

				// The field itself is changed, so this check keeps a second run of the task from
				// appending another "?".
				if (!urlSendNewCompany.endsWith("?")) {
					urlSendNewCompany = urlSendNewCompany + "?";
				}
				String paramString = URLEncodedUtils.format(qparams, "utf-8");

				// http get
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpGet httpget = new HttpGet(urlSendNewCompany
							+ paramString);

					HttpResponse response = httpclient.execute(httpget);
					// Get status code
					// Status 200 = ok!
					int status = response.getStatusLine().getStatusCode();
					// Only status 200 counts as success; any other status, including other 2xx
					// codes, returns false. The response body is not read.
					if (status == 200) {
						return true;
					} else {
						return false;
					}
				} finally {
					// Runs on both return paths and on exceptions; an exception then reaches the
					// outer catch, which logs it and returns false.
					httpclient.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				log.error(e.getMessage());
				return false;
			}
		}

	}

	/* class that extends AsyncTask */
	class JSONAsyncGetKunnat extends AsyncTask<String, Void, Boolean> {

		/**
		 * cityArray keeps the server's order for the spinner, while cityMap resolves a selected
		 * name to its id. If two entries share a name, the spinner shows both but the map keeps
		 * the id of the later one.
		 */
		ArrayList<String> cityArray = new ArrayList<String>();
		HashMap<String, String> cityMap = new HashMap<String, String>();
		HttpClient client;
		HttpResponse response;
		int status;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(CompanyRegistrationNewCompany.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be cancelled, so it blocks the form until onPostExecute dismisses
			// it.
			progress.setCancelable(false);
			progress.setMessage("Odota hetki...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// Initialize HttpClient
				client = new DefaultHttpClient();
				response = client.execute(new HttpGet(urlGetKunnat));
				// A status other than 200 skips parsing and reaches the final return false, after
				// the finally block has shut the client down.
				status = response.getStatusLine().getStatusCode();
				if (status == 200) {

					// Get json from the intranet
					String strResponse = EntityUtils.toString(response
							.getEntity());
					JSONArray jArray = new JSONArray(strResponse);

					// Build a cityarray from json
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						// getString throws JSONException when a key is missing; the catch then
						// returns false, and any partly filled list is never shown.
						cityArray.add(jObject.getString("nimi"));
						cityMap.put(jObject.getString("nimi"),
								jObject.getString("id"));
					}
					return true;
				}

			} catch (Exception e) {
				log.error(e.getMessage());
				return false;
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean res) {

			progress.dismiss();
			if (res.booleanValue() == true) {
				// The adapter is built only on success, so the spinner and its listener are never
				// set up when loading fails.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.spinner_item_day,
						cityArray);
				citySpinner.setAdapter(dataAdapter);
				citySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								String newCityName = citySpinner
										.getSelectedItem().toString();

								// The spinner shows names only, so the id comes from cityMap,
								// using the name of the item now selected.
								cityId = cityMap.get(newCityName);

								// GONE, unlike INVISIBLE, also frees the space of both the labels
								// and the edit fields. Selecting any other city shows all of them
								// again.
								if (cityId.equals(BUSSILIITTO_CODE))
								{
									findViewById(R.id.companyreg_street_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_zip_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_city_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_firstname_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_lastname_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_contact_phone_edit).setVisibility(View.GONE);
									findViewById(R.id.companyreg_discount_edit).setVisibility(View.GONE);
									
									findViewById(R.id.companyreg_street_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_zip_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_city_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_firstname_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_lastname_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_contact_phone_text).setVisibility(View.GONE);
									findViewById(R.id.companyreg_discount_text).setVisibility(View.GONE);
								}
								else
								{
									findViewById(R.id.companyreg_street_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_zip_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_city_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_firstname_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_lastname_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_contact_phone_edit).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_discount_edit).setVisibility(View.VISIBLE);
									
									findViewById(R.id.companyreg_street_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_zip_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_city_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_firstname_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_lastname_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_contact_phone_text).setVisibility(View.VISIBLE);
									findViewById(R.id.companyreg_discount_text).setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								// Do nothing
							}
						});
			} else {
				log.error("Virhe kuntien haussa!");
				// Pressing OK closes the screen, because no city id can be chosen without the
				// list.
				ApeAndroid.showDialogOk(
						"Virhe",
						"Virhe kuntien haussa. Verkkoyhteyskatko?",
						CompanyRegistrationNewCompany.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			}
		}
	}

	private boolean companyInfoOk() {

		// isEmpty does not trim, so a value made only of spaces passes this check.
		if (	((EditText) findViewById(R.id.companyreg_name_edit)).getText().toString().isEmpty() ||
				((EditText) findViewById(R.id.companyreg_id_edit)).getText().toString().isEmpty() ||
				((EditText) findViewById(R.id.companyreg_email_edit)).getText().toString().isEmpty()) {
			Toast.makeText(CompanyRegistrationNewCompany.this,
					getString(R.string.fill_at_least_needed_info), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}

	}

}
