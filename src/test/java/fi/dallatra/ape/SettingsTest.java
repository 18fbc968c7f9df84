/*
 * Drives the app settings screen from the main screen's menu. It lowers the message time from its
 * default of five to one second, flips the message sound checkbox and saves. It then checks that a
 * message pushed by the dispatch server shows in a popup without the ding, and that the popup
 * closes within the shortened time. The mailbox's SoundPool is read by reflection so that the ding
 * can be marked loaded and its playing checked.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fi.dallatra.ape.standin.StandIns;

/** The app settings (message time and sound) as the mailbox uses them. */
public class SettingsTest extends AppTestBase {

    @Test
    public void messageTimeAndSoundSavedInSettingsRuleTheMessagePopup() throws Exception {
        LoginActivity login = startLogin();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                submitLogin(login, DRIVER, DRIVER_PIN, "1000")).setup();
        // Marking the ding as loaded means that its absence in wasResourcePlayed later tests the
        // saved sound setting.
        SoundPool sounds = ReflectionHelpers.getField(AppGlobals.Mailbox, "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.aiwha_ding, true);

        shadowOf(main.get()).clickMenuItem(R.id.action_appsettings);
        Intent toSettings = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while settings is in front, and resumed only after the
        // settings activity is destroyed, as the lifecycle would run.
        main.pause();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        SettingsActivity settings = controller.get();
        TextView time = settings.findViewById(R.id.appsettings_messagetime);
        assertEquals("05", time.getText().toString());
        // Five presses from 05 would reach 00 if there were no lower bound, so the expected 01
        // shows that the time stops at one second.
        for (int i = 0; i < 5; i++)
            settings.decreaseMessageTime(null);
        assertEquals("01", time.getText().toString());
        ((CheckBox) settings.findViewById(R.id.appsettings_messagesound)).performClick();
        settings.saveSettings(null);
        assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        controller.pause().stop().destroy();
        main.resume();

        awaitOrdersNotice();
        StandIns.dispatch().pushMessage("Välitys", "Kokous klo 15");
        // Polls for up to 10 s until the latest popup window is showing and its message_popup view
        // holds the pushed text.
        waitFor("message popup", () -> {
            PopupWindow p = shadowOf(app()).getLatestPopupWindow();
            return p != null && p.isShowing()
                    && ((TextView) p.getContentView().findViewById(R.id.message_popup)).getText().toString().contains("Kokous klo 15");
        }, 10000);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.message_popup)).getText().toString().contains("Kokous klo 15"));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.aiwha_ding));
        // the screen's once-a-second check closes it after one whole second (five by default)
        waitFor("popup closed", () -> {
            // Each poll moves the main looper's clock one second forward, which lets the screen's
            // once-a-second check run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !popup.isShowing();
        }, 4000);
    }
}
