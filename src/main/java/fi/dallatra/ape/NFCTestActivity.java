package fi.dallatra.ape;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import fi.dallatra.ape.util.ApeUtil;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * NFC test (LoginActivity's "NFC-testi"): while this screen is in front, every NFC tag held to the
 * device comes here, and its id, technologies and NDEF records are shown.
 */
public class NFCTestActivity extends Activity {

    private NfcAdapter nfcAdapter;
    private TextView statusText;
    private TextView tagText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_nfc_test);
        setTitle(R.string.nfctest_title);

        statusText = (TextView) findViewById(R.id.nfctest_status);
        tagText = (TextView) findViewById(R.id.nfctest_tag);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null)
            statusText.setText(R.string.nfctest_not_available);

        // Started by a tag itself
        showTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null)
            return;
        if (!nfcAdapter.isEnabled()) {
            statusText.setText(R.string.nfctest_disabled);
            return;
        }
        if (tagText.length() == 0)
            statusText.setText(R.string.nfctest_waiting);

        // Every tag comes to this activity (onNewIntent) while it is in front. The system adds
        // the tag to the intent, so the PendingIntent must be mutable.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled())
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTag(intent);
    }

    /**
     * Shows the tag of an NFC intent; other intents are ignored.
     */
    private void showTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return;

        statusText.setText(getString(R.string.nfctest_tag_read,
                DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date())));

        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(toHex(tag.getId())).append('\n');
        sb.append("Tekniikat:\n");
        for (String tech : tag.getTechList())
            sb.append("  ").append(tech.substring(tech.lastIndexOf('.') + 1)).append('\n');

        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            sb.append(getString(R.string.nfctest_no_ndef));
        } else {
            for (int m = 0; m < messages.length; m++) {
                NdefRecord[] records = ((NdefMessage) messages[m]).getRecords();
                for (int r = 0; r < records.length; r++) {
                    sb.append("NDEF ").append(m + 1).append('.').append(r + 1).append(": ");
                    sb.append(describeRecord(records[r])).append('\n');
                }
            }
        }
        tagText.setText(sb.toString());
    }

    /**
     * Text and URI records are shown as their text; others as MIME/external type and payload in
     * hexadecimal.
     */
    private static String describeRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // Status byte: bit 7 UTF-16, bits 0-5 length of the language code that follows.
            int languageLength = payload[0] & 0x3F;
            boolean utf16 = (payload[0] & 0x80) != 0;
            String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
            return "teksti \"" + text + "\"";
        }
        if (record.toUri() != null)
            return "URI " + record.toUri();
        String type = new String(record.getType(), StandardCharsets.US_ASCII);
        return "TNF " + record.getTnf() + " " + type + " " + toHex(payload);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
