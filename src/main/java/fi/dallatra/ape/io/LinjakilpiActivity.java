/*
 * Screen that sends one or two lines of text to a Bluetooth device whose address is kept in the
 * configuration under BT.Signboard. onCreate restores the last texts, prepares two colour
 * animations and starts the Bluetooth service. The settings menu opens a device picker, and its
 * result is saved and restarts the service. onSend frames the text between STX and ETX in
 * windows-1252 and starts the blinking. onClear sends a frame holding only the fixed prefix and
 * stops the blinking. onDestroy cancels both animations and closes the service.
 */
package fi.dallatra.ape.io;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;
import fi.dallatra.ape.bt.BluetoothActivity;
import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * kontrolloidaan linjakilpeä.
 */
public class LinjakilpiActivity extends Activity {

    private static final int ACTIVITYRESULT_BLUETOOTH = 1;
    /**
     * These are static so the last text outlives this activity instance and refills the fields in
     * onCreate.
     */
    private static String currentText1 = "";
    private static String currentText2 = "";
    /**
     * STX and ETX bracket every frame sent to the device, and CR separates the two text lines.
     */
    private final static int STX = 2;    // start of text
    private final static int ETX = 3;    // end of text
    private final static int CR = 13;
    private Logger log;
    private EditText etText1;
    private EditText etText2;
    private ValueAnimator colorAnim;
    private ValueAnimator colorAnim2;
    private BluetoothService btdevLinjakilpi = null;
    /**
     * Windows-1252 gives one byte per character, and String.getBytes replaces any character it
     * cannot map with the charset's replacement byte.
     */
    private Charset charset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_linjakilpi);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        log = Logger.getLogger("LKilpi");
        etText1 = (EditText)findViewById(R.id.linjakilpi_text1);
        etText2 = (EditText)findViewById(R.id.linjakilpi_text2);
        etText1.setText(currentText1);
        etText2.setText(currentText2);

        // Pulses the text colour between black and green, one second each way, with no end. It
        // runs from a successful onSend until onClear or onDestroy cancels it.
        colorAnim = ObjectAnimator.ofInt(findViewById(R.id.linjakilpi_text1), "textColor", Color.BLACK, Color.GREEN);
        colorAnim.setDuration(1000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);

        colorAnim2 = ObjectAnimator.ofInt(findViewById(R.id.linjakilpi_text2), "textColor", Color.BLACK, Color.GREEN);
        colorAnim2.setDuration(1000);
        colorAnim2.setEvaluator(new ArgbEvaluator());
        colorAnim2.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim2.setRepeatMode(ValueAnimator.REVERSE);

        // Any exception here is logged and shown as a toast telling the user to pick the sign in
        // settings. charset is assigned first, so it is set even when the Bluetooth setup fails.
        try {
            charset = Charset.forName("windows-1252");
            log.debug("BT.Signboard from conf: " + AppGlobals.Conf.optString("BT.Signboard"));
            btdevLinjakilpi = new BluetoothService("Linjakilpi");
            btdevLinjakilpi.start(AppGlobals.Conf.getString("BT.Signboard"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Kytke ensin linjakilpi valitsemalla Asetukset.", Toast.LENGTH_LONG).show();
            log.error("BT init", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_linjakilpi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_settings:
            {
                Intent bluetoothPickup = new Intent(getApplicationContext(), BluetoothActivity.class);
                // Tells the picker which kind of device is being chosen; the chosen address comes
                // back through onActivityResult.
                bluetoothPickup.putExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", getString(R.string.bluetooth_device_purpose_linjakilpi));
                startActivityForResult(bluetoothPickup, ACTIVITYRESULT_BLUETOOTH);
            }
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITYRESULT_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                String bluetoothAddress = data.getStringExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS");
                log.debug("Selected: "+bluetoothAddress);
                try {
                    // The address is stored and saved before the service restarts with it, so
                    // later onCreate calls use the same device. If a step throws, the steps after
                    // it are skipped and only the error is logged.
                    AppGlobals.Conf.put("BT.Signboard", bluetoothAddress);
                    AppGlobals.saveClientConf();
                    btdevLinjakilpi.start(bluetoothAddress);
                } catch (Exception jex) {
                    log.error("Error saving BT address: "+jex.getMessage());
                }
            }
        }
    }

    /**
     * Klikattiin buttonia.
     *
     * @param v View
     */
    public void onClear(View v) {
        // Nothing is sent while the device is not connected; a dialog is shown instead and the
        // fields keep their text.
        if (!btdevLinjakilpi.isEndPointConnected()) {
            ApeAndroid.showDialogOk(getString(R.string.error_title),
                                    getString(R.string.linjakilpi_error),
                                    this);
            return;
        }
        try {
            etText1.setText("");
            etText2.setText("");
            currentText1 = "";
            currentText2 = "";

            // With no text, the frame is STX, the prefix 5050- and ETX, so the logged size is 7
            // bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(STX);
            baos.write("5050-".getBytes(charset));
            baos.write(ETX);
            log.debug("send clear bytes: " + baos.size());
            btdevLinjakilpi.send(baos.toByteArray());
            // The animations stop only if send returned without throwing, but the fields and the
            // saved texts are cleared either way.
            colorAnim.cancel();
            colorAnim2.cancel();
       }catch(Exception e){
            log.error("onClear", e);
       }
    }

    /**
     * Klikattiin buttonia.
     *
     * @param v View
     */
    public void onSend(View v) {
        if (!btdevLinjakilpi.isEndPointConnected()) {
            ApeAndroid.showDialogOk(getString(R.string.error_title),
                                    getString(R.string.linjakilpi_error),
                                    this);
            return;
        }
        try {
            // The texts are saved before the empty check, so the static fields keep what was typed
            // even when nothing is sent.
            currentText1 = etText1.getText().toString();
            currentText2 = etText2.getText().toString();

            // The first line is required; text in the second line alone is never sent.
            if (currentText1.length() == 0) {
                Toast.makeText(getApplicationContext(), "Tekstikenttä on tyhjä!", Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(STX);
            baos.write("5050-".getBytes(charset));
            // The first line is already known to be non-empty, so this choice depends only on the
            // second line. For 12 and ABC the frame is STX, 5050-, 12, CR, ABC, ETX, which is 13
            // bytes. With an empty second line the CR is left out.
            if (currentText1.length() > 0 && currentText2.length() > 0) {
                baos.write(currentText1.getBytes(charset));
                baos.write(CR);
                baos.write(currentText2.getBytes(charset));
            } else if (currentText1.length() > 0) {
                baos.write(currentText1.getBytes(charset));
            }
            baos.write(ETX);
            log.debug("send bytes: " + baos.size());

            btdevLinjakilpi.send(baos.toByteArray());
            colorAnim.start();
            colorAnim2.start();
        } catch (Exception e) {
            // On failure the saved texts are reset, so the next onCreate shows empty fields even
            // though this screen still shows what was typed.
            currentText1 = "";
            currentText2 = "";
            log.error("onSend", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both animators are cancelled and the Bluetooth service is closed, releasing what
        // onCreate set up.
        colorAnim.cancel();
        colorAnim2.cancel();
        btdevLinjakilpi.close();
        log.debug("Linjakilpi vapautettu.");
    }
}
