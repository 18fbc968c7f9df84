/*
 * A ticket-selling screen for line drives, with two ways to sell. In the first, the kilometre text
 * and the chosen passenger group look up a fare in a price list read from an XML resource, and OK
 * hands a FeeCounter to PaymentActivity. onActivityResult then records the travel event and offers
 * to print the ticket. In the second, the fixed fare buttons, the custom amount/price fields and
 * the configurable extra-trip dialog go through selectPaymentType and doExtraFeatureTicket, which
 * record a travel and a payment event for each passenger and print a receipt for each before
 * offering one ticket. The fields sum, distance, type and counter carry the state of the first way
 * from onOkClicked to onActivityResult.
 */
package fi.dallatra.ape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class LineDriveActivity extends BaseActivity {
    Logger log;

    /**
     * The CARTYPE values are positions in the passengerTypes list of the first price group, so
     * their order must match the price XML. ACTIVITYRESULT_PAYMENT is the request code that
     * onActivityResult checks.
     */
    private final static int CARTYPE_ADULT = 0;
    private final static int CARTYPE_CHILD = 1;
    private final static int CARTYPE_ARMYMAN = 2, CARTYPE_GROUP = 3, ACTIVITYRESULT_PAYMENT = 1;
    /**
     * Filled once in onCreate. A load failure is only logged, and the screen opens anyway.
     */
    private PriceList priceList;

    private TextView price;
    private EditText kilometers, othersAmount, othersPrice;
    private Button button0, button1, button2, button4, othersOK, okButton, kuuselaButton, eetilaButton, toimkeskusButton, asiointiButton;
    private LinearLayout extraButtons;
    private RadioButton adultRadio, childRadio, armyManRadio;
    private RadioButton groupRadio;
    /**
     * Both are set by onOkClicked and read back by onActivityResult for the ticket, so they always
     * hold the values of the latest OK press.
     */
    private float sum, distance;
    private RadioGroup passengerRadios;
    /**
     * The passenger label chosen in onOkClicked, later printed as the ticket line label.
     */
    private String type;
    /**
     * Starts at 0 (adult), so fares are looked up for adults until another radio button is chosen.
     */
    private int checkedGroup = 0;
    /**
     * Lives across payment rounds. It is null until the first OK and again after a fully paid
     * round, and otherwise it holds the counter returned by PaymentActivity.
     */
    private FeeCounter counter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_drive);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        log = LogManager.getLogger("LineDrive");
        priceList = new PriceList();
        // The XML is read as a class-loader resource by its path inside the package, not through
        // the Android resource id system.
        InputStream priceStream = getClassLoader().getResourceAsStream("res/raw/linee.xml");
        try {
            // Any exception here, including a missing stream, is caught, so parsing and loading
            // either both finish or the list stays as constructed.
            Document priceDoc = AppGlobals.AFS.readXmlDocument(priceStream);
            priceList.load(priceDoc);
        } catch (Exception e) {
            Log.d("testi", e.getMessage());
        }

        adultRadio = (RadioButton) findViewById(R.id.linedrive_adult_radio);
        childRadio = (RadioButton) findViewById(R.id.linedrive_child_radio);
        armyManRadio = (RadioButton) findViewById(R.id.linedrive_armyman_radio);
        groupRadio = (RadioButton) findViewById(R.id.linedrive_group_radio);
        kilometers = (EditText) findViewById(R.id.linedrive_kms_value);
        price = (TextView) findViewById(R.id.linedrive_price_value);
        // String.format uses the default locale, so the decimal separator follows the device; the
        // same applies to every price text below.
        price.setText(String.format("%.2f",0f)+" €");

        button0 = (Button) findViewById(R.id.linedrive_0_button);
        button1 = (Button) findViewById(R.id.linedrive_1_button);
        button2 = (Button) findViewById(R.id.linedrive_2_button);
        button4 = (Button) findViewById(R.id.linedrive_4_button);

        okButton = (Button) findViewById(R.id.linedrive_ok_button);
        // Extra trip buttons are shown only when enabled in the configuration
        extraButtons = (LinearLayout) findViewById(R.id.linedrive_extrabuttons);
        kuuselaButton = (Button) findViewById(R.id.linedrive_kuusela_button);
        eetilaButton = (Button) findViewById(R.id.linedrive_eetila_button);
        toimkeskusButton = (Button) findViewById(R.id.linedrive_toimkeskus_button);
        asiointiButton = (Button) findViewById(R.id.linedrive_asiointi_button);
        if(!AppGlobals.Conf.optBoolean("linedriveExtraButtons"))
            extraButtons.setVisibility(View.GONE);
        else
            extraButtons.setVisibility(View.VISIBLE);
        othersAmount = (EditText) findViewById(R.id.linedrive_others_amount_edit);
        othersPrice = (EditText) findViewById(R.id.linedrive_others_price_edit);

        othersOK = (Button)findViewById(R.id.linedrive_others_ok_button);
        // Custom fare: the amount becomes the passenger count. For example, 3 and 2.50 make three
        // separate payments of 2.50 each, described as ", matkustajia 3".
        othersOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness test runs first, so valueOf never receives an empty string. The
                // amount must be at least 1 and the price may be 0. Text that is not a number, such
                // as a lone ".", shows the input error.
                try{
                    if(othersAmount.getText().toString().isEmpty() || Integer.valueOf(othersAmount.getText().toString()) <= 0){
                        Toast.makeText(getApplicationContext(), getString(R.string.check_amount), Toast.LENGTH_SHORT).show();
                    }else if(othersPrice.getText().toString().isEmpty() || Float.valueOf(othersPrice.getText().toString()) < 0){
                        Toast.makeText(getApplicationContext(), getString(R.string.check_price), Toast.LENGTH_SHORT).show();
                    }else
                        selectPaymentType(Float.valueOf(othersPrice.getText().toString()), Integer.valueOf(othersAmount.getText().toString()),", matkustajia "+othersAmount.getText().toString());
                }catch(NumberFormatException e){
                    Toast.makeText(LineDriveActivity.this, getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        passengerRadios = (RadioGroup)findViewById(R.id.linedrive_radiogroup);

        passengerRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // An id that matches no case leaves checkedGroup as it was.
                switch(checkedId){
                    case R.id.linedrive_adult_radio:
                        checkedGroup = CARTYPE_ADULT;
                        break;
                    case R.id.linedrive_child_radio:
                        checkedGroup = CARTYPE_CHILD;
                        break;

                    case R.id.linedrive_armyman_radio:
                        checkedGroup = CARTYPE_ARMYMAN;
                        break;

                    case R.id.linedrive_group_radio:
                        checkedGroup = CARTYPE_GROUP;
                        break;
                }
                // This repeats the text watcher's logic so the shown price follows a group change.
                // The raw text itself is the key passed to the lookup, so "10" and "10.0" are
                // different keys. A distance not in the table shows 0.00 € and disables OK.
                if(!kilometers.getText().toString().trim().equals("")){

                    if(priceList.priceGroups.get(0).passengerTypes.get(checkedGroup).prices.get(kilometers.getText().toString())!=null){

                        // Float.valueOf is reached only after the table has returned a price for
                        // this text.
                        if(Float.valueOf(kilometers.getText().toString())>=0){
                            price.setText(String.format("%.2f", priceList.priceGroups.get(0).passengerTypes.get(checkedGroup).prices.get(kilometers.getText().toString()))+" €");
                            okButton.setEnabled(true);
                        }else{
                            price.setText(String.format("%.2f",0f)+" €");
                            okButton.setEnabled(false);
                        }
                    }else{
                        price.setText(String.format("%.2f",0f)+" €");
                        okButton.setEnabled(false);
                    }

                }else{
                    price.setText(String.format("%.2f",0f)+" €");
                    okButton.setEnabled(false);
                }
            }
        });

        // The price is recomputed on every edit; only onTextChanged does any work.
        kilometers.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rules as in the radio listener: an empty text, no table price or a negative
                // value gives 0.00 € and a disabled OK.
                if(!kilometers.getText().toString().trim().equals("")){

                    if(priceList.priceGroups.get(0).passengerTypes.get(checkedGroup).prices.get(kilometers.getText().toString())!=null){

                        if(Float.valueOf(kilometers.getText().toString())>=0){
                            price.setText(String.format("%.2f", priceList.priceGroups.get(0).passengerTypes.get(checkedGroup).prices.get(kilometers.getText().toString()))+" €");
                            okButton.setEnabled(true);
                        }else{
                            price.setText(String.format("%.2f",0f)+" €");
                            okButton.setEnabled(false);
                        }
                    }else{
                        price.setText(String.format("%.2f",0f)+" €");
                        okButton.setEnabled(false);
                    }

                }else{
                    price.setText(String.format("%.2f",0f)+" €");
                    okButton.setEnabled(false);
                }
            }

        });




        // Fixed fares of 0, 1, 2 and 4 for a single passenger, with no extra description.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentType(0f, 1, "");
            }
        });


        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentType(1f, 1, "");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentType(2f, 1, "");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentType(4f, 1, "");
            }
        });

        // OK is enabled only while the current text and group have a table price, which
        // onOkClicked relies on.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        // The place name is used both as the dialog title and, through the description, in the
        // payment text.
        kuuselaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExtraButtonDialog("Kuusela");
            }
        });

        eetilaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExtraButtonDialog("Eetilä");
            }
        });

        toimkeskusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExtraButtonDialog("Toimintakeskus");
            }
        });

        asiointiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExtraButtonDialog("Asiointi");
            }
        });

        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Builds a dialog that the back key cannot close. It closes only through Cancel or a valid OK,
     * and it stays open after an input error.
     */
    private void showExtraButtonDialog(String type){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_linedrive_extras);
        dialog.setCancelable(false);
        dialog.setTitle(type);

        Button cancel = (Button)dialog.findViewById(R.id.dialog_linedrive_extras_cancel);
        Button ok = (Button)dialog.findViewById(R.id.dialog_linedrive_extras_ok);

        final EditText price = (EditText)dialog.findViewById(R.id.dialog_linedrive_extras_price_edit);
        final EditText amount = (EditText)dialog.findViewById(R.id.dialog_linedrive_extras_amount_edit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // A final copy, so the anonymous listener can read the type.
        final String finalType = type;
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The price must be at least 0 and the amount at least 1. Any parse exception
                    // shows the same input error.
                    if(price.getText().toString().trim().isEmpty() || Double.valueOf(price.getText().toString()) < 0)
                        Toast.makeText(LineDriveActivity.this, getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    else if(amount.getText().toString().trim().isEmpty() || Integer.valueOf(amount.getText().toString()) < 1)
                        Toast.makeText(LineDriveActivity.this, getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    else{
                        selectPaymentType(Float.valueOf(price.getText().toString()), Integer.valueOf(amount.getText().toString()),", "+finalType);
                        // Dismissed after selectPaymentType returns; a cash/card choice, if asked,
                        // appears as its own dialog.
                        dialog.dismiss();
                    }
                }catch(Exception e){
                    Toast.makeText(LineDriveActivity.this, getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * When the showLineDriveOnCustomerList option is true, the driver chooses cash or card;
     * otherwise the payment is always recorded as cash.
     */
    private void selectPaymentType(final float price, final int amount, final String selite){

        if(AppGlobals.Conf.optBoolean("showLineDriveOnCustomerList")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Valitse maksutapa");
            builder.setTitle("Maksutavan valinta");
            builder.setCancelable(false);
            // Positive means cash and negative means card. The dialog is not cancelable, so one of
            // them must be chosen.
            builder.setPositiveButton("Käteinen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    doExtraFeatureTicket(price, amount, selite, true);
                }
            });
            builder.setNegativeButton("Kortti", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    doExtraFeatureTicket(price, amount, selite, false);
                }
            });

            AlertDialog paySelection = builder.create();

            paySelection.show();
        }else{
            doExtraFeatureTicket(price, amount, selite, true);
        }
    }

    private void doExtraFeatureTicket(float price, int amount, String selite, boolean isCash){
        ID travelID = null;

        // One iteration per passenger: an amount of 3 creates three travel ids, three payment ids
        // and three printed receipts.
        for(int i=0;i<amount;i++){
            travelID = AppGlobals.TPM.nextTravelId();
            String tmp = AppGlobals.TPM.createTravelEvent(travelID, new Date(), new Date(), 0.0f,
                    AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber, "matkahuolto", "", "", ApeLocationService.latitude, ApeLocationService.longitude);
            // The travel event is queued before the payment, and the payment of the same iteration
            // refers to its travelID.
            AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", String.valueOf(travelID.Id), tmp);

            ID paymentID = AppGlobals.TPM.nextPaymentId();
            String payment = "";
            // Called once per passenger. Every printout shows the unit price and that passenger's
            // payment id, and its text is stored with that passenger's payment.
            String receipt = printReceipt(paymentID, price, 1, isCash);
            // The two branches differ only in the payment-method string.
            if(isCash)
                payment = AppGlobals.TPM.createPaymentEvent(paymentID, new Date(), price, 0f, price, price, 0f, "kateinen",
                        "Linja-ajo"+selite, travelID, "", Alv.getAlv1().floatValue(), 0, "0", ApeLocationService.latitude, ApeLocationService.longitude, receipt);
            else
                payment = AppGlobals.TPM.createPaymentEvent(paymentID, new Date(), price, 0f, price, price, 0f, "Korttimaksu",
                        "Linja-ajo"+selite, travelID, "", Alv.getAlv1().floatValue(), 0, "0", ApeLocationService.latitude, ApeLocationService.longitude, receipt);

            AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("payment_", String.valueOf(paymentID.Id), payment);
        }

        // After the loop, one ticket covers all passengers, and it is printed only when OK is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tulostetaan matkalippu seuraavaksi");
        builder.setTitle("Matkalipun tulostus");
        builder.setCancelable(false);
        final float tPrice = price;
        final int tAmount = amount;
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Distance 0 means no km line. The label is empty, and an amount above 1 prints
                // the price followed by "x" and the amount.
                printMatkahuoltolippu(tPrice, tAmount, 0f, "");
            }
        });

        AlertDialog info = builder.create();

        info.show();
    }

    /**
     * Formats a receipt, sends it to both printers and returns the formatted text, which the
     * caller stores with the payment.
     */
    private String printReceipt(ID payId, float price, int amount, boolean isCash){
        ReceiptFormatter formatter = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));

        formatter.printL("KUITTI");

        String amountType = "";

        if(isCash)
            amountType = "KÄTEINEN";
        else
            amountType = "KORTTI";


        // An exception at any step ends the body early, but whatever was already formatted is
        // still sent and returned.
        try {
            formatter.printL(AppGlobals.Conf.getString("cCompanyName"));
            formatter.printL(AppGlobals.Conf.getString("cCompanyId"));
            formatter.printL(AppGlobals.Conf.getString("cPhone"));
            formatter.printL(AppGlobals.Conf.getString("cEmail"));
            formatter.feed(1);
            formatter.printLR("Auto", AppGlobals.Conf.getString("carReg"));
            formatter.printLR("Kuljettaja", ""+AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId);
            formatter.feed(1);
            formatter.printLR("Lähtöaika", ApeFormat.dateTimeFormat().format(new Date()));
            formatter.printLR("Kuitti numero", payId.FullId);
            // The caller passes amount 1, so these totals equal the unit price.
            formatter.printLR("Sopimusajo", ApeFormat.moneyFormat().format(price*amount));
            formatter.feed(1);
            formatter.printLR("SUMMA", ApeFormat.moneyFormat().format(price*amount));
            formatter.printLR(amountType, ApeFormat.moneyFormat().format(price*amount));
            // VAT is taken out of a gross price. At 24 %, the fraction is 24/124, so a price of
            // 6.20 gives 1.20 VAT and a net price of 5.00.
            float vatFraction = Alv.getAlv1().floatValue() / (100f + Alv.getAlv1().floatValue());
            float vatAmount = vatFraction * price * amount;
            formatter.printLR("Sis.ALV " + Alv.getAlv1().floatValue() + "%", ApeFormat.moneyFormat().format(
                    vatAmount));
            formatter.printLR("Veroton hinta", ApeFormat.moneyFormat().format(price * amount - vatAmount));
            formatter.printLR("Maksuaika", ApeFormat.dateTimeFormat().format(new Date()));
            formatter.feed(2);
        } catch (Exception e) {

        }

        // Send it to Bluetooth printer:
        try {
            // If the Bluetooth send throws IOException, the Nets send is skipped and an error
            // dialog is shown. The text is returned either way.
            formatter.sendToPrinter(AppGlobals.Printer);
            formatter.sendToNetsPrinter(AppGlobals.NetsPCI);
        } catch (IOException ioe) {
            log.error("PrintReceipt: " + ioe.getMessage());
            ApeAndroid.showDialogOk(R.string.error_title,
                    R.string.printer_bt_error, this);
        }

        return formatter.toString();
    }

    /**
     * p is the unit price, a the passenger count, k the distance in km and type the line label.
     */
    private void printMatkahuoltolippu(float p, int a, float k, String type){
        ReceiptFormatter formatter = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
        // A fixed pattern is used here, unlike the receipt's ApeFormat date format.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        try {
            formatter.printL(AppGlobals.Conf.getString("cCompanyName"));
            formatter.printL("Linjaliikennepalvelu");
            formatter.printL(sdf.format(new Date()));
            formatter.feed(1);
            // Only the table-priced path passes a positive distance, so only its tickets show
            // kilometres.
            if(k > 0f)
                formatter.printL(k+" km");

            if(a > 1)
                formatter.printLR(type, ApeFormat.moneyFormat().format(p)+" x "+a);
            else
                formatter.printLR(type, ApeFormat.moneyFormat().format(p));

            // Same VAT-in-gross formula over p × a. The percent is cut to an int, so 25.5 prints
            // as 25. At 24 %, 12.40 × 1 gives 2.40.
            formatter.printL("ALV rek " + (int)Alv.getAlv1().floatValue() + "% = " + ApeFormat.moneyFormat().format(p * a * Alv.getAlv1().floatValue() / (Alv.getAlv1().floatValue() + 100f)));
            formatter.feed(1);
            formatter.printLR("Puhelin: ", AppGlobals.Conf.getString("cPhone"));
            formatter.printLR("Yritys: ", AppGlobals.Conf.getString("cCompanyName"));
            formatter.printLR("Y-tunnus: ", AppGlobals.Conf.getString("cCompanyId"));
            formatter.feed(2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Send it to Bluetooth printer:
        try {
            // Same send order and error handling as printReceipt.
            formatter.sendToPrinter(AppGlobals.Printer);
            formatter.sendToNetsPrinter(AppGlobals.NetsPCI);
        } catch (IOException ioe) {
            log.error("PrintTicket: " + ioe.getMessage());
            ApeAndroid.showDialogOk(R.string.error_title,
                    R.string.printer_bt_error, this);
        }
    }

    /**
     * Reached only while OK is enabled, that is, when the table holds a price for the current text
     * and group.
     */
    public void onOkClicked(){
        sum=priceList.priceGroups.get(0).passengerTypes.get(checkedGroup).prices.get(kilometers.getText().toString());
        distance = Float.valueOf(kilometers.getText().toString());
        type = "";
        try{
            // The group index maps to a printed label; an unknown index falls back to the adult
            // label.
            switch(checkedGroup){
                case 0: type = "Aikuinen";break;
                case 1: type = "Lapsi";break;
                case 2: type = "Varusmies";break;
                case 3: type = "Ryhmä";break;
                default: type = "Aikuinen";break;
            }

            // An unfinished counter from an earlier round is reused with the new contract amount.
            if (counter == null) {
                counter = new FeeCounter(false,0);
            }

            // The counter is taken off location updates before it is used as a fixed contract
            // price.
            ApeLocationService.removeListener(counter);
            counter.setContractAmount(sum);
            counter.setIsContractPrice(true);
            counter.setBrief("Linja-ajo:"+type+" "+kilometers.getText().toString());

            // PaymentActivity gets the counter as an extra. onActivityResult replaces the field
            // with the counter it returns.
            Intent i = new Intent(this, PaymentActivity.class);
            i.putExtra("feeCounter", counter);
            i.putExtra("linjaPayment", true);
            startActivityForResult(i, ACTIVITYRESULT_PAYMENT);

        }catch(Exception e){

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        // A result without a counter changes nothing, and the previous counter is kept.
        if (intent == null || intent.getSerializableExtra("feeCounter") == null)
            return;
        counter = (FeeCounter) intent.getSerializableExtra("feeCounter");

        if(requestCode == ACTIVITYRESULT_PAYMENT){
            // Less than one cent remaining counts as fully paid. Otherwise the returned counter
            // stays for the next OK press.
            if(counter.getAmountRemaining() < 0.01f) {
                final String tmp =  AppGlobals.TPM.createTravelEvent(counter.getTravelId(), new Date(), new Date(), 0.0f,
                        AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
                        "matkahuolto", "", "", ApeLocationService.latitude, ApeLocationService.longitude);
                // The travel event uses the travel id held by the counter, not a new one.
                AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", String.valueOf(counter.getTravelId().Id), tmp);

                // Cleared so that the next OK builds a fresh counter.
                counter = null;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Tulostetaan matkalippu seuraavaksi");
                builder.setTitle("Matkalipun tulostus");
                builder.setCancelable(false);
                final String finalType = type;
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // One ticket with the fare, distance and label from the latest OK press.
                        printMatkahuoltolippu(sum, 1, distance, finalType);
                    }
                });

                AlertDialog info = builder.create();
                info.show();
            }
        }
    }

    /**
     * Ends the activity; the View parameter lets a layout click attribute call it.
     */
    public void close(View v){
        finish();
    }
}
