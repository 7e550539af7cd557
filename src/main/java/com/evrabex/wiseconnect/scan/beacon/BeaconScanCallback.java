package com.evrabex.wiseconnect.scan.beacon;

import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;

/**
 * Receives the detections of a beacon scan.
 */
public interface BeaconScanCallback {

    void onScanStarted();

    void onScanFailed(int errorCode);

    void onBeaconFound(WiSeBeaconScanResult scanResult);
}
