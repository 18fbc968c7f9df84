/*
 * Opens CompanyRegistration over the login screen, reaches the new-company form through a
 * text-matched tap, and reads results from three places: the applications the REST server
 * recorded, the saved client.conf and the shared preferences. The first test covers the success
 * path of both the application and a registration code. The other two check refusals: an empty or
 * wrong-case code changes nothing, and a form without an email sends nothing until the email is
 * added. Waits cover the city list and the answer to an application, which both arrive
 * asynchronously.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import fi.dallatra.ape.standin.StandIns;

/**
 * The older company registration screens, which nothing in the app starts: their host would open
 * them over the started app (its configuration loaded). A known registration code writes the
 * company's preset configuration and goes on to the login; a new company applies through the
 * registry's pages.
 */
public class CompanyRegistrationTest extends AppTestBase {

    /** The started app with the registration screen opened over it. */
    private static CompanyRegistration openRegistration() {
        startLogin();
        return Robolectric.buildActivity(CompanyRegistration.class).setup().get();
    }

    /** Opens the new-company form from the registration screen and waits for its city list. */
    private static CompanyRegistrationNewCompany openNewCompany(CompanyRegistration registration) {
        tap(registration, "Rekisteröi uusi yritys");
        CompanyRegistrationNewCompany form = startedActivity(registration, CompanyRegistrationNewCompany.class);
        Spinner cities = (Spinner) form.findViewById(R.id.companyreg_city_spinner);
        // The spinner's adapter is null or empty until the city list arrives, so the wait passes
        // both states.
        waitFor("city list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0, 20000);
        return form;
    }

    /** Taps the view of the activity whose text is the given one. */
    private static void tap(Activity activity, String text) {
        // Walks the window's views breadth-first, appending each group's children while the list
        // is being read. The first TextView whose text equals the given one is clicked; a Button
        // matches too, since it extends TextView. contentEquals compares the CharSequence
        // directly, even when the text is styled.
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
                    views.add(((ViewGroup) v).getChildAt(c));
        }
        // No match anywhere fails the test instead of doing nothing.
        throw new AssertionError("no view with text " + text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newCompanyAppliesAndRegistrationCodeConfiguresTheApp() throws Exception {
        CompanyRegistration registration = openRegistration();
        CompanyRegistrationNewCompany form = openNewCompany(registration);
        // Applications already recorded are counted, so the new one is read at that index.
        int applied = StandIns.web().applications().size();
        type(form, R.id.companyreg_name_edit, "Kyyti Oy");
        type(form, R.id.companyreg_id_edit, "1234567-8");
        type(form, R.id.companyreg_email_edit, "kyyti@taksi.example");
        type(form, R.id.companyreg_street_edit, "Kauppurienkatu 1");
        tap(form, "Lähetä");
        // While the application is being sent, the latest alert is a ProgressDialog. The wait ends
        // when the latest alert is anything else, including none.
        waitFor("answer to the application", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        assertEquals(form.getString(R.string.data_sent), dialogMessage());
        JsonObject application = StandIns.web().applications().get(applied);
        assertEquals("Kyyti Oy", application.get("nimi").getAsString());
        assertEquals("1234567-8", application.get("y_tunn").getAsString());
        // Not typed by the test: the form sets it from the city choice left at its default, and
        // another selection gives a different value.
        assertEquals("564", application.get("kohdeYritys").getAsString());
        assertEquals("Kauppurienkatu 1", application.get("katuosoite").getAsString());

        // The registration screen is still alive under the form, so its code field is filled
        // directly.
        type(registration, R.id.companyreg_regcode, "KAJONAPE");
        registration.findViewById(R.id.companyreg_savereg_button).performClick();
        // The registration flag lives in the shared preferences whose name is the empty string.
        assertTrue(app().getSharedPreferences("", 0).getBoolean("companyRegistered", false));
        // client.conf in the files directory, read as UTF-8 JSON, holds the preset configuration
        // tied to the code together with the code itself.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(
                new File(app().getFilesDir(), "client.conf").toPath()), StandardCharsets.UTF_8));
        assertEquals("KAJONAPE", saved.getString("REG_CODE"));
        assertEquals("Sample Ltd", saved.getString("cCompanyName"));
        assertEquals("primary.dispatch.example;backup.dispatch.example", saved.getString("tmcpAddrs"));
        assertEquals(2, saved.getInt("initialFeeType"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }

    @Test
    public void onlyAnExactKnownCodeRegisters() {
        CompanyRegistration registration = openRegistration();
        View save = registration.findViewById(R.id.companyreg_savereg_button);
        // With an empty code, only a toast asking for the code appears and no dialog is shown.
        save.performClick();
        assertEquals(registration.getString(R.string.companyreg_regcode), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The known code in lower case is refused, so the match is case-sensitive.
        type(registration, R.id.companyreg_regcode, "kajonape");
        save.performClick();
        assertEquals("Virheellinen rekisteröintikoodi!", dialogMessage());
        assertFalse(registration.isFinishing());
        assertNull(shadowOf(registration).getNextStartedActivity());
        // A refused code writes neither the configuration nor the flag.
        assertFalse(AppGlobals.Conf.has("REG_CODE"));
        assertFalse(app().getSharedPreferences("", 0).getBoolean("companyRegistered", false));
    }

    @Test
    public void newCompanyNeedsNameIdAndEmailAndBusAssociationSendsNoAddress() throws Exception {
        CompanyRegistrationNewCompany form = openNewCompany(openRegistration());
        int applied = StandIns.web().applications().size();
        type(form, R.id.companyreg_name_edit, "Linjaliikenne Oy");
        type(form, R.id.companyreg_id_edit, "7654321-0");
        type(form, R.id.companyreg_street_edit, "Asematie 5");
        tap(form, "Lähetä");
        // Without an email the form refuses with a toast. The count checked later shows that
        // nothing was sent.
        assertEquals(form.getString(R.string.fill_at_least_needed_info), ShadowToast.getTextOfLatestToast());

        Spinner cities = (Spinner) form.findViewById(R.id.companyreg_city_spinner);
        // The city entry at index 3 hides the street and discount fields.
        cities.setSelection(3);
        // Spinner selection callbacks are posted to the main looper, so idling runs the listener
        // that changes the field visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.companyreg_street_edit).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.companyreg_discount_text).getVisibility());
        type(form, R.id.companyreg_email_edit, "linja@bussi.example");
        tap(form, "Lähetä");
        waitFor("application", () -> StandIns.web().applications().size() > applied, 20000);
        assertEquals("one application: the first tap sent nothing", applied + 1, StandIns.web().applications().size());
        JsonObject application = StandIns.web().applications().get(applied);
        assertEquals("5002", application.get("kohdeYritys").getAsString());
        // Hidden fields are still sent, as empty strings. The street typed before the city change
        // is not sent.
        assertEquals("", application.get("katuosoite").getAsString());
        assertEquals("", application.get("3").getAsString());
        assertEquals("linja@bussi.example", application.get("email").getAsString());
    }
}
