/*
 * Each call takes a typed request and a ResponseCallback and returns an ApiResult; all but
 * fetchDevices carry a device list, while the pull is driven by a level request.
 */
package com.jaldevex.cloud.device;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.device.batch.DeviceBatchRequest;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.group.DeviceGroupRequest;
import com.jaldevex.cloud.device.level.DeviceLevelRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The cloud's device calls: push of new, edited and deleted devices, registration, group links,
 * and the device pull.
 */
public interface DeviceCloudService {

    /**
     * Takes a DeviceBatchRequest, a DeviceRequest subtype, to register many devices in one call.
     */
    ApiResult registerDevices(DeviceBatchRequest request, ResponseCallback callback);

    ApiResult updateDevice(DeviceRequest request, ResponseCallback callback);

    ApiResult addDevices(DeviceRequest request, ResponseCallback callback);

    ApiResult fetchDevices(DeviceLevelRequest request, ResponseCallback callback);

    ApiResult deleteDevice(DeviceRequest request, ResponseCallback callback);

    ApiResult updateDeviceGroups(DeviceGroupRequest request, ResponseCallback callback);
}
