package com.evrabex.wiseconnect.scan.thermometer;

/**
 * Scans for thermometer advertisements (record type 0x25).
 */
public interface ScanManager {

    /**
     * @return 0 when started, 106 without a context
     */
    int startScan(ThermometerListener listener);

    /**
     * @return 0 when stopped, 106 without a context
     */
    int stopScan(ThermometerListener listener);
}
