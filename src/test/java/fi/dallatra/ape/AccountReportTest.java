package fi.dallatra.ape;

import static fi.dallatra.ape.ReceiptTest.click;
import static fi.dallatra.ape.ReceiptTest.loginWithPrinter;
import static fi.dallatra.ape.ReceiptTest.printed;
import static fi.dallatra.ape.ReceiptTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.standin.DispatchData;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeFormat;

/** The driver's account report over chosen days, the fuel card, the fee table, printing. */
public class AccountReportTest extends AppTestBase {

    @Test
    public void reportOfChosenDaysFuelCardAndFeesAreShownAndPrinted() throws Exception {
        MainActivity main = loginWithPrinter();
        main.findViewById(R.id.main_account_viewer_button).performClick();
        // startedActivity fails unless the intent started last targets AccountViewerActivity, then
        // builds that screen through setup.
        AccountViewerActivity account = startedActivity(main, AccountViewerActivity.class);
        TextView info = account.findViewById(R.id.account_infofield);

        // the day of the cash payment 42/6990 of the server's history
        Date day = null;
        // If several events match, the last one wins; if none matches, day stays null and
        // Calendar.setTime fails inside chooseDate.
        for (DispatchData.Event e : StandIns.dispatch().events())
            if ("42/6990".equals(e.get("payment_id")))
                day = ApeFormat.sqlDateTimeFormat().parse(e.get("payment_time"));
        // Using the same day for start and end makes the report cover exactly one day.
        chooseDate(account, R.id.account_startdate_value, R.string.choose_start_date, day);
        chooseDate(account, R.id.account_enddate_value, R.string.choose_end_date, day);
        String shown = ApeFormat.dateFormat().format(day);
        assertEquals(shown, ((TextView) account.findViewById(R.id.account_enddate_value)).getText().toString());

        ((EditText) account.findViewById(R.id.account_pin_value)).setText(DRIVER_PIN);
        click(account, "Tilitiedot");
        String sent = ApeFormat.sqlDateFormat().format(day);
        // The first parameter is matched with startsWith because only its date part is known. The
        // wait gives up after 10000 ms and returns null, which the next line turns into a failure.
        DispatchServer.Received request = StandIns.dispatch().awaitReceived("GETA", r -> r.param(0).startsWith(sent), 10000);
        assertNotNull("no GETA", request);
        // The end of the range is sent as the chosen day at 23:59, so the whole day is covered.
        assertEquals(sent + " 23:59", request.param(1));
        // The report arrives asynchronously, so the main looper is idled until the text appears.
        waitFor("report shown", () -> info.getText().toString().startsWith("TILITYSRAPORTTI"), 10000);
        String report = info.getText().toString();
        assertTrue(report, report.contains("\nMatti Meikäläinen\n"));
        assertEquals(shown, value(report, "Alku"));
        assertEquals(shown, value(report, "Loppu"));
        assertEquals("24.30", value(report, "Käteinen"));
        account.findViewById(R.id.account_print_button).performClick();
        printed(report);

        click(account, "Polttoainekortti");
        waitFor("fuel card shown", () -> info.getText().toString().startsWith("POLTTOAINEKORTTI"), 10000);
        assertTrue(info.getText().toString().contains("\nAuto: ABC-123\n"));
        // The print button is disabled while the fuel card is showing.
        assertFalse(account.findViewById(R.id.account_print_button).isEnabled());

        // The fee table is read without waitFor, so it must already be in the field when click
        // returns.
        click(account, "Taksat");
        String fees = info.getText().toString();
        assertTrue(fees, fees.startsWith("TAKSAT\n"));
        assertEquals("5.90", value(fees, "Perusmaksu arki"));
        assertEquals("1.50", value(fees, "1-2"));
        assertEquals("3.00", value(fees, "Tilauslisä"));
        account.findViewById(R.id.account_print_button).performClick();
        printed(fees);
    }

    /** Taps the date field and sets the day in the picker it opens, whose title names the field. */
    private static void chooseDate(AccountViewerActivity account, int field, int title, Date day) {
        account.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The title check shows that the tapped field opened this picker.
        assertEquals(account.getString(title), shadowOf(picker).getTitle().toString());
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed on unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback, so the field shows the new date before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
