/*
 * Lets a sensor scanner report to one listener when a scan starts or fails, each sensor it finds,
 * and readings one at a time or in batches.
 */
package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.List;

/**
 * Receives the readings of a sensor scan.
 */
public interface SensorScanCallback {

    void onScanStarted();

    void onScanFailed(int status);

    void onDeviceDiscovered(WiSeMeshDevice device);

    void onScanResult(WiSeSensorScanResult result);

    void onBatchScanResults(List<WiSeSensorScanResult> results);
}
