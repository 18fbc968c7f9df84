package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

/** A refund of a receipt looked up on the server. */
public class RefundTest extends AppTestBase {

    @Test
    public void cashRefundOfFoundReceiptIsQueuedAsNegativePayment() throws Exception {
        RefundActivity refund = openRefund();
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        assertEquals("Kuitti numero 42/", ((TextView) refund.findViewById(R.id.refund_receipt_id_prefix)).getText().toString());
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText("6990");
        refund.findViewById(R.id.refund_cash).performClick();
        ((EditText) refund.findViewById(R.id.refund_brief)).setText("Asiakas maksoi kahteen kertaan");
        refund.findViewById(R.id.refund_make_button).performClick();
        assertFalse(refund.findViewById(R.id.refund_make_button).isEnabled());

        waitFor("refund done", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Käteishyvitys suoritettu onnistuneesti.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
        assertEquals("", ((TextView) refund.findViewById(R.id.refund_receipt_id)).getText().toString());
        Map<String, String> event = queued(before, "payment_6990H_", "");
        assertEquals("42/6990H", event.get("payment_id"));
        assertEquals("-24.30", event.get("sum"));
        assertEquals("kateinen", event.get("paid_by"));
        assertEquals("42/4990", event.get("travel_id"));
        assertEquals("Asiakas maksoi kahteen kertaan", event.get("brief"));
    }

    @Test
    public void refundWithoutReasonOrOfUnknownReceiptIsRefused() throws Exception {
        RefundActivity refund = openRefund();
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText("6991");
        refund.findViewById(R.id.refund_cash).performClick();
        ((EditText) refund.findViewById(R.id.refund_brief)).setText("Virhe");
        refund.findViewById(R.id.refund_make_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("VIRHE: Käteishyvitystä varten"));
        assertTrue(refund.findViewById(R.id.refund_make_button).isEnabled());

        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText("1");
        refund.findViewById(R.id.refund_card).performClick();
        refund.findViewById(R.id.refund_make_button).performClick();
        assertFalse(refund.findViewById(R.id.refund_make_button).isEnabled());
        waitFor("answer to the look-up", () -> refund.findViewById(R.id.refund_make_button).isEnabled(), 10000);
        assertEquals("Kuittia ei löytynyt annetulla ID:llä.", ShadowToast.getTextOfLatestToast());
    }

    private static RefundActivity openRefund() {
        MainActivity main = loginToMain();
        click(main, "Hyvitys");
        return startedActivity(main, RefundActivity.class);
    }
}
