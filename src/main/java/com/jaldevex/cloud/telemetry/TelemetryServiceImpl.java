/*
 * Sends telemetry through the inherited send in two ways: a remote operation goes as a JSON object
 * built field by field, and a sync goes as a map holding the queued operations. Each method
 * returns send's ApiResult, and its Reader turns the reply into an ApiResponse or a SyncResponse.
 */
package com.jaldevex.cloud.telemetry;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.CloudOperation;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.operation.request.RemoteOperationRequest;
import com.jaldevex.cloud.telemetry.sync.SyncRequest;
import com.jaldevex.cloud.telemetry.sync.SyncResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 *   POST remote-operation  {type,id,operation,intensity,rgb,secondaryLevel,sensorValue}
 *                          -> Data {operationId,status}
 *   POST operation-sync    {operations:[CloudOperation...]}
 *                          -> Data {operations:[{deviceId,groupDevice,timeStamp,status}]}: the ones taken
 */
public class TelemetryServiceImpl extends ServiceParser implements TelemetryService {

    @Override
    public ApiResult sendRemoteOperation(RemoteOperationRequest request, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", request.getType());
            body.put("id", request.getId());
            body.put("operation", request.getOperation());
            body.put("intensity", request.getIntensity());
            body.put("rgb", request.getRgb());
            body.put("secondaryLevel", request.getSecondaryLevel());
            body.put("sensorValue", request.getSensorValue());
        } catch (JSONException e) {
            // A failed put returns the error result from buildErrorResult, with -100 and the
            // exception message, and nothing is sent.
            return buildErrorResult(-100, e.getLocalizedMessage());
        }
        return send(request, "remote-operation", 1, body.toString(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                // The generic ApiResponse built from the whole reply is enough for this call; no
                // subtype is used.
                return new ApiResponse(reply);
            }
        });
    }

    @Override
    public ApiResult syncOperations(SyncRequest request, ResponseCallback callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("operations", request.getOperations());
        // Unlike sendRemoteOperation, the body reaches send as a map, not as a JSON string.
        return send(request, "operation-sync", 1, body, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SyncResponse response = new SyncResponse(reply);
                // When Data is not an object, the response keeps the empty operations list that
                // SyncResponse starts with.
                if (data instanceof JSONObject)
                    response.setOperations(items(((JSONObject) data).opt("operations"), CloudOperation.class));
                return response;
            }
        });
    }
}
