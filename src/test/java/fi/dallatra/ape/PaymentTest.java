/*
 * Robolectric tests that drive the payment screen from choosing a method to the receipt and then
 * to the payment record the receipt produces. Each test logs in through MeterTest's helpers. It
 * either ends a real meter trip or opens PaymentActivity directly with openPayment, a FeeCounter
 * from contract and an optional Reservation from reservation. Dialogs are found as the latest
 * shown dialog, so every click must come right after the action that opens its dialog. Results
 * between activities are never delivered on their own, so the tests peek the started intent and
 * hand the result back with receiveResult. awaitPaymentOf then reads the fields the receipt
 * reported.
 */
package fi.dallatra.ape;

import static fi.dallatra.ape.MeterTest.answerYes;
import static fi.dallatra.ape.MeterTest.awaitPaymentOf;
import static fi.dallatra.ape.MeterTest.clickText;
import static fi.dallatra.ape.MeterTest.pickItem;
import static fi.dallatra.ape.MeterTest.receiptLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.tds.Reservation;

/**
 * Extends AppTestBase, whose app, text, startedActivity and waitFor helpers the tests lean on;
 * openPayment, contract and reservation are public or package-visible so other tests can build the
 * same screens.
 */
public class PaymentTest extends AppTestBase {

    @Before
    public void markStandIns() {
        MeterTest.markStandIns();
    }

    @Test
    public void cashWithChangeEndsInReceiptAndQueuedPayment() throws Exception {
        MainActivity main = MeterTest.login();
        MeterActivity meter = MeterTest.startMeterTrip(main);
        // The fare is read before the trip ends, so it can serve as the due amount the change and
        // the reported sum are checked against.
        float due = MeterTest.sum(meter);
        meter.findViewById(R.id.buttonEnd).performClick();
        // The intent is peeked before the activity is taken, because receiveResult on the meter
        // must be given that same intent to route the payment's result back.
        Intent toPayment = shadowOf(meter).peekNextStartedActivity();
        PaymentActivity payment = startedActivity(meter, PaymentActivity.class);

        payment.findViewById(R.id.cashButton).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        ((EditText) cash.findViewById(R.id.cashField)).setText("20");
        // Change is 20 minus the fare, formatted by money the same way the dialog shows it; for a
        // 12.40 fare that is "7.60".
        assertEquals(money(20 - due), text(cash, R.id.cashBackSum));
        cash.findViewById(R.id.cashDialogOk).performClick();
        Receipt receipt = startedActivity(payment, Receipt.class);
        assertEquals("20.00", receiptLine(receipt, "KÄTEINEN"));
        assertEquals(money(20 - due), receiptLine(receipt, "TAKAISIN"));
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // Passing RESULT_OK and the payment's result intent back to the meter is what lets the
        // meter finish; without this call isFinishing would stay false.
        shadowOf(meter).receiveResult(toPayment, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        assertTrue("the meter closes", meter.isFinishing());

        // The record reports the full fare as the sum, not the 20 handed over.
        Map<String, String> paid = awaitPaymentOf(receipt);
        assertEquals("kateinen", paid.get("paid_by"));
        assertEquals(money(due), paid.get("sum"));
    }

    @Test
    public void tooLittleCashPaysNothing() throws Exception {
        MeterTest.login();
        PaymentActivity payment = openPayment(contract(40f), null);
        payment.findViewById(R.id.cashButton).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        ((EditText) cash.findViewById(R.id.cashField)).setText("39.90");
        // 39.90 is below the 40.00 due, so no change is shown and the dialog's OK must refuse
        // rather than open a receipt.
        assertEquals("", text(cash, R.id.cashBackSum));
        cash.findViewById(R.id.cashDialogOk).performClick();
        assertEquals(app().getString(R.string.sum_not_enough), ShadowToast.getTextOfLatestToast());
        // No receipt was started, and the due total stays at 40.00.
        assertNull(shadowOf(payment).peekNextStartedActivity());
        assertEquals("40.00", text(payment, R.id.paymentTotalSum));
    }

    @Test
    public void invoicesCarryWhoIsBilled() throws Exception {
        MeterTest.login();
        // The billing dialogs read their customers from the imported company table, so the test
        // waits for it before billing anything.
        awaitCompanies();
        // the order's own customer
        Reservation order = reservation("9101");
        order.billing = true;
        order.customerId = "5002";
        order.customerName = "Yritys Oy";
        PaymentActivity payment = openPayment(contract(40f), order);
        payment.findViewById(R.id.billingButton).performClick();
        Dialog bill = ShadowDialog.getLatestDialog();
        // The order's own customerId fills the dialog, and the record later carries that id
        // together with the brief typed here.
        assertEquals("5002", text(bill, R.id.billingCustomerNumberValue));
        ((EditText) bill.findViewById(R.id.billingBriefField)).setText("Kokousajo");
        bill.findViewById(R.id.billingDialogOk).performClick();
        Receipt toOrder = startedActivity(payment, Receipt.class);
        assertEquals("Yritys Oy", receiptLine(toOrder, "Laskutettava:"));

        // a customer of the company list (Conf customBilling), without an order
        AppGlobals.Conf.put("customBilling", true);
        payment = openPayment(contract(25f), null);
        payment.findViewById(R.id.billingButton).performClick();
        billCustomer(1, "Virka-ajo");
        Receipt toCompany = startedActivity(payment, Receipt.class);
        // Spinner position 1 is the first real company; the record shows it as customer_id "1001".
        assertEquals("Oulun kaupunki", receiptLine(toCompany, "Laskutettava:"));

        // a school list: only the list billing, numbered by the list
        Reservation list = reservation("R-9101");
        list.listType = true;
        list.dataExtra1 = "17.12.2026";
        list.dataExtra2 = "L-77";
        list.contractPrice = 120f;
        // With listType set, cash and card are disabled and only the school button remains; its
        // dialog shows dataExtra2 as the list number, which the record reports as billing_number
        // with list_type "1".
        payment = openPayment(contract(12f), list);
        assertFalse(payment.findViewById(R.id.cashButton).isEnabled());
        assertFalse(payment.findViewById(R.id.cardButton).isEnabled());
        payment.findViewById(R.id.payment_school_button).performClick();
        Dialog school = ShadowDialog.getLatestDialog();
        assertEquals("L-77", text(school, R.id.school_dialog_listnumber_value));
        school.findViewById(R.id.school_dialog_ok).performClick();
        Receipt toList = startedActivity(payment, Receipt.class);

        // The three records are read only after all three receipts exist, and each is matched to
        // its own receipt.
        Map<String, String> byOrder = awaitPaymentOf(toOrder);
        assertEquals("laskutus", byOrder.get("paid_by"));
        assertEquals("5002", byOrder.get("customer_id"));
        assertEquals("Kokousajo", byOrder.get("brief"));
        Map<String, String> byCompany = awaitPaymentOf(toCompany);
        assertEquals("laskutus", byCompany.get("paid_by"));
        assertEquals("1001", byCompany.get("customer_id"));
        Map<String, String> byList = awaitPaymentOf(toList);
        assertEquals("laskutus", byList.get("paid_by"));
        assertEquals("L-77", byList.get("billing_number"));
        assertEquals("1", byList.get("list_type"));
    }

    @Test
    public void flaggedOrdersArePaidOnlyPrepaidOrThroughSvea() throws Exception {
        MeterTest.login();
        Reservation prepaid = reservation("9102");
        // With extraFlags 1 only the prepaid button stays usable, and answerYes confirms the
        // question it asks; the record reads "ennakkomaksu" with the full 33.00.
        prepaid.extraFlags = 1;
        PaymentActivity payment = openPayment(contract(33f), prepaid);
        assertOnlyPaidBy(payment, R.id.payment_prepaid_button);
        payment.findViewById(R.id.payment_prepaid_button).performClick();
        answerYes();
        Receipt first = startedActivity(payment, Receipt.class);

        Reservation svea = reservation("9103");
        // With extraFlags 5 only payment_svea_button is offered; its confirmation reuses the card
        // dialog's OK button.
        svea.extraFlags = 5;
        payment = openPayment(contract(44f), svea);
        assertOnlyPaidBy(payment, R.id.payment_svea_button);
        payment.findViewById(R.id.payment_svea_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardDialogOk).performClick();
        Receipt second = startedActivity(payment, Receipt.class);

        Map<String, String> paid = awaitPaymentOf(first);
        assertEquals("ennakkomaksu", paid.get("paid_by"));
        assertEquals("33.00", paid.get("sum"));
        paid = awaitPaymentOf(second);
        assertEquals("svea", paid.get("paid_by"));
        assertEquals("44.00", paid.get("sum"));
    }

    @Test
    public void discountLowersWhatIsDueAndIsReported() throws Exception {
        MeterTest.login();
        PaymentActivity payment = openPayment(contract(50f), null);
        payment.findViewById(R.id.discountButton).performClick();
        Intent toDiscount = shadowOf(payment).peekNextStartedActivity();
        DiscountActivity discount = startedActivity(payment, DiscountActivity.class);
        EditText amount = discount.findViewById(R.id.discountAmount);
        // over 20 % needs an explanation of at least ten characters
        amount.setText("30");
        // The unit starts as percent, so 30 means 30 % of 50, leaving 35.00; being over 20 %, it
        // makes the explanation field visible.
        assertEquals("35.00 €", text(discount, R.id.discountSum));
        assertEquals(View.VISIBLE, discount.findViewById(R.id.discountInfo).getVisibility());
        ((EditText) discount.findViewById(R.id.discountInfo)).setText("lyhyt");
        discount.findViewById(R.id.discountOkButton).performClick();
        // "lyhyt" has five characters, under the ten required, so OK keeps the discount screen
        // open.
        assertFalse(discount.isFinishing());
        // a lone decimal point does not parse; switching the unit still works
        amount.setText(".");
        // 5 € of 50 € is 10 %: no explanation needed
        discount.findViewById(R.id.discountUnitButton).performClick();
        amount.setText("5");
        assertEquals("45.00 €", text(discount, R.id.discountSum));
        // After the unit switch, 5 € of 50 € is 10 %, so the sum is 45.00, the explanation is
        // hidden and OK finishes the activity.
        assertEquals(View.INVISIBLE, discount.findViewById(R.id.discountInfo).getVisibility());
        discount.findViewById(R.id.discountOkButton).performClick();
        assertTrue(discount.isFinishing());
        // The discount's result is handed to the payment screen by hand; only then does it show
        // 45.00 with the original 50.00 in brackets.
        shadowOf(payment).receiveResult(toDiscount, shadowOf(discount).getResultCode(), shadowOf(discount).getResultIntent());
        assertEquals("45.00", text(payment, R.id.paymentTotalSum));
        assertEquals("(50.00)", text(payment, R.id.paymentOriginalSum));

        payment.findViewById(R.id.cashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cashDialogOk).performClick();
        Receipt receipt = startedActivity(payment, Receipt.class);
        assertEquals("45.00", receiptLine(receipt, "SUMMA"));
        Map<String, String> paid = awaitPaymentOf(receipt);
        // The record reports the discount as a fraction with four decimals, 0.1000 for 10 %, and
        // the undiscounted 50.00 as its sum, while the receipt's SUMMA shows the 45.00 actually
        // paid.
        assertEquals("0.1000", paid.get("discount"));
        assertEquals("50.00", paid.get("sum"));
    }

    @Test
    public void splitSharesAreCollectedOneByOne() throws Exception {
        MeterTest.login();
        PaymentActivity payment = openPayment(contract(40f), null);
        payment.findViewById(R.id.shareButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Splitting 40.00 into two shares makes 20.00 due per payment.
        share.findViewById(R.id.radioShare2).performClick();
        share.findViewById(R.id.shareDialogOk).performClick();
        assertEquals("20.00", text(payment, R.id.paymentTotalSum));

        Receipt first = payCash(payment);
        // After the first share the screen stays open, shows -20.00 as paid shares, and still asks
        // 20.00 for the last one.
        assertFalse("one share is still due", payment.isFinishing());
        assertEquals("-20.00", text(payment, R.id.paymentPaidSharesSum));
        assertEquals("20.00", text(payment, R.id.paymentTotalSum));
        assertEquals("-20.00", receiptLine(first, "Maksamattomat osuudet"));
        Receipt second = payCash(payment);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("-20.00", receiptLine(second, "Maksetut osuudet"));

        Map<String, String> one = awaitPaymentOf(first);
        Map<String, String> two = awaitPaymentOf(second);
        assertEquals("20.00", one.get("sum"));
        assertEquals("20.00", two.get("sum"));
        // Both shares report 20.00 and the same travel_id, so the two records belong to one trip.
        assertEquals(one.get("travel_id"), two.get("travel_id"));
    }

    @Test
    public void changedSumAndVatChoiceSetWhatIsChargedUntilTheFirstPayment() throws Exception {
        MeterTest.login();
        // A counter without a contract price, so the sum comes only from the change-sum dialog; 35
        // typed there becomes the total.
        FeeCounter meter = new FeeCounter(false, 0);
        meter.setFeeType(1);
        PaymentActivity payment = openPayment(meter, null);
        payment.findViewById(R.id.changeSumButton).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.change_contractsum_valuefield)).setText("35");
        change.findViewById(R.id.change_contractsum_ok).performClick();
        assertEquals("35.00", text(payment, R.id.paymentTotalSum));
        payment.findViewById(R.id.taxButton).performClick();
        // Picks the third item of the VAT list, which the button then shows as "24.0 %"; changing
        // the VAT leaves the 35.00 total as it was.
        pickItem(2);
        assertEquals("24.0 %", text(payment, R.id.taxButton));
        assertEquals("35.00", text(payment, R.id.paymentTotalSum));

        // 10 € now, the rest later; after the first payment the VAT stays
        payment.findViewById(R.id.shareButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.shareSumField)).setText("10");
        // A custom share of 10 leaves 25.00 for the second payment, since 35 − 10 = 25.
        share.findViewById(R.id.shareDialogOk).performClick();
        assertEquals("10.00", text(payment, R.id.paymentTotalSum));
        Receipt first = payCash(payment);
        payment.findViewById(R.id.taxButton).performClick();
        pickItem(0);
        // Once a payment is made the VAT choice is refused with a toast, so both records keep
        // vat_percent 24.00.
        assertEquals(app().getString(R.string.cant_change_tax_percent), ShadowToast.getTextOfLatestToast());
        assertEquals("25.00", text(payment, R.id.paymentTotalSum));
        Receipt second = payCash(payment);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        Map<String, String> paid = awaitPaymentOf(first);
        assertEquals("10.00", paid.get("sum"));
        assertEquals("24.00", paid.get("vat_percent"));
        paid = awaitPaymentOf(second);
        assertEquals("25.00", paid.get("sum"));
        assertEquals("24.00", paid.get("vat_percent"));
    }

    @Test
    public void vipCardAndMobilePaymentAreAnsweredByTheServer() throws Exception {
        MeterTest.login();
        PaymentActivity payment = openPayment(contract(40f), reservation("9104"));
        clickText(payment, app().getString(R.string.vip_card));
        Dialog vip = ShadowDialog.getLatestDialog();
        ((EditText) vip.findViewById(R.id.vip_dialog_cardnumber_edit)).setText("1000200030004000");
        vip.findViewById(R.id.dialog_vip_ok).performClick();
        TextView total = payment.findViewById(R.id.paymentTotalSum);
        // The server answers the VIP card asynchronously; 36.00 is 40.00 less 10 %, the same
        // 0.1000 the record reports later.
        waitFor("the VIP discount", () -> total.getText().toString().equals("36.00"), 20000);
        waitFor("the VIP card shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Kortinhaltija: Ville VIP"), 5000);

        View mobile = payment.findViewById(R.id.payment_mobilepayment_button);
        assertTrue(mobile.isShown() && mobile.isEnabled());
        mobile.performClick();
        DispatchServer.Received asked = StandIns.dispatch().awaitReceived("MOBILEPAYMENT_REQUESTPAYMENT", r -> "9104".equals(r.param(1)), 20000);
        assertEquals("36.0", asked.param(2));
        // A lambda cannot assign a local, so the one-element array keeps the dialog found while
        // polling; the non-null check after the assignment is only there to make that assignment
        // part of the condition.
        Dialog[] success = new Dialog[1];
        waitFor("the mobile payment answer", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest.findViewById(R.id.dialog_mobilepay_ok) != null && (success[0] = latest) != null;
        }, 20000);
        assertEquals("36.00 €", text(success[0], R.id.dialog_mobilepay_sum_paid));
        success[0].findViewById(R.id.dialog_mobilepay_ok).performClick();
        Receipt receipt = startedActivity(payment, Receipt.class);
        // After a mobile payment its button is disabled, so the same order cannot be charged
        // twice.
        assertFalse(mobile.isEnabled());

        Map<String, String> paid = awaitPaymentOf(receipt);
        assertEquals("mobile", paid.get("paid_by"));
        assertEquals("0.1000", paid.get("discount"));
    }

    @Test
    public void kelaSelfShareIsPaidFirstThenTheShareIsBilled() throws Exception {
        MeterTest.login();
        awaitCompanies();
        PaymentActivity payment = openPayment(contract(40f), reservation("9105"));
        payment.findViewById(R.id.payment_kela_button).performClick();
        // Choosing payment_kela_button splits 40.00 into a 25.00 self-share due now and a 15.00
        // share shown separately.
        assertEquals("25.00", text(payment, R.id.paymentTotalSum));
        assertEquals("Kelan/soten osuus 15.00 €", text(payment, R.id.payment_kela_share));
        // the share cannot be billed before the self-share is paid
        payment.findViewById(R.id.payment_choose_kela_button).performClick();
        // Billing the share first is refused with an alert until the self-share is paid.
        assertEquals("Veloita ensin omavastuu!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the self-share on the company's invoice
        payment.findViewById(R.id.billingCompanyButton).performClick();
        billCustomer(1, "Oma osuus");
        Intent toFirst = shadowOf(payment).peekNextStartedActivity();
        Receipt self = startedActivity(payment, Receipt.class);
        // The self-share receipt is closed and its result is returned by hand, putting the payment
        // screen into the state where only the share remains.
        self.close(null);
        shadowOf(payment).receiveResult(toFirst, shadowOf(self).getResultCode(), shadowOf(self).getResultIntent());
        // With the self-share paid, cash is no longer offered for the rest.
        assertFalse(payment.findViewById(R.id.cashButton).isEnabled());
        // then the share, billed to another customer
        payment.findViewById(R.id.payment_choose_kela_button).performClick();
        billCustomer(2, "Kelan osuus");
        Receipt kela = startedActivity(payment, Receipt.class);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        Map<String, String> paid = awaitPaymentOf(self);
        // The self-share goes to company 1001 as "oma laskutus_yritys" for 25.00, and the share
        // goes to company 1002 as ordinary billing for 15.00.
        assertEquals("oma laskutus_yritys", paid.get("paid_by"));
        assertEquals("25.00", paid.get("sum"));
        assertEquals("1001", paid.get("customer_id"));
        paid = awaitPaymentOf(kela);
        assertEquals("laskutus", paid.get("paid_by"));
        assertEquals("15.00", paid.get("sum"));
        assertEquals("1002", paid.get("customer_id"));
    }

    /** Picks the customer (1: the first after "choose") in the billing dialog shown last and bills it. */
    private static void billCustomer(int position, String brief) {
        // Works on whichever dialog was shown last, so it must be called right after the click
        // that opens the custom billing dialog.
        Dialog custom = ShadowDialog.getLatestDialog();
        ((Spinner) custom.findViewById(R.id.billing_custom_customer_spinner)).setSelection(position);
        ((EditText) custom.findViewById(R.id.billing_custom_brief_field)).setText(brief);
        custom.findViewById(R.id.billing_custom_ok).performClick();
    }

    /**
     * Checks that the four general payment buttons are disabled and that the given button is
     * visible; it does not click anything.
     */
    private static void assertOnlyPaidBy(PaymentActivity payment, int button) {
        for (int id : new int[] {R.id.cashButton, R.id.cardButton, R.id.billingButton, R.id.payment_school_button})
            assertFalse(payment.findViewById(id).isEnabled());
        assertEquals(View.VISIBLE, payment.findViewById(button).getVisibility());
    }

    /**
     * Pays what is due in cash without typing the amount, and closes the receipt, back on the
     * payment screen; returns the receipt.
     */
    private static Receipt payCash(PaymentActivity payment) {
        payment.findViewById(R.id.cashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cashDialogOk).performClick();
        // Peeked before the receipt is taken, so the receipt's result can be routed back to this
        // payment screen.
        Intent toReceipt = shadowOf(payment).peekNextStartedActivity();
        Receipt receipt = startedActivity(payment, Receipt.class);
        // Closing the receipt and returning its result brings the payment screen to its next
        // state: the next share due, or its own finish with RESULT_OK once nothing remains.
        receipt.close(null);
        shadowOf(payment).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        return receipt;
    }

    /** The payment screen as MeterActivity opens it: the trip's counter and its order. */
    public static PaymentActivity openPayment(FeeCounter counter, Reservation reservation) {
        Intent intent = new Intent(app(), PaymentActivity.class);
        // The counter and the optional order travel under the extra names "feeCounter" and
        // "reservation"; without an order the screen behaves as a trip with no order.
        intent.putExtra("feeCounter", counter);
        if (reservation != null)
            intent.putExtra("reservation", reservation);
        // setup() takes the activity through create, start and resume, so its views and buttons
        // are ready to click.
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** A contract trip's counter at the given price. */
    public static FeeCounter contract(float price) {
        FeeCounter counter = new FeeCounter(false, 0);
        // The contract flag makes the given price the amount due, with no meter running.
        counter.setIsContractPrice(true);
        counter.setContractAmount(price);
        return counter;
    }

    /** An order of the dispatch server as the drive list reads it from its file. */
    static Reservation reservation(String id) {
        Reservation order = new Reservation();
        order.id = id;
        // Only the id and these two fields are set; every other field keeps its default unless a
        // test sets it.
        order.exportSystemId = "";
        order.apecomm = "apecomm0";
        return order;
    }

    /** The company list of the reservation import (customer_companies2) is in the database. */
    private static void awaitCompanies() {
        // Counts the rows of the imported company table and waits until at least one exists.
        waitFor("the customer companies", () -> DatabaseUtils.queryNumEntries(AppGlobals.Database.getDatabase(), "customer_companies2") > 0, 20000);
    }

    private static String money(float amount) {
        // Formats with two decimals in the default locale, the same way the expected screen and
        // record values are written, such as "20.00".
        return String.format("%.2f", amount);
    }
}
