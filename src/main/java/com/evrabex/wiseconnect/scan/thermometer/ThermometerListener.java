package com.evrabex.wiseconnect.scan.thermometer;

/**
 * Receives the results of a thermometer scan.
 */
public interface ThermometerListener {

    void onScanResult(ThermometerScanResult result);

    void onScanFailed(int errorCode);

    void onScanFinished(long time);

    /**
     * Called by stopScan before the subscription is removed.
     */
    void onScanStopped();

    /**
     * Called when the subscription has been removed.
     */
    void onScanStopped(long time);
}
