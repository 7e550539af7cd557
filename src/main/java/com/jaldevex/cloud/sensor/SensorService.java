/*
 * Declares the three sensor-link calls, a paged pull and two pushes that add or update links; each
 * takes a request and a callback and returns an ApiResult.
 */
package com.jaldevex.cloud.sensor;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.sensor.association.SensorAssociationRequest;
import com.jaldevex.cloud.sensor.level.SensorLevelRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The sensor-link pull and pushes SensorControl makes.
 */
public interface SensorService {

    ApiResult fetchSensorAssociations(SensorLevelRequest request, ResponseCallback callback);

    ApiResult addAssociations(SensorAssociationRequest request, ResponseCallback callback);

    ApiResult updateAssociations(SensorAssociationRequest request, ResponseCallback callback);
}
