package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.OperationResult;

/**
 * Device-level operations that are not tied to one device object: switching a device's
 * connectable mode on (operation 4) or off (operation 5).
 */
public interface DeviceManager {

    OperationResult enableConnectable(WiSeMeshDevice device, DeviceOperationCallback callback);

    OperationResult disableConnectable(WiSeMeshDevice device, DeviceOperationCallback callback);
}
