package com.jaldevex.cloud.archive.sensor;

/**
 * The name SensorControl builds the archived-sensor-link pull under.
 */
public class ArchiveSensorRequest extends SensorAssociationRequest {
}
