package com.jaldevex.cloud.device.update;

import com.jaldevex.cloud.device.response.CloudDeviceResponse;

import org.json.JSONObject;

/**
 * Reply to a device update: the devices as the cloud stored them (getDevices), each with its
 * per-item status.
 */
public class DeviceUpdateResponse extends CloudDeviceResponse {

    public DeviceUpdateResponse(JSONObject json) {
        super(json);
    }
}
