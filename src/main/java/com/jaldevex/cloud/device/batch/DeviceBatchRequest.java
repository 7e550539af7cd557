package com.jaldevex.cloud.device.batch;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * Devices to register with the cloud in one call.
 */
public class DeviceBatchRequest extends DeviceRequest {
}
