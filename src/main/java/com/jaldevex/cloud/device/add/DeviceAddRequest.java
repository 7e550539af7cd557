package com.jaldevex.cloud.device.add;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * Devices added offline, pushed to the cloud.
 */
public class DeviceAddRequest extends DeviceRequest {
}
