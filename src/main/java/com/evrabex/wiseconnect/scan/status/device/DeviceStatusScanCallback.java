package com.evrabex.wiseconnect.scan.status.device;

import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Result of a device status scan.
 */
public interface DeviceStatusScanCallback {

    /**
     * @param scanData the scan that finished
     * @param error    null when the status packet was received, else the reason
     */
    void onDeviceStatusScanComplete(WiSeDeviceStatusScanData scanData, AdvertiseError error);

    void onScanStopped(WiSeDeviceStatusScanData scanData);
}
