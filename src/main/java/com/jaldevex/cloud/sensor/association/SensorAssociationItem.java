/*
 * Holds one sensor link to push: the sub-organization, the source sensor, the event type, the
 * target group or device, a comparison operator, a delay, a repeat mode and a high and a low
 * threshold.
 */
package com.jaldevex.cloud.sensor.association;

/**
 * A sensor link as SensorControl pushes it (Gson: field names are the keys): the sensor device
 * (sourceId) drives a group or device (groupId / sensorId) on an event, between two thresholds.
 */
public class SensorAssociationItem {

    private long subOrgId;
    private long sourceId;
    /**
     * eventType and operator are int codes passed through unchanged; this class gives them no
     * meaning.
     */
    private int eventType;
    private long groupId;
    private long sensorId;
    private int operator;
    private int delay;
    private int repeatMode;
    private int highThreshold;
    private int lowThreshold;

    public void setSubOrgId(long subOrgId) {
        this.subOrgId = subOrgId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setHighThreshold(int highThreshold) {
        this.highThreshold = highThreshold;
    }

    public void setLowThreshold(int lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public long getSourceId() {
        return sourceId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getSensorId() {
        return sensorId;
    }

    public int getOperator() {
        return operator;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public int getLowThreshold() {
        return lowThreshold;
    }

}
