/*
 * Tests the driver mailbox: popups for incoming TALK messages, the mailbox list with reply and
 * print, the phone book sending MTLK to chosen ids or BTLK to everyone and as chat, the unread
 * count, and the chat switch. Incoming messages are pushed through StandIns.dispatch() and awaited
 * in AppGlobals.Mailbox through message(); outgoing ones are awaited as received records whose
 * parameters hold the base64 text. The package-visible helpers popupText, layout, connectPrinter
 * and printed are shared, and LoginTest uses printed for its printer checks.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

public class MailboxTest extends AppTestBase {

    /**
     * The logged-in driver's own short id: replies and phone book sends list it as the last
     * recipient, and a TALK from it is stored already read.
     */
    private static final int OWN_SHORT_ID = 17;

    @Test
    public void messagePopupOpensMailboxToReplyAndPrint() throws Exception {
        MainActivity main = loginToMain();
        // The sound pool is a private field of the mailbox, read by reflection; marking the ding
        // sound loaded lets its playing be recorded.
        SoundPool sounds = ReflectionHelpers.getField(AppGlobals.Mailbox, "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.aiwha_ding, true);
        awaitOrdersNotice();
        StandIns.dispatch().pushMessage(OWN_SHORT_ID, "Välitys", "Huomenta", false);
        // The first message brings up a popup; clearing played sounds afterwards makes the ding
        // check below apply to the second message only.
        waitFor("first popup", () -> popupText().equals("Välitys: Huomenta"), 10000);
        shadowOf(sounds).clearPlayed();

        StandIns.dispatch().pushMessage(OWN_SHORT_ID, "Välitys", "Asiakas odottaa ovella", false);
        waitFor("message popup", () -> popupText().equals("Välitys: Asiakas odottaa ovella"), 10000);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        TextView popupText = (TextView) popup.getContentView().findViewById(R.id.message_popup);
        assertTrue(popup.isShowing());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.aiwha_ding));

        popupText.performClick();
        // Pressing the popup text starts the mailbox from the main screen.
        MailboxActivity mailbox = startedActivity(main, MailboxActivity.class);
        // The list creates its child views only after layout; group 0 is expanded, so view 1 is
        // the newest message's row after the group header.
        ExpandableListView list = (ExpandableListView) layout(mailbox).findViewById(R.id.mailbox_listview);
        assertTrue(list.isGroupExpanded(0));
        // Opening the mailbox sets the new message count back to 0.
        assertEquals(0, AppGlobals.Mailbox.getNewMessageCount());
        View message = list.getChildAt(1);
        assertEquals("Asiakas odottaa ovella", ((TextView) message.findViewById(R.id.lblListItem)).getText().toString());

        // print: the message text goes to the receipt printer
        InputStream printer = connectPrinter();
        message.findViewById(R.id.mailbox_printer_icon).performClick();
        printed(printer, "Asiakas odottaa ovella");

        // reply: to the sender and to the driver's own id, whose copy comes back read
        ((EditText) message.findViewById(R.id.mailbox_reply_field)).setText("Tulossa");
        message.findViewById(R.id.mailbox_reply_button).performClick();
        // The reply is found by its base64 text, since other MTLK records may already be on the
        // server.
        DispatchServer.Received reply = StandIns.dispatch().awaitReceived("MTLK",
                r -> r.params.contains(b64("Tulossa")), 10000);
        assertNotNull(reply);
        // Parameter 1 is the recipient count, 2, followed by the sender id 0 and the driver's own
        // id 17.
        assertEquals("2", reply.param(1));
        assertEquals("0", reply.param(2));
        assertEquals(String.valueOf(OWN_SHORT_ID), reply.param(3));
    }

    @Test
    public void phoneBookSendsToChosenRecipientsToAllOrAsChat() throws Exception {
        loginToMain();
        awaitOrdersNotice();
        MailboxActivity mailbox = openMailbox();
        ListView book = (ListView) mailbox.findViewById(R.id.phonebook_listview);
        // The phone book fills in asynchronously, so the test waits until all 3 entries are
        // listed.
        waitFor("phone book", () -> book.getAdapter() != null && book.getAdapter().getCount() == 3, 10000);
        // Pekka's index is found by scanning the rows; -1 remains only if no row matches.
        int pekka = -1;
        for (int i = 0; i < book.getAdapter().getCount(); i++)
            if (((String) book.getAdapter().getItem(i)).contains("Pekka"))
                pekka = i;
        TextView row = (TextView) book.getAdapter().getView(pekka, null, book);
        assertEquals("Pekka Korhonen", row.getText().toString());
        assertEquals(Color.RED, row.getCurrentTextColor());

        // chosen recipients (and the driver's own copy); the chat button is for everyone only
        book.performItemClick(row, pekka, pekka);
        // Once a recipient is chosen, the chat button is disabled, since chat goes to everyone.
        assertFalse(mailbox.findViewById(R.id.phonebook_sendchat_button).isEnabled());
        // a search hides Pekka, still chosen, and Liisa is chosen from what it shows
        ((EditText) mailbox.findViewById(R.id.phonebook_searchfield)).setText("liisa");
        // Searching "liisa" leaves one row; it is not checked even though Pekka is still chosen
        // off screen.
        waitFor("search hits", () -> book.getAdapter().getCount() == 1, 10000);
        assertFalse(book.isItemChecked(0));
        book.performItemClick(book.getAdapter().getView(0, null, book), 0, 0);
        send(mailbox, R.id.phonebook_send_button, "Kahvit asemalla");
        DispatchServer.Received multicast = StandIns.dispatch().awaitReceived("MTLK", r -> r.params.contains(b64("Kahvit asemalla")), 10000);
        // Parameters 1 to 4 are the count 3 and then the ids 19, 18 and the own id 17, so the
        // hidden choice was kept.
        assertEquals(Arrays.asList("3", "19", "18", String.valueOf(OWN_SHORT_ID)), multicast.params.subList(1, 5));
        // Sending finishes the mailbox, so each later send opens a new one.
        assertTrue(mailbox.isFinishing());

        // no one chosen: to everyone
        send(openMailbox(), R.id.phonebook_send_button, "Kaikille");
        // With nobody chosen, the text goes as BTLK to everyone.
        assertNotNull(StandIns.dispatch().awaitReceived("BTLK", r -> r.params.contains(b64("Kaikille")), 10000));

        // chat: to everyone, marked
        send(openMailbox(), R.id.phonebook_sendchat_button, "Moi");
        // A chat goes as BTLK with the {APECHAT} marker in front of the text.
        assertNotNull(StandIns.dispatch().awaitReceived("BTLK", r -> r.params.contains(b64("{APECHAT}Moi")), 10000));
    }

    @Test
    public void unreadCountSkipsOwnCopiesAndChatFollowsItsSwitch() throws Exception {
        loginToMain();
        awaitOrdersNotice();
        talk("18", "Ensimmäinen");
        // The count after the first message is taken as the baseline, so earlier messages do not
        // affect the check.
        int unread = AppGlobals.Mailbox.getNewMessageCount();

        talk(String.valueOf(OWN_SHORT_ID), "Oma kopio");
        talk("18", "Toinen");
        // Only the message from another id raises the count: 17 is own, so its copy is read and
        // adds nothing.
        assertEquals(unread + 1, AppGlobals.Mailbox.getNewMessageCount());
        assertTrue(message("Oma kopio").msgRead);
        assertFalse(message("Toinen").msgRead);

        AppGlobals.Mailbox.setApeChat(false);
        // The hidden chat is pushed without waiting; TALKs are handled in order, so once "Kolmas"
        // is in the mailbox the chat would be there too if it had been kept.
        StandIns.dispatch().push("TALK", "0", "18", b64("Liisa\n{APECHAT}Piilossa"));
        talk("18", "Kolmas");
        assertEquals(null, message("Piilossa"));

        AppGlobals.Mailbox.setApeChat(true);
        talk("18", "{APECHAT}Näkyvissä");
        // With chat on, the {APECHAT} marker is shown as "<CHAT> " in the stored body.
        assertNotNull(message("<CHAT> Näkyvissä"));
    }

    @Test
    public void noPopupWhileTheMailboxIsOpen() throws Exception {
        loginToMain();
        awaitOrdersNotice();
        // The mailbox is built and resumed by hand, so while it is open incoming TALKs go into the
        // list without a popup and the count stays 0.
        ActivityController<MailboxActivity> mailbox = Robolectric.buildActivity(MailboxActivity.class,
                new Intent(app(), MailboxActivity.class)).setup();
        layout(mailbox.get());
        talk("18", "Listaan");
        talk("18", "Listaan myös");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popupText().startsWith("Liisa"));
        assertEquals(0, AppGlobals.Mailbox.getNewMessageCount());

        // Once the mailbox is paused, the next TALK brings the popup again.
        mailbox.pause();
        StandIns.dispatch().push("TALK", "0", "18", b64("Liisa\nPopupiin"));
        waitFor("message popup", () -> popupText().equals("Liisa: Popupiin"), 10000);
    }

    /** The mailbox as its menu item opens it, laid out, on its phone book page. */
    private static MailboxActivity openMailbox() {
        // Builds and resumes the mailbox, lays it out so its views exist, and switches to the
        // phone book tab.
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class,
                new Intent(app(), MailboxActivity.class)).setup().get();
        layout(mailbox);
        mailbox.findViewById(R.id.mailbox_tab_phonebook).performClick();
        return mailbox;
    }

    private static void send(MailboxActivity mailbox, int button, String text) {
        ((EditText) mailbox.findViewById(R.id.phonebook_edittext)).setText(text);
        mailbox.findViewById(button).performClick();
    }

    /** A TALK from the sender id, waited for until it is in the mailbox. */
    private static void talk(String senderUid, String text) throws Exception {
        // The body is the sender name, a newline and the text; the stored form turns {APECHAT}
        // into "<CHAT> ", so the wait looks for that form.
        StandIns.dispatch().push("TALK", "0", senderUid, b64("Liisa\n" + text));
        String shown = text.replace("{APECHAT}", "<CHAT> ");
        waitFor("message " + text, () -> message(shown) != null, 10000);
    }

    private static Mailbox.IMsgEntry message(String body) {
        // Iterates over a copy because the live list may grow while TALKs arrive; the first entry
        // with an equal body is returned, or null if none.
        for (Mailbox.IMsgEntry entry : new ArrayList<>(AppGlobals.Mailbox.getMessages()))
            if (entry.MessageBody.equals(body))
                return entry;
        return null;
    }

    /** The text of the message popup shown last ("" when none). */
    static String popupText() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // With no popup yet this returns "", so callers can compare text without a null check.
        return popup == null ? "" : ((TextView) popup.getContentView().findViewById(R.id.message_popup)).getText().toString();
    }

    /** Lays the screen out as on a 720 x 1280 display (twice: pages, then their lists). */
    static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The first pass sizes the pages and the second their lists, which get their size only
        // from the first.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        return root;
    }

    /** The receipt printer as the printer choice leaves it; returns what reaches the device. */
    static InputStream connectPrinter() throws Exception {
        // The socket sink is taken before the service connects to the same address, so the stream
        // is held when writes start.
        String address = "00:11:22:33:44:55";
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        AppGlobals.Printer = new BluetoothService("Printer");
        AppGlobals.Printer.start(address);
        // The service connects off the test thread, so the test waits until the endpoint reports
        // connected.
        waitFor("printer connected", AppGlobals.Printer::isEndPointConnected, 5000);
        return sink;
    }

    /** What the app wrote to the printer's serial link, once it holds the given text. */
    static String printed(InputStream printer, String part) {
        // Bytes are collected across polls into one buffer and the whole buffer is decoded each
        // time, so a multi-byte character split between reads is decoded once complete.
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        waitFor("printed", () -> {
            try {
                while (printer.available() > 0)
                    got.write(printer.read());
            } catch (IOException e) {
                // The poll lambda cannot throw checked exceptions, so IOException is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            return new String(got.toByteArray(), StandardCharsets.UTF_8).contains(part);
        }, 5000);
        // Returns everything read so far, which may hold more than the awaited part.
        return new String(got.toByteArray(), StandardCharsets.UTF_8);
    }
}
