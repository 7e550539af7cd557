package com.jaldevex.cloud.device.update;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * Devices edited offline, pushed to the cloud.
 */
public class DeviceUpdateRequest extends DeviceRequest {
}
