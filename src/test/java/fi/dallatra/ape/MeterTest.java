/*
 * Tests of the fare meter and its trips: meter, contract, resumed, reservation, no-show, limo and
 * availability. GpsDrive creates the location service and feeds it fixes while advancing the
 * looper clock, so that time and distance fares grow together. Trips end through the payment and
 * receipt screens, and payment, travel and status events are then read back from the dispatch
 * server's QSEND records. REST calls are read from the web server's request list. markStandIns
 * runs before each test and stores how many of each existed, so awaitQueued and awaitRest look
 * only at newer ones. The static helpers are also used from other test classes.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.StringReader;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.standin.WebServer;
import fi.dallatra.ape.tds.ChooseMeterContractActivity;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.ReservationListActivity;

public class MeterTest extends AppTestBase {

    /** How many QSENDs the stand-in had received before the test: it keeps them for the whole run. */
    static int qsendsBefore;
    /**
     * The web server's request count before the test; awaitRest searches only requests after this
     * index.
     */
    static int requestsBefore;

    @Before
    public void freshGps() {
        // Both counts are taken before anything the test sends, including the login's own
        // requests.
        markStandIns();
    }

    static void markStandIns() {
        qsendsBefore = StandIns.dispatch().received("QSEND").size();
        requestsBefore = StandIns.web().requests().size();
    }

    @Test
    public void meterTripFareGrowsAndEndsInPaymentAndTravelEvent() throws Exception {
        MainActivity main = login();
        GpsDrive gps = GpsDrive.start();
        MeterActivity meter = startMeterTrip(main);
        float start = sum(meter);

        // 2.013 km above the crossover speed (60 €/h / 1.50 €/km = 40 km/h) at 1.50 €/km
        gps.drive(10, 10, 201.3, 72);
        // 2 min standing: slow driving at 60 €/h
        gps.drive(12, 10, 0, 0);
        // 1 min waiting at 60 €/h
        meter.findViewById(R.id.passengersButton).performClick();
        // The item just past all the fee labels switches the trip to waiting; the resumed-trip
        // test below checks that the button then reads button_wait.
        pickItem(FeeTable.getFeeLabels().size());
        gps.drive(6, 10, 0, 0);
        // one Tilauslisä
        meter.findViewById(R.id.extrasButton).performClick();
        pickItem(0);
        // One extra of 3.00 € shows as "1x3.00€".
        assertEquals("1x3.00€", text(meter, R.id.extra1Text));
        // paused: neither time nor distance
        meter.findViewById(R.id.buttonHold).performClick();
        // Five fixes of 201.3 m while on hold add neither distance nor time.
        gps.drive(5, 10, 201.3, 72);
        meter.findViewById(R.id.buttonHold).performClick();
        // The screen lags its counter by one fix, so this standing refresh makes it show the
        // counter as it was after the last fix above.
        gps.refresh();
        // start plus 3.00 for distance, 2.00 for standing, 1.00 for waiting and 3.00 for the
        // extra, 9.00 in all.
        assertEquals(start + 3.00f + 2.00f + 1.00f + 3.00f, sum(meter), 0.001f);
        // 10 × 201.3 m is 2013 m, shown to one decimal as "2.0 km"; the held kilometre is not
        // counted.
        assertEquals("2.0 km", text(meter, R.id.distanceText));

        Receipt receipt = payWithCard(meter);
        // The receipt total is the start fee plus the same 9.00, formatted with two decimals.
        assertEquals(String.format("%.2f", start + 9.00f), receiptLine(receipt, "SUMMA"));
        assertTrue("the meter closes", meter.isFinishing());
        assertFalse("no trip is left open", AppGlobals.AFS.unfinishedTripFound());
        Map<String, String> paid = awaitPaymentOf(receipt);
        assertEquals("Korttimaksu", paid.get("paid_by"));
        // The travel event that belongs to this payment is matched on the travel_id the payment
        // carries.
        Map<String, String> travel = awaitQueued("travel_", f -> paid.get("travel_id").equals(f.get("travel_id")));
        assertEquals("normaali", travel.get("travel_type"));
        assertEquals("2.013", travel.get("distance_km"));
    }

    @Test
    public void contractTripShowsItsFixedPriceAndIsPaidAsContract() throws Exception {
        MainActivity main = login();
        GpsDrive gps = GpsDrive.start();
        main.findViewById(R.id.contractButton).performClick();
        ReservationListActivity list = startedActivity(main, ReservationListActivity.class);
        list.findViewById(R.id.reservationlist_notfromlist_button).performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        GridView grid = prices.findViewById(R.id.contractPriceGrid);
        // Price grid item 4 sets a fixed price of 40.00 €, which the meter shows from the start
        // and keeps however far the car drives.
        shadowOf(grid).performItemClick(4);
        prices.findViewById(R.id.contractPriceOkButton).performClick();
        MeterActivity meter = startedActivity(list, MeterActivity.class);
        assertEquals("40.00 €", text(meter, R.id.sumDisplay));

        gps.drive(10, 10, 201.3, 72);
        gps.drive(6, 10, 0, 0);
        assertEquals("40.00 €", text(meter, R.id.sumDisplay));

        Receipt receipt = payWithCard(meter);
        assertEquals("40.00", receiptLine(receipt, "SUMMA"));
        Map<String, String> paid = awaitPaymentOf(receipt);
        // The contract payment goes out with a 10.00 VAT percent.
        assertEquals("10.00", paid.get("vat_percent"));
        Map<String, String> travel = awaitQueued("travel_", f -> paid.get("travel_id").equals(f.get("travel_id")));
        assertEquals("sopimus", travel.get("travel_type"));
        assertEquals("2.013", travel.get("distance_km"));
    }

    @Test
    public void unfinishedTripIsResumedWithItsCounterAtTheNextStart() throws Exception {
        MainActivity main = login();
        GpsDrive gps = GpsDrive.start();
        MeterActivity meter = startMeterTrip(main);
        // Nine fixes of 201.3 m give 1811.7 m, which shows below as "1.8 km".
        gps.drive(9, 10, 201.3, 72);
        meter.findViewById(R.id.passengersButton).performClick();
        pickItem(FeeTable.getFeeLabels().size());
        // the tenth fix: the meter saves its counter (every fifth) as it was before this fix
        gps.refresh();
        // The sum read here is what the saved counter is expected to hold when the trip resumes.
        float left = sum(meter);

        // the app is gone; at the next start the driver taps the meter button again
        gps.stop();
        resetApp();
        main = login();
        gps = GpsDrive.start();
        main.findViewById(R.id.main_12_button).performClick();
        // At the next start, the meter button asks whether to resume the unfinished trip, and
        // answerYes accepts.
        answerYes();
        MeterActivity resumed = startedActivity(main, MeterActivity.class);
        // One standing fix brings the screen up to date with the restored counter.
        gps.refresh();
        assertEquals(left, sum(resumed), 0.001f);
        assertEquals("1.8 km", text(resumed, R.id.distanceText));
        assertEquals(app().getString(R.string.button_wait), text(resumed, R.id.passengersButton));

        // still waiting: a minute on the move is billed as time, not as kilometres
        gps.drive(6, 10, 201.3, 72);
        gps.refresh();
        assertEquals(left + 1.00f, sum(resumed), 0.001f);
        assertEquals("1.8 km", text(resumed, R.id.distanceText));
    }

    @Test
    public void reservationTripShowsCardNumberAndTripInfoAndEndsAsNoShow() throws Exception {
        MainActivity main = login();
        GpsDrive.start();
        MeterActivity meter = startReservationTrip(main, "3001");
        TextView info = meter.findViewById(R.id.driver_information);
        // The card number comes from a server lookup, so the test waits for it for up to 20 s.
        waitFor("the municipal card number", () -> info.getText().toString().contains("Korttinumero: OULU-5001-77"), 20000);
        assertTrue(info.getText().toString().startsWith("Asiakas odottaa aulassa"));

        clickText(meter, app().getString(R.string.actions));
        ShadowDialog.getLatestDialog().findViewById(R.id.meter_actions_trip_info).performClick();
        String trip = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(trip, trip.contains("ID: 3001") && trip.contains("Asiakas: Aino Asiakas"));

        // A no-show, once confirmed, closes the meter and queues a status 11 event and a travel
        // event for order 3001.
        meter.findViewById(R.id.noShowButton).performClick();
        answerYes();
        assertTrue("the meter closes", meter.isFinishing());
        awaitQueued("misc_", f -> "3001".equals(f.get("order_id")) && "11".equals(f.get("status")));
        Map<String, String> travel = awaitQueued("travel_", f -> "3001".equals(f.get("order_id")));
        assertEquals("normaali", travel.get("travel_type"));
    }

    @Test
    public void contractPricesAreChargedAsTypedWithTheirVat() throws Exception {
        MainActivity main = login();
        GpsDrive.start();
        // an order without a price, begun from the drive list: the driver types the price
        ChooseMeterContractActivity choose = beginFromDriveList(main, "3001", ChooseMeterContractActivity.class);
        // With the contract option chosen and 45.55 typed, the meter starts at exactly that price.
        choose.findViewById(R.id.choose_contract_radio).performClick();
        ((EditText) choose.findViewById(R.id.choose_contractsum_value)).setText("45.55");
        choose.findViewById(R.id.choose_ok_button).performClick();
        MeterActivity meter = startedActivity(choose, MeterActivity.class);
        assertEquals("45.55 €", text(meter, R.id.sumDisplay));
        Map<String, String> first = awaitPaymentOf(payWithCard(meter));
        // Paying the contract trip also queues status 5 for order 3001.
        awaitQueued("misc_", f -> "3001".equals(f.get("order_id")) && "5".equals(f.get("status")));

        // a typed price at the increased VAT: the price stays, the rate goes with the payment
        main.findViewById(R.id.contractButton).performClick();
        ReservationListActivity list = startedActivity(main, ReservationListActivity.class);
        list.findViewById(R.id.reservationlist_notfromlist_button).performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        ((EditText) prices.findViewById(R.id.contractPriceField)).setText("30");
        prices.findViewById(R.id.contractIncreasedTaxRadio).performClick();
        prices.findViewById(R.id.contractPriceOkButton).performClick();
        meter = startedActivity(list, MeterActivity.class);
        assertEquals("30.00 €", text(meter, R.id.sumDisplay));
        Receipt receipt = payWithCard(meter);
        assertEquals("5.81", receiptLine(receipt, "Sis.ALV 24.0%"));
        Map<String, String> second = awaitPaymentOf(receipt);

        // The first payment keeps the typed 45.55 at 10.00 %, and the second keeps 30.00 at 24.00
        // %.
        assertEquals("45.55", first.get("sum"));
        assertEquals("10.00", first.get("vat_percent"));
        assertEquals("30.00", second.get("sum"));
        assertEquals("24.00", second.get("vat_percent"));
    }

    @Test
    public void availabilityIsReportedToTheRestApi() throws Exception {
        MainActivity main = login();
        GpsDrive.start();
        MeterActivity meter = startMeterTrip(main);
        // The availability dialog opens from the button labelled "Vapautuu".
        clickText(meter, "Vapautuu");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Two +5 clicks and one −1 click count 5 + 5 − 1 = 9 minutes.
        dialog.findViewById(R.id.plus5).performClick();
        dialog.findViewById(R.id.plus5).performClick();
        dialog.findViewById(R.id.minus1).performClick();
        EditText minutes = dialog.findViewById(R.id.timeInMinutes);
        assertEquals("9", minutes.getText().toString());
        // the driver types over the counted minutes
        minutes.setText("12");
        dialog.findViewById(R.id.availabilityAcceptDialog).performClick();
        // The time of the accept is used as the base that the sent estimate is measured against.
        long asked = new Date().getTime();
        JSONObject sent = new JSONObject(awaitRest("/vehicle/postNextEstimatedAvailability").body);
        assertEquals(42, sent.getInt("vehicleId"));
        // The estimate is parsed as an ISO time with milliseconds and zone offset; it must lie 12
        // × 60 = 720 s after the accept, within 5 s.
        long free = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(sent.getString("estimatedTime")).getTime();
        assertEquals(12 * 60, (free - asked) / 1000.0, 5);
    }

    @Test
    public void limoTripReportsItsExtrasToTheIntranetAndEndsPrepaid() throws Exception {
        MainActivity main = login();
        GpsDrive gps = GpsDrive.start();
        // The controller is kept so that the activity can be recreated and later destroyed by the
        // test.
        ActivityController<MeterActivity> trip = reservationTrip(main, R.id.contractButton, "3002");
        TextView reserved = trip.get().findViewById(R.id.meter_reserved_hours);
        // The reserved hours, 2:00:00, come from the order data and can take up to 20 s to show.
        waitFor("the reserved hours", () -> reserved.getText().toString().equals("2:00:00"), 20000);
        // the screen turns: the trip goes on as a limo trip, and its counter listens once
        MeterActivity meter = trip.recreate().get();
        TextView hours = meter.findViewById(R.id.meter_reserved_hours);
        waitFor("the reserved hours", () -> hours.getText().toString().equals("2:00:00"), 20000);
        // End starts disabled; the destination and customer-picked buttons are tapped before the
        // trip is driven.
        assertFalse(meter.findViewById(R.id.buttonEnd).isEnabled());
        meter.findViewById(R.id.meter_limo_destinationbtn).performClick();
        meter.findViewById(R.id.meter_limo_customer_picked_btn).performClick();
        // Five fixes of 201.3 m give 1006.5 m, shown as "1.0 km".
        gps.drive(5, 10, 201.3, 72);
        gps.refresh();
        assertEquals("1.0 km", text(meter, R.id.distanceText));
        assertTrue("the trip is saved as it goes", AppGlobals.AFS.unfinishedTripFound());

        meter.findViewById(R.id.buttonEnd).performClick();
        Dialog extras = ShadowDialog.getLatestDialog();
        ((EditText) extras.findViewById(R.id.dialog_limo_extras_h)).setText("1");
        ((EditText) extras.findViewById(R.id.dialog_limo_extras_min)).setText("20");
        extras.findViewById(R.id.dialog_limo_ok).performClick();
        waitFor("the meter to close", meter::isFinishing, 20000);
        assertFalse("no trip is left open", AppGlobals.AFS.unfinishedTripFound());
        // Destroying the controller must leave no FeeCounter among the location service's
        // listeners, which covers the counter registered before the recreate.
        trip.pause().stop().destroy();
        assertFalse("no counter listens on", ApeLocationService.listener.stream().anyMatch(l -> l instanceof FeeCounter));
        WebServer.Request extrasSent = awaitRest("updateOrderExtraPar");
        assertEquals("3002", extrasSent.params.get("order_id"));
        assertEquals("1.33", extrasSent.params.get("tds_extraPar_hours"));
        Receipt receipt = startedActivity(meter, Receipt.class);
        Map<String, String> paid = awaitPaymentOf(receipt);
        // The limo trip ends as a prepayment of 180.00.
        assertEquals("ennakkomaksu", paid.get("paid_by"));
        assertEquals("180.00", paid.get("sum"));
        // Statuses 8, 5 and 6 are each awaited separately; every wait scans all QSENDs since the
        // test began, so their order does not matter.
        for (String state : new String[] {"8", "5", "6"})
            awaitQueued("misc_", f -> "3002".equals(f.get("order_id")) && state.equals(f.get("status")));
    }

    @Test
    public void changingTheReservationAttachesTheChosenOrder() throws Exception {
        MainActivity main = login();
        GpsDrive.start();
        // The order has to be saved before the drive list opened from the meter can show it.
        waitFor("order 3001 saved", () -> AppGlobals.AFS.storageFileExists("order_", "3001", "apecomm0"), 20000);
        MeterActivity meter = startMeterTrip(main);
        clickText(meter, app().getString(R.string.actions));
        Dialog actions = ShadowDialog.getLatestDialog();
        // Trip info is disabled while the meter trip has no order attached.
        assertFalse(actions.findViewById(R.id.meter_actions_trip_info).isEnabled());
        actions.findViewById(R.id.meter_actions_change_reservation).performClick();
        // The intent is read before startedActivity uses it, because it is needed to hand the
        // list's result back to the meter.
        Intent toList = shadowOf(meter).peekNextStartedActivity();
        ReservationListActivity list = startedActivity(meter, ReservationListActivity.class);
        View group = groupOf(list, "3001");
        group.findViewById(R.id.reservationlist_choose_button_at_customer).performClick();
        group.findViewById(R.id.reservationlist_choose_button).performClick();
        // A question appears only when choosing did not finish the list at once; in that case it
        // is answered yes.
        if (!list.isFinishing())
            answerYes();
        // The list's result is delivered to the meter as the system would, which attaches order
        // 3001 so that trip info then shows its id.
        shadowOf(meter).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        clickText(meter, app().getString(R.string.actions));
        ShadowDialog.getLatestDialog().findViewById(R.id.meter_actions_trip_info).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ID: 3001"));
    }

    @Test
    public void counterDebugScreenShowsTheLiveCounter() throws Exception {
        MainActivity main = login();
        GpsDrive gps = GpsDrive.start();
        MeterActivity meter = startMeterTrip(main);
        meter.findViewById(R.id.paymentDbgButton).performClick();
        CounterDebug debug = startedActivity(meter, CounterDebug.class);
        TextView shown = debug.findViewById(R.id.counterdebug_text);
        // The debug screen's TOTAL equals the meter's sum at the start.
        assertEquals(sum(meter), debugTotal(shown), 0.001f);
        // a kilometre on, the screen refreshes itself within a second
        float start = sum(meter);
        gps.drive(5, 10, 201.3, 72);
        gps.refresh();
        // One kilometre on at 1.50 €/km, the debug TOTAL has grown by 1.50 with no further
        // interaction.
        assertEquals(start + 1.50f, debugTotal(shown), 0.001f);
    }

    /**
     * Logs in and lets the reservation import of the start-up finish: its toast, posted from the
     * link's thread, would otherwise land in the next test's start.
     */
    static MainActivity login() {
        // The wait accepts either the success toast or the error toast, and gives up after 20 s.
        MainActivity main = loginToMain();
        waitFor("the reservation import", () -> ShadowToast.showedToast(app().getString(R.string.main_sqliteupdate_success))
                || ShadowToast.showedToast(app().getString(R.string.main_sqliteupdate_error)), 20000);
        return main;
    }

    /** The TOTAL the counter debug screen shows. */
    static float debugTotal(TextView shown) {
        // TOTAL must start the text and be followed by a space; for example "TOTAL: 12.50 " yields
        // 12.5.
        Matcher total = Pattern.compile("^TOTAL: ([0-9.]+) ").matcher(shown.getText().toString());
        assertTrue(shown.getText().toString(), total.find());
        return Float.parseFloat(total.group(1));
    }

    /**
     * Ends the trip and pays what the meter shows on a separate card terminal; returns the
     * receipt shown.
     */
    static Receipt payWithCard(MeterActivity meter) {
        // The shown sum without its " €" is what the payment screen must show as its total.
        String shown = text(meter, R.id.sumDisplay).replace(" €", "");
        meter.findViewById(R.id.buttonEnd).performClick();
        // The payment intent is read before startedActivity uses it, so that the payment's result
        // can be passed back to the meter at the end.
        Intent toPayment = shadowOf(meter).peekNextStartedActivity();
        PaymentActivity payment = startedActivity(meter, PaymentActivity.class);
        assertEquals(shown, text(payment, R.id.paymentTotalSum));
        payment.findViewById(R.id.cardButton).performClick();
        // Confirming the card dialog completes the payment and starts the receipt screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardDialogOk).performClick();
        Receipt receipt = startedActivity(payment, Receipt.class);
        // Without this result the meter would not learn of the payment; the meter-trip test relies
        // on the meter finishing after it.
        shadowOf(meter).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return receipt;
    }

    /** The main screen's 1-2 button, then "drive not from the list". */
    static MeterActivity startMeterTrip(MainActivity main) {
        main.findViewById(R.id.main_12_button).performClick();
        ReservationListActivity list = startedActivity(main, ReservationListActivity.class);
        list.findViewById(R.id.reservationlist_notfromlist_button).performClick();
        return startedActivity(list, MeterActivity.class);
    }

    /**
     * A meter (or contract) button of the main screen, then in the drive list the order's "at
     * the customer" and "choose" buttons (answering yes if the order is not dated today).
     */
    static MeterActivity startReservationTrip(MainActivity main, int mainButton, String orderId) {
        // The controller form is used where a test needs to recreate or destroy the meter; this
        // form just returns the activity.
        return reservationTrip(main, mainButton, orderId).get();
    }

    static ActivityController<MeterActivity> reservationTrip(MainActivity main, int mainButton, String orderId) {
        // The order must exist in storage before the drive list is opened, or it would be missing
        // from the list.
        waitFor("order " + orderId + " saved", () -> AppGlobals.AFS.storageFileExists("order_", orderId, "apecomm0"), 20000);
        main.findViewById(mainButton).performClick();
        ReservationListActivity list = startedActivity(main, ReservationListActivity.class);
        View group = groupOf(list, orderId);
        group.findViewById(R.id.reservationlist_choose_button_at_customer).performClick();
        group.findViewById(R.id.reservationlist_choose_button).performClick();
        // When choosing starts nothing, the list is asking a question first, the case of an order
        // not dated today, so it is answered yes.
        if (shadowOf(list).peekNextStartedActivity() == null)
            answerYes();
        // The meter is returned as a controller so that callers can take it through recreate and
        // destroy.
        return startedController(list, MeterActivity.class);
    }

    static MeterActivity startReservationTrip(MainActivity main, String orderId) {
        return startReservationTrip(main, R.id.main_12_button, orderId);
    }

    /** The drive list of the main screen: going to, at the customer and begin of the order. */
    static <T extends Activity> T beginFromDriveList(MainActivity main, String orderId, Class<T> next) {
        // Like reservationTrip, this waits for the order file before opening the list.
        waitFor("order " + orderId + " saved", () -> AppGlobals.AFS.storageFileExists("order_", orderId, "apecomm0"), 20000);
        main.findViewById(R.id.main_reservations_button).performClick();
        ReservationListActivity list = startedActivity(main, ReservationListActivity.class);
        ExpandableListView orders = list.findViewById(R.id.reservation_listview);
        // The first child row of the order's group is built straight from the adapter, so the
        // group does not have to be expanded on screen.
        View child = orders.getExpandableListAdapter().getChildView(indexOf(list, orderId), 0, true, null, orders);
        // The three buttons are tapped in the order the drive flow uses: going to the customer, at
        // the customer, then begin.
        child.findViewById(R.id.reservationlist_child_goingTOCustomer).performClick();
        child.findViewById(R.id.reservationlist_child_atCustomer).performClick();
        child.findViewById(R.id.reservationlist_child_beginbutton).performClick();
        if (shadowOf(list).peekNextStartedActivity() == null)
            answerYes();
        // next lets the caller take whichever screen the begin opens, such as the contract choice
        // screen.
        return startedActivity(list, next);
    }

    /** The header of the order in the drive list. */
    static View groupOf(ReservationListActivity list, String orderId) {
        ExpandableListView orders = list.findViewById(R.id.reservation_listview);
        // The group view is built from the adapter at the order's index rather than found on
        // screen.
        return orders.getExpandableListAdapter().getGroupView(indexOf(list, orderId), false, null, orders);
    }

    static int indexOf(ReservationListActivity list, String orderId) {
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.reservation_listview)).getExpandableListAdapter();
        // A linear scan comparing each group's Reservation id; the first match is used.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            if (orderId.equals(((Reservation) adapter.getGroup(g)).id))
                return g;
        throw new AssertionError("order " + orderId + " is not in the drive list");
    }

    /** A request the REST or intranet stand-in got since the test began. */
    static WebServer.Request awaitRest(String path) {
        // The lambda cannot assign a local, so the match is passed out through this list.
        List<WebServer.Request> found = new ArrayList<>();
        waitFor(path + " requested", () -> {
            List<WebServer.Request> requests = StandIns.web().requests();
            // Only requests after requestsBefore are checked, and the first whose path contains
            // the given text is returned.
            for (WebServer.Request r : requests.subList(requestsBefore, requests.size()))
                if (r.path.contains(path)) {
                    found.add(r);
                    return true;
                }
            return false;
        }, 20000);
        return found.get(0);
    }

    /** Taps the button that shows the text. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
        // the first hit may be a longer label.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no button " + text, found.isEmpty());
        // The idle after the click lets the dialogs and screens it posted appear before the caller
        // looks for them.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Yes in the question shown last. */
    static void answerYes() {
        // The positive button of the latest alert dialog is clicked, then the looper is idled so
        // its handler's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the list dialog shown last. */
    static void pickItem(int index) {
        // The item is clicked through the shadow of the latest alert dialog, then the looper is
        // idled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment event the receipt queued, as it reached the server. */
    static Map<String, String> awaitPaymentOf(Receipt receipt) {
        // The receipt number is what the payment event carries as its payment_id.
        String number = receiptLine(receipt, "Kuitti numero");
        return awaitQueued("payment_", f -> number.equals(f.get("payment_id")));
    }

    /**
     * What the app queued that reached the server since the test began, as the leaf elements of
     * its XML. Read from the QSENDs received: the stand-in's queued() keeps a file name with the
     * same content once per run, and another test may have sent the same one.
     */
    static Map<String, String> awaitQueued(String prefix, Predicate<Map<String, String>> which) {
        // Holds the match found inside the polling lambda.
        List<Map<String, String>> found = new ArrayList<>();
        waitFor(prefix + " event on the server", () -> {
            List<DispatchServer.Received> sent = StandIns.dispatch().received("QSEND");
            for (DispatchServer.Received q : sent.subList(qsendsBefore, sent.size())) {
                // The third QSEND parameter is the queued file name, whose prefix tells the event
                // type apart.
                if (!q.param(2).startsWith(prefix))
                    continue;
                // The first parameter is the encoded file body, which is decoded and then parsed
                // for its leaf fields.
                Map<String, String> fields = xmlFields(decode(q.param(0)));
                if (which.test(fields)) {
                    found.add(fields);
                    return true;
                }
            }
            return false;
        }, 20000);
        return found.get(0);
    }

    /**
     * Returns a map from the tag name to the text of each element that has no child elements; with
     * duplicate tags, the later one wins.
     */
    private static Map<String, String> xmlFields(String data) {
        Map<String, String> fields = new HashMap<>();
        try {
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(data.substring(data.indexOf('<'))))).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++)
                if (((Element) all.item(i)).getElementsByTagName("*").getLength() == 0)
                    fields.put(((Element) all.item(i)).getTagName(), all.item(i).getTextContent());
        } catch (Exception e) {
            // A parse failure fails the test and includes the data that would not parse.
            throw new AssertionError(data, e);
        }
        return fields;
    }

    /** The right-hand text of the receipt line that starts with label. */
    static String receiptLine(Receipt receipt, String label) {
        // The first line of the receipt text that starts with the label wins; for example "SUMMA
        // 12,50" gives "12,50".
        for (String line : text(receipt, R.id.receiptLabel).split("\n"))
            if (line.startsWith(label))
                return line.substring(label.length()).trim();
        throw new AssertionError("no " + label + " on the receipt");
    }

    /**
     * The GPS as the app meets it: the ApeLocationService that MainActivity started, created as
     * the system would, fed fixes through Robolectric's LocationManager while the clock moves.
     */
    static class GpsDrive {
        private final LocationManager locationManager;
        /**
         * The fixed starting position; only latitude changes as the drive goes on.
         */
        private double lat = 60.1700, lon = 24.9400;

        private final ServiceController<ApeLocationService> service;

        private GpsDrive(LocationManager locationManager, ServiceController<ApeLocationService> service) {
            this.locationManager = locationManager;
            this.service = service;
        }

        /** Creates the service MainActivity asked for and gives it a first fix. */
        static GpsDrive start() {
            // The provider is enabled and a first fix is given before the test drives, so the
            // meter starts from a known position.
            ServiceController<ApeLocationService> controller = createGpsService();
            LocationManager lm = app().getSystemService(LocationManager.class);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            GpsDrive gps = new GpsDrive(lm, controller);
            gps.drive(1, 1, 0, 0);
            return gps;
        }

        /** The service ends as with the process. */
        void stop() {
            // Destroying the service stands for the process ending, as in the resumed-trip test.
            service.destroy();
        }

        /**
         * A second standing still (fixes come at most once a second). The meter screen updates
         * before its counter does, so after this fix it shows what the counter held before it.
         */
        void refresh() {
            // One fix after one second with no movement, which brings the screen up to date with
            // the counter.
            drive(1, 1, 0, 0);
        }

        /** fixes fixes, each after seconds s and metres m further north, at kmh km/h. */
        void drive(int fixes, int seconds, double metres, float kmh) {
            for (int i = 0; i < fixes; i++) {
                // The clock is moved forward before each fix, so time-based fares see the elapsed
                // seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
                // 111195.08 m per degree of latitude; for example, 201.3 m north is about
                // 0.00181°.
                lat += metres / 111195.08;
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(lat);
                fix.setLongitude(lon);
                // Speed is set in m/s: 72 km/h / 3.6 = 20 m/s.
                fix.setSpeed(kmh / 3.6f);
                fix.setAccuracy(5);
                // The fix's times come from the advanced clocks, so that they match the looper
                // time.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(fix);
                // Idling after each fix lets the service and the counter handle it before the next
                // one.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    static float sum(Activity a) {
        // The displayed sum is read without " €" and with a comma turned into a point; for example
        // "40.00 €" gives 40.0.
        return Float.parseFloat(text(a, R.id.sumDisplay).replace(" €", "").replace(',', '.'));
    }
}
