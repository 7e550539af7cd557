/*
 * Sends sensor-link calls through the inherited send method and turns each reply into a typed
 * response. The pull builds its path from the request's cursor and page size and reads an object
 * holding sensorDetails and totalCount. Both pushes share one helper that sends the request's
 * association list as the body and reads the reply data as an array of stored links. The method
 * codes 0, 1 and 2 pick the call's method.
 */
package com.jaldevex.cloud.sensor;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.sensor.association.SensorAssociationRequest;
import com.jaldevex.cloud.sensor.association.SensorItem;
import com.jaldevex.cloud.sensor.level.SensorLevelRequest;
import com.jaldevex.cloud.sensor.list.SensorResponse;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 * Sensor links. Pushes are JSON arrays of SensorAssociationItem (field names are the keys); the reply
 * echoes each link as stored, with sensorAssociationId and its per-item status.
 *   GET  sensor-association/1?start=&limit=  pull          -> sensor.list.SensorResponse {sensorCount,totalCount,sensorDetails}
 *   POST sensor-association                  links added   -> sensor.association.SensorResponse
 *   PUT  sensor-association/1                links removed -> sensor.association.SensorResponse
 */
public class SensorServiceImpl extends ServiceParser implements SensorService {

    @Override
    public ApiResult fetchSensorAssociations(SensorLevelRequest request, ResponseCallback callback) {
        // The cursor and page size are appended to the path through page, and the body is null
        // because a pull sends none.
        return send(request, "sensor-association/1" + page(request.getTimestamp(), request.getLimit()), 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SensorResponse response = new SensorResponse(reply);
                // Only an object payload is read; any other data leaves the response with its
                // empty item list and a total of 0, and optInt also yields 0 when totalCount is
                // absent.
                if (data instanceof JSONObject) {
                    // The fully qualified model.SensorItem is needed because the imported
                    // SensorItem is the push-reply type.
                    response.setItems(items(((JSONObject) data).opt("sensorDetails"), com.jaldevex.cloud.sensor.model.SensorItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult addAssociations(SensorAssociationRequest request, ResponseCallback callback) {
        return push(request, "sensor-association", 1, callback);
    }

    @Override
    public ApiResult updateAssociations(SensorAssociationRequest request, ResponseCallback callback) {
        return push(request, "sensor-association/1", 2, callback);
    }

    private ApiResult push(SensorAssociationRequest request, String path, int method, ResponseCallback callback) {
        return send(request, path, method, request.getAssociations(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                com.jaldevex.cloud.sensor.association.SensorResponse response =
                        new com.jaldevex.cloud.sensor.association.SensorResponse(reply);
                // Unlike the pull, the data is handed to items as is, with no type check.
                response.setItems(items(data, SensorItem.class));
                return response;
            }
        });
    }
}
