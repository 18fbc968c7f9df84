/*
 * Shows the fare held in a FeeCounter passed in by the caller and lets the driver change it and
 * take payment: tax rate, discount, split shares, a new sum, a kela toggle that divides the rest
 * into omavastuu and a billed share, and payment by cash, card, several billing dialogs, school
 * list, prepaid, onSveaClicked or a server-side mobile request. onCreate reads the counter and an
 * optional Reservation, then enables, disables or hides controls from session, configuration and
 * reservation flags. Most payment paths set the counter's pay method, call counter.Pay, start
 * Receipt with the counter, bonus card fields and reservation, and call closePayment once the
 * counter reports nothing left to pay. Dialogs share the activity's counter, reservation, customer
 * lists and omavastuu state, and results from the discount screen, Receipt and the integrated card
 * activity come back through onActivityResult.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.InputFilterMinMax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Within this class finish is called only from onBackClicked and closePayment, and both put the
 * counter into the result intent with the share count reset to 1; onBackPressed does nothing, so
 * the system back key cannot leave the screen without that result. Many handlers run inside
 * dialogs and callbacks and reach the activity's fields directly, so any field may have changed
 * between opening a dialog and pressing its OK.
 */
public class PaymentActivity extends Activity {

    private static final String TAG = "PaymentActivity";
    /**
     * Request codes that onActivityResult switches on: DISCOUNT for DiscountActivity, CARDPAYMENT
     * for the integrated card activity and PAYMENT for Receipt. They must stay distinct, because
     * each one selects a different branch there.
     */
    private static final int ACTIVITYRESULT_DISCOUNT = 1;
    private static final int ACTIVITYRESULT_CARDPAYMENT = 2;
    private static final int ACTIVITYRESULT_PAYMENT = 3;
    private Button taxButton;
    private Button discountButton;
    private Button shareButton;
    private Button changeSumButton;
    private ToggleButton kelaToggle;
    private Button mobilePayButton;
    private Button cancelShareButton;
    private Button cancelDiscountButton;
    private Button cashButton;
    private Button cardButton;
    private Button schoolButton;
    private Button billingButton;
    private Button billingCompanyButton;
    private Button sveaButton;
    private TextView driverInformation;
    private Button showHideInformation;
    /**
     * Rebuilt from customer_companies2 each time either billing dialog opens, with a placeholder
     * whose id is "0" at index 0, so it holds the rows of the most recently opened dialog only.
     */
    private ArrayList<Customer> customers;
    /**
     * The list the adapter counts and draws. It starts as the very same list object as customers
     * and is replaced by a fresh list on each filter pass; OK handlers index it with the spinner's
     * selected position.
     */
    private ArrayList<Customer> filteredCustomers;
    /**
     * The fare state for the whole screen, deserialized from the "feeCounter" extra in onCreate.
     * Every dialog reads and changes this one object, and it is put into every receipt intent and
     * handed back to the caller on exit.
     */
    private FeeCounter counter;
    private Reservation reservation;
    private TextView totalSum;
    private TextView discountLabel;
    private TextView shareLabel;
    private TextView paidSharesSum;
    private TextView paidSharesLabel;
    private TextView orgSum;
    /**
     * Filled only by the bonus dialog's OK and copied into most receipt intents as pbCardNumber
     * and pbCardCode; the integrated card result sends blanks instead and the kela billing dialog
     * sends neither.
     */
    private String bonusCardNumber = "";
    private String bonusCardCode = "";
    private boolean billing;
    /**
     * Loaded from the session in onCreate. When true, the billing, card and cash dialogs hide
     * their sums; combined with a contract price it also hides the screen total and disables the
     * controls that change the price.
     */
    private boolean hidePrices = false;
    private Logger log;

    /**
     * Spinner adapter for the billing dialogs that reads the activity's customer lists rather than
     * its own copy: getCount and getView use filteredCustomers, and the filter replaces that field
     * when results arrive. onlyNumbers decides whether entries are shown and matched by customerId
     * or by customerName.
     */
    private class CustomAdapter extends ArrayAdapter<Customer> implements Filterable {

        boolean onlyNumbers = false;

        public CustomAdapter(Context context, int textViewResourceId,
                             ArrayList<Customer> customers) {
            super(context, textViewResourceId, customers);
            // True when the session's YID equals "132". requireNonNull turns a missing apecomm0
            // connection into an immediate exception when the adapter is created.
            this.onlyNumbers = Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132");
        }

        /**
         * Sized by the filtered list, so after a search the spinner offers only matching rows.
         */
        public int getCount() {
            return filteredCustomers.size();
        }

        public Customer getItem(int position) {
            return customers.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            TextView customerName = (TextView) view
                    .findViewById(android.R.id.text1);
            // The placeholder's id is "0", so it keeps its readable name text even when every
            // other row is shown by id.
            if (!filteredCustomers.get(position).customerId.equals("0") && onlyNumbers) {
                customerName
                        .setText(filteredCustomers.get(position).customerId);
            } else {
                customerName
                        .setText(filteredCustomers.get(position).customerName);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The dropdown reuses the same one-line layout and id-or-name choice as the closed
            // spinner.
            return getView(position, convertView, parent);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // The new list is assigned to the activity field instead of changing the
                    // adapter's backing list; notifyDataSetChanged then makes getCount and getView
                    // read the new size and rows.
                    filteredCustomers = (ArrayList<Customer>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(
                        CharSequence constraint) {
                    // Filter calls performFiltering on a worker thread and publishResults on the
                    // UI thread, so the result list is only built here and only assigned to
                    // filteredCustomers there.
                    FilterResults results = new FilterResults();
                    ArrayList<Customer> FilteredArr = new ArrayList<>();
                    // Matching is a case-insensitive substring test on either id or name: the
                    // constraint is lower-cased once and each entry's field per check. Example:
                    // typing "ab" keeps "Abc" and "Cab". An empty constraint keeps every entry,
                    // placeholder included, and matches always come from the full customers list,
                    // not from the previous filter result.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < customers.size(); i++) {
                        if (onlyNumbers) {
                            if (customers.get(i).customerId.toLowerCase()
                                    .contains(constraint.toString()))
                                FilteredArr.add(customers.get(i));
                        } else {
                            if (customers.get(i).customerName.toLowerCase()
                                    .contains(constraint.toString()))
                                FilteredArr.add(customers.get(i));
                        }
                    }
                    results.count = FilteredArr.size();
                    results.values = FilteredArr;
                    Log.e("VALUES", results.values.toString());
                    return results;
                }
            };
            return filter;
        }
    }

    /**
     * One row of customer_companies2: customerId comes from companies_res_id, customerName from
     * companies_name and companyId from companies_id. The entry with id "0" is the choose-customer
     * placeholder that the billing OK handlers reject.
     */
    private class Customer {
        public String customerId;
        public String customerName;
        public int companyId;

        public Customer() {
        }

        public Customer(String id, String name, int companyId) {
            this.customerId = id;
            this.customerName = name;
            this.companyId = companyId;
        }
    }

    /**
     * Expects the "feeCounter" extra, since getExtras and the counter are dereferenced without
     * checks; the "reservation" extra may be null. Button state is then set by blocks in a fixed
     * order where later blocks override earlier ones: customBilling re-enables billing after a
     * missing reservation disabled it, and extraFlags 1 or 5 switch off methods enabled above.
     * Reordering these blocks changes which buttons end up usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_payment);

        log = Logger.getLogger("PaymentActivity");

        //Initialize AppGlobals.
        AppGlobals.initialize(this);

        ActionBar ab = getActionBar();

        if (ab != null) ab.hide();

        paidSharesLabel = (TextView) findViewById(R.id.paymentPaidSharesText);
        paidSharesSum = (TextView) findViewById(R.id.paymentPaidSharesSum);
        taxButton = (Button) findViewById(R.id.taxButton);
        discountButton = (Button) findViewById(R.id.discountButton);
        shareButton = (Button) findViewById(R.id.shareButton);
        changeSumButton = (Button) findViewById(R.id.changeSumButton);
        totalSum = (TextView) findViewById(R.id.paymentTotalSum);
        orgSum = (TextView) findViewById(R.id.paymentOriginalSum);
        discountLabel = (TextView) findViewById(R.id.paymentDiscountLabel);
        shareLabel = (TextView) findViewById(R.id.paymentShareLabel);
        driverInformation = (TextView) findViewById(R.id.driver_information);
        cancelDiscountButton = (Button) findViewById(R.id.paymentCancelDiscountButton);
        cancelShareButton = (Button) findViewById(R.id.paymentCancelShareButton);
        billingButton = (Button) findViewById(R.id.billingButton);
        billingCompanyButton = (Button) findViewById(R.id.billingCompanyButton);
        cashButton = (Button) findViewById(R.id.cashButton);
        cardButton = (Button) findViewById(R.id.cardButton);
        schoolButton = (Button) findViewById(R.id.payment_school_button);
        kelaToggle = (ToggleButton) findViewById(R.id.payment_kela_button);
        mobilePayButton = (Button) findViewById(R.id.payment_mobilepayment_button);
        sveaButton = (Button) findViewById(R.id.payment_svea_button);
        showHideInformation = (Button) findViewById(R.id.driver_information_button);
        // Uses INVISIBLE rather than GONE, so the driver information keeps its space and the
        // layout does not move when toggled.
        showHideInformation.setOnClickListener(view -> {
            if(findViewById(R.id.driver_information).getVisibility()==View.VISIBLE) {
                findViewById(R.id.driver_information).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.driver_information).setVisibility(View.VISIBLE);
            }
        });

        counter = (FeeCounter) getIntent().getExtras().getSerializable("feeCounter");

        // A counter that already recorded a mobile payment keeps the button off; cancelShare
        // checks the same flag before turning it back on, so the button is not re-enabled after a
        // mobile payment has succeeded.
        if (counter.isMobilePaymentUsed()) {
            mobilePayButton.setEnabled(false);
        }

        Log.i(TAG, "Payment opened for travelId: " + counter.getTravelId().FullId);

        //Show "change sum" button only if changeSumVisible option is 1.
        changeSumButton.setVisibility(AppGlobals.Conf.optInt("changeSumVisible") == 1 ? View.VISIBLE : View.INVISIBLE);
        Log.wtf("WTF", AppGlobals.Conf.optString("changeSumVisible"));

        //Do not show sums if hide prices -setting is present and the price is a contract price.
        hidePrices = AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices;

        // Both conditions are required: hidePrices alone only hides sums inside the payment
        // dialogs, while with a contract price the screen total is hidden too and discount, split,
        // kela and sum change are locked.
        if (hidePrices && counter.isContractPrice()) {
            changeSumButton.setVisibility(View.INVISIBLE);
            discountButton.setEnabled(false);
            shareButton.setEnabled(false);
            kelaToggle.setEnabled(false);
            changeSumButton.setEnabled(false);
            totalSum.setVisibility(View.INVISIBLE);
        }

        // Money already recorded on the counter, for example from earlier shares, appears as a
        // negative paid line and discounts are locked, the same lock the cash and card paths apply
        // after they record a payment.
        if (counter.getAmountPaid() > 0) {
            paidSharesLabel.setVisibility(View.VISIBLE);
            paidSharesSum.setVisibility(View.VISIBLE);
            paidSharesSum.setText(" -" + String.format("%.2f", counter.getAmountPaid()));
            cancelDiscountButton.setVisibility(View.INVISIBLE);
            discountButton.setEnabled(false);
        }

        // getDiscount holds a fraction, so 0.1 is shown as "10.0 %". The cancel button appears
        // only when nothing is paid yet, and orgSum shows the pre-discount total in parentheses
        // beside the discounted amount.
        if (counter.getDiscount() > 0) {
            discountButton.setEnabled(false);
            discountLabel.setVisibility(View.VISIBLE);
            discountLabel.setText("Alennus: " + String.format("%.1f", counter.getDiscount() * 100) + " %");
            if (counter.getAmountPaid() == 0)
                cancelDiscountButton.setVisibility(View.VISIBLE);
            orgSum.setVisibility(View.VISIBLE);
            orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

        }

        taxButton.setText(String.valueOf(counter.getTaxPercent()) + " %");

        totalSum.setText(String.format("%.2f", counter.getAmountToPay()));

        // May be null; the blocks below check it before reading its flags.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        // For YID "132" the kela toggle stays usable only when a reservation is present and its
        // feetableTag is 1.
        if (Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132")) {
            if (reservation != null) {
                if (reservation.feetableTag != 1) {
                    kelaToggle.setEnabled(false);
                }
            } else {
                kelaToggle.setEnabled(false);
            }
        }

        if (reservation != null) {
            // Billing follows the reservation's own billing flag here; the customBilling setting
            // below can still turn it on.
            if (reservation.billing)
                billingButton.setEnabled(true);
            else
                billingButton.setEnabled(false);

            // For list-type orders the school button is shown and enabled while cash, card and
            // changing the sum are switched off; mobile payment is disabled a few lines below for
            // the same case.
            if (reservation.listType) {
                cashButton.setEnabled(false);
                cardButton.setEnabled(false);
                schoolButton.setEnabled(true);
                schoolButton.setVisibility(View.VISIBLE);
                changeSumButton.setEnabled(false);
            }

            //If order already has discount, don't allow to set another one.
            if (reservation.discount > 0.001f) {
                discountButton.setEnabled(false);
                cancelDiscountButton.setEnabled(false);
                cancelDiscountButton.setVisibility(View.INVISIBLE);
            }

            //For list type orders, don't enable mobile payment.
            if (reservation.listType) {
                mobilePayButton.setEnabled(false);
            }
        } else {
            // Without a reservation there is no order id for the mobile request and no customer
            // data for openBillingDialog, so both start disabled.
            mobilePayButton.setEnabled(false);
            billingButton.setEnabled(false);
        }

        //Check if mobilePayment option is present. If it is, show mobile payment.
        if (AppGlobals.Conf.optBoolean("mobilePayment")) {
            mobilePayButton.setVisibility(View.VISIBLE);
        } else {
            mobilePayButton.setVisibility(View.GONE);
        }

        //Check if custom billing option is present. If it is, enable custom billing button.
        if (AppGlobals.Conf.optBoolean("customBilling")) {
            billingButton.setEnabled(true);
        }

        // The "linjaPayment" extra locks splitting, sum change and discounts. cancelShare and the
        // unchecking branch of onKELAClicked read the same extra, so those paths do not unlock
        // them again.
        if (getIntent().getBooleanExtra("linjaPayment", false)) {
            shareButton.setEnabled(false);
            changeSumButton.setEnabled(false);
            discountButton.setEnabled(false); //Don't allow to set discounts.
        }

        if (reservation != null) {
            // extraFlags 1 shows payment_prepaid_button and disables cash, card, billing, school,
            // the kela toggle and every price control.
            if (reservation.extraFlags == 1) {
                Button prepaidButton = (Button) findViewById(R.id.payment_prepaid_button);
                cashButton.setEnabled(false);
                cardButton.setEnabled(false);
                billingButton.setEnabled(false);
                schoolButton.setEnabled(false);
                kelaToggle.setEnabled(false);
                discountButton.setEnabled(false);
                changeSumButton.setEnabled(false);
                shareButton.setEnabled(false);
                prepaidButton.setVisibility(View.VISIBLE);
            }
        }

        if (reservation != null) {
            // extraFlags 5 shows sveaButton and disables cash, card, billing, mobile and school
            // payment; the kela toggle is hidden with INVISIBLE, keeping its space.
            if (reservation.extraFlags == 5) {
                sveaButton.setVisibility(View.VISIBLE);
                cashButton.setEnabled(false);
                cardButton.setEnabled(false);
                billingButton.setEnabled(false);
                mobilePayButton.setEnabled(false);
                kelaToggle.setVisibility(View.INVISIBLE);
                schoolButton.setEnabled(false);
            }
        }

       if (reservation != null) {
           // An empty driver_info hides the panel, its show/hide button and its header; otherwise
           // the text is shown as given.
           if (reservation.driver_info.equals("")) {
               driverInformation.setVisibility(View.INVISIBLE);
               showHideInformation.setVisibility(View.INVISIBLE);
               findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
           } else {
               driverInformation.setText(reservation.driver_info);
           }
       } else {
           driverInformation.setVisibility(View.INVISIBLE);
           showHideInformation.setVisibility(View.INVISIBLE);
           findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
           log.debug("SHOUDL BE INVISIBLE");
       }

       if (reservation != null){
            // A municipal card number is appended below any driver text and forces the panel and
            // its button visible again, even when the block above hid them for empty driver_info;
            // the header stays hidden in that case.
            if(reservation.municipalCardNumber!=null) {
                driverInformation.setText(String.format("%s\nKorttinumero: %s",driverInformation.getText(),reservation.municipalCardNumber.getCardNumber()));
                driverInformation.setVisibility(View.VISIBLE);
                showHideInformation.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without any action; every other item goes to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the three Alv rates in a fixed order; the clicked index 0, 1 or 2 selects
     * setZeroTaxPercent, setDefaultTaxPercent or setOtherTaxPercent, so the list order and the
     * switch must stay in step.
     */
    public void onTaxClicked(View view) {

        List<String> items = new ArrayList<>();

        items.add(String.valueOf(Alv.getAlv0()));
        items.add(String.valueOf(Alv.getAlv1()));
        items.add(String.valueOf(Alv.getAlv2()));

        ApeAndroid.showDialogList(R.string.choose_tax_percent, items, this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // The rate can change only while less than one cent is recorded as paid; once any
                // payment exists a toast refuses and nothing changes.
                if (counter.getAmountPaid() < 0.01f) {
                    switch (item) {
                        case 0:
                            taxButton.setText(Alv.getAlv0() + " %");
                            counter.setZeroTaxPercent();
                            Log.d("testi",String.valueOf(counter.getTaxPercent()));
                            break;
                        case 1:
                            taxButton.setText(Alv.getAlv1() + " %");
                            counter.setDefaultTaxPercent();
                            Log.d("testi",String.valueOf(counter.getTaxPercent()));
                            break;
                        case 2:
                            taxButton.setText(Alv.getAlv2() + " %");
                            counter.setOtherTaxPercent();
                            Log.d("testi",String.valueOf(counter.getTaxPercent()));
                            break;
                    }

                    //This is needed for calculating the sum.
                    counter.setNumberOfSharesPayment(counter.getNumberOfSharesPayment());

                    // Both labels are rewritten from the counter after the recalculation above, so
                    // they show the sums under the new rate.
                    totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                } else
                    Toast.makeText(getApplicationContext(), R.string.cant_change_tax_percent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Leaves with RESULT_CANCELED but still returns the counter, including any payments already
     * recorded, so the caller sees partial payments. The share count is reset to 1 first, so the
     * returned counter is unsplit.
     */
    public void onBackClicked(View target) {
        Intent result = new Intent();
        counter.setNumberOfSharesPayment(1);
        result.putExtra("feeCounter", counter);

        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * Called by payment handlers once the counter reports nothing left to pay, right after they
     * start Receipt; returns the counter with RESULT_OK and the share count reset to 1.
     */
    private void closePayment() {
        Intent result = new Intent();
        counter.setNumberOfSharesPayment(1);
        result.putExtra("feeCounter", counter);

        setResult(RESULT_OK, result);
        finish();
    }

    public void onDiscountClicked(View target) {

        // DiscountActivity receives the current total and answers with discount, unitPercent and
        // brief extras, which onActivityResult passes to applyDiscount under
        // ACTIVITYRESULT_DISCOUNT.
        Intent discountIntent = new Intent(getApplicationContext(), DiscountActivity.class);
        discountIntent.putExtra("totalSum", counter.getTotalSum());
        startActivityForResult(discountIntent, ACTIVITYRESULT_DISCOUNT);
    }

    /**
     * Removes the discount and shows getAmountRemaining rather than getAmountToPay. It also hides
     * the share label and cancel-share button and re-enables the discount, share and tax buttons.
     */
    public void cancelDiscount(View target) {
        counter.setDiscount(0);
        totalSum.setText(String.format("%.2f", counter.getAmountRemaining()));
        discountButton.setEnabled(true);
        shareButton.setEnabled(true);
        discountLabel.setVisibility(View.INVISIBLE);
        cancelDiscountButton.setVisibility(View.INVISIBLE);
        shareLabel.setVisibility(View.INVISIBLE);
        cancelShareButton.setVisibility(View.INVISIBLE);
        orgSum.setVisibility(View.INVISIBLE);
        taxButton.setEnabled(true);

    }

    /**
     * Returns to one share and shows the remaining amount; the share button comes back only when
     * the intent has no "linjaPayment" flag. onKELAClicked calls this too, just before it sets its
     * own amount due.
     */
    public void cancelShare(View target) {
        counter.setNumberOfSharesPayment(1);
        totalSum.setText(String.format("%.2f", counter.getAmountRemaining()));
        shareButton.setEnabled(!getIntent().getBooleanExtra("linjaPayment", false));
        shareLabel.setVisibility(View.INVISIBLE);
        cancelShareButton.setVisibility(View.INVISIBLE);

        // With a discount still set, orgSum keeps showing the pre-discount total, so it is hidden
        // only when the discount is zero.
        if (counter.getDiscount() == 0)
            orgSum.setVisibility(View.INVISIBLE);

        // Mobile payment is re-enabled only under the same conditions onCreate allows: reservation
        // present, not a list type, not extraFlags 5, feature on, and not used yet.
        if (reservation != null && !reservation.listType && reservation.extraFlags != 5 && AppGlobals.Conf.optBoolean("mobilePayment") && !counter.isMobilePaymentUsed())
            mobilePayButton.setEnabled(true);
    }

    /**
     * Reads dataExtra2, dataExtra1 and contractPrice from the reservation; onCreate makes the
     * school button visible only for list-type reservations.
     */
    public void openSchoolDialog(View target) {

        // The pay method is set as soon as the dialog opens, so pressing cancel leaves it at
        // BILLING.
        counter.setPayMethod(FeeCounter.PayMethod.BILLING);

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_school_payment);

        TextView listNumber = (TextView) dialog.findViewById(R.id.school_dialog_listnumber_value);
        TextView date = (TextView) dialog.findViewById(R.id.school_dialog_date_value);
        TextView listPrice = (TextView) dialog.findViewById(R.id.school_dialog_list_value);
        TextView tripPrice = (TextView) dialog.findViewById(R.id.school_dialog_trip_value);
        final EditText brief = (EditText) dialog.findViewById(R.id.school_dialog_briefing_value);

        listNumber.setText(reservation.dataExtra2);
        date.setText(reservation.dataExtra1);
        listPrice.setText(String.valueOf(reservation.contractPrice) + " €");
        // Uses String.valueOf without formatting, so an amount such as 12.5 shows as "12.5 €"
        // rather than with two decimals.
        tripPrice.setText(String.valueOf(counter.getAmountToPay()) + " €");

        Button cancel = (Button) dialog.findViewById(R.id.school_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.school_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the whole amountToPay; the brief typed in the dialog is stored on the
                // counter before Receipt starts, and laskutusnumero carries dataExtra2.
                counter.Pay(counter.getAmountToPay());
                dialog.dismiss();
                Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);
                receiptIntent.putExtra("counter", counter);
                receiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                receiptIntent.putExtra("pbCardCode", bonusCardCode);
                receiptIntent.putExtra("laskutusnumero", reservation.dataExtra2);
                if (reservation != null) {
                    receiptIntent.putExtra("reservation", reservation);
                }

                counter.setBrief(brief.getText().toString());

                // Started with startActivity, so no ACTIVITYRESULT_PAYMENT callback follows and
                // onActivityResult does not refresh the total for school payments.
                startActivity(receiptIntent);
                // If nothing is left to pay the screen finishes straight away; otherwise the paid
                // line below is refreshed while this screen stays open behind Receipt.
                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                }
            }
        });

        dialog.show();
    }

    public void billing(View target) {
        // omavastuu is a boxed Float, so == 0 unboxes it and compares numerically. With the kela
        // toggle on and omavastuu 0, this entry point, like billingCompany, openBillingDialog,
        // cash and card, shows a dialog and returns without opening a payment.
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", this);
            return;
        }
        // With the kela toggle on, billing always opens the custom dialog. Otherwise a reservation
        // with billing set opens openBillingDialog, the customBilling setting is the fallback, and
        // with neither the click does nothing.
        if (kelaToggle.isChecked()) {
            openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
        } else {
            if (reservation != null) {
                if (reservation.billing) {
                    openBillingDialog();
                } else if (AppGlobals.Conf.optBoolean("customBilling"))
                    openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
            } else if (AppGlobals.Conf.optBoolean("customBilling"))
                openCustomBillingDialog(FeeCounter.PayMethod.BILLING);
        }
    }

    /**
     * Same omavastuu guard as billing, then always the custom dialog, recording BILLING_COMPANY
     * when it is confirmed.
     */
    public void billingCompany(View target) {
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", this);
            return;
        } else
            openCustomBillingDialog(FeeCounter.PayMethod.BILLING_COMPANY);
    }

    /**
     * Unlike openBillingDialog, the pay method is applied only in the OK handler, so cancelling
     * leaves the counter's method unchanged. The customer list is rebuilt from the database on
     * every call and shared with the adapter through the activity fields.
     */
    public void openCustomBillingDialog(FeeCounter.PayMethod payMethod) {
        final Dialog dialog = new Dialog(this);

        // Not cancelable, so back and outside taps are ignored and only the dialog's own buttons
        // close it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_billing_payment);

        final TextView paidSum = (TextView) dialog.findViewById(R.id.billing_custom_paid_value);
        // This local shadows the totalSum field, so inside this method totalSum is the dialog's
        // label and the screen total is not touched.
        final TextView totalSum = (TextView) dialog.findViewById(R.id.billing_custom_sum_value);
        final EditText brief = (EditText) dialog.findViewById(R.id.billing_custom_brief_field);
        final Spinner spinCustomer = (Spinner) dialog.findViewById(R.id.billing_custom_customer_spinner);
        final EditText customerSearch = (EditText) dialog.findViewById(R.id.billing_customer_search);

        paidSum.setText(String.format("%.2f", counter.getAmountPaid()) + " €");
        totalSum.setText(String.format("%.2f", counter.getAmountToPay()) + " €");

        if (hidePrices) {
            paidSum.setVisibility(View.INVISIBLE);
            totalSum.setVisibility(View.INVISIBLE);
        }

        // Index 0 is the placeholder; the database rows follow, ordered by companies_res_id as an
        // integer, so "10" comes after "9" instead of after "1".
        customers = new ArrayList<Customer>();

        Customer placeholder = new Customer("0", getString(R.string.choose_customer), 0);
        customers.add(placeholder);

        Cursor cur = AppGlobals.Database.getDatabase()
                .rawQuery("SELECT * FROM customer_companies2 WHERE companies_name <> '' ORDER BY CAST(companies_res_id AS INTEGER) ASC", null);

        log.debug("CustomBillingDialog opened. Count of customers: " + cur.getCount());
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and only the placeholder remains.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Customer customer = new Customer(cur.getString(cur.getColumnIndex("companies_res_id")),
                    cur.getString(cur.getColumnIndex("companies_name")),
                    cur.getInt(cur.getColumnIndex("companies_id")));

            customers.add(customer);
            cur.moveToNext();
        }
        cur.close();

        // Starts as the same list object, so until the first search the spinner positions match
        // customers.
        filteredCustomers = customers;

        final CustomAdapter adapterCustomer;
        // The theme picks the layout resource passed to the adapter; its getView still inflates
        // the platform one-line dropdown layout for every row.
        if (ApeUtil.getTheme() == 1) {
            adapterCustomer = new CustomAdapter(this,
                    R.layout.spinner_item, filteredCustomers);
        } else {
            adapterCustomer = new CustomAdapter(this,
                    R.layout.spinner_item_day, filteredCustomers);
        }
        spinCustomer.setAdapter(adapterCustomer);

        spinCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> adapterView, View view, int position,
                    long id) {
                // Only logs the id; the selection is read from the spinner when OK is pressed.
                Log.d("testiii",String.valueOf(filteredCustomers.get(position).customerId));

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        customerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Each keystroke starts a filter pass; the results reach filteredCustomers
                // asynchronously through publishResults.
                adapterCustomer.getFilter().filter(s);
            }
        });

        dialog.show();
        dialog.findViewById(R.id.billing_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.billing_custom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The method is set before validation, so a refused OK still leaves it changed.
                counter.setPayMethod(payMethod);

                // OK is refused while the filtered list is empty, the placeholder is selected or
                // the brief is blank; the toast appears and the dialog stays open for another try.
                if (filteredCustomers.size() == 0 || filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerId.equals("0") || brief.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Valitse asiakas ja kirjoita selvitys", Toast.LENGTH_SHORT).show();
                } else {
                    // Bills the whole amountToPay to the chosen customer.
                    counter.Pay(counter.getAmountToPay());
                    dialog.dismiss();
                    Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);

                    // With a reservation the chosen name is written into the reservation object
                    // that goes to Receipt; without one it is sent as a separate customerName
                    // extra. customerId is sent either way.
                    if (reservation != null)
                        reservation.customerName = filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerName;
                    else
                        receiptIntent.putExtra("customerName", filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerName);
                    receiptIntent.putExtra("customerId", filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerId);
                    receiptIntent.putExtra("counter", counter);
                    receiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                    receiptIntent.putExtra("pbCardCode", bonusCardCode);

                    counter.setBrief(brief.getText().toString());

                    if (reservation != null) {
                        receiptIntent.putExtra("reservation", reservation);
                    }

                    if (kelaToggle.isChecked()) {
                        receiptIntent.putExtra("isOmavastuu", true);
                    }

                    // Started for a result so that onActivityResult refreshes the total and, with
                    // the kela toggle on, locks the other payment methods once Receipt returns.
                    startActivityForResult(receiptIntent, ACTIVITYRESULT_PAYMENT);
                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                        orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                    }

                }

            }
        });
    }

    /**
     * Fills the dialog from the reservation's id, customerId and customerName and dereferences the
     * reservation; billing() calls it only when a reservation with billing set exists. The pay
     * method is set before the dialog appears, so cancelling leaves it at BILLING.
     */
    public void openBillingDialog() {
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", this);
            return;
        }

        counter.setPayMethod(FeeCounter.PayMethod.BILLING);

        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_billing_payment);

        TextView orderId = (TextView) dialog.findViewById(R.id.billingOrderNumberValue);
        TextView price = (TextView) dialog.findViewById(R.id.billingSumValue);
        TextView customerIdText = (TextView) dialog.findViewById(R.id.billingCustomerNumberValue);
        TextView customerNameText = (TextView) dialog.findViewById(R.id.billingCustomerNameValue);
        final EditText brief = (EditText) dialog.findViewById(R.id.billingBriefField);

        orderId.setText(reservation.id);
        price.setText(String.format("%.2f", counter.getAmountToPay()));

        if (hidePrices)
            price.setVisibility(View.INVISIBLE);

        customerIdText.setText(reservation.customerId);
        customerNameText.setText(reservation.customerName);

        dialog.show();

        Button cancel = (Button) dialog.findViewById(R.id.billingDialogCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.billingDialogOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bills the whole amountToPay; customerId comes from the reservation rather than
                // from a picked customer.
                counter.Pay(counter.getAmountToPay());
                dialog.dismiss();
                Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);
                receiptIntent.putExtra("counter", counter);
                receiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                receiptIntent.putExtra("pbCardCode", bonusCardCode);
                if (reservation != null) {
                    receiptIntent.putExtra("reservation", reservation);
                    receiptIntent.putExtra("customerId", reservation.customerId);
                }

                counter.setBrief(brief.getText().toString());

                if (kelaToggle.isChecked()) {
                    receiptIntent.putExtra("isOmavastuu", true);
                }

                startActivityForResult(receiptIntent, ACTIVITYRESULT_PAYMENT);
                if (counter.getAmountToPay() == 0)
                    closePayment();
                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                }
            }
        });
    }

    /**
     * Two routes: when AppGlobals.NetsPCI is set, the integrated card activity is started and the
     * rest happens in onActivityResult; otherwise a dialog shows the amount and the driver's OK
     * records the payment for a separate terminal.
     */
    public void openCardDialog(View target) {
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", this);
            return;
        }

        // Set before either route starts, so it stays CARD even if the card payment is then
        // cancelled.
        counter.setPayMethod(FeeCounter.PayMethod.CARD);

        //Integrated Nets card payment
        if (AppGlobals.NetsPCI != null) {
            // The amount is passed in whole cents, rounded to the nearest cent, so 12.50 becomes
            // 1250. The counter is charged only after RESULT_OK arrives in onActivityResult.
            int amt = Math.round(counter.getAmountToPay() * 100);

            // The cent amount is the only sum passed; on success the activity's receipt text comes
            // back in the ResultRec extra.
            Intent i = new Intent(getApplicationContext(), NetsCardPaymentActivity.class);

            i.putExtra("NetsCardPaymentActivity.Auto", true);
            i.putExtra("NetsCardPaymentActivity.Amt", amt);

            startActivityForResult(i, ACTIVITYRESULT_CARDPAYMENT);
        } else { //Separate card terminal

            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_card_payment);
            dialog.setTitle(R.string.card_payment_title);

            TextView total = (TextView) dialog.findViewById(R.id.cardTotalSum);
            total.setText(String.format("%.2f", counter.getAmountToPay()));
            if (hidePrices)
                total.setVisibility(View.INVISIBLE);

            Button ok = (Button) dialog.findViewById(R.id.cardDialogOk);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a card payment is recorded the discount can no longer be changed or
                    // cancelled, the same as after a cash payment.
                    cancelDiscountButton.setVisibility(View.INVISIBLE);
                    discountButton.setEnabled(false);
                    counter.Pay(counter.getAmountToPay());
                    dialog.dismiss();
                    Intent cardReceiptIntent = new Intent(getApplicationContext(), Receipt.class);
                    cardReceiptIntent.putExtra("counter", counter);
                    cardReceiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                    cardReceiptIntent.putExtra("pbCardCode", bonusCardCode);
                    if (reservation != null) {
                        cardReceiptIntent.putExtra("reservation", reservation);
                    }

                    if (kelaToggle.isChecked()) {
                        cardReceiptIntent.putExtra("isOmavastuu", true);
                    }

                    startActivityForResult(cardReceiptIntent, ACTIVITYRESULT_PAYMENT);
                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                        orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                    }
                }
            });

            Button cancel = (Button) dialog.findViewById(R.id.cardDialogCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The typed amount is compared with amountToPay on OK, and a watcher shows the change while
     * the driver types.
     */
    public void openCashDialog(View target) {
        if (kelaToggle.isChecked() && omavastuu == 0) {
            ApeAndroid.showDialogOk("Ei omavastuuta", "Omavastuu 0, laskuta kelan/soten osuus.", this);
            return;
        }
        // Set when the dialog opens, before any amount is checked, so a refused or cancelled
        // dialog still leaves CASH.
        counter.setPayMethod(FeeCounter.PayMethod.CASH);

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cash_payment);
        dialog.setTitle(R.string.cash_payment_title);

        TextView total = (TextView) dialog.findViewById(R.id.cashTotalSum);
        total.setText(String.format("%.2f", counter.getAmountToPay()));

        final TextView cashBackSum = (TextView) dialog.findViewById(R.id.cashBackSum);
        cashBackSum.setText("");

        final EditText cashField = (EditText) dialog.findViewById(R.id.cashField);

        Button ok = (Button) dialog.findViewById(R.id.cashDialogOk);

        // With prices hidden the amount field is disabled, so the driver cannot type a sum and OK
        // pays exactly amountToPay while the field is empty.
        if (hidePrices) {
            total.setVisibility(View.INVISIBLE);
            cashField.setEnabled(false);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty cash field means exactly amountToPay was received. A typed amount must
                // cover amountToPay within 0.001, or the dialog closes without paying. Example: 20
                // handed over for 18.40 is accepted. Text that is not a number, such as a lone ".",
                // also closes the dialog without paying.
                try {
                    if (!cashField.getText().toString().trim().equals(""))
                        Double.valueOf(cashField.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                if (!cashField.getText().toString().trim().equals("") && !(Double.valueOf(cashField.getText().toString()) - counter.getAmountToPay() >= -0.001f)) {
                    Toast.makeText(getApplicationContext(), R.string.sum_not_enough, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    cancelDiscountButton.setVisibility(View.INVISIBLE);
                    discountButton.setEnabled(false);
                    // An empty field records exactly amountToPay; otherwise the typed amount is
                    // passed to Pay as is, so handing over 20 for 18.40 records 20.
                    if (cashField.getText().toString().trim().equals("")) {
                        counter.Pay(counter.getAmountToPay());
                    } else {
                        counter.Pay(Float.valueOf(cashField.getText().toString()));
                    }
                    Log.d(TAG, "DIALOG DISMISSED1");
                    dialog.dismiss();
                    Log.d(TAG, "DIALOG DISMISSED2");
                    Intent i = new Intent(getApplicationContext(), Receipt.class);
                    i.putExtra("counter", counter);
                    i.putExtra("pbCardNumber", bonusCardNumber);
                    i.putExtra("pbCardCode", bonusCardCode);
                    if (reservation != null) {
                        i.putExtra("reservation", reservation);
                    }

                    if (kelaToggle.isChecked()) {
                        i.putExtra("isOmavastuu", true);
                    }

                    startActivityForResult(i, ACTIVITYRESULT_PAYMENT);
                    if (counter.getAmountToPay() == 0)
                        closePayment();
                }

                // Runs after both the accepted and the refused branch, so the paid line is
                // refreshed even when the sum was not enough.
                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                }

            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cashDialogCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        cashField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Change is the typed amount minus amountToPay, e.g. 20 against 18.40 shows 1.60.
                // Text that does not parse, such as an empty field or ".", is caught and treated
                // as -1, and any negative result leaves the label empty.
                float cashBack;
                try {
                    cashBack = Float.valueOf(cashField.getText().toString()) - counter.getAmountToPay();
                } catch (Exception e) {
                    Log.d("testi", e.getMessage());
                    cashBack = -1;
                }
                if (cashBack >= 0)
                    cashBackSum.setText(String.format("%.2f", cashBack));
                else
                    cashBackSum.setText("");

            }
        });
        dialog.show();
    }

    public void openPrePayDialog(View target) {
        // The method is set before the confirmation dialog, so declining it still leaves PREPAID.
        counter.setPayMethod(FeeCounter.PayMethod.PREPAID);

        // The message quotes the total without discount, while the listener below records
        // amountToPay.
        String message = getString(R.string.total_sum) + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + "\n" + getString(R.string.travel_is_prepaid) + "\n" + getString(R.string.end_trip_confirmation);

        ApeAndroid.showDialog2Input(getString(R.string.prepay), message, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the whole amountToPay; no isOmavastuu flag is sent on this path.
                counter.Pay(counter.getAmountToPay());
                Intent i = new Intent(getApplicationContext(), Receipt.class);
                i.putExtra("counter", counter);
                i.putExtra("pbCardNumber", bonusCardNumber);
                i.putExtra("pbCardCode", bonusCardCode);
                if (reservation != null) {
                    i.putExtra("reservation", reservation);
                }

                startActivityForResult(i, ACTIVITYRESULT_PAYMENT);
                if (counter.getAmountToPay() == 0)
                    closePayment();
            }
        });
    }

    /**
     * Only stores the entered number and code; nothing is checked or sent here. They go out later
     * as pbCardNumber and pbCardCode in receipt intents, and cancel keeps the old values because
     * the fields are read only on OK.
     */
    public void openBonusDialog(View target) {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_bonus_card);

        dialog.setTitle("Bonus");
        dialog.setCancelable(false);

        final EditText bonusNumber = (EditText) dialog.findViewById(R.id.payment_bonuscard_number);
        final EditText bonusCode = (EditText) dialog.findViewById(R.id.payment_bonuscard_code);

        Button ok = (Button) dialog.findViewById(R.id.payment_bonuscard_ok);
        Button cancel = (Button) dialog.findViewById(R.id.payment_bonuscard_cancel);

        bonusNumber.setText(bonusCardNumber);
        bonusCode.setText(bonusCardCode);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bonusCardNumber = bonusNumber.getText().toString();
                bonusCardCode = bonusCode.getText().toString();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The typed value is what the customer should pay after the discount, so it is divided by (1 −
     * discount) to get the amount before discount. Example: typing 18 with a 0.1 discount sets 18
     * / 0.9 = 20.
     */
    public void onChangeSumClicked(View target) {

        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_change_contract_sum);
        dialog.setTitle(R.string.change_contractsum_dialog_title);

        final Button ok = (Button) dialog.findViewById(R.id.change_contractsum_ok);
        final Button cancel = (Button) dialog.findViewById(R.id.change_contractsum_cancel);
        final TextView oldValue = (TextView) dialog.findViewById(R.id.change_contractsum_oldvalue);

        oldValue.setText(String.format("%.2f", counter.getAmountToPay()));

        final EditText textField = (EditText) dialog.findViewById(R.id.change_contractsum_valuefield);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty, negative or non-numeric input is rejected with a toast and nothing
                    // changed. Any other failure is caught below and closes the dialog.
                    if (textField.getText().toString().trim().equals("") || Float.valueOf(textField.getText().toString()) < 0) {
                        Toast.makeText(getApplicationContext(), R.string.contract_sum_error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (counter.isContractPrice()) {

                            //Check if discount is set and apply it before setting the contract price.
                            if (counter.getDiscount() < 1f) {
                                // A discount of 1 or more would make the divisor zero or negative,
                                // so in that case the typed value is used unchanged.
                                counter.setContractAmount(Float.valueOf(textField.getText().toString()) / (1 - counter.getDiscount()));
                            } else {
                                counter.setContractAmount(Float.valueOf(textField.getText().toString()));
                            }

                            totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                            orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                            dialog.dismiss();


                        } else {
                            // Outside contract pricing the counter is marked as price-edited
                            // before the amount is set; apart from that both branches do the same.
                            counter.setPriceEdited(true);
                            //Check if discount is set and apply it before setting the contract price.
                            if (counter.getDiscount() < 1f) {
                                counter.setContractAmount(Float.valueOf(textField.getText().toString()) / (1 - counter.getDiscount()));
                            } else {
                                counter.setContractAmount(Float.valueOf(textField.getText().toString()));
                            }
                            totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                            orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                            dialog.dismiss();
                        }
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.contract_sum_error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    dialog.cancel();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Splits the fare one of three ways: a fixed count of 2 to 5 shares from the radio buttons, a
     * manual count, or a custom amount due now. An accepted change disables the share and mobile
     * buttons and shows cancel-share, which undoes it.
     */
    public void onShareClicked(View target) {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_share_payment);
        dialog.setTitle(R.string.share_dialog_title);

        Button ok = (Button) dialog.findViewById(R.id.shareDialogOk);

        final EditText shareSum = (EditText) dialog.findViewById(R.id.shareSumField);
        final RadioButton share2 = (RadioButton) dialog.findViewById(R.id.radioShare2);
        final RadioButton share3 = (RadioButton) dialog.findViewById(R.id.radioShare3);
        final RadioButton share4 = (RadioButton) dialog.findViewById(R.id.radioShare4);
        final RadioButton share5 = (RadioButton) dialog.findViewById(R.id.radioShare5);
        final RadioGroup shareGroup = (RadioGroup) dialog.findViewById(R.id.radioShareGroup);
        Button cancel = (Button) dialog.findViewById(R.id.shareDialogCancel);
        final EditText shareManual = (EditText) dialog.findViewById(R.id.shareManual);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Manual share counts are filtered with the bounds 1 and 24 while typing.
        shareManual.setFilters(new InputFilter[]{new InputFilterMinMax(1, 24)});

        // Typing a manual count clears the radio choice and the custom sum, so the manual count is
        // what OK sees.
        shareManual.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                share2.setChecked(false);
                share3.setChecked(false);
                share4.setChecked(false);
                share5.setChecked(false);
                shareSum.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            // Declared on this listener, which is created once per dialog, so it starts false each
            // time the dialog opens.
            boolean change = false;

            @Override
            public void onClick(View v) {
                // Acts only when at least one input has something; a radio button wins over a
                // manual count, which wins over a custom sum.
                if ((shareSum.getText().toString().trim().length() != 0) || (shareGroup.getCheckedRadioButtonId() != -1) || (!shareManual.getText().toString().trim().isEmpty())) {
                    if (share2.isChecked() || share3.isChecked() || share4.isChecked() || share5.isChecked()) {
                        if (share2.isChecked())
                            counter.setNumberOfSharesPayment(2);
                        else if (share3.isChecked())
                            counter.setNumberOfSharesPayment(3);
                        else if (share4.isChecked())
                            counter.setNumberOfSharesPayment(4);
                        else if (share5.isChecked())
                            counter.setNumberOfSharesPayment(5);
                        change = true;
                    } else if (!shareManual.getText().toString().trim().isEmpty()) {
                        // A manual count of 1 changes nothing and the dialog just closes.
                        if (Integer.parseInt(shareManual.getText().toString()) > 1) {
                            counter.setNumberOfSharesPayment(Integer.parseInt(shareManual.getText().toString()));
                            change = true;
                        }
                    } else {
                        try {
                            // A custom sum must lie strictly between 0 and the current
                            // amountToPay. Example: 30 due, typing 10 makes 10 due now; typing 30
                            // or more changes nothing without a message, and text that does not
                            // parse shows a toast.
                            if (Float.valueOf(shareSum.getText().toString()) > 0 && Float.valueOf(shareSum.getText().toString()) < counter.getAmountToPay()) {
                                counter.setAmountToPay(Float.valueOf(shareSum.getText().toString()));
                                change = true;
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Virhe syötetyssä summassa!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (change) {
                        totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                        orgSum.setVisibility(View.VISIBLE);
                        orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                        shareButton.setEnabled(false);
                        cancelShareButton.setVisibility(View.VISIBLE);
                        shareLabel.setVisibility(View.VISIBLE);
                        // Mobile payment stays off while the fare is split; cancelShare turns it
                        // back on under its own conditions.
                        mobilePayButton.setEnabled(false);
                    }
                    dialog.dismiss();
                } else dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Any exception inside these branches is logged by the catch at the end and otherwise ignored,
     * leaving the screen in whatever state it had reached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == ACTIVITYRESULT_DISCOUNT) {
                if (resultCode == Activity.RESULT_OK) {
                    // unitPercent defaults to true, so a result without it is read as a
                    // percentage. The brief is stored first and then passed to applyDiscount,
                    // which substitutes its own text only when this brief is empty.
                    float discount = data.getFloatExtra("discount", 0);
                    boolean unitPercent = data.getBooleanExtra("unitPercent", true);
                    counter.setBrief(data.getStringExtra("brief"));

                    applyDiscount(discount, unitPercent, counter.getBrief());
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "Ei alennusta", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ACTIVITYRESULT_PAYMENT) {
                // Runs for any result code from Receipt and refreshes the total from the counter.
                totalSum.setText(String.format("%.2f", counter.getAmountToPay()));

                // Once a receipt returns with the kela toggle on, the kela toggle, the omavastuu
                // button, cash, card, school and both billing buttons are locked;
                // payment_choose_kela_button is left as it is for billing the rest.
                if (kelaToggle.isChecked()) {
                    kelaToggle.setEnabled(false);
                    findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                    cashButton.setEnabled(false);
                    cardButton.setEnabled(false);
                    schoolButton.setEnabled(false);
                    billingButton.setEnabled(false);
                    billingCompanyButton.setEnabled(false);
                }
            } else if (requestCode == ACTIVITYRESULT_CARDPAYMENT) {
                if (resultCode == RESULT_OK) {
                    log.debug("CardPayment accepted.");
                    cancelDiscountButton.setVisibility(View.INVISIBLE);
                    discountButton.setEnabled(false);
                    // Only here, after the card activity reports RESULT_OK, is the full
                    // amountToPay recorded.
                    counter.Pay(counter.getAmountToPay());
                    totalSum.setText(String.format("%.2f", counter.getAmountToPay()));

                    if (kelaToggle.isChecked()) { //Disable all payment methods
                        kelaToggle.setEnabled(false);
                        findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                        cashButton.setEnabled(false);
                        cardButton.setEnabled(false);
                        schoolButton.setEnabled(false);
                        billingButton.setEnabled(false);
                        billingCompanyButton.setEnabled(false);
                    }

                    Intent cardReceiptIntent = new Intent(getApplicationContext(), Receipt.class);
                    cardReceiptIntent.putExtra("counter", counter);
                    // This receipt gets blank bonus fields and no reservation extra, and carries
                    // the card activity's receipt text as cardReceipt.
                    cardReceiptIntent.putExtra("pbCardNumber", "");
                    cardReceiptIntent.putExtra("pbCardCode", "");
                    cardReceiptIntent.putExtra("cardReceipt", data.getStringExtra("NetsCardPaymentActivity.ResultRec"));
                    // Started without a request code, so the ACTIVITYRESULT_PAYMENT branch does
                    // not run afterwards; the kela lock above is done here directly instead.
                    startActivity(cardReceiptIntent);
                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                        orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                    }
                } else log.debug("CardPayment not accepted.");

            }
        } catch (Exception e) {
            log.error("onActivityResult (discount or cardpay)", e);
        }
    }

    /**
     * Writes each named company in customer_companies2 to the log, ordered by name
     * case-insensitively; it changes no state.
     */
    public void testi(View target) {
        Cursor cur = AppGlobals.Database.getDatabase()
                .rawQuery("SELECT * FROM customer_companies2 WHERE companies_name <> '' ORDER BY companies_name COLLATE NOCASE ASC", null);

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Log.d("testi", cur.getString(cur.getColumnIndex("companies_name")));
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * A one-element array so the lambda and listeners in onKELAClicked can update it. Holds the
     * last computed kela share, the remaining sum minus omavastuu, and is the amount
     * openKELABillingDialog bills.
     */
    final Float[] kelaAmount = {0f};
    /**
     * Starts at 25, is set to 3.5 for YID "132" each time onKELAClicked runs, and can be changed
     * in the omavastuu dialog; the payment entry points refuse while it equals 0.
     */
    Float omavastuu = 25f;

    /**
     * Runs on every press of the kela toggle, after its checked state has flipped, and attaches
     * fresh listeners to the kela billing and omavastuu buttons each time. Checked, it shows the
     * omavastuu controls, splits the remaining sum into omavastuu due now and kelaAmount to bill,
     * and locks share and discount. Unchecked, it hides those controls and restores discounts and
     * a single share where the rules below allow.
     */
    public void onKELAClicked(View target) {

        ApeComm.SessionInfo sessionInfo = AppGlobals.Comm.get("apecomm0").getSessionInfo();

        final ToggleButton toggleButton = (ToggleButton) target;
        final TextView omavastuuText = (TextView) findViewById(R.id.payment_omavastuu_text);
        final TextView kelaBillingText = (TextView) findViewById(R.id.payment_kela_share);
        // Reset on each press; the branches below write the computed share.
        kelaBillingText.setText("Kelan/Soten osuus 0 €");
        final Button omavastuuButton = (Button) findViewById(R.id.payment_omavastuu_button);

        //Change the default omavastuu if YID is 132
        if (sessionInfo.YID.equals("132"))
            omavastuu = 3.5f;

        // Shows the current omavastuu; for YID "132" it was just reset to 3.5, replacing any value
        // typed earlier.
        omavastuuButton.setText(ApeFormat.moneyFormat().format(omavastuu));
        final Button kelaBillingButton = (Button) findViewById(R.id.payment_choose_kela_button);

        // Hidden because this method manages the split itself; unchecking the toggle calls
        // cancelShare instead.
        cancelShareButton.setVisibility(View.INVISIBLE);

        // Billing the kela share is allowed only once the remaining sum equals kelaAmount within
        // half a cent, or when omavastuu is 0. Example: 40 remaining, omavastuu 25, kelaAmount 15:
        // before the 25 is paid 40 differs from 15 and the driver is told to charge omavastuu
        // first; after it 15 remains and the dialog opens.
        kelaBillingButton.setOnClickListener(v -> {
            log.debug("KELA BILLING BUTTON CLICKED ");
            if (Math.abs(counter.getAmountRemaining()-kelaAmount[0])>0.005f && omavastuu > 0) {
                ApeAndroid.showDialogOk("Huom!", "Veloita ensin omavastuu!", this);
            } else
                openKELABillingDialog(kelaAmount[0], omavastuu);
        });

        omavastuuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(PaymentActivity.this);

                dialog.setTitle(getString(R.string.change_omavastuu_sum));
                dialog.setContentView(R.layout.dialog_omavastuu);

                final EditText sum = (EditText) dialog.findViewById(R.id.dialog_omavastuu_sum);

                Button ok = (Button) dialog.findViewById(R.id.dialog_omavastuu_ok);
                Button cancel = (Button) dialog.findViewById(R.id.dialog_omavastuu_cancel);

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty field, or text that does not parse, leaves omavastuu as it was
                        // and shows a toast.
                        if (!sum.getText().toString().isEmpty()) {
                            try {
                                omavastuu = Float.valueOf(sum.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(PaymentActivity.this, R.string.give_proper_amount, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (omavastuu < 0) {
                                Toast.makeText(PaymentActivity.this, R.string.give_proper_amount, Toast.LENGTH_SHORT).show();
                            } else {
                                omavastuuButton.setText(ApeFormat.moneyFormat().format(omavastuu));

                                // Below half a cent of difference there is nothing to bill, so the
                                // kela button is disabled and the share shows 0. Otherwise
                                // kelaAmount is the remaining sum minus the typed value, e.g. 40 −
                                // 10 = 30, and 10 becomes due now.
                                if (counter.getAmountRemaining() - omavastuu < 0.005f) {
                                    kelaBillingButton.setEnabled(false);
                                    log.debug("kelaBilling Disabled due to not enough difference in remaining ");
                                    kelaBillingText.setText("Kelan/soten osuus 0 €");
                                    cancelShare(target);
                                } else {
                                    // cancelShare resets shares and writes the remaining sum to
                                    // totalSum; the lines after it overwrite that with the new
                                    // amount due, so it must come first.
                                    cancelShare(target);
                                    kelaBillingButton.setEnabled(true);
                                    log.debug("kelaBilling Enabled");
                                    kelaAmount[0] = counter.getAmountRemaining() - Float.valueOf(sum.getText().toString());
                                    kelaBillingText.setText("Kelan/soten osuus " + ApeFormat.moneyFormat().format(kelaAmount[0]) + " €");
                                    // An omavastuu under 0.1 leaves the whole remaining sum due
                                    // instead of a near-zero amount.
                                    if(omavastuu>=0.1f)
                                        counter.setAmountToPay(omavastuu);
                                    else
                                        counter.setAmountToPay(counter.getAmountRemaining());
                                    totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                                    orgSum.setVisibility(View.VISIBLE);
                                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                                    shareLabel.setVisibility(View.VISIBLE);
                                }
                                // Splitting stays locked after any omavastuu change, whichever
                                // branch ran.
                                shareButton.setEnabled(false);

                                dialog.dismiss();
                            }
                        } else
                            Toast.makeText(PaymentActivity.this, R.string.give_proper_amount, Toast.LENGTH_SHORT).show();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();

            }
        });

        if (toggleButton.isChecked()) {
            billingCompanyButton.setVisibility(View.VISIBLE);
            omavastuuText.setVisibility(View.VISIBLE);
            kelaBillingText.setVisibility(View.VISIBLE);
            omavastuuButton.setVisibility(View.VISIBLE);
            kelaBillingButton.setVisibility(View.VISIBLE);
            // Relabels billing while the toggle is on; billingCompanyButton appears beside it and
            // is hidden again when the toggle is turned off.
            billingButton.setText("Laskutus (oma)");

            // Same split as the omavastuu dialog, using the stored omavastuu. Example: remaining
            // 40 and omavastuu 25 give kelaAmount 15 with 25 due now; remaining 20 would leave
            // nothing to bill and disable the kela button.
            if (counter.getAmountRemaining() - omavastuu < 0.005f) {
                kelaBillingButton.setEnabled(false);
                log.debug("kelaBilling Disabled due to not enough difference in remaining 2");
                kelaBillingText.setText("Kelan/soten osuus 0 €");
                cancelShare(target);
            } else {
                cancelShare(target);
                kelaBillingButton.setEnabled(true);
                log.debug("kelaBilling enabled 2");
                kelaAmount[0] = counter.getAmountRemaining() - omavastuu;
                kelaBillingText.setText("Kelan/soten osuus " + ApeFormat.moneyFormat().format(kelaAmount[0]) + " €");
                // Inside this branch the remaining sum exceeds omavastuu by at least half a cent,
                // so the min yields omavastuu.
                counter.setAmountToPay(Math.min(counter.getAmountRemaining(), omavastuu));

                totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                orgSum.setVisibility(View.VISIBLE);
                orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                shareLabel.setVisibility(View.VISIBLE);
            }

            // Discounts stay locked while the split is active; the unchecking branch decides
            // whether to unlock them.
            shareButton.setEnabled(false);
            discountButton.setEnabled(false);
            cancelDiscountButton.setEnabled(false);
        } else {
            billingCompanyButton.setVisibility(View.GONE);
            billingButton.setText("Laskutus");
            omavastuuText.setVisibility(View.GONE);
            kelaBillingText.setVisibility(View.GONE);
            omavastuuButton.setVisibility(View.GONE);
            kelaBillingButton.setVisibility(View.INVISIBLE);
            // Discounts come back only if nothing has been paid and onCreate did not lock them (an
            // existing discount, a line payment or an order discount). After a partial payment the
            // cancel-discount button stays hidden.
            if (counter.getAmountPaid()== 0) {
                if (counter.getDiscount() == 0 && !getIntent().getBooleanExtra("linjaPayment", false) && !(reservation != null && reservation.discount > 0.001f))
                    discountButton.setEnabled(true);
                if (reservation == null || reservation.discount <= 0.001f)
                    cancelDiscountButton.setEnabled(true);
            } else if (counter.getAmountPaid() > 0)
                cancelDiscountButton.setVisibility(View.INVISIBLE);
            // Returns to a single share and the remaining sum as the last step of unchecking.
            cancelShare(target);
        }
    }

    /**
     * Builds the same customer picker as openCustomBillingDialog but bills the given amount, the
     * kela share, instead of amountToPay and hides the paid row. The omavastuu parameter shadows
     * the field and goes to Receipt as the "omavastuu" extra.
     */
    private void openKELABillingDialog(float amount, float omavastuu) {
        log.debug("openKELABillingDialog Opened ");

        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_billing_payment);

        final TextView paidSum = (TextView) dialog.findViewById(R.id.billing_custom_paid_value);
        final TextView totalSum = (TextView) dialog.findViewById(R.id.billing_custom_sum_value);
        final EditText brief = (EditText) dialog.findViewById(R.id.billing_custom_brief_field);
        final Spinner spinCustomer = (Spinner) dialog.findViewById(R.id.billing_custom_customer_spinner);
        final EditText customerSearch = (EditText) dialog.findViewById(R.id.billing_customer_search);
        final TextView paidLabel = (TextView) dialog.findViewById(R.id.billing_custom_paid_label);

        paidSum.setVisibility(View.GONE);
        paidLabel.setVisibility(View.GONE);

        totalSum.setText(String.format("%.2f", amount) + " €");

        customers = new ArrayList<Customer>();

        Customer placeholder = new Customer("0", getString(R.string.choose_customer), 0);
        customers.add(placeholder);

        Cursor cur = AppGlobals.Database.getDatabase()
                .rawQuery("SELECT * FROM customer_companies2 WHERE companies_name <> '' ORDER BY CAST(companies_res_id AS INTEGER) ASC", null);

        log.debug("CustomBillingDialog opened. Count of customers: " + cur.getCount());
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Customer customer = new Customer(cur.getString(cur.getColumnIndex("companies_res_id")),
                    cur.getString(cur.getColumnIndex("companies_name")),
                    cur.getInt(cur.getColumnIndex("companies_id")));

            customers.add(customer);
            cur.moveToNext();
        }
        cur.close();

        filteredCustomers = customers;

        final CustomAdapter adapterCustomer;
        if (ApeUtil.getTheme() == 1) {
            adapterCustomer = new CustomAdapter(this,
                    R.layout.spinner_item, filteredCustomers);
        } else {
            adapterCustomer = new CustomAdapter(this,
                    R.layout.spinner_item_day, filteredCustomers);
        }
        spinCustomer.setAdapter(adapterCustomer);
        // If the reservation carries a municipal card with a company id, the matching customer is
        // preselected and both spinner and search are locked. getCompanyId returns an object
        // compared with an int field, so == unboxes it and compares values. Any exception here,
        // for example from a null reservation, is ignored and the driver picks manually.
        try {
            if (reservation.municipalCardNumber != null) {
                if (reservation.municipalCardNumber.getCompanyId() != null) {
                    for (int i = 0; i < adapterCustomer.getCount(); i++) {
                        if (reservation.municipalCardNumber.getCompanyId() == Objects.requireNonNull(adapterCustomer.getItem(i)).companyId) {
                            spinCustomer.setSelection(i);
                            spinCustomer.setEnabled(false);
                            customerSearch.setEnabled(false);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignore) {}

        customerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                adapterCustomer.getFilter().filter(s);
            }
        });

        dialog.show();
        dialog.findViewById(R.id.billing_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.billing_custom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                counter.setPayMethod(FeeCounter.PayMethod.BILLING);

                // Same checks as the custom billing OK: no rows, the placeholder or an empty brief
                // keep the dialog open with a toast.
                if (filteredCustomers.size() == 0 || filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerId.equals("0") || brief.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Valitse asiakas ja kirjoita selvitys", Toast.LENGTH_SHORT).show();
                } else {
                    // Records the kela share passed in, not amountToPay.
                    counter.Pay(amount);
                    dialog.dismiss();
                    // After billing, the omavastuu, kela billing and kela toggle buttons are
                    // disabled, so the share cannot be billed again from this screen.
                    findViewById(R.id.payment_omavastuu_button).setEnabled(false);
                    findViewById(R.id.payment_choose_kela_button).setEnabled(false);
                    findViewById(R.id.payment_kela_button).setEnabled(false);
                    Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);

                    if (reservation != null)
                        reservation.customerName = filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerName;
                    else
                        receiptIntent.putExtra("customerName", filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerName);
                    receiptIntent.putExtra("customerId", filteredCustomers.get(spinCustomer.getSelectedItemPosition()).customerId);
                    receiptIntent.putExtra("counter", counter);

                    counter.setBrief(brief.getText().toString());

                    receiptIntent.putExtra("omavastuu", omavastuu);

                    if (reservation != null)
                        receiptIntent.putExtra("reservation", reservation);

                    // Started without a request code, so onActivityResult's payment branch does
                    // not run; the relevant buttons were locked directly above.
                    startActivity(receiptIntent);
                    if (counter.getAmountToPay() == 0)
                        closePayment();

                    if (counter.getAmountPaid() > 0) {
                        paidSharesLabel.setVisibility(View.VISIBLE);
                        paidSharesSum.setVisibility(View.VISIBLE);
                        paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                        orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");

                    }

                }

            }
        });
    }

    /**
     * Registers a reply handler on apecomm0, then on OK sends the typed number with verifyVCard;
     * the handler applies any card discount and shows the card details.
     */
    public void onVIPClicked(View view) {

        final Dialog dialog = new Dialog(this);

        dialog.setTitle(R.string.vip_card);
        dialog.setContentView(R.layout.dialog_vip_card);

        final EditText cardNumber = (EditText) dialog.findViewById(R.id.vip_dialog_cardnumber_edit);

        Button ok = (Button) dialog.findViewById(R.id.dialog_vip_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_vip_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        AppGlobals.Comm.get("apecomm0").setVCardHandler(new IApeCommHandler() {
            @Override
            public void handleVCardInfo(String response) {

                try {
                    Document doc = AppGlobals.AFS.readXmlDocument(response);
                    final String finalText;
                    // A Valid of "0" gives the invalid-card text; otherwise every listed element
                    // is read. A missing element makes item(0) null and throws, and the catch
                    // below then prints the trace without showing any dialog.
                    if (doc.getElementsByTagName("Valid").item(0).getTextContent().equals("0")) {
                        finalText = getString(R.string.vcard_invalid);
                    } else {
                        String responseText = "";

                        responseText += "Kortinhaltija: " + doc.getElementsByTagName("CardText").item(0).getTextContent() + "\n";
                        responseText += "Asiakas: " + doc.getElementsByTagName("CName").item(0).getTextContent() + "\n";
                        responseText += "Voimassa: " + doc.getElementsByTagName("Expires").item(0).getTextContent() + "\n";
                        responseText += "Tyyppi: " + doc.getElementsByTagName("CardTypeName").item(0).getTextContent() + "\n";
                        responseText += "Käyttökertoja jäljellä: " + doc.getElementsByTagName("CardUses").item(0).getTextContent() + "\n";
                        responseText += "Laskutusnumero: " + doc.getElementsByTagName("CustId").item(0).getTextContent() + "\n";
                        responseText += "Alennus: " + doc.getElementsByTagName("CardDiscount").item(0).getTextContent() + "  Kertamaksun määrä: " + String.format("%.2f", Float.valueOf(doc.getElementsByTagName("CardPayAmount").item(0).getTextContent()));

                        // CardType 1 applies CardDiscount as a percent and 4 as a euro amount; any
                        // other type only shows the details.
                        switch (Integer.valueOf(doc.getElementsByTagName("CardType").item(0).getTextContent())) {
                            case 1:
                                applyDiscount(Float.valueOf(doc.getElementsByTagName("CardDiscount").item(0).getTextContent()), true, "");
                                break;
                            case 4:
                                applyDiscount(Float.valueOf(doc.getElementsByTagName("CardDiscount").item(0).getTextContent()), false, "");
                                break;
                        }
                        finalText = responseText;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApeAndroid.showDialogOk("VIP-kortti", finalText, PaymentActivity.this);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("testiii",response);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    AppGlobals.Comm.get("apecomm0").verifyVCard(cardNumber.getText().toString());
                } catch (ApeCommException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * Stores the discount as a fraction of the total: a percent is divided by 100, a euro amount
     * by getTotalSum. Example: 5 € off a 50 € total gives 0.1, the same as 10 %. Called from both
     * the discount screen result and the VIP card reply.
     */
    private void applyDiscount(float discount, boolean unitPercent, String brief) {

        if (unitPercent)
            counter.setDiscount(discount / 100f);
        else
            counter.setDiscount(discount / counter.getTotalSum());

        //Call GUI methods inside UI-thread. This shows discount info to the user.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The discount label below shows the value as entered with its unit, so 5 euros
                // reads 5.0 with €, not the stored fraction.
                totalSum.setText(String.format("%.2f", counter.getAmountToPay()));
                discountButton.setEnabled(false);
                shareButton.setEnabled(true);
                cancelDiscountButton.setVisibility(View.VISIBLE);
                orgSum.setVisibility(View.VISIBLE);
                orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText("Alennus: " + String.format("%.1f", discount) + " " + (unitPercent ? " %" : " €"));
                // Only an empty brief, as passed by the VIP card path, is replaced with the
                // default text.
                if (brief.equals(""))
                    counter.setBrief("Alennus VIP-kortilla");
                cancelShareButton.setVisibility(View.INVISIBLE);
                shareLabel.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reuses the card dialog layout and title; OK records FeeCounter.PayMethod.SVEA for the whole
     * amountToPay and then continues like the separate-terminal card path.
     */
    public void onSveaClicked(View target) {

        counter.setPayMethod(FeeCounter.PayMethod.SVEA);

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_card_payment);
        dialog.setTitle(R.string.card_payment_title);

        TextView total = (TextView) dialog.findViewById(R.id.cardTotalSum);
        total.setText(String.format("%.2f", counter.getAmountToPay()));

        Button ok = (Button) dialog.findViewById(R.id.cardDialogOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDiscountButton.setVisibility(View.INVISIBLE);
                discountButton.setEnabled(false);
                counter.Pay(counter.getAmountToPay());
                dialog.dismiss();
                Intent cardReceiptIntent = new Intent(getApplicationContext(), Receipt.class);
                cardReceiptIntent.putExtra("counter", counter);
                cardReceiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                cardReceiptIntent.putExtra("pbCardCode", bonusCardCode);
                if (reservation != null) {
                    cardReceiptIntent.putExtra("reservation", reservation);
                }

                if (kelaToggle.isChecked()) {
                    cardReceiptIntent.putExtra("isOmavastuu", true);
                }

                startActivityForResult(cardReceiptIntent, ACTIVITYRESULT_PAYMENT);
                if (counter.getAmountToPay() == 0)
                    closePayment();

                if (counter.getAmountPaid() > 0) {
                    paidSharesLabel.setVisibility(View.VISIBLE);
                    paidSharesSum.setVisibility(View.VISIBLE);
                    paidSharesSum.setText("-" + String.format("%.2f", counter.getAmountPaid()));
                    orgSum.setText("(" + String.format("%.2f", counter.getTotalSumWithoutDiscount()) + ")");
                }
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cardDialogCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Registers payment and cancel handlers on apecomm0 before sending the request for
     * reservation.id and amountToPay, so an early reply still finds them. It reads reservation.id
     * directly; onCreate disables this button when there is no reservation.
     */
    public void onMobilePayClicked(View view) {

        /*
        This feature enables mobile payments from Menoksi app.
         */

        final Dialog mobileDialog = new Dialog(this);
        // Not cancelable, so the dialog closes only through its cancel button, a reply handler or
        // a failed send.
        mobileDialog.setCancelable(false);
        mobileDialog.setContentView(R.layout.dialog_mobile_payment);

        Button info = (Button) mobileDialog.findViewById(R.id.dialog_mobile_payment_info);
        Button cancel = (Button) mobileDialog.findViewById(R.id.dialog_mobile_payment_cancel);
        final TextView sum = (TextView) mobileDialog.findViewById(R.id.dialog_mobile_payment_sum);
        mobileDialog.setTitle(getString(R.string.mobile_pay));
        sum.setText(String.format("%.2f", counter.getAmountToPay()) + " €");

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApeAndroid.showDialogOk(getString(R.string.mobile_pay), getString(R.string.mobile_pay_info), PaymentActivity.this);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mobileDialog.dismiss();
                // The cancel button removes both mobile handlers before telling the server the
                // payment is cancelled.
                AppGlobals.Comm.get("apecomm0").setMobilePaymentHandler(null); //Removes the payment handler
                AppGlobals.Comm.get("apecomm0").setMobilePaymentCancelHandler(null);
                try {
                    // Tells the server which order and amount are being cancelled; a send failure
                    // is only printed.
                    AppGlobals.Comm.get("apecomm0").sendPaymentCancellEventToServer(reservation.id, counter.getAmountToPay());
                } catch (ApeCommException e) {
                    e.printStackTrace();
                }
                log.debug("Mobile payment canceled.");
            }
        });

        mobileDialog.show();

        AppGlobals.Comm.get("apecomm0").setMobilePaymentHandler(new IApeCommHandler() {

            @Override
            public void handleMobilePayment(final String[] response) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Log.d("testiii", "response: " + Arrays.toString(response));
                        mobileDialog.dismiss();

                        // Fields used from the reply: [2] status, [3] amount paid, [5] discount
                        // code or "0", [6] "2" for a euro discount, [7] the discount value, [8]
                        // Base64 failure reason, [9] payment type.
                        if (response[2].equalsIgnoreCase("SUCCESS")) {

                            // The used flag travels back in the returned counter, and onCreate
                            // reads it to keep the button disabled.
                            counter.setMobilePaymentUsed(true);
                            AppGlobals.Comm.get("apecomm0").setMobilePaymentCancelHandler(null);
                            mobilePayButton.setEnabled(false); //Disabled so multiple mobile payments won't be done with one trip.

                            final Dialog dialog = new Dialog(PaymentActivity.this);

                            dialog.setTitle(Html.fromHtml(getString(R.string.payment_success)));
                            dialog.setContentView(R.layout.dialog_mobilepay_success);
                            dialog.setCancelable(false);

                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Wrap window size to its content

                            final TextView sum = (TextView) dialog.findViewById(R.id.dialog_mobilepay_sum);
                            TextView discountCode = (TextView) dialog.findViewById(R.id.dialog_mobilepay_discount_code);
                            final TextView discountSum = (TextView) dialog.findViewById(R.id.dialog_mobilepay_discount_sum);
                            TextView sumPaid = (TextView) dialog.findViewById(R.id.dialog_mobilepay_sum_paid);
                            Button ok = (Button) dialog.findViewById(R.id.dialog_mobilepay_ok);

                            // A discount code other than "0" shows the discount rows and appends
                            // the code to the brief, on a new line after any existing text.
                            if (!response[5].equalsIgnoreCase("0")) {

                                ((TableRow) dialog.findViewById(R.id.dialog_mobilepay_discount_code_row)).setVisibility(View.VISIBLE);
                                ((TableRow) dialog.findViewById(R.id.dialog_mobilepay_discount_sum_row)).setVisibility(View.VISIBLE);
                                ((TableRow) dialog.findViewById(R.id.dialog_mobilepay_sum_row)).setVisibility(View.VISIBLE);

                                sum.setText(String.format("%.2f", counter.getAmountToPay()) + " €");
                                discountCode.setText(response[5]);
                                if (counter.getBrief().trim().isEmpty())
                                    counter.setBrief("Alennuskoodi:\n" + response[5]);
                                else
                                    counter.setBrief(counter.getBrief() + "\nAlennuskoodi:\n" + response[5]);

                                if (response[6].equals("2")) { //Discount in euros.
                                    discountSum.setText(response[7] + " €");
                                    // A euro discount is added as a fraction of the undiscounted
                                    // total and capped at 1. Example: existing 0.1 plus 5 € off a
                                    // 50 € total gives 0.2; a percent discount of 10 adds 0.1 the
                                    // same way.
                                    counter.setDiscount(Math.min(counter.getDiscount() + (Float.valueOf(response[7])) / counter.getTotalSumWithoutDiscount(), 1f));
                                } else {
                                    discountSum.setText(response[7] + " %");
                                    counter.setDiscount(Math.min(counter.getDiscount() + (Float.valueOf(response[7]) / 100), 1f));
                                }
                            }

                            sumPaid.setText(response[3] + " €");
                            counter.setPayMethod(FeeCounter.PayMethod.MOBILE);
                            // Records the amount the server reports in field [3], not amountToPay.
                            counter.Pay(Float.valueOf(response[3]));

                            ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The receipt starts only when the driver presses OK on the
                                    // success dialog.
                                    Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);
                            		receiptIntent.putExtra("counter", counter);
                                    receiptIntent.putExtra("pbCardNumber", bonusCardNumber);
                                    receiptIntent.putExtra("pbCardCode", bonusCardCode);
                                    receiptIntent.putExtra("reservation", reservation);
                                    receiptIntent.putExtra("paymentType", response[9]);
                            		startActivityForResult(receiptIntent, ACTIVITYRESULT_PAYMENT);
                                    if(counter.getAmountToPay() <= 0.01f) //A remaining sum of at most one cent counts as paid.
                                        closePayment();
                                }
                            });

                            dialog.show();

                        } else if (response[2].equalsIgnoreCase("FAIL")) {
                            // The reason is Base64 text decoded with NO_WRAP and turned into a
                            // String with the platform's default charset.
                            String reason = new String(Base64.decode(response[8], Base64.NO_WRAP));
                            ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.payment_failed) + ": " + reason, PaymentActivity.this);
                        } else {
                            ApeAndroid.showDialogOk("Virhe", "Maksamisessa tapahtui tuntematon virhe.", PaymentActivity.this);
                        }
                    }
                });
            }
        });

        AppGlobals.Comm.get("apecomm0").setMobilePaymentCancelHandler(new IApeCommHandler() {

            @Override
            public void handleMobilePaymentCancel(String reservationId) {
                // Ignores cancels for other reservation ids and keeps listening; a match removes
                // both handlers and, after the driver acknowledges, cancels the waiting dialog.
                if (reservation.id.equals(reservationId)) {
                    AppGlobals.Comm.get("apecomm0").setMobilePaymentCancelHandler(null);
                    AppGlobals.Comm.get("apecomm0").setMobilePaymentHandler(null); //Removes the payment handler
                    log.debug("User canceled mobile payment from Menoksi app, order " + reservation.id);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ApeAndroid.showDialogOk(getString(R.string.mobile_pay), getString(R.string.mobile_pay_canceled_by_user), PaymentActivity.this, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mobileDialog.cancel();
                                }
                            });
                        }
                    });
                }
            }
        });

        try {
            // If the request cannot be sent, the dialog closes and both mobile handlers are removed.
            AppGlobals.Comm.get("apecomm0").sendPaymentRequestToServer(reservation.id, counter.getAmountToPay());
        } catch (ApeCommException e) {
            mobileDialog.cancel();
            AppGlobals.Comm.get("apecomm0").setMobilePaymentHandler(null); //Removes the payment handler
            AppGlobals.Comm.get("apecomm0").setMobilePaymentCancelHandler(null);
            ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_sending_data), this);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //Back button does nothing.
    }
}
