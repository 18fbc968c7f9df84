/*
 * Shows a reservation's route points as an expandable list, in which the driver marks customers as
 * picked up, delivered or not OK, and destination points are kept in step with the customers bound
 * to them. Each action writes the new state into the shared reservation.routePoints list, sends it
 * through the reservation's comm channel and stores it in SQLite through updateLocalDB.
 * checkSchoolState derives a destination's state from its customers, and openNextRoutepoint then
 * scrolls to and expands the next point that still needs action. A comm callback reloads the
 * points from the database, marks what changed against the original list and refreshes the
 * adapter. The periodic updateBGStuff measures the distance to the expanded point and flags it as
 * reached within 100 metres, and in driving mode the reservation is handed back to the caller on
 * exit.
 */
package fi.dallatra.ape.tds;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.LineDriveActivity;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class CustomerListActivity extends BaseActivity {

    private ExpandableListView listView = null;
    /**
     * Adapter that builds every group and child view straight from reservation.routePoints; any
     * code that changes a point's state or the point list notifies it so the rows are rebuilt.
     */
    private CustomerListAdapter cListAdapter = null;
    /**
     * Taken from the intent in onCreate and changed in place by every action here. Each index in
     * this class, whether group position, tvOK id or samePointIds entry, is a position in
     * reservation.routePoints, and the group position equals the list index.
     */
    private Reservation reservation = null;
    /**
     * Distance label of the child view that getChildView bound most recently. updateBGStuff writes
     * into it, so it is null until a child has been bound, and it follows the last bound view
     * rather than a fixed point.
     */
    private TextView distanceItem = null;
    /**
     * -1 until the first group expands; after that it holds the position of the last expanded
     * group. It is used to collapse that group when another one opens and by updateBGStuff to pick
     * the point to measure. Collapsing a group does not reset it.
     */
    private int lastExpandedPosition = -1;
    /**
     * Radius in metres within which the expanded point counts as reached: a distance of exactly
     * 100 still sets inPOI, while 100.1 clears it.
     */
    private final static int IN_POI_METERS = 100;
    private SQLiteDatabase db = null;
    /**
     * Milliseconds used both as the smooth scroll duration and as the delay before the next group
     * expands, so the group opens as the scroll ends.
     */
    private final static int NEXT_ITEM_DELAY = 2000;
    /**
     * Read from the intent extra "driving". When false, the action block in getChildView is
     * skipped, the clock item is hidden, onCreate does not jump to the next point, listReady shows
     * no dialog and leaving sets no result.
     */
    private boolean driving = false;
    private Logger log = null;

    /**
     * Hidden in onCreateOptionsMenu; selecting it only flips its checked state.
     */
    private MenuItem autoExpand = null;
    private MenuItem clock = null;
    /**
     * Created once by setupClock, shown and hidden by showClockPopup, and dismissed in onDestroy
     * so its window does not outlive the activity.
     */
    private PopupWindow clockPopup = null;
    private View clockView = null;
    private TextView clockText = null;
    /**
     * Pattern of the timestamps stored on route points and in the database; the action handlers
     * format the current time with it and the header parses point times with it.
     */
    private SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Hour-and-minute form of the times shown in the group headers.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Lock shared by the comm change callback and listReady, so a reload of the points and the
     * completeness scan never run at the same time.
     */
    private Object syncObject = null;

    /**
     * Builds the list for the reservation passed in the intent extra "reservation" and registers
     * for its change notifications. The reservation has to be read before the adapter is created,
     * because the adapter constructor reads reservation.area and the points to set the title.
     * syncObject has to exist before the handler is registered, because the handler locks on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        syncObject = new Object();
        // Shared database handle used by updateLocalDB; updateAddressCoordinates fetches its own
        // handle.
        db = AppGlobals.Database.getDatabase();
        log = Logger.getLogger(getLocalClassName());
        // The reservation must be present in the intent: a missing extra leaves it null, and the
        // constructor of the adapter dereferences it.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listView = (ExpandableListView) findViewById(R.id.customer_listview);
        cListAdapter = new CustomerListAdapter(this);
        listView.setAdapter(cListAdapter);
        // Builds the popup only once; the clock menu item shows and hides it later.
        setupClock();
        driving = getIntent().getBooleanExtra("driving", false);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public void onGroupExpand(final int groupPosition) {
                // Only one group is kept expanded at a time
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    listView.collapseGroup(lastExpandedPosition);
                }
                // Posted so the scroll runs after the list has laid out the expanded child; offset
                // 0 puts the opened group at the top edge.
                listView.post(new Runnable() {

                    public void run() {
                        listView.setSelectionFromTop(groupPosition, 0);
                    }
                });
                // Updated after the collapse above, so that the collapse still uses the previous
                // position.
                lastExpandedPosition = groupPosition;
            }
        });
        // The handler is called with a reservation id and acts only when it matches this
        // reservation's exportSystemId. UI work inside it goes through runOnUiThread. onDestroy
        // removes the handler again.
        AppGlobals.Comm.get(reservation.apecomm).setChangeUpdateSqliteHandler(new IApeCommHandler() {
            @Override
            public void handleChangeUpdateSqlite(String reservationId) {
                // Holding syncObject during the reload keeps listReady, which locks the same
                // object, from scanning a half-replaced list.
                synchronized (syncObject) {
                    if (reservation.exportSystemId.equals(reservationId)) {
                        // checkListChanges reloads the points from the database first, so
                        // checkAllSchoolsStates then derives destination states from the fresh
                        // data.
                        checkListChanges();
                        checkAllSchoolsStates();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitle(
                                        reservation.area
                                                + " ("
                                                + countCustomersInCar(reservation.routePoints)
                                                + " kyydiss\u00e4)");
                                cListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });

        // First pass before anything is shown: mark changed points and bring destination states in
        // line with their customers.
        checkListChanges();
        checkAllSchoolsStates();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cListAdapter.notifyDataSetChanged();
            }
        });
        // In driving mode, opens the first point that needs action at once, with a 0 ms scroll.
        if (driving)
            openNextRoutepoint(0, 0);
    }

    /**
     * The items depend on the mode. The clock is shown only while driving, and the item that
     * empties the address cache is hidden while driving. The line drive item appears only when the
     * configuration flag showLineDriveOnCustomerList is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_list, menu);
        autoExpand = menu.findItem(R.id.customerlist_menu_autoexpand);
        autoExpand.setVisible(false);
        if (AppGlobals.Conf.optBoolean("showLineDriveOnCustomerList"))
            menu.findItem(R.id.action_lineDriveOpen).setVisible(true);
        clock = menu.findItem(R.id.action_clock);
        if (!driving)
            clock.setVisible(false);
        if (driving) {
            menu.findItem(R.id.action_empty_addresscache).setVisible(false);
        }
        return true;
    }

    /**
     * In driving mode, Home and Back both return the reservation with RESULT_OK, so the caller
     * receives the point states changed here. Outside driving mode they only finish. The settings
     * item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            if (driving) {
                Intent intent = new Intent();
                intent.putExtra("reservation", reservation);
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        }
        // Only the checked state of the item is flipped here.
        if (id == R.id.customerlist_menu_autoexpand) {
            if (autoExpand.isChecked()) {
                autoExpand.setChecked(false);
            } else {
                autoExpand.setChecked(true);
            }
            return true;
        }
        if (id == R.id.action_clock) {
            showClockPopup();
            return true;
        }
        // The line drive branch does not return, so the item is also passed to the superclass
        // after the activity starts; the map branch returns true.
        if (id == R.id.action_lineDriveOpen) {
            Intent intent = new Intent(getApplicationContext(), LineDriveActivity.class);
            startActivity(intent);
        } else if(id == R.id.customerlist_map) {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            intent.putExtra("reservation", reservation);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same result handling as the Home item: in driving mode the reservation goes back with
     * RESULT_OK before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (driving) {
            Intent intent = new Intent();
            intent.putExtra("reservation", reservation);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Clears the change handler, so the comm channel stops calling into this finished activity
     * with its stale adapter. A popup that is still showing is dismissed, because a PopupWindow
     * left open when its activity ends leaks its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppGlobals.Comm.get(reservation.apecomm).setChangeUpdateSqliteHandler(null);
        if (clockPopup != null && clockPopup.isShowing())
            clockPopup.dismiss();
    }

    /**
     * Walks the view tree depth first and detaches each background drawable's callback, then
     * empties every nested ViewGroup. AdapterViews are skipped because their removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);

        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }

        }
    }

    /**
     * Writes one point's progress columns back to the vehicle_reservations_routepoints row that
     * matches the point id and the reservation's export id. Null fields become SQL NULL, except
     * actualTime, which falls back to the fixed epoch timestamp. The start and stop times are
     * normalised through origFormat before binding.
     */
    private void updateLocalDB(Reservation reservation, int pointId) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The statement is compiled on every call and closed in finally, so it is released even
        // when a time fails to parse.
        SQLiteStatement statement = db
                .compileStatement("UPDATE vehicle_reservations_routepoints SET routepoints_actual_time = ?,routepoints_point_state = ?,routepoints_actual_lat = ?,routepoints_actual_lon = ?,routepoints_actual_brief = ?,routepoints_error_message = ?,routepoints_actual_starttime = ?,routepoints_actual_stoptime = ? WHERE routepoints_id = ? AND reservations_export_system_id = ?");
        try {
            // A null actualTime is stored as the epoch value, parsed and reformatted in the same
            // pattern, so this column never receives NULL from here.
            if (reservation.routePoints.get(pointId).actualTime == null) {
                statement.bindString(1, originalFormat.format(originalFormat
                        .parse("1970-01-01 00:00:00")));
            } else {
                statement.bindString(1, reservation.routePoints.get(pointId).actualTime);

            }
            // pointState, id and exportSystemId go through bindString, which rejects null, so
            // these three must be set on every point passed in.
            statement.bindString(2, reservation.routePoints.get(pointId).pointState);
            if (reservation.routePoints.get(pointId).actualLat == null) {
                statement.bindNull(3);

            } else {

                statement.bindString(3, reservation.routePoints.get(pointId).actualLat);
            }

            if (reservation.routePoints.get(pointId).actualLon == null) {
                statement.bindNull(4);

            } else {

                statement.bindString(4, reservation.routePoints.get(pointId).actualLon);
            }

            if (reservation.routePoints.get(pointId).actualBrief == null) {
                statement.bindNull(5);

            } else {

                statement.bindString(5, reservation.routePoints.get(pointId).actualBrief);
            }

            if (reservation.routePoints.get(pointId).errorMessage == null) {
                statement.bindNull(6);

            } else {

                statement.bindString(6, reservation.routePoints.get(pointId).errorMessage);
            }

            if (reservation.routePoints.get(pointId).actualStartTime == null) {
                statement.bindNull(7);

            } else {

                // Start and stop times are parsed and reformatted with yyyy-MM-dd HH:mm:ss. An
                // empty one (the import stores empty fields as '') is kept as it is. A value that
                // fails to parse throws ParseException before execute, so no column of this point
                // is written.
                statement.bindString(7, reservation.routePoints.get(pointId).actualStartTime.isEmpty() ? "" : originalFormat
                        .format(originalFormat.parse(reservation.routePoints.get(pointId).actualStartTime)));
            }

            if (reservation.routePoints.get(pointId).actualStopTime == null) {
                statement.bindNull(8);

            } else {

                statement.bindString(8, reservation.routePoints.get(pointId).actualStopTime.isEmpty() ? "" : originalFormat
                        .format(originalFormat.parse(reservation.routePoints.get(pointId).actualStopTime)));
            }
            // The WHERE binding: point id together with the reservation's export id, so an equal
            // point id in another reservation's rows is not touched.
            statement.bindString(9, reservation.routePoints.get(pointId).id);
            statement.bindString(10, reservation.exportSystemId);
            statement.execute();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            statement.close();
        }

    }

    /**
     * True when at least one customer bound to this destination (destinationExportId equal to
     * point.exportId) is in state "3", the state countCustomersInCar counts. For example, if the
     * destination's customers are in states "1" and "3", the result is true; if they are in "1"
     * and "2", it is false.
     */
    private boolean exportAllEnabled(RoutePoint point) {
        for (int i = 0; i < reservation.routePoints.size(); i++) {
            if (reservation.routePoints.get(i).destinationExportId.equals(point.exportId)
                    && reservation.routePoints.get(i).pointState.equals("3")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as any point is in state "3" or "0". Otherwise the list counts as
     * finished, which is also true for an empty list, and in driving mode a dialog is shown whose
     * OK returns the reservation with RESULT_OK and finishes. Each call that finds the list
     * complete shows the dialog again. getChildView calls this at the end of every destination
     * bind.
     */
    private boolean listReady() {
        synchronized (syncObject) {
            for (int i = 0; i < reservation.routePoints.size(); i++) {
                if (reservation.routePoints.get(i).pointState.equals("3")
                        || reservation.routePoints.get(i).pointState.equals("0")) {
                    return false;
                }
            }
            if (driving)
                ApeAndroid.showDialogOk("Lista valmis", "Ajolista valmis, suljetaan listan\u00e4kym\u00e4.",
                        this, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.putExtra("reservation", reservation);
                                setResult(RESULT_OK, intent);
                                dialog.dismiss();
                                finish();
                            }
                        });
            return true;
        }
    }

    /**
     * Reloads the points with reservation.loadCursor(null) and compares each one by id with
     * originalRoutePoints, filling changed and changeInfo. A point whose id is not among the
     * originals is flagged as new and not checked further. A state difference is flagged in two
     * cases only: a customer point (non-empty destinationExportId) that is now "-1", or one that
     * went from "-1" back to "0". A differing time is always flagged. changeInfo is cleared on
     * each pass, while changed is only ever set to true here.
     */
    private void checkListChanges() {
        try {
            reservation.loadCursor(null);
            // Ids of the original points, in the same order, so that indexOf maps a current point
            // to its original. If an id occurs twice, the first original wins.
            ArrayList<String> originalIds = new ArrayList<String>();
            for (int i = 0; i < reservation.originalRoutePoints.size(); i++) {
                originalIds.add(reservation.originalRoutePoints.get(i).id);
            }
            for (int i = 0; i < reservation.routePoints.size(); i++) {
                RoutePoint point = reservation.routePoints.get(i);
                reservation.routePoints.get(i).changeInfo = "";
                if (!originalIds.contains(reservation.routePoints.get(i).id)) {
                    reservation.routePoints.get(i).changed = true;
                    reservation.routePoints.get(i).changeInfo += "Uusi oppilaan nouto";
                    log.debug("{ " + point.id + " " + point.pointState + " } Uusi nouto");
                    continue;
                }
                // Compared against the original copy of the same id, so the test is against the
                // state at load time, not the state of the previous pass.
                if (!reservation.originalRoutePoints.get(originalIds
                        .indexOf(reservation.routePoints.get(i).id)).pointState
                        .equals(reservation.routePoints.get(i).pointState)) {
                    if (reservation.routePoints.get(i).pointState.equals("-1")
                            && !reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                        reservation.routePoints.get(i).changed = true;
                        reservation.routePoints.get(i).changeInfo += "Oppilaan nouto peruttu";
                        log.debug("{ " + point.id + " " + point.pointState + " } Nouto peruttu");
                    } else if (reservation.routePoints.get(i).pointState.equals("0")
                            && reservation.originalRoutePoints.get(originalIds
                                    .indexOf(reservation.routePoints.get(i).id)).pointState.equals("-1")
                            && !reservation.routePoints.get(i).destinationExportId.isEmpty()) {
                        reservation.routePoints.get(i).changed = true;
                        reservation.routePoints.get(i).changeInfo += "Oppilaan tila muuttunut noudettavaksi";
                        log.debug("{ " + point.id + " " + point.pointState
                                + " } Tila muuttunut noudettavaksi");
                    }

                }
                // A pickup time that differs is reported as the old and new clock times with an
                // arrow between them, on a new line when state text is already present. If either
                // time fails to parse, changed is still set but no time text is added.
                if (!reservation.originalRoutePoints
                        .get(originalIds.indexOf(reservation.routePoints.get(i).id)).time
                        .equals(reservation.routePoints.get(i).time)) {
                    reservation.routePoints.get(i).changed = true;
                    try {
                        if (!reservation.routePoints.get(i).changeInfo.isEmpty())
                            reservation.routePoints.get(i).changeInfo += "\n";
                        reservation.routePoints.get(i).changeInfo += "Noutoaika muuttunut "
                                + ApeFormat.clockFormat().format(
                                        ApeFormat.sqlDateTimeFormat().parse(
                                                reservation.originalRoutePoints.get(originalIds
                                                        .indexOf(reservation.routePoints.get(i).id)).time))
                                + " -> "
                                + ApeFormat.clockFormat().format(
                                        ApeFormat.sqlDateTimeFormat().parse(
                                                reservation.routePoints.get(i).time));
                        log.debug("{ " + point.id + " " + point.pointState
                                + " } Noutoaika muuttunut");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the next point needing action: a point in state "0", or a type 1 point in state "3".
     * It searches from i to the end, then from the start, and scrolls to and expands the match
     * over ms milliseconds. It returns at once when listReady reports the list done, which in
     * driving mode also raises the finish dialog. For example, with states "1","1","0" and i = 1,
     * the forward pass finds index 2. With states "0","1","1" and i = 2, the forward pass finds
     * nothing and the second pass picks index 0.
     */
    private void openNextRoutepoint(int i, final int ms) {

        try {
            if (listReady()) {
                return;
            }
            boolean success = false;
            int actionIndex = i;

            // Search forward from the given position first, then from the beginning
            for (int j = i; j < reservation.routePoints.size(); j++) {
                if (reservation.routePoints.get(j).pointState.equals("0")
                        || (reservation.routePoints.get(j).pointState.equals("3") && reservation.routePoints
                                .get(j).routePointType == 1)) {
                    success = true;
                    actionIndex = j;
                    if(!listView.isGroupExpanded(actionIndex)) {
                        // new Handler() binds to the calling thread's looper, so this has to run
                        // on a thread that has one, such as the UI thread. The delayed expand
                        // fires when the scroll of the same length has ended.
                        final Handler h2 = new Handler();
                        final int finalI = j;
                        // Collapses the group at i, the point just handled, which is not always
                        // the group that is open.
                        listView.collapseGroup(i);
                        listView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(finalI,0,ms);        
                            }
                        });
                        
                        h2.postDelayed(new Runnable() {
    
                            @Override
                            public void run() {
                                listView.expandGroup(finalI);
                            }
                        }, ms);
                    }
                    break;
                }
            }
            // Wrap-around pass for points before i, using the same match rule as the forward pass;
            // an already expanded match is left as it is.
            if (!success) {
                for (int j = 0; j < reservation.routePoints.size(); j++) {
                    if (reservation.routePoints.get(j).pointState.equals("0")
                            || (reservation.routePoints.get(j).pointState.equals("3") && reservation.routePoints
                                    .get(j).routePointType == 1)) {
                        success = true;
                        actionIndex = j;
                        if(!listView.isGroupExpanded(actionIndex)) {
                            final Handler h2 = new Handler();
                            final int finalI = j;
                            listView.collapseGroup(i);
                            listView.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listView.smoothScrollToPositionFromTop(finalI,0,ms);        
                                }
                            });
                            
                            h2.postDelayed(new Runnable() {
        
                                @Override
                                public void run() {
                                    listView.expandGroup(finalI);
                                }
                            }, ms);
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("apeerror", e.getMessage());
        }

    }

    /**
     * Saves the current GPS position as the coordinates for the point's street and city in
     * addresscache, with flag "1", sent "0" and the current time. REPLACE removes any existing row
     * that clashes on the table's unique keys before inserting. checkListChanges then reloads the
     * points. Without a usable position, only a toast reports that nothing was stored.
     */
    private void updateAddressCoordinates(RoutePoint point) {

        // A latitude or longitude of exactly 0 counts as no position, even when hasGPSFix is set.
        if (ApeLocationService.hasGPSFix && ApeLocationService.latitude != 0
                && ApeLocationService.longitude != 0) {
            String currentLatitude = String.valueOf(ApeLocationService.latitude);
            String currentLongitude = String.valueOf(ApeLocationService.longitude);
            SQLiteDatabase db = AppGlobals.Database.getDatabase();
            SQLiteStatement statement = db
                    .compileStatement("REPLACE INTO addresscache(street, city, latitude, longitude, flag, sent, timestamp) VALUES (?,?,?,?,?,?,?);");
            statement.bindString(1, point.street);
            statement.bindString(2, point.city);
            statement.bindString(3, currentLatitude);
            statement.bindString(4, currentLongitude);
            statement.bindString(5, "1");
            statement.bindString(6, "0");
            statement.bindString(7, ApeFormat.sqlDateTimeFormat().format(new Date()));

            statement.execute();
            log.info(point.street + ", " + point.city + " updated.");
            checkListChanges();
            Toast.makeText(getApplicationContext(), "Koordinaatit p\u00e4ivitetty.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Koordinaattien p\u00e4ivityst\u00e4 ei tapahtunut. GPS-yhteyskatko?", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Adds one row for point i to a shared-stop table: a name cell coloured by state, a not-OK
     * cell and an OK cell, all three with view id i. Each listener reads its point back through
     * tvOK.getId(). ids is the samePointIds group of the stop, and after an action the list
     * advances from ids.get(0) once pointsReady(ids) holds.
     */
    private void addTableRow(TableLayout customerTable, int i, int type, ArrayList<Integer> ids) {
        TableRow tr = new TableRow(getApplicationContext());
        final TextView tv = new TextView(getApplicationContext());
        final TextView tvOK = new TextView(getApplicationContext());
        final TextView tvNotOK = new TextView(getApplicationContext());
        tvOK.setId(i);
        tv.setId(i);
        tvNotOK.setId(i);
        tv.setBackgroundResource(R.drawable.textarea);
        tv.setPadding(10, 10, 10, 10);
        tvOK.setPadding(40, 10, 40, 10);
        tvNotOK.setPadding(30, 10, 30, 10);
        if (ApeUtil.getTheme() == 1)
            tv.setTextColor(getResources().getColor(R.color.apeTextDarker));
        else
            tv.setTextColor(getResources().getColor(R.color.apeTextDarker_Day));
        // Tapping the name opens that customer's own group in the list.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.expandGroup(tv.getId());
            }
        });
        // States "2" and "-1" colour the name red, "3" blue and "1" green. For "1" the OK cell
        // turns INVISIBLE, which keeps its width, and the not-OK cell is removed, so finished rows
        // stay aligned.
        if (reservation.routePoints.get(i).pointState.equals("2")
                || reservation.routePoints.get(i).pointState.equals("-1"))
            if (ApeUtil.getTheme() == 1)
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListRed));
            else
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListRed_Day));
        else if (reservation.routePoints.get(i).pointState.equals("3")) {
            if (ApeUtil.getTheme() == 1)
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListBlue));
            else
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListBlue_Day));
        } else if (reservation.routePoints.get(i).pointState.equals("1")) {
            if (ApeUtil.getTheme() == 1)
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListGreen));
            else
                tv.setBackgroundColor(getResources().getColor(R.color.apeCustomerListGreen_Day));
            tvOK.setVisibility(View.INVISIBLE);
            tvNotOK.setVisibility(View.GONE);
        }
        tv.setText(reservation.routePoints.get(i).customerName);
        tv.setTextSize(20);
        tvOK.setTextSize(20);
        tvNotOK.setTextSize(20);
        tvOK.setText("OK");
        tvNotOK.setText("Ei OK");
        tvNotOK.setTextColor(Color.RED);
        tvOK.setTextColor(Color.GREEN);
        tvOK.setBackgroundResource(R.drawable.textarea);
        tvNotOK.setBackgroundResource(R.drawable.textarea);
        tr.addView(tv);
        tr.addView(tvNotOK);
        tr.addView(tvOK);
        // Type 1 rows only deliver, so the not-OK cell is removed and OK is wired for states other
        // than "2", "-1" and "0".
        if (type == 1) {
            tvNotOK.setVisibility(View.GONE);
            if (!reservation.routePoints.get(i).pointState.equals("2")
                    && !reservation.routePoints.get(i).pointState.equals("-1")
                    && !reservation.routePoints.get(i).pointState.equals("0")) {
                tvOK.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        reservation.routePoints.get(tvOK.getId()).actualBrief = "OK";
                        reservation.routePoints.get(tvOK.getId()).pointState = "1";
                        reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat
                                .format(new Date());
                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                .valueOf(ApeLocationService.latitude);
                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                .valueOf(ApeLocationService.longitude);
                        // Kilometres driven while this customer was on board: the service's
                        // running total minus the total stored at pickup. For example, startKms
                        // 12.0 and totalDistance 15.5 give 3.5.
                        reservation.routePoints.get(tvOK.getId()).totalKms = ApeLocationService.totalDistance
                                - reservation.routePoints.get(tvOK.getId()).startKms;
                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStop(
                                reservation.routePoints.get(tvOK.getId()).id,
                                reservation.routePoints.get(tvOK.getId()).pointState,
                                reservation.routePoints.get(tvOK.getId()).actualLat,
                                reservation.routePoints.get(tvOK.getId()).actualLon,
                                reservation.routePoints.get(tvOK.getId()).actualStopTime,
                                String.valueOf(reservation.routePoints.get(tvOK.getId()).totalKms),
                                reservation.routePoints.get(tvOK.getId()).actualBrief);
                        updateLocalDB(reservation, tvOK.getId());
                        // Posted to the view's queue, so the recolour and the title count run
                        // after this click handler returns.
                        tv.post(new Runnable() {

                            @Override
                            public void run() {
                                if (ApeUtil.getTheme() == 1)
                                    tv.setBackgroundColor(getResources().getColor(
                                            R.color.apeCustomerListGreen));
                                else tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListGreen_Day));
                                tvOK.setVisibility(View.GONE);
                                setTitle(reservation.area + " ("
                                        + countCustomersInCar(reservation.routePoints) + " kyydiss\u00e4)");
                            }
                        });
                        // The next point opens only when the whole stop is done, so customers who
                        // share a stop are not jumped past one by one.
                        if (pointsReady(ids)) {
                            openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                        }
                    }
                });
            } else {
                tvOK.setVisibility(View.INVISIBLE);
            }
        } else if (type == 0) {
            // Type 0 rows pick up: OK moves the customer to state "3", and a customer who is
            // already in "3" is ignored, so double taps send nothing.
            tvOK.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    RoutePoint point = reservation.routePoints.get(tvOK.getId());
                    if (!point.pointState.equals("3")) {
                        log.debug("{ " + point.id + " " + point.pointState + " } Nouto kodista");
                        reservation.routePoints.get(tvOK.getId()).actualBrief = "Noudettu";
                        reservation.routePoints.get(tvOK.getId()).pointState = "3";
                        reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat
                                .format(new Date());
                        // The running distance at pickup; the delivery later subtracts it to get
                        // totalKms.
                        reservation.routePoints.get(tvOK.getId()).startKms = ApeLocationService.totalDistance;
                        reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints
                                .get(i).actualTime;
                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                .valueOf(ApeLocationService.latitude);
                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                .valueOf(ApeLocationService.longitude);
                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(
                                reservation.routePoints.get(tvOK.getId()).id,
                                reservation.routePoints.get(tvOK.getId()).pointState,
                                reservation.routePoints.get(tvOK.getId()).actualLat,
                                reservation.routePoints.get(tvOK.getId()).actualLon,
                                reservation.routePoints.get(tvOK.getId()).actualTime,
                                reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                reservation.routePoints.get(tvOK.getId()).actualBrief);
                        updateLocalDB(reservation, tvOK.getId());
                        tv.post(new Runnable() {

                            @Override
                            public void run() {
                                if (ApeUtil.getTheme() == 1)
                                    tv.setBackgroundColor(getResources().getColor(
                                            R.color.apeCustomerListBlue));
                                else tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListBlue_Day));
                                setTitle(reservation.area + " ("
                                        + countCustomersInCar(reservation.routePoints)
                                        + " kyydiss\u00e4)");
                            }
                        });
                        // A customer's state feeds its destination's state, so the destination at
                        // destinationPosition is derived again right after the change.
                        checkSchoolState(reservation.routePoints.get(tvOK.getId()).destinationPosition);
                        if (pointsReady(ids)) {
                            openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                        }
                    }
                }
            });
            // Not OK marks the customer "2" with start and stop both set to now; a customer who is
            // already in "2" is ignored.
            tvNotOK.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    RoutePoint point = reservation.routePoints.get(tvOK.getId());
                    if (!point.pointState.equals("2")) {
                        log.debug("{ " + point.id + " " + point.pointState + " } -> Ei ok");
                        reservation.routePoints.get(tvOK.getId()).actualBrief = "EI OK";
                        reservation.routePoints.get(tvOK.getId()).pointState = "2";
                        reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat
                                .format(new Date());
                        reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat
                                .format(new Date());
                        reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints
                                .get(i).actualTime;
                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                .valueOf(ApeLocationService.latitude);
                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                .valueOf(ApeLocationService.longitude);
                        AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(
                                reservation.routePoints.get(tvOK.getId()).id,
                                reservation.routePoints.get(tvOK.getId()).pointState,
                                reservation.routePoints.get(tvOK.getId()).actualLat,
                                reservation.routePoints.get(tvOK.getId()).actualLon,
                                reservation.routePoints.get(tvOK.getId()).actualTime,
                                reservation.routePoints.get(tvOK.getId()).actualStartTime,
                                reservation.routePoints.get(tvOK.getId()).actualBrief);
                        updateLocalDB(reservation, tvOK.getId());
                        tv.post(new Runnable() {

                            @Override
                            public void run() {
                                if (ApeUtil.getTheme() == 1)
                                    tv.setBackgroundColor(getResources().getColor(
                                            R.color.apeCustomerListRed));
                                else tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListRed_Day));
                                setTitle(reservation.area + " ("
                                        + countCustomersInCar(reservation.routePoints)
                                        + " kyydiss\u00e4)");
                            }
                        });
                        checkSchoolState(reservation.routePoints.get(tvOK.getId()).destinationPosition);
                        if (pointsReady(ids)) {
                            openNextRoutepoint(ids.get(0), NEXT_ITEM_DELAY);
                        }
                    }
                }
            });
        }
        customerTable.addView(tr);
    }

    /**
     * True when none of the given points is still pending ("0") and none of the type 1 points
     * among them is still on board ("3"). An empty list gives true. Any exception, for example an
     * index outside routePoints, gives false, so the list does not advance.
     */
    private boolean pointsReady(ArrayList<Integer> ids) {
        try {
            for (int i = 0; i < ids.size(); i++) {
                if (reservation.routePoints.get(ids.get(i)).pointState.equals("0"))
                    return false;
                if (reservation.routePoints.get(ids.get(i)).routePointType == 1
                        && reservation.routePoints.get(ids.get(i)).pointState.equals("3"))
                    return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Number of points in state "3", shown in the title. For example, states "3","1","3","0" give
     * 2.
     */
    private int countCustomersInCar(ArrayList<RoutePoint> points) {
        int counter = 0;
        for (int i = 0; i < points.size(); i++) {
            RoutePoint point = points.get(i);
            if (point.pointState.equals("3")) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * State of point i; used for the destination a customer is bound to.
     */
    private String getSchoolStatus(final int i) {
        return reservation.routePoints.get(i).pointState;
    }

    /**
     * Sets the state of point i, sends it with all its progress fields through
     * sendRoutePointStateInfoSchool and stores it in SQLite. The state is assigned first, so if
     * sending or storing fails, only an error is logged and the in-memory state stays changed.
     */
    private void setSchoolStatus(final int i, String status) {
        try {
            reservation.routePoints.get(i).pointState = status;
            AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoSchool(
                    reservation.routePoints.get(i).id,
                    reservation.routePoints.get(i).pointState,
                    reservation.routePoints.get(i).actualLat,
                    reservation.routePoints.get(i).actualLon,
                    reservation.routePoints.get(i).actualTime,
                    reservation.routePoints.get(i).actualStartTime,
                    reservation.routePoints.get(i).actualStopTime,
                    reservation.routePoints.get(i).actualBrief);
            updateLocalDB(reservation, i);
        } catch (Exception e) {
            log.error("error setting school status: " + e.getMessage());
        }
    }

    /**
     * Inflates the clock layout once into a popup that wraps its content, is not focusable and
     * closes on an outside touch. The touch listener lets the user drag it.
     */
    private void setupClock() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                LAYOUT_INFLATER_SERVICE);
        clockView = inflater.inflate(R.layout.popup_clock, null);
        clockPopup = new PopupWindow(
                clockView, // Custom view to show in popup window
                LayoutParams.WRAP_CONTENT, // Width of popup window
                LayoutParams.WRAP_CONTENT, // Window height
                false);
        clockPopup.setOutsideTouchable(true);
        clockPopup.setContentView(clockView);
        clockText = (TextView) clockView.findViewById(R.id.clock_popup);

        // The clock popup can be dragged around the screen
        clockView.setOnTouchListener(new OnTouchListener() {
            // Touch offset inside the popup at ACTION_DOWN. The listener keeps it between events
            // and uses it during the drag.
            int orgX, orgY;
            int offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // Saving the initial touch location
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE: // When the finger is dragged, the popup
                                                  // moves with the latest position.
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        clockPopup.update(offsetX, offsetY, -1, -1, true);
                        break;
                }
                // All touch events are consumed, so the drag is not passed on to views under the
                // popup.
                return true;
            }
        });
    }

    /**
     * Toggles the clock popup on the UI thread. On API 13 and later it opens at half the screen
     * width and 100 px from the top, for example x 540 on a 1080 px wide display. Older versions
     * use 100, 100, because Display.getSize only exists from API 13. The time is set when the
     * popup opens, and a toast explains that the clock can be dragged.
     */
    private void showClockPopup() {
        if (clockPopup != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (clockPopup.isShowing()) {
                        clockPopup.dismiss();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            clockPopup.showAtLocation(listView, Gravity.NO_GRAVITY, width / 2, 100);
                        } else
                            clockPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 100, 100);
                        clockText.setText(ApeFormat.clockFormat().format(new Date()));
                        Toast.makeText(getApplicationContext(),
                                "Voit siirt\u00e4\u00e4 kelloa raahaamalla haluamaasi paikkaan",
                                Toast.LENGTH_LONG).show();
                    }
                }

            });

        }
    }

    /**
     * The shown time changes only on these calls while the popup is open; the popup has no timer
     * of its own.
     */
    @Override
    protected void updateIcons() {
        super.updateIcons();
        if (clockPopup != null && clockPopup.isShowing()) {
            clockText.setText(ApeFormat.clockFormat().format(new Date()));
        }
    }

    /**
     * While driving, measures the distance from the GPS position to the last expanded point and
     * sets inPOI when it is within IN_POI_METERS. On entry, actualTime is stamped with the current
     * time. For a customer point, every point in samePointIds is stamped and flagged; for a
     * destination point, only the point itself. The adapter is notified only when inPOI of the
     * measured point changed, not on every tick. A distance of 2350 m shows as 2.4 km, with the
     * decimal separator of the default locale.
     */
    @Override
    protected void updateBGStuff() {
        super.updateBGStuff();
        try {
            if (driving && lastExpandedPosition != -1) {
                // The value before this update, kept to detect a change of inPOI for the refresh
                // at the end.
                boolean inPOI = reservation.routePoints.get(lastExpandedPosition).inPOI;
                if (ApeLocationService.hasGPSFix) {
                    Location locA = new Location("locA");
                    Location locB = new Location("locB");
                    locA.setLatitude(ApeLocationService.latitude);
                    locA.setLongitude(ApeLocationService.longitude);
                    // The point's coordinates are strings parsed as Float. A non-numeric value
                    // throws, the catch below swallows it, and distance and inPOI stay unchanged
                    // for this tick.
                    locB.setLatitude(Float.valueOf(reservation.routePoints.get(lastExpandedPosition).lat));
                    locB.setLongitude(Float.valueOf(reservation.routePoints.get(lastExpandedPosition).lon));
                    reservation.routePoints.get(lastExpandedPosition).distanceTo = locA
                            .distanceTo(locB);
                    // inPOI clears only when the distance rises above 100 m again. The arrival
                    // stamp is written only where the point was not yet flagged, so staying inside
                    // the radius keeps the first arrival time.
                    if (reservation.routePoints.get(lastExpandedPosition).distanceTo > IN_POI_METERS
                            || !ApeLocationService.hasGPSFix) {
                        reservation.routePoints.get(lastExpandedPosition).inPOI = false;
                    } else if (ApeLocationService.hasGPSFix) {
                        if (!reservation.routePoints.get(lastExpandedPosition).destinationExportId
                                .isEmpty()
                                && reservation.routePoints.get(lastExpandedPosition).destinationExportId != null) {
                            for (int i = 0; i < reservation.routePoints.get(lastExpandedPosition).samePointIds
                                    .size(); i++) {
                                RoutePoint point = reservation.routePoints.get(reservation.routePoints
                                        .get(lastExpandedPosition).samePointIds.get(i));
                                if (!point.inPOI)
                                    point.actualTime = origFormat.format(new Date());
                                point.inPOI = true;
                            }

                        } else {
                            if (!reservation.routePoints.get(lastExpandedPosition).inPOI)
                                reservation.routePoints.get(lastExpandedPosition).actualTime = origFormat
                                        .format(new Date());
                            reservation.routePoints.get(lastExpandedPosition).inPOI = true;
                        }
                    }
                    // distanceTo is in metres, so it is divided by 1000 for one decimal of
                    // kilometres.
                    distanceItem.setText("Matka: "
                            + String.format("%.1f", reservation.routePoints
                                    .get(lastExpandedPosition).distanceTo / 1000) + " km");
                } else {
                    distanceItem.setText("Matka: Ei gps-yhteytt\u00e4");
                }
                if (inPOI != reservation.routePoints.get(lastExpandedPosition).inPOI) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Derives the state of every destination point again, where a destination point is one with an
     * empty destinationExportId, by running checkSchoolState on each.
     */
    private void checkAllSchoolsStates() {
        for (int i = 0; i < reservation.routePoints.size(); i++) {
            RoutePoint point = reservation.routePoints.get(i);
            if (point.destinationExportId.isEmpty() || point.destinationExportId == null) {
                checkSchoolState(i);
            }
        }
    }

    /**
     * Derives destination pid's state from the customers bound to it (destinationExportId equal to
     * its exportId) and returns the state. For a type 0 destination, the scan covers the list up
     * to the next later copy of the same destination. For type 1, it covers the points before pid
     * if the destination appears again later, and the whole list otherwise. A bound customer in
     * state "2" or "-1" changes nothing. If no bound customer gives a state, the destination is
     * cancelled with "-1".
     */
    private String checkSchoolState(final int pid) {

        RoutePoint point = reservation.routePoints.get(pid);
        try {

            // Without any customers bound to this destination the point is cancelled
            boolean disable = true;
            String oldSchoolState = point.pointState;
            // Type 0 scan: a bound customer in "0" makes the destination "0" and ends the scan,
            // and "3" or "1" make it "1". For example, customers "3" then "0" give "0", customers
            // "1" and "2" give "1", and "2" alone gives "-1".
            if (point.routePointType == 0) {
                for (int i = 0; i < reservation.routePoints.size(); i++) {
                    RoutePoint foundPoint = reservation.routePoints.get(i);
                    if (foundPoint.exportId.equals(point.exportId) && i > pid) {
                        break;
                    }
                    if (foundPoint.destinationExportId.equals(point.exportId)) {
                        if (foundPoint.pointState.equals("0")) {
                            disable = false;
                            point.pointState = "0";
                            break;
                        } else if (foundPoint.pointState.equals("3")
                                || foundPoint.pointState.equals("1")) {
                            point.pointState = "1";
                            disable = false;
                        }
                    }
                }
            } else {
                // Where the same destination appears again later, this copy only counts the
                // customers listed before it. For example, a destination at 5 that appears again
                // at 9 scans 0 to 4 here. In this branch "0" and "3" both make the destination
                // "0", and "1" makes it "1".
                int subId = sameSchoolLater(pid) ? pid : reservation.routePoints.size();
                for (int i = 0; i < subId; i++) {
                    RoutePoint foundPoint = reservation.routePoints.get(i);
                    if (foundPoint.destinationExportId.equals(point.exportId)) {
                        if (foundPoint.pointState.equals("0")
                                || foundPoint.pointState.equals("3")) {
                            disable = false;
                            point.pointState = "0";
                            break;
                        } else if (foundPoint.pointState.equals("1")) {
                            point.pointState = "1";
                            disable = false;
                        }
                    }
                }
            }

            // The cancel path sends "-1" without stamping times. Any other change stamps start and
            // stop with the current time and is sent and stored through setSchoolStatus. An
            // unchanged state sends nothing.
            if (disable && !point.pointState.equals("-1")) {
                setSchoolStatus(pid, "-1");
            } else if (!oldSchoolState.equals(point.pointState)) {
                point.actualStartTime = ApeFormat.sqlDateTimeFormat().format(new Date());
                point.actualStopTime = ApeFormat.sqlDateTimeFormat().format(new Date());
                setSchoolStatus(pid, point.pointState);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return point.pointState;
    }

    /**
     * True when any point after pid has the same exportId, meaning this destination is visited
     * again later in the list.
     */
    private boolean sameSchoolLater(int pid) {
        for (int i = pid + 1; i < reservation.routePoints.size(); i++) {
            if (reservation.routePoints.get(i).exportId.equals(reservation.routePoints.get(pid).exportId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each route point into one group that has exactly one child. Group and child views are
     * filled from reservation.routePoints by position on every bind. getGroup and getChild return
     * null, so nothing outside this adapter can read items through them.
     */
    public class CustomerListAdapter extends BaseExpandableListAdapter {

        private Activity mActivity = null;

        /**
         * The title shows the area and the count of points in state "3"; every action handler sets
         * the same title again after a state change.
         */
        public CustomerListAdapter(Activity activity) {
            mActivity = activity;
            setTitle(reservation.area + " (" + countCustomersInCar(reservation.routePoints)
                    + " kyydiss\u00e4)");
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A single detail child per point.
            return 1;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Builds the detail panel of one point: info text and a navigation button and, in driving
         * mode, action buttons whose visibility follows the point's state, type, inPOI and GPS
         * fix. Customer points return after the driving block. Destination points continue to a
         * table with one row per bound customer. Views are recycled, so this method clears the
         * table and hides the export-all and food buttons before it decides what to show.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater infalInflater = (LayoutInflater) mActivity
                        .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1)
                    view = infalInflater.inflate(R.layout.list_customer_item, null);
                else view = infalInflater.inflate(R.layout.list_customer_item_day, null);
            }
            try {
                // The label rebound here becomes the one updateBGStuff writes into, so it follows
                // the child bound last.
                distanceItem = (TextView) view.findViewById(R.id.customerlist_distancetext);
                distanceItem.setText("Matka:");
                final TextView superInfo = (TextView) view
                        .findViewById(R.id.customerlist_superinfo);

                // A new animator is created on each bind, after the one the last bind left on this
                // view is cancelled. With superInfo present, the text fades
                // between white and red over one second, reversing without end.
                Object oldAnim = superInfo.getTag(R.id.customerlist_superinfo);
                if (oldAnim instanceof ValueAnimator)
                    ((ValueAnimator) oldAnim).cancel();
                // The animator starts without a target; setTarget attaches it only when there is
                // text to pulse.
                final ValueAnimator colorAnim = ObjectAnimator.ofInt(null, "textColor", new int[] {
                        Color.WHITE, Color.RED });
                superInfo.setTag(R.id.customerlist_superinfo, colorAnim);
                if (reservation.routePoints.get(groupPosition).superInfo != null
                        && !reservation.routePoints.get(groupPosition).superInfo.equals("")) {
                    superInfo.setVisibility(View.VISIBLE);
                    superInfo.setText(reservation.routePoints.get(groupPosition).superInfo);

                    colorAnim.setTarget(superInfo);
                    colorAnim.setDuration(1000);
                    colorAnim.setEvaluator(new ArgbEvaluator());
                    colorAnim.setRepeatCount(ValueAnimator.INFINITE);
                    colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                    colorAnim.start();
                } else {
                    // With no super info the fresh animator is ended, cancelled and detached, and
                    // the text is hidden, so a recycled view that pulsed before stops pulsing.
                    colorAnim.end();
                    colorAnim.cancel();
                    colorAnim.setTarget(null);
                    superInfo.setVisibility(View.GONE);
                }
                
                final TextView listItemInfo = (TextView) view.findViewById(R.id.customerlist_item);

                String str = "Lis\u00e4tiedot:\n";

                String info = reservation.routePoints.get(groupPosition).info;

                // Blank info shows as "-". info must not be null: a null here ends the bind early
                // through the catch below.
                if (!info.trim().equals(""))
                    str += info;
                else str += "-";

                str += "\n\nOsoite: " + reservation.routePoints.get(groupPosition).street
                        + ", " + reservation.routePoints.get(groupPosition).city;
                str += "\nPuh: " + reservation.routePoints.get(groupPosition).phone;
                // The second phone number is appended only when it is neither null nor empty.
                if (reservation.routePoints.get(groupPosition).phone2 != null)
                    if (!reservation.routePoints.get(groupPosition).phone2.isEmpty())
                        str += ", " + reservation.routePoints.get(groupPosition).phone2;

                // The destination name and phone are added only for type 0 customer points.
                if (!reservation.routePoints.get(groupPosition).destinationExportId.isEmpty()
                        && reservation.routePoints.get(groupPosition).destinationExportId != null
                        && reservation.routePoints.get(groupPosition).routePointType == 0) {
                    str += "\n\nKohde: "
                            + reservation.routePoints.get(groupPosition).destination;
                    str += ", " + reservation.routePoints.get(groupPosition).destinationPhone;
                }
                listItemInfo.setText(str);
                final Button destinationButton = (Button) view
                        .findViewById(R.id.customerlist_destination_button);
                final Button notOkButton = (Button) view
                        .findViewById(R.id.customerlist_notok_button);
                final Button okButton = (Button) view.findViewById(R.id.customerlist_ok_button);
                final Button changeOkButton = (Button) view
                        .findViewById(R.id.customerlist_changeok_button);
                final Button newPickupButton = (Button) view
                        .findViewById(R.id.customerlist_newpickup_button);
                final TableLayout customerTable = (TableLayout) view
                        .findViewById(R.id.customerlist_customers);
                final Button exportAllButton = (Button) view
                        .findViewById(R.id.customerlist_exportall_button);
                final Button naviButton = (Button) view.findViewById(R.id.customerlist_navibutton);
                final Button foodOnboardButton = (Button) view.findViewById(R.id.customerlist_food_onboard_button);

                // Reset for the recycled view: the table is emptied and hidden, and the export-all
                // and food buttons are hidden until a later branch shows them.
                exportAllButton.setVisibility(View.GONE);
                customerTable.removeAllViews();
                customerTable.setVisibility(View.GONE);
                foodOnboardButton.setVisibility(View.GONE);
                // Starts turn-by-turn navigation in the maps app to the point's lat,lon strings,
                // named by explicit package and class.
                naviButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("google.navigation:q="
                                        + reservation.routePoints.get(groupPosition).lat
                                        + ","
                                        + reservation.routePoints.get(groupPosition).lon));
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                });
                if (driving) {
                    // Once the point counts as reached, navigation is no longer offered.
                    if (reservation.routePoints.get(groupPosition).inPOI) {
                        naviButton.setVisibility(View.GONE);
                    } else {
                        naviButton.setVisibility(View.VISIBLE);
                    }

                    // Manual arrival confirmation. The dialog text includes the distance with a
                    // fix, or a no-GPS note without one. On confirm, actualTime is stamped and the
                    // navigation and destination buttons are hidden. A customer at a shared stop
                    // gets the table and the same actualTime copied to the others; a single
                    // customer gets OK, and not-OK as well for type 0. A destination gets its
                    // table, and export-all for type 1 when a bound customer is on board. Only
                    // actualTime records the confirmation, so a later bind decides again from
                    // state and inPOI.
                    destinationButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            String additionalText = "";
                            if (!ApeLocationService.hasGPSFix) {
                                additionalText = getString(R.string.gps_not_working) + " ";
                            } else {
                                additionalText = getString(R.string.gps_distance_to_address) + " "
                                        + String.format("%.1f", reservation.routePoints
                                                .get(groupPosition).distanceTo / 1000) + " km. ";
                            }
                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    additionalText
                                            + getString(R.string.arrival_verification),
                                    CustomerListActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            RoutePoint point = reservation.routePoints
                                                    .get(groupPosition);
                                            log.debug("{ " + point.id + " " + point.pointState
                                                    + " } " + getString(R.string.in_destination));
                                            reservation.routePoints.get(groupPosition).actualTime = origFormat
                                                    .format(new Date());
                                            destinationButton.setVisibility(View.GONE);
                                            naviButton.setVisibility(View.GONE);
                                            if ((!reservation.routePoints.get(groupPosition).destinationExportId
                                                    .isEmpty())
                                                    && reservation.routePoints
                                                            .get(groupPosition).destinationExportId != null) {
                                                if (reservation.routePoints.get(groupPosition).samePointIds
                                                        .size() > 1) {
                                                    customerTable.setVisibility(View.VISIBLE);
                                                    for (int i = 0; i < reservation.routePoints
                                                            .get(groupPosition).samePointIds
                                                            .size(); i++) {
                                                        if (reservation.routePoints.get(groupPosition).samePointIds
                                                                .get(i) != groupPosition) {
                                                            reservation.routePoints
                                                                    .get(reservation.routePoints
                                                                            .get(groupPosition).samePointIds
                                                                            .get(i)).actualTime = reservation.routePoints
                                                                    .get(groupPosition).actualTime;
                                                        }
                                                    }
                                                } else {
                                                    if (reservation.routePoints.get(groupPosition).routePointType == 0)
                                                        notOkButton.setVisibility(View.VISIBLE);
                                                    else notOkButton.setVisibility(View.GONE);
                                                    okButton.setVisibility(View.VISIBLE);
                                                }

                                            } else {
                                                customerTable.setVisibility(View.VISIBLE);
                                                if (reservation.routePoints.get(groupPosition).routePointType == 1) {
                                                    if (exportAllEnabled(reservation.routePoints
                                                            .get(groupPosition))) {
                                                        exportAllButton.setVisibility(View.VISIBLE);
                                                    } else
                                                        exportAllButton.setVisibility(View.GONE);
                                                } else
                                                    exportAllButton.setVisibility(View.GONE);
                                            }
                                            // With a fix, a second dialog offers to store the
                                            // current position as the address coordinates through
                                            // updateAddressCoordinates.
                                            if (ApeLocationService.hasGPSFix) {
                                                ApeAndroid
                                                        .showDialog2Input(
                                                                getString(R.string.caution),
                                                                getString(R.string.current_location_as_address),
                                                                CustomerListActivity.this,
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int id) {
                                                                        updateAddressCoordinates(reservation.routePoints
                                                                                .get(groupPosition));
                                                                        destinationButton
                                                                                .setVisibility(View.GONE);
                                                                    }
                                                                });
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    });
                        }
                    });
                    // Customer points only. A customer alone at its stop gets the single-row
                    // buttons; customers sharing a stop get the table built from samePointIds.
                    if (!reservation.routePoints.get(groupPosition).destinationExportId
                            .isEmpty()) {
                        if (reservation.routePoints.get(groupPosition).samePointIds.size() == 1) {
                            // Pending customer: at the point with a fix, OK is shown, and not-OK
                            // too for type 0. Otherwise a type 0 point gets the destination
                            // button. For type 1 in this branch, OK stays hidden.
                            if (reservation.routePoints.get(groupPosition).pointState.equals("0")) {
                                if (reservation.routePoints.get(groupPosition).inPOI
                                        && ApeLocationService.hasGPSFix) {
                                    destinationButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        notOkButton.setVisibility(View.VISIBLE);
                                        okButton.setVisibility(View.VISIBLE);
                                    } else {
                                        notOkButton.setVisibility(View.GONE);
                                        if (reservation.routePoints.get(groupPosition).pointState
                                                .equals("3"))
                                            okButton.setVisibility(View.VISIBLE);
                                    }
                                    newPickupButton.setVisibility(View.GONE);
                                    changeOkButton.setVisibility(View.GONE);
                                } else {
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0)
                                        destinationButton.setVisibility(View.VISIBLE);
                                    else destinationButton.setVisibility(View.GONE);
                                    notOkButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);
                                    newPickupButton.setVisibility(View.GONE);
                                    changeOkButton.setVisibility(View.GONE);
                                }

                            } else if (!reservation.routePoints.get(groupPosition).pointState
                                    .equals("2")
                                    && !reservation.routePoints.get(groupPosition).pointState
                                            .equals("-1")) {
                                if (reservation.routePoints.get(groupPosition).pointState
                                        .equals("3")) {
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                        destinationButton.setVisibility(View.GONE);
                                        okButton.setVisibility(View.GONE);
                                    } else {
                                        if (reservation.routePoints.get(groupPosition).inPOI
                                                && ApeLocationService.hasGPSFix) {
                                            destinationButton.setVisibility(View.GONE);
                                            okButton.setVisibility(View.VISIBLE);
                                        } else {
                                            destinationButton.setVisibility(View.VISIBLE);
                                            okButton.setVisibility(View.GONE);
                                        }
                                    }
                                    notOkButton.setVisibility(View.GONE);
                                    newPickupButton.setVisibility(View.GONE);
                                    if (reservation.routePoints.get(groupPosition).routePointType == 0)
                                        changeOkButton.setVisibility(View.VISIBLE);
                                    else changeOkButton.setVisibility(View.GONE);
                                } else if (reservation.routePoints.get(groupPosition).pointState
                                        .equals("1")) {
                                    destinationButton.setVisibility(View.GONE);
                                    notOkButton.setVisibility(View.GONE);
                                    okButton.setVisibility(View.GONE);
                                    newPickupButton.setVisibility(View.GONE);
                                    changeOkButton.setVisibility(View.GONE);
                                }
                            } else {
                                destinationButton.setVisibility(View.GONE);
                                notOkButton.setVisibility(View.GONE);
                                okButton.setVisibility(View.GONE);
                                if (reservation.routePoints.get(groupPosition).routePointType == 0)
                                    newPickupButton.setVisibility(View.VISIBLE);
                                else newPickupButton.setVisibility(View.GONE);
                                changeOkButton.setVisibility(View.GONE);
                            }

                            // Type 0 OK is the pickup. It sets state "3", start and stop to now
                            // and startKms to the running distance. The state is set before
                            // openNextRoutepoint, so the search skips this point; sending and
                            // storing follow.
                            if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                okButton.setOnClickListener(new OnClickListener() {

                                    public void onClick(View v) {
                                        RoutePoint point = reservation.routePoints
                                                .get(groupPosition);
                                        log.debug("{ " + point.id + " " + point.pointState
                                                + " } Nouto kodista");
                                        reservation.routePoints.get(groupPosition).actualBrief = "Noudettu";
                                        reservation.routePoints.get(groupPosition).actualLat = String
                                                .valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(groupPosition).actualLon = String
                                                .valueOf(ApeLocationService.longitude);
                                        reservation.routePoints.get(groupPosition).actualStartTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(groupPosition).startKms = ApeLocationService.totalDistance;
                                        reservation.routePoints.get(groupPosition).actualStopTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(groupPosition).pointState = "3";
                                        openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        AppGlobals.Comm.get(reservation.apecomm)
                                                .sendRoutePointStateInfoStart(
                                                        reservation.routePoints.get(groupPosition).id,
                                                        reservation.routePoints
                                                                .get(groupPosition).pointState,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualLat,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualLon,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualTime,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualStartTime,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualBrief);
                                        updateLocalDB(reservation, groupPosition);
                                        setTitle(reservation.area + " ("
                                                + countCustomersInCar(reservation.routePoints)
                                                + " kyydiss\u00e4)");
                                    }

                                });
                            } else if (reservation.routePoints.get(groupPosition).routePointType == 1) {
                                // Type 1 OK is the delivery. It sets state "1", the stop time and
                                // position, and totalKms as the distance since pickup, then
                                // advances and sends a stop message.
                                okButton.setOnClickListener(new OnClickListener() {
    
                                    public void onClick(View v) {
                                        RoutePoint point = reservation.routePoints
                                                .get(groupPosition);
                                        log.debug("{ " + point.id + " " + point.pointState
                                                + " } Purku kotiin");
                                        reservation.routePoints.get(groupPosition).actualBrief = "OK";
                                        reservation.routePoints.get(groupPosition).pointState = "1";
                                        reservation.routePoints.get(groupPosition).actualStopTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(groupPosition).actualLat = String
                                                .valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(groupPosition).actualLon = String
                                                .valueOf(ApeLocationService.longitude);
                                        reservation.routePoints.get(groupPosition).totalKms = ApeLocationService.totalDistance
                                                - reservation.routePoints.get(groupPosition).startKms;
                                        openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        AppGlobals.Comm.get(reservation.apecomm)
                                                .sendRoutePointStateInfoStop(
                                                        reservation.routePoints.get(groupPosition).id,
                                                        reservation.routePoints
                                                                .get(groupPosition).pointState,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualLat,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualLon,
                                                        reservation.routePoints
                                                                .get(groupPosition).actualStopTime,
                                                        String.valueOf(reservation.routePoints
                                                                .get(groupPosition).totalKms),
                                                        reservation.routePoints
                                                                .get(groupPosition).actualBrief);
                                        updateLocalDB(reservation, groupPosition);
                                        setTitle(reservation.area + " ("
                                                + countCustomersInCar(reservation.routePoints)
                                                + " kyydiss\u00e4)");
                                    }
    
                                });
    
                            }

                        } else {
                            newPickupButton.setVisibility(View.GONE);
                            changeOkButton.setVisibility(View.GONE);
                            notOkButton.setVisibility(View.GONE);
                            okButton.setVisibility(View.GONE);
                            addTableRow(
                                    customerTable,
                                    groupPosition,
                                    reservation.routePoints.get(groupPosition).routePointType,
                                    reservation.routePoints.get(groupPosition).samePointIds);
                            for (int i = 0; i < reservation.routePoints
                                    .get(groupPosition).samePointIds.size(); i++) {
                                if (reservation.routePoints.get(groupPosition).samePointIds
                                        .get(i) != groupPosition)
                                    addTableRow(
                                            customerTable,
                                            reservation.routePoints
                                                    .get(groupPosition).samePointIds.get(i),
                                            reservation.routePoints
                                                    .get(reservation.routePoints
                                                            .get(groupPosition).samePointIds
                                                            .get(i)).routePointType,
                                            reservation.routePoints.get(groupPosition).samePointIds);

                            }
                            if (reservation.routePoints.get(groupPosition).inPOI
                                    && ApeLocationService.hasGPSFix) {
                                customerTable.setVisibility(View.VISIBLE);
                                destinationButton.setVisibility(View.GONE);
                            } else {
                                customerTable.setVisibility(View.GONE);
                                destinationButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // After confirmation, puts a customer back to "0" and sends a start message
                    // with the existing times. The bound destination is reopened if needed, and
                    // the list is refreshed so both rows redraw.
                    newPickupButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    getString(R.string.repick_verification) + " "
                                            + reservation.routePoints.get(groupPosition).customerName
                                            + " " + getString(R.string.repick_verification_2),
                                    CustomerListActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            RoutePoint point = reservation.routePoints
                                                    .get(groupPosition);
                                            log.debug("{ " + point.id + " " + point.pointState
                                                    + " } Uusi nouto");
                                            reservation.routePoints.get(groupPosition).actualBrief = "Toimittamatta";
                                            reservation.routePoints.get(groupPosition).pointState = "0";
                                            AppGlobals.Comm.get(reservation.apecomm)
                                                    .sendRoutePointStateInfoStart(
                                                            reservation.routePoints.get(groupPosition).id,
                                                            reservation.routePoints
                                                                    .get(groupPosition).pointState,
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualLat,
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualLon,
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualTime,
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualStartTime,
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualBrief);
                                            updateLocalDB(reservation, groupPosition);
                                            setTitle(reservation.area + " ("
                                                    + countCustomersInCar(reservation.routePoints)
                                                    + " kyydiss\u00e4)");
                                            // The destination must be visited again
                                            if (!getSchoolStatus(reservation.routePoints
                                                    .get(groupPosition).destinationPosition).equals("0")) {
                                                setSchoolStatus(reservation.routePoints
                                                        .get(groupPosition).destinationPosition, "0");
                                            }
                                            CustomerListAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                    // Not OK: sets state "2" with start and stop now, then derives the destination
                    // again before advancing, so the search sees the updated destination state.
                    notOkButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            RoutePoint point = reservation.routePoints
                                    .get(groupPosition);
                            log.debug("{ " + point.id + " " + point.pointState
                                    + " } -> Ei ok");
                            reservation.routePoints.get(groupPosition).actualBrief = "EI OK";
                            reservation.routePoints.get(groupPosition).actualLat = String
                                    .valueOf(ApeLocationService.latitude);
                            reservation.routePoints.get(groupPosition).actualLon = String
                                    .valueOf(ApeLocationService.longitude);
                            reservation.routePoints.get(groupPosition).actualStartTime = origFormat
                                    .format(new Date());
                            reservation.routePoints.get(groupPosition).actualStopTime = origFormat
                                    .format(new Date());
                            reservation.routePoints.get(groupPosition).pointState = "2";
                            checkSchoolState(reservation.routePoints.get(groupPosition).destinationPosition);
                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                            AppGlobals.Comm.get(reservation.apecomm)
                                    .sendRoutePointStateInfoStart(
                                            reservation.routePoints.get(groupPosition).id,
                                            reservation.routePoints
                                                    .get(groupPosition).pointState,
                                            reservation.routePoints
                                                    .get(groupPosition).actualLat,
                                            reservation.routePoints
                                                    .get(groupPosition).actualLon,
                                            reservation.routePoints
                                                    .get(groupPosition).actualTime,
                                            reservation.routePoints
                                                    .get(groupPosition).actualStartTime,
                                            reservation.routePoints
                                                    .get(groupPosition).actualBrief);
                            updateLocalDB(reservation, groupPosition);
                            setTitle(reservation.area + " ("
                                    + countCustomersInCar(reservation.routePoints)
                                    + " kyydiss\u00e4)");
                        }
                    });
                    // Turns a confirmed pickup ("3") back into "2" after a warning dialog. The
                    // message sends position "0","0" and the epoch start time, while the in-memory
                    // point keeps its own values for the local write. The list advances only when
                    // listReady reports it is not finished; when it is finished, listReady has
                    // already shown the finish dialog.
                    changeOkButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ApeAndroid.showDialog2Input(getString(R.string.caution),
                                    "T\u00e4m\u00e4 toiminto muuttaa oppilaan "
                                            + reservation.routePoints.get(groupPosition).customerName
                                            + " OK tilasta -> EI OK tilaan. Hyv\u00e4ksy t\u00e4m\u00e4 ainoastaan jos olet vahingossa kuitannut henkil\u00f6n kyytiin noudon yhteydess\u00e4, vaikka h\u00e4n ei oikeasti tullut kyytiin. Hyv\u00e4ksyt\u00e4\u00e4nk\u00f6 muutos?",
                                    CustomerListActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            RoutePoint point = reservation.routePoints
                                                    .get(groupPosition);
                                            log.debug("{ " + point.id + " " + point.pointState
                                                    + " } Muutettu Ei OK -tilaan");
                                            reservation.routePoints.get(groupPosition).actualBrief = "Muutettu EI OK -tilaan";
                                            reservation.routePoints.get(groupPosition).pointState = "2";
                                            AppGlobals.Comm.get(reservation.apecomm)
                                                    .sendRoutePointStateInfoStart(
                                                            reservation.routePoints.get(groupPosition).id,
                                                            reservation.routePoints
                                                                    .get(groupPosition).pointState,
                                                            "0", "0",
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualTime,
                                                            "1970-01-01 00:00:00",
                                                            reservation.routePoints
                                                                    .get(groupPosition).actualBrief);
                                            checkSchoolState(reservation.routePoints
                                                    .get(groupPosition).destinationPosition);
                                            updateLocalDB(reservation, groupPosition);
                                            setTitle(reservation.area + " ("
                                                    + countCustomersInCar(reservation.routePoints)
                                                    + " kyydiss\u00e4)");
                                            CustomerListAdapter.this.notifyDataSetChanged();
                                            if (!listReady())
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        }
                                    });
                        }
                    });
                }

                // Customer points are done here, the rest handles destination points
                if (reservation.routePoints.get(groupPosition).destinationExportId != null
                        && !reservation.routePoints.get(groupPosition).destinationExportId.isEmpty()) {
                    return view;
                }
                // Destination points do not use the single-row buttons.
                destinationButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                notOkButton.setVisibility(View.GONE);
                foodOnboardButton.setVisibility(View.GONE);

                // When reservation.ruokakuljetus is set while driving, the destination shows only
                // a button that sets every type 1 point in the whole reservation that is not in
                // state "3" to "3", each one sent and stored. The list advances when the
                // destination then derives as "1" or "-1". When the first result is not "1",
                // checkSchoolState runs a second time and sees the state the first call stored.
                if (reservation.ruokakuljetus && driving) {
                    naviButton.setVisibility(View.GONE);
                    customerTable.setVisibility(View.GONE);
                    foodOnboardButton.setVisibility(View.VISIBLE);
                    foodOnboardButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < reservation.routePoints.size(); i++) {
                                RoutePoint point = reservation.routePoints.get(i);
                                if (point.routePointType == 1 && !point.pointState.equals("3")) {
                                    log.debug("{ " + point.id + " " + point.pointState
                                    + " } Ruoka noudettu");
                                    point.actualBrief = "Noudettu";
                                    point.pointState = "3";
                                    point.actualStartTime = origFormat.format(new Date());
                                    point.startKms = ApeLocationService.totalDistance;
                                    point.actualTime = reservation.routePoints.get(groupPosition).actualTime;
                                    point.actualLat = String.valueOf(ApeLocationService.latitude);
                                    point.actualLon = String.valueOf(ApeLocationService.longitude);
                                    AppGlobals.Comm.get(reservation.apecomm).sendRoutePointStateInfoStart(
                                            point.id,
                                            point.pointState,
                                            point.actualLat,
                                            point.actualLon,
                                            point.actualTime,
                                            point.actualStartTime,
                                            point.actualBrief);
                                    updateLocalDB(reservation, i);
                                }
                            }
                            if(checkSchoolState(groupPosition).equals("1")) {
                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                            } else {
                                if(checkSchoolState(groupPosition).equals("-1"))
                                    openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                            }
                        }
                    });
                    return view;
                }

                // The table is shown once the destination is reached, or always when not driving;
                // while driving and not yet there, the destination button is shown.
                if (reservation.routePoints.get(groupPosition).inPOI) {
                    customerTable.setVisibility(View.VISIBLE);
                    destinationButton.setVisibility(View.GONE);
                } else if (driving) {
                    customerTable.setVisibility(View.GONE);
                    destinationButton.setVisibility(View.VISIBLE);
                } else {
                    customerTable.setVisibility(View.VISIBLE);
                    destinationButton.setVisibility(View.GONE);
                }
                newPickupButton.setVisibility(View.GONE);
                changeOkButton.setVisibility(View.GONE);
                // One row for every customer bound to this destination
                for (int i = 0; i < reservation.routePoints.size(); i++) {
                    if (reservation.routePoints.get(i).destinationExportId
                            .equals(reservation.routePoints.get(groupPosition).exportId)) {
                        // Row for bound customer i. Only tv and tvOK take id i, and the listeners
                        // read the point through tvOK.getId().
                        TableRow tr = new TableRow(getApplicationContext());
                        final TextView tv = new TextView(getApplicationContext());
                        tv.setId(i);
                        final TextView tvOK = new TextView(getApplicationContext());
                        final TextView tvNotOK = new TextView(getApplicationContext());
                        tvOK.setId(i);

                        tv.setBackgroundResource(R.drawable.textarea);
                        tv.setPadding(10, 10, 10, 10);
                        tvOK.setPadding(40, 10, 40, 10);
                        tvNotOK.setPadding(30, 10, 30, 10);
                        if (ApeUtil.getTheme() == 1)
                            tv.setTextColor(getResources().getColor(R.color.apeTextDarker));
                        else tv.setTextColor(getResources()
                                .getColor(R.color.apeTextDarker_Day));
                        tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listView.expandGroup(tv.getId());
                            }
                        });
                        // Same colour rule as addTableRow: "2" and "-1" red, "3" blue, "1" green
                        // with OK hidden and not-OK removed.
                        if (reservation.routePoints.get(i).pointState.equals("2")
                                || reservation.routePoints.get(i).pointState.equals("-1"))
                            if (ApeUtil.getTheme() == 1)
                                tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListRed));
                            else tv.setBackgroundColor(getResources().getColor(
                                    R.color.apeCustomerListRed_Day));
                        else if (reservation.routePoints.get(i).pointState.equals("3")) {
                            if (ApeUtil.getTheme() == 1)
                                tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListBlue));
                            else tv.setBackgroundColor(getResources().getColor(
                                    R.color.apeCustomerListBlue_Day));
                        } else if (reservation.routePoints.get(i).pointState.equals("1")) {
                            if (ApeUtil.getTheme() == 1)
                                tv.setBackgroundColor(getResources().getColor(
                                        R.color.apeCustomerListGreen));
                            else tv.setBackgroundColor(getResources().getColor(
                                    R.color.apeCustomerListGreen_Day));
                            tvOK.setVisibility(View.INVISIBLE);
                            tvNotOK.setVisibility(View.GONE);
                        }
                        tv.setText(reservation.routePoints.get(i).customerName);
                        tv.setTextSize(20);
                        tvOK.setTextSize(20);
                        tvNotOK.setTextSize(20);
                        tvOK.setText("OK");
                        tvNotOK.setText("Ei OK");
                        tvNotOK.setTextColor(Color.RED);
                        tvOK.setTextColor(Color.GREEN);

                        tvOK.setBackgroundResource(R.drawable.textarea);
                        tvNotOK.setBackgroundResource(R.drawable.textarea);
                        // At a type 0 destination, customers are picked up: OK sets "3" and not-OK
                        // sets "2", each taking the destination's actualTime. After either, the
                        // destination is derived again, and the list advances when it becomes "1"
                        // or "-1".
                        if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                            tvNotOK.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    RoutePoint point = reservation.routePoints
                                            .get(tvOK.getId());
                                    if (!point.pointState.equals("2")) {
                                        log.debug("{ " + point.id + " " + point.pointState
                                                + " } -> Ei ok");
                                        reservation.routePoints.get(tvOK.getId()).actualBrief = "EI OK";
                                        reservation.routePoints.get(tvOK.getId()).pointState = "2";
                                        reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints
                                                .get(groupPosition).actualTime;
                                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                                .valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                                .valueOf(ApeLocationService.longitude);
                                        AppGlobals.Comm
                                                .get(reservation.apecomm)
                                                .sendRoutePointStateInfoStart(
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).id,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).pointState,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLat,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLon,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualTime,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualStartTime,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualBrief);
                                        updateLocalDB(reservation, tvOK.getId());
                                        tv.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                setTitle(reservation.area
                                                        + " ("
                                                        + countCustomersInCar(reservation.routePoints)
                                                        + " kyydiss\u00e4)");
                                                if (ApeUtil.getTheme() == 1)
                                                    tv.setBackgroundColor(getResources()
                                                            .getColor(R.color.apeCustomerListRed));
                                                else tv.setBackgroundColor(getResources()
                                                        .getColor(R.color.apeCustomerListRed_Day));
                                            }
                                        });
                                        // When the first call does not return "1",
                                        // checkSchoolState is evaluated once more; that second
                                        // call sees the state the first one stored.
                                        if (checkSchoolState(groupPosition).equals("1")) {
                                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        } else {
                                            if (checkSchoolState(groupPosition).equals("-1"))
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        }

                                    }
                                }
                            });
                            tvOK.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    RoutePoint point = reservation.routePoints
                                            .get(tvOK.getId());
                                    if (!point.pointState.equals("3")) {
                                        log.debug("{ " + point.id + " " + point.pointState
                                                + " } Noudettu koulusta");
                                        reservation.routePoints.get(tvOK.getId()).actualBrief = "Noudettu";
                                        reservation.routePoints.get(tvOK.getId()).pointState = "3";
                                        reservation.routePoints.get(tvOK.getId()).actualStartTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(tvOK.getId()).startKms = ApeLocationService.totalDistance;
                                        reservation.routePoints.get(tvOK.getId()).actualTime = reservation.routePoints
                                                .get(groupPosition).actualTime;
                                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                                .valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                                .valueOf(ApeLocationService.longitude);
                                        AppGlobals.Comm
                                                .get(reservation.apecomm)
                                                .sendRoutePointStateInfoStart(
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).id,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).pointState,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLat,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLon,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualTime,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualStartTime,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualBrief);
                                        updateLocalDB(reservation, tvOK.getId());
                                        tv.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (ApeUtil.getTheme() == 1)
                                                    tv.setBackgroundColor(getResources()
                                                            .getColor(R.color.apeCustomerListBlue));
                                                else tv.setBackgroundColor(getResources()
                                                        .getColor(R.color.apeCustomerListBlue_Day));
                                                setTitle(reservation.area
                                                        + " ("
                                                        + countCustomersInCar(reservation.routePoints)
                                                        + " kyydiss\u00e4)");
                                            }
                                        });
                                        if (checkSchoolState(groupPosition).equals("1")) {
                                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        } else {
                                            if (checkSchoolState(groupPosition).equals("-1"))
                                                openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        }
                                    }
                                }
                            });
                        } else if (reservation.routePoints.get(groupPosition).routePointType == 1) {
                            // Delivers every bound customer still in state "3" in one tap: each
                            // becomes "1" with its stop time, position and totalKms, and is sent
                            // and stored. The list advances once the destination derives as "1".
                            exportAllButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    for (int j = 0; j < reservation.routePoints.size(); j++) {
                                        if (reservation.routePoints.get(j).destinationExportId
                                                .equals(reservation.routePoints.get(groupPosition).exportId)
                                                && reservation.routePoints.get(j).pointState
                                                        .equals("3")) {
                                            RoutePoint point = reservation.routePoints
                                                    .get(j);
                                            log.debug("{ " + point.id + " "
                                                    + point.pointState + " } Purku kouluun");
                                            reservation.routePoints.get(j).actualBrief = "OK";
                                            reservation.routePoints.get(j).pointState = "1";
                                            reservation.routePoints.get(j).actualStopTime = origFormat
                                                    .format(new Date());
                                            reservation.routePoints.get(j).actualLat = String
                                                    .valueOf(ApeLocationService.latitude);
                                            reservation.routePoints.get(j).actualLon = String
                                                    .valueOf(ApeLocationService.longitude);
                                            reservation.routePoints.get(j).totalKms = ApeLocationService.totalDistance
                                                    - reservation.routePoints.get(j).startKms;
                                            AppGlobals.Comm
                                                    .get(reservation.apecomm)
                                                    .sendRoutePointStateInfoStop(
                                                            reservation.routePoints.get(j).id,
                                                            reservation.routePoints.get(j).pointState,
                                                            reservation.routePoints.get(j).actualLat,
                                                            reservation.routePoints.get(j).actualLon,
                                                            reservation.routePoints.get(j).actualStopTime,
                                                            String.valueOf(reservation.routePoints
                                                                    .get(j).totalKms),
                                                            reservation.routePoints.get(j).actualBrief);
                                            updateLocalDB(reservation, j);
                                            setTitle(reservation.area
                                                    + " ("
                                                    + countCustomersInCar(reservation.routePoints)
                                                    + " kyydiss\u00e4)");
                                        }
                                    }
                                    if (checkSchoolState(groupPosition).equals("1")) {
                                        openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                    }

                                }
                            });

                            // For an unfinished type 1 destination, the state is derived during
                            // the bind, which may send and store a change. Export-all is shown
                            // only if the destination is still not "1", a bound customer is on
                            // board and the point is reached.
                            if (!reservation.routePoints.get(groupPosition).pointState
                                    .equals("1")) {
                                if (!checkSchoolState(groupPosition).equals("1"))
                                    if (exportAllEnabled(reservation.routePoints
                                            .get(groupPosition))
                                            && reservation.routePoints.get(groupPosition).inPOI) {
                                        exportAllButton.setVisibility(View.VISIBLE);
                                    } else
                                        exportAllButton.setVisibility(View.GONE);
                                else exportAllButton.setVisibility(View.GONE);
                                // Per-row delivery: sets state "1", position and totalKms, sends a
                                // stop message, advances when the destination derives as "1", then
                                // stores the point and recolours the row green.
                                tvOK.setOnClickListener(new OnClickListener() {

                                    public void onClick(View v) {
                                        RoutePoint point = reservation.routePoints
                                                .get(tvOK.getId());
                                        log.debug("{ " + point.id + " " + point.pointState
                                                + " } Purku kouluun");
                                        reservation.routePoints.get(tvOK.getId()).actualBrief = "OK";
                                        reservation.routePoints.get(tvOK.getId()).pointState = "1";
                                        reservation.routePoints.get(tvOK.getId()).actualStopTime = origFormat
                                                .format(new Date());
                                        reservation.routePoints.get(tvOK.getId()).actualLat = String
                                                .valueOf(ApeLocationService.latitude);
                                        reservation.routePoints.get(tvOK.getId()).actualLon = String
                                                .valueOf(ApeLocationService.longitude);
                                        reservation.routePoints.get(tvOK.getId()).totalKms = ApeLocationService.totalDistance
                                                - reservation.routePoints.get(tvOK.getId()).startKms;
                                        AppGlobals.Comm.get(reservation.apecomm)
                                                .sendRoutePointStateInfoStop(
                                                        reservation.routePoints.get(tvOK.getId()).id,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).pointState,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLat,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualLon,
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualStopTime,
                                                        String.valueOf(reservation.routePoints
                                                                .get(tvOK.getId()).totalKms),
                                                        reservation.routePoints
                                                                .get(tvOK.getId()).actualBrief);
                                        if (checkSchoolState(groupPosition).equals("1"))
                                            openNextRoutepoint(groupPosition, NEXT_ITEM_DELAY);
                                        updateLocalDB(reservation, tvOK.getId());
                                        tv.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (ApeUtil.getTheme() == 1)
                                                    tv.setBackgroundColor(getResources()
                                                            .getColor(R.color.apeCustomerListGreen));
                                                else tv.setBackgroundColor(getResources()
                                                        .getColor(R.color.apeCustomerListGreen_Day));
                                                tvOK.setVisibility(View.GONE);
                                                setTitle(reservation.area
                                                        + " ("
                                                        + countCustomersInCar(reservation.routePoints)
                                                        + " kyydiss\u00e4)");
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        // Action cells are added only while driving. A type 0 destination gets
                        // not-OK and OK for each customer; a type 1 destination gets OK, and only
                        // for customers still in state "3".
                        tr.addView(tv);
                        if (driving) {
                            if (reservation.routePoints.get(groupPosition).routePointType == 0) {
                                tr.addView(tvNotOK);
                                tr.addView(tvOK);
                            } else if (reservation.routePoints.get(groupPosition).routePointType == 1
                                    && reservation.routePoints.get(i).pointState.equals("3")) {
                                tr.addView(tvOK);
                            }
                        }
                        customerTable.addView(tr);

                    }
                }
                // Every destination bind ends with the completeness check, which in driving mode
                // raises the finish dialog when nothing is left to do.
                listReady();
            } catch (Exception ex2) {
                Log.e("apeerror", ex2.getMessage());
            }

            return view;
        }

        /**
         * One group per route point, in list order.
         */
        @Override
        public int getGroupCount() {
            return reservation.routePoints.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Builds the header of one point: the pickup time, the destination time for type 0, a type
         * prefix, the name with a count, a change icon and state colouring. Views are recycled, so
         * strike-through is set or cleared and the status icon shown or hidden on every bind.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater infalInflater = (LayoutInflater) mActivity
                        .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ApeUtil.getTheme() == 1)
                    view = infalInflater.inflate(R.layout.list_group, null);
                else view = infalInflater.inflate(R.layout.list_group_day, null);
            }
            try {
                TextView lblListHeaderTime = (TextView) view
                        .findViewById(R.id.lblListHeaderTime);
                TextView lblListHeaderTime2 = (TextView) view
                        .findViewById(R.id.lblListHeaderTime2);

                try {
                    // If a time fails to parse, the exception is only printed and the label keeps
                    // the text it had on the recycled view.
                    lblListHeaderTime.setText(sdf.format(origFormat
                            .parse(reservation.routePoints.get(groupPosition).time)));
                    // The destination time shows only for type 0 points that have one; INVISIBLE
                    // keeps the space, so the headers stay aligned.
                    if (!reservation.routePoints.get(groupPosition).destinationTime.isEmpty()
                            && reservation.routePoints.get(groupPosition).routePointType == 0) {
                        lblListHeaderTime2.setVisibility(View.VISIBLE);
                        lblListHeaderTime2.setText(" - "
                                + sdf.format(origFormat
                                        .parse(reservation.routePoints.get(groupPosition).destinationTime)));
                    } else {
                        lblListHeaderTime2.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }

                TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);

                // Type 0 points get "N " and other types "P ".
                String typePrefix = reservation.routePoints.get(groupPosition).routePointType == 0 ? "N "
                        : "P ";
                // A count above 1 is appended in brackets, for example a pointCount of 3 adds "
                // (3)"; a count of 1 adds nothing.
                String pointCount = reservation.routePoints.get(groupPosition).pointCount > 1 ? " ("
                        + String.valueOf(reservation.routePoints.get(groupPosition).pointCount)
                        + ")"
                        : "";
                lblListHeader.setText(typePrefix
                        + reservation.routePoints.get(groupPosition).customerName + pointCount);

                ImageView statusImage = (ImageView) view.findViewById(R.id.customer_status_image);
                ImageView notificationImage = (ImageView) view
                        .findViewById(R.id.customer_notification_image);
                TextView lblListHeaderExtra = (TextView) view
                        .findViewById(R.id.lblListHeaderExtra);
                // Expanded groups get a highlight and a marker; collapsed ones show street and
                // city. The state colour set below overrides this background.
                if (isExpanded) {
                    if (ApeUtil.getTheme() == 1)
                        view.setBackgroundColor(mActivity.getResources().getColor(
                                R.color.apeLVItemBackgroundDarkGray));
                    else view.setBackgroundColor(mActivity.getResources().getColor(
                            R.color.apeLVItemBackgroundBright_Day));
                    lblListHeaderExtra.setText("\u2207");
                } else {
                    if (ApeUtil.getTheme() == 1)
                        view.setBackgroundColor(mActivity.getResources().getColor(
                                R.color.apeLVItemBackground));
                    else view.setBackgroundColor(mActivity.getResources().getColor(
                            R.color.apeLVItemBackground_Day));
                    if (driving) {
                        if (ApeLocationService.hasGPSFix) {

                            lblListHeaderExtra
                                    .setText(reservation.routePoints.get(groupPosition).street
                                            + ", "
                                            + reservation.routePoints.get(groupPosition).city);
                        } else {
                            lblListHeaderExtra
                                    .setText(reservation.routePoints.get(groupPosition).street
                                            + ", "
                                            + reservation.routePoints.get(groupPosition).city);
                        }
                    } else
                        lblListHeaderExtra.setText(reservation.routePoints.get(groupPosition).street
                                + ", "
                                + reservation.routePoints.get(groupPosition).city);
                }
                // Points marked by checkListChanges show an icon, and tapping it shows their
                // changeInfo text in a toast.
                if (reservation.routePoints.get(groupPosition).changed) {
                    notificationImage.setVisibility(View.VISIBLE);
                    notificationImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getApplicationContext(),
                                    reservation.routePoints.get(groupPosition).changeInfo,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else
                    notificationImage.setVisibility(View.GONE);

                // State decides the final look: "2" and "-1" get a blocked icon, strike-through
                // and red; "3" gets a bus icon and blue; "1" gets a check icon and green. Any
                // other state hides the icon and keeps the expanded or collapsed background.
                if (reservation.routePoints.get(groupPosition).pointState.equals("2")
                        || reservation.routePoints.get(groupPosition).pointState.equals("-1")) {
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.no_entry));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    if (ApeUtil.getTheme() == 1)
                        view.setBackgroundColor(mActivity.getResources().getColor(
                                R.color.apeCustomerListRed));
                    else view.setBackgroundColor(mActivity.getResources().getColor(
                            R.color.apeCustomerListRed_Day));
                } else if (reservation.routePoints.get(groupPosition).pointState.equals("3")) {
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.schoolbus));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    if (ApeUtil.getTheme() == 1)
                        view.setBackgroundColor(mActivity.getResources().getColor(
                                R.color.apeCustomerListBlue));
                    else view.setBackgroundColor(mActivity.getResources().getColor(
                            R.color.apeCustomerListBlue_Day));
                } else if (reservation.routePoints.get(groupPosition).pointState.equals("1")) {
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.check));
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    if (ApeUtil.getTheme() == 1)
                        view.setBackgroundColor(mActivity.getResources().getColor(
                                R.color.apeCustomerListGreen));
                    else view.setBackgroundColor(mActivity.getResources().getColor(
                            R.color.apeCustomerListGreen_Day));
                } else {
                    statusImage.setVisibility(View.INVISIBLE);
                    lblListHeader.setPaintFlags(lblListHeader.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            } catch (Exception ex) {
                Log.e("apeerror", ex.getMessage());
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children only hold buttons, so the child row itself cannot be selected.
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Items are read by position from reservation.routePoints, not through this method.
            return null;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

    }
}
