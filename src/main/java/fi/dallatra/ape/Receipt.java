/*
 * Shows a finished taxi payment as a text receipt, stores it and queues it for transfer. On
 * creation the activity reads a reservation from the intent. For one kind of reservation it first
 * asks a remote API for the customer's monthly order amounts. In every case it then builds the
 * receipt in createReceipt from a fee counter passed in the intent. The built formatter and the
 * label text stay in fields, so the print and email actions can reuse them after the receipt has
 * been shown.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommMsg;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.TimeSpan;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.openapitools.client.api.InternalApi;
import org.openapitools.client.model.MunicipalOrderAmountTable;

/**
 * Receipt screen whose content is produced by createReceipt. The print and email handlers depend
 * on receipt and receiptLabel having been filled by that method first.
 */
public class Receipt extends Activity {
    private Logger log;
    /**
     * Formatter holding the receipt text; it stays null until createReceipt runs, which is why
     * onPrintReceipt checks for null.
     */
    private ReceiptFormatter receipt;
    private Reservation reservation;
    private TextView receiptLabel;
    /**
     * Filled only by the successful API callback in checkReservationForExtraInformation; it must
     * be set before createReceipt runs for the monthly amounts block to be printed.
     */
    private MunicipalOrderAmountTable municipalOrderAmountTable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ApeUtil.onActivityCreateSetTheme(this);
            setContentView(R.layout.activity_receipt);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The logger is created after the layout and action bar setup, and the catch block
            // below logs through it.
            log = LogManager.getLogger("Receipt");
            // The reservation extra may be absent; later code treats a null reservation as a trip
            // without a reservation and falls back to the "apecomm0" channel.
            this.reservation = (Reservation) getIntent().getSerializableExtra("reservation");
            checkReservationForExtraInformation();
        } catch (Exception e) {
            log.debug("ERROR " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_receipt, menu);
        return true;
    }

    /**
     * Decides whether the monthly order amounts must be fetched before the receipt is built, then
     * makes sure createReceipt is called. With the API path, the success and error callbacks each
     * end in createReceipt, so the receipt waits for the response.
     */
    public void checkReservationForExtraInformation() {
        // Set only in the non-API branch just before createReceipt, so an exception thrown from
        // inside that createReceipt call does not make the catch block build the receipt a second
        // time.
        boolean receiptStarted = false;
        try {
            ApeComm.SessionInfo session = AppGlobals.Comm.get("apecomm0").getSessionInfo();

            // All four conditions must hold for the API lookup; a missing reservation, another fee
            // table tag, a null customer id or another YID value goes straight to the receipt.
            if (reservation != null && reservation.feetableTag == 1 && reservation.customerId != null && session.YID.equals("132")) {
                DallatraVehicleJwtModel apiTokenVariables = DallatraVehicleJwtModel.getJwtTokenVariables();
                InternalApi apiInstance = new InternalApi();
                apiInstance.setBasePath("https://taxiserver.example");
                // requireNonNull makes a missing JWT model throw here, before any request is sent;
                // the catch block then builds the receipt without monthly data.
                apiInstance.addHeader("api_key", Objects.requireNonNull(apiTokenVariables).getJwt().toString());

                apiInstance.municipalOrderAmountForAPEGet(reservation.customerId, (response) -> {
                    // The table is stored before createReceipt so that the monthly section near
                    // the end of the receipt sees it.
                    municipalOrderAmountTable = response;
                    createReceipt();
                }, (error) -> {
                    // Handle the case when the API call fails
                    createReceipt();
                });
            } else {
                // Proceed with creating the receipt without checking municipalOrderAmountForAPEGet
                receiptStarted = true;
                createReceipt();
            }
        } catch (Exception e) {
            // Log the exception and proceed with creating the receipt
            if (!receiptStarted) {
                createReceipt();
            }
            log.debug("ERROR " + e);
        }
    }



    /**
     * Builds the whole receipt from the FeeCounter intent extra. It then shows the text, saves it
     * to storage and queues a payment event on the reservation's comm channel or on "apecomm0". It
     * may also queue a pb transaction event and close the screen.
     */
    public void createReceipt() {
        // A new payment id is taken each time the receipt is built; its FullId is printed as the
        // receipt number and its Id names the queued files.
        ID pid = AppGlobals.TPM.nextPaymentId();

        receiptLabel = (TextView) findViewById(R.id.receiptLabel);
        log.info("Receipt opened for paymentId " + pid.FullId);

        FeeCounter counter = (FeeCounter) getIntent().getSerializableExtra("counter");
        boolean endTravel = getIntent().getBooleanExtra("endTravel", false);

        SimpleDateFormat timeFormat = ApeFormat.dateTimeFormat();
        NumberFormat moneyFormat = ApeFormat.moneyFormat();
        NumberFormat distanceFormat = ApeFormat.kilometerFormat();
        NumberFormat distanceFormatNS = ApeFormat.kilometerFormatNoSpace2dec();

        // The printer model from configuration selects the formatter, so line layout depends on
        // that setting.
        receipt = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));

        // Receipt formatting
        if (getIntent().getStringExtra("cardReceipt") != null) {
            // A card terminal receipt passed in the intent is printed above the taxi receipt
            // itself.
            receipt.printL(getIntent().getStringExtra("cardReceipt"));
        }
        receipt.printL("KUITTI");
        // A missing configuration key throws JSONException, which skips the remaining header lines
        // (company data, car and driver) while the receipt continues.
        try {

            receipt.printL(AppGlobals.Conf.getString("cCompanyName"));
            receipt.printL(AppGlobals.Conf.getString("cCompanyId"));
            receipt.printL(AppGlobals.Conf.getString("cPhone"));
            receipt.printL(AppGlobals.Conf.getString("cEmail"));
            receipt.feed(1);
            receipt.printLR("Auto", AppGlobals.Conf.getString("carReg"));
            receipt.printLR("Kuljettaja", String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId));
        } catch (JSONException e) {
            // ignore...
        }

        receipt.printLR("Lähtöaika", timeFormat.format(counter.getDepartTime()));
        receipt.printLR("Kuitti numero", pid.FullId);

        // Distance
        receipt.printLR("Matka", distanceFormat.format(counter.getTripDistance()));

        // Contract amount
        if (counter.getContractAmount() > 0.01f)
            receipt.printLR("Sopimusajo", moneyFormat.format(counter.getContractAmount()));

        // Initial amount
        if (counter.getInitialPrice() > 0.01f)
            receipt.printLR("Perusmaksu", moneyFormat.format(counter.getInitialPrice()));

        // Fare parts
        FeeCounter.FarePart[] fares = counter.getFares();
        // Index f must line up with both FeeTable.getFeeLabels() and counter.getFeeClasses(); fare
        // parts with zero price and zero distance are left off.
        for (int f = 0; f < fares.length; f++) {
            if (fares[f].price > 0.0f || fares[f].distance > 0.0f) {
                receipt.printLR("Taksa " + FeeTable.getFeeLabels().get(f) + " hlö",
                        moneyFormat.format(fares[f].price));
                // With meter type 2 the distance field is printed as minutes with a per-minute
                // rate; otherwise it is kilometres with a per-kilometre rate.
                if (counter.getMeterType() == 2) {
                    receipt.printL("   " + ApeFormat.minutesFormatNoSpace2dec().format(fares[f].distance) + " x " +
                            counter.getFeeClasses()[f].price + " €/min");
                } else {
                    receipt.printL("   " + distanceFormatNS.format(fares[f].distance) + " x " +
                            counter.getFeeClasses()[f].price + " €/km");
                }
            }
        }

        // Slow
        if (counter.getPriceSlow() > 0.0f) {
            receipt.printLR("Hidasajo", moneyFormat.format(counter.getPriceSlow()));
            // The per-minute rate is the per-second price times 60, e.g. 0.01 per second prints as
            // 0.60 €/min.
            receipt.printL("   " + TimeSpan.FromSeconds(counter.getSecondsSlow()).toStringDisplayLong() + " x " +
                    String.format("%.2f", counter.getSecondPrice() * 60.0f) + " €/min");
        }

        // Wait
        if (counter.getPriceWait() > 0.0f) {
            receipt.printLR("Odotus", moneyFormat.format(counter.getPriceWait()));
            // Same per-second price as slow driving, shown per minute next to the waiting time.
            receipt.printL("   " + TimeSpan.FromSeconds(counter.getSecondsWait()).toStringDisplayLong() + " x " +
                    String.format("%.2f", counter.getSecondPrice() * 60.0f) + " €/min");
        }

        // Hour tax
        if (counter.getPriceHourTax() > 0.0f) {
            receipt.printLR("Aikaveloitus", moneyFormat.format(counter.getPriceHourTax()));
            // Timed charging also uses the per-second price, shown per minute.
            receipt.printL("   " + TimeSpan.FromSeconds(counter.getSecondsHourTax()).toStringDisplayLong() + " x " +
                    String.format("%.2f", counter.getSecondPrice() * 60.0f) + " €/min");
        }

        // Extras
        FeeCounter.Extra[] extras = counter.getExtras();
        // Extras use the same index for their label; each line shows count times unit price, e.g.
        // 2 × 3.00 gives 6.00.
        for (int e = 0; e < extras.length; e++) {
            if (extras[e].count > 0) {
                receipt.printLR(FeeTable.getExtraLabels().get(e),
                        moneyFormat.format(extras[e].count * extras[e].unitPrice));
            }
        }

        // Discount
        if (counter.getDiscount() > 0.0f) {
            // Show percentage only
            receipt.printLR("Alennus-%", moneyFormat.format(counter.getDiscount() * 100.0f) + "%");
        }

        // Discount amount
        if (Math.abs(counter.getDiscountAmount()) >= 0.01f) {
            // Show euro amount
            receipt.printLR("Alennus/pyöristys", moneyFormat.format(counter.getDiscountAmount()));
        }

        // Show previous payments if there has been partial payments
        if ((counter.getAmountPaid() - counter.getSumOfLatestPayment()) > 0.01f) {
            // Earlier partial payments are the total paid minus this payment, printed negative;
            // e.g. 30.00 paid with a latest payment of 10.00 prints -20.00.
            receipt.printLR("Maksetut osuudet", moneyFormat.format(-(counter.getAmountPaid() - counter.getSumOfLatestPayment())));
        }

        // Show remaining amount
        if (counter.getAmountRemaining() > 0.01f) {
            // The remaining amount is printed as a negative value when more than one cent is still
            // due.
            receipt.printLR("Maksamattomat osuudet", moneyFormat.format(-counter.getAmountRemaining()));
        }

        receipt.feed(1);

        // Total amount of the latest payment
        float latestTax = (counter.getTaxPercent() / (counter.getTaxPercent() + 100.0f) * counter.getSumOfLatestPayment());

        // Every amount from here to the payment time refers to the latest payment only, not the
        // whole trip.
        receipt.printLR("SUMMA", moneyFormat.format(counter.getSumOfLatestPayment()));
        if (counter.getPayMethod() == FeeCounter.PayMethod.CASH) {
            receipt.printLR("KÄTEINEN", moneyFormat.format(counter.getLatestCash()));

            // Change is printed only when the cash given exceeds the sum by more than a cent, e.g.
            // 20.00 cash for 12.40 prints 7.60.
            if ((counter.getLatestCash() - counter.getSumOfLatestPayment()) > 0.01f) {
                receipt.printLR("TAKAISIN", moneyFormat.format(counter.getLatestCash() - counter.getSumOfLatestPayment()));
            }
        }
        // Tax is taken out of a tax-inclusive sum as rate/(rate+100) × sum; at 24% a sum of 12.40
        // gives 24/124 × 12.40 = 2.40 tax and 10.00 net on the next line.
        receipt.printLR("Sis.ALV " + counter.getTaxPercent() + "%", moneyFormat.format(latestTax));
        receipt.printLR("Veroton hinta", moneyFormat.format(counter.getSumOfLatestPayment() - latestTax));

        receipt.printLR("Maksuaika", timeFormat.format(counter.getEndTime()));

        receipt.feed(1);

        // Monthly purchase receipt
        if (municipalOrderAmountTable != null) {
            // Printed only when the API returned data; the columns show the current month on the
            // left and the next month on the right.
            receipt.printLR("Kuluva kuukausi ", "Seuraava kuukausi");

            // Purchased
            receipt.printL("Tilattu");
            receipt.printLR(municipalOrderAmountTable.getThisMonthOrdered().toString(), municipalOrderAmountTable.getNextMonthOrdered().toString());

            // Driven
            receipt.printL("Ajettu");
            // Only the current month's driven amount is printed, on a line of its own.
            receipt.printL(municipalOrderAmountTable.getThisMonthDriven().toString());

            // Remains
            receipt.printL("Jäljellä");
            receipt.printLR(municipalOrderAmountTable.getThisMonthRemains().toString(), municipalOrderAmountTable.getNextMonthRemains().toString());
        }

        receipt.feed(1);

        // GPS error
        if (counter.getSecondsWithoutGPS() > 0.0f) {
            // Time spent without GPS positioning is printed as minutes and seconds.
            receipt.printLR("GPS-paikannus", ApeFormat.secondsToMMSS(counter.getSecondsWithoutGPS()));
            receipt.printL("toimimatta");
        }

        // paymentType is the code sent in the payment event; the "oma " prefix marks a payment
        // flagged isOmavastuu in the intent.
        String paymentType = "";
        if (getIntent().getBooleanExtra("isOmavastuu", false)) {
            paymentType = "oma ";
        }

        // Each case prints a display name and appends a code to paymentType. The default case
        // appends nothing, so an unhandled method sends only the prefix or an empty string.
        switch (counter.getPayMethod()) {
            case CASH:
                receipt.printLR("\nMaksutapa", getResources().getString(R.string.cash_button));
                paymentType += "kateinen";
                break;
            case CARD:
                receipt.printLR("\nMaksutapa", getResources().getString(R.string.card_button));
                paymentType += "Korttimaksu";
                break;
            case BILLING:
                receipt.printLR("\nMaksutapa", getResources().getString(R.string.billing_button));
                paymentType += "laskutus";
                break;
            case PREPAID:
                receipt.printLR("\nMaksutapa", "ennakkomaksu");
                paymentType += "ennakkomaksu";
                break;
            case MOBILE:
                // A mobile payment uses the paymentType extra as both label and code, with
                // "mobile" when the extra is null or empty.
                if (getIntent().getStringExtra("paymentType") != null) {
                    if (!getIntent().getStringExtra("paymentType").isEmpty()) {
                        receipt.printLR("\nMaksutapa", getIntent().getStringExtra("paymentType"));
                        paymentType += getIntent().getStringExtra("paymentType");
                    } else {
                        receipt.printLR("\nMaksutapa", "mobile");
                        paymentType += "mobile";
                    }
                } else {
                    receipt.printLR("\nMaksutapa", "mobile");
                    paymentType += "mobile";
                }
                break;
            case SVEA:
                receipt.printLR("\nMaksutapa", getResources().getString(R.string.svea));
                paymentType += "svea";
                break;
            case BILLING_COMPANY:
                receipt.printLR("\nMaksutapa", "Laskutus (yritys)");
                paymentType += "laskutus_yritys";
                break;
            default:
                receipt.printLR("\nMaksutapa", getResources().getString(R.string.unknown));
                break;
        }

        // Show billing information (if relevant)
        int listType = 0;
        if (counter.getPayMethod() == FeeCounter.PayMethod.BILLING) {
            receipt.feed(1);
            if (this.reservation != null) {
                log.debug("Payment laskutuslupa: " + this.reservation.billing);
                listType = this.reservation.listType ? 1 : 0;
                // The customer name is preferred over the reservation name as the billed party.
                if (reservation.customerName != null) {
                    receipt.printLR("Laskutettava:", reservation.customerName);
                } else if (reservation.name != null) {
                    receipt.printLR("Laskutettava:", reservation.name);
                }
            } else {
                // Without a reservation, the billed party comes from the customerName extra when
                // it is not empty.
                if (getIntent().getStringExtra("customerName") != null && !getIntent().getStringExtra("customerName").equals("")) {
                    receipt.printLR("Laskutettava:", getIntent().getStringExtra("customerName"));
                }
            }

            if (getIntent().getStringExtra("laskutusnumero") != null && !getIntent().getStringExtra("laskutusnumero").isEmpty()) {
                receipt.printLR("Laskutusnro:", getIntent().getStringExtra("laskutusnumero"));
            }

            // The billing block restates the whole trip: total, earlier payments and what is still
            // unpaid, e.g. total 50.00 with 20.00 paid earlier leaves 30.00.
            float sums = counter.getTotalSum();
            float paid = counter.getAmountPaid() - counter.getSumOfLatestPayment();

            receipt.printLR("Summa yhteensä", moneyFormat.format(sums));
            receipt.printLR("Maksetut osuudet", moneyFormat.format(-paid));
            receipt.printLR("Maksamatta", moneyFormat.format(sums - paid));

            float moneyResponsibility = getIntent().getFloatExtra("omavastuu", 0.0f);
            // The deductible note appears only when the omavastuu extra is at least one cent.
            if (moneyResponsibility >= 0.01f) {
                receipt.feed(1);
                receipt.printL("Tähän maksuun liittyy omavastuu " + ApeFormat.moneyFormat().format(moneyResponsibility) + " EUR.");
                receipt.printLR("Summa+omavastuu", ApeFormat.moneyFormat().format(sums));
            }
        }

        // Brief/statement
        if (!counter.getBrief().trim().equals("")) {
            receipt.feed(1);
            receipt.printLR("Selvitys:", counter.getBrief());
        }

        receipt.feed(1);

        // Blank underlined fields for the passenger to fill in by hand on the printed slip.
        receipt.printUnderline();
        receipt.printL("Mistä");
        receipt.printUnderline();
        receipt.printL("Mihin");
        receipt.printUnderline();
        receipt.printL("Ajon tarkoitus");
        receipt.printUnderline();
        receipt.printL("Auton käyttäjä");
        receipt.printUnderline();
        receipt.printL("Kuittaus");

        // Extra paper feed at the end of the slip.
        receipt.feed(4);

        receiptLabel.setTypeface(Typeface.MONOSPACE);
        // The shown text is what sendEmail later reads back from receiptLabel.
        receiptLabel.setText(receipt.toString());

        // Each build is saved under a millisecond timestamp, so rebuilding writes a new file
        // instead of overwriting.
        AppGlobals.AFS.storageSaveFile("receipt_", String.valueOf(System.currentTimeMillis()), receipt.toString());

        // Create payment data message into queue for transfer
        ID travelId = counter.getTravelId();
        // The fare argument combines timed charging, fare parts, slow driving and waiting; the
        // full receipt text is passed along as the last argument.
        String strPayment = AppGlobals.TPM.createPaymentEvent(pid, new Date(), counter.getSumOfLatestPaymentWithoutDiscount(),
                counter.getDiscount(), counter.getInitialPrice(),
                counter.getPriceHourTax() + (counter.getTotalFarePart() + counter.getPriceSlow() + counter.getPriceWait()),
                counter.getTotalExtras(),
                paymentType, counter.getBrief(), travelId,
                getIntent().getStringExtra("laskutusnumero") != null ? getIntent().getStringExtra("laskutusnumero") : "",
                counter.getTaxPercent(), listType, getIntent().getStringExtra("customerId"),
                ApeLocationService.latitude, ApeLocationService.longitude, receipt.toString());

        // Payment events go to the comm channel named by the reservation, or to "apecomm0" without
        // one.
        if (reservation != null) {
            AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("payment_", String.valueOf(pid.Id), strPayment);
        } else {
            AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("payment_", String.valueOf(pid.Id), strPayment);
        }

        // The pb transaction is created only when both the card number and the card code extras
        // are non-null and non-empty.
        if (getIntent().getStringExtra("pbCardNumber") != null && getIntent().getStringExtra("pbCardCode") != null) {
            if (!getIntent().getStringExtra("pbCardNumber").isEmpty() && !getIntent().getStringExtra("pbCardCode").isEmpty()) {
                // Cash amounts are converted to integer cents, rounded to the nearest cent, e.g.
                // 12.40 becomes 1240.
                String strPbTransaction = AppGlobals.TPM.createPbTransactionEvent(getIntent().getStringExtra("pbCardNumber"), "Teijo Testaaja",
                        "", AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, "", getIntent().getStringExtra("pbCardCode"),
                        String.valueOf(System.currentTimeMillis()), Math.round(counter.getLatestCash() * 100.0f), (int) counter.getTaxPercent(),
                        Math.round(counter.getLatestCash() * 100.0f), "", 0, "", "");
                // Logged with the same payment id whose Id names the queued pb file.
                log.info("Pb transaction event created for paymentId " + pid.FullId);
                if (reservation != null) {
                    AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("pb_", String.valueOf(pid.Id), strPbTransaction);
                } else {
                    AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("pb_", String.valueOf(pid.Id), strPbTransaction);
                }
            }
        }

        // For the limoFinland flag, or when the session hides prices, the screen closes right
        // after queueing, so the receipt is never left on screen.
        if (getIntent().getBooleanExtra("limoFinland", false)) {
            close(null);
        } else if (AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
            close(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; the email item opens the email dialog without
        // auto-close, then falls through to the default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.receipt_email) {
            sendEmail(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a non-cancelable dialog asking for an address. On send it queues a SEND_EMAIL message
     * on "apecomm0" holding the address and the base64-encoded receipt text and title.
     * autoCloseActivity decides whether the screen also closes after queueing.
     */
    public void sendEmail(final boolean autoCloseActivity) {
        final Dialog dialog = new Dialog(Receipt.this);
        dialog.setContentView(R.layout.dialog_send_receipt_email);
        dialog.setTitle(R.string.send_as_email);
        dialog.setCancelable(false);

        final EditText etEmailAddy = (EditText) dialog.findViewById(R.id.send_email_address);
        etEmailAddy.setText("");

        Button btnSend = (Button) dialog.findViewById(R.id.email_dialog_send);
        Button btnCancel = (Button) dialog.findViewById(R.id.email_dialog_cancel);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmailAddy.getText().toString();
                log.debug("Queueing email to: " + email);

                try {
                    ApeCommMsg emailMsg = new ApeCommMsg("SEND_EMAIL");
                    emailMsg.addParam(email);
                    // The label text is used, so the email contains whatever createReceipt last
                    // displayed.
                    emailMsg.addParamBase64(receiptLabel.getText().toString());
                    emailMsg.addParamBase64("Kuitti");

                    AppGlobals.Comm.get("apecomm0").queueSaveFile("email", emailMsg);

                    // The dialog is dismissed only after queueing succeeds; on failure it stays
                    // open and an error dialog is shown.
                    dialog.dismiss();
                    if (autoCloseActivity)
                        Receipt.this.finish();

                } catch (Exception e) {
                    log.error("Error queueing email", e);
                    ApeAndroid.showDialogOk(getString(R.string.error_title),
                            getString(R.string.dialog_email_senderror),
                            Receipt.this);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Also called directly by createReceipt with a null view for automatic closing.
     */
    public void close(View v) {
        this.finish();
    }

    /**
     * Click handler that queues the email and closes the screen afterwards.
     */
    public void sendReceiptByEmail(View v) {
        sendEmail(true);
    }

    /**
     * Sends the built receipt to the Bluetooth printer and then to the Nets terminal printer; it
     * does nothing if no receipt has been built yet.
     */
    public void onPrintReceipt(View v) {
        try {
            if (receipt == null) {
                return;
            }
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.sendToNetsPrinter(AppGlobals.NetsPCI);

        } catch (IOException e) {
            log.error("PrintReceipt", e);
            // An IOException from either printer shows one printer error dialog; if the first send
            // fails, the second is not attempted.
            ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, this);
        }
    }
}
