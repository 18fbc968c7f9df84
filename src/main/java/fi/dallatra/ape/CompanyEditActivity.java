/*
 * Shows and edits one company's contact person, drivers and cars, with every change and every list
 * read going to a remote service. onCreate reads the company JSON from the launching intent:
 * element 0 holds the contact fields and element 1 holds the token map. It then requests the
 * driver and car lists. Every request goes through JSONAsyncTask, which sends a JSON array as a
 * GET query parameter and branches on the target URL. Fetch replies rebuild a table on the UI
 * thread, and a successful driver or car send starts a fresh fetch. The dialogs build outgoing
 * objects in which each value appears under both a numeric key and a named key.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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

/**
 * Keeps the bound views, the lists rebuilt on each fetch, and the company state read from the
 * intent. The radio group decides which of the two list views is visible and what kind of item the
 * add button creates.
 */
public class CompanyEditActivity extends Activity {
    private TextView contactName;
    private TextView contactPhone;
    private TableLayout driversTable;
    private TableLayout carsTable;
    private Button addNewButton;
    private Button editContactButton;
    private RadioGroup radioGroup;
    /**
     * Parsed twice: onCreate reads its element 1 for tokens, and getContactInfo reads its element
     * 0 for the contact fields.
     */
    private String jsonData;
    /**
     * Written as both "0" and "master" into every outgoing object, fetches included.
     */
    private String regCode;
    private Logger log;
    /**
     * Replaced by a new list on every table refresh, with one entry per row that was added.
     */
    private ArrayList<Driver> driversList;
    private ArrayList<Car> carsList;
    // save all tokens
    private HashMap<String, String> tokensAvailable = new HashMap<>();

    /**
     * Cached contact values. getContactInfo fills them, the contact dialog overwrites them before
     * sending, and onPostExecute copies them into the header once that send succeeds.
     */
    private String contactForeNameValue;
    private String contactLastNameValue;
    private String contactPhoneValue;

    /**
     * Each URL picks the endpoint and also serves as a switch label in JSONAsyncTask that decides
     * how the reply is handled. The constants must therefore stay distinct compile-time constants.
     */
    private static final String URL_GET_CARS = "https://intra.example/intra/ajax/kunta/hae_kalusto.php";
    private static final String URL_GET_DRIVERS = "https://intra.example/intra/ajax/kunta/hae_kuljettajat.php";
    private static final String URL_SEND_CONTACT_INFO = "https://intra.example/intra/ajax/kunta/kasittele_yhteyshenkilo.php";
    private static final String URL_SEND_DRIVER_INFO = "https://intra.example/intra/ajax/kunta/kasittele_kuljettaja.php";
    private static final String URL_SEND_CAR_INFO = "https://intra.example/intra/ajax/kunta/kasittele_kalusto.php";

    /**
     * Order matters here: views must be bound before getContactInfo writes to them, and
     * tokensAvailable must be filled before any car dialog opens. The fetches start last, so their
     * results land in tables that are already bound. radioGroup is only read by the add button at
     * click time, so assigning it further down is enough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Init
        log = Logger.getLogger("CompanyEdit");
        contactName = (TextView) findViewById(R.id.companyedit_contact_name_value);
        contactPhone = (TextView) findViewById(R.id.companyedit_contact_phone_value);
        driversTable = (TableLayout) findViewById(R.id.companyedit_drivers_table);
        carsTable = (TableLayout) findViewById(R.id.companyedit_cars_table);
        addNewButton = (Button) findViewById(R.id.companyedit_addnew_button);
        // Show add new driver or car dialog
        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of "0" is what both dialogs treat as add mode rather than edit mode, and
                // the empty strings give blank fields.
                if (radioGroup.getCheckedRadioButtonId() == R.id.companyedit_drivers_check) {
                    addPersonDialog(new Driver("0", "", "", "", "", "", ""));
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.companyedit_cars_check) {
                    // The empty token map leaves every token box unchecked in the dialog.
                    addCarDialog(new Car("0", "", "", "", "", "", "", new HashMap<String, String>(), ""));
                }
            }
        });
        editContactButton = (Button) findViewById(R.id.companyedit_contact_editbutton);
        // Show edit contact dialog
        editContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editContactDialog();
            }
        });
        // All json data
        jsonData = getIntent().getStringExtra("company_json");
        // Company reg code
        regCode = getIntent().getStringExtra("company_regcode");
        // Get available token in preparation for adding
        try {
            // A parse failure is only logged and stops filling tokensAvailable at that point. If
            // nothing was stored, the car dialog shows no token boxes.
            JSONArray dataArray = new JSONArray(jsonData);
            JSONObject tokensObject = dataArray.getJSONObject(1);
            // Each pass consumes two keys. For keys "a", "b", "c", "d" in the order keys() yields
            // them, only "b" and "d" are stored, each with its own value.
            for (Iterator iter = tokensObject.keys(); iter.hasNext();) {
                // Only every second key is used as a token
                iter.next();
                String token = (String) iter.next();
                // Stored as key to display text. The car dialog shows the values, and a checked
                // box sends that text back.
                tokensAvailable.put(token, tokensObject.getString(token));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Update company info on top of the screen
        getContactInfo();
        // See selected radio button
        radioGroup = (RadioGroup) findViewById(R.id.companyedit_radiogroup);
        // Show selected screen
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Compares against the newly checked button so that exactly one of the two views
                // is shown.
                if (i == R.id.companyedit_drivers_check) {
                    findViewById(R.id.companyedit_drivers_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.companyedit_cars_view).setVisibility(View.GONE);
                } else if (i == R.id.companyedit_cars_check) {
                    findViewById(R.id.companyedit_drivers_view).setVisibility(View.GONE);
                    findViewById(R.id.companyedit_cars_view).setVisibility(View.VISIBLE);
                }
            }
        });
        // Get drivers
        getDrivers();
        // Get cars
        getCars();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_company_edit, menu);
        return true;
    }

    /**
     * Home/Up closes this activity. The settings item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles both adding and editing a driver; a Driver with id "0" means add. The dialog ignores
     * back and outside touches, so only its own buttons close it. Save requires all four text
     * fields to be filled, sends one object, and closes at once. The table refresh follows from
     * JSONAsyncTask once the server replies 200.
     */
    private void addPersonDialog(final Driver driver) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_driver);
        TextView userIdValue = (TextView) dialog.findViewById(R.id.dialog_add_driver_id_value);
        TextView userPinValue = (TextView) dialog.findViewById(R.id.dialog_add_driver_pin_value);
        TextView userIdLabel = (TextView) dialog.findViewById(R.id.dialog_add_driver_id);
        TextView userPinLabel = (TextView) dialog.findViewById(R.id.dialog_add_driver_pin);
        // For a new driver the user id and pin rows are hidden. When editing they are only
        // displayed; the save handler never sends them.
        if (driver.id.equals("0")) {
            // Add new..
            dialog.setTitle(getString(R.string.add_person));
            // Hide hidden settings
            userIdValue.setVisibility(View.GONE);
            userPinValue.setVisibility(View.GONE);
            userIdLabel.setVisibility(View.GONE);
            userPinLabel.setVisibility(View.GONE);
        } else {
            // Edit
            dialog.setTitle(getString(R.string.edit_person));
        }
        // Hide keyboard at startup if user is being edited
        if (!driver.id.equals("0")) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Set forename
        final EditText forenameField = (EditText) dialog.findViewById(R.id.dialog_add_driver_forename_edit);
        // Set lastname
        final EditText lastnameField = (EditText) dialog.findViewById(R.id.dialog_add_driver_lastname_edit);
        // Set phone
        final EditText phoneField = (EditText) dialog.findViewById(R.id.dialog_add_driver_phone_edit);
        // Set email
        final EditText emailField = (EditText) dialog.findViewById(R.id.dialog_add_driver_email_edit);
        // Get and show values from clicked driver
        forenameField.setText(driver.forename);
        // These values come from the server keys read in updateDriversTable, or are empty strings
        // for a new driver.
        lastnameField.setText(driver.surename);
        phoneField.setText(driver.phone);
        emailField.setText(driver.email);
        userIdValue.setText(driver.userId);
        userPinValue.setText(driver.pin);
        // Cancel button
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_add_driver_cancel);
        // Set cancel listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Save button
        Button saveButton = (Button) dialog.findViewById(R.id.dialog_add_driver_save);
        // Set save listener
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field only has to be non-empty, so text made only of spaces passes this
                // check.
                if (!forenameField.getText().toString().isEmpty() && !lastnameField.getText().toString().isEmpty() && !phoneField.getText().toString().isEmpty() && !emailField.getText().toString().isEmpty()) {
                    // The payload is a one-element array holding one object in which each value
                    // sits under an index key and a named key.
                    JSONArray data = new JSONArray();
                    JSONObject driverObject = new JSONObject();
                    try {
                        // driver.id is sent unchanged, so a new driver goes out with "0".
                        driverObject.put("0", regCode);
                        driverObject.put("master", regCode);
                        driverObject.put("1", driver.id);
                        driverObject.put("henkiloId", driver.id);
                        driverObject.put("2", forenameField.getText().toString());
                        driverObject.put("kul_forename", forenameField.getText().toString());
                        driverObject.put("3", lastnameField.getText().toString());
                        driverObject.put("kul_surename", lastnameField.getText().toString());
                        driverObject.put("4", phoneField.getText().toString());
                        driverObject.put("kul_phone_number", phoneField.getText().toString());
                        driverObject.put("5", emailField.getText().toString());
                        driverObject.put("kul_email", emailField.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.put(driverObject);
                    // Send driver data to the server
                    new JSONAsyncTask().execute(new String[]{data.toString(), URL_SEND_DRIVER_INFO});
                    // Closed as soon as the task starts, before any reply. The outcome is reported
                    // later by onPostExecute.
                    dialog.dismiss();
                } else {
                    Toast.makeText(CompanyEditActivity.this, CompanyEditActivity.this.getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the same add/edit split as addPersonDialog, keyed on car.id "0". Save sends whatever
     * the fields hold, empty ones included. The type spinner draws its labels from a local map.
     * One checkbox is built per entry in tokensAvailable, pre-checked when the car already carries
     * that token text.
     */
    private void addCarDialog(final Car car) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_car);
        TextView carPinValue = (TextView) dialog.findViewById(R.id.dialog_add_car_pin_value);
        TextView carPinLabel = (TextView) dialog.findViewById(R.id.dialog_add_car_pin);
        // The pin is shown read-only only when editing and is never put into the outgoing object.
        if (car.id.equals("0")) {
            // Add new..
            dialog.setTitle(getString(R.string.add_car));
            // Hide hidden settings
            carPinValue.setVisibility(View.GONE);
            carPinLabel.setVisibility(View.GONE);
        } else {
            // Edit
            dialog.setTitle(getString(R.string.car_info));
        }
        // Hide keyboard at startup if car is being edited
        if (!car.id.equals("0")) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Car reg
        final EditText carRegField  = (EditText) dialog.findViewById(R.id.dialog_add_car_reg_edit);
        // Phone
        final EditText phoneField  = (EditText) dialog.findViewById(R.id.dialog_add_car_phone_edit);
        // Car type
        final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.dialog_add_car_type_spinner);
        // PAX
        final EditText paxField = (EditText) dialog.findViewById(R.id.dialog_add_car_pax_edit);
        // Wheele chairs
        final EditText wheelchairsField = (EditText) dialog.findViewById(R.id.dialog_add_car_wheelchairs_edit);
        // PAX with wheels
        final EditText paxWithWheelsField = (EditText) dialog.findViewById(R.id.dialog_add_car_passengers_with_wheelchairs_edit);
        // Checkbox
        CheckBox checkBox = new CheckBox(this);
        // Cancel button
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_add_car_cancel);
        // Save button
        Button saveButton = (Button) dialog.findViewById(R.id.dialog_add_car_save);
        // Car types
        final HashMap<String, String> carTypes = new HashMap<>();
        // The spinner shows the values. Saving maps the chosen label back to its key, and editing
        // preselects by using car.type as the key. The values must stay distinct for that round
        // trip to work.
        carTypes.put("2", "D1");
        carTypes.put("4", "D");
        carTypes.put("6", "Tx");
        carTypes.put("8", "B");
        // Items appear in HashMap iteration order, not in the order they were put above.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_day, carTypes.values().toArray());

        // editable field. Devices don't give uppercase automatically
        carRegField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Create
        carRegField.setText(car.carReg);
        phoneField.setText(car.phone);
        carPinValue.setText(car.pin);
        typeSpinner.setAdapter(adapter);
        // Only applied when editing. A new car keeps the spinner on its first item.
        if (!car.id.equals("0")) typeSpinner.setSelection(adapter.getPosition(carTypes.get(car.type)));
        paxField.setText(car.pax);
        wheelchairsField.setText(car.wheelchairs);
        paxWithWheelsField.setText(car.paxWheelchairs);
        // -- Tokens ------------------------
        TableLayout table = (TableLayout)dialog.findViewById(R.id.dialog_add_car_tokens);
        final List<CheckBox> tokenBoxes = new ArrayList<>();
        // Adds one row per available token text. The boxes are also collected in tokenBoxes so the
        // save handler can read their checked state.
        for (String token : tokensAvailable.values()) {
            TableRow row = new TableRow(this);
            checkBox = new CheckBox(this);
            checkBox.setText(token);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
            row.addView(checkBox);
            // Matching is done on values. car.tokens holds every field of this car's token entry,
            // so with car.tokens {"rekkari":"ABC-1","k":"T1"} the box labelled "T1" starts
            // checked.
            if (car.tokens.containsValue(token)){
                checkBox.setChecked(true);
            }
            tokenBoxes.add(checkBox);
            table.addView(row);
        }
        // -- Tokens -- end ---------------------
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Array layout: element 0 is the car object, followed by one object for each
                // checked token.
                JSONArray data = new JSONArray();
                JSONObject carObject = new JSONObject();
                JSONObject tokenObject = new JSONObject();
                try {
                    // putOpt adds "0" only when regCode is non-null.
                    carObject.putOpt("0", regCode);// 0
                    carObject.put("master", regCode); // Reg code
                    carObject.put("1", car.id); // Id
                    carObject.put("autoId", car.id);
                    carObject.put("2", "1");// Always true
                    carObject.put("kaytossa", "1");
                    // getKeyFromValue turns the shown label back into its carTypes key; for
                    // example, a selected "Tx" sends "6".
                    carObject.put("3", getKeyFromValue(carTypes, typeSpinner.getSelectedItem().toString())); // car type
                    carObject.put("car_type", getKeyFromValue(carTypes, typeSpinner.getSelectedItem().toString()));
                    carObject.put("4", carRegField.getText().toString()); //carReg
                    carObject.put("car_rek", carRegField.getText().toString());
                    carObject.put("5", paxField.getText().toString()); //pax
                    carObject.put("car_pax", paxField.getText().toString());
                    carObject.put("6", wheelchairsField.getText().toString()); // wheelchairs
                    carObject.put("car_whelnum", wheelchairsField.getText().toString());
                    carObject.put("7", paxWithWheelsField.getText().toString()); // pax with wheels
                    carObject.put("car_whelcustnum", paxWithWheelsField.getText().toString());
                    carObject.put("8", phoneField.getText().toString()); // phone
                    carObject.put("car_phone", phoneField.getText().toString());
                    data.put(carObject);
                    // token: each checked box sends its token as an object of its own after the
                    // car. With no box checked one empty token object is sent.
                    for (CheckBox box : tokenBoxes) {
                        // Each checked box adds an object whose "0" and "id" keys both carry the
                        // box text.
                        if (box.isChecked())
                            data.put(new JSONObject().put("0", box.getText().toString()).put("id", box.getText().toString()));
                    }
                    if (data.length() == 1)
                        data.put(tokenObject);
                } catch (Exception ex) {
                }
                // Send car data to the server
                new JSONAsyncTask().execute(new String[]{data.toString(), URL_SEND_CAR_INFO});
                // Closed without waiting for the reply. On a 200 reply JSONAsyncTask reloads the
                // cars table through getCars.
                dialog.dismiss();
            }
        });
        // Set cancel listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Prefills from the cached contact values. Unlike the driver and car dialogs, this one keeps
     * the default cancelable behaviour. The cache is overwritten before the send, so it changes
     * even if the send then fails. The header text, however, only changes in onPostExecute on
     * success.
     */
    private void editContactDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.company_contact));
        dialog.setContentView(R.layout.dialog_edit_contact);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText forenameField = (EditText) dialog.findViewById(R.id.dialog_contact_forename_edit);
        final EditText lastnameField = (EditText) dialog.findViewById(R.id.dialog_contact_lastname_edit);
        final EditText phoneField = (EditText) dialog.findViewById(R.id.dialog_contact_phone_edit);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_contact_cancel);
        Button saveButton = (Button) dialog.findViewById(R.id.dialog_contact_save);
        forenameField.setText(contactForeNameValue);
        lastnameField.setText(contactLastNameValue);
        phoneField.setText(contactPhoneValue);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check not empty
                if (!forenameField.getText().toString().isEmpty() && !lastnameField.getText().toString().isEmpty() && !phoneField.getText().toString().isEmpty()) {
                    // Updated before sending so that onPostExecute can copy these values into the
                    // header after a 200 reply.
                    contactForeNameValue = forenameField.getText().toString();
                    contactLastNameValue = lastnameField.getText().toString();
                    contactPhoneValue = phoneField.getText().toString();
                    // Save
                    JSONArray data = new JSONArray();
                    JSONObject contactObject = new JSONObject();
                    try {
                        contactObject.put("0", regCode);
                        contactObject.put("master", regCode);
                        contactObject.put("1", contactForeNameValue);
                        contactObject.put("yh_etunimi", contactForeNameValue);
                        contactObject.put("2", contactLastNameValue);
                        contactObject.put("yh_sukunimi", contactLastNameValue);
                        contactObject.put("3", contactPhoneValue);
                        contactObject.put("yh_puhelin", contactPhoneValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.put(contactObject);
                    // Send contact data to the server
                    new JSONAsyncTask().execute(new String[]{data.toString(), URL_SEND_CONTACT_INFO});
                    dialog.dismiss();
                } else {
                    Toast.makeText(CompanyEditActivity.this, CompanyEditActivity.this.getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * The request body carries only the reg code, under "0" and "master". The reply is a JSON
     * array that JSONAsyncTask hands to updateDriversTable on the UI thread. This method is also
     * called from the task's background thread after a driver send.
     */
    private void getDrivers() {
        JSONArray data = new JSONArray();
        JSONObject driverObject = new JSONObject();
        // Write data to json data
        try {
            driverObject.put("0", regCode); // Reg Code
            driverObject.put("master", regCode); // Reg Code
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put(driverObject);
        // Get driver data
        new JSONAsyncTask().execute(new String[]{data.toString(), URL_GET_DRIVERS});
    }

    /**
     * Same request shape as getDrivers. The reply is a JSON object, which is handled by
     * updateCarsTable.
     */
    private void getCars() {
        JSONArray data = new JSONArray();
        JSONObject carObject = new JSONObject();
        // Write data to json data
        try {
            carObject.put("0", regCode); // Reg Code
            carObject.put("master", regCode); // Reg Code
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put(carObject);
        // Get car data
        new JSONAsyncTask().execute(new String[]{data.toString(), URL_GET_CARS});
    }

    /**
     * Clears the table and rebuilds it, one row per array element: surname, forename, and an edit
     * button bound to that row's Driver. An element missing any of the seven keys throws and is
     * logged, and it gets no row. The remaining elements still get their rows.
     */
    private void updateDriversTable(JSONArray data) {
        driversTable.removeAllViews();
        driversList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject driverObject = data.getJSONObject(i);
                final Driver driver = new Driver(
                        driverObject.getString("henkiloId"),
                        driverObject.getString("etunimi"),
                        driverObject.getString("sukunimi"),
                        driverObject.getString("puhelin"),
                        driverObject.getString("email"),
                        driverObject.getString("kayttajaTunnus"),
                        driverObject.getString("salasana"));
                driversList.add(driver);
                TableRow tableRow = new TableRow(this);
                TextView forename = new TextView(this);
                // The 25 pixel right padding separates this column from the next.
                forename.setPadding(0, 0, 25, 0);
                TextView surname = new TextView(this);
                surname.setPadding(0, 0, 25, 0);
                Button button = new Button(this);
                button.setText(getString(R.string.edit));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addPersonDialog(driver);
                    }
                });
                forename.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                surname.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                forename.setText(driverObject.getString("etunimi"));
                surname.setText(driverObject.getString("sukunimi"));
                // The surname is added first, so it forms the left column.
                tableRow.addView(surname);
                tableRow.addView(forename);
                tableRow.addView(button);
                driversTable.addView(tableRow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an object holding the arrays "kalusto" and "tokens". Unlike the drivers table, one
     * bad car or token entry aborts the whole rebuild. Only the rows added before it remain.
     */
    private void updateCarsTable(JSONObject carData) {
        carsTable.removeAllViews();
        carsList = new ArrayList<>();
        try {
            final JSONArray data = carData.getJSONArray("kalusto");
            final JSONArray tokens = carData.getJSONArray("tokens");
            for (int i = 0; i < data.length(); i++) {
                // Car data
                HashMap<String, String> carTokens = new HashMap<>();
                // Get car
                final JSONObject carObject = data.getJSONObject(i);
                // Get car tokens
                JSONObject carTokensObject = null;
                int j = 0;
                // Linear scan per car, where the first entry whose "rekkari" equals the car's
                // "rekisterinumero" wins. With n cars and m token entries this is up to n times m
                // comparisons.
                for (; j < tokens.length(); j++) {
                    JSONObject tempObj = tokens.getJSONObject(j);
                    if (tempObj.getString("rekkari").equals(carObject.getString("rekisterinumero"))) {
                        carTokensObject = tempObj;
                        break;
                    }
                }
                // With no match the car keeps an empty token map, so none of its boxes start
                // checked.
                if (carTokensObject != null) {
                    // found tokens and car reg
                    for (Iterator iter = carTokensObject.keys(); iter.hasNext();){
                        String key = (String) iter.next();
                        String value = carTokensObject.getString(key);
                        carTokens.put(key, value);
                    }
                }
                // The argument order must match the Car constructor: id, reg, phone, type, pax,
                // wheelchairs, paxWheelchairs, tokens, pin.
                final Car car = new Car(carObject.getString("autoId"), carObject.getString("rekisterinumero"), carObject.getString("puhelinnumero"), carObject.getString("autoTyyppiId"), carObject.getString("pax"), carObject.getString("ptuoliMaara"), carObject.getString("ptuoliKanssaIhmisia"), carTokens, carObject.getString("pin"));
                carsList.add(car);
                TableRow tableRow = new TableRow(this);
                TextView carReg = new TextView(this);
                carReg.setPadding(0, 0, 25, 0);
                TextView phone = new TextView(this);
                Button button = new Button(this);
                button.setText(getString(R.string.edit));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addCarDialog(car);
                    }
                });
                carReg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_dlg));
                carReg.setText(car.carReg);
                phone.setText(car.phone);
                tableRow.addView(carReg);
                tableRow.addView(phone);
                tableRow.addView(button);
                carsTable.addView(tableRow);
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads element 0 of the intent JSON. A missing key throws before the cached values are set.
     * The header may then be partly filled, and the cache keeps whatever it held before.
     */
    private void getContactInfo() {
        try {
            JSONArray dataArray = new JSONArray(jsonData);
            JSONObject dataObj = dataArray.getJSONObject(0);
            contactName.setText(dataObj.getString("yh_etunimi") + " " + dataObj.getString("yh_sukunimi"));
            contactPhone.setText(dataObj.getString("yh_puhelin"));
            contactForeNameValue = dataObj.getString("yh_etunimi");
            contactLastNameValue = dataObj.getString("yh_sukunimi");
            contactPhoneValue = dataObj.getString("yh_puhelin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes two strings: the JSON payload and the endpoint URL. doInBackground stores the URL in a
     * field so onPostExecute can pick the message to show. Fetch results are applied through
     * runOnUiThread from the background thread. Send results are reported in onPostExecute. As
     * with any AsyncTask, each instance executes once, so every request creates a new one.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progress;
        String url;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress bar
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress = new ProgressDialog(CompanyEditActivity.this);
                    // Back can hide the spinner, but the request keeps running and its result
                    // still arrives.
                    progress.setCancelable(true);
                    progress.setMessage(getString(R.string.wait_a_moment));
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.show();
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Progress bar
            progress.dismiss();
            // Only the three send URLs produce a message; fetch requests end here without one.
            switch (url) {
                case URL_SEND_CONTACT_INFO:
                    if (success) {
                        ApeAndroid.showDialogOk("Info", getString(R.string.info_updated), CompanyEditActivity.this);
                        // The header is refreshed from the cached values the contact dialog set
                        // before sending.
                        contactPhone.setText(contactPhoneValue);
                        contactName.setText(contactForeNameValue + " " + contactLastNameValue);
                    } else {
                        ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_sending_data), CompanyEditActivity.this);
                    }
                    break;
                // Driver and car sends share the same message. Their table reloads were already
                // started in doInBackground.
                case URL_SEND_DRIVER_INFO:
                case URL_SEND_CAR_INFO:
                    if (success) {
                        ApeAndroid.showDialogOk("Info", getString(R.string.info_updated), CompanyEditActivity.this);
                    } else {
                        ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_sending_data), CompanyEditActivity.this);
                    }
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A new client is created for each request and shut down in the finally block, whether
            // the request succeeds or throws.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The whole payload travels as one form-encoded query parameter named json. For
                // example, [{"0":"X"}] is sent as ?json=%5B%7B%220%22%3A%22X%22%7D%5D.
                params.add(new BasicNameValuePair("json", strings[0]));
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url = strings[1];
                HttpGet request = new HttpGet(url + "?" + paramString);
                HttpResponse response = httpclient.execute(request);
                // Only status 200 counts as success. For send URLs the response body is never
                // read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    switch (url) {
                        case URL_GET_DRIVERS:
                            final String driverDataJson = EntityUtils.toString(response.getEntity());
                            // Drivers arrive as a JSON array and cars as a JSON object. A parse
                            // failure is caught below and reported as false.
                            final JSONArray driverJsonData = new JSONArray(driverDataJson);
                            // Update table
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDriversTable(driverJsonData);
                                }
                            });
                            break;
                        case URL_GET_CARS:
                            final String carDataJson = EntityUtils.toString(response.getEntity());
                            final JSONObject carJsonData = new JSONObject(carDataJson);
                            // Update table
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCarsTable(carJsonData);
                                }
                            });
                            break;
                        case URL_SEND_DRIVER_INFO:
                            // After a successful driver send, a new task started from this
                            // background thread reloads the list, so the table shows the server's
                            // data.
                            getDrivers();
                            break;
                        case URL_SEND_CAR_INFO:
                            getCars();
                            break;
                    }
                } else {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Reached for every 200 reply, fetch URLs included.
            return true;
        }
    }

    /**
     * Linear search that returns the first key whose value equals s, or null when none does. If
     * values repeat, the key returned depends on HashMap iteration order.
     */
    public Object getKeyFromValue(HashMap hashMap, String s) {
        for (Object ob : hashMap.keySet())
            if (hashMap.get(ob).equals(s))
                return ob;
        return null;
    }

    /**
     * Holds one car's fields as strings. An id of "0" makes addCarDialog open in add mode. tokens
     * holds the keys and values of the matched token entry.
     */
    class Car {
        String id;
        String carReg;
        String phone;
        String type;
        String pax;
        String wheelchairs;
        String paxWheelchairs;
        HashMap<String, String> tokens;
        String pin;

        public Car(String id, String carReg, String phone, String type, String pax, String wheelchairs, String paxWheelchairs, HashMap<String, String> tokens, String pin) {
            this.id = id;
            this.carReg = carReg;
            this.phone = phone;
            this.type = type;
            this.pax = pax;
            this.wheelchairs = wheelchairs;
            this.paxWheelchairs = paxWheelchairs;
            this.tokens = tokens;
            this.pin = pin;
        }
    }

    /**
     * Holds one driver's fields as strings, filled from the server keys in updateDriversTable. An
     * id of "0" makes addPersonDialog open in add mode.
     */
    class Driver {
        String id;
        String forename;
        String surename;
        String phone;
        String email;
        String userId;
        String pin;

        public Driver(String id, String forename, String surename, String phone, String email, String userId, String pin) {
            this.id = id;
            this.forename = forename;
            this.surename = surename;
            this.phone = phone;
            this.email = email;
            this.userId = userId;
            this.pin = pin;
        }
    }
}
