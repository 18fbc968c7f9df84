/*
 * Lists the paired Bluetooth devices and returns the chosen one's address to the caller. onCreate
 * builds the list view once, and onResume fills it through loadPairedDevices. The addresses list
 * and the adapter's rows are filled in the same order, so a tapped position maps straight to its
 * address. A row tap and the no-device button both end in answer, which sets the result and closes
 * the screen.
 */
package fi.dallatra.ape.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Picks one of the paired Bluetooth devices (receipt printer, line sign). Started for a result
 * with the String extra "BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE", the purpose shown to the
 * user. Answers RESULT_OK with "BluetoothActivity.RESULT_DEVICE_ADDRESS": the MAC address of the
 * chosen device, or "" when the user chose no device. Back gives RESULT_CANCELED.
 */
public class BluetoothActivity extends Activity {

    private static final String EXTRA_QUERY_DEVICE_TYPE = "BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE";
    private static final String RESULT_DEVICE_ADDRESS = "BluetoothActivity.RESULT_DEVICE_ADDRESS";

    private Logger log;
    /**
     * Index i holds the MAC address of adapter row i; the row text itself may also carry the name.
     */
    private final List<String> addresses = new ArrayList<String>();
    private ArrayAdapter<String> listAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bluetooth);
        log = Logger.getLogger("BTPick");

        String purpose = getIntent().getStringExtra(EXTRA_QUERY_DEVICE_TYPE);
        ((TextView) findViewById(R.id.bluetooth_purpose))
                .setText(getString(R.string.bluetooth_choose_device, purpose != null ? purpose : ""));

        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.bluetooth_device_list);
        emptyView = (TextView) findViewById(R.id.bluetooth_empty);
        // The list shows emptyView while the adapter has no rows, and loadPairedDevices sets its
        // text to give the reason.
        list.setEmptyView(emptyView);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answer(addresses.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a device paired in the system settings meanwhile shows up.
        loadPairedDevices();
    }

    private void loadPairedDevices() {
        // Both lists are cleared together before any early return, so they stay the same length
        // and stale rows never map to wrong addresses.
        addresses.clear();
        listAdapter.clear();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            emptyView.setText(R.string.bluetooth_not_available);
            return;
        }
        try {
            if (!adapter.isEnabled()) {
                emptyView.setText(R.string.bluetooth_disabled);
                return;
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    String name = device.getName();
                    addresses.add(device.getAddress());
                    // For a device named "Printer" the row reads "Printer" over its address on a
                    // second line; a null name gives the address alone.
                    listAdapter.add((name != null ? name + "\n" : "") + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // The lists gain one entry per device in step, so whatever was read before the
            // exception still lines up.
            log.error("Paired devices: " + e.getMessage());
        }
        // This is reached only when an adapter exists and is enabled, or the read failed, so the
        // text shows only when no rows were added.
        emptyView.setText(R.string.bluetooth_no_paired_devices);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The "no device" button: the caller turns the device off.
     */
    public void onNoneClicked(View v) {
        answer("");
    }

    /**
     * A no-device choice of "" also returns RESULT_OK, which keeps it apart from Back's
     * RESULT_CANCELED.
     */
    private void answer(String address) {
        log.debug("Chosen device: '" + address + "'");
        Intent result = new Intent();
        result.putExtra(RESULT_DEVICE_ADDRESS, address);
        setResult(RESULT_OK, result);
        finish();
    }
}
