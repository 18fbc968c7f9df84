/*
 * Reaches CompanyEditActivity by entering a master code in the login screen's management dialog.
 * It then edits the contact, adds a driver and edits a car through dialogs, checking each change
 * both on screen and in the company record that StandIns.web() holds for the code. Each save shows
 * an info-updated alert, which awaitInfoUpdated waits for and dismisses before the next step
 * begins. Values that must change are built from System.nanoTime, so they cannot match data
 * already in the record.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.standin.StandIns;

/** Company management through the intranet pages, reached with the master code. */
public class CompanyTest extends AppTestBase {

    /**
     * The master code known to the web server. unknownMasterCodeIsRefused uses one that it does
     * not know.
     */
    private static final String MASTER = "MASTER1";

    @Test
    public void masterCodeOpensCompanyWhoseContactDriversAndCarsAreEdited() throws Exception {
        CompanyEditActivity company = openCompany(MASTER);
        JsonObject stored = StandIns.web().company(MASTER);
        TextView contact = company.findViewById(R.id.companyedit_contact_name_value);
        assertEquals(string(stored.getAsJsonObject("contact"), "yh_etunimi") + " " + string(stored.getAsJsonObject("contact"), "yh_sukunimi"),
                contact.getText().toString());
        TableLayout drivers = company.findViewById(R.id.companyedit_drivers_table);
        TableLayout cars = company.findViewById(R.id.companyedit_cars_table);
        // Both tables fill after the company data loads. Each has exactly one row per stored
        // driver or car, so row 0 is the first entry and not a header.
        waitFor("lists", () -> drivers.getChildCount() == stored.getAsJsonArray("drivers").size()
                && cars.getChildCount() == stored.getAsJsonArray("cars").size(), 10000);
        assertEquals("ABC-123", cell(cars, 0, 0));

        // contact
        String phone = "040 " + System.nanoTime() % 10000000;
        // nanoTime modulo 10000000 gives up to seven digits; for example, a remainder of 1234567
        // gives "040 1234567".
        company.findViewById(R.id.companyedit_contact_editbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_contact_phone_edit)).setText(phone);
        dialog.findViewById(R.id.dialog_contact_save).performClick();
        awaitInfoUpdated(company);
        assertEquals(phone, ((TextView) company.findViewById(R.id.companyedit_contact_phone_value)).getText().toString());
        // The stored record is checked after the save, which shows the change reached the server's
        // data.
        assertEquals(phone, string(stored.getAsJsonObject("contact"), "yh_puhelin"));

        // a new driver
        String surname = "Uusi" + System.nanoTime();
        // The row count before adding is also the index the new driver's row gets.
        int driverRows = drivers.getChildCount();
        // Checking drivers before pressing add opens the driver dialog.
        company.findViewById(R.id.companyedit_drivers_check).performClick();
        company.findViewById(R.id.companyedit_addnew_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_add_driver_forename_edit)).setText("Ville");
        ((EditText) dialog.findViewById(R.id.dialog_add_driver_lastname_edit)).setText(surname);
        ((EditText) dialog.findViewById(R.id.dialog_add_driver_phone_edit)).setText("040 333 0003");
        ((EditText) dialog.findViewById(R.id.dialog_add_driver_email_edit)).setText("ville@taksi.example");
        dialog.findViewById(R.id.dialog_add_driver_save).performClick();
        awaitInfoUpdated(company);
        waitFor("driver listed", () -> drivers.getChildCount() == driverRows + 1, 10000);
        assertEquals(surname, cell(drivers, driverRows, 0));

        // a car edited
        String carPhone = "040 " + System.nanoTime() % 10000000;
        // Checking cars and then tapping the third cell of row 1 opens that car's edit dialog,
        // prefilled with its registration.
        company.findViewById(R.id.companyedit_cars_check).performClick();
        ((TableRow) cars.getChildAt(1)).getChildAt(2).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("XYZ-789", ((EditText) dialog.findViewById(R.id.dialog_add_car_reg_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_add_car_phone_edit)).setText(carPhone);
        // its Hissi token stays checked, and Paarit is checked too
        TableLayout tokens = dialog.findViewById(R.id.dialog_add_car_tokens);
        for (int i = 0; i < tokens.getChildCount(); i++) {
            // Each token row holds its CheckBox as the first child. The state is asserted before
            // the click, so it reflects what was loaded from the server.
            CheckBox token = (CheckBox) ((TableRow) tokens.getChildAt(i)).getChildAt(0);
            assertEquals(token.getText().equals("Hissi"), token.isChecked());
            if (token.getText().equals("Paarit"))
                token.performClick();
        }
        dialog.findViewById(R.id.dialog_add_car_save).performClick();
        awaitInfoUpdated(company);
        // The car table refreshes asynchronously, and column 1 holds the phone number.
        waitFor("car listed", () -> carPhone.equals(cell(cars, 1, 1)), 10000);
        assertEquals(carPhone, string(stored.getAsJsonArray("cars").get(1).getAsJsonObject(), "puhelinnumero"));
        JsonObject carTokens = null;
        // Tokens are stored as one object per car, found by its rekkari field. A checked token has
        // a field named after itself, and an unchecked one has no field.
        for (JsonElement t : stored.getAsJsonArray("carTokens"))
            if ("XYZ-789".equals(string(t.getAsJsonObject(), "rekkari")))
                carTokens = t.getAsJsonObject();
        assertEquals("Hissi", string(carTokens, "Hissi"));
        assertEquals("Paarit", string(carTokens, "Paarit"));
        assertNull(carTokens.get("Inva"));
    }

    @Test
    public void unknownMasterCodeIsRefused() throws Exception {
        LoginActivity login = startLogin();
        enterMasterCode(login, "NOSUCHCODE");
        // The refusal shows as an alert message, and no screen is started.
        awaitMessage("Virheellinen koodi!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static CompanyEditActivity openCompany(String code) throws Exception {
        LoginActivity login = startLogin();
        enterMasterCode(login, code);
        // The company screen starts only after an asynchronous step, so its start is awaited
        // before it is taken.
        waitFor("company screen", () -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        return startedActivity(login, CompanyEditActivity.class);
    }

    private static void enterMasterCode(LoginActivity login, String code) {
        login.findViewById(R.id.login_management_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_regcode_edit)).setText(code);
        dialog.findViewById(R.id.dialog_regcode_ok).performClick();
    }

    private static void awaitInfoUpdated(CompanyEditActivity company) {
        awaitMessage(company.getString(R.string.info_updated));
        // Dismissing matters: awaitMessage requires a dialog that is showing, so the next save's
        // wait cannot be satisfied by this alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitMessage(String message) {
        waitFor(message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The latest alert must be showing and carry exactly this message.
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        }, 10000);
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key gives null, which is how the absent Inva token is asserted.
        return e == null ? null : e.getAsString();
    }
}
