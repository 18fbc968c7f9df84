/*
 * Formats 32-column receipt text like the other MPT-II formatters and sends it over Bluetooth as
 * UTF-8, or in the platform default charset if UTF-8 is refused. Every send is preceded by
 * CHARACTER_WESTERN_12x24. sendToPrinter puts INIT_PRINTER before that font command, and
 * sendToPrinterNoInit leaves the reset out. The print methods append to one buffer in call order,
 * and load swaps that buffer for the given text.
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

public class MPTIIReceiptFormatter3 extends ReceiptFormatter {

    private static final String TAG = "MPT-II";
    final String FORMAT_LR = "%-16s%16s%n";
    final String FORMAT_L = "%s%n";
    final String UNDERLINE = "________________________________";
    private StringBuilder sb = new StringBuilder();
    private Charset charset;

    public MPTIIReceiptFormatter3() {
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
        // A row is 16 left-aligned plus 16 right-aligned characters; longer strings are not cut,
        // so callers who need wrapping use printLRLongText.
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
            sb.append(String.format(FORMAT_L, " "));
        }
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    @Override
    public void load(String data) {
        sb = new StringBuilder(data);
    }

    @Override
    public void sendToPrinter(BluetoothService bt) throws IOException {
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            // The reset comes before the font command, since a reset sent after it would return
            // the printer to its default font before the text arrives.
            bt.send(INIT_PRINTER);
            bt.send(CHARACTER_WESTERN_12x24);
            bt.send(sb.toString().getBytes(charset));
        }
    }

    @Override
    public void sendToPrinterNoInit(BluetoothService bt) throws IOException {
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            // The font command is resent even without a reset, so this path does not rely on the
            // printer's earlier state.
            bt.send(CHARACTER_WESTERN_12x24);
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
