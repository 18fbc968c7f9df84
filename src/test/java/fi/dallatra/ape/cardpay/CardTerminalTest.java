/*
 * Tests the card terminal with Conf pciType 2 through LoginActivity, PaymentActivity,
 * RefundActivity and NetsCardPaymentActivity. The first test covers the status dialog and the
 * TermInfo report to the web server, and the whole-cent amount of a float price. It also covers a
 * cancelled then an approved purchase with its receipt printed on the terminal, a refund by
 * receipt number, the queued payment events, and the daily transaction send recorded in the
 * NETSShared preferences. The second test covers a rejected purchase whose offline fallback
 * refuses a short code, and the result extras of an approved one. The third checks that repairing
 * a lost Bluetooth link leaves exactly one send thread. The helpers wait on the login screen's
 * terminal icon by idling the main looper in one-second steps.
 */
package fi.dallatra.ape.cardpay;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.queued;
import static fi.dallatra.ape.ReceiptTest.returnTo;
import static fi.dallatra.ape.ReceiptTest.value;
import static fi.dallatra.ape.ReceiptTest.writeConf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.LineDriveActivity;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.PaymentActivity;
import fi.dallatra.ape.PaymentTest;
import fi.dallatra.ape.R;
import fi.dallatra.ape.Receipt;
import fi.dallatra.ape.RefundActivity;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.standin.WebServer;

import eu.nets.baxi.pcl.PCLReader;

/**
 * The Nets card terminal (the BAXI stand-in) with Conf pciType 2: connect and status, a
 * purchase from the payment screen (first cancelled), a refund, and the daily sending of the
 * stored transactions.
 */
public class CardTerminalTest extends AppTestBase {

    @Test
    public void terminalConnectsPaysCancelsRefundsAndSendsTransactionsDaily() throws Exception {
        // This time is taken before login opens the terminal, and the deadline for the daily send
        // at the end is counted from it.
        long opened = System.currentTimeMillis();
        writeConf("pciType", 2, "BT.Printer", "", "BT.Printer.Model", "iWL250");
        // Web requests already recorded are skipped, so that only the report made by this login is
        // found.
        int requests = StandIns.web().requests().size();
        LoginActivity login = startLogin();
        waitForTerminalIcon(login, R.drawable.check);
        login.getWindow().getDecorView().findViewById(R.id.action_paymentterminal_icon).performClick();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maksupäätteen tila - OK", shadowOf(status).getTitle().toString());
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Päätteen tunnus: 80000001\nSarjanumero: SIM-0000001\n"));
        // A one-element array lets the lambda store its match, since captured locals must be
        // effectively final.
        WebServer.Request[] report = {null};
        waitFor("terminal reported", () -> {
            List<WebServer.Request> all = StandIns.web().requests();
            // Every new paycardservice request is looked at, and if more than one appears, the
            // last one is kept.
            for (WebServer.Request r : all.subList(requests, all.size()))
                if (r.path.startsWith("/paycardservice/"))
                    report[0] = r;
            return report[0] != null;
        }, 10000);
        // The report's tid and tsn repeat the terminal id and serial number that the status dialog
        // showed.
        assertEquals("TermInfo", report[0].params.get("a"));
        assertEquals("80000001", report[0].params.get("tid"));
        assertEquals("SIM-0000001", report[0].params.get("tsn"));

        Intent next = submitLogin(login, DRIVER, DRIVER_PIN, "1000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 16.30 as a float times 100 is 1629.9999: the terminal is asked for whole cents
        PaymentActivity odd = PaymentTest.openPayment(PaymentTest.contract(16.30f), null);
        odd.findViewById(R.id.cardButton).performClick();
        // The card button passes the amount as an int extra in cents, and 1630 rather than 1629
        // shows rounding, not truncation.
        assertEquals(1630, shadowOf(odd).getNextStartedActivity().getIntExtra(NetsCardPaymentActivity.EXTRA_PAYMENT_AMOUNT, 0));
        // This snapshot of the dispatch queue lets queued() find only the events that the drive,
        // payment and refund below create.
        List<DispatchServer.Queued> before = StandIns.dispatch().queued();
        main.findViewById(R.id.main_line_button).performClick();
        LineDriveActivity line = startedActivity(main, LineDriveActivity.class);
        ((EditText) line.findViewById(R.id.linedrive_kms_value)).setText("12");
        line.findViewById(R.id.linedrive_ok_button).performClick();
        PaymentActivity payment = startedActivity(line, PaymentActivity.class);

        payment.findViewById(R.id.cardButton).performClick();
        NetsCardPaymentActivity cancelled = startedActivity(payment, NetsCardPaymentActivity.class);
        assertEquals("5.00 €", text(cancelled, R.id.nets_card_payment_amount));
        assertEquals("Yhteys OK", text(cancelled, R.id.nets_card_payment_conntext));
        // The cancel is pressed only once the terminal asks for a card, so that it stops a
        // purchase that is already running.
        waitFor("card asked for", () -> "SYÖTÄ KORTTI".equals(text(cancelled, R.id.nets_card_payment_display)), 5000);
        cancelled.findViewById(R.id.nets_card_payment_canc).performClick();
        // The cancelled result returns at once and leaves the total unchanged, while the
        // terminal's own cancel ends later and enables OK again.
        returnTo(payment, cancelled);
        assertEquals("5.00", text(payment, R.id.paymentTotalSum));
        waitFor("cancel ended on the terminal", () -> "PERUUTETTU".equals(text(cancelled, R.id.nets_card_payment_display))
                && cancelled.findViewById(R.id.nets_card_payment_ok).isEnabled(), 5000);

        payment.findViewById(R.id.cardButton).performClick();
        NetsCardPaymentActivity paid = startedActivity(payment, NetsCardPaymentActivity.class);
        View done = paid.findViewById(R.id.nets_card_payment_ok_success);
        waitFor("purchase approved", () -> done.getVisibility() == View.VISIBLE, 10000);
        done.performClick();
        returnTo(payment, paid);
        // The approved purchase finishes the payment screen and opens the receipt that holds the
        // terminal's card details.
        Receipt receipt = startedActivity(payment, Receipt.class);
        String text = text(receipt, R.id.receiptLabel);
        assertTrue(text, text.startsWith("KORTTIMAKSU\nPääte"));
        assertTrue(text, text.contains("SUMMA EUR"));
        assertTrue(text, text.contains("HYVÄKSYTTY\n\nKUITTI\n"));
        assertEquals("Kortti", value(text, "Maksutapa"));
        // The receipt number is kept so it can be matched against the printed line and the queued
        // payment event.
        String pid = value(text, "Kuitti numero");
        assertTrue(payment.isFinishing());
        // the receipt printed on the terminal's own printer
        click(receipt, "Tulosta");
        // The terminal's print output is read from the BAXI-printer log tag, where a line starting
        // with the receipt-number label and ending with pid marks the print.
        waitFor("receipt printed on the terminal", () -> ShadowLog.getLogsForTag("BAXI-printer").stream()
                .anyMatch(l -> l.msg.trim().startsWith("Kuitti numero") && l.msg.trim().endsWith(pid)), 5000);

        click(main, "Hyvitys");
        RefundActivity refund = startedActivity(main, RefundActivity.class);
        ((EditText) refund.findViewById(R.id.refund_receipt_id)).setText("6991");
        refund.findViewById(R.id.refund_card).performClick();
        refund.findViewById(R.id.refund_make_button).performClick();
        // The refund screen starts the terminal activity asynchronously, so the test waits until a
        // start is queued before taking it.
        waitFor("refund on the terminal", () -> shadowOf(refund).peekNextStartedActivity() != null, 10000);
        NetsCardPaymentActivity refunded = startedActivity(refund, NetsCardPaymentActivity.class);
        View refundDone = refunded.findViewById(R.id.nets_card_payment_ok_success);
        waitFor("refund approved", () -> refundDone.getVisibility() == View.VISIBLE, 10000);
        assertEquals("38.70 €", text(refunded, R.id.nets_card_payment_amount));
        refundDone.performClick();
        returnTo(refund, refunded);
        assertTrue(refund.isFinishing());

        // The payment event queued since the snapshot is picked by the receipt number between
        // tags, and it records the card as the way of paying.
        assertEquals("Korttimaksu", queued(before, "payment_", ">" + pid + "<").get("paid_by"));
        // The refund's event is queued under the receipt number with an H suffix, and its sum is
        // negative.
        Map<String, String> refundEvent = queued(before, "payment_6991H_", "");
        assertEquals("-38.70", refundEvent.get("sum"));
        assertEquals("Korttimaksu", refundEvent.get("paid_by"));

        // the stored transactions go to the host once a day, about 32 s after the terminal opened
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The wait lasts until 40 s after the terminal opened, and at least 1 s, which leaves a
        // margin over the roughly 32 s send however long the earlier steps took.
        waitFor("transactions sent", () -> app().getSharedPreferences("NETSShared", 0).getInt("lastTransactionDay", 0) == today,
                Math.max(1000, opened + 40000 - System.currentTimeMillis()));
    }

    @Test
    public void rejectedPurchaseStaysOpenForRetryAndApprovedOneReturnsOnlyItsReceipt() throws Exception {
        // Marking today as already sent keeps the daily transaction send from running during this
        // test.
        alreadySentToday();
        writeConf("pciType", 2, "BT.Printer", "");
        waitForTerminalIcon(startLogin(), R.drawable.check);

        // A zero amount is rejected by the terminal, as the display check below asserts.
        NetsCardPaymentActivity rejected = pay(0);
        waitFor("terminal ready again", () -> rejected.findViewById(R.id.nets_card_payment_ok).isEnabled(), 5000);
        assertEquals("HYLÄTTY", text(rejected, R.id.nets_card_payment_display));
        assertEquals(View.GONE, rejected.findViewById(R.id.nets_card_payment_ok_success).getVisibility());
        // After a rejection the force-offline button is offered, and pressing it shows the offline
        // group with its code field.
        View offline = rejected.findViewById(R.id.nets_card_payment_forceoffline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.nets_card_payment_offlinegroup).getVisibility());
        ((EditText) rejected.findViewById(R.id.nets_card_payment_authcode)).setText("12");
        rejected.findViewById(R.id.nets_card_payment_ok).performClick();
        assertEquals("Tarkista henkilöllisyys ja syötä henkilötunnuksen loppuosa", ShadowToast.getTextOfLatestToast());
        assertEquals("HYLÄTTY", text(rejected, R.id.nets_card_payment_display));
        rejected.findViewById(R.id.nets_card_payment_canc).performClick();
        // Cancel hands RESULT_CANCELED back to whatever opened the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejected).getResultCode());

        // The 1250 cents appear as 12,50 on the receipt's sum line, with a decimal comma.
        NetsCardPaymentActivity approved = pay(1250);
        View done = approved.findViewById(R.id.nets_card_payment_ok_success);
        waitFor("purchase approved", () -> done.getVisibility() == View.VISIBLE, 5000);
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(approved).getResultCode());
        Intent result = shadowOf(approved).getResultIntent();
        // The archive id is six digits followed by six word characters.
        assertTrue(result.getStringExtra(NetsCardPaymentActivity.RESULT_ARCHIVE_ID).matches("\\d{6}\\w{6}"));
        String receipt = result.getStringExtra(NetsCardPaymentActivity.RESULT_RECEIPTS);
        // Searching again from index 1 proves that KORTTIMAKSU appears only at the start, so only
        // one receipt is returned.
        assertTrue(receipt, receipt.startsWith("KORTTIMAKSU\n") && receipt.indexOf("KORTTIMAKSU", 1) < 0);
        assertTrue(receipt, receipt.matches("(?s).*\nSUMMA EUR +12,50\n.*"));
    }

    @Test
    public void repairAfterLostLinkStopsTheSendThreadAndReopensWithOne() throws Exception {
        // Thread ids grow as threads are created, so any thread with a larger id than this one was
        // started during the test.
        long threadsBefore = Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
        writeConf("pciType", 2, "BT.Printer", "");
        // The two times on either side of startLogin bracket the moment the send thread started.
        long opening = System.currentTimeMillis();
        LoginActivity login = startLogin();
        long opened = System.currentTimeMillis();
        waitForTerminalIcon(login, R.drawable.check);
        assertEquals(1, sendThreads(threadsBefore));

        // The send thread, started while the login screen opened, looks at its stop flag every
        // 10 s, and the repair holds the flag up for 8.5 s: lose the link so that a look falls
        // within that time.
        waitFor("time to lose the link", () -> {
            // For each look at 10, 20 and 30 s, the link may be lost once the earliest possible
            // look is at most 7.5 s away and the latest is at least 0.5 s away. For example, with
            // opening at 0 and opened at 1000 ms, the window for the first look is 3500 to 9500
            // ms.
            long now = System.currentTimeMillis();
            for (int look = 10000; look <= 30000; look += 10000)
                if (now >= opened + look - 7500 && now <= opening + look - 500)
                    return true;
            return false;
        }, 15000);
        // The ACL disconnect broadcast names the device at the simulated terminal's address.
        BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PCLReader.SIMULATED_TERMINAL_ADDRESS);
        login.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, terminal));
        waitForTerminalIcon(login, R.drawable.warning);
        login.getWindow().getDecorView().findViewById(R.id.action_paymentterminal_icon).performClick();
        assertEquals("Maksupäätteen tila", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Ei yhteyttä NETS-maksupääteeseen;"));
        // a minute of polls without a connection starts the repair: close, and open again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitForTerminalIcon(login, R.drawable.check);
        // Within 3 s exactly one send thread started during the test may remain, which shows the
        // old thread stopped and the reopened terminal started a single new one.
        waitFor("one send thread", () -> sendThreads(threadsBefore) == 1, 3000);
    }

    private static void alreadySentToday() {
        // Storing today's day of the year under lastTransactionDay is the same mark that the first
        // test waits for after the daily send.
        app().getSharedPreferences("NETSShared", 0).edit()
                .putInt("lastTransactionDay", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
    }

    /** The card payment screen as PaymentActivity opens it, paying at once. */
    private static NetsCardPaymentActivity pay(int cents) {
        // The amount is given in cents, as the payment screen's card button passes it.
        Intent intent = new Intent(app(), NetsCardPaymentActivity.class)
                .putExtra(NetsCardPaymentActivity.EXTRA_IS_AUTOSTART_PAYMENT, true)
                .putExtra(NetsCardPaymentActivity.EXTRA_PAYMENT_AMOUNT, cents);
        return Robolectric.buildActivity(NetsCardPaymentActivity.class, intent).setup().get();
    }

    /** Live threads started after the given id that run the daily transaction sending. */
    private static int sendThreads(long after) {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Threads from before the test are skipped, so that threads left by earlier tests do
            // not count.
            if (t.getKey().getId() <= after)
                continue;
            // A thread counts once when any of its frames is in NetsCardPaymentService$2, however
            // many such frames it has.
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().equals(NetsCardPaymentService.class.getName() + "$2")) {
                    n++;
                    break;
                }
        }
        return n;
    }

    /** Lets LoginActivity's once-a-second status poll run until the terminal icon is this one. */
    static void waitForTerminalIcon(LoginActivity login, int drawable) {
        waitFor("terminal icon", () -> {
            // Each check moves the main looper one second forward so that the poll runs, then
            // compares the resource that the icon's left drawable was created from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView icon = login.getWindow().getDecorView().findViewById(R.id.action_paymentterminal_icon);
            return shadowOf(icon.getCompoundDrawables()[0]).getCreatedFromResId() == drawable;
        }, 15000);
    }
}
