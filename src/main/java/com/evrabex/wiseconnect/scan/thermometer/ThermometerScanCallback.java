package com.evrabex.wiseconnect.scan.thermometer;

import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

import java.util.List;

/**
 * Receives thermometer readings as sensor scan results.
 */
public interface ThermometerScanCallback {

    void onScanStarted();

    void onScanFailed(int status);

    void onDeviceDiscovered(long deviceId);

    void onScanResult(WiSeSensorScanResult result);

    void onBatchScanResults(List<WiSeSensorScanResult> results);
}
