/*
 * Drives the login screen under Robolectric through first start, conf loading, car registration,
 * login, logout and the login menu's version info, theme, factory reset, printer, receipt format
 * and payment terminal items. Tests start the screen with AppTestBase helpers such as startLogin,
 * submitLogin and loginToMain, press views by id, and check results in AppGlobals.Conf, in records
 * the dispatch server from StandIns.dispatch() received, in toasts and in the latest alert dialog.
 * Many results arrive off the main thread, so the tests wait on a dialog's title or on a condition
 * with a time limit rather than reading at once. Printer output is read back from the shadow
 * Bluetooth socket of the device that pairedPrinter creates.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

/** Start, car registration, login, logout and the login screen's menu. */
public class LoginTest extends AppTestBase {

    /** An address of this machine where no server listens. */
    private static final String NO_SERVER = "127.0.0.2";
    /**
     * Address given to the shadow Bluetooth device and expected back in the BT.Printer conf key
     * once the device is picked; MailboxTest.connectPrinter uses the same literal.
     */
    private static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

    @Test
    public void startAsksPermissionsThenShowsLoginFormWithCarFromConf() {
        // setup() runs create, start and resume; until the permission step is done the login
        // button stays disabled.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(controller.get().findViewById(R.id.btnLoginOK).isEnabled());

        // The first dialog on start has an agree button, and pressing it triggers the permission
        // request read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.AgreeButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Robolectric does not answer permission requests by itself, so the test grants them and
        // then delivers the result by hand; a new int array is all zeros, and 0 is
        // PERMISSION_GRANTED for every entry.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The button is enabled later, after the result is handled, so the test waits for it with
        // a 5000 ms limit.
        waitFor("login form", () -> controller.get().findViewById(R.id.btnLoginOK).isEnabled(), 5000);

        // The car registration is shown on a Button; pressing it opens the registration dialog
        // that carRegDialog waits for.
        Button car = controller.get().findViewById(R.id.editTextCarReg);
        assertEquals("ABC-123", car.getText().toString());
        assertTrue(car.isEnabled());
    }

    @Test
    public void savedConfIsLoadedAndGetsOnlyTheKeysItLacksFromUpdates() throws Exception {
        // The conf is written to the app's private files (mode 0 is MODE_PRIVATE) before the
        // screen starts, so it is loaded instead of the template.
        try (OutputStream out = app().openFileOutput("client.conf", 0)) {
            out.write(("{\"tmcpAddrs\": \"server1.example\", \"tmcpPort\": 6662, \"carReady\": true,"
                    + " \"carReg\": \"XYZ-789\", \"carPIN\": \"9999\", \"logoutKm\": true}").getBytes(StandardCharsets.UTF_8));
        }
        LoginActivity login = startLogin();
        assertEquals("XYZ-789", ((Button) login.findViewById(R.id.editTextCarReg)).getText().toString());
        // logoutKm can only come from the saved file, while CLIENT_SECRET is missing from it and
        // must be added by the update merge; carReg still reading XYZ-789 shows that keys already
        // present are left alone.
        assertTrue(AppGlobals.Conf.getBoolean("logoutKm"));
        assertEquals("standin-client-secret", AppGlobals.Conf.getString("CLIENT_SECRET"));
    }

    @Test
    public void carRegisteredThroughAcarIsUsedAtLogin() throws Exception {
        LoginActivity login = startLogin();
        // carRegDialog returns only once a dialog holding the registration field is showing.
        AlertDialog dialog = carRegDialog(login);
        ((EditText) dialog.findViewById(R.id.carregpin_reg)).setText("XYZ-789");
        ((EditText) dialog.findViewById(R.id.carregpin_pin)).setText("9999");
        // The positive button sends the registration, and the outcome comes back as a separate
        // titled alert that is waited for next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(login.getString(R.string.login_reg_success), awaitDialogMessage(login.getString(R.string.login_reg_success_title)));
        assertEquals("XYZ-789", ((Button) login.findViewById(R.id.editTextCarReg)).getText().toString());
        // carId 43 comes back from the registration and must be stored in Conf together with
        // carReady.
        assertEquals("43", AppGlobals.Conf.getString("carId"));
        assertTrue(AppGlobals.Conf.getBoolean("carReady"));
        // The new car must also reach client.conf on disk, so that it survives a restart.
        assertTrue(new String(Files.readAllBytes(new File(login.getFilesDir(), "client.conf").toPath()), StandardCharsets.UTF_8).contains("XYZ-789"));

        // The time is taken before logging in so that the AUTH search below skips AUTH records
        // left by earlier logins on the same server.
        long loggingIn = System.currentTimeMillis();
        // submitLogin returns the intent that was started for the main screen; a target component
        // in it means the login passed.
        assertNotNull(submitLogin(login, "D200", "2345", "500").getComponent());
        DispatchServer.Received auth = StandIns.dispatch().awaitReceived("AUTH", r -> r.time >= loggingIn, 5000);
        // In the AUTH record, parameter 1 is the driver id and parameter 3 the car registration,
        // here the car just registered.
        assertEquals("D200", auth.param(1));
        assertEquals("XYZ-789", auth.param(3));
    }

    @Test
    public void carRegistrationRefusedOrUnreachableKeepsTheCar() throws Exception {
        LoginActivity login = startLogin();
        AlertDialog dialog = carRegDialog(login);
        ((EditText) dialog.findViewById(R.id.carregpin_pin)).setText("0000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(login.getString(R.string.login_reg_failed), awaitDialogMessage(login.getString(R.string.login_reg_failed_title)));
        assertEquals("4711", AppGlobals.Conf.getString("carPIN"));

        // Pointing the connection at an address with no listener makes the next attempt fail to
        // connect rather than be refused.
        AppGlobals.Comm.get("apecomm0").setServerAddressesArr(NO_SERVER);
        dialog = carRegDialog(login);
        ((EditText) dialog.findViewById(R.id.carregpin_pin)).setText("4711");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(login.getString(R.string.login_reg_connerror), awaitDialogMessage(login.getString(R.string.login_reg_connerror_title)));
        // After the connection error the registration is still the one from the conf.
        assertEquals("ABC-123", AppGlobals.Conf.getString("carReg"));
    }

    @Test
    public void loginReachesMainScreen() throws Exception {
        MainActivity main = loginToMain();
        assertNotNull(main);
        // awaitSession confirms that the server holds a session for DRIVER.
        assertNotNull(StandIns.dispatch().awaitSession(DRIVER, 5000));
    }

    @Test
    public void refusedLoginShowsTranslatedErrorAndUnregisteredCarIsNotLoggedIn() throws Exception {
        LoginActivity login = startLogin();
        // With carReady false, pressing login stops at a toast before any connection is made,
        // which is why no alert dialog exists afterwards.
        AppGlobals.Conf.put("carReady", false);
        ((EditText) login.findViewById(R.id.editTextUserId)).setText("D300");
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText("3456");
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText("100");
        login.findViewById(R.id.btnLoginOK).performClick();
        assertEquals(login.getString(R.string.login_carnotregistered), ShadowToast.getTextOfLatestToast());
        assertNull("no login under way", ShadowAlertDialog.getLatestAlertDialog());

        AppGlobals.Conf.put("carReady", true);
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText("9999");
        login.findViewById(R.id.btnLoginOK).performClick();
        assertEquals(login.getString(R.string.apecomm_auth), awaitDialogMessage("Virhe sisäänkirjautumisessa"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithoutServerShowsConnectionError() {
        LoginActivity login = startLogin();
        // With no listener the login fails with the socket error text instead of an authentication
        // error.
        AppGlobals.Comm.get("apecomm0").setServerAddressesArr(NO_SERVER);
        ((EditText) login.findViewById(R.id.editTextUserId)).setText(DRIVER);
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText(DRIVER_PIN);
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText("100");
        login.findViewById(R.id.btnLoginOK).performClick();
        assertEquals(login.getString(R.string.apecomm_socketerr), awaitDialogMessage("Virhe sisäänkirjautumisessa"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutSendsQuitWithEndKilometres() throws Exception {
        LoginActivity login = startLogin();
        Intent toMain = submitLogin(login, DRIVER, DRIVER_PIN, "1000");
        // The main screen is built from the intent the login started, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // logoutKm arrives with the car settings after login, and the kilometre dialog depends on
        // it, so the test waits for it.
        waitFor("car settings", () -> AppGlobals.Conf.optBoolean("logoutKm"), 10000);

        long loggingOut = System.currentTimeMillis();
        main.findViewById(R.id.logoutButton).performClick();
        // Confirming the logout prompt posts the kilometre dialog, and idling the main looper lets
        // it show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog kms = ShadowDialog.getLatestDialog();
        // The field is prefilled with the 1000 km given at login.
        assertEquals("1000", ((EditText) kms.findViewById(R.id.logout_kms_value)).getText().toString());
        ((EditText) kms.findViewById(R.id.logout_kms_value)).setText("99999999999");
        kms.findViewById(R.id.logout_kms_ok).performClick();
        assertEquals("Anna loppukilometrit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ((EditText) kms.findViewById(R.id.logout_kms_value)).setText("1234");
        kms.findViewById(R.id.logout_kms_ok).performClick();
        assertTrue(main.isFinishing());

        // Robolectric does not return results by itself, so the main screen's cancel result is
        // handed to the login screen here, which clears the PIN field (checked at the end).
        shadowOf(login).receiveResult(toMain, Activity.RESULT_CANCELED, null);
        DispatchServer.Received quit = StandIns.dispatch().awaitReceived("QUIT",
                r -> DRIVER.equals(r.driverId) && r.time >= loggingOut, 5000);
        assertNotNull(quit);
        // QUIT carries the end kilometres as its parameter 0, so 1234 must be sent, not the
        // prefilled 1000.
        assertEquals("1234", quit.param(0));
        assertEquals("", ((EditText) login.findViewById(R.id.editTextUserPIN)).getText().toString());
    }

    @Test
    public void loginMenuShowsVersionAndSwitchesTheme() throws Exception {
        // Permissions are granted in advance, so setup reaches the form without the agree and
        // permission steps.
        grantPermissions();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        shadowOf(login).clickMenuItem(R.id.action_versioninfo);
        String info = awaitDialogMessage(login.getString(R.string.productinfo_title));
        // The version text must name the product, the car from the conf and the version label
        // followed by ProductInfo's version string.
        assertTrue(info, info.contains("Android/BussiAPE") && info.contains("ABC-123")
                && info.contains(login.getString(R.string.productinfo_version) + ProductInfo.getApeVersion(login)));

        assertEquals(R.style.ApeTheme, login.getThemeResId());
        shadowOf(login).clickMenuItem(R.id.action_theme);
        // Switching theme recreates the activity; controller.get() then returns a new instance, so
        // the test waits until it differs from the old one.
        waitFor("recreated", () -> controller.get() != login, 5000);
        assertEquals(R.style.ApeTheme_Day, controller.get().getThemeResId());
    }

    @Test
    public void factoryResetRestoresTemplateConfAndClearsSavedValues() throws Exception {
        LoginActivity login = startLogin();
        // Values that differ from the template are put in both places the reset must clear: the
        // saved conf and the "lastKmAmount" entry in the preferences file named "".
        AppGlobals.Conf.put("BT.Printer.Model", "iWL250");
        AppGlobals.saveClientConf();
        login.getSharedPreferences("", 0).edit().putString("lastKmAmount", "777").commit();

        shadowOf(login).clickMenuItem(R.id.action_login_deleteclientconf);
        // Confirming the reset prompt does the reset, and idling the main looper lets the result
        // dialog show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(awaitDialogMessage("Palauta tehdasasetukset").startsWith("Tehdasasetukset palautettu onnistuneesti"));
        // After the reset the printer model is back to the template value MTP-40, client.conf is
        // deleted and the saved kilometres are empty.
        assertEquals("MTP-40", AppGlobals.Conf.getString("BT.Printer.Model"));
        assertFalse(new File(login.getFilesDir(), "client.conf").exists());
        assertEquals("", login.getSharedPreferences("", 0).getString("lastKmAmount", ""));
    }

    @Test
    public void receiptPrinterChosenGetsGreetingAndTestPrintInChosenFormat() throws Exception {
        // The printer is paired before the screen starts, so the picker lists it when it opens.
        BluetoothDevice printer = pairedPrinter();
        LoginActivity login = startLogin();
        shadowOf(login).clickMenuItem(R.id.action_bluetooth);
        // peek leaves the intent in place and keeps a reference, so the picker's result can be
        // delivered against it below.
        Intent toPicker = shadowOf(login).peekNextStartedActivity();
        BluetoothActivity picker = startedActivity(login, BluetoothActivity.class);
        ListView devices = picker.findViewById(R.id.bluetooth_device_list);
        assertEquals(1, devices.getAdapter().getCount());
        // Pressing the single listed device finishes the picker with the device as its result.
        devices.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the login screen by hand, which stores
        // the address and connects.
        shadowOf(login).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(PRINTER_ADDRESS, AppGlobals.Conf.getString("BT.Printer"));
        // Once connected, the app prints a greeting line on the printer.
        assertEquals("TULOSTIN KYTKETTY\n", printed(printer, "TULOSTIN KYTKETTY\n"));

        shadowOf(login).clickMenuItem(R.id.action_receiptformatter);
        Dialog formats = ShadowDialog.getLatestDialog();
        // MTP-40 is checked by default; choosing the other model and pressing OK stores "MPT-II"
        // as the model.
        assertTrue(((RadioButton) formats.findViewById(R.id.receiptformatter_mtp40)).isChecked());
        formats.findViewById(R.id.receiptformatter_mtpii).performClick();
        formats.findViewById(R.id.receiptformatter_okbtn).performClick();
        assertEquals("MPT-II", AppGlobals.Conf.getString("BT.Printer.Model"));

        shadowOf(login).clickMenuItem(R.id.action_paymentterminal);
        // The test print button in the payment terminal dialog prints through the chosen model;
        // the check waits for the heading and then looks for the digits and letters line.
        ShadowDialog.getLatestDialog().findViewById(R.id.paymentterminal_test_printer).performClick();
        assertTrue(printed(printer, "KUITTITULOSTIMEN    TESTITULOSTE").contains("0123456789 ÄÖ"));
    }

    @Test
    public void paymentTerminalChosenThenTestPaymentPrintsReceiptAndStatusShown() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        LoginActivity login = startLogin();
        shadowOf(login).clickMenuItem(R.id.action_paymentterminal);
        Dialog settings = ShadowDialog.getLatestDialog();
        // Choosing Nets and pressing test before saving only shows a toast asking to save and
        // restart; no payment starts.
        settings.findViewById(R.id.paymentterminal_nets).performClick();
        settings.findViewById(R.id.paymentterminal_test).performClick();
        assertEquals(login.getString(R.string.cardpayment_saveandrestart), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.paymentterminal_dlg_ok).performClick();
        // Saving the Nets choice sets pciType 2 and switches the printer model to iWL250.
        assertEquals(2, AppGlobals.Conf.getInt("pciType"));
        assertEquals("iWL250", AppGlobals.Conf.getString("BT.Printer.Model"));

        // the app started again, with a receipt printer chosen meanwhile
        AppGlobals.Conf.put("BT.Printer", PRINTER_ADDRESS);
        // The conf is saved and AppGlobals deinitialized before startLogin, so the terminal and
        // printer are set up from the saved conf as on a new app start.
        AppGlobals.saveClientConf();
        AppGlobals.deinitialize();
        LoginActivity restarted = startLogin();
        // NetsPCI is created and connected during the restart, so the test waits for both, with a
        // 5000 ms limit.
        waitFor("terminal connected", () -> AppGlobals.NetsPCI != null && AppGlobals.NetsPCI.isConnected(), 5000);
        shadowOf(restarted).clickMenuItem(R.id.action_paymentterminal_icon);
        // The status icon opens a dialog whose title says OK and whose text includes the last
        // notice line.
        assertTrue(awaitDialogMessage("Maksupäätteen tila - OK").contains("Viim. ilmoitus"));

        shadowOf(restarted).clickMenuItem(R.id.action_paymentterminal);
        settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.paymentterminal_nets).performClick();
        ((EditText) settings.findViewById(R.id.paymentterminal_test_amt)).setText("250");
        settings.findViewById(R.id.paymentterminal_test).performClick();
        Intent toPayment = shadowOf(restarted).peekNextStartedActivity();
        NetsCardPaymentActivity payment = startedActivity(restarted, NetsCardPaymentActivity.class);
        assertEquals("2,50 €", ((TextView) payment.findViewById(R.id.nets_card_payment_amount)).getText().toString().replace('.', ','));
        View done = payment.findViewById(R.id.nets_card_payment_ok_success);
        // Approval takes time, so the success button is waited for up to 10000 ms, pressed, and
        // the payment's result is then handed back to the login screen, which prints the receipt.
        waitFor("test payment approved", () -> done.getVisibility() == View.VISIBLE, 10000);
        done.performClick();
        shadowOf(restarted).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(printed(printer, "KORTTIMAKSU").contains("HYVÄKSYTTY"));
    }

    @Test
    public void noPrinterChosenWhileBluetoothIsOffTurnsPrinterOff() throws Exception {
        pairedPrinter();
        // Bluetooth is turned off while the device stays paired, so the picker shows the disabled
        // text and lists nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LoginActivity login = startLogin();
        // A printer is already set, so choosing none must clear it to "" and leave the printer
        // disconnected.
        AppGlobals.Conf.put("BT.Printer", PRINTER_ADDRESS);
        shadowOf(login).clickMenuItem(R.id.action_bluetooth);
        Intent toPicker = shadowOf(login).peekNextStartedActivity();
        BluetoothActivity picker = startedActivity(login, BluetoothActivity.class);
        assertEquals(login.getString(R.string.bluetooth_disabled), ((TextView) picker.findViewById(R.id.bluetooth_empty)).getText().toString());
        assertEquals(0, ((ListView) picker.findViewById(R.id.bluetooth_device_list)).getAdapter().getCount());
        picker.findViewById(R.id.bluetooth_none_button).performClick();
        shadowOf(login).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("", AppGlobals.Conf.getString("BT.Printer"));
        assertFalse(AppGlobals.Printer.isEndPointConnected());
    }

    /** A receipt printer paired with this device, its Bluetooth on. */
    private static BluetoothDevice pairedPrinter() {
        // Bluetooth is turned on, a device with PRINTER_ADDRESS and name MTP-II is created, and it
        // is made the only paired device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER_ADDRESS);
        shadowOf(printer).setName("MTP-II");
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(printer)));
        return printer;
    }

    /** What the app wrote to the printer's serial link, once it holds the given text. */
    private static String printed(BluetoothDevice printer, String part) throws Exception {
        // Reads what reached the device through its RFCOMM socket's output sink, using
        // MailboxTest.printed to wait until the text contains part.
        return MailboxTest.printed(shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink(), part);
    }

    /** Taps the car button and returns the registration dialog it opens. */
    private static AlertDialog carRegDialog(LoginActivity login) {
        // Waiting only for any alert is not enough, since the latest alert may still be an earlier
        // result dialog, so the wait also requires that it is showing and holds the registration
        // field.
        login.findViewById(R.id.editTextCarReg).performClick();
        waitFor("car registration dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.carregpin_reg) != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert dialog with this title and returns its message. */
    private static String awaitDialogMessage(String title) {
        // Waits up to 20000 ms until the latest alert dialog is showing with exactly this title,
        // then returns its message as text.
        waitFor("dialog " + title, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
        }, 20000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
