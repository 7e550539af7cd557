package com.jaldevex.cloud.sensor.association;

/**
 * The name SensorControl builds the sensor-link push under.
 */
public class SensorAssociationRequest extends SensorRequest {
}
