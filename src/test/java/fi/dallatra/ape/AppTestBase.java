package fi.dallatra.ape;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.standin.StandIns;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/servers: starts them, grants the
 * runtime permissions as a user would, and after each test stops the app's connections and clears
 * the static state that AppGlobals keeps for the process.
 */
@RunWith(ApeTestRunner.class)
@Config(shadows = GpsStatusOfTargetSdk28.class)
public abstract class AppTestBase {

    /** Driver, PIN and car of stubs/servers/data/fleet.json. */
    protected static final String DRIVER = "D100";
    protected static final String DRIVER_PIN = "1234";

    protected static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.GET_ACCOUNTS
    };

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void resetApp() {
        for (ApeComm comm : AppGlobals.Comm.values()) {
            comm.setConnHandler(null);
            // an import still under way would toast into the next test
            comm.setSqliteUpdateCSVHandler(null);
            comm.stop(0);
        }
        awaitHandlerThreadsEnded();
        AppGlobals.Comm.clear();
        if (AppGlobals.TDS != null)
            AppGlobals.TDS.stop();
        AppGlobals.TDS = null;
        AppGlobals.Mailbox = null;
        AppGlobals.TPM = null;
        // screens of earlier tests are never destroyed: they would go on taking the fixes
        ApeLocationService.listener.clear();
        // what a new process starts with: the sandbox keeps statics from test to test
        ApeLocationService.hasGPSFix = false;
        ApeLocationService.prevLocation = null;
        ApeLocationService.totalDistance = 0;
        ApeLocationService.nonProfitDistance = 0;
        ApeLocationService.ownDriveDistance = 0;
        ApeLocationService.currentSpeed = 0;
        ApeLocationService.latitude = 0;
        ApeLocationService.longitude = 0;
        ApeLocationService.isOwn = false;
        ApeLocationService.demoMode = false;
        // CompanyRegistration clears the handle itself; the database is open all the same
        if (AppGlobals.initializeDoneHandle != null || AppGlobals.Database != null)
            AppGlobals.deinitialize();
        AppGlobals.Database = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** The launcher screen, as the user sees it after having agreed to the permissions. */
    protected static LoginActivity startLogin() {
        grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the login form and taps Login; returns the intent LoginActivity started next. */
    protected static Intent submitLogin(LoginActivity login, String driver, String pin, String km) {
        ((EditText) login.findViewById(R.id.editTextUserId)).setText(driver);
        ((EditText) login.findViewById(R.id.editTextUserPIN)).setText(pin);
        ((EditText) login.findViewById(R.id.login_kilometers_field)).setText(km);
        login.findViewById(R.id.btnLoginOK).performClick();
        Intent[] next = new Intent[1];
        waitFor("login answered", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** Logs D100 in from the launcher screen and opens the main screen it starts. */
    protected static MainActivity loginToMain() {
        LoginActivity login = startLogin();
        Intent next = submitLogin(login, DRIVER, DRIVER_PIN, "1000");
        assertNotNull(next.getComponent());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Waits until the main screen has added the orders digest's notice to the mailbox, as the
     * connection's thread does: after this the mailbox's list no longer changes under a screen
     * opened, and a message pushed comes after the notice.
     */
    protected static void awaitOrdersNotice() {
        waitFor("the orders digest's notice", () -> new ArrayList<>(AppGlobals.Mailbox.getMessages()).stream()
                .anyMatch(m -> "APE".equals(m.SenderName) && m.MessageBody.endsWith(" lisätty.")), 10000);
    }

    /**
     * Waits until the stopped connections' threads that run the app's handlers have ended: what
     * a handler posts to the main looper after a test would run in the next test's setup, before
     * its application exists. Unlike waitFor it leaves the main looper alone: what is queued by
     * then is dropped with the test.
     */
    private static void awaitHandlerThreadsEnded() {
        Set<String> handlerThreads = Set.of(ApeComm.class.getName() + "$RxThread",
                ApeComm.class.getName() + "$SingleSenderThread");
        long end = System.currentTimeMillis() + 20000;
        while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> handlerThreads.contains(frame.getClassName()))) {
            if (System.currentTimeMillis() > end)
                fail("the connection threads did not end");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper run what the app's threads posted, until cond holds. */
    protected static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the given one started last, built and shown. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        return startedController(from, type).get();
    }

    /** The activity the given one started last, built and shown; its controller drives it on. */
    protected static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getLocalClassName(), next);
        if (!type.getName().equals(next.getComponent().getClassName()))
            fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The GPS service the main screen started, created as the system would create it. */
    protected static ServiceController<ApeLocationService> createGpsService() {
        Intent service;
        do {
            service = shadowOf(app()).getNextStartedService();
            assertNotNull("the GPS service was not started", service);
        } while (!ApeLocationService.class.getName().equals(service.getComponent().getClassName()));
        return Robolectric.buildService(ApeLocationService.class, service).create();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last; empty when none is showing. */
    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing())
            return "";
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    protected static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
