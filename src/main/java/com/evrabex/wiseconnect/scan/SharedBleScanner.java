/*
 * Shares one BleScanner among several callbacks. Records, batches and failures go to a snapshot of
 * the callbacks taken under the object's lock, and the callbacks are invoked outside it. The
 * timeout hands onScanTimeout to each callback once and empties the list, so after a timeout every
 * callback has to call addCallback again. The timeout value applies only when a scan starts.
 */
package com.evrabex.wiseconnect.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner shared by several callbacks: the first callback added starts the scan, removing the
 * last one stops it, and the scan timeout ends it for all with onScanTimeout.
 */
public class SharedBleScanner {

    public interface ScanCallback {
        void onScanFailed(int status);

        void onScanTimeout(long scanTimeoutMillis);

        void onScanInterval(long stayInterval);

        void onBatchScanResults(List<ScanResult> scanResults);

        void onDeviceFound(BluetoothDevice device, boolean isConnectable, int rssi, byte[] scanRecord);
    }

    final BleScanner scanner;
    final ArrayList<ScanCallback> callbacks = new ArrayList<>();
    long scanTimeout;

    final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        @Override
        public void onScanFinished(long time) {
            ArrayList<ScanCallback> finished;
            // The list is copied and cleared under the lock, so each callback gets the timeout
            // once; one that calls addCallback from onScanTimeout starts a new scan instead of
            // being cleared.
            synchronized (SharedBleScanner.this) {
                finished = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (ScanCallback cb : finished)
                cb.onScanTimeout(scanTimeout);
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (ScanCallback cb : snapshot())
                cb.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanCallback cb : snapshot())
                cb.onBatchScanResults(results);
        }

        // Left empty because the scan stops only from removeCallback, once no callback is left to
        // tell.
        @Override
        public void onScanStopped(long time) {
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord) {
            for (ScanCallback cb : snapshot())
                cb.onDeviceFound(bluetoothDevice, isConnectible, rssi, scanRecord);
        }
    };

    public SharedBleScanner(Context context) {
        scanner = new BleScanner(context);
    }

    private synchronized ArrayList<ScanCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public boolean isScanning() {
        return scanner.isScanning();
    }

    public synchronized void addCallback(ScanCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        // A callback that joins a running scan shares its remaining time; the duration is set only
        // on a fresh start.
        if (!scanner.isScanning()) {
            scanner.setScanDuration(scanTimeout);
            int status = scanner.startScan(scanCallback);
            // Only the new callback hears of the failure, and it stays in the list.
            if (status != 0)
                callback.onScanFailed(status);
        }
    }

    public synchronized void removeCallback(ScanCallback callback) {
        callbacks.remove(callback);
        // scanCallback is BleScanner's owner, so this stop matches it.
        if (callbacks.isEmpty())
            scanner.stopScan(scanCallback);
    }
}
