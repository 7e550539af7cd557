/*
 * Runs Bluetooth LE scans of the default adapter for two kinds of consumer at once: one
 * ScanCallback owner set by startScan, and any number of ScanListeners added by setScanListener.
 * Both are fed from the single leCallback. startLeScan starts the platform scan, sets scanState to
 * 1, records startTime and arms a Timer; when the Timer fires, the scan is stopped and the owner
 * and all listeners get onScanFinished. scanState, callback and listeners are shared between app
 * calls, platform callbacks and the Timer thread.
 */
package com.evrabex.wiseconnect.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.evrabex.wiseconnect.SdkConfig;
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps the LE scanner of the default adapter. A scan runs for the scan duration (the SDK scan
 * window unless set) and then reports onScanFinished. Results are handed on as the raw scan
 * record, unfiltered; each consumer checks the bytes it needs.
 */
public class BleScanner {

    final String logTag = "WiSe SDK : BleScanner";

    /**
     * Receives the results of one scan started with startScan.
     */
    public interface ScanCallback {
        void onScanFinished(long time);

        void onScanFailed(int errorCode);

        void onBatchScanResults(List<ScanResult> results);

        void onScanStopped(long time);

        void onScanResult(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord);
    }

    /**
     * Receives the results of the scan started with setScanListener.
     */
    public interface ScanListener {
        void onBatchResults(List<ScanResult> results);

        void onDeviceFound(BluetoothDevice bluetoothDevice, boolean isConnectible, int rssi, byte[] scanRecord);

        void onScanFinished(long time);

        void onScanFailed(int errorCode);

        void onScanStopped(long time);
    }

    Context context;
    BluetoothAdapter adapter;
    BluetoothLeScanner leScanner;
    ScanCallback callback;
    final ArrayList<ScanListener> listeners = new ArrayList<>();
    /**
     * Seconds from SdkConfig turned into milliseconds, for example 10 becomes 10000;
     * setScanDuration overrides it for later starts.
     */
    long scanDuration = SdkConfig.scanDurationSeconds.intValue() * 1000;
    long startTime;
    /**
     * 0 - idle, 1 - scanning.
     */
    int scanState = 0;
    Timer timer;

    /**
     * One callback object for the scanner's lifetime, so that stopScan(leCallback) names the same
     * registration that startScan made.
     */
    final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped, so every consumer receives a non-null
            // byte array.
            if (result == null || result.getScanRecord() == null)
                return;
            boolean connectable = result.isConnectable();
            byte[] scanRecord = result.getScanRecord().getBytes();
            // The owner is read into a local once, so a stopScan on another thread that clears the
            // field cannot null it between the check and the call.
            ScanCallback cb = callback;
            if (cb != null)
                cb.onScanResult(result.getDevice(), connectable, result.getRssi(), scanRecord);
            // Iterating a copy lets a listener add or remove itself from inside its callback.
            for (ScanListener listener : new ArrayList<>(listeners))
                listener.onDeviceFound(result.getDevice(), connectable, result.getRssi(), scanRecord);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            ScanCallback cb = callback;
            if (cb != null)
                cb.onBatchScanResults(results);
            for (ScanListener listener : new ArrayList<>(listeners))
                listener.onBatchResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error(logTag, "onScanFailed() : " + errorCode);
            // The state goes back to idle so that the next setScanListener or startScan starts the
            // platform scan again.
            scanState = 0;
            ScanCallback cb = callback;
            if (cb != null)
                cb.onScanFailed(errorCode);
            for (ScanListener listener : new ArrayList<>(listeners))
                listener.onScanFailed(errorCode);
        }
    };

    public BleScanner(Context context) {
        this.context = context;
        // When there is no BluetoothManager, the adapter stays null; isBluetoothEnabled is then
        // false and every start returns 1000.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null)
            adapter = manager.getAdapter();
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public int getScanState() {
        return scanState;
    }

    public boolean isScanning() {
        return scanState == 1;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    /**
     * Starts a scan reporting to the callback. Returns 0 when started, 1000 when Bluetooth is off.
     */
    public int startScan(ScanCallback callback) {
        // Replaces any earlier owner, which is not told; startLeScan then restarts the scan and
        // its timer.
        this.callback = callback;
        return startLeScan();
    }

    public void stopScan() {
        stopLeScan();
        ScanCallback cb = callback;
        // The field is cleared before notifying, so a callback that starts a new scan from
        // onScanStopped is not wiped out afterwards.
        callback = null;
        if (cb != null)
            cb.onScanStopped(System.currentTimeMillis());
        // Listeners are told too but stay registered; a later setScanListener or startScan reaches
        // them again.
        for (ScanListener listener : new ArrayList<>(listeners))
            listener.onScanStopped(System.currentTimeMillis());
    }

    public void stopScan(ScanCallback callback) {
        // Only the current owner, or anyone when there is no owner, may stop the scan; a stale
        // callback cannot end another caller's scan.
        if (this.callback == callback || this.callback == null)
            stopScan();
    }

    /**
     * Adds the listener and starts scanning if no scan runs.
     */
    public void setScanListener(ScanListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        // A listener that joins a running scan shares its remaining time; the timer is not
        // restarted.
        if (!isScanning()) {
            int code = startLeScan();
            // The failure is reported to this listener only, and it stays registered.
            if (code != 0)
                listener.onScanFailed(code);
        }
    }

    /**
     * Removes the listener; the scan stops when no listener or callback is left.
     */
    public void removeScanListener(ScanListener listener) {
        listeners.remove(listener);
        // The listener is told even if it was not registered; the scan keeps running while an
        // owner callback is set.
        if (listener != null)
            listener.onScanStopped(System.currentTimeMillis());
        if (listeners.isEmpty() && callback == null)
            stopLeScan();
    }

    private int startLeScan() {
        if (!isBluetoothEnabled()) {
            Logger.error(logTag, "startScan() : Bluetooth is not enabled. Please turn on Bluetooth");
            return 1000;
        }
        // Fetched on each start, because the adapter returns null when it is off.
        leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null)
            return 1000;
        // A running scan is stopped before the same leCallback is registered again.
        if (isScanning())
            leScanner.stopScan(leCallback);
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // No filters, so every advertisement in range arrives in low-latency mode.
        leScanner.startScan(null, settings, leCallback);
        scanState = 1;
        // DeviceScanner and StatusScanner subtract this to report elapsed times.
        startTime = System.currentTimeMillis();
        scheduleFinish();
        Logger.debug(logTag, "startScan() : scan started for " + scanDuration + " ms");
        return 0;
    }

    private void stopLeScan() {
        cancelTimer();
        // An exception from the platform stop is logged and swallowed, so scanState is still reset
        // below.
        if (scanState == 1 && leScanner != null) {
            try {
                leScanner.stopScan(leCallback);
            } catch (Exception e) {
                Logger.error(logTag, "stopScan() : " + e.getMessage());
            }
        }
        scanState = 0;
    }

    private void scheduleFinish() {
        cancelTimer();
        // A duration of 0 or less arms no timer, so the scan runs until it is stopped;
        // CommonScanManager relies on this.
        if (scanDuration <= 0)
            return;
        // Each scan gets a fresh Timer with its own thread; onScanFinished is delivered on that
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside its own task ends the Timer thread after this run; the
                // cancelTimer inside stopLeScan then finds null.
                cancelTimer();
                stopLeScan();
                long time = System.currentTimeMillis();
                // The owner is kept rather than cleared, so a later stopScan(callback) still
                // matches it and delivers onScanStopped.
                ScanCallback cb = callback;
                if (cb != null)
                    cb.onScanFinished(time);
                for (ScanListener listener : new ArrayList<>(listeners))
                    listener.onScanFinished(time);
            }
        }, scanDuration);
    }

    private void cancelTimer() {
        // Read and null before cancelling, so two calls cancel a given Timer only once.
        Timer t = timer;
        timer = null;
        if (t != null)
            t.cancel();
    }
}
