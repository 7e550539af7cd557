package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

import java.util.ArrayList;

/**
 * Scans for the data packets of the given sensors.
 */
public interface SensorScanner {

    /**
     * @return 0 when started, 105 for an empty device list, 106 without a context
     */
    int startScan(ArrayList<WiSeMeshDevice> devices, SensorScanCallback callback);

    /**
     * @return 0 when stopped, 105 when the callback runs no scan
     */
    int stopScan(SensorScanCallback callback);
}
