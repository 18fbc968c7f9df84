package fi.dallatra.ape.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A serial port (RFCOMM, Serial Port Profile) client to one Bluetooth device given by its MAC
 * address: the receipt printer or the line sign.
 *
 * start() returns at once; a worker thread connects and keeps reconnecting every
 * RECONNECT_DELAY_MS while the device is away. Bytes sent while the first connection attempt is
 * under way are written once it succeeds, so "send right after start" works. Bytes sent while the
 * device is not reachable are dropped (logged): callers check isEndPointConnected() first when it
 * matters. No method throws a checked exception.
 */
public class BluetoothService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long RECONNECT_DELAY_MS = 10000;

    private final String name;
    private final Logger log;

    // One worker per start(); close() or a new start() ends it.
    private Worker worker = null;

    public BluetoothService(String name) {
        this.name = name;
        this.log = LogManager.getLogger("BT." + name);
    }

    /**
     * Connects to the device with this MAC address, dropping any earlier connection of this
     * service. An empty or malformed address leaves the service unconnected.
     */
    public synchronized void start(String address) {
        stopWorker();
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            log.warn(name + ": no valid device address '" + address + "', not connecting.");
            return;
        }
        worker = new Worker(address.toUpperCase());
        worker.start();
    }

    /**
     * Queues the bytes for the device. They are written in order by the worker thread.
     */
    public void send(byte[] data) {
        Worker w;
        synchronized (this) {
            w = worker;
        }
        if (data == null || data.length == 0)
            return;
        if (w == null) {
            log.warn(name + ": not started, " + data.length + " bytes dropped.");
            return;
        }
        w.enqueue(data);
    }

    public boolean isEndPointConnected() {
        Worker w;
        synchronized (this) {
            w = worker;
        }
        return w != null && w.connected;
    }

    public synchronized void close() {
        stopWorker();
    }

    private void stopWorker() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    private class Worker extends Thread {
        private final String address;
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        private volatile boolean running = true;
        private volatile boolean connected = false;
        // True until the first connection attempt has ended; bytes sent meanwhile wait for it.
        private volatile boolean firstAttempt = true;
        private BluetoothSocket socket = null;

        Worker(String address) {
            super("BT-" + name);
            this.address = address;
            setDaemon(true);
        }

        void enqueue(byte[] data) {
            if (connected || firstAttempt) {
                queue.add(data);
            } else {
                log.warn(name + ": " + address + " not connected, " + data.length + " bytes dropped.");
            }
        }

        void shutdown() {
            running = false;
            interrupt();
            closeSocket();
        }

        @Override
        public void run() {
            while (running) {
                if (!connect()) {
                    firstAttempt = false;
                    dropQueued();
                    if (!pause(RECONNECT_DELAY_MS))
                        break;
                    continue;
                }
                firstAttempt = false;
                try {
                    BluetoothSocket s;
                    synchronized (this) {
                        s = socket;
                    }
                    if (s == null)
                        throw new IOException("socket closed");
                    OutputStream out = s.getOutputStream();
                    while (running && connected) {
                        byte[] data = queue.take();
                        out.write(data);
                        out.flush();
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (IOException e) {
                    if (running)
                        log.warn(name + ": connection to " + address + " lost: " + e.getMessage());
                }
                connected = false;
                closeSocket();
                dropQueued();
                if (!pause(RECONNECT_DELAY_MS))
                    break;
            }
            connected = false;
            closeSocket();
            log.debug(name + ": worker for " + address + " ends.");
        }

        private boolean connect() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                log.error(name + ": this device has no Bluetooth.");
                return false;
            }
            BluetoothSocket s = null;
            try {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery slows a connection down.
                adapter.cancelDiscovery();
                synchronized (this) {
                    if (!running) {
                        s.close();
                        return false;
                    }
                    socket = s;
                }
                s.connect();
                if (!running)
                    return false;
                connected = true;
                startReader(s);
                log.info(name + ": connected to " + address);
                return true;
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                log.warn(name + ": connecting to " + address + " failed: " + e.getMessage());
                connected = false;
                closeSocket();
                return false;
            }
        }

        /**
         * Reads and discards what the device sends (printer status bytes); the end of the stream
         * tells that the device went away, which the writer alone would notice only on its next
         * write.
         */
        private void startReader(final BluetoothSocket s) throws IOException {
            final InputStream in = s.getInputStream();
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[256];
                    try {
                        while (in.read(buffer) >= 0) {
                            // discarded
                        }
                    } catch (IOException e) {
                        // the connection ended
                    }
                    if (running && connected) {
                        log.warn(name + ": " + address + " disconnected.");
                        connected = false;
                        // Wakes the writer from queue.take() so it reconnects.
                        Worker.this.interruptWriter();
                    }
                }
            }, "BT-" + name + "-reader");
            reader.setDaemon(true);
            reader.start();
        }

        private void interruptWriter() {
            closeSocket();
            // An empty chunk ends the writer's take(); the closed socket then fails the write.
            queue.add(new byte[0]);
        }

        private void dropQueued() {
            int bytes = 0;
            for (byte[] data : queue)
                bytes += data.length;
            queue.clear();
            if (bytes > 0)
                log.warn(name + ": " + address + " not connected, " + bytes + " bytes dropped.");
        }

        private boolean pause(long ms) {
            try {
                Thread.sleep(ms);
                return running;
            } catch (InterruptedException e) {
                return false;
            }
        }

        private synchronized void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
                socket = null;
            }
        }
    }
}
