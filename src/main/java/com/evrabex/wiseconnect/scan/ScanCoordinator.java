package com.evrabex.wiseconnect.scan;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.scan.statusscan.ScanController;
import com.evrabex.wiseconnect.scan.statusscan.StatusScanCallback;
import com.evrabex.wiseconnect.scan.statusscan.StatusScanManager;
import com.evrabex.wiseconnect.scan.statusscan.StatusScanSubscriber;

/**
 * Status scans of single devices over StatusScanManager: startScan subscribes the callback and
 * arms the status timeout, stopScan removes the subscription.
 */
public class ScanCoordinator implements ScanController {

    final Context context;
    final StatusScanManager manager;

    public ScanCoordinator(Context context) {
        this.context = context;
        this.manager = new StatusScanManager(context);
    }

    @Override
    public int startScan(WiSeMeshDevice device, StatusScanCallback scanCallback) {
        return manager.startStatusScan(device, scanCallback);
    }

    /**
     * Returns 0 when the subscription was removed, 105 when there was none.
     */
    @Override
    public int stopScan(WiSeMeshDevice device, StatusScanCallback scanCallback) {
        return StatusScanSubscriber.getInstance(context).removeSubscriber(device, scanCallback) != null ? 0 : 105;
    }
}
