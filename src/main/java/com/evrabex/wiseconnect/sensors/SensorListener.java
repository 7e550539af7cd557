package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * Entry of one sensor in the shared scan registry (SensorScanSubscriber).
 */
public interface SensorListener {

    void onScanResult(WiSeSensorScanResult result);

    void onScanStopped(WiSeMeshDevice device);
}
