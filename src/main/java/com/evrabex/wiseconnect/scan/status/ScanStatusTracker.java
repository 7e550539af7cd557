package com.evrabex.wiseconnect.scan.status;

import android.content.Context;

import com.evrabex.wiseconnect.scan.statusscan.StatusScanManager;

/**
 * Tells how many status scans are waiting for their status packet.
 */
public class ScanStatusTracker<T> {

    final StatusScanManager manager;

    public ScanStatusTracker(Context context) {
        manager = new StatusScanManager(context);
    }

    /**
     * Status subscribers with a callback; entries older than 1500 ms are dropped first.
     */
    public int getActiveScanCount() {
        return manager.countActiveScans();
    }
}
