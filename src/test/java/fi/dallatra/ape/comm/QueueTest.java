/*
 * Checks the comm's send queue. While the link is down, events and emails are saved as .que files
 * under QueuePath. The next start of the comm sends them, and they are deleted once the server
 * replies with QSENDREP. Queue file names carry a three-digit counter kept in SharedPreferences
 * that wraps after 999. Live messages go out in order, and they throw when there is no connection
 * instead of being queued.
 */
package fi.dallatra.ape.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeUtil;

public class QueueTest extends AppTestBase {

    @Test
    public void eventsQueuedOfflineAreSentByTheNextSessionAndDeletedOnReply() throws Exception {
        loginToMain();
        ApeComm comm = AppGlobals.Comm.get("apecomm0");
        // offline: what the app produces now waits in files
        comm.stop(0);
        waitFor("link closed", () -> !comm.isConnected(), 5000);
        // The order state change is saved as a misc_5001_ file, and that name is taken to find the
        // event on the server.
        comm.sendOrderStateInfoToServer("5001", "3");
        comm.queueSaveFile("email", new ApeCommMsg("SEND_EMAIL").addParam("asiakas@example.com")
                .addParamBase64("Kuitti").addParamBase64("Kiitos kyydistä"));
        String event = Arrays.stream(comm.QueuePath().list()).filter(n -> n.startsWith("misc_5001_")).findFirst().get();

        // the next login: the files go, and are gone once the server has them
        waitFor("logged in again", () -> startAgain(comm), 5000);
        // The server reports a queued event under its file name, and the kind and status fields
        // show the order state info that went out.
        DispatchServer.Queued sent = StandIns.dispatch().awaitQueued(event, 20000);
        assertNotNull(sent);
        assertEquals("SEND_OrderStateInfo", sent.kind());
        assertEquals("3", sent.fields().get("status"));
        // Base64 parameters arrive still encoded, so the email is matched by the b64 of its text.
        assertNotNull(StandIns.dispatch().awaitReceived("SEND_EMAIL",
                r -> r.params.contains(b64("Kuitti")), 5000));
        waitFor("queue emptied on QSENDREP", () -> comm.QueuePath().list().length == 0, 5000);
    }

    @Test
    public void queueFilesAreNumberedInTurnAndHoldTheMessage() throws Exception {
        SharedPreferences counter = app().getSharedPreferences("", Context.MODE_PRIVATE);
        // Starting the counter at 998 shows the numbering: travel takes 998 and payment 999, the
        // email wraps to 000, and 1 is left as the next number.
        counter.edit().putInt("sendQueueCounter", 998).commit();
        startLogin();
        ApeComm comm = AppGlobals.Comm.get("apecomm0");

        comm.queueSaveFile_QSEND("travel_", "77", "SEND_TravelEvent\n<Travel/>");
        comm.queueSaveFile_QSEND("payment_", "77", "SEND_PaymentEvent\n<Payment/>");
        comm.queueSaveFile("email", new ApeCommMsg("SEND_EMAIL").addParam("a@example.com"));
        // The names are sorted so that the check does not depend on the order of the directory
        // listing.
        List<String> names = Arrays.stream(comm.QueuePath().list()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("email_000.que", "payment_77_999.que", "travel_77_998.que"), names);
        assertEquals(1, counter.getInt("sendQueueCounter", 0));

        // A QSEND file holds QSEND, the event in Base64, a 0 and its own file name, one per line,
        // while a plain queueSaveFile holds the message itself.
        assertEquals("QSEND\n" + b64("SEND_TravelEvent\n<Travel/>")
                + "\n0\ntravel_77_998.que", read(comm, "travel_77_998.que"));
        assertEquals("SEND_EMAIL\na@example.com", read(comm, "email_000.que"));
        SharedPreferences offline = app().getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
        // The one travel event and the one payment event left travelBaseIdAdd and receiptBaseIdAdd
        // at 1 each.
        assertEquals(1, offline.getInt("travelBaseIdAdd", 0));
        assertEquals(1, offline.getInt("receiptBaseIdAdd", 0));
    }

    @Test
    public void liveMessagesGoInOrderAndOnlyOnline() throws Exception {
        // Messages received before this time, from earlier logins, are left out of the order
        // check.
        long start = System.currentTimeMillis();
        loginToMain();
        ApeComm comm = AppGlobals.Comm.get("apecomm0");
        for (int i = 1; i <= 5; i++)
            comm.sendDeclineTdsOrder("900" + i);
        // Waiting for the last message, 9005, lets the next step read all five in the order
        // received.
        assertNotNull(StandIns.dispatch().awaitReceived("ORDER_DECLINE", r -> "9005".equals(r.param(0)), 10000));
        List<String> order = StandIns.dispatch().received("ORDER_DECLINE").stream()
                .filter(r -> r.time >= start && r.param(0).startsWith("900")).map(r -> r.param(0)).collect(Collectors.toList());
        assertEquals(Arrays.asList("9001", "9002", "9003", "9004", "9005"), order);

        // With the socket closed, a live message throws apecomm_notconnected instead of being
        // saved to the queue.
        comm.closeSocket();
        try {
            comm.sendDeclineTdsOrder("9006");
            // This line is reached only if the send did not throw.
            throw new AssertionError("queued while offline");
        } catch (ApeCommException e) {
            assertEquals("apecomm_notconnected", e.getMessage());
        }
    }

    /** The login's start of the comm, once the earlier sender has let go. */
    private static boolean startAgain(ApeComm comm) {
        // Returning whether the start connected lets waitFor call it again until it does.
        comm.start(DRIVER, "ABC-123", "4711", 1000, DRIVER_PIN);
        return comm.isConnected();
    }

    private static String read(ApeComm comm, String name) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(comm.QueuePath(), name))) {
            return ApeUtil.streamReadToEnd(in);
        }
    }
}
