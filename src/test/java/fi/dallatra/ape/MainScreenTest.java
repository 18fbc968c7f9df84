/*
 * Exercises MainActivity against the dispatch and web servers that StandIns provides: start-up
 * loading, running without the dispatch and message modules, own (private) drive, and the
 * equipment query. markTime stores the wall-clock start of each test, and awaitReceived filters
 * with it so that messages left by earlier tests are not counted. Results arrive from worker
 * threads in any order, so each test polls with waitFor on files, toasts, configuration values or
 * server records, with a time limit. Clicks are followed by looper idles so that posted UI work
 * has run before the assertions.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.tds.DispatchTest;

public class MainScreenTest extends AppTestBase {

    /**
     * Wall-clock milliseconds at the start of the test; server records with an earlier time came
     * from earlier tests.
     */
    private long since;

    @Before
    public void markTime() {
        since = System.currentTimeMillis();
        // The overlay permission is granted before each test, ahead of the main screen being
        // started.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void startUpLoadsWhatTheServersHold() throws Exception {
        // The car configuration served for car 42 is changed in place, so the finally block sets
        // car_group_taxi back to 1 for the tests that follow.
        JsonObject carConf = StandIns.web().carConf("42");
        carConf.addProperty("car_group_taxi", 0);
        // bulletin 2 read earlier: two of the three are unread
        app().getSharedPreferences(AppGlobals.PREFS_BULLETINS, 0).edit().putInt("2", 1).commit();
        // try/finally makes sure the shared car configuration is restored even when an assertion
        // fails.
        try {
            MainActivity main = loginToMain();
            File files = app().getFilesDir();
            // All the start-up results are awaited together, up to 20 s, because they come from
            // separate server exchanges that finish in no fixed order.
            waitFor("start-up data", () -> new File(files, "feetable.json").isFile()
                    && new File(files, "order_3001_apecomm0.sto").isFile()
                    && new File(files, "order_3002_apecomm0.sto").isFile()
                    && ShadowToast.showedToast(app().getString(R.string.main_sqliteupdate_success))
                    && DallatraVehicleJwtModel.getJwtTokenVariables() != null
                    && !AppGlobals.Conf.optBoolean("enableGroupTaxi")
                    && ((Button) main.findViewById(R.id.main_bulletins_button)).getText().toString()
                            .equals(app().getString(R.string.bulletins) + " (2)"), 20000);
            // a full reload of the reservation lists
            assertNotNull(StandIns.dispatch().awaitReceived("A_SQLiteUpdateRequest",
                    r -> r.time >= since && r.param(0).equals("2000-01-01 00:00:00"), 100));
            // The two orders of the apecomm0 link are read back, sorted by export id, so that the
            // first row is a known reservation.
            Cursor c = AppGlobals.Database.getDatabase().rawQuery(
                    "SELECT reservations_name FROM vehicle_reservations WHERE apecomm='apecomm0' ORDER BY reservations_export_system_id", null);
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Tuiran koulukyyti", c.getString(0));
            c.close();
            // The group taxi button is off because car_group_taxi was 0 in the configuration
            // served above.
            assertFalse(main.findViewById(R.id.main_grouptaxi_button).isEnabled());
            assertTrue(AppGlobals.Conf.optBoolean("logoutKm"));

            assertNotNull(StandIns.dispatch().awaitReceived("GET_APP_VERSION_UPDATE",
                    r -> r.time >= since && r.params.equals(Arrays.asList("130", "alpha")), 5000));
            // the server has a newer version than the app's
            StandIns.dispatch().push("APP_VERSION_UPDATE", "131", "https://intra.vendor.example/ape-131.apk");
            // The update dialog's message must be the brief text formatted with version 131, the
            // version that was just pushed.
            waitFor("update offered", () -> dialogMessage().equals(app().getString(R.string.dlg_app_update_brief, 131)), 10000);
            // Accepting the update starts a view intent for the address that came with the push;
            // the looper idle lets the click's posted work run before that intent is read.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://intra.vendor.example/ape-131.apk"), view.getData());
        } finally {
            // Puts back the value the other tests rely on.
            carConf.addProperty("car_group_taxi", 1);
        }
    }

    @Test
    public void withoutTheDispatchAndMessageModulesOwnDriveMeterAndLogoutStillWork() throws Exception {
        // Both modules are switched off in the configuration before login, so AppGlobals.TDS and
        // AppGlobals.Mailbox stay null.
        ReceiptTest.writeConf("EMOD_TDS", false, "EMOD_IMSG", false);
        MainActivity main = loginToMain();
        assertNull(AppGlobals.TDS);
        assertNull(AppGlobals.Mailbox);
        // The own-drive toggle has no id of its own here; it is the third child of the parent that
        // holds main_accepttds, so a layout change there breaks this lookup.
        ToggleButton own = (ToggleButton) ((ViewGroup) main.findViewById(R.id.main_accepttds).getParent()).getChildAt(2);
        // Turning own drive on and off has to work with no dispatch module present.
        own.performClick();
        assertTrue(own.isChecked());
        own.performClick();
        assertFalse(own.isChecked());

        // The logout at the end expects the kilometre dialog, so the test waits up to 10 s for the
        // car settings to turn logoutKm on.
        waitFor("car settings", () -> AppGlobals.Conf.optBoolean("logoutKm"), 10000);
        // a meter trip opens and is cancelled
        MeterActivity meter = MeterTest.startMeterTrip(main);
        MeterTest.clickText(meter, app().getString(R.string.actions));
        // The meter's actions dialog cancels the trip, and answerYes confirms it, which closes the
        // meter.
        ShadowDialog.getLatestDialog().findViewById(R.id.meter_actions_cancel_trip).performClick();
        MeterTest.answerYes();
        assertTrue(meter.isFinishing());

        // Logout first asks for confirmation; after the idle, the kilometre dialog is the latest
        // dialog, and a non-zero value lets the main screen finish.
        main.findViewById(R.id.logoutButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog kms = ShadowDialog.getLatestDialog();
        ((EditText) kms.findViewById(R.id.logout_kms_value)).setText("1234");
        kms.findViewById(R.id.logout_kms_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ownDriveCountsPrivateKilometresAndQueuesTravel() throws Exception {
        // The GPS provider is enabled before login so that location is available once the main
        // screen and the service are up.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = loginToMain();
        createGpsService();
        // A first position, from which the private distance is measured.
        DispatchTest.fix(65.0100, 25.4700);
        ToggleButton own = (ToggleButton) ((ViewGroup) main.findViewById(R.id.main_accepttds).getParent()).getChildAt(2);

        // With own drive on, the meter and logout buttons are disabled and the dispatch module
        // stops accepting orders.
        own.performClick();
        assertTrue(own.isChecked());
        assertFalse(main.findViewById(R.id.main_12_button).isEnabled());
        assertFalse(main.findViewById(R.id.logoutButton).isEnabled());
        assertFalse(AppGlobals.TDS.isAcceptingOrders());
        // Moves the looper clock 30 s forward so that the next fix comes well after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 300 m north: at about 111,195 m per degree of latitude, that is 300 / 111195 ≈ 0.0027°.
        DispatchTest.fix(65.0100 + 300 / 111195.0, 25.4700);
        TextView distance = main.findViewById(R.id.main_distance_text);
        // Each poll moves the looper 500 ms on so that the service's posted updates reach the
        // screen; 300 m is shown as "0.3 km".
        waitFor("private km shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return distance.getText().toString().endsWith("0.3 km");
        }, 5000);

        // Only queue entries added after this count are searched, so travel events from earlier
        // tests cannot match.
        int queuedBefore = StandIns.dispatch().queued().size();
        // Turning own drive off enables the meter again and resumes accepting orders.
        own.performClick();
        assertFalse(own.isChecked());
        assertTrue(main.findViewById(R.id.main_12_button).isEnabled());
        assertTrue(AppGlobals.TDS.isAcceptingOrders());
        Map<String, String> travel = null;
        // Polls in real time for up to 10 s, because the travel event reaches the server from
        // another thread.
        long end = System.currentTimeMillis() + 10000;
        while (travel == null && System.currentTimeMillis() < end) {
            List<DispatchServer.Queued> queued = StandIns.dispatch().queued();
            for (DispatchServer.Queued q : queued.subList(queuedBefore, queued.size()))
                if (q.fileName.startsWith("travel_"))
                    travel = q.fields();
            Thread.sleep(50);
        }
        assertNotNull("no travel event queued", travel);
        assertEquals("oma", travel.get("travel_type"));
        // The queued distance is 0.3 km within 0.01, and the running own-drive distance is reset
        // to zero once it has been sent.
        assertEquals(0.3, Double.parseDouble(travel.get("distance_km")), 0.01);
        assertEquals("ABC-123", travel.get("car_reg"));
        assertEquals(0f, ApeLocationService.ownDriveDistance, 0f);
    }

    @Test
    public void equipmentQueryListsFeaturesAndSendsTheAnswer() throws Exception {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoginActivity login = startLogin();
        // the car settings of an earlier session asked for the query
        AppGlobals.Conf.put("kalustoQuery", true);
        // The main screen is built from the intent that submitLogin returns, so it starts as it
        // would after a real login.
        Robolectric.buildActivity(MainActivity.class, submitLogin(login, DRIVER, DRIVER_PIN, "1000")).setup();
        // Waits until the latest dialog is the equipment list and the list holds five items; the
        // list may fill after the dialog appears.
        waitFor("equipment list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.kalustoquery_listview) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.kalustoquery_listview)).getCount() == 5, 10000);
        Dialog query = ShadowDialog.getLatestDialog();
        // While the query is open, the dispatch module does not accept orders.
        assertFalse(AppGlobals.TDS.isAcceptingOrders());
        ListView list = query.findViewById(R.id.kalustoquery_listview);
        assertEquals("Valot", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Clicking item 1 marks "Valot"; that text later appears in the report's entries.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        query.findViewById(R.id.kalustoquery_problems_button).performClick();
        Dialog problems = ShadowDialog.getLatestDialog();
        ((EditText) problems.findViewById(R.id.kalustoquery_problems_km_edit)).setText("123456");
        ((EditText) problems.findViewById(R.id.kalustoquery_problems_driver_message)).setText("Vilkku rikki");
        problems.findViewById(R.id.kalustoquery_problems_send_button).performClick();
        // The report must reach the dispatch server after this test began; its first parameter is
        // the encoded XML body.
        DispatchServer.Received report = StandIns.dispatch().awaitReceived("KalustoQueryReport", r -> r.time >= since, 10000);
        assertNotNull(report);
        String xml = decode(report.param(0));
        assertTrue(xml, xml.contains("<car_id>42</car_id>") && xml.contains("<current_driverid>17</current_driverid>")
                && xml.contains("<resultcode>0</resultcode>") && xml.contains("<report_text>Vilkku rikki</report_text>")
                && xml.contains("<report_entries>Valot</report_entries>") && xml.contains("<kilometers>123456</kilometers>"));
        // Sending the report closes the query dialog and order taking resumes.
        assertFalse(query.isShowing());
        assertTrue(AppGlobals.TDS.isAcceptingOrders());
    }
}
