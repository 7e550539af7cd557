/*
 * Runs one scan for one caller at a time over a private BleScanner. Every record is passed on with
 * a flag from StatusScanner.hasWiSeData. The scan ends in exactly one of two ways: onScanTimeout
 * when the BleScanner timer fires, or onNormalScanFinished with the elapsed milliseconds when the
 * caller stops it.
 */
package com.evrabex.wiseconnect.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.List;

/**
 * Scans for a device until the callback stops the scan or the scan timeout runs out, which is
 * reported as onScanTimeout. Every record goes to onDeviceFound; filtered tells whether it carries
 * one of the SDK's manufacturer ids.
 */
public class DeviceScanner {

    public interface ScanCallback {
        void onScanTimeout(long callBackSetTime);

        void onNormalScanFinished(long normalScanDuration);

        void onScanFailed(int errorCode);

        void onDeviceFound(BluetoothDevice device, boolean filtered, int rssi, byte[] scanRecord);

        void onBatchScanResults(List<ScanResult> results);
    }

    final BleScanner scanner;
    /**
     * Milliseconds, passed to BleScanner as its duration and echoed back in onScanTimeout; 0 makes
     * the scan run until stopped.
     */
    long scanTimeout;
    ScanCallback callback;

    final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        @Override
        public void onScanFinished(long time) {
            ScanCallback cb = callback;
            // Clearing before notifying means the caller gets either the timeout or the normal
            // finish, never both.
            callback = null;
            if (cb != null)
                cb.onScanTimeout(scanTimeout);
        }

        @Override
        public void onScanFailed(int errorCode) {
            ScanCallback cb = callback;
            if (cb != null)
                cb.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            ScanCallback cb = callback;
            if (cb != null)
                cb.onBatchScanResults(results);
        }

        @Override
        public void onScanStopped(long time) {
            ScanCallback cb = callback;
            callback = null;
            if (cb != null)
                cb.onNormalScanFinished(time - scanner.startTime);
        }

        @Override
        public void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord) {
            ScanCallback cb = callback;
            if (cb != null)
                cb.onDeviceFound(bluetoothDevice, StatusScanner.hasWiSeData(scanRecord), rssi, scanRecord);
        }
    };

    public DeviceScanner(Context context) {
        scanner = new BleScanner(context);
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    /**
     * Returns 0 when started, 1000 when Bluetooth is off (also reported through onScanFailed).
     */
    public int startScan(ScanCallback callback) {
        this.callback = callback;
        scanner.setScanDuration(scanTimeout);
        int status = scanner.startScan(scanCallback);
        // BleScanner does not report 1000 itself, so the caller hears of the failure once, here.
        if (status != 0 && callback != null)
            callback.onScanFailed(status);
        return status;
    }

    public void stopScan(ScanCallback callback) {
        // A callback other than the current one cannot stop the scan.
        if (this.callback == callback)
            scanner.stopScan(scanCallback);
    }
}
