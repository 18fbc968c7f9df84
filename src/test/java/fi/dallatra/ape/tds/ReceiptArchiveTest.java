/*
 * Drives the receipt archive end to end. After logging in with a printer and opening the archive,
 * the test enters DRIVER_PIN and waits for the server's receipt list. It then matches the first
 * row to a payment event recorded by StandIns.dispatch() through its payment_id. That row's
 * receipt is opened twice, once to print and once to e-mail, and each time the text shown must
 * equal that payment's decoded receipt.
 */
package fi.dallatra.ape.tds;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.loginWithPrinter;
import static fi.dallatra.ape.ReceiptTest.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.standin.DispatchData;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ReceiptView;

/** The receipts the server holds for the car, behind the PIN: shown, printed, e-mailed. */
public class ReceiptArchiveTest extends AppTestBase {

    @Test
    public void receiptFromServerIsShownPrintedAndMailed() throws Exception {
        MainActivity main = loginWithPrinter();
        main.findViewById(R.id.main_receipt_archive_button).performClick();
        ReceiptArchiveNew archive = startedActivity(main, ReceiptArchiveNew.class);
        ((EditText) archive.findViewById(R.id.receipt_archive_pin_edit)).setText(DRIVER_PIN);
        archive.findViewById(R.id.receipt_archive_pin_send).performClick();
        ListView list = archive.findViewById(R.id.receipts_listview);
        // Polls until the list has an adapter, giving up after 10000 ms; the next assertion then
        // expects the PIN form to be hidden.
        waitFor("receipts listed", () -> list.getAdapter() != null, 10000);
        assertEquals(View.GONE, archive.findViewById(R.id.receipt_archive_pin_layout).getVisibility());

        // Robolectric does not lay out a ListView by itself, so populateItems creates the rows
        // before getChildAt(0) can return one.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        String label = ((TextView) row.findViewById(R.id.lblListHeader)).getText().toString().trim();
        assertTrue(label, label.startsWith("ABC-123 42/"));
        // The label ends with " " plus a payment id. Scanning every payment event for that ending
        // finds the event this row shows; if several match, the last one wins.
        DispatchData.Event payment = null;
        for (DispatchData.Event e : StandIns.dispatch().events())
            if (e.payment && label.endsWith(" " + e.get("payment_id")))
                payment = e;
        assertNotNull(label, payment);
        // The server keeps payment_time in SQL form, so parsing it and reformatting it with the
        // app's display format gives the text the row must show.
        assertEquals(ApeFormat.dateTimeFormat().format(ApeFormat.sqlDateTimeFormat().parse(payment.get("payment_time"))),
                ((TextView) row.findViewById(R.id.lblListHeaderTime)).getText().toString());
        assertEquals(payment.get("sum") + " €", ((TextView) row.findViewById(R.id.lblListHeaderExtra)).getText().toString());

        row.performClick();
        ReceiptView view = startedActivity(archive, ReceiptView.class);
        String text = ((TextView) view.findViewById(R.id.receiptLabel)).getText().toString();
        assertEquals(decode(payment.get("receipt")), text);
        click(view, "Tulosta");
        printed(text);
        assertTrue(view.isFinishing());

        // Printing finishes the receipt view, so the row is clicked again to reopen the same
        // receipt for the e-mail path.
        row.performClick();
        view = startedActivity(archive, ReceiptView.class);
        click(view, view.getString(R.string.send_as_email));
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.send_email_address)).setText("kirjanpito@yritys.example");
        mail.findViewById(R.id.email_dialog_send).performClick();
        assertTrue(view.isFinishing());
        // Waits up to 20000 ms for a SEND_EMAIL request whose first parameter is the typed
        // address; its second parameter, once decoded, must be the exact text the view showed.
        DispatchServer.Received email = StandIns.dispatch().awaitReceived("SEND_EMAIL",
                r -> "kirjanpito@yritys.example".equals(r.param(0)), 20000);
        assertNotNull("no SEND_EMAIL", email);
        assertEquals(text, decode(email.param(1)));
    }
}
