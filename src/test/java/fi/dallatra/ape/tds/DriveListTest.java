package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.MapsActivity;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.SignActivity;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

/**
 * The drive list (ReservationListActivity) as the main screen's reservations button opens
 * it: the database reservations (list trips R-9001, R-9002) and the order files of the digest
 * (orders 3001, 3002, and orders a test has the car accept first), the order steps and what they
 * send, release, navigation, name board, map and customer list; and how a reservation is read
 * from the database.
 */
public class DriveListTest extends AppTestBase {

    /** The orders a test added to the dispatch server: gone again after it. */
    private final List<String> added = new ArrayList<>();

    @After
    public void removeAddedOrders() {
        for (String id : added)
            StandIns.dispatch().pushOrderRemove(id);
    }

    @Test
    public void orderStepsReachServerAndBeginOpensMeter() throws Exception {
        LoginActivity login = startLogin();
        Intent next = submitLogin(login, DRIVER, DRIVER_PIN, "1000");
        String order = acceptedOrder();
        ReservationListActivity list = openDriveList(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        ExpandableListView lv = list.findViewById(R.id.reservation_listview);
        List<String> headers = headers(lv);
        assertTrue(headers.toString(), headers.contains("Tuiran koulukyyti / Tuirantie 3"));
        assertTrue(headers.toString(), headers.contains("Keskusta / Kauppurienkatu 10, Oulu"));
        assertTrue(headers.toString(), headers.contains("Keskusta / Isokatu 1, Oulu"));
        long since = System.currentTimeMillis();

        View child = expand(lv, order);
        View going = child.findViewById(R.id.reservationlist_child_goingTOCustomer);
        View atCustomer = child.findViewById(R.id.reservationlist_child_atCustomer);
        View begin = child.findViewById(R.id.reservationlist_child_beginbutton);
        assertFalse(atCustomer.isEnabled() || begin.isEnabled());
        going.performClick();
        assertTrue(atCustomer.isEnabled() && !begin.isEnabled() && !going.isEnabled());
        atCustomer.performClick();
        assertTrue(begin.isEnabled());
        confirm(() -> begin.performClick());

        // no contract price: meter or contract is chosen first
        ChooseMeterContractActivity choose = startedActivity(list, ChooseMeterContractActivity.class);
        choose.findViewById(R.id.choose_meter_radio).performClick();
        choose.findViewById(R.id.choose_ok_button).performClick();
        Intent meter = shadowOf(choose).getNextStartedActivity();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        assertFalse(meter.getBooleanExtra("contract", true));

        Set<String> states = new HashSet<>();
        waitFor("order states on the server", () -> {
            states.clear();
            states.addAll(orderStates(since, order));
            return states.size() == 3;
        }, 20000);
        assertEquals(Set.of("7", "8", "5"), states);
    }

    @Test
    public void orderLeavesListWhenReleasedOrRemoved() throws Exception {
        LoginActivity login = startLogin();
        Intent next = submitLogin(login, DRIVER, DRIVER_PIN, "1000");
        // two orders this car accepted earlier, neither with TOKENS
        String released = acceptedOrder(), removed = acceptedOrder();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("order files", () -> AppGlobals.AFS.storageFileExists("order_", released, "apecomm0")
                && AppGlobals.AFS.storageFileExists("order_", removed, "apecomm0"), 20000);
        ReservationListActivity list = openDriveList(main);
        ExpandableListView lv = list.findViewById(R.id.reservation_listview);

        View child = expand(lv, released);
        confirm(() -> child.findViewById(R.id.reservationListReleaseButton).performClick());
        assertNotNull(StandIns.dispatch().awaitReceived("ORDER_RELEASE", r -> released.equals(r.param(0)), 5000));
        // the server's echo deletes the order file and reloads the list
        waitFor("released order off the list", () -> group(lv, released) < 0, 10000);
        assertFalse(AppGlobals.AFS.storageFileExists("order_", released, "apecomm0"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StandIns.dispatch().pushOrderRemove(removed);
        waitFor("removed order off the list", () -> group(lv, removed) < 0, 10000);
        assertFalse(AppGlobals.AFS.storageFileExists("order_", removed, "apecomm0"));
        assertTrue(group(lv, "3001") >= 0);
    }

    @Test
    public void limoOrderShowsExtrasNavigatesNamesAndBeginsAsContract() throws Exception {
        ReservationListActivity list = openDriveList(loginToMain());
        ExpandableListView lv = list.findViewById(R.id.reservation_listview);
        JsonObject extra = StandIns.web().extraPar("3002");
        long since = System.currentTimeMillis();

        View child = expand(lv, "3002");
        String hours = extra.get("tds_extraPar_hours").getAsDouble() + " h";
        String price = String.format("%.2f", extra.get("tds_extraPar_driver_price").getAsDouble()) + " €";
        waitFor("limo extras from the intranet", () -> rowValue(child, "Aika:").equals(hours), 10000);
        assertEquals(price, rowValue(child, "Summa:"));

        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        child.findViewById(R.id.reservation_list_navibutton).performClick();
        assertEquals("google.navigation:q=65.01380,25.48276", shadowOf(list).getNextStartedActivity().getDataString());

        // the name board offers the customer's name and company, in the colour chosen
        child.findViewById(R.id.reservationlist_signtablebutton).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertEquals("Yritys Oy  Bertta Bisnes", ((EditText) board.findViewById(R.id.nameboard_text)).getText().toString());
        ((RadioGroup) board.findViewById(R.id.nameboard_colors)).check(R.id.nameboard_color_yellow);
        board.findViewById(R.id.nameboard_ok).performClick();
        Intent sign = shadowOf(list).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("Yritys Oy  Bertta Bisnes", sign.getStringExtra("nameboardText"));
        assertEquals(0xFFFFFF00, sign.getIntExtra("textColor", 0));

        // a price agreed: straight to the meter as a contract; a limo trip is state 7
        confirm(() -> child.findViewById(R.id.reservationlist_child_beginbutton).performClick());
        Intent meter = shadowOf(list).getNextStartedActivity();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        assertTrue(meter.getBooleanExtra("contract", false));
        assertEquals(180f, meter.getFloatExtra("price", 0), 0.001);
        waitFor("limo state on the server", () -> orderStates(since, "3002").contains("7"), 20000);
        assertFalse(orderStates(since, "3002").contains("5"));
    }

    @Test
    public void listTripOffersMapCustomerListAndBegins() throws Exception {
        ReservationListActivity list = openDriveList(loginToMain());
        ExpandableListView lv = list.findViewById(R.id.reservation_listview);
        long since = System.currentTimeMillis();

        View child = expand(lv, "Tuiran koulukyyti");
        assertEquals(View.GONE, child.findViewById(R.id.reservationListReleaseButton).getVisibility());
        assertEquals(View.GONE, child.findViewById(R.id.reservation_list_navibutton).getVisibility());
        child.findViewById(R.id.reservationlist_mapbutton).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, ((Reservation) map.getSerializableExtra("reservation")).routePoints.size());

        child.findViewById(R.id.reservation_list_listbutton).performClick();
        Intent customers = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerListActivity.class.getName(), customers.getComponent().getClassName());
        assertEquals("R-9001", ((Reservation) customers.getSerializableExtra("reservation")).exportSystemId);
        assertFalse(customers.getBooleanExtra("driving", false));

        // a list trip is started as a reservation: state 1 to the server and in the database
        confirm(() -> child.findViewById(R.id.reservationlist_child_beginbutton).performClick());
        Intent meter = shadowOf(list).getNextStartedActivity();
        assertEquals(MeterActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals("R-9001", ((Reservation) meter.getSerializableExtra("reservation")).exportSystemId);
        try (Cursor c = AppGlobals.Database.getDatabase().rawQuery(
                "SELECT reservations_state FROM vehicle_reservations WHERE reservations_export_system_id='R-9001'", null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(0));
        }
        waitFor("reservation state on the server", () -> {
            for (String data : queuedSince(since))
                if (data.startsWith("SEND_ReservationStateInfo\n") && "R-9001".equals(field(data, "export_system_id")))
                    return "1".equals(field(data, "status"));
            return false;
        }, 20000);
    }

    @Test
    public void reservationReadsRoutePointsDestinationsAndCachedCoordinates() throws Exception {
        loginToMain();
        waitFor("reservations", () -> ReservationListActivity.getReservationsListCount() >= 4, 20000);
        // the driver once stored a position for the second pickup's address
        AppGlobals.Database.getDatabase().execSQL("INSERT INTO addresscache(street, city, latitude, longitude, flag, sent) "
                + "VALUES ('Koskitie 12', 'Oulu', '65.1', '25.2', '1', '0'), ('Tuirantie 3', 'Oulu', '0', '0', '1', '0')");
        Reservation r = new Reservation();
        try (Cursor c = AppGlobals.Database.getDatabase().rawQuery(
                "SELECT * FROM vehicle_reservations WHERE reservations_export_system_id='R-9001'", null)) {
            c.moveToFirst();
            r.loadCursor(c);
        }
        assertTrue(r.listType);
        assertEquals("Tuiran koulukyyti", r.id);
        assertEquals("Tuirantie 3", r.address);
        assertEquals(3, r.routePoints.size());
        RoutePoint first = r.routePoints.get(0), second = r.routePoints.get(1), school = r.routePoints.get(2);
        assertEquals("90011", first.id);
        assertEquals("90013", school.id);
        // a pickup knows its destination; the destination counts its pickups
        assertEquals("Tuiran koulu", first.destination);
        assertEquals("08 100 2000", first.destinationPhone);
        assertEquals(school.time, first.destinationTime);
        assertEquals(2, first.destinationPosition);
        assertEquals(2, school.pointCount);
        assertNull(school.samePointIds);
        assertEquals(1, first.pointCount);
        // a cached position wins over the reservation's, unless it is zero
        assertEquals("65.1", second.lat);
        assertEquals("25.2", second.lon);
        assertEquals(65.035, Double.parseDouble(first.lat), 1e-9);
    }

    // ---------------------------------------------------------------- helpers (also of the other tds tests)

    /** Waits for the digest's order files and the reservation import, then taps the main screen's button. */
    public static ReservationListActivity openDriveList(MainActivity main) {
        waitFor("order files and reservations", () -> AppGlobals.AFS.storageFileExists("order_", "3001", "apecomm0")
                && ReservationListActivity.getReservationsListCount() >= 4, 20000);
        main.findViewById(R.id.main_reservations_button).performClick();
        return startedActivity(main, ReservationListActivity.class);
    }

    /** The group of the order (or list trip, by name) with this id; -1 when not on the list. */
    static int group(ExpandableListView lv, String id) {
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (id.equals(((Reservation) adapter.getGroup(i)).id))
                return i;
        return -1;
    }

    /** Taps the header of the order (or list trip) with this id and returns its detail view. */
    public static View expand(ExpandableListView lv, String id) {
        int group = group(lv, id);
        assertTrue("no " + id + " on the list", group >= 0);
        lv.setSelectedGroup(group);
        idle();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
        idle();
        assertTrue(lv.isGroupExpanded(group));
        lv.setSelectedChild(group, 0, true);
        idle();
        flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    /** "header / address" of every group, as the adapter draws the headers. */
    static List<String> headers(ExpandableListView lv) {
        List<String> list = new ArrayList<>();
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View v = adapter.getGroupView(i, false, null, lv);
            list.add(((TextView) v.findViewById(R.id.reservationlist_header)).getText() + " / "
                    + ((TextView) v.findViewById(R.id.reservationlist_header_extra)).getText());
        }
        return list;
    }

    /** The value shown beside the label in the detail table of a child view. */
    static String rowValue(View child, String label) {
        ViewGroup table = child.findViewById(R.id.reservationlist_child_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            if (row.getChildCount() == 2 && label.equals(((TextView) row.getChildAt(0)).getText().toString()))
                return ((TextView) row.getChildAt(1)).getText().toString();
        }
        return "";
    }

    /** Does the action; a yes/no question it opens (e.g. the due day is not today) is answered yes. */
    public static void confirm(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        idle();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        if (asked != null && asked != before && asked.isShowing()) {
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The data of the queue files (QSEND) the server received since then, each resend too. (The
     * server's queued() drops a file it already had, and a file name and its data can repeat in
     * another test's session.)
     */
    public static List<String> queuedSince(long since) {
        List<String> list = new ArrayList<>();
        for (DispatchServer.Received r : StandIns.dispatch().received("QSEND"))
            if (r.time >= since)
                list.add(decode(r.param(0)));
        return list;
    }

    /** The text of the first element of this name in the XML, or null. */
    static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** The states of the order sent (SEND_OrderStateInfo) since then. */
    static Set<String> orderStates(long since, String orderId) {
        Set<String> states = new HashSet<>();
        for (String data : queuedSince(since))
            if (data.startsWith("SEND_OrderStateInfo\n") && orderId.equals(field(data, "order_id")))
                states.add(field(data, "status"));
        return states;
    }

    /** "id=state" of the route point states sent (RoutePointStateInfo2, XML in base64) since then. */
    public static Set<String> routePointStates(long since) {
        Set<String> states = new TreeSet<>();
        for (String data : queuedSince(since)) {
            if (!data.startsWith("RoutePointStateInfo2\n"))
                continue;
            String xml = decode(data.substring(data.indexOf('\n') + 1).trim());
            Matcher m = Pattern.compile("routepoints_id=\"([^\"]*)\"").matcher(xml);
            if (m.find())
                states.add(m.group(1) + "=" + field(xml, "routepoints_point_state"));
        }
        return states;
    }

    private static int orderCounter = 0;

    /** A fresh order (no TOKENS) that this car has accepted: the app's ORDER_ACCEPT reached the server. */
    private String acceptedOrder() throws Exception {
        String id = String.valueOf(70000000 + (System.currentTimeMillis() % 10000000) * 10 + orderCounter++ % 10);
        StandIns.dispatch().addOrder("<ORDER><ID>" + id + "</ID><DUEDATE>{{now+90}}</DUEDATE><ALUE>Keskusta</ALUE>"
                + "<OSOITE>Isokatu 1, Oulu</OSOITE><CUST_ID></CUST_ID><CUST_NAME>Testi Asiakas</CUST_NAME>"
                + "<CUST_PHONE>040 000 0000</CUST_PHONE><SELITE>Asema</SELITE><CUSTOMERCOUNT>1</CUSTOMERCOUNT>"
                + "<TUNNISTE>T-" + id + "</TUNNISTE><DRIVER_INFO></DRIVER_INFO><ENNAKKO>1</ENNAKKO>"
                + "<ACCEPT_TIMEOUT>30000</ACCEPT_TIMEOUT><ACCEPT_ON_TIMEOUT_TAG>0</ACCEPT_ON_TIMEOUT_TAG>"
                + "<SOPIMUS_HINTA>0</SOPIMUS_HINTA><LASKUTUS>0</LASKUTUS><STATE>0</STATE>"
                + "<LAHTO_LATITUDE>65.01200</LAHTO_LATITUDE><LAHTO_LONGITUDE>25.47000</LAHTO_LONGITUDE>"
                + "<EXTRAFLAGS>0</EXTRAFLAGS><VIP>0</VIP></ORDER>");
        added.add(id);
        AppGlobals.Comm.get("apecomm0").sendAcceptTdsOrder(id, "ABC-123 5 min");
        assertNotNull(StandIns.dispatch().awaitReceived("ORDER_ACCEPT", r -> id.equals(r.param(0)), 10000));
        return id;
    }
}
