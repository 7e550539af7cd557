package com.jaldevex.cloud.sensor.level;

import com.jaldevex.cloud.sensor.list.SensorRequest;

/**
 * The name SensorControl.fetchSensorAssociations builds the sensor-link pull under.
 */
public class SensorLevelRequest extends SensorRequest {
}
