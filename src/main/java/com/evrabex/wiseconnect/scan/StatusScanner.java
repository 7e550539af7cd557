/*
 * Shares one BleScanner among status listeners. Unlike SharedBleScanner, every startScan restarts
 * the scan and its timer. Each record is checked once with hasWiSeData and handed to a snapshot of
 * the listeners. When the timer fires, each listener gets the elapsed time once and is removed.
 * stopScan removes a single listener and ends the scan when none are left.
 */
package com.evrabex.wiseconnect.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evrabex.wiseconnect.WiseConnect;

import java.util.ArrayList;
import java.util.List;

/**
 * Short scans for status packets. Every listener gets every record, with hasWiSeData telling
 * whether the manufacturer data carries one of the SDK's manufacturer ids.
 */
public class StatusScanner {

    public interface ScanListener {
        void onScanFinished(long timeTakenForScanning);

        void onScanResult(BluetoothDevice bleDevice, boolean hasWiSeData, int rssi, byte[] payload);

        void onScanFailed(int errorValue);

        void onScanStopped(long timeTakenForScanning);

        void onBatchScanResults(List<ScanResult> beaconScanResults);
    }

    final BleScanner scanner;
    final ArrayList<ScanListener> listeners = new ArrayList<>();
    /**
     * Milliseconds; 0 or less makes the scan run until the last listener stops it.
     */
    long scanDuration;

    final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        @Override
        public void onScanFinished(long time) {
            ArrayList<ScanListener> finished;
            // The list is copied and cleared under the lock, so each listener gets one
            // onScanFinished and has to call startScan again for a new scan.
            synchronized (StatusScanner.this) {
                finished = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (ScanListener listener : finished)
                listener.onScanFinished(time - scanner.startTime);
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (ScanListener listener : snapshot())
                listener.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanListener listener : snapshot())
                listener.onBatchScanResults(results);
        }

        @Override
        public void onScanStopped(long time) {
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord) {
            // Computed once per record rather than once per listener.
            boolean hasWiSeData = hasWiSeData(scanRecord);
            for (ScanListener listener : snapshot())
                listener.onScanResult(bluetoothDevice, hasWiSeData, rssi, scanRecord);
        }
    };

    public StatusScanner(Context context) {
        scanner = new BleScanner(context);
    }

    private synchronized ArrayList<ScanListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * Company id at record bytes 5-6 (little-endian), after the flags and the AD header.
     */
    static boolean hasWiSeData(byte[] scanRecord) {
        // Records shorter than 8 bytes are treated as carrying no SDK data.
        if (scanRecord == null || scanRecord.length < 8)
            return false;
        // For example, byte 5 = 0x34 and byte 6 = 0x12 give the id 0x1234.
        int id = (scanRecord[5] & 0xFF) | (scanRecord[6] & 0xFF) << 8;
        for (int manufacturerId : WiseConnect.getManufacturerIds())
            if (manufacturerId == id)
                return true;
        return false;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public boolean isScanning() {
        return scanner.isScanning();
    }

    /**
     * Adds the listener and (re)starts the scan for the scan duration. Returns 0, or 1000 when
     * Bluetooth is off.
     */
    public synchronized int startScan(ScanListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        // Each call restarts the scan, which resets startTime and the timer, so listeners already
        // waiting are also given the new full duration.
        scanner.setScanDuration(scanDuration);
        int status = scanner.startScan(scanCallback);
        // The listener stays registered after a failure.
        if (status != 0)
            listener.onScanFailed(status);
        return status;
    }

    /**
     * Removes the listener and tells it; the scan stops with the last listener.
     */
    public synchronized void stopScan(ScanListener listener) {
        // Only a listener that was registered is told; its elapsed time is counted from the latest
        // restart.
        if (listeners.remove(listener)) {
            long time = System.currentTimeMillis() - scanner.startTime;
            listener.onScanStopped(time);
        }
        // The onScanStopped this triggers on scanCallback is ignored there.
        if (listeners.isEmpty())
            scanner.stopScan(scanCallback);
    }
}
