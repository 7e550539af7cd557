package com.evrabex.wiseconnect.scan.mesh;

import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

import java.util.ArrayList;

/**
 * Scans for the given beacons until stopped.
 */
public interface MeshScanner {

    /**
     * @return 0 when started, 1000 when Bluetooth is off
     */
    int startScan(ArrayList<WiSeMeshBeacon> beacons, MeshScanListener listener);

    void stop(MeshScanListener listener);
}
