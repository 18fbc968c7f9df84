/*
 * Edits one text memo per calendar date, stored in the "calendar" shared preferences under the
 * formatted date string shown in dateText. The screen opens on today's memo. A text watcher
 * compares the editor with memoText, so an enabled save button doubles as the unsaved-changes flag
 * that launchCalendar and close check before leaving the current date. Picking a date in the
 * Caldroid dialog reloads the editor for that key, and dates that already have a memo are marked.
 * Deleting asks for confirmation, and printing sends the editor text to AppGlobals.Printer and
 * AppGlobals.NetsPCI.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class MemoActivity extends BaseFragmentActivity {

    /**
     * Text as last loaded from or saved to preferences; the save button is enabled only while the editor text
     * differs from it.
     */
    private String memoText = "";

    private TextView dateText;
    private EditText memoEdit;
    private Button saveButton;
    private Button deleteButton;
    private Button printButton;

    /**
     * Fetched again from prefs in saveMemo and deleteMemo. The delete dialog uses the editor
     * fetched when it was opened.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        // showCalendar treats every key in this file as a date, so keys here are expected in
        // ApeFormat.dateFormat.
        prefs = getSharedPreferences("calendar", MODE_PRIVATE);

        dateText = (TextView) findViewById(R.id.memo_date);
        dateText.setText(ApeFormat.dateFormat().format(new Date()));

        memoEdit = (EditText) findViewById(R.id.memo_textarea);
        saveButton = (Button) findViewById(R.id.memo_save_button);
        deleteButton = (Button) findViewById(R.id.memo_delete_button);
        printButton = (Button) findViewById(R.id.memo_print_button);

        // The key is the displayed date text, so the loaded memo belongs to the date on screen. A
        // missing key loads as empty text.
        memoEdit.setText(prefs.getString(dateText.getText().toString(),""));
        memoText = memoEdit.getText().toString();
        if(memoText.isEmpty()) {
            deleteButton.setEnabled(false);
            printButton.setEnabled(false);
        }
        else {
            deleteButton.setEnabled(true);
            printButton.setEnabled(true);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMemo(v);
            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMemo(v);
            }
        });

        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled exactly while the editor differs from memoText, so typing a
                // character and then deleting it disables save again.
                if(memoText.equals(s.toString())) {
                    saveButton.setEnabled(false);
                }
                else {
                    saveButton.setEnabled(true);
                }
                // Print only needs non-empty text. Unlike saving, whitespace alone still enables
                // it.
                if(s.length() > 0) {
                    printButton.setEnabled(true);
                }
                else {
                    printButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set cursor to the end of the text
        memoEdit.setSelection(memoEdit.getText().length());

        // Enable back-button
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // close does not use its view argument, so a null action view does no harm.
            close(item.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void launchCalendar(View view){
        // An enabled save button means unsaved edits, so switching dates, which would discard
        // them, needs confirmation first.
        if(saveButton.isEnabled()) {
            ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_exit), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showCalendar();
                }
            });
        }
        else {
            showCalendar();
        }
    }

    public void saveMemo(View view){
        editor = prefs.edit();
        try {
            // Whitespace-only text is treated as a delete request: "   " opens the delete
            // confirmation instead of storing blanks, and nothing below runs.
            if(memoEdit.getText().toString().trim().isEmpty()) {
                deleteMemo(view);
                return;
            }
            else {
                editor.putString(dateText.getText().toString(),memoEdit.getText().toString());
                editor.commit();
                // The saved text becomes the new baseline for the watcher.
                memoText = memoEdit.getText().toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.memo_saved, Toast.LENGTH_SHORT).show();
        }

        Toast.makeText(this, R.string.memo_saved, Toast.LENGTH_SHORT).show();
        saveButton.setEnabled(false);
        deleteButton.setEnabled(true);
    }

    public void deleteMemo(View view) {
        editor = prefs.edit();
        ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_delete), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.remove(dateText.getText().toString());
                editor.commit();
                // memoText is cleared before the editor, so the watcher sees the empty text as
                // equal to the baseline and leaves save disabled.
                memoText = "";
                memoEdit.setText("");
                deleteButton.setEnabled(false);
                saveButton.setEnabled(false);
                printButton.setEnabled(false);
            }
        });
    }

    public void close(View view) {
        // The same unsaved-changes check as in launchCalendar, here before the activity finishes.
        if(saveButton.isEnabled()) {
            ApeAndroid.showDialog2Input(getString(R.string.huom), getString(R.string.confirm_memo_exit), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            finish();
        }

    }

    private void showCalendar() {
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH counts from 0 while Caldroid takes 1-based months, hence the +1. In March
        // MONTH is 2 and the dialog opens on month 3.
        final CaldroidFragment dialogCaldroidFragment = CaldroidFragment.newInstance(
                getString(R.string.choose_date), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR));

        Bundle bundleX = new Bundle();
        bundleX.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        bundleX.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        bundleX.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        if(ApeUtil.getTheme()==1) {
            bundleX.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
        }

        dialogCaldroidFragment.setArguments(bundleX);

        // Mark the dates that have a memo
        Map<String,?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            try {
                // Each stored key is parsed back into a date. A key that does not match the format
                // raises ParseException, which is only logged, so that date stays unmarked.
                dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.memo_red), ApeFormat.dateFormat().parse(entry.getKey()));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                dateText.setText(ApeFormat.dateFormat().format(date));
                dialogCaldroidFragment.dismiss();

                // The editor is filled while memoText still holds the old baseline, so the watcher
                // may enable save. For that reason memoText is updated afterwards and save is
                // disabled explicitly below.
                memoEdit.setText(prefs.getString(dateText.getText().toString(), ""));
                memoText = memoEdit.getText().toString();
                memoEdit.setSelection(memoEdit.getText().length());

                saveButton.setEnabled(false);

                if(memoText.isEmpty()) {
                    deleteButton.setEnabled(false);
                    printButton.setEnabled(false);
                }
                else {
                    deleteButton.setEnabled(true);
                    printButton.setEnabled(true);
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                // A long press previews that date's memo in a toast without switching to the date.
                String text = prefs.getString(ApeFormat.dateFormat().format(date),"");
                if(!text.isEmpty()) {
                    Toast.makeText(MemoActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            }

        };

        dialogCaldroidFragment.setCaldroidListener(listener);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "TAG");
    }

    public void printMemo(View view){
        try {
            // The formatter is chosen by the printer model named in the app configuration.
            ReceiptFormatter recfmt = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
            recfmt.enableBigFont(true);
            recfmt.load(memoEdit.getText().toString());
            recfmt.feed(4);
            recfmt.sendToPrinter(AppGlobals.Printer);
            recfmt.sendToNetsPrinter(AppGlobals.NetsPCI);
        } catch (IOException e) {
            // An IOException from loading or from sending to either printer ends up in this error
            // dialog.
            ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, this);
        }
    }

}
