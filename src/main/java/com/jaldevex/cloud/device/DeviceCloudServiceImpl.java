/*
 * Maps each device call onto the inherited send helper with a path, a method code, a body and a
 * Reader. The codes line up with the list above: 1 for POST, 2 for PUT, 4 for DELETE and 0 for the
 * GET pull, so two calls on the same path, such as update and delete on device/1, differ only in
 * that code. The body is the request's device list, or null for the pull. Each Reader gets the
 * parsed reply and its data part and builds the typed response, mostly by converting the data part
 * into CloudDevice items.
 */
package com.jaldevex.cloud.device;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.device.add.DeviceAddResponse;
import com.jaldevex.cloud.device.batch.DeviceBatchRequest;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.delete.DeviceDeleteResponse;
import com.jaldevex.cloud.device.group.DeviceGroupRequest;
import com.jaldevex.cloud.device.level.DeviceLevelRequest;
import com.jaldevex.cloud.device.list.DeviceResponse;
import com.jaldevex.cloud.device.response.CloudDeviceResponse;
import com.jaldevex.cloud.device.update.DeviceUpdateResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 * Devices travel as a JSON array of CloudDevice; replies list each device as stored, with its
 * per-item status.
 *   POST   device                  new devices            -> DeviceAddResponse
 *   PUT    device/1                edited devices         -> DeviceUpdateResponse (a CloudDeviceResponse)
 *   DELETE device/1                deleted devices        -> DeviceDeleteResponse [{id,status}]
 *   POST   device-registration     devices to register   -> CloudDeviceResponse
 *   PUT    device-group/1          devices' group links   -> CloudDeviceResponse
 *   GET    device/1?start=&limit=  pull                   -> DeviceResponse {deviceCount,totalCount,deviceDetails}
 */
public class DeviceCloudServiceImpl extends ServiceParser implements DeviceCloudService {

    @Override
    public ApiResult registerDevices(DeviceBatchRequest request, ResponseCallback callback) {
        return send(request, "device-registration", 1, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                CloudDeviceResponse response = new CloudDeviceResponse(reply);
                response.setItems(items(data, CloudDevice.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult updateDevice(DeviceRequest request, ResponseCallback callback) {
        return send(request, "device/1", 2, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DeviceUpdateResponse response = new DeviceUpdateResponse(reply);
                response.setItems(items(data, CloudDevice.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult addDevices(DeviceRequest request, ResponseCallback callback) {
        return send(request, "device", 1, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DeviceAddResponse response = new DeviceAddResponse(reply);
                response.setItems(items(data, CloudDevice.class));
                return response;
            }
        });
    }

    @Override
    public ApiResult fetchDevices(DeviceLevelRequest request, ResponseCallback callback) {
        // The pull sends no body and appends what page builds from the request's target id and
        // level, the start and limit query shown above.
        return send(request, "device/1" + page(request.getTargetId(), request.getLevel()), 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DeviceResponse response = new DeviceResponse(reply);
                // The device list and total only come from a data part that is a JSON object; any
                // other shape leaves both setters uncalled.
                if (data instanceof JSONObject) {
                    // opt gives null for a missing deviceDetails key and optInt gives 0 for a
                    // missing or non-numeric totalCount; for example
                    // {deviceCount:2,totalCount:40,deviceDetails:[two devices]} yields 2 items and
                    // a total of 40, with deviceCount not read.
                    response.setItems(items(((JSONObject) data).opt("deviceDetails"), CloudDevice.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult deleteDevice(DeviceRequest request, ResponseCallback callback) {
        return send(request, "device/1", 4, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DeviceDeleteResponse response = new DeviceDeleteResponse(reply);
                // Delete replies list {id,status} pairs rather than devices, so deletedIds is used
                // instead of items.
                response.setItems(deletedIds(data));
                return response;
            }
        });
    }

    @Override
    public ApiResult updateDeviceGroups(DeviceGroupRequest request, ResponseCallback callback) {
        // Same method code as updateDevice but a different path, and the reply is a plain
        // CloudDeviceResponse.
        return send(request, "device-group/1", 2, request.getDevices(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                CloudDeviceResponse response = new CloudDeviceResponse(reply);
                response.setItems(items(data, CloudDevice.class));
                return response;
            }
        });
    }
}
