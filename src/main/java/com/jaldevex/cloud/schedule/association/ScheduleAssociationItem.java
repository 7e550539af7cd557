/*
 * Holds one link between a schedule, a group and a device, with priority, status, start time,
 * level, delay and a sequence number, as a plain data object whose field names serve as the JSON
 * keys.
 */
package com.jaldevex.cloud.schedule.association;

/**
 * A schedule link of a device in a group, as pushed and pulled (Gson: field names are the keys).
 */
public class ScheduleAssociationItem {

    private long scheduleId;
    private long groupId;
    private long deviceId;
    private int priority;
    private int status;
    private long startTime;
    private int level;
    private int delay;
    /**
     * No setter here writes sequenceNumber, level or delay, so an item built only through the
     * setters leaves all three at 0.
     */
    private long sequenceNumber;

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public int getLevel() {
        return level;
    }

    public int getDelay() {
        return delay;
    }
}
