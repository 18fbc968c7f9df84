/*
 * Lists receipts stored as local files whose names start with "receipt_", newest first, and opens
 * one as a copy when its row is tapped. The adapter constructor reads every file once. It takes
 * the receipt number and sum from lines that start with fixed labels, and the time from the file's
 * last-modified stamp. The rows then show these stored values, and a tap re-reads the file for
 * display. The purge button asks for confirmation, then calls AFS.purgeOldFiles with the current
 * time and closes the screen.
 */
package fi.dallatra.ape.tds;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;
import fi.dallatra.ape.util.ReceiptView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Scanner;

public class ReceiptArchive extends BaseActivity {

    /**
     * Holds the values parsed from one receipt file. receiptNumber and sum stay null when the file
     * has no matching line.
     */
    class Receipt {
        String receiptNumber;
        String sum;
        Date creationTime;
        File file;
    }

    private final String TAG = "ReceiptList";
    private ArrayList<Receipt> receipts;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_archive);
        receipts = new ArrayList<Receipt>();

        listView = (ListView) findViewById(R.id.receipts_listview);
        listView.setAdapter(new ReceiptListAdapter(this));
        // The layout is shared with ReceiptArchiveNew, which starts behind its PIN form; the local
        // archive shows its list and purge button at once.
        findViewById(R.id.receipt_archive_pin_layout).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.receipts_empty_button).setVisibility(View.VISIBLE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void purgeReceipts(View view) {
        ApeAndroid.showDialog2Input(
                getString(R.string.receipt_view_purge_title),
                getString(R.string.receipt_view_purge_prompt),
                this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the current time as the cut-off and then finishes instead of refreshing
                // the adapter, which still holds the receipts read earlier.
                AppGlobals.AFS.purgeOldFiles("receipt_", new Date());
                finish();
            }
        });

    }

    public void close(View view) {
        finish();
    }

    public class ReceiptListAdapter extends BaseAdapter {
        private Activity mActivity;
        private Scanner sc = null;

        public ReceiptListAdapter(Activity a) {
            super();
            mActivity = a;

            String[] files = AppGlobals.AFS.storageListFiles("receipt_");
            Log.d("testiii", "length: " + files.length);

            // With no files, the no-receipts text is shown and the purge button is disabled; the
            // list stays empty.
            if(files.length == 0) {
                TextView noOrders = (TextView) findViewById(R.id.receipts_no_receipts_text);
                noOrders.setText(getString(R.string.no_receipts));
                findViewById(R.id.receipts_empty_button).setEnabled(false);
            }
            
            for (int i = 0; i < files.length; i++) {
                // Names returned by storageListFiles are resolved against the app's files
                // directory.
                File file = new File(getApplication().getFilesDir().getPath() + "/" + files[i]);
                Receipt receipt = new Receipt();
                receipt.file = file;
                try {
                    sc = new Scanner(file);
                    // The creation time comes from the file's last-modified time, not from
                    // anything in the receipt text.
                    receipt.creationTime = new Date(file.lastModified());

                    while (sc.hasNextLine()) {
                        String row = sc.nextLine();
                        if(row.startsWith("Kuitti numero")) {
                            // substring(13) skips the 13-character label. Example: "Kuitti numero
                            // 1234" gives "1234" after trim.
                            receipt.receiptNumber = row.substring(13).trim();
                        } else if (row.startsWith("SUMMA")) {
                            // substring(6) drops the 5-letter label plus one following character,
                            // so "SUMMA 12,50" gives "12,50". This value is not trimmed. If a
                            // label appears more than once, the last match wins.
                            receipt.sum = row.substring(6);
                        }
                    }

                } catch (FileNotFoundException e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    if (sc != null)
                        sc.close();
                }
                // The receipt is added even when its file could not be opened.
                receipts.add(receipt);
            }

            // newest first
            Collections.sort(receipts, new Comparator<Receipt>() {
                @Override
                public int compare(Receipt lhs, Receipt rhs) {
                    // Comparing rhs to lhs reverses the natural order, so a file modified at 12:00
                    // sorts before one modified at 11:00.
                    return rhs.creationTime.compareTo(lhs.creationTime);
                }
            });
        }

        @Override
        public int getCount() {
            return receipts.size();
        }

        @Override
        public Object getItem(int position) {
            return receipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SimpleDateFormat sdf = ApeFormat.dateTimeFormat();

            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (ApeUtil.getTheme() == 1)
                    v = vi.inflate(R.layout.list_group, null);
                else
                    v = vi.inflate(R.layout.list_group_day, null);
            }

            TextView tv1 = (TextView) v.findViewById(R.id.lblListHeader);
            TextView tv2 = (TextView) v.findViewById(R.id.lblListHeaderTime);
            TextView tv3 = (TextView) v.findViewById(R.id.lblListHeaderExtra);
            tv1.setText(receipts.get(position).receiptNumber);
            tv2.setText(sdf.format(receipts.get(position).creationTime));
            tv3.setText(receipts.get(position).sum);
            // Each bind replaces the row's listener with one for the current position, so a
            // recycled row opens the right receipt.
            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReceipt(position);
                }
            });
            return v;
        }

        private void showReceipt(int position) {
            StringBuilder sb = new StringBuilder();
            try {
                // Re-reads the file at tap time, so the view shows the file's current content.
                Scanner sc = new Scanner(receipts.get(position).file);
                int i = 1;
                while (sc.hasNextLine()) {
                    sb.append(sc.nextLine()).append('\n');
                    // mark the copy after the first line
                    if (i++ == 1) {
                        sb.append(getString(R.string.receipt_copytext)).append('\n');
                    }
                }
                sc.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // If the file cannot be opened, the text is empty but the view still starts.
            Intent intent = new Intent(getApplicationContext(), ReceiptView.class);
            intent.putExtra("receipt", sb.toString());
            startActivity(intent);
        }
    }
}
