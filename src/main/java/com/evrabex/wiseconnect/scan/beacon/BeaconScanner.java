package com.evrabex.wiseconnect.scan.beacon;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

import java.util.ArrayList;

/**
 * Scans for the given beacons until stopped.
 */
public interface BeaconScanner {

    /**
     * @return 0 when started, 1000 when Bluetooth is off
     */
    int startScan(ArrayList<WiSeMeshBeacon> beacons, BeaconScanCallback callback);

    void stopScan(BeaconScanCallback callback);
}
