/*
 * Tests the older main screen, MainActivity2, and the receipt archive it reaches, under
 * Robolectric. Each test first writes receipt or order files through AppGlobals.AFS, and only then
 * starts the screen that reads them. loginToMain2 runs the normal login and then builds
 * MainActivity2 by hand. withText finds buttons by their label, and clicks on dialog buttons drive
 * the flows. Assertions then check the shown rows, dialogs and toasts, and which storage files
 * remain.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import fi.dallatra.ape.tds.ReceiptArchive;
import fi.dallatra.ape.util.ReceiptView;

/**
 * The older main screen, which nothing in the app starts: its host would start it in place of
 * MainActivity after the login. Its reports dialog opens the local receipt archive.
 */
public class MainScreen2Test extends AppTestBase {

    /** Logs D100 in and starts MainActivity2 where the login starts MainActivity. */
    private static MainActivity2 loginToMain2() {
        // The login runs first so that the session MainActivity2 starts into is in place; whatever
        // submitLogin returns is not used here.
        submitLogin(startLogin(), DRIVER, DRIVER_PIN, "1000");
        // setup() takes the activity through create, start and resume, so its layout and start-up
        // work are done before the test touches it.
        return Robolectric.buildActivity(MainActivity2.class, new Intent(app(), MainActivity2.class)).setup().get();
    }

    /** The view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // Breadth-first search: the list is both the queue and the record of visited views, and
        // children are appended as each ViewGroup is reached.
        List<View> views = new ArrayList<View>();
        views.add(root);
        // The bound is re-read each pass because the loop appends to the list, so views added
        // during the walk are still visited.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // contentEquals compares against any CharSequence, so styled text with the same
            // characters also matches; the first match found, the one nearest the root, wins.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                return v;
            if (v instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
                    views.add(((ViewGroup) v).getChildAt(c));
        }
        // The tree ran out without a match, so the test fails and the message names the text it
        // was looking for.
        throw new AssertionError("no view with text " + text);
    }

    @Test
    public void reportsOpenReceiptArchiveListingAndPurgingLocalReceipts() {
        // The receipt is saved after the main screen is up but before the archive opens, because
        // the archive reads storage when it is created.
        MainActivity2 main = loginToMain2();
        AppGlobals.AFS.storageSaveFile("receipt_", "1", "Taksi Oy\nKuitti numero 17-1001\nSUMMA 12,50\n");

        // The reports dialog is opened by the button's label, since the test locates it by text
        // rather than by id.
        withText(main.getWindow().getDecorView(), "Raportit").performClick();
        Dialog reports = ShadowDialog.getLatestDialog();
        reports.findViewById(R.id.dialog_reports_receiptarchive_button).performClick();
        // startedActivity gives the ReceiptArchive that the reports button asked the main screen
        // to start.
        ReceiptArchive archive = startedActivity(main, ReceiptArchive.class);

        ListView list = (ListView) archive.findViewById(R.id.receipts_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Exactly one row, for the single receipt file saved above.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The header carries what follows the number label, 17-1001 for the line "Kuitti numero
        // 17-1001", and the extra field carries 12,50 from the sum line.
        assertEquals("17-1001", ((TextView) row.findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals("12,50", ((TextView) row.findViewById(R.id.lblListHeaderExtra)).getText().toString());

        Button purge = (Button) archive.findViewById(R.id.receipts_empty_button);
        assertEquals(View.VISIBLE, purge.getVisibility());
        assertTrue(purge.isEnabled());
        // Purging asks for confirmation first; the positive button of the latest dialog accepts
        // it.
        purge.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirmation posted, so the finish and the file
        // deletion have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(archive.isFinishing());
        assertEquals(0, AppGlobals.AFS.storageListFiles("receipt_").length);
    }

    /** An order file as the orders digest saves it, due at the given time. */
    private static void saveOrder(String id, long due) throws Exception {
        // The due time is written as local "yyyy-MM-dd HH:mm:ss", for example now minus 7 hours,
        // inside the ORDER element that the start-up check reads.
        String xml = "<ORDER><ID>" + id + "</ID><DUEDATE>"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(due))
                + "</DUEDATE><_APECOMM>apecomm0</_APECOMM></ORDER>";
        // a parser of its own: the app's is the comm thread's
        AppGlobals.AFS.storageSaveFile("order_", id, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))), "apecomm0");
    }

    @Test
    public void startUpDropsOrdersSixHoursPastDueAndLogoutWantsEndKilometres() throws Exception {
        submitLogin(startLogin(), DRIVER, DRIVER_PIN, "1000");
        // One hour in milliseconds, 3,600,000.
        long hour = 3600 * 1000;
        // This order is 7 hours past due and 9002 is 5 hours past due, so together they bound the
        // six-hour cut-off from both sides.
        saveOrder("9001", System.currentTimeMillis() - 7 * hour);
        saveOrder("9002", System.currentTimeMillis() - 5 * hour);
        // This value is the one the logout kilometre dialog is expected to start with, as checked
        // below.
        app().getSharedPreferences("", 0).edit().putString("lastKmAmount", "1200").commit();
        // The main screen is built only after both orders exist, because the start-up pass over
        // orders is what deletes the overdue one.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(app(), MainActivity2.class)).setup().get();
        assertFalse(AppGlobals.AFS.storageFileExists("order_", "9001", "apecomm0"));
        assertTrue(AppGlobals.AFS.storageFileExists("order_", "9002", "apecomm0"));
        // Both car settings must be on before the logout is tried, since the test expects logout
        // to ask for kilometres.
        assertTrue(AppGlobals.Conf.getBoolean("customBilling") && AppGlobals.Conf.getBoolean("logoutKm"));

        withText(main.getWindow().getDecorView(), main.getString(R.string.logout_button)).performClick();
        Dialog kms = ShadowDialog.getLatestDialog();
        EditText value = (EditText) kms.findViewById(R.id.logout_kms_value);
        // The field is prefilled with the lastKmAmount saved above.
        assertEquals("1200", value.getText().toString());
        // An empty value and zero are each rejected in the same way: a toast, the dialog still
        // open and the main screen not finishing.
        for (String typed : new String[]{"", "0"}) {
            value.setText(typed);
            kms.findViewById(R.id.logout_kms_ok).performClick();
            assertEquals("Anna loppukilometrit!", ShadowToast.getTextOfLatestToast());
            assertTrue(kms.isShowing());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void archiveListsNewestFirstShowsCopiesAndCannotPurgeWhenEmpty() {
        // Only the login screen is started; the archive is then built on its own, with no main
        // screen behind it.
        startLogin();
        AppGlobals.AFS.storageSaveFile("receipt_", "1", "Taksi Oy\nKuitti numero 17-1001\nSUMMA 12,50\n");
        AppGlobals.AFS.storageSaveFile("receipt_", "2", "Taksi Oy\nKuitti numero 17-1002\nSUMMA 30,00\n");
        // Storage saves prefix plus id as a .sto file in the app's files directory, so receipt "1"
        // is receipt_1.sto.
        File older = app().getFileStreamPath("receipt_1.sto");
        // Dating the first receipt a minute back makes receipt 2 the newest by modification time,
        // which is the order the archive lists in.
        assertTrue(older.setLastModified(System.currentTimeMillis() - 60000));
        ReceiptArchive archive = Robolectric.buildActivity(ReceiptArchive.class).setup().get();
        ListView list = (ListView) archive.findViewById(R.id.receipts_listview);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("17-1002", ((TextView) newest.findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals("17-1001", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lblListHeader)).getText().toString());
        // Tapping a row starts ReceiptView with the receipt text; the expected extra has a copy
        // marker line inserted after the first line.
        newest.performClick();
        Intent shown = shadowOf(archive).getNextStartedActivity();
        assertEquals(ReceiptView.class.getName(), shown.getComponent().getClassName());
        assertEquals("Taksi Oy\n*** KOPIO ***\nKuitti numero 17-1002\nSUMMA 30,00\n", shown.getStringExtra("receipt"));

        // With both files gone, a freshly built archive shows the no-receipts text and leaves the
        // purge button disabled.
        app().deleteFile("receipt_1.sto");
        app().deleteFile("receipt_2.sto");
        ReceiptArchive empty = Robolectric.buildActivity(ReceiptArchive.class).setup().get();
        assertEquals(app().getString(R.string.no_receipts),
                ((TextView) empty.findViewById(R.id.receipts_no_receipts_text)).getText().toString());
        assertFalse(empty.findViewById(R.id.receipts_empty_button).isEnabled());
    }
}
