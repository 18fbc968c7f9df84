/*
 * Checks ReceiptFormatter for each printer model name. The first test lays out the same three
 * calls for each name and measures the text lines. The second sends one receipt per model through
 * a connected BluetoothService and compares the bytes that arrive at the socket's output sink.
 * Models are sent one after another on the same sink, so each check must consume exactly the bytes
 * of its own receipt; the terminal model writes none there. The test ends by closing the service
 * and checking that sending then fails.
 */
package fi.dallatra.ape.printer;

import static fi.dallatra.ape.ReceiptTest.PRINTER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;

import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.bt.BluetoothService;

/** The receipt text and printer bytes of each printer model name (BT.Printer.Model). */
public class ReceiptFormatterTest extends AppTestBase {

    @Test
    public void eachModelNameLaysOutItsColumns() {
        // Each pair is a name and its expected line width. Names match regardless of case, and
        // "MPT-II" followed by a space and more still counts as MPT-II, but "MPT-II2", an empty
        // name and null all fall back to 42 columns.
        Object[][] models = {{"MTP-40", 42}, {"iWL250", 48}, {"IWL250", 48}, {"MPT-II", 32}, {"MPT-II 2", 32},
                {"mpt-ii 3", 32}, {"MPT-II2", 42}, {"", 42}, {null, 42}};
        for (Object[] model : models) {
            ReceiptFormatter receipt = ReceiptFormatter.getForModel((String) model[0]);
            receipt.printL("KUITTI");
            receipt.printLR("SUMMA", "12.40");
            receipt.feed(1);
            // The -1 limit keeps the empty piece after the last newline, so the four pieces are
            // the two printed lines, the fed line and that empty tail.
            String[] lines = receipt.toString().split("\n", -1);
            assertEquals(model[0] + ": " + receipt, 4, lines.length);
            assertEquals("KUITTI", lines[0]);
            // printLR fills the full width, with the label at the left and the amount at the
            // right.
            assertEquals(String.valueOf(model[0]), (int) model[1], lines[1].length());
            assertEquals("SUMMA", lines[1].substring(0, 5));
            assertEquals("12.40", lines[1].trim().substring(lines[1].trim().length() - 5));
            assertEquals(" ", lines[2]);
            // load replaces everything printed so far with the given text.
            receipt.load("Muistio");
            assertEquals("Muistio", receipt.toString());
        }
    }

    @Test
    public void eachModelSendsItsControlCodesAndCodePage() throws Exception {
        BluetoothService printer = new BluetoothService("Printer");
        printer.start(PRINTER);
        waitFor("printer connected", printer::isEndPointConnected, 5000);
        // This is the sink of a socket to the printer's address, from which the test reads the
        // service's writes.
        InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        // send() prints this line ending in \n, and printL adds its own newline, hence the two
        // newlines.
        String text = "Hinta 5 € ÄÖ\n\n";

        // the terminal model prints on the terminal only; the next bytes are MTP-40's
        send("iWL250", printer);
        // MTP-40 gets no init bytes, only the text in its own code page.
        assertPrints("MTP-40", text.getBytes("IBM850"), printer, sink);
        assertPrints("MPT-II", concat(ReceiptFormatter.INIT_PRINTER, text.getBytes(StandardCharsets.UTF_8)), printer, sink);
        assertPrints("MPT-II 2", concat(ReceiptFormatter.INIT_PRINTER, ReceiptFormatter.CANCEL_CHINESE_MODE,
                ReceiptFormatter.CHARACTER_SET_SWEDISH, ReceiptFormatter.CHARACTER_CODE_TABLE_NORDIC, text.getBytes("cp865")),
                printer, sink);
        // MPT-II 3 gets another character set command and UTF-8 text.
        assertPrints("MPT-II 3", concat(ReceiptFormatter.INIT_PRINTER, ReceiptFormatter.CHARACTER_WESTERN_12x24,
                text.getBytes(StandardCharsets.UTF_8)), printer, sink);

        // the terminal's printer takes at most 2000 characters of JSON
        ReceiptFormatter terminal = ReceiptFormatter.getForModel("iWL250");
        terminal.printL("KUITTI");
        // A one-line receipt passes the length check.
        terminal.sendToNetsPrinter(null);
        // At 48 columns, forty rows are 1920 characters before the first line and the JSON around
        // them, enough to pass the limit.
        for (int i = 0; i < 40; i++)
            terminal.printLR("Rivi " + i, "1.00");
        try {
            terminal.sendToNetsPrinter(null);
            fail("too long a receipt was not refused");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Maximum receipt length for BAXI exceeded!"));
        }

        // After close, the service refuses to send and throws IOException instead of dropping the
        // receipt.
        printer.close();
        try {
            send("MTP-40", printer);
            fail("sent to a printer that is not connected");
        } catch (IOException e) {
            assertEquals("BT endpoint is not connected", e.getMessage());
        }
    }

    /**
     * Prints the same line for any model and sends it over the Bluetooth service.
     */
    private static void send(String model, BluetoothService printer) throws IOException {
        ReceiptFormatter receipt = ReceiptFormatter.getForModel(model);
        receipt.printL("Hinta 5 € ÄÖ\n");
        receipt.sendToPrinter(printer);
    }

    private static void assertPrints(String model, byte[] expected, BluetoothService printer, InputStream sink) throws IOException {
        send(model, printer);
        assertArrayEquals(model, expected, received(sink, expected.length));
    }

    /** The next count bytes the printer received. */
    private static byte[] received(InputStream sink, int count) {
        // Bytes are read one at a time and never past count, so whatever a later receipt writes
        // stays in the sink for the next check.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        waitFor(count + " bytes on the printer", () -> {
            try {
                while (sink.available() > 0 && bytes.size() < count)
                    bytes.write(sink.read());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The poll ends only when exactly count bytes are in; fewer means the receipt is still
            // arriving.
            return bytes.size() == count;
        }, 5000);
        return bytes.toByteArray();
    }

    /**
     * Joins the arrays in order, as the printer receives consecutive commands and then the text.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
