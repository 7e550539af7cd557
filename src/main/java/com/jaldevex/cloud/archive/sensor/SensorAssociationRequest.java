package com.jaldevex.cloud.archive.sensor;

/**
 * The archived-sensor-link pull as SyncManager tells it apart.
 */
public class SensorAssociationRequest extends SensorArchiveRequest {
}
