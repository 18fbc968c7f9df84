/*
 * Both tests start from the main screen with a printer, take a snapshot of the dispatch queue, and
 * open the line drive screen. The first test prices a single child ticket from the kilometre list,
 * pays it in cash through the payment and receipt screens, prints it, and finds the payment and
 * travel queued for it. The second test buys three passengers at a typed price of 2.50 €. Its
 * single printed ticket shows 2.50 x 3. It then waits for three payments, each of 2.50 €, and for
 * three different travels.
 */
package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.loginWithPrinter;
import static fi.dallatra.ape.ReceiptTest.printed;
import static fi.dallatra.ape.ReceiptTest.queued;
import static fi.dallatra.ape.ReceiptTest.returnTo;
import static fi.dallatra.ape.ReceiptTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

/** A line drive ticket priced from raw/linee.xml, paid, queued and printed. */
public class LineDriveTest extends AppTestBase {

    @Test
    public void ticketPricedFromListIsPaidQueuedAndPrinted() throws Exception {
        MainActivity main = loginWithPrinter();
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        main.findViewById(R.id.main_line_button).performClick();
        LineDriveActivity line = startedActivity(main, LineDriveActivity.class);
        TextView price = line.findViewById(R.id.linedrive_price_value);

        line.findViewById(R.id.linedrive_child_radio).performClick();
        ((EditText) line.findViewById(R.id.linedrive_kms_value)).setText("12.5");
        // With 12.5 km the price stays 0.00 € and OK stays disabled; with 12 km it is 2.50 € for a
        // child and 5.00 € for an adult.
        assertEquals("0.00 €", price.getText().toString());
        assertFalse(line.findViewById(R.id.linedrive_ok_button).isEnabled());
        ((EditText) line.findViewById(R.id.linedrive_kms_value)).setText("12");
        assertEquals("2.50 €", price.getText().toString());
        line.findViewById(R.id.linedrive_adult_radio).performClick();
        assertEquals("5.00 €", price.getText().toString());
        // The child fare is picked again, so the ticket that is paid is the 2.50 € one.
        line.findViewById(R.id.linedrive_child_radio).performClick();

        line.findViewById(R.id.linedrive_ok_button).performClick();
        PaymentActivity payment = startedActivity(line, PaymentActivity.class);
        assertEquals("2.50", ((TextView) payment.findViewById(R.id.paymentTotalSum)).getText().toString());
        payment.findViewById(R.id.cashButton).performClick();
        // Confirming the cash dialog finishes the payment, and the receipt screen that it opens is
        // where the payment's id can be read.
        ShadowDialog.getLatestDialog().findViewById(R.id.cashDialogOk).performClick();
        Receipt receipt = startedActivity(payment, Receipt.class);
        // The receipt number is the id that the queued payment must hold between tags, hence the
        // ">" + pid + "<" match further down.
        String pid = value(((TextView) receipt.findViewById(R.id.receiptLabel)).getText().toString(), "Kuitti numero");
        returnTo(line, payment);

        AlertDialog ticket = ShadowAlertDialog.getLatestAlertDialog();
        ticket.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The VAT line is the 10 % already inside the price: 2.50 − 2.50 / 1.10 = 0.227, printed
        // as 0.23.
        String printed = printed("Y-tunnus:");
        assertTrue(printed, printed.contains("Linjaliikennepalvelu\n"));
        assertTrue(printed, printed.contains("\n12.0 km\n"));
        // The printed amount may use a decimal comma, so it is turned into a dot before comparing.
        assertEquals("2.50", value(printed, "Lapsi").replace(',', '.'));
        assertTrue(printed, printed.contains("\nALV rek 10% = 0.23\n"));

        Map<String, String> payed = queued(before, "payment_", ">" + pid + "<");
        assertEquals("kateinen", payed.get("paid_by"));
        assertEquals("2.50", payed.get("sum"));
        assertEquals("Linja-ajo:Lapsi 12", payed.get("brief"));
        // The payment carries the travel's id, and that id leads to the travel, whose type must be
        // the line drive one.
        String travelId = payed.get("travel_id");
        assertEquals("matkahuolto", queued(before, "travel_", ">" + travelId + "<").get("travel_type"));
    }

    @Test
    public void groupAtOwnPricePaysOneTravelAndPaymentPerPassengerAndOneTicket() throws Exception {
        MainActivity main = loginWithPrinter();
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        main.findViewById(R.id.main_line_button).performClick();
        LineDriveActivity line = startedActivity(main, LineDriveActivity.class);
        EditText amount = line.findViewById(R.id.linedrive_others_amount_edit);
        EditText price = line.findViewById(R.id.linedrive_others_price_edit);
        // A count of 0 is refused with the check_amount toast, and an empty price with the
        // check_price toast; neither starts a sale.
        amount.setText("0");
        price.setText("2.50");
        line.findViewById(R.id.linedrive_others_ok_button).performClick();
        assertEquals(line.getString(R.string.check_amount), ShadowToast.getTextOfLatestToast());
        amount.setText("3");
        price.setText("");
        line.findViewById(R.id.linedrive_others_ok_button).performClick();
        assertEquals(line.getString(R.string.check_price), ShadowToast.getTextOfLatestToast());

        price.setText("2.50");
        line.findViewById(R.id.linedrive_others_ok_button).performClick();
        // Two dialogs follow: the first is answered with its negative button, then the second with
        // its positive one; idling between them lets each be shown and handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String printed = printed("Y-tunnus:");
        assertTrue(printed, printed.matches("(?s).*Linjaliikennepalvelu\n.*\n +2\\.50 x 3\n.*"));
        assertEquals("2.50", value(printed, "KORTTI"));

        List<Map<String, String>> payments = new ArrayList<>();
        // The payments are queued asynchronously, so the queue is polled for up to 20 seconds. The
        // list is cleared each round so it holds only this round's count, and entries already in
        // the snapshot are left out.
        waitFor("three payments", () -> {
            payments.clear();
            for (DispatchServer.Queued q : StandIns.dispatch().queued())
                if (!before.contains(q) && q.fileName.startsWith("payment_"))
                    payments.add(q.fields());
            return payments.size() == 3;
        }, 20000);
        Set<String> travels = new HashSet<>();
        for (Map<String, String> p : payments) {
            assertEquals("2.50", p.get("sum"));
            assertEquals("Korttimaksu", p.get("paid_by"));
            assertEquals("Linja-ajo, matkustajia 3", p.get("brief"));
            travels.add(p.get("travel_id"));
        }
        // Three different travel ids means one travel for each passenger, even though only one
        // ticket was printed.
        assertEquals(3, travels.size());
        for (String travel : travels)
            assertEquals("matkahuolto", queued(before, "travel_", ">" + travel + "<").get("travel_type"));
    }
}
