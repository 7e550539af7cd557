package com.jaldevex.cloud.ota;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Cloud calls for firmware OTA. OtaService throws on a null request or callback instead of
 * returning an ApiResult.
 */
public interface OtaApi {
    /**
     * Send a firmware OTA request for a process and stop type
     *
     * @param request         request parameters
     * @param responseHandler callback
     * @return ApiResult object containing response/error details
     */
    ApiResult checkFirmwareOta(FirmwareOtaRequest request, ResponseCallback responseHandler);

/**
 * Fetch OTA  Progress Status
 *
 * @param request         request parameters
 * @param responseHandler callback
 * @return ApiResult object containing response/error details
 */
ApiResult fetchOtaProgress(OtaProgressRequest request, ResponseCallback responseHandler);

}
