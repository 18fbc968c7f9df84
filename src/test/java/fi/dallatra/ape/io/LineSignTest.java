/*
 * Drives the line sign screen through the app's own UI and reads back, byte for byte, what it
 * writes to the Bluetooth socket. The first test picks the sign in BluetoothActivity and hands
 * that activity's result back to the sign screen by hand, then sends two lines and a clear. The
 * second test checks the refusals before a sign is chosen and with an empty first field, then
 * reopens the screen with a stored sign. frame() builds the expected bytes, and read() takes them
 * from the socket's output sink in the order written, so each check consumes exactly one frame.
 */
package fi.dallatra.ape.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.LoginActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.SignTest;
import fi.dallatra.ape.bt.BluetoothActivity;

/**
 * The line sign (LinjakilpiActivity) as the login screen's menu opens it: the sign is chosen
 * among the paired Bluetooth devices (BluetoothActivity), then texts are sent to it and cleared.
 * Robolectric's Bluetooth shadows stand in for the sign: one paired device, whose serial socket
 * keeps what the app wrote.
 */
public class LineSignTest extends AppTestBase {

    private static final String SIGN = "00:11:22:33:44:55";
    /**
     * These are the control bytes that frame() places around and between a sign message's lines.
     */
    private static final byte STX = 2, ETX = 3, CR = 13;

    @Test
    public void signChosenGetsTextsAndClear() throws Exception {
        BluetoothSocket socket = pairedSign();
        LinjakilpiActivity linja = openLineSign(startLogin());

        shadowOf(linja).clickMenuItem(R.id.action_settings);
        // The settings item starts the picker for a result; the same intent is passed to
        // receiveResult later so the result reaches that request.
        Intent pick = shadowOf(linja).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothActivity.class.getName(), pick.getComponent().getClassName());
        // setup() runs the picker through create, start and resume, which fills its list from the
        // bonded devices.
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class, pick).setup().get();
        ListView devices = picker.findViewById(R.id.bluetooth_device_list);
        // Each list item is the device name, a newline and its address.
        assertEquals("Linjakilpi LK-1\n" + SIGN, devices.getItemAtPosition(0));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // The picker's result code and intent go back to the sign screen as Android would deliver
        // them.
        shadowOf(linja).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The chosen address is stored under BT.Signboard, which is also what a reopened screen
        // connects to, as the second test shows.
        assertEquals(SIGN, AppGlobals.Conf.getString("BT.Signboard"));
        // The connection is made asynchronously, so the test polls instead of asserting at once.
        waitFor("the sign connected", socket::isConnected, 5000);

        ((EditText) linja.findViewById(R.id.linjakilpi_text1)).setText("5 TUIRA");
        ((EditText) linja.findViewById(R.id.linjakilpi_text2)).setText("HÄRMÄNTIE");
        SignTest.withText(linja.getWindow().getDecorView(), "Lähetä").performClick();
        // The expected bytes are STX, "5050-", "5 TUIRA", CR, "HÄRMÄNTIE" and ETX. Each Ä is one
        // byte in windows-1252, so the frame is 1 + 5 + 7 + 1 + 9 + 1 = 24 bytes.
        byte[] sent = frame("5 TUIRA", "HÄRMÄNTIE");
        assertArrayEquals(sent, read(socket, sent.length));

        SignTest.withText(linja.getWindow().getDecorView(), "Tyhjennä").performClick();
        // Clearing sends a frame with no lines (STX, "5050-", ETX, seven bytes) and empties the
        // first field.
        assertArrayEquals(frame(), read(socket, frame().length));
        assertEquals("", ((EditText) linja.findViewById(R.id.linjakilpi_text1)).getText().toString());
    }

    @Test
    public void nothingSentWithoutSignOrText() throws Exception {
        BluetoothSocket socket = pairedSign();
        LoginActivity login = startLogin();
        LinjakilpiActivity linja = openLineSign(login);
        ((EditText) linja.findViewById(R.id.linjakilpi_text1)).setText("5 TUIRA");
        // No sign has been chosen yet, so sending shows the error dialog instead of writing.
        SignTest.withText(linja.getWindow().getDecorView(), "Lähetä").performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(linja.getString(R.string.linjakilpi_error), shadowOf(error).getMessage().toString());

        // a sign chosen earlier is connected when the screen opens
        AppGlobals.Conf.put("BT.Signboard", SIGN);
        // The first screen is finished before the menu opens a new one, which connects to the
        // stored address.
        linja.finish();
        linja = openLineSign(login);
        waitFor("the sign connected", socket::isConnected, 5000);
        ((EditText) linja.findViewById(R.id.linjakilpi_text1)).setText("");
        ((EditText) linja.findViewById(R.id.linjakilpi_text2)).setText("KESKUSTA");
        // The first field is empty while the second has text; this is refused with a toast.
        SignTest.withText(linja.getWindow().getDecorView(), "Lähetä").performClick();
        assertEquals("Tekstikenttä on tyhjä!", ShadowToast.getTextOfLatestToast());
        // what reaches the sign next is the next text, nothing before it
        ((EditText) linja.findViewById(R.id.linjakilpi_text1)).setText("5 TUIRA");
        ((EditText) linja.findViewById(R.id.linjakilpi_text2)).setText("");
        // A single line gives a frame without CR. Because read() takes the oldest unread bytes,
        // matching it also shows that the refused send wrote nothing.
        SignTest.withText(linja.getWindow().getDecorView(), "Lähetä").performClick();
        byte[] sent = frame("5 TUIRA");
        assertArrayEquals(sent, read(socket, sent.length));
    }

    /** One paired device, the sign; its serial socket (the shadow hands every caller the same one). */
    private static BluetoothSocket pairedSign() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on and given exactly one bonded device, named as the picker item
        // the first test checks.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice sign = adapter.getRemoteDevice(SIGN);
        shadowOf(sign).setName("Linjakilpi LK-1");
        shadowOf(adapter).setBondedDevices(Set.of(sign));
        return sign.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** The login screen's menu item Linjakilpi. */
    private static LinjakilpiActivity openLineSign(LoginActivity login) {
        shadowOf(login).clickMenuItem(R.id.action_signboard);
        LinjakilpiActivity linja = startedActivity(login, LinjakilpiActivity.class);
        // Runs the tasks the new screen posted to the main looper before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return linja;
    }

    /** STX "5050-" [line 1 [CR line 2]] ETX, in windows-1252. */
    private static byte[] frame(String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        // Every frame begins with this five-character prefix after STX, encoded like the lines.
        out.writeBytes("5050-".getBytes(Charset.forName("windows-1252")));
        for (int i = 0; i < lines.length; i++) {
            // CR goes only between lines, never before the first one or after the last.
            if (i > 0)
                out.write(CR);
            out.writeBytes(lines[i].getBytes(Charset.forName("windows-1252")));
        }
        out.write(ETX);
        return out.toByteArray();
    }

    /** The next bytes the app wrote to the sign. */
    private static byte[] read(BluetoothSocket socket, int count) throws Exception {
        // The sink yields the bytes the app wrote to the socket; reading removes them, so
        // successive calls see successive frames.
        InputStream written = shadowOf(socket).getOutputStreamSink();
        // Polls until the whole frame is there, since the writing may finish after the click
        // returns.
        waitFor("bytes to the sign", () -> {
            try {
                return written.available() >= count;
            } catch (java.io.IOException e) {
                // The lambda cannot throw the checked IOException, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }, 5000);
        byte[] bytes = new byte[count];
        // A single read must return the full count, which the wait above has made available.
        assertEquals(count, written.read(bytes));
        return bytes;
    }
}
