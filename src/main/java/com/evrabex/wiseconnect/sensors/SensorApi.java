package com.evrabex.wiseconnect.sensors;

/**
 * Sensor operations of the SDK, see {@link SensorManager}.
 */
public interface SensorApi extends SensorScanner {
}
