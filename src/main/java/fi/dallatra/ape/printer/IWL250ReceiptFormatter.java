/*
 * Collects a receipt as plain text in a StringBuilder, with rows made of a 24-character left label
 * and a 24-character right-aligned value. The text is delivered only through sendToNetsPrinter,
 * which wraps the whole buffer as one JSON text row; both Bluetooth send methods do nothing. The
 * print methods append in call order, so callers build the receipt first and send last.
 * enableBigFont only records a font name that goes into that same JSON, so the last setting made
 * before sending applies to the whole receipt.
 */
package fi.dallatra.ape.printer;

import android.util.JsonWriter;
import android.util.Log;

import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

class IWL250ReceiptFormatter extends ReceiptFormatter {

    private static final String TAG = "IWL250";
    /**
     * Neither width truncates, so a label or value longer than 24 characters widens that row
     * instead of being cut.
     */
    final String FORMAT_LR = "%-24s%24s%n";
    final String FORMAT_L = "%s%n";
    final String UNDERLINE = "________________________________________________";
    final String NL = "\n";
    private String font = "small";
    private StringBuilder sb = new StringBuilder();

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
        sb.append(NL);
    }

    @Override
    public void enableBigFont(boolean enable) {
        if (enable) {
            font = "normal";
        } else {
            font = "small";
        }
    }

    @Override
    public void sendToPrinter(BluetoothService bt) throws IOException {
        // Not needed
    }

    @Override
    public void sendToNetsPrinter(final NetsCardPaymentService netsCardPaymentService) throws IOException {
        List<String> rows = new ArrayList<>();

        StringWriter buf = new StringWriter(2048);
        JsonWriter jsonWriter = new JsonWriter(buf);

        try {
            jsonWriter.beginObject();
            jsonWriter.name("printmsg").beginObject();
            jsonWriter.name("ver").value("1.0");
            jsonWriter.name("rows").beginArray();
        } catch (Exception e) {
            Log.e(TAG, "Begin printmsg", e);
        }

        // All text goes into a single txt row whose data is the whole buffer, so the line breaks
        // come from the formatted rows themselves.
        jsonWriter.beginObject();
        jsonWriter.name("type").value("txt");
        jsonWriter.name("data").value(sb.toString());
        jsonWriter.name("font").value(font);
        jsonWriter.endObject();

        jsonWriter.endArray();
        jsonWriter.endObject();
        jsonWriter.endObject();

        jsonWriter.flush();

        String json = buf.toString();
        Log.d(TAG, "Single Receipt length: " + json.length());
        Log.d(TAG, json);

        // The limit counts the full escaped JSON including the wrapper objects, so quotes and
        // newlines in the text cost extra characters. The check runs before the null test on the
        // service, so an oversized receipt throws even when nothing would be sent.
        if (json.length() >= 2000) {
            throw new IOException("Maximum receipt length for BAXI exceeded! No more than 2000 chars or BAXI will crash!");
        }

        if (netsCardPaymentService != null) {
            netsCardPaymentService.sendJson(json);
        }
    }

    @Override
    public void sendToPrinterNoInit(BluetoothService bt) throws IOException {

    }

    @Override
    public void feed(int lines) {
        for (int i = 0; i < lines; i++) {
            sb.append(" ").append(NL);
        }
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    @Override
    public void load(String data) {
        sb.setLength(0);
        sb.append(data);
    }

    @Override
    public int getMaxRightStringLength() {
        return 24;
    }

    @Override
    public boolean isConnectedPrintable() {
        return true;
    }

}
