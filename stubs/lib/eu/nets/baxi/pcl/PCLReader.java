/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.pcl), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls.
 */
package eu.nets.baxi.pcl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired payment terminals and chooses the one BaxiCtrl.open() talks to. The terminal
 * of this stand-in is simulated (see BaxiCtrl), so exactly one terminal is "paired": a Bluetooth
 * device with the address SIMULATED_TERMINAL_ADDRESS, on any device that has Bluetooth.
 */
public class PCLReader {
    public static final String SIMULATED_TERMINAL_ADDRESS = "02:00:00:BA:C5:01";

    // The reader BaxiCtrl.open() uses; null until setCurrentReader succeeds.
    private static volatile String currentReader = null;

    public PCLReader(Context context) {
    }

    /**
     * The paired terminals: the simulated one, or none when this device has no Bluetooth.
     */
    public List<PCLDevice> getPairedReaders() {
        List<PCLDevice> readers = new ArrayList<PCLDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            readers.add(new PCLDevice(adapter.getRemoteDevice(SIMULATED_TERMINAL_ADDRESS)));
        return readers;
    }

    /**
     * Chooses the terminal by its Bluetooth address; false when no paired terminal has it.
     */
    public boolean setCurrentReader(String btAddress) {
        for (PCLDevice reader : getPairedReaders()) {
            if (reader.getDevice().getAddress().equalsIgnoreCase(btAddress)) {
                currentReader = reader.getDevice().getAddress();
                return true;
            }
        }
        return false;
    }

    /** The chosen terminal's address, for BaxiCtrl.open(); null when none was chosen. */
    public static String getCurrentReader() {
        return currentReader;
    }
}
