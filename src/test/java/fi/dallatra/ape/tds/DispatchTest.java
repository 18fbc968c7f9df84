/*
 * Exercises the dispatch features against StandIns.dispatch(): location and queue reports; order
 * offers that are accepted, declined, timed out or cancelled; the open order and pre-order lists;
 * station info; and the location file's station and area tests. Each test logs in, makes the
 * server push something, and then either polls the screens or checks, with sent(), what the server
 * received at or after since. Orders built by addOrder take ids from a counter shared by all tests
 * and are removed from the server after each test. Screens that update on one-second ticks are
 * polled with tick(), which advances the main looper's clock.
 */
package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

public class DispatchTest extends AppTestBase {

    /**
     * Ids start at ten times the current seconds modulo 100000, so they differ from run to run; at
     * a second count ending in 12345, the first order gets 123451. The counter is static, so it
     * keeps counting across the tests of one run.
     */
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 10);
    /**
     * This is the Bluetooth address PrinterSink starts the printer service on.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    /**
     * Set before each test, so sent(command, test) ignores anything the server received before it.
     */
    private long since;
    /** The orders a test added to the dispatch server: gone again after it. */
    private final List<String> added = new ArrayList<String>();

    @Before
    public void markTime() {
        since = System.currentTimeMillis();
        // the driver allowed the overlay the main screen asks for, so offers open in front
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void removeAddedOrders() {
        // Every id ever added is removed again, including ones a test already removed itself.
        for (String id : added)
            StandIns.dispatch().pushOrderRemove(id);
    }

    @Test
    public void acceptingOrdersReportsAreaStationAndQueue() throws Exception {
        // GPS is enabled before the main screen starts; fix() then feeds positions to the service
        // that createGpsService() sets up.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = loginToMain();
        createGpsService();
        // at the station Itäranta of the area Itäkeskusta
        fix(65.01380, 25.48276);
        TextView place = main.findViewById(R.id.main_tdslocation);
        // The area text and the check-in dialog naming the station both wait for the screen's
        // ticks, so tick() is used instead of waitFor.
        tick("area shown and check-in asked", () -> place.getText().toString().equals("Itäkeskusta")
                && dialogMessage().contains("Itäranta"), 15000);
        assertNotNull(sent("SETLOCATION", r -> r.params.equals(Arrays.asList("0", "2"))));
        // This is the version of the location file the app loaded from the server.
        assertEquals("oulu-1", AppGlobals.TDS.getLocationsVersion());

        // Confirming check-in makes the app report a location whose first parameter is 102.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(sent("SETLOCATION", r -> r.param(0).equals("102")));
        // The status carries the station name and queue slot 3 as Base64 XML; the screen then
        // shows the station, a distance in metres and the slot.
        StandIns.dispatch().push("MYSTATUS", b64("<MyStatus><locationName>Itäranta</locationName><aqslot>3</aqslot></MyStatus>"));
        tick("queue position shown", () -> place.getText().toString().matches("Itäranta \\(\\d+ m\\), 3\\."), 5000);

        ToggleButton accept = main.findViewById(R.id.main_accepttds);
        // Each toggle is checked only against messages sent after its own timestamp, so the
        // SETLOCATION from check-in cannot satisfy them.
        long before = System.currentTimeMillis();
        accept.performClick();
        assertFalse(accept.isChecked());
        // Turning acceptance off reports 0 and 0; turning it back on reports 102 again.
        assertNotNull(sent("SETLOCATION", before, r -> r.param(0).equals("0") && r.param(1).equals("0")));
        before = System.currentTimeMillis();
        accept.performClick();
        assertTrue(accept.isChecked());
        assertNotNull(sent("SETLOCATION", before, r -> r.param(0).equals("102")));
    }

    @Test
    public void offeredOrderIsAcceptedWithEtaSavedAndPrinted() throws Exception {
        MainActivity main = loginToMain();
        // The printer is connected before the offer so the accepted order can be printed.
        PrinterSink printer = PrinterSink.connect();
        // This is a direct order ("0") with a 30-second accept window and no accept on timeout.
        String id = addOrder("0", 30000, 0);
        OrderAcceptActivity offer = offer(main, id);
        assertEquals("SUORATILAUS", text(offer, R.id.orderaccept_title_id));
        assertEquals("Testikatu " + id + ", Oulu", text(offer, R.id.orderaccept_address));
        assertEquals("Olli Offer", text(offer, R.id.orderaccept_custname));
        waitFor("countdown", () -> text(offer, R.id.orderaccept_timer).matches("\\d+ sek"), 5000);
        // The first value read may already be below 30, so the next check is relative to it.
        int left = Integer.parseInt(text(offer, R.id.orderaccept_timer).split(" ")[0]);
        assertTrue(left <= 30);
        // Seeing left - 1 next shows the countdown moves one second at a time.
        waitFor("countdown runs", () -> text(offer, R.id.orderaccept_timer).equals((left - 1) + " sek"), 3000);

        // The ten-minute estimate chosen here ends up in the ORDER_ACCEPT text.
        offer.findViewById(R.id.orderaccept_eta10).performClick();
        offer.findViewById(R.id.activity_orderaccept_acceptbtn).performClick();
        assertTrue(offer.isFinishing());
        DispatchServer.Received accept = sent("ORDER_ACCEPT", r -> r.param(0).equals(id));
        assertNotNull(accept);
        assertEquals("ABC-123 Arvioitu noutoaika: 10 minuuttia", accept.param(1));
        // The accepted order is saved as order_<id>_<comm>.sto, with the comm and the customer
        // recorded in it.
        String saved = read(new File(app().getFilesDir(), "order_" + id + "_apecomm0.sto"));
        assertTrue(saved, saved.contains("<_APECOMM>apecomm0</_APECOMM>") && saved.contains("<CUST_NAME>Olli Offer</CUST_NAME>"));
        // The receipt sent to the printer holds the order number and the address.
        printer.await("Tilausnumero " + id, "Testikatu " + id);

        // the connection is lost before the accept: the driver is told, and the offer stays
        String unsent = addOrder("0", 30000, 0);
        OrderAcceptActivity second = offer(main, unsent);
        // The comm is stopped, and the test waits until it reports itself disconnected before
        // tapping accept.
        AppGlobals.Comm.get("apecomm0").stop(0);
        waitFor("connection closed", () -> !AppGlobals.Comm.get("apecomm0").isConnected(), 10000);
        second.findViewById(R.id.activity_orderaccept_acceptbtn).performClick();
        assertTrue(ShadowToast.showedToast(app().getString(R.string.error_sending_data)));
        assertFalse(second.isFinishing());
        // No file is saved for an accept that could not be sent.
        assertFalse(new File(app().getFilesDir(), "order_" + unsent + "_apecomm0.sto").exists());
    }

    @Test
    public void offerEndsByDeclineTimeoutOrCancel() throws Exception {
        MainActivity main = loginToMain();
        // Ennakko "1" makes this a pre-order, titled ENNAKKOTILAUS.
        String declined = addOrder("1", 30000, 0);
        OrderAcceptActivity offer = offer(main, declined);
        assertEquals("ENNAKKOTILAUS", text(offer, R.id.orderaccept_title_id));
        offer.findViewById(R.id.activity_orderaccept_declinebtn).performClick();
        assertTrue(offer.isFinishing());
        assertNotNull(sent("ORDER_DECLINE", r -> r.param(0).equals(declined)));

        // A one-second window with no accept on timeout: the offer closes itself and declines.
        String timedOut = addOrder("0", 1000, 0);
        OrderAcceptActivity late = offer(main, timedOut);
        waitFor("declined on timeout", late::isFinishing, 5000);
        assertNotNull(sent("ORDER_DECLINE", r -> r.param(0).equals(timedOut)));

        // The same window with the accept-on-timeout flag set: the offer accepts and saves the
        // order as if tapped.
        String acceptedOnTimeout = addOrder("0", 1000, 1);
        OrderAcceptActivity auto = offer(main, acceptedOnTimeout);
        waitFor("accepted on timeout", auto::isFinishing, 5000);
        assertNotNull(sent("ORDER_ACCEPT", r -> r.param(0).equals(acceptedOnTimeout)));
        assertTrue(new File(app().getFilesDir(), "order_" + acceptedOnTimeout + "_apecomm0.sto").isFile());

        String cancelled = addOrder("0", 30000, 0);
        OrderAcceptActivity gone = offer(main, cancelled);
        // Removing the order while it is offered closes the offer with a toast.
        StandIns.dispatch().pushOrderRemove(cancelled);
        waitFor("offer closed", gone::isFinishing, 5000);
        assertTrue(ShadowToast.showedToast(" Order has been cancelled : "));
        // Neither answer is sent for the cancelled order; the 100 ms waits only confirm that none
        // has arrived by then.
        assertNull(StandIns.dispatch().awaitReceived("ORDER_ACCEPT", r -> r.param(0).equals(cancelled), 100));
        assertNull(StandIns.dispatch().awaitReceived("ORDER_DECLINE", r -> r.param(0).equals(cancelled), 100));
    }

    @Test
    public void openOrderTakenFromTheListOrAlreadyGone() throws Exception {
        MainActivity main = loginToMain();
        String id = addOrder("0", 30000, 0);
        String gone = addOrder("0", 30000, 0);
        ActivityController<OpenOrdersActivity> list = openOrders(main);
        // A row shows its order's address in the area field.
        assertEquals("Testikatu " + id + ", Oulu", ((TextView) row(list.get(), id).findViewById(R.id.oolg_area)).getText().toString());
        // another car got it while the list was shown
        StandIns.dispatch().pushOrderRemove(gone);
        // The list still shows the removed order; tapping it asks the server for the order and
        // ends in the already-taken dialog.
        take(main, list, gone);
        assertNotNull(sent("GETORDERMANUALLY", r -> r.param(0).equals(gone)));
        waitFor("already taken", () -> dialogMessage().contains("ehdittiin jo välittää"), 10000);

        // A fresh list is opened, since take() stopped the first one.
        take(main, openOrders(main), id);
        assertNotNull(sent("GETORDERMANUALLY", r -> r.param(0).equals(id)));
        // An order taken by hand leads to the same offer screen as a pushed offer.
        assertEquals("Olli Offer", text(awaitOffer(main), R.id.orderaccept_custname));
    }

    /** The open orders screen from the main screen's button, once it lists the orders. */
    private static ActivityController<OpenOrdersActivity> openOrders(MainActivity main) {
        main.findViewById(R.id.main_openordersbtn).performClick();
        ActivityController<OpenOrdersActivity> list = startedController(main, OpenOrdersActivity.class);
        // The list fills on the screen's timer, so the looper clock is advanced until it has rows.
        tick("open orders listed", () -> ((ListView) list.get().findViewById(R.id.open_orders_listview)).getAdapter().getCount() > 0, 10000);
        return list;
    }

    /**
     * Taps the order's row; the list's result goes back to the main screen, which asked for it,
     * and the finished list stops, as Android stops it, with its update timer.
     */
    private static void take(MainActivity main, ActivityController<OpenOrdersActivity> controller, String id) {
        OpenOrdersActivity list = controller.get();
        // This intent to the list screen is used only so that receiveResult finds the main
        // screen's request for it.
        Intent request = new Intent(main, OpenOrdersActivity.class);
        row(list, id).performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.pause().stop();
    }

    @Test
    public void preOrdersListed() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_preorders_button).performClick();
        PreOrdersActivity pre = startedActivity(main, PreOrdersActivity.class);
        ExpandableListAdapter adapter = ((ExpandableListView) pre.findViewById(R.id.preorders_listview)).getExpandableListAdapter();
        // These are the three pre-orders in the server's initial list.
        waitFor("pre-orders listed", () -> adapter.getGroupCount() == 3, 10000);
        ViewGroup parent = pre.findViewById(R.id.preorders_listview);
        View first = adapter.getGroupView(0, false, null, parent);
        assertEquals("Kauppurienkatu 10, Oulu", ((TextView) first.findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals("Lentoasema", ((TextView) first.findViewById(R.id.lblListHeaderExtra)).getText().toString());
        // A group header shows the address, the area text and the passenger count.
        assertEquals("2 hlö", ((TextView) first.findViewById(R.id.preorder_pax)).getText().toString());
        // The detail of the second pre-order starts with 4002 on a line of its own and names the
        // destination checked here.
        String details = ((TextView) adapter.getChildView(1, 0, true, null, parent).findViewById(R.id.preorderListItemValue)).getText().toString();
        assertTrue(details, details.startsWith("4002\n") && details.contains("Oulun yliopistollinen sairaala"));

        // lines whose last fields are empty are listed too
        StandIns.dispatch().push("ENNAKOT", b64("4009;10:30\n4010;11:00;10:45;Keskusta;;"));
        // The pushed Base64 text adds two entries, one with only two fields and one ending in
        // empty fields, taking the groups from three to five.
        waitFor("short pre-orders listed", () -> adapter.getGroupCount() == 5, 10000);
        // Drawing the two new groups and their details must not throw; no texts are checked.
        for (int group = 3; group < 5; group++) {
            adapter.getGroupView(group, false, null, parent);
            adapter.getChildView(group, 0, true, null, parent);
        }
    }

    @Test
    public void stationInfoListed() throws Exception {
        MainActivity main = loginToMain();
        ArrayList<View> buttons = new ArrayList<View>();
        // The button is found by its label, Asemat.
        main.getWindow().getDecorView().findViewsWithText(buttons, "Asemat", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        StationInfoActivity info = startedActivity(main, StationInfoActivity.class);
        ListView list = info.findViewById(R.id.stationinfo_listview);
        // There are eight rows: the ASEMAT heading at 0, stations at 1 to 3, the ALUEET heading at
        // 4 and areas at 5 to 7.
        waitFor("station info listed", () -> list.getAdapter().getCount() == 8, 10000);
        assertEquals("ASEMAT", rowText(list, 0, R.id.sil_area));
        assertEquals("Itäranta", rowText(list, 2, R.id.sil_area));
        // The count and the first car are formatted through string resources, so the expected text
        // is built the same way.
        assertEquals(info.getString(R.string.stationinfo_carcount, "1"), rowText(list, 2, R.id.sil_count));
        assertEquals(info.getString(R.string.stationinfo_firstcar, "5 auto OUL-555"), rowText(list, 2, R.id.sil_firstcar));
        assertEquals("ALUEET", rowText(list, 4, R.id.sil_area));
        assertEquals("Pohjoinen", rowText(list, 7, R.id.sil_area));
    }

    @Test
    public void locationsGiveNearestStationFirstAreaAndVersion() throws Exception {
        LocationsContainer locations = new LocationsContainer();
        // A new container reports not ready and version "0" until a file is loaded.
        assertFalse(locations.isLocationsReady());
        assertEquals("0", locations.getVersionString());
        // The file has two stations 0.002° of latitude apart with radii 500 and 100, two
        // overlapping triangles, and a square.
        locations.loadLocationsXml(xml("<Locations version=\"v7\">"
                + "<Poi id=\"1\" name=\"Iso\" lat=\"65.0000\" lon=\"25.0000\" radius=\"500\"/>"
                + "<Poi id=\"2\" name=\"Pieni\" lat=\"65.0020\" lon=\"25.0000\" radius=\"100\"/>"
                + "<Area id=\"5\" name=\"Kolmio\"><Point lat=\"65.00\" lon=\"25.00\"/><Point lat=\"65.02\" lon=\"25.01\"/>"
                + "<Point lat=\"65.00\" lon=\"25.02\"/></Area>"
                + "<Area id=\"6\" name=\"Iso kolmio\"><Point lat=\"64.99\" lon=\"24.98\"/><Point lat=\"65.05\" lon=\"25.01\"/>"
                + "<Point lat=\"64.99\" lon=\"25.04\"/></Area>"
                + "<Area id=\"7\" name=\"Neliö\"><Point lat=\"65.10\" lon=\"25.10\"/><Point lat=\"65.12\" lon=\"25.10\"/>"
                + "<Point lat=\"65.12\" lon=\"25.12\"/><Point lat=\"65.10\" lon=\"25.12\"/></Area></Locations>"));
        assertTrue(locations.isLocationsReady());
        assertEquals("v7", locations.getVersionString());

        // the nearest of the stations whose radius holds the position, with its range in km
        Poi poi = locations.runPoiTest(new Coordinate(65.0019, 25.0000));
        // The position is 0.0001° (about 11 m) south of Pieni, inside its 100 m radius, and about
        // 211 m north of Iso, inside its 500 m radius; the nearer station is chosen.
        assertEquals(2, poi.id);
        // resultRange is in kilometres: 0.0001° of latitude is about 0.0111 km.
        assertEquals(0.0111, poi.resultRange, 0.001);
        // At this latitude, 0.004° of longitude puts the position about 188 m from Iso, inside 500
        // m, and about 290 m from Pieni, outside 100 m.
        assertEquals(1, locations.runPoiTest(new Coordinate(65.0000, 25.0040)).id);
        // The position is about 1.1 km from Iso and 0.9 km from Pieni, outside both radii.
        assertNull(locations.runPoiTest(new Coordinate(65.0100, 25.0000)));

        // the first area in file order that holds the position; the box alone is not enough
        assertEquals(5, locations.runAreaTest(new Coordinate(65.005, 25.010)).getId());
        // The position is just south of triangle 5's base, so only the larger triangle holds it.
        assertEquals(6, locations.runAreaTest(new Coordinate(64.995, 25.010)).getId());
        // The position is inside triangle 5's bounding box but west of its edge, which runs at
        // longitude 25.009 at latitude 65.018; the larger triangle spans 24.994 to 25.026 there.
        assertEquals(6, locations.runAreaTest(new Coordinate(65.018, 25.002)).getId());
        // The position is far from every area.
        assertNull(locations.runAreaTest(new Coordinate(65.200, 25.500)));
        // an area with north-south edges
        assertEquals(7, locations.runAreaTest(new Coordinate(65.101, 25.119)).getId());
        // The position is north of the square's top edge at 65.12.
        assertNull(locations.runAreaTest(new Coordinate(65.130, 25.110)));

        // a broken file is refused as a whole: what was loaded stays
        try {
            // The station Uusi comes before the bad area in the text, yet the checks after the
            // refusal show it was not kept either.
            locations.loadLocationsXml(xml("<Locations version=\"v8\"><Poi id=\"3\" name=\"Uusi\" lat=\"60\" lon=\"25\" radius=\"50\"/>"
                    + "<Area id=\"9\" name=\"Viiva\"><Point lat=\"60\" lon=\"25\"/><Point lat=\"61\" lon=\"26\"/></Area></Locations>"));
            fail("a two-point area was taken");
        } catch (Exception e) {
            // refused
        }
        assertEquals("v7", locations.getVersionString());
        assertNull(locations.runPoiTest(new Coordinate(60, 25)));
        assertEquals(2, locations.runPoiTest(new Coordinate(65.0019, 25.0000)).id);
    }

    private static InputStream xml(String text) {
        // Encoded as UTF-8 so that names with ä and ö reach the parser intact.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /** An open order of the dispatch stand-in with a fresh id. */
    private String addOrder(String ennakko, int timeoutMs, int acceptOnTimeout) {
        // The shared counter gives every order a distinct id within a run.
        String id = String.valueOf(NEXT_ORDER.incrementAndGet());
        // The order is due 15 minutes from now, in the date format of the order XML.
        String due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 15 * 60000));
        StandIns.dispatch().addOrder("<ORDER><ID>" + id + "</ID><DUEDATE>" + due + "</DUEDATE><ALUE>Keskusta</ALUE>"
                + "<OSOITE>Testikatu " + id + ", Oulu</OSOITE><CUST_ID></CUST_ID><CUST_NAME>Olli Offer</CUST_NAME>"
                + "<CUST_PHONE>040 123 0000</CUST_PHONE><SELITE>Rautatieasema</SELITE><CUSTOMERCOUNT>2</CUSTOMERCOUNT>"
                + "<TUNNISTE>T-" + id + "</TUNNISTE><DRIVER_INFO></DRIVER_INFO><ENNAKKO>" + ennakko + "</ENNAKKO>"
                + "<ACCEPT_TIMEOUT>" + timeoutMs + "</ACCEPT_TIMEOUT><ACCEPT_ON_TIMEOUT_TAG>" + acceptOnTimeout + "</ACCEPT_ON_TIMEOUT_TAG>"
                + "<SOPIMUS_HINTA>0</SOPIMUS_HINTA><LASKUTUS>0</LASKUTUS><STATE>0</STATE><LAHTO_LATITUDE>65.01310</LAHTO_LATITUDE>"
                + "<LAHTO_LONGITUDE>25.46890</LAHTO_LONGITUDE><EXTRAFLAGS>0</EXTRAFLAGS><VIP>0</VIP><COMPANY_REA></COMPANY_REA>"
                + "<FEETABLE_TAG>0</FEETABLE_TAG><TOKENS>TX</TOKENS></ORDER>");
        // The id is recorded so that removeAddedOrders takes the order off the server after the
        // test.
        added.add(id);
        return id;
    }

    /** The server offers the order; the offer screen the main screen opens for it. */
    private static OrderAcceptActivity offer(MainActivity main, String id) {
        // A positive return from the push is required before waiting for the screen.
        assertTrue(StandIns.dispatch().pushOrderOffer(id, DRIVER) > 0);
        return awaitOffer(main);
    }

    private static OrderAcceptActivity awaitOffer(MainActivity main) {
        // Waits until the main screen has started any activity; startedActivity then expects it to
        // be the offer screen.
        waitFor("order offer shown", () -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        return startedActivity(main, OrderAcceptActivity.class);
    }

    /**
     * Builds each row's view and matches its tag against the order id, returning null when no row
     * has it.
     */
    private static View row(OpenOrdersActivity activity, String orderId) {
        ListView list = activity.findViewById(R.id.open_orders_listview);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (orderId.equals(v.getTag()))
                return v;
        }
        return null;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row's view afresh and reads one text field from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The receipt printer as the app meets it: Robolectric's Bluetooth socket to one address. */
    static class PrinterSink {
        private final InputStream sink;
        /**
         * Reading the sink consumes bytes, so they are kept here across polls and across calls of
         * await.
         */
        private final ByteArrayOutputStream got = new ByteArrayOutputStream();

        private PrinterSink(InputStream sink) {
            this.sink = sink;
        }

        static PrinterSink connect() throws Exception {
            // Bluetooth permissions are granted before the service starts connecting.
            shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            // Only this socket's shadow output sink is used; the test reads the service's writes
            // from it.
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                    .createRfcommSocketToServiceRecord(UUID.randomUUID());
            // the printer chosen in the printer menu
            AppGlobals.Printer = new BluetoothService("Printer");
            // The global printer service is replaced and started on the address.
            AppGlobals.Printer.start(PRINTER);
            waitFor("printer connected", AppGlobals.Printer::isEndPointConnected, 5000);
            return new PrinterSink(shadowOf(socket).getOutputStreamSink());
        }

        void await(String... texts) {
            waitFor("printed " + Arrays.toString(texts), () -> {
                try {
                    while (sink.available() > 0)
                        got.write(sink.read());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // ISO-8859-1 maps each byte to one character, so the ASCII texts looked for match
                // whatever code page the receipt uses.
                String printed = new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
                for (String t : texts)
                    if (!printed.contains(t))
                        return false;
                return true;
            }, 5000);
        }
    }

    /** A GPS fix, as the location manager gives it to the service. */
    public static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix has 5 m accuracy and is stamped with the current wall-clock and elapsed time.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(l);
        // Idles the main looper so that the fix is delivered before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps a button of the dialog shown last. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DispatchServer.Received sent(String command, Predicate<DispatchServer.Received> test) throws InterruptedException {
        // Uses the test's start time as the lower bound.
        return sent(command, since, test);
    }

    private static DispatchServer.Received sent(String command, long after, Predicate<DispatchServer.Received> test) throws InterruptedException {
        // Waits up to 10 s for a message of that command, sent at or after the given time, that
        // passes the test; returns null if none arrives.
        return StandIns.dispatch().awaitReceived(command, r -> r.time >= after && test.test(r), 10000);
    }

    /** Like waitFor, letting the main looper's clock run so the screens' 1 s ticks come. */
    private static void tick(String what, BooleanSupplier cond, long timeoutMs) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock by 250 ms, so four polls bring one tick of a
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return cond.getAsBoolean();
        }, timeoutMs);
    }
}
