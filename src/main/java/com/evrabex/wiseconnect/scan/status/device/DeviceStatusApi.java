package com.evrabex.wiseconnect.scan.status.device;

import com.evrabex.wiseconnect.model.OperationResult;

/**
 * Device status scans, see {@link DeviceStatusScanner}.
 */
public interface DeviceStatusApi {

    OperationResult startScan(WiSeDeviceStatusScanData scanData, DeviceStatusScanCallback callback);
}
