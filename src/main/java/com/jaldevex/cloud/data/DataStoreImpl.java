/*
 * Sends both data-store calls through the inherited send helper, each with a path, method code 1,
 * the request's device list as the body, the callback and a Reader that turns the parsed reply and
 * its data part into the response object.
 */
package com.jaldevex.cloud.data;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.response.CloudDeviceResponse;
import com.jaldevex.cloud.device.state.DeviceStateRequest;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 *   POST bulk-device   [CloudDevice...] -> CloudDeviceResponse (each device as stored, with its status)
 *   POST device-state  [CloudDevice]    -> the status; statusMessage tells what the bridge was asked
 */
public class DataStoreImpl extends ServiceParser implements DataStore {

    @Override
    public ApiResult uploadDevices(DeviceRequest request, ResponseCallback callback) {
        // request.getDevices() is read before send runs, so a null request fails here with a
        // NullPointerException.
        return send(request, "bulk-device", 1, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                CloudDeviceResponse response = new CloudDeviceResponse(reply);
                response.setItems(items(data, CloudDevice.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult fetchDeviceState(DeviceStateRequest request, ResponseCallback callback) {
        return send(request, "device-state", 1, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                // The data part is ignored, so this reply carries no device items.
                return new ApiResponse(reply);
            }
        });
    }
}
