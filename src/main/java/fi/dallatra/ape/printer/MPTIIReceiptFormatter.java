/*
 * Builds a receipt as text in 32-column rows, each a 16-character left label and a 16-character
 * right-aligned value, and writes it over Bluetooth as UTF-8 bytes, or in the platform default
 * charset if UTF-8 is refused. sendToPrinter first sends INIT_PRINTER and then the text, while
 * sendToPrinterNoInit sends only the text, leaving whatever printer mode was set earlier. The
 * buffer is kept after sending, so sending again repeats the receipt unless load replaces it.
 */
package fi.dallatra.ape.printer;

import android.util.Log;

import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

public class MPTIIReceiptFormatter extends ReceiptFormatter {

    private static final String TAG = "MPT-II";
    final String FORMAT_LR = "%-16s%16s%n";
    final String FORMAT_L = "%s%n";
    final String UNDERLINE = "________________________________";
    private StringBuilder sb = new StringBuilder();
    private Charset charset;

    public MPTIIReceiptFormatter() {
        try {
            charset = Charset.forName("UTF-8");
            Log.d(TAG, "charset 1: " + charset.displayName() + " " + charset.name());
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, "JAVA DOES NOT SUPPORT UTF8???");
            charset = Charset.defaultCharset();
        }
    }

    @Override
    public void printLRLongText(String l, String r) {
        List<String> separatedLines = new ArrayList<>();

        // An empty text still yields one (empty) line
        for (int i = 0; i < Math.max(r.length(), 1); i += getMaxRightStringLength()) {
            separatedLines.add(r.substring(i, Math.min(i + getMaxRightStringLength(), r.length())));
        }

        printLR(l, separatedLines.get(0));

        for (int i = 1; i < separatedLines.size(); i++) {
            printLR("", separatedLines.get(i));
        }
    }

    @Override
    public void printL(String txt) {
        sb.append(String.format(FORMAT_L, txt));
    }

    @Override
    public void printLR(String l, String r) {
        sb.append(String.format(FORMAT_LR, l, r));
    }

    @Override
    public void printUnderline() {
        sb.append(UNDERLINE);
        sb.append('\n');
    }

    @Override
    public void feed(int lines) {
        for (int i = 0; i < lines; i++) {
            // Each fed line is a single space plus a line separator, so it prints as a blank row.
            sb.append(String.format(FORMAT_L, " "));
        }
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    @Override
    public void load(String data) {
        // Replaces the buffer rather than appending to it, so anything printed before is dropped.
        sb = new StringBuilder(data);
    }

    @Override
    public void sendToPrinter(BluetoothService bt) throws IOException {
        // A null service makes the call do nothing, while a disconnected one throws first, so an
        // unconnected endpoint gets neither the init sequence nor the text.
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            bt.send(INIT_PRINTER);
            bt.send(sb.toString().getBytes(charset));
        }
    }

    @Override
    public void sendToPrinterNoInit(BluetoothService bt) throws IOException {
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            bt.send(sb.toString().getBytes(charset));
        }
    }

    @Override
    public void sendToNetsPrinter(final NetsCardPaymentService netsCardPaymentService) throws IOException {
        // not needed
    }

    @Override
    public void enableBigFont(boolean enable) {
        // not supported
    }

    @Override
    public int getMaxRightStringLength() {
        return 16;
    }

    @Override
    public boolean isConnectedPrintable() {
        return true;
    }

}
