/*
 * Drives the options menus of the main screen and the mailbox screen the way the action bar would.
 * openMenu fills a RoboMenu through onCreatePanelMenu, and select hands an item found in it to
 * onMenuItemSelected, so each item's handler runs without a toolbar view. The main-screen test
 * walks the items in turn and checks what each one leaves behind: a dialog, saved configuration, a
 * dispatch request, a started activity, printer output or a mailbox flag. The mailbox test repeats
 * the items that both screens share, after the same login.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;

import java.io.InputStream;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeUtil;

public class BaseMenuTest extends AppTestBase {

    @Test
    public void mainScreenMenu() throws Exception {
        MainActivity main = loginToMain();
        // Cleared before the GPS item is selected, so that item is expected to report that there
        // is no location.
        ApeLocationService.hasGPSFix = false;
        Menu menu = openMenu(main);

        select(main, menu, R.id.action_mainactivity_icon_internet);
        assertEquals("Yhteys palvelimeen se on kunnossa.", dialogMessage());
        select(main, menu, R.id.action_gps);
        assertEquals("Ei GPS-sijaintia.", dialogMessage());
        select(main, menu, R.id.action_sessioninfo);
        assertTrue(dialogMessage().startsWith("Alueet ladattu: "));

        select(main, menu, R.id.action_chauffeursettings);
        // The settings dialog is the latest one shown. Its company name and discount fields are
        // filled and OK is pressed, which should close the dialog and write both values to
        // client.conf.
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.chauffeur_cname)).setText("Uusi Taksi Oy");
        ((EditText) settings.findViewById(R.id.chauffeur_discount)).setText("10");
        settings.findViewById(R.id.chauffeur_okBtn).performClick();
        assertFalse(settings.isShowing());
        // Reading client.conf back checks the form it was saved in: the discount appears as the
        // JSON number 10, not as a quoted string.
        String saved = ApeUtil.streamReadToEnd(AppGlobals.AFS.openMiscFile("client.conf"));
        assertTrue(saved.contains("\"cCompanyName\": \"Uusi Taksi Oy\""));
        assertTrue(saved.contains("\"meterDiscount\": 10"));

        // The time is taken before the item is selected, so the wait matches only an SQLite update
        // request received after that moment, not one from the login. The request's first
        // parameter must be the fixed date. The wait is bounded at 10000 ms, and its result must
        // not be null.
        long asked = System.currentTimeMillis();
        select(main, menu, R.id.action_manualsqliteupdate);
        assertNotNull(StandIns.dispatch().awaitReceived("A_SQLiteUpdateRequest",
                r -> r.time >= asked && "2000-01-01 00:00:00".equals(r.param(0)), 10000));

        // printer choice: the printer picked is saved and greeted
        InputStream printer = shadowOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        select(main, menu, R.id.action_bluetooth);
        // Selecting Bluetooth starts BluetoothActivity for a result. The test answers in its place
        // with RESULT_OK and the device address under the extra key. That address should be stored
        // as BT.Printer, and the greeting should appear on the sink opened above.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS", "00:11:22:33:44:66"));
        assertEquals("00:11:22:33:44:66", AppGlobals.Conf.getString("BT.Printer"));
        MailboxTest.printed(printer, "TULOSTIN KYTKETTY");

        select(main, menu, R.id.action_appsettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A single selection of each mailbox item is expected to leave its flag off. The chat item
        // also confirms the change with a toast.
        select(main, menu, R.id.action_mailbox_newmessages);
        assertFalse(AppGlobals.Mailbox.isAutoShowNewMessage());
        select(main, menu, R.id.action_mailbox_chat);
        assertFalse(AppGlobals.Mailbox.isChatOn());
        assertEquals("Keskustelu pois päältä", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentScreenMenu() throws Exception {
        loginToMain();
        // Built and set up directly through Robolectric, so it runs through create, start and
        // resume and its menu can be opened in the same way as the main screen's menu.
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class,
                new Intent(app(), MailboxActivity.class)).setup().get();
        Menu menu = openMenu(mailbox);

        select(mailbox, menu, R.id.action_mainactivity_icon_internet);
        assertEquals("Yhteys palvelimeen se on kunnossa.", dialogMessage());
        select(mailbox, menu, R.id.action_mailbox_chat);
        assertFalse(AppGlobals.Mailbox.isChatOn());
        select(mailbox, menu, R.id.action_mailbox_newmessages);
        assertFalse(AppGlobals.Mailbox.isAutoShowNewMessage());
    }

    /** The options menu as the action bar builds it. */
    static Menu openMenu(Activity activity) {
        // onCreatePanelMenu with the options panel feature calls the activity's
        // onCreateOptionsMenu and its fragments' menu creation to fill this in-memory menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static void select(Activity activity, Menu menu, int id) {
        // The id must be one the screen's menu holds, because findItem gives null otherwise. With
        // the options panel feature, onMenuItemSelected routes to onOptionsItemSelected and then
        // to fragments, as a tap would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }
}
