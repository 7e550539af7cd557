package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * A wind sensor.
 */
public class WiSeMeshWindSensor extends WiSeMeshSensor {

    public WiSeMeshWindSensor() {
    }

    /** Wind threshold. */
    private long threshold;

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    /** The level a wind sensor reports is its threshold. */
    public long getIntensity() {
        return threshold;
    }
}
