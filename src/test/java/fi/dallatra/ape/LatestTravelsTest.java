/*
 * The test makes a fresh travel of its own by buying a 1 € line drive ticket in cash, then opens
 * the latest travels screen behind the PIN. A wrong PIN must bring a refusal dialog and leave the
 * PIN entry shown. The driver's PIN must bring the travel list. The first row and its details
 * dialog are checked against the queued travel and against the payment events that the dispatch
 * server from StandIns holds for that travel id.
 */
package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.standin.DispatchData;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeFormat;

/** The latest travels of the car, behind the driver's PIN, with the details of one. */
public class LatestTravelsTest extends AppTestBase {

    @Test
    public void pinOpensListWithDetailsOfNewestTravel() throws Exception {
        MainActivity main = loginToMain();
        // a fresh travel: a 1 € line drive ticket paid in cash
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        main.findViewById(R.id.main_line_button).performClick();
        LineDriveActivity line = startedActivity(main, LineDriveActivity.class);
        line.findViewById(R.id.linedrive_1_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The travel's fields are kept for the later checks; its travel_id then picks out the
        // payment queued with it.
        Map<String, String> travel = queued(before, "travel_", "matkahuolto");
        queued(before, "payment_", ">" + travel.get("travel_id") + "<");

        main.findViewById(R.id.main_latest_travels_button).performClick();
        LatestTravelsActivity latest = startedActivity(main, LatestTravelsActivity.class);
        EditText pin = latest.findViewById(R.id.latest_travels_pin_edit);
        pin.setText("0000");
        latest.findViewById(R.id.latest_travels_pin_send).performClick();
        // The null check covers the time before any dialog exists; the refusal message is then
        // polled for up to 10 seconds.
        waitFor("PIN refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Väärä PIN-koodi".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
        // A refused PIN keeps the entry visible so the driver can try again; the right PIN hides
        // it, as checked below.
        assertEquals(View.VISIBLE, latest.findViewById(R.id.latest_travels_pin_layout).getVisibility());

        pin.setText(DRIVER_PIN);
        latest.findViewById(R.id.latest_travels_pin_send).performClick();
        ListView list = latest.findViewById(R.id.latest_travels_listview);
        // An adapter on the list is the sign that the travels have arrived.
        waitFor("travels listed", () -> list.getAdapter() != null, 10000);
        assertEquals(View.GONE, latest.findViewById(R.id.latest_travels_pin_layout).getVisibility());
        String start = travel.get("start_time");
        // Robolectric lays out no list rows by itself; without populateItems, getChildAt(0) would
        // be null. Row 0 must be the newest travel, the one made above.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The queued start time is in SQL form; the row shows it in the app's date-time format, so
        // the value is parsed and reformatted before comparing.
        assertEquals(ApeFormat.dateTimeFormat().format(ApeFormat.sqlDateTimeFormat().parse(start)),
                ((TextView) row.findViewById(R.id.prev_travels_starttime)).getText().toString());

        row.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(travel.get("travel_id"), text(details, R.id.dialog_prev_travel_id));
        assertEquals("matkahuolto", text(details, R.id.dialog_prev_travel_type));
        // what the server holds as paid for the travel (earlier payments may name the same id)
        double paid = 0;
        for (DispatchData.Event e : StandIns.dispatch().events())
            if (e.payment && e.get("travel_id").equals(travel.get("travel_id")))
                paid += Double.parseDouble(e.get("sum"));
        assertTrue(paid >= 1.0);
        // The dialog's sum is compared as two decimals, so a paid total of 1.0 must read "1.00"
        // when formatted in the default locale.
        assertEquals(String.format("%.2f", paid), text(details, R.id.dialog_prev_travel_sum));
        assertEquals("1", text(details, R.id.dialog_prev_travel_cust_count));
        // Unlike the start time in the row, the end time in the dialog is shown without the year.
        assertEquals(ApeFormat.dateTimeNoYearFormat().format(ApeFormat.sqlDateTimeFormat().parse(travel.get("end_time"))),
                text(details, R.id.dialog_prev_travel_endtime));
    }
}
