/*
 * Builds receipt text in rows of a 24-character left label, a space and a 17-character
 * right-aligned value, and sends it over Bluetooth encoded as IBM850. If the platform lacks IBM850
 * it falls back to ISO-8859-1. No command bytes are sent, so sendToPrinter and sendToPrinterNoInit
 * behave the same and write only the buffered text. ReceiptFormatter.getForModel also returns this
 * formatter for a null or unrecognised model name.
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

class MTP40ReceiptFormatter extends ReceiptFormatter {

    private static final String TAG = "MTP40";
    /**
     * 24 + 1 + 17 gives 42 columns per row, and the separating space keeps a full-width label and
     * value apart.
     */
    final String FORMAT_LR = "%-24s %17s%n";
    final String FORMAT_L = "%s%n";
    final String UNDERLINE = "_________________________________________";
    private StringBuilder sb = new StringBuilder();
    private Charset charset;

    public MTP40ReceiptFormatter() {
        try {
            charset = Charset.forName("IBM850");
            Log.d(TAG, "Charset: " + charset.displayName());
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, "Charset IBM850 not supported, fallback to ISO-8859-1");
            charset = Charset.forName("ISO-8859-1");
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
    public void enableBigFont(boolean enable) {
        // not supported
    }

    @Override
    public void sendToPrinter(BluetoothService bt) throws IOException {
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            // Characters with no mapping in IBM850, or in ISO-8859-1 after the fallback, are
            // written as the charset's replacement byte.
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
        Log.d("MTP40ReceiptFormatter", "not iWL250");
        // Not needed
    }

    @Override
    public void feed(int lines) {
        for (int i = 0; i < lines; i++) {
            // A fed line is a space followed by a line separator, which prints as an empty row.
            sb.append(String.format(FORMAT_L, " "));
        }
    }

    public String toString() {
        return sb.toString();
    }

    public void load(String data) {
        sb = new StringBuilder(data);
    }

    @Override
    public int getMaxRightStringLength() {
        return 17;
    }

    @Override
    public boolean isConnectedPrintable() {
        return true;
    }

}
