/*
 * Holds a sensor link as read from the cloud, with getters only: the group, source and sensor ids,
 * a time, the event type, the operator, the repeat mode and both thresholds. Push replies extend
 * it with a status and message, and pulled links with a device, target, delay and sequence number.
 */
package com.jaldevex.cloud.sensor.config;

/**
 * A sensor link as the cloud holds it (WiSeSensorAssociation is built from it).
 */
public class SensorConfig {

    private long groupId;
    private long sourceId;
    private long sensorId;
    private long time;
    private int eventType;
    private int operator;
    private int repeatMode;
    private int highThreshold;
    private int lowThreshold;

    public long getGroupId() {
        return groupId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getSensorId() {
        return sensorId;
    }

    public long getTime() {
        return time;
    }

    public int getEventType() {
        return eventType;
    }

    public int getOperator() {
        return operator;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public int getLowThreshold() {
        return lowThreshold;
    }

}
