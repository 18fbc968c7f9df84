/*
 * Formats the same 32-column receipt text as MPTIIReceiptFormatter but sends it encoded as cp865.
 * The text is preceded by commands that cancel Chinese mode and select the Swedish character set
 * and Nordic code table. sendToPrinter adds INIT_PRINTER ahead of these, and sendToPrinterNoInit
 * skips only that reset while still resending the character set commands. The print methods
 * accumulate text in call order, and it is kept until load replaces it.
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

public class MPTIIReceiptFormatter2 extends ReceiptFormatter {

    private static final String TAG = "MPT-II";
    final String FORMAT_LR = "%-16s%16s%n";
    final String FORMAT_L = "%s%n";
    final String UNDERLINE = "________________________________";
    private StringBuilder sb = new StringBuilder();
    private Charset charset;

    public MPTIIReceiptFormatter2() {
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

        // An empty value gets one empty chunk so the label still prints; a 20-character value
        // gives chunks 0-16 and 16-20, which makes two rows.
        if (r.length() == 0) {
            separatedLines.add(0, "");
        } else {
            for (int i = 0; i < r.length(); i += getMaxRightStringLength()) {
                separatedLines.add(r.substring(i, Math.min(i + getMaxRightStringLength(), r.length())));
            }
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
            // INIT_PRINTER has to go first, because a reset sent after the character set commands
            // would return the printer to its defaults before the text arrives.
            bt.send(INIT_PRINTER);
            bt.send(CANCEL_CHINESE_MODE);

            bt.send(CHARACTER_SET_SWEDISH);
            bt.send(CHARACTER_CODE_TABLE_NORDIC);

            // getBytes with a charset name throws UnsupportedEncodingException, which is an
            // IOException, if the platform lacks cp865; characters the encoding cannot hold become
            // its replacement byte.
            bt.send(sb.toString().getBytes("cp865"));
        }
    }

    @Override
    public void sendToPrinterNoInit(BluetoothService bt) throws IOException {
        if (bt != null) {
            if (!bt.isEndPointConnected()) {
                throw new IOException("BT endpoint is not connected");
            }
            // Even without the reset these commands are resent on every call, so the encoding
            // setup does not depend on any earlier send.
            bt.send(CANCEL_CHINESE_MODE);

            bt.send(CHARACTER_SET_SWEDISH);
            bt.send(CHARACTER_CODE_TABLE_NORDIC);

            bt.send(sb.toString().getBytes("cp865"));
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
