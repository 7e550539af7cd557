package com.evrabex.wiseconnect.devices.config;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DeviceConfiguration;
import com.evrabex.wiseconnect.model.AdvertiseError;

import java.util.List;

/**
 * Result of a device configuration request (parameter set 546, parameter query 547): started,
 * failed with an error and the operation code, the device's sync results, or a retry.
 */
public interface ConfigurationCallback {

    void onStart(WiSeMeshDevice device, DeviceConfiguration.DeviceSyncResult result);

    void onError(WiSeMeshDevice device, AdvertiseError error, int operationCode);

    void onSuccess(WiSeMeshDevice device, List<DeviceConfiguration.DeviceSyncResult> results);

    void onRetry(WiSeMeshDevice device, DeviceConfiguration.DeviceSyncResult result);
}
