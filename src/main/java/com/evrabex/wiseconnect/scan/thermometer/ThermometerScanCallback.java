package com.evrabex.wiseconnect.scan.thermometer;

import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

import java.util.List;

/**
 * Receives thermometer readings as sensor scan results; as a ThermometerListener it is what
 * ScanManager.startScan takes, each ThermometerScanResult going to onScanResult.
 */
public interface ThermometerScanCallback extends ThermometerListener {

    void onScanStarted();

    void onScanFailed(int status);

    void onDeviceDiscovered(long deviceId);

    void onScanResult(WiSeSensorScanResult result);

    void onBatchScanResults(List<WiSeSensorScanResult> results);

    @Override
    default void onScanResult(ThermometerScanResult result) {
        onScanResult((WiSeSensorScanResult) result);
    }

    @Override
    default void onScanFinished(long time) {
    }

    @Override
    default void onScanStopped() {
    }

    @Override
    default void onScanStopped(long time) {
    }
}
