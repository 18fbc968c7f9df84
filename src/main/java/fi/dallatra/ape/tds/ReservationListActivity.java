/*
 * Shows the car's pending drives as an expandable list built from two sources: order files in
 * local storage whose names start with "order_", and rows of the vehicle_reservations table for
 * the configured car that are below state 2 and not listed in completed_reservations. Each
 * reservation is one group row showing area, address and due time, and its single child shows a
 * detail table and action buttons. Intent extras pick what the buttons do: start a drive in
 * MeterActivity, send progress states to the server, release an order, or return a chosen
 * reservation to the calling activity. State changes go through the ApeComm named by the
 * reservation's apecomm key, and for table rows are also written to the database. Handlers
 * registered on the comms for order removal and release reload the list through the shared refresh
 * Runnable.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import fi.dallatra.ape.Alv;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.SignActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Screen modes come from intent extras read in many places: beginningTrip, meterActions,
 * changeReservation, meterdrive, hideButtonRow, passengers and reservationId. Fields hold the two
 * read in onCreate; the others are read from getIntent() each time they are needed.
 */
public class ReservationListActivity extends BaseActivity {

    /**
     * Log4j logger, assigned only at the end of onCreate; methods that log run from button clicks
     * or comm handlers, which come after onCreate, and the adapter's loadData does not use it.
     */
    private Logger log;

    /**
     * From the "beginningTrip" extra. When true, group rows get the at-customer and choose buttons
     * and the not-from-list button is shown; when false, the child view gets the going,
     * at-customer, begin, navigation and release buttons instead.
     */
    private boolean beginTrip;
    /**
     * From the "meterActions" extra. When true, getChildView hides the child progress buttons, the
     * map button and the navigation button at the very end, overriding whatever was set earlier.
     */
    private boolean meterActions;
    private final String TAG = "ReservationList";

    private ExpandableListView listview;

    /**
     * Index of the open group, or -1 before any group has been expanded. The expand listener uses
     * it to keep at most one group open.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set to true on every group expansion.
     */
    private boolean hasBeenExpanded = false;

    /**
     * Shared database from AppGlobals. loadData reads reservations from it, and the drive-start
     * and change paths write reservations_state = '1' into it.
     */
    private SQLiteDatabase db;

    /**
     * Spinner dialog that cannot be cancelled by the user. It is shown when an order release is
     * confirmed and is closed only by the release handler set in getChildView.
     */
    private ProgressDialog progressDialog;

    private static final int RESULT_NEW_RESERVATION = 1;

    // Reloads the list data and collapses all groups; set by the adapter.
    private Runnable refresh;

    /**
     * Builds the screen. The order of steps matters: AppGlobals must be initialised before the
     * database is fetched, and the database and the list view must exist before the adapter is
     * created, because the adapter's constructor loads data from the database and its refresh
     * Runnable refers to the list view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.initialize(this);
        setContentView(R.layout.activity_reservation_list);

        // db must be set here, before the adapter is built on the next lines, since loadData
        // queries it in the adapter constructor.
        db = AppGlobals.Database.getDatabase();
        // Removal handlers are registered before the adapter exists, so refresh may still be null
        // when they are set; the handler checks for that before reloading.
        setOrderRemoveHandler();

        // The progress dialog is created once and reused for every release request made from any
        // child view.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.please_wait_a_moment));
        progressDialog.setCancelable(false);

        beginTrip = getIntent().getBooleanExtra("beginningTrip", false);
        meterActions = getIntent().getBooleanExtra("meterActions", false);
        listview = findViewById(R.id.reservation_listview);

        // The adapter constructor loads all reservations at once and assigns the activity's
        // refresh Runnable; it also needs the no-orders text view, which setContentView above
        // provides.
        listview.setAdapter(new ReservationListAdapter(this));

        // Keeps at most one group open. Example: with group 2 open, expanding group 5 collapses 2
        // and stores 5; expanding 5 again leaves it open, because the position equals the stored
        // one.
        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                hasBeenExpanded = true;

                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    listview.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                Log.wtf("tokens", "group expanded");
            }
        });


        // The not-from-list button is shown only in begin-trip mode; otherwise it stays invisible
        // but keeps its place in the layout.
        Button notFromListButton = findViewById(R.id.reservationlist_notfromlist_button);
        if (!beginTrip)
            notFromListButton.setVisibility(Button.INVISIBLE);
        else
            notFromListButton.setVisibility(Button.VISIBLE);

        // Shows the up arrow in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        log = LogManager.getLogger("ReservationListActivity");
    }

    /**
     * Counts pending drives without building the list: the number of order files plus the matching
     * database rows. Example: 2 order files and 3 matching rows give 5. If any step throws, the
     * exception is logged and the count reached so far is returned, so a database failure after
     * listing the files returns only the file count.
     */
    public static int getReservationsListCount() {

        int count = 0;

        try {
            String orders[] = AppGlobals.AFS.storageListFiles("order_");
            count = orders.length;

            SQLiteDatabase db = AppGlobals.Database.getDatabase();

            String sqlString;
            Cursor cursor;
            // With the drivingListTodayOnly setting, only rows whose start date equals today's
            // date count; sqlDateFormat gives the date string in the form that SQLite's DATE() is
            // compared with.
            if (AppGlobals.Conf.optBoolean("drivingListTodayOnly")) {
                sqlString = "SELECT COUNT(*) AS lkm FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND DATE(reservations_starttime)=? AND reservations_export_system_id NOT LIKE ?";
                // The third argument is a LIKE pattern, so rows whose export system id starts with
                // "dispatch" are not counted.
                cursor = db.rawQuery(sqlString, new String[]{AppGlobals.Conf.getString("carReg"), ApeFormat.sqlDateFormat().format(new Date()), "dispatch%"});
            } else {
                sqlString = "SELECT COUNT(*) AS lkm FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND reservations_export_system_id NOT LIKE ?";
                cursor = db.rawQuery(sqlString, new String[]{AppGlobals.Conf.getString("carReg"), "dispatch%"});
            }

            // COUNT(*) always returns exactly one row, so moving to the first row and reading
            // column 0 gets the total.
            cursor.moveToFirst();
            count += cursor.getInt(0);

            cursor.close();
        } catch (Exception e) {
            Log.e("RLA", "Vituiks meni", e);
        }

        return count;
    }


    /**
     * Starts a drive that is not tied to any list entry. In change-reservation mode it only
     * returns result code 1 to the caller; in meter-drive mode it opens MeterActivity with the
     * passenger count; otherwise it asks for a contract price and VAT rate before opening
     * MeterActivity.
     */
    public void beginTripNotFromList(View v) {

        // If an unfinished trip exists, a dialog offering to resume it is shown and this method
        // does nothing more.
        if (unfinishedTripFound())
            return;

        Intent beginnedFromReservationIntent = getIntent();

		/*
         * Start meter activity begins
		 */
        if (beginnedFromReservationIntent.getBooleanExtra("changeReservation", false)) {
            // Result code 1 with no data intent; changeReservation returns RESULT_OK with the
            // chosen reservation instead, so the caller can tell the two apart.
            setResult(1);
            finish();
        } else {
            Intent startIntent = new Intent(getApplicationContext(), MeterActivity.class);
            // The passenger count is passed on from this activity's own intent, defaulting to 0.
            if (getIntent().getBooleanExtra("meterdrive", false)) {
                startIntent.putExtra("passengers", getIntent().getIntExtra("passengers", 0));
                startActivity(startIntent);
                this.finish();
            } else {
                /*
                 * Start begin dialog for selecting the price for the drive
				 */

                final Dialog contractDialog = new Dialog(this);
                // The contract dialog holds a price grid, a price field, two tax radio buttons and
                // OK and cancel buttons; the OK handler does all of the validation.
                contractDialog.setContentView(R.layout.dialog_contract_price);
                contractDialog.setTitle(R.string.dialog_contract_title);

                final GridView priceGrid = contractDialog.findViewById(R.id.contractPriceGrid);
                final EditText contractPriceField = contractDialog.findViewById(R.id.contractPriceField);
                final RadioButton defaultTax = contractDialog.findViewById(R.id.contractDefaultTaxRadio);
                final RadioButton increasedTax = contractDialog.findViewById(R.id.contractIncreasedTaxRadio);
                Button okButton = contractDialog.findViewById(R.id.contractPriceOkButton);
                Button cancelButton = contractDialog.findViewById(R.id.contractPriceCancelButton);


                // taxes
                defaultTax.setText(String.valueOf(Alv.getAlv1()));
                // The radio buttons show the two rates returned by Alv.getAlv1 and Alv.getAlv2;
                // the OK handler only sends which one was checked, not the rate itself.
                increasedTax.setText(String.valueOf(Alv.getAlv2()));

                List<Integer> priceList = new ArrayList<>();

                // Quick-pick prices from 0 to 190 in steps of 10, which is 20 values; with 5
                // columns the grid shows 4 rows.
                for (int i = 0; i <= 190; i += 10) {
                    priceList.add(Integer.valueOf(i));
                }

                priceGrid.setAdapter(new ArrayAdapter<>(this, R.layout.grid_layout, priceList));
                priceGrid.setNumColumns(5);

                priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v,
                                            int position, long id) {
                        // The adapter was built from priceList, so the clicked position indexes
                        // the same list; tapping the cell showing 40 puts "40" in the field.
                        contractPriceField.setText(priceList.get(position).toString());
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contractDialog.cancel();
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty or negative price shows a toast and keeps the dialog open.
                            // Text that is not a number makes Float.valueOf throw, and the catch
                            // below shows the same toast. Zero is accepted: "-5" is rejected,
                            // while "0" and "12.5" start the drive.
                            if (contractPriceField.getText().toString().trim().equals("") ||
                                    Float.valueOf(contractPriceField.getText().toString()) < 0) {
                                Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Intent startIntent = new Intent(getApplicationContext(), MeterActivity.class);
                            // "perus" is sent only when the default-rate button is checked; in
                            // every other case, including when neither button is checked,
                            // "korotettu" is sent.
                            if (defaultTax.isChecked())
                                startIntent.putExtra("alv", "perus");
                            else
                                startIntent.putExtra("alv", "korotettu");

                            startIntent.putExtra("contract", true);
                            startIntent.putExtra("price", Float.valueOf(contractPriceField.getText()
                                    .toString()));

                            // The dialog is dismissed before the meter starts and this activity
                            // finishes.
                            contractDialog.dismiss();

                            startActivity(startIntent);
                            finish();

                            // After a fixed-price drive starts, the TDS object, when present, is
                            // told to stop accepting orders.
                            if (AppGlobals.TDS != null)
                                AppGlobals.TDS.setAcceptingOrders(false);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                contractDialog.show();
            }

        }

    }

    /*
     * Utility function for creating and starting ajoon drive starting from parent button in reservationlistactivity
     */
    final void beginDriveFromParentButton(final Reservation order) {
        // Starts a drive from a group row's choose button. The contract flag is true unless the
        // meterdrive extra is set, the VAT flag is always "perus", and the price is the
        // reservation's contract price. The start state is recorded before MeterActivity opens and
        // this activity finishes.
        if (unfinishedTripFound())
            return;

        Intent startIntent = new Intent(getApplicationContext(),
                MeterActivity.class);

        startIntent.putExtra("id", order.id);
        startIntent.putExtra("reservation", order);
        startIntent.putExtra("price", order.contractPrice);
        startIntent.putExtra("contract",
                !getIntent().getBooleanExtra("meterdrive", false));
        startIntent.putExtra("alv", "perus");
        startIntent.putExtra("passengers",
                getIntent().getIntExtra("passengers", 0));
        // An empty exportSystemId marks a reservation read from an order file, since loadData sets
        // it to "" for every file order; other reservations come from the vehicle_reservations
        // table.
        if (order.exportSystemId.equals("")) {
            try {
                // The state is sent to the server first, so it is sent even when the order file
                // can't be read, then written into the order file. A failure anywhere in this block
                // is only printed, and the drive still starts.
                AppGlobals.Comm.get(order.apecomm).sendOrderStateInfoToServer(order.id, "5");
                Document d = AppGlobals.AFS.storageOpenXmlFile("order_" + order.id + "_" + order.apecomm + ".sto");
                d.getElementsByTagName("STATE").item(0).setTextContent("5");
                AppGlobals.AFS.storageSaveFile("order_", order.id, d, AppGlobals.Comm.get(order.apecomm).getCommName());
                log.info("Order " + order.id + " started.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Table rows are marked started by sending reservation state "1" and writing the same
            // state into the database row. The row still meets the list's state < 2 filter, and
            // getGroupView highlights table rows in state "1".
            AppGlobals.Comm.get(order.apecomm).sendReservationStateInfoToServer(order.exportSystemId, "1");
            db.execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?", new Object[]{order.exportSystemId, order.apecomm});
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if a MeterActivity is already in the task, the activities
        // above it are cleared and it receives this intent.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
        finish();
    }

    /*
     * Utility function for creating and starting ajoon drive starting from child button in reservationlistactivity
     */
    private void beginDriveFromChildButton(final Reservation order) {
        // Starts a drive from a child view's begin button. A file order with no positive contract
        // price goes to ChooseMeterContractActivity; otherwise MeterActivity opens with the
        // contract flag true. Example: contractPrice 0 and listType false opens the chooser, while
        // contractPrice 25 opens the meter.
        if (unfinishedTripFound())
            return;

        // Written as !(price > 0), so a NaN price counts as having no price, just like zero or a
        // negative one; a reservation with listType true never goes to the chooser.
        if (!(order.contractPrice > 0) && !order.listType) {
            Intent startIntent = new Intent(getApplicationContext(), ChooseMeterContractActivity.class);
            startIntent.putExtra("reservation", order);
            startActivity(startIntent);
            finish();
        } else {

            // From here the steps are the same as in beginDriveFromParentButton, except that the
            // contract flag is always true and no passenger count is passed.
            Intent startIntent = new Intent(getApplicationContext(), MeterActivity.class);

            startIntent.putExtra("id", order.id);
            startIntent.putExtra("reservation", order);
            startIntent.putExtra("price", order.contractPrice);
            startIntent.putExtra("contract", true);
            startIntent.putExtra("alv", "perus");
            // File orders record the start in their order file after sending it to the server;
            // table rows send state "1" and update the database.
            if (order.exportSystemId.equals("")) {
                try {
                    // Limo drives are marked with state 7 and other orders with state 5. The state
                    // is sent first, so it is sent even when the order file can't be read.
                    String state = order.limoDrive ? "7" : "5";
                    AppGlobals.Comm.get(order.apecomm).sendOrderStateInfoToServer(order.id, state);
                    Document d = AppGlobals.AFS.storageOpenXmlFile("order_" + order.id + "_" + order.apecomm + ".sto");
                    d.getElementsByTagName("STATE").item(0).setTextContent(state);
                    AppGlobals.AFS.storageSaveFile("order_", order.id, d, order.apecomm);
                    log.info("Order " + order.id + " started.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                AppGlobals.Comm.get(order.apecomm).sendReservationStateInfoToServer(order.exportSystemId, "1");
                db.execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?", new Object[]{order.exportSystemId, order.apecomm});
            }

            // Same back-stack handling as for the parent button: an existing MeterActivity is
            // brought forward with the activities above it cleared.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
            finish();
        }

    }

    /**
     * Appends one label and value row to the given table and returns the value view, so a caller
     * can change its text later, as getOrderExtraPar does once data arrives. The label is
     * right-aligned with 10 px right padding, and the value cell has weight 1, so it takes the
     * remaining row width.
     */
    private TextView addTableRow(String tvName, String tvValue, TableLayout tl) {
        TableRow tr = new TableRow(this);
        TextView tvTagName = new TextView(this);
        tvTagName.setText(tvName);
        tvTagName.setGravity(Gravity.RIGHT);
        tvTagName.setPadding(0, 0, 10, 0);
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.global_text_size_dlg));
        // Theme 1 uses one text colour; any other theme value uses the day colour.
        if (ApeUtil.getTheme() == 1)
            tvTagName.setTextColor(getResources().getColor(R.color.apeTextBright));
        else
            tvTagName.setTextColor(getResources().getColor(R.color.apeTextBright_Day));

        tr.addView(tvTagName);

        TextView tvValName = new TextView(this);
        tvValName.setText(tvValue);
        tvValName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
        if (ApeUtil.getTheme() == 1)
            tvValName.setTextColor(getResources().getColor(R.color.apeTextDarker));
        else
            tvValName.setTextColor(getResources().getColor(R.color.apeTextDarker_Day));
        tvValName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.global_text_size_dlg));
        tr.addView(tvValName);

        tl.addView(tr);

        return tvValName;
    }

    /*
     * Returns the chosen reservation to the calling activity as the new reservation
     * and marks it started.
     */

    final void changeReservation(final Reservation order) {

        // Returns the chosen reservation to the caller with RESULT_OK, sends reservation state "1"
        // for its export system id, writes the same state to the database, then finishes. All
        // three branches do the same work and differ only in the debug message, which compares the
        // "reservationId" extra with the chosen order's id.
        String oldReservationId = getIntent().getStringExtra("reservationId");
        if (oldReservationId != null) {
            if (!getIntent().getStringExtra("reservationId").equals(order.id)) {
                log.debug("Reservation changed " + oldReservationId + " -> " + order.id);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("reservation", order);
                AppGlobals.Comm.get(order.apecomm).sendReservationStateInfoToServer(order.exportSystemId, "1");
                db.execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?", new Object[]{order.exportSystemId, order.apecomm});
                setResult(RESULT_OK, returnIntent);
            } else {
                log.debug("Same reservation chosen, updating info");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("reservation", order);
                AppGlobals.Comm.get(order.apecomm).sendReservationStateInfoToServer(order.exportSystemId, "1");
                db.execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?", new Object[]{order.exportSystemId, order.apecomm});
                setResult(RESULT_OK, returnIntent);
            }
        } else {
            log.debug("Reservation changed to " + order.id);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("reservation", order);
            AppGlobals.Comm.get(order.apecomm).sendReservationStateInfoToServer(order.exportSystemId, "1");
            db.execSQL("UPDATE vehicle_reservations SET reservations_state='1' WHERE reservations_export_system_id=? AND apecomm=?", new Object[]{order.exportSystemId, order.apecomm});
            setResult(RESULT_OK, returnIntent);
        }

        // finish() runs on every path, so the result set above is delivered as soon as this
        // activity closes.
        finish();

    }

    // Closes the list; unless opened for meter actions, sets the car state to 2 first
    public void close(View v) {
        // The car state is changed only when the list was not opened for meter actions.
        if (!this.getIntent().getBooleanExtra("meterActions", false))
            AppGlobals.TDS.setCarState(2);
        finish();
    }

    /**
     * Registers a removal handler on every comm. Each handler captures its own comm, so the file
     * lookup and delete use that comm's name. When the file exists it is deleted and a mailbox
     * message is created; when it does not, only a debug line is logged. Either way the list is
     * reloaded.
     */
    private void setOrderRemoveHandler() {
        for (final ApeComm comm : AppGlobals.Comm.values()) {
            comm.setOrderRemoveHandler(new IApeCommHandler() {
                @Override
                public void handleOrderRemove(String orderId) {
                    if(AppGlobals.AFS.storageFileExists("order_", orderId, comm.getCommName())) {
                        AppGlobals.AFS.storageDeleteFile("order_", orderId, comm.getCommName());
                        AppGlobals.Mailbox.createMessage("Tilaus " + orderId + " poistettu ajolistalta.");
                    } else {
                        log.debug("Order " + orderId + " couldn't be removed. The order was not found on this device.");
                    }
                    // refresh is null until the adapter constructor has run; runOnUiThread runs it
                    // at once when already on the UI thread and otherwise posts it there.
                    if(refresh != null)
                        runOnUiThread(refresh);
                }
            });
        }
    }

    /**
     * Returns true when storage reports an unfinished trip and shows a two-button dialog whose
     * confirm action opens MeterActivity and finishes this activity. The method returns
     * immediately without waiting for the choice, and every caller simply stops when it gets true.
     */
    private boolean unfinishedTripFound() {
        if (AppGlobals.AFS.unfinishedTripFound()) {
            ApeAndroid.showDialog2Input(getString(R.string.unfinished_trip_found_title), getString(R.string.unfinished_trip_found_message), ReservationListActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent startIntent = new Intent(ReservationListActivity.this, MeterActivity.class);
                    startActivity(startIntent);
                    finish();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches a limo order's extra parameters over Volley and stores them on the Reservation
     * object: reserved hours for hourly drives or reserved kilometres otherwise, plus the driver
     * price. The given views are updated on the UI thread. Because limoExtraParReceived is stored
     * on the shared Reservation, later child views show the stored values without another request.
     * Each error schedules another call after 5 seconds.
     */
    public void getOrderExtraPar(final Reservation reservation, final TextView valueView, final TextView sumValue) {
        log.debug("Trying to get extraPar info...");
        VolleyRequests.getExtraPar(new VolleyRequests.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {
                    log.debug("ExtraPar received.");
                    reservation.limoExtraParReceived = true;

                    // Only the first object of the returned array is read; an empty array throws
                    // here, and the catch below prints the exception.
                    JSONObject par = result.getJSONObject(0);
                    if (reservation.limoHourly) {
                        // optDouble returns NaN when the key is missing, so the view would then
                        // read "NaN h".
                        reservation.limoReservedHours = par.optDouble("tds_extraPar_hours");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                valueView.setText(String.valueOf(reservation.limoReservedHours) + " h");
                            }
                        });
                    } else {
                        reservation.limoReservedKm = par.optDouble("tds_extraPar_kilometers");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                valueView.setText(String.valueOf(reservation.limoReservedKm) + " km");
                            }
                        });
                    }

                    reservation.limoDriversPrice = par.optDouble("tds_extraPar_driver_price");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Two decimals in the default locale, so 123.456 shows as "123.46 €",
                            // or with a comma as the separator in locales that use one.
                            sumValue.setText(String.format("%.2f", reservation.limoDriversPrice) + " €");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                log.error("Error getting orders extraPar: " + error);
                log.debug("Trying again in 5 seconds...");
                // The retry reuses the same reservation and views, so a late success still fills
                // in the rows that were created for it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderExtraPar(reservation, valueView, sumValue);
                    }
                }, 5 * 1000);
            }
        }, ReservationListActivity.this, reservation.id);
    }

    /**
     * Returns true from 20 minutes before the given time onward, with no upper limit. Example: for
     * a time of 12:00:00, a current time of 11:45 is after 11:40 and gives true, while 11:30 gives
     * false. A string that does not match "yyyy-MM-dd HH:mm:ss" gives false.
     */
    public boolean TimeInRange(String displayTime) {
        Calendar calendar1 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            calendar1.setTime(simpleDateFormat.parse(displayTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Calendar calendar2 = Calendar.getInstance();
        // Moving the parsed time back 20 minutes and checking whether now is after it is the same
        // as checking now > time − 20 min.
        calendar1.add(Calendar.MINUTE, -20);
        return(calendar2.after(calendar1));
    }

    /**
     * Each reservation is one group with exactly one child, and getGroup and getChild both return
     * the same Reservation. The list is rebuilt only by loadData, which runs in the constructor
     * and in refresh.
     */
    public class ReservationListAdapter extends BaseExpandableListAdapter {
        private Activity mActivity;
        /**
         * Storage file names of the order files, listed again on each loadData.
         */
        private String orders[];
        /**
         * Parses stored due dates, which must be in this exact pattern; sdf turns them into day,
         * month and time for display.
         */
        private SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM. HH:mm");
        private SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");
        /**
         * Kept sorted by dueDate in ascending order by the insertion loops in loadData.
         */
        ArrayList<Reservation> reservations;

        /**
         * Loads the data before assigning refresh. refresh refers to the list view, so the adapter
         * must be built after listview is found in onCreate.
         */
        public ReservationListAdapter(Activity activity) {
            super();
            mActivity = activity;
            loadData();
            // Reloads the reservations, tells the list the data changed, then collapses every
            // group so that no open child shows a reservation that may have moved to another
            // position.
            refresh = new Runnable() {
                @Override
                public void run() {
                    loadData();
                    notifyDataSetChanged();
                    for(int groupPos = 0; groupPos < getGroupCount(); groupPos++) {
                        listview.collapseGroup(groupPos);
                    }
                }
            };
        }

        /**
         * Rebuilds the reservation list from scratch: matching database rows first, then each
         * order file. Each item is inserted at its sorted position by dueDate. The no-orders text
         * is cleared first and set again only when nothing was loaded.
         */
        public void loadData() {
            TextView noOrdersText = findViewById(R.id.reservationlist_noorders_text);
            noOrdersText.setText("");

            // Files are listed before the database is queried, but they are parsed only after all
            // database rows have been added.
            orders = AppGlobals.AFS.storageListFiles("order_");
            reservations = new ArrayList<>();

            Cursor cursor = null;
            try {

                // The same today-only setting as in getReservationsListCount; the database query
                // here has no "dispatch" exclusion and filters by type in the loop below instead.
                if (AppGlobals.Conf.optBoolean("drivingListTodayOnly")) {
                    Log.d("testiii", "show today only");
                    cursor = db.rawQuery("SELECT * FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations) AND DATE(reservations_starttime)=?", new String[]{String.valueOf(AppGlobals.Conf.get("carReg")), ApeFormat.sqlDateFormat().format(new Date())});
                } else {
                    Log.d("testiii", "show all");
                    cursor = db.rawQuery("SELECT * FROM vehicle_reservations WHERE reservations_car_id = ? AND reservations_state < 2 AND reservations_export_system_id NOT IN (SELECT completed_export_system_id FROM completed_reservations)", new String[]{String.valueOf(AppGlobals.Conf.get("carReg"))});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Only reservation types 1, 5, 6, 11, 12, 15 and 16 are listed; rows of any other
                // type are skipped.
                int type = cursor.getInt(cursor.getColumnIndex("reservations_type"));

                if (type == 1 || type == 5 || type == 6 || type == 11 || type == 12 || type == 15 || type == 16) {


                    Reservation res = new Reservation();
                    res.loadCursor(cursor);

                    // Reads the same type column again; ruokakuljetus is true only for type 5.
                    if (cursor.getInt(cursor.getColumnIndex("reservations_type")) == 5) {
                        res.ruokakuljetus = true;
                    } else {
                        res.ruokakuljetus = false;
                    }

                    int pos;

                    // Finds the first item whose dueDate sorts after the new one. With the fixed
                    // "yyyy-MM-dd HH:mm:ss" pattern, comparing the strings gives the same order as
                    // comparing the times. Example: with [10:00, 12:00] on one day, 11:00 goes in
                    // at position 1. A second 12:00 goes after the existing one, so equal times
                    // keep their load order.
                    for (pos = 0; pos < reservations.size(); pos++) {
                        if (res.dueDate.compareTo(reservations.get(pos).dueDate) < 0)
                            break;
                    }

                    reservations.add(pos, res);
                }

                cursor.moveToNext();
            }

            // Each file is parsed on its own. A required tag that is missing makes item(0) return
            // null and the next call throw; the catch then prints the error and leaves that order
            // out, while the other files still load.
            for (int i = 0; i < orders.length; i++) {

                try {
                    Document d = AppGlobals.AFS.storageOpenXmlFile(orders[i]);

                    Reservation res = new Reservation();

                    res.id = d.getElementsByTagName("ID").item(0).getTextContent();
                    // An empty export system id is how the rest of the activity tells file orders
                    // from table rows.
                    res.exportSystemId = "";
                    res.dueDate = d.getElementsByTagName("DUEDATE").item(0)
                            .getTextContent();
                    res.area = d.getElementsByTagName("ALUE").item(0)
                            .getTextContent();
                    res.address = d.getElementsByTagName("OSOITE").item(0)
                            .getTextContent();
                    res.customerName = d.getElementsByTagName("CUST_NAME").item(0).getTextContent();
                    res.customerPhone = d.getElementsByTagName("CUST_PHONE").item(0).getTextContent();
                    res.customerCount = d.getElementsByTagName("CUSTOMERCOUNT").item(0).getTextContent();
                    res.info = d.getElementsByTagName("SELITE").item(0)
                            .getTextContent();

                    res.driver_info = d.getElementsByTagName("DRIVER_INFO").item(0)
                            .getTextContent();
                    res.customerId = d.getElementsByTagName("CUST_ID").item(0)
                            .getTextContent();
                    // A contract price that is not a number throws, and the order is not listed.
                    res.contractPrice = Float.parseFloat(d.getElementsByTagName(
                            "SOPIMUS_HINTA").item(0).getTextContent());


                    res.state = d.getElementsByTagName("STATE").item(0)
                            .getTextContent();
                    // Any LASKUTUS text other than exactly "0" sets billing to true.
                    res.billing = !d.getElementsByTagName("LASKUTUS").item(0)
                            .getTextContent().equals("0");
                    res.selite = d.getElementsByTagName("TUNNISTE").item(0)
                            .getTextContent();

                    res.discount = Float.valueOf(d.getElementsByTagName(
                            "_APE_DISCOUNT").item(0).getTextContent());


                    // Every file order is a non-list reservation, so it gets the detailed child
                    // table, the navigation button and no map button.
                    res.listType = false;
                    res.preOrder = d.getElementsByTagName("ENNAKKO").item(0)
                            .getTextContent().equals("1");

                    res.startLat = d.getElementsByTagName("LAHTO_LATITUDE").item(0).getTextContent();
                    res.startLon = d.getElementsByTagName("LAHTO_LONGITUDE").item(0).getTextContent();
                    if (d.getElementsByTagName("KOHDE_LATITUDE").getLength() > 0) {
                        res.endLat = d.getElementsByTagName("KOHDE_LATITUDE").item(0).getTextContent();
                    }
                    if (d.getElementsByTagName("KOHDE_LONGITUDE").getLength() > 0) {
                        res.endLon = d.getElementsByTagName("KOHDE_LONGITUDE").item(0).getTextContent();
                    }

                    // Orders without an _APECOMM tag are routed through the comm "apecomm0".
                    if (d.getElementsByTagName("_APECOMM").getLength() > 0)
                        res.apecomm = d.getElementsByTagName("_APECOMM").item(0).getTextContent();
                    else {
                        res.apecomm = "apecomm0";
                    }

                    // COMPANY_REA is optional; a missing or empty value gives 0, and that hides
                    // the discount row in the child view.
                    if (d.getElementsByTagName("COMPANY_REA").getLength() > 0
                            && !d.getElementsByTagName("COMPANY_REA").item(0).getTextContent().isEmpty())
                        res.companyDiscount = Float.valueOf(d.getElementsByTagName("COMPANY_REA").item(0).getTextContent());
                    else
                        res.companyDiscount = 0.0f;

                    res.extraFlags = Integer.valueOf(d.getElementsByTagName("EXTRAFLAGS").item(0).getTextContent());
                    res.vip = Integer.valueOf(d.getElementsByTagName("VIP").item(0).getTextContent());

                    // A FEETABLE_TAG that is not a number becomes 0; when the tag is missing, the
                    // field keeps the value it had from the Reservation constructor.
                    if (d.getElementsByTagName("FEETABLE_TAG").getLength() > 0) {
                        try {
                            res.feetableTag = Integer.valueOf(d.getElementsByTagName("FEETABLE_TAG").item(0).getTextContent());
                        } catch (Exception e) {
                            res.feetableTag = 0;
                        }
                    }

                    // Tokens are split on commas without trimming, so in "Inva, TX" the second
                    // token is " TX", which does not match "TX" in the icon checks of
                    // getChildView.
                    if (d.getElementsByTagName("TOKENS").getLength() > 0){
                        List<String> listItems = Arrays.asList(d.getElementsByTagName("TOKENS").item(0).getTextContent().split(","));
                        res.tokens = new ArrayList<>(listItems);
                        Log.wtf("tokens"," " + res.tokens);
                    } else {
                        // The child view reads the tokens of every file order: none here.
                        res.tokens = new ArrayList<>();
                    }

                    // The limo flags decide both whether the drive is a limo drive and whether it
                    // is hourly; limoHourly is left unset for other orders.
                    if (res.extraFlags == Reservation.LIMO_E_HOURLY || res.extraFlags == Reservation.LIMO_S_HOURLY || res.extraFlags == Reservation.LIMO_VITO_HOURLY) {
                        // Hourly limo drive
                        res.limoDrive = true;
                        res.limoHourly = true;
                    } else if (res.extraFlags == Reservation.LIMO_E_P2P || res.extraFlags == Reservation.LIMO_S_P2P || res.extraFlags == Reservation.LIMO_VITO_P2P) {
                        // Point to point limo drive
                        res.limoDrive = true;
                        res.limoHourly = false;
                    } else {
                        // Not limo drive
                        res.limoDrive = false;
                    }

                    int pos;
                    for (pos = 0; pos < reservations.size(); pos++) {
                        if (res.dueDate.compareTo(reservations.get(pos).dueDate) < 0)
                            break;
                    }
                    reservations.add(pos, res);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Reached also when every query or file failed, since those failures are caught and
            // only printed.
            if (reservations.size() == 0)
                noOrdersText.setText("Ei ajoja varattuna.");
        }

        @Override
        public int getGroupCount() {
            return reservations.size();
        }

        /**
         * Every group has exactly one child, the detail view.
         */
        @Override
        public int getChildrenCount(int arg0) {
            return 1;
        }

        @Override
        public Object getGroup(int arg0) {
            return reservations.get(arg0);
        }

        @Override
        public Object getChild(int arg0, int arg1) {
            return reservations.get(arg0);
        }

        @Override
        public long getGroupId(int arg0) {
            return 0;
        }

        @Override
        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Builds a group row. A new view is inflated only when none is passed in; a passed-in view
         * is updated in place, so every visibility, enabled state and listener is set again on
         * each call. In begin-trip mode, the at-customer button must be pressed before the choose
         * button is enabled; choose either returns the reservation (change mode) or starts the
         * drive.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            Log.wtf("tokens","GROUP VIEW STARTED");

            View v;

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1)
                    v = layoutInflater.inflate(R.layout.list_group_reservationlist, null);
                else
                    v = layoutInflater.inflate(R.layout.list_group_reservationlist_day, null);
            } else {
                v = convertView;
            }

            if (beginTrip) {
                TextView cButton = v.findViewById(R.id.reservationlist_choose_button);
                TextView atCustomerBtn = v.findViewById(R.id.reservationlist_choose_button_at_customer);
                cButton.setVisibility(Button.VISIBLE);
                atCustomerBtn.setVisibility(Button.VISIBLE);
                // These enabled states are reset each time the row is bound, so scrolling or a
                // refresh puts the row back to needing an at-customer press first.
                atCustomerBtn.setEnabled(true);
                cButton.setEnabled(false);
                // In meter-drive mode, rows with a contract price or list-type rows have neither
                // button. Example: contractPrice 30 with meterdrive set hides both buttons.
                if (reservations.get(groupPosition).contractPrice > 0
                        && getIntent().getBooleanExtra("meterdrive", false)) {
                    cButton.setVisibility(Button.GONE);
                    atCustomerBtn.setVisibility(Button.GONE);

                }

                if (reservations.get(groupPosition).listType
                        && getIntent().getBooleanExtra("meterdrive", false)) {
                    cButton.setVisibility(Button.GONE);
                    atCustomerBtn.setVisibility(Button.GONE);
                }

                // In change mode list-type rows also have no buttons, and choose calls
                // changeReservation instead of starting a drive.
                if (getIntent().getBooleanExtra("changeReservation", false)) {
                    cButton.setText(getString(R.string.choose));
                    if (reservations.get(groupPosition).listType) {
                        cButton.setVisibility(Button.GONE);
                        atCustomerBtn.setVisibility(Button.GONE);
                    }
                    // Sends order state "8" for the reservation id, then enables choose and
                    // disables itself.
                    atCustomerBtn.setOnClickListener(v1 -> {
                        AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "8");
                        cButton.setEnabled(true);
                        atCustomerBtn.setEnabled(false);
                    });

                    cButton.setOnClickListener(v2 -> {
                        try {
                            // Formats the due date as a date-only string for the same-day check
                            // and for the confirmation message; an unparseable due date jumps to
                            // the catch.
                            String due = ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate));

                            // With orderStartTimeLimit, difference is now minus the due time in
                            // seconds, and the allowed window is −3600 to 7200, that is from one
                            // hour before to two hours after. Example: due 14:00 and now 13:30
                            // gives −1800, which is allowed; now 16:30 gives 9000, which is
                            // refused with a dialog.
                            if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                                Date orderDate = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                                Date currentDate = new Date();
                                long difference = (currentDate.getTime() - orderDate.getTime()) / 1000;

                                if (difference >= -3600 && difference <= 2 * 3600)
                                    changeReservation(reservations.get(groupPosition));
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this);
                                        }
                                    });
                                }
                            } else if (!ApeFormat.dateFormat().format(new Date()).equals(due)) {
                                ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + due + "?", ReservationListActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        changeReservation(reservations.get(groupPosition));
                                    }
                                });
                            } else {
                                changeReservation(reservations.get(groupPosition));
                            }
                        } catch (ParseException e) {
                            log.error(e.getMessage());
                            // In change mode an unparseable due date still changes the
                            // reservation.
                            changeReservation(reservations.get(groupPosition));
                        }
                    });

                } else {
                    // The same at-customer step as in change mode; the choose button enabled by it
                    // starts the drive.
                    atCustomerBtn.setOnClickListener(v1 -> {
                        AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "8");
                        cButton.setEnabled(true);
                        atCustomerBtn.setEnabled(false);
                    });

                    cButton.setOnClickListener(v2 -> {
                        try {
                            String due = ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate));

                            if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                                Date orderDate = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                                Date currentDate = new Date();
                                long difference = (currentDate.getTime() - orderDate.getTime()) / 1000;

                                if (difference >= -3600 && difference <= 2 * 3600)
                                    beginDriveFromParentButton(reservations.get(groupPosition));
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this);
                                        }
                                    });
                                }
                            } else if (!ApeFormat.dateFormat().format(new Date()).equals(due)) {
                                ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + due + "?", ReservationListActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        beginDriveFromParentButton(reservations.get(groupPosition));
                                    }
                                });
                            } else {
                                beginDriveFromParentButton(reservations.get(groupPosition));
                            }
                        } catch (ParseException e) {
                            // Here an unparseable due date is only logged and no drive starts,
                            // unlike the change-mode handler above.
                            log.error(e.getMessage());
                        }
                    });
                }
            }

            // Header texts are the area, the address and the formatted due time; when the due date
            // cannot be parsed, the time text is not set on this call.
            TextView tv = v.findViewById(R.id.reservationlist_header);
            tv.setText(reservations.get(groupPosition).area);

            tv = v.findViewById(R.id.reservationlist_header_extra);
            tv.setText(reservations.get(groupPosition).address);

            tv = v.findViewById(R.id.reservationlist_time);
            try {
                tv.setText(sdf.format(origFormat.parse(reservations.get(groupPosition).dueDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Expanded rows get the lighter theme colour; the red checks below run afterwards and
            // override it for started reservations.
            if (isExpanded)
                v.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackgroundBright : R.color.apeLVItemBackgroundBright_Day));
            else
                v.setBackgroundColor(mActivity.getResources().getColor(ApeUtil.getTheme() == 1 ? R.color.apeLVItemBackground : R.color.apeLVItemBackground_Day));

            // Highlight reservations that have already been started
            if (reservations.get(groupPosition).exportSystemId.equals("") && (reservations.get(groupPosition).state.equals("5") || reservations.get(groupPosition).state.equals("8") || reservations.get(groupPosition).state.equals("7")))
                v.setBackgroundColor(Color.parseColor("#33ff0000"));

            // Table rows count as started in state "1", the state the start and change paths write
            // into the database.
            if (!reservations.get(groupPosition).exportSystemId.equals("") && reservations.get(groupPosition).state.equals("1"))
                v.setBackgroundColor(Color.parseColor("#33ff0000"));
            return v;
        }

        /**
         * Builds the detail view for a reservation: buttons depending on the mode, a token icon
         * row and a label and value table. Like the group view, it updates a passed-in view in
         * place, so the table is cleared and every button state and listener is set again on each
         * call.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View v;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1)
                    v = layoutInflater.inflate(R.layout.list_reservation_item, null);
                else
                    v = layoutInflater.inflate(R.layout.list_reservation_item_day, null);
            } else {
                v = convertView;
            }

            // The list button is used only for list-type reservations; for others it is hidden
            // inside the detail-table Runnable.
            final Button cListButton = v.findViewById(R.id.reservation_list_listbutton);
            final Button releaseButton = v.findViewById(R.id.reservationListReleaseButton);
            final Button cNavButton = v.findViewById(R.id.reservation_list_navibutton);
            final Button childBtnBegin = v.findViewById(R.id.reservationlist_child_beginbutton);
            Button childBtnAtCustomer = v.findViewById(R.id.reservationlist_child_atCustomer);
            Button childBtnGoing = v.findViewById(R.id.reservationlist_child_goingTOCustomer);
            Button cMapButton = v.findViewById(R.id.reservationlist_mapbutton);
            Button cSignButton = v.findViewById(R.id.reservationlist_signtablebutton);

            ConstraintLayout lRow = v.findViewById(R.id.reservation_list_buttonrow);

            // The child progress sequence starts with only the going button enabled: going enables
            // at-customer, and at-customer enables begin. Rebinding the view resets it to the
            // first step.
            childBtnBegin.setEnabled(false);
            childBtnAtCustomer.setEnabled(false);
            childBtnGoing.setEnabled(true);

            // With hideButtonRow the whole row is hidden and the nameboard button gets no
            // listener.
            if (getIntent().getBooleanExtra("hideButtonRow", false)) {
                lRow.setVisibility(View.GONE);
            } else {
                cSignButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a nameboard dialog prefilled from the customer name, then passes
                        // the text and colour to SignActivity.
                        final Dialog signDialog = new Dialog(ReservationListActivity.this);
                        signDialog.setTitle(getString(R.string.give_nameboard_text));
                        signDialog.setContentView(R.layout.dialog_nameboard);

                        String customer = reservations.get(groupPosition).customerName;

                        Button ok = signDialog.findViewById(R.id.nameboard_ok);
                        Button cancel = signDialog.findViewById(R.id.nameboard_cancel);
                        final EditText text = signDialog.findViewById(R.id.nameboard_text);
                        final RadioGroup group = signDialog.findViewById(R.id.nameboard_colors);

                        log.debug("Customer" + customer);

                        // Only the first two "/"-separated parts of the name are used, joined
                        // without a separator; for "A/B/C" the field starts as "AB", and for a
                        // null name it starts empty.
                        String normalText = "";
                        if (customer != null) {
                            StringTokenizer namesGivenMore = new StringTokenizer(customer, "/");
                            String normalName = "";
                            if (namesGivenMore.hasMoreTokens())
                                normalName = namesGivenMore.nextToken();

                            String companyName = "";
                            if (namesGivenMore.hasMoreTokens())
                                companyName = namesGivenMore.nextToken();

                            if (normalName != null)
                                normalText += normalName;

                            if (companyName != null)
                                normalText += companyName;
                        }

                        text.setText(normalText);

                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                signDialog.cancel();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v2) {
                                // A blank text, including one with only spaces, shows a toast and
                                // keeps the dialog open.
                                if (text.getText().toString().trim().isEmpty()) {
                                    Toast.makeText(ReservationListActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
                                } else {

                                    RadioButton selected = signDialog.findViewById(group.getCheckedRadioButtonId());

                                    // The chosen colour is read from the checked radio button's
                                    // background, which is cast to ColorDrawable.
                                    int color = ((ColorDrawable) selected.getBackground()).getColor();

                                    Intent signIntent = new Intent(ReservationListActivity.this, SignActivity.class);

                                    signIntent.putExtra("nameboardText", text.getText().toString());
                                    signIntent.putExtra("textColor", color);

                                    startActivity(signIntent);
                                    signDialog.dismiss();
                                }
                            }
                        });

                        signDialog.show();
                    }
                });
            }

            // The map button is shown only for list-type reservations and opens MapsActivity with
            // the reservation.
            if (reservations.get(groupPosition).listType) {
                cMapButton.setVisibility(View.VISIBLE);
                cMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapsActivityIntent = new Intent(getApplicationContext(), MapsActivity.class);
                        mapsActivityIntent.putExtra("reservation", (Serializable) reservations.get(groupPosition));
                        startActivity(mapsActivityIntent);
                    }
                });
            } else {
                cMapButton.setVisibility(View.GONE);
            }

            // Outside begin-trip mode the child view drives the progress steps and offers
            // navigation and release; in begin-trip mode these buttons are hidden in the else
            // branch below.
            if (!beginTrip) {
                childBtnBegin.setVisibility(Button.VISIBLE);

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Going to the customer stops order acceptance, sets car state 7 and sends
                        // order state "7"; the values are passed as they are.
                        AppGlobals.TDS.setAcceptingOrders(false);
                        AppGlobals.TDS.setCarState(7);
                        AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "7");
                        childBtnBegin.setEnabled(false);
                        childBtnAtCustomer.setEnabled(true);
                        childBtnGoing.setEnabled(false);
                    }

                };

                childBtnGoing.setOnClickListener(listener);

                childBtnAtCustomer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // At the customer: sends order state "8" and enables only the begin
                        // button.
                        AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).sendOrderStateInfoToServer(reservations.get(groupPosition).id, "8");
                        childBtnBegin.setEnabled(true);
                        childBtnAtCustomer.setEnabled(false);
                        childBtnGoing.setEnabled(false);
                    }

                });

                childBtnBegin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        try {
                            // Begin uses the same time checks as the group choose button, but
                            // calls beginDriveFromChildButton.
                            String due = ApeFormat.dateFormat().format(ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate));

                            if (AppGlobals.Conf.optBoolean("orderStartTimeLimit")) {
                                Date orderDate = ApeFormat.sqlDateTimeFormat().parse(reservations.get(groupPosition).dueDate);
                                Date currentDate = new Date();
                                long difference = (currentDate.getTime() - orderDate.getTime()) / 1000;

                                if (difference >= -3600 && difference <= 2 * 3600)
                                    beginDriveFromChildButton(reservations.get(groupPosition));
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApeAndroid.showDialogOk("Huom!", "Voit aloittaa ajon tuntia ennen tai kahta tuntia jälkeen tilauksen ajankohdan!", ReservationListActivity.this);
                                        }
                                    });
                                }
                            } else if (!ApeFormat.dateFormat().format(new Date()).equals(due)) {
                                ApeAndroid.showDialog2Input("Huom!", "Valittu tilaus ei ole aikataulutettu tälle päivälle! Oletko aivan varma, että haluat ajaa kyseisen tilauksen, joka on päivätty " + due + "?", ReservationListActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        beginDriveFromChildButton(reservations.get(groupPosition));
                                    }
                                });
                            } else {
                                beginDriveFromChildButton(reservations.get(groupPosition));
                            }
                        } catch (ParseException e) {
                            // An unparseable due date still starts the drive from the child
                            // button.
                            log.error(e.getMessage());
                            beginDriveFromChildButton(reservations.get(groupPosition));
                        }

                    }
                });

                // Navigation target: the pickup coordinates unless either is exactly "0", then the
                // address if it is not blank, otherwise no button. Example: "60.1" and "24.9" give
                // "60.1,24.9"; a latitude of "0" falls back to the address. A value such as "0.0"
                // is not equal to "0" and is used as a coordinate.
                if (!reservations.get(groupPosition).listType) {
                    String destination;
                    if (!reservations.get(groupPosition).startLat.equals("0") && !reservations.get(groupPosition).startLon.equals("0")) {
                        // Navigating only to coordinates
                        destination = reservations.get(groupPosition).startLat + "," + reservations.get(groupPosition).startLon;
                        cNavButton.setVisibility(Button.VISIBLE);
                    } else if (!reservations.get(groupPosition).address.trim().equals("")) {
                        // Navigating to address
                        destination = reservations.get(groupPosition).address;
                        cNavButton.setVisibility(Button.VISIBLE);
                    } else {
                        // No navigation string available
                        cNavButton.setVisibility(Button.GONE);
                        destination = "";
                    }

                    Log.d("testi", "destination: " + destination);

                    final String finalDestination = destination;

                    cNavButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Uses a google.navigation URI aimed at the Google Maps app's
                                // class. A toast is shown when nothing can handle it, and an error
                                // dialog when building or starting the intent throws.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + finalDestination));
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Navigointisovellusta ei löytynyt!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                ApeAndroid.showDialogOk(R.string.error_title, R.string.error_starting_navi, ReservationListActivity.this);
                            }
                        }
                    });
                } else
                    cNavButton.setVisibility(Button.GONE);

                // This handler is set again every time a child view is built, on the comm of its
                // reservation, which the release is sent through; the last one set replaces
                // earlier ones. It closes the progress dialog shown by the release confirmation
                // and reloads the list.
                AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).setOrderReleasehandler(new IApeCommHandler() {

                    @Override
                    public void handleOrderRelease(String id) {
                        progressDialog.cancel();
                        log.info("Releasing and deleting order " + id);
                        // The file is deleted under the apecomm of the reservation captured by the
                        // most recently built child view of this comm.
                        AppGlobals.AFS.storageDeleteFile("order_", id, reservations.get(groupPosition).apecomm);
                        runOnUiThread(refresh);
                    }
                });
                // Only file orders can be released. The button is hidden, keeping its space, when
                // the cCompanyName setting matches one specific configured name and TimeInRange is
                // true, that is from 20 minutes before the due time onward.
                if (reservations.get(groupPosition).exportSystemId.equals("")) {
                    if (AppGlobals.Conf.optString("cCompanyName", "").equals("Esimerkkikyyti Oy") && TimeInRange(reservations.get(groupPosition).dueDate))
                        releaseButton.setVisibility(View.INVISIBLE);
                    else {
                        releaseButton.setVisibility(Button.VISIBLE);
                        releaseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After confirmation, the spinner is shown and the release is sent
                                // through the reservation's comm; the handler set above closes the
                                // spinner and deletes the file when the release completes. An
                                // exception while sending is only logged, so the spinner stays
                                // open.
                                ApeAndroid.showDialog2Input(getString(R.string.release_order), getString(R.string.release_order_warning), parent.getContext(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            progressDialog.show();
                                            String id = reservations.get(groupPosition).id;
                                            AppGlobals.Comm.get(reservations.get(groupPosition).apecomm).sendReleaseTdsOrder(id);
                                        } catch (Exception e) {
                                            log.error("releaseOrder", e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // Orders with an export system id get no release button
                } else {
                    releaseButton.setVisibility(Button.GONE);
                }
            } else {
                childBtnBegin.setVisibility(Button.GONE);
                cNavButton.setVisibility(Button.GONE);
                releaseButton.setVisibility(Button.GONE);
                childBtnAtCustomer.setVisibility(Button.GONE);
            }

            final TableLayout tl;

            tl = v.findViewById(R.id.reservationlist_child_table);
            // A passed-in view still holds rows from its previous reservation, so the table is
            // emptied before new rows are added.
            tl.removeAllViews();


            // getChildView runs on the UI thread, where runOnUiThread runs a Runnable at once, so
            // the token row is added before the detail rows added below.
            runOnUiThread(() -> {
                TableRow row = new TableRow(getApplicationContext());
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT;
                // For list-type reservations the token row is added empty; for others it starts
                // with a label and then one icon per known token.
                if (!reservations.get(groupPosition).listType) {
                    TextView mainText = new TextView(ReservationListActivity.this);
                    mainText.setText("Tilausparametrit:");
                    mainText.setGravity(Gravity.RIGHT);
                    mainText.setPadding(0,0,10,0);
                    mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReservationListActivity.this.getResources().getDimension(R.dimen.global_text_size_dlg));
                    if (ApeUtil.getTheme() == 1)
                        mainText.setTextColor(getResources().getColor(R.color.apeTextBright));
                    else
                        mainText.setTextColor(getResources().getColor(R.color.apeTextBright_Day));

                    row.addView(mainText);
                    Log.wtf("tokens", "order tokens " + reservations.get(groupPosition).tokens);

                    // Each icon is added only when the exact token string is present; the icons
                    // always appear in the order of these checks, whatever order the tokens were
                    // stored in.
                    if (reservations.get(groupPosition).tokens.contains("Inva")) {

                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.token_inva);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                    if (reservations.get(groupPosition).tokens.contains("TX")) {
                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.ic_taxi);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                    if (reservations.get(groupPosition).tokens.contains("Paarit")) {
                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.ic_stretcher);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                    if (reservations.get(groupPosition).tokens.contains("Pyoratuoli")) {
                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.ic_wheelchair);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                    if (reservations.get(groupPosition).tokens.contains("Bussi")) {
                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.ic_bus_small);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                    if (reservations.get(groupPosition).tokens.contains("IsoBussi")) {
                        ImageView tokenImage = new ImageView(getApplicationContext());
                        tokenImage.setImageResource(R.drawable.ic_bus);
                        tokenImage.setPadding(4,4,4,4);
                        tokenImage.setLayoutParams(lp);
                        row.addView(tokenImage);
                    }

                }
                tl.addView(row, new TableLayout.LayoutParams());
            });

            // For reservations that are not list-type: the list button is hidden and contact,
            // time, address, info and price rows are shown; limo drives get extra rows from
            // getOrderExtraPar.
            if (!reservations.get(groupPosition).listType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cListButton.setVisibility(View.GONE);
                        addTableRow("ID:", reservations.get(groupPosition).id, tl);
                        addTableRow("Asiakas:", reservations.get(groupPosition).customerName, tl);
                        addTableRow("Puh:", reservations.get(groupPosition).customerPhone, tl);
                        addTableRow("Henkilöt:", reservations.get(groupPosition).customerCount, tl);
                        try {
                            addTableRow("Noutoaika:", sdf.format(origFormat.parse(reservations.get(groupPosition).dueDate)), tl);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        addTableRow("Nouto:", reservations.get(groupPosition).address, tl);
                        addTableRow("Kohde:", reservations.get(groupPosition).info, tl);
                        addTableRow("Kuljettajan Tiedot:", reservations.get(groupPosition).driver_info, tl);
                        // The label names which limo flag is set; it stays empty for any other
                        // flag value.
                        if (reservations.get(groupPosition).limoDrive) {
                            String flagInfo = "";
                            switch (reservations.get(groupPosition).extraFlags) {
                                case Reservation.LIMO_E_P2P:
                                    flagInfo = "E_POINT_TO_POINT";
                                    break;
                                case Reservation.LIMO_E_HOURLY:
                                    flagInfo = "E_HOURLY";
                                    break;
                                case Reservation.LIMO_S_P2P:
                                    flagInfo = "S_POINT_TO_POINT";
                                    break;
                                case Reservation.LIMO_S_HOURLY:
                                    flagInfo = "S_HOURLY";
                                    break;
                                case Reservation.LIMO_VITO_P2P:
                                    flagInfo = "VITO_POINT_TO_POINT";
                                    break;
                                case Reservation.LIMO_VITO_HOURLY:
                                    flagInfo = "VITO_HOURLY";
                                    break;
                                default:
                                    break;
                            }
                            addTableRow("Tunniste:", flagInfo, tl);
                        }
                        addTableRow("Selite:", reservations.get(groupPosition).selite, tl);
                        // Price rows depend on the hidePrices setting of the "apecomm0" session,
                        // whichever comm the reservation uses.
                        if (!reservations.get(groupPosition).limoDrive) {
                            if (!AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices)
                                addTableRow("Sopimus:", String.valueOf(reservations.get(groupPosition).contractPrice), tl);
                            // The discount row is shown only when the company discount is above 0
                            // and prices are not hidden.
                            if (reservations.get(groupPosition).companyDiscount > 0) {
                                if (!AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices)
                                    addTableRow("Alennus-%:", String.valueOf(reservations.get(groupPosition).companyDiscount), tl);
                                else if (!AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices)
                                    addTableRow("Alennus-%:", String.valueOf(reservations.get(groupPosition).discount), tl);

                            }
                            // extraFlags equal to 1 shows the paid text regardless of the billing
                            // field.
                            if (reservations.get(groupPosition).extraFlags == 1)
                                addTableRow("Laskutuslupa:", getString(R.string.paid), tl);
                            else if (reservations.get(groupPosition).billing)
                                addTableRow("Laskutuslupa:", "Kyllä", tl);
                            else
                                addTableRow("Laskutuslupa:", "Ei", tl);

                            // A VIP value of 1 adds a row noting double prices.
                            if (reservations.get(groupPosition).vip == 1) {
                                addTableRow("VIP-tilaus:", "2x hinnat", tl);
                            }
                        } else if (!reservations.get(groupPosition).limoExtraParReceived) {
                            TextView timeOrDistanceValue, driversPriceValue;
                            if (reservations.get(groupPosition).limoHourly)
                                timeOrDistanceValue = addTableRow("Aika:", getString(R.string.retrieving), tl);
                            else
                                timeOrDistanceValue = addTableRow("Matka:", getString(R.string.retrieving), tl);

                            driversPriceValue = addTableRow("Summa:", getString(R.string.retrieving), tl);
                            getOrderExtraPar(reservations.get(groupPosition), timeOrDistanceValue, driversPriceValue);
                        } else {

                            if (reservations.get(groupPosition).limoHourly) {
                                addTableRow("Aika:", String.valueOf(reservations.get(groupPosition).limoReservedHours) + " h", tl);
                            } else {
                                addTableRow("Matka:", String.valueOf(reservations.get(groupPosition).limoReservedKm) + " km", tl);
                            }

                            addTableRow("Summa:", String.format("%.2f", reservations.get(groupPosition).limoDriversPrice) + " €", tl);
                        }
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addTableRow("ID:", reservations.get(groupPosition).id, tl);
                        try {
                            addTableRow("Lähtöaika:", sdf.format(origFormat.parse(reservations.get(groupPosition).dueDate)), tl);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        addTableRow("Lähtöosoite:", reservations.get(groupPosition).address, tl);
                        if (!AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices)
                            addTableRow("Sopimushinta:", "" + reservations.get(groupPosition).contractPrice, tl);
                        if (reservations.get(groupPosition).extraFlags == 1)
                            addTableRow("Laskutuslupa:", getString(R.string.paid), tl);
                        else if (reservations.get(groupPosition).billing)
                            addTableRow("Laskutuslupa:", "Kyllä", tl);
                        else
                            addTableRow("Laskutuslupa:", "Ei", tl);
                    }
                });

                // The list button opens CustomerListActivity. Before sending, originalRoutePoints
                // is set to the same routePoints value on the shared reservation object.
                cListButton.setVisibility(Button.VISIBLE);
                cListButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CustomerListActivity.class);
                        reservations.get(groupPosition).originalRoutePoints = reservations.get(groupPosition).routePoints;
                        intent.putExtra("reservation", (Serializable) reservations.get(groupPosition));
                        startActivity(intent);
                    }
                });
            }

            // Runs last, so in meter-action or change mode these buttons are hidden even if they
            // were made visible earlier in this method.
            if (meterActions || getIntent().getBooleanExtra("changeReservation", false)) {

                childBtnAtCustomer.setVisibility(Button.GONE);
                childBtnGoing.setVisibility(Button.GONE);
                childBtnBegin.setVisibility(Button.GONE);

                v.findViewById(R.id.reservationlist_mapbutton).setVisibility(Button.GONE);
                v.findViewById(R.id.reservation_list_navibutton).setVisibility(Button.GONE);
            }

            return v;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

}
