package com.jaldevex.cloud.device.delete;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * Devices deleted offline, pushed to the cloud.
 */
public class DeviceDeleteRequest extends DeviceRequest {
}
