/*
 * Holds schedule values with plain getters and setters and no logic. Setters store values as
 * given, with no range checks, so a negative repeat count or an end date before the start date is
 * kept. Unset fields keep Java defaults: 0 for numbers, false for the flag and null for the
 * device. One instance carries both the schedule itself and, through scheduleId, status and
 * statusRequest, the fields used when asking a device about a schedule.
 */
package com.evrabex.wiseconnect.schedule;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * One schedule as the app hands it to a device: dates and times, repeat, zone and state, plus the
 * fields of a status request (schedule id, status). Filled by WiSeSchedule.toScheduleData and by
 * the schedule calls of WiSeMeshDevice.
 */
public class WiSeScheduleData {

    /**
     * Null until setDevice is called.
     */
    private WiSeMeshDevice device;
    private int scheduleId;
    private long startTime;
    private int status;
    /**
     * False by default, so a new instance describes a schedule rather than a status request.
     */
    private boolean statusRequest;
    private long startDate;
    private long endDate;
    /**
     * Nothing in this class sets it automatically; it stays 0 unless setTimestamp is called.
     */
    private long timestamp;
    private int type;
    private int state;
    private int repeatCount;
    private int zoneId;
    /**
     * Kept apart from the device's own sequence; it is only what setSequence stored.
     */
    private int sequence;

    public void setDevice(WiSeMeshDevice device) {
        this.device = device;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusRequest(boolean statusRequest) {
        this.statusRequest = statusRequest;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
