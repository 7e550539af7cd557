package com.jaldevex.cloud.device.group;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * Devices whose group links are pushed to the cloud.
 */
public class DeviceGroupRequest extends DeviceRequest {
}
