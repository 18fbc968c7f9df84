/*
 * Checks that MemoActivity keeps one memo per day in the "calendar" shared preferences, keyed by
 * the day formatted with ApeFormat.dateFormat(). The test saves, prints, switches day through a
 * CaldroidFragment, and deletes. openCalendar opens the picker by its button label and finds the
 * fragment by tag. tap clicks a day's grid cell on the current month's page. Printing goes through
 * the printer login and the printed check from ReceiptTest.
 */
package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.loginWithPrinter;
import static fi.dallatra.ape.ReceiptTest.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Calendar;
import java.util.List;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.dallatra.ape.util.ApeFormat;

/** One memo per day, chosen on the calendar, printed and deleted. */
public class MemoTest extends AppTestBase {

    @Test
    public void memoOfEachDayIsSavedFoundOnCalendarPrintedAndDeleted() throws Exception {
        // Logging in with a printer is what lets the memo's print button produce output that
        // printed can check.
        MainActivity main = loginWithPrinter();
        main.findViewById(R.id.main_memo_button).performClick();
        MemoActivity memo = startedActivity(main, MemoActivity.class);
        SharedPreferences saved = memo.getSharedPreferences("calendar", 0);
        Calendar today = Calendar.getInstance();
        // This formatted date is both what the screen shows and the key the memo is stored under.
        String todayText = ApeFormat.dateFormat().format(today.getTime());
        TextView date = memo.findViewById(R.id.memo_date);
        EditText text = memo.findViewById(R.id.memo_textarea);
        assertEquals(todayText, date.getText().toString());

        text.setText("Hae avaimet huoltamolta");
        // Typing enables save; saving stores the text under today's key and disables save again
        // until the text changes.
        assertTrue(memo.findViewById(R.id.memo_save_button).isEnabled());
        memo.findViewById(R.id.memo_save_button).performClick();
        assertEquals("Hae avaimet huoltamolta", saved.getString(todayText, null));
        assertFalse(memo.findViewById(R.id.memo_save_button).isEnabled());
        memo.findViewById(R.id.memo_print_button).performClick();
        printed("Hae avaimet huoltamolta");

        // another day of this month: its own, empty memo
        Calendar other = (Calendar) today.clone();
        // Yesterday, or the 2nd when today is the 1st, so the other day is always in the current
        // month, which is the only page tap searches.
        other.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        CaldroidFragment calendar = openCalendar(memo);
        // Only days that hold a memo are marked, so the single marked day must be today.
        DateTime marked = calendar.getBackgroundForDateTimeMap().keySet().iterator().next();
        assertEquals(1, calendar.getBackgroundForDateTimeMap().size());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), (int) marked.getDay());
        tap(calendar, other);
        assertEquals(ApeFormat.dateFormat().format(other.getTime()), date.getText().toString());
        // A day without a memo shows empty text and cannot be deleted.
        assertEquals("", text.getText().toString());
        assertFalse(memo.findViewById(R.id.memo_delete_button).isEnabled());
        text.setText("Katsastus klo 9");
        memo.findViewById(R.id.memo_save_button).performClick();

        // Returning to today loads its saved memo back into the text field.
        tap(openCalendar(memo), today);
        assertEquals("Hae avaimet huoltamolta", text.getText().toString());
        memo.findViewById(R.id.memo_delete_button).performClick();
        // Deleting asks first; once confirmed and idled, today's key is gone, the text is cleared
        // and printing is disabled, while the other day's memo stays stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.contains(todayText));
        assertEquals("", text.getText().toString());
        assertFalse(memo.findViewById(R.id.memo_print_button).isEnabled());
        assertEquals("Katsastus klo 9", saved.getString(ApeFormat.dateFormat().format(other.getTime()), null));
    }

    private static CaldroidFragment openCalendar(MemoActivity memo) {
        // The calendar opens from the button labelled with the choose_date string.
        click(memo, memo.getString(R.string.choose_date));
        // The idle lets the fragment transaction commit, so the fragment can be found by its tag
        // "TAG".
        shadowOf(Looper.getMainLooper()).idle();
        CaldroidFragment calendar = (CaldroidFragment) memo.getSupportFragmentManager().findFragmentByTag("TAG");
        assertNotNull(calendar);
        return calendar;
    }

    /** Taps the day on the calendar page of the current month. */
    private static void tap(CaldroidFragment calendar, Calendar day) {
        // The first pager adapter's day list gives the days in grid order, so a list index is also
        // a grid position.
        List<DateTime> days = calendar.getDatePagerAdapters().get(0).getDatetimeList();
        for (int i = 0; i < days.size(); i++) {
            DateTime d = days.get(i);
            // DateTime months run from 1 and Calendar months from 0, hence the +1; for example
            // March is 3 against 2.
            if (d.getYear() == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH) + 1
                    && d.getDay() == day.get(Calendar.DAY_OF_MONTH)) {
                // The cell at the same index in the first page's grid is clicked, and the idle
                // lets the memo screen reload for that day.
                GridView grid = calendar.getFragments().get(0).getGridView();
                grid.performItemClick(grid.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The day is not on the first page, so the test fails naming the date.
        throw new AssertionError("no " + day.getTime() + " on the calendar");
    }
}
