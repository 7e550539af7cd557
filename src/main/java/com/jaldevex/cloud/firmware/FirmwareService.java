package com.jaldevex.cloud.firmware;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Asks the cloud whether a newer firmware image exists for a device.
 */
public interface FirmwareService {

    ApiResult checkVersion(DeviceRequest request, ResponseCallback callback);
}
