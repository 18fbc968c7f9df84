/*
 * Each trip goes from the carpool screen to the add-trip dialog, then from its row's pay button to
 * PaymentActivity, then through a cash or card dialog to Receipt. After that, returnTo brings the
 * carpool screen back before the next trip. The travel id taken from the FeeCounter extra is the
 * key that queued uses, together with a field prefix and the snapshot taken at the start, to
 * return that trip's travel or payment fields as a map.
 */
package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.queued;
import static fi.dallatra.ape.ReceiptTest.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

/** Group taxi trips are added, each is paid on its own, and their events are queued. */
public class CarpoolTest extends AppTestBase {

    @Test
    public void eachTripIsPaidAndQueuedAsGroupTaxiTravel() throws Exception {
        MainActivity main = loginToMain();
        // Snapshot of what the dispatch server had queued before the trips. It is handed to queued
        // later.
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        main.findViewById(R.id.main_grouptaxi_button).performClick();
        CarpoolActivity carpool = startedActivity(main, CarpoolActivity.class);

        PaymentActivity first = addTripAndPay(carpool, "Rautatieasema", "8", 3);
        String firstTravel = travelId(first);
        first.findViewById(R.id.cashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cashDialogOk).performClick();
        startedActivity(first, Receipt.class);
        returnTo(carpool, first);

        PaymentActivity second = addTripAndPay(carpool, "Lentoasema", "21", 1);
        String secondTravel = travelId(second);
        second.findViewById(R.id.cardButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardDialogOk).performClick();
        startedActivity(second, Receipt.class);
        returnTo(carpool, second);

        TableLayout table = carpool.findViewById(R.id.carpool_trips_table);
        // Three children: row 0 is not a trip, and the two trips follow it. This is why the loop
        // starts at 1.
        assertEquals(3, table.getChildCount());
        for (int row = 1; row < 3; row++) {
            assertFalse(table.getChildAt(row).findViewById(R.id.carpool_row_paybutton).isEnabled());
            // A paid trip shows a zero sum followed by its detail in brackets, and its pay button
            // is disabled.
            assertTrue(((TextView) table.getChildAt(row).findViewById(R.id.carpool_row_sum)).getText().toString()
                    .startsWith("0.00 ("));
        }
        assertEquals("Lentoasema", ((TextView) table.getChildAt(2).findViewById(R.id.carpool_row_destination)).getText().toString());

        Map<String, String> travel = queued(before, "travel_", firstTravel);
        assertEquals("kimppataksi", travel.get("travel_type"));
        // Distances typed as whole kilometres, 8 and 21, are queued with three decimals.
        assertEquals("8.000", travel.get("distance_km"));
        assertEquals("21.000", queued(before, "travel_", secondTravel).get("distance_km"));
        assertEquals("kateinen", queued(before, "payment_", firstTravel).get("paid_by"));
        assertEquals("Korttimaksu", queued(before, "payment_", secondTravel).get("paid_by"));
        // leaving with every trip paid asks nothing
        carpool.findViewById(R.id.carpool_back_button).performClick();
        assertTrue(carpool.isFinishing());
    }

    /** Adds a trip through the dialog and taps its pay button; the payment screen it opens. */
    static PaymentActivity addTripAndPay(CarpoolActivity carpool, String destination, String km, int customers) {
        // Presses the carpool view labelled with the add_trip string, which opens the trip dialog.
        click(carpool, carpool.getString(R.string.add_trip));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.carpool_destination_edit)).setText(destination);
        ((EditText) dialog.findViewById(R.id.carpool_distance_edit)).setText(km);
        ((NumberPicker) dialog.findViewById(R.id.carpool_customercount_picker)).setValue(customers);
        dialog.findViewById(R.id.carpool_dialog_add_button).performClick();
        TableLayout table = carpool.findViewById(R.id.carpool_trips_table);
        // The newly added trip is the table's last row, and its pay button opens the payment
        // screen.
        View row = table.getChildAt(table.getChildCount() - 1);
        row.findViewById(R.id.carpool_row_paybutton).performClick();
        return startedActivity(carpool, PaymentActivity.class);
    }

    private static String travelId(PaymentActivity payment) {
        // The FullId of the FeeCounter passed to the payment screen, wrapped in travel_id tags, is
        // the key used to look the trip up in the queued events.
        return "<travel_id>" + ((FeeCounter) payment.getIntent().getSerializableExtra("feeCounter")).getTravelId().FullId + "<";
    }
}
