/*
 * Fetches the latest receipts over the "apecomm0" connection after the user enters a PIN, lists
 * them, and opens a receipt's text when its row is tapped. getLatestReceipts registers two
 * handlers before sending the request. An account-report reply shows its text in an error dialog.
 * A latest-receipts reply hides the PIN form, parses the XML into latestReceipts and then sets a
 * new adapter over that list. A parse failure brings the PIN form back with an error, and a send
 * failure shows an error at once.
 */
package fi.dallatra.ape.tds;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.ReceiptView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ReceiptArchiveNew extends BaseActivity {

    /**
     * Holds the last parsed reply, which is read only inside the handler that sets it.
     */
    private Document document;

    /**
     * Holds the fields taken from one Receipt element; text is the full receipt passed to
     * ReceiptView.
     */
    private class Receipt {
        String receiptNumber;
        String sum;
        Date creationTime;
        String rekisterinumero;
        String text;
    }

    /**
     * Replaced on each getLatestReceipts call and filled by the reply handler. It is null until
     * the first request, and the adapter is created only after the list has been filled.
     */
    private ArrayList<Receipt> latestReceipts;
    private ProgressDialog progress;
    private ListView receiptsList;
    private LatestReceiptsAdapter adapter;
    LinearLayout pinLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_archive);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Spinner shown while a request is pending. Both reply handlers and the send-error path
        // cancel it.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(getString(R.string.wait_a_moment));
        receiptsList = (ListView) findViewById(R.id.receipts_listview);
        pinLayout = (LinearLayout) findViewById(R.id.receipt_archive_pin_layout);
        final EditText pinEdit = (EditText) findViewById(R.id.receipt_archive_pin_edit);
        final Button btn = (Button) findViewById(R.id.receipt_archive_pin_send);
        // Each tap sends the entered PIN as a new request.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getLatestReceipts(pinEdit.getText().toString());
            }
        });
    }

    public void close(View view) {
        finish();
    }

    private class LatestReceiptsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return latestReceipts.size();
        }

        @Override
        public Object getItem(int i) {
            return latestReceipts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final Receipt receipt = latestReceipts.get(i);
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (ApeUtil.getTheme() == 1)
                    v = vi.inflate(R.layout.list_group, null);
                else
                    v = vi.inflate(R.layout.list_group_day, null);
            }

            TextView tv1 = (TextView) v.findViewById(R.id.lblListHeader);
            TextView tv2 = (TextView) v.findViewById(R.id.lblListHeaderTime);
            TextView tv3 = (TextView) v.findViewById(R.id.lblListHeaderExtra);
            tv1.setText(receipt.rekisterinumero + " " + receipt.receiptNumber + "   ");
            // creationTime is null when the date failed to parse, and that case shows an empty
            // time.
            tv2.setText(receipt.creationTime != null ? ApeFormat.dateTimeFormat().format(receipt.creationTime) : "");
            tv3.setText(receipt.sum + " \u20ac");

            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the receipt captured when the row was bound.
                    showReceipt(receipt.text);
                }
            });
            return v;
        }
    }

    private void showReceipt(String text) {
        Intent intent = new Intent(getApplicationContext(), ReceiptView.class);
        intent.putExtra("receipt", text);
        startActivity(intent);
    }

    private void showReplyError() {
        // Called from the reply handler's catch blocks, so the view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pinLayout.setVisibility(LinearLayout.VISIBLE);
                receiptsList.setVisibility(ListView.GONE);
                ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), ReceiptArchiveNew.this);
            }
        });
    }

    private void getLatestReceipts(String pin) {
        progress.show();
        // Starts a fresh list before the handlers are registered, so the reply fills a list
        // holding only this request's receipts.
        latestReceipts = new ArrayList<Receipt>();

        // An account-report reply is treated as an error: its text goes into a dialog and the PIN
        // form stays visible.
        AppGlobals.Comm.get("apecomm0").setAccountReporthandler(new IApeCommHandler() {
            public void handleAccountReport(final String accountReport) {
                runOnUiThread(new Runnable() {// add UI updater
                    @Override
                    public void run() {
                        progress.cancel();
                        ApeAndroid.showDialogOk("Virhe", accountReport, ReceiptArchiveNew.this);
                    }
                });
            }
        });

        AppGlobals.Comm.get("apecomm0").setLatestReceiptsHandler(new IApeCommHandler() {
            public void handleLatestReceipts(final String latestReceipts) {
                // The PIN form is hidden before parsing starts; if parsing then fails,
                // showReplyError shows it again.
                runOnUiThread(new Runnable() {// add UI updater
                    @Override
                    public void run() {
                        progress.cancel();
                        pinLayout.setVisibility(LinearLayout.GONE);
                        receiptsList.setVisibility(ListView.VISIBLE);
                        ApeUtil.hideKeyboard(ReceiptArchiveNew.this, pinLayout);
                    }
                });

                try {
                    document = AppGlobals.AFS.readXmlDocument(latestReceipts);

                    // Tags are read by index across document-wide lists, pairing the r-th
                    // kuitti_id, paivamaara, summa, kuitti_teksti and rekisterinumero with the
                    // r-th Receipt element.
                    for(int r = 0; r < document.getElementsByTagName("Receipt").getLength(); r++) {
                        Receipt receipt = new Receipt();
                        receipt.receiptNumber = document.getElementsByTagName("kuitti_id").item(r).getTextContent();
                        try {
                            // A date that fails to parse is logged and leaves creationTime null,
                            // but the receipt is still added.
                            receipt.creationTime = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("paivamaara").item(r).getTextContent());
                        } catch (Exception e) {
                            Log.d("testiii", "error: " + e.getMessage());
                            e.printStackTrace();
                        }
                        receipt.sum = document.getElementsByTagName("summa").item(r).getTextContent();
                        receipt.text = document.getElementsByTagName("kuitti_teksti").item(r).getTextContent();
                        receipt.rekisterinumero = document.getElementsByTagName("rekisterinumero").item(r).getTextContent();
                        // Qualified because the handler's String parameter latestReceipts shadows
                        // the field.
                        ReceiptArchiveNew.this.latestReceipts.add(receipt);
                    }

                    runOnUiThread(new Runnable() {// add UI updater
                        @Override
                        public void run() {
                            // The adapter is set only after every receipt has been added, so the
                            // list never sees a partly filled list.
                            adapter = new LatestReceiptsAdapter();
                            receiptsList.setAdapter(adapter);
                        }
                    });

                } catch (IOException e) {
                    // On IOException or SAXException no adapter is set; the PIN entry comes back
                    // with an error dialog so the user can retry.
                    e.printStackTrace();
                    showReplyError();
                } catch (SAXException e) {
                    e.printStackTrace();
                    showReplyError();
                }
            }
        });

        try {
            // Sent only after both handlers are registered, so whichever reply arrives has a
            // handler.
            AppGlobals.Comm.get("apecomm0").getLatestReceipts(pin);
        } catch (ApeCommException e) {
            // A send failure cancels the spinner and shows the error while the PIN form stays
            // visible for another try.
            progress.cancel();
            ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), this);
            e.printStackTrace();
        }
    }
}
