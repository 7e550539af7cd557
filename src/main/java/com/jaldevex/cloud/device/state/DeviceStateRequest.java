package com.jaldevex.cloud.device.state;

import com.jaldevex.cloud.device.common.DeviceRequest;

/**
 * A device whose state (firmware update through the bridge) is asked of the cloud.
 */
public class DeviceStateRequest extends DeviceRequest {
}
