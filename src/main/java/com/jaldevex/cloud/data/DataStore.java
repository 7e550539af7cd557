package com.jaldevex.cloud.data;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.state.DeviceStateRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Bulk device upload for an organization, and the request that a device's firmware be updated
 * through the organization's bridge.
 */
public interface DataStore {

    ApiResult uploadDevices(DeviceRequest request, ResponseCallback callback);

    ApiResult fetchDeviceState(DeviceStateRequest request, ResponseCallback callback);
}
