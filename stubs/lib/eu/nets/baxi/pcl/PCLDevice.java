/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.pcl), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls.
 */
package eu.nets.baxi.pcl;

import android.bluetooth.BluetoothDevice;

/** A payment terminal paired over Bluetooth. */
public class PCLDevice {
    private final BluetoothDevice device;

    public PCLDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
