package com.evrabex.wiseconnect.scan.mesh;

import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;

/**
 * Receives the detections of a mesh beacon scan.
 */
public interface MeshScanListener {

    void onStart();

    void onScanResult(WiSeBeaconScanResult scanResult);

    void onError(int errorCode);
}
