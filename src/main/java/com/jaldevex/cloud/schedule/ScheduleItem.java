/*
 * A plain record for one schedule, sent as the body of the push calls in ScheduleServiceImpl and
 * rebuilt from replies through items(..., ScheduleItem.class); it holds no logic, so every value
 * is whatever the caller or the parsed reply put there. Six fields have only a getter (scheduleId,
 * endTime, actionType, repeatDays, fadeDuration, sequenceNumber), so only reflective parsing such
 * as Gson can fill them. Six others have only a setter (name, onTime, syncTime, revision,
 * scheduleType, dayOfWeek).
 */
package com.jaldevex.cloud.schedule;

/**
 * A schedule as it travels to and from the cloud (Gson: the field names are the JSON keys).
 * Dates are in seconds (ScheduleControl divides by 1000, WiSeSchedule multiplies back). The cloud
 * adds scheduleId and sequenceNumber, the pull cursor.
 */
public class ScheduleItem {

    /**
     * No setter, so an item built in code goes out with 0 here until a parsed reply supplies the
     * cloud's id.
     */
    private long scheduleId;
    private String name;
    private String description;
    /**
     * Seconds, not milliseconds: a value of 5,000 ms from the caller is stored as 5.
     */
    private long startDate;
    private long endDate;
    private long startTime;
    private long endTime;
    /**
     * Together with updatedTime, the key set the delete endpoint lists for each item, so both must
     * be set before a delete.
     */
    private long onTime;
    private long triggerTime;
    private int actionType;
    private long updatedTime;
    private long syncTime;
    private int revision;
    private int zoneId;
    private int state;
    private int status;
    /**
     * An int the caller sets, separate from sequenceNumber, which is a long with no setter.
     */
    private int sequence;
    private int type;
    private int scheduleType;
    private int repeatCount;
    private int repeatDays;
    private int dayOfWeek;
    /**
     * No range check here: any int for hour or minute is stored and sent as given.
     */
    private int onHour;
    private int onMinute;
    private int offHour;
    private int offMinute;
    private int fadeDuration;
    /**
     * Read only; it takes its value only from a parsed reply, so a locally built item reports 0.
     */
    private long sequenceNumber;

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public void setOnMinute(int onMinute) {
        this.onMinute = onMinute;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public void setOffMinute(int offMinute) {
        this.offMinute = offMinute;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getActionType() {
        return actionType;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public int getOnHour() {
        return onHour;
    }

    public int getOnMinute() {
        return onMinute;
    }

    public int getOffHour() {
        return offHour;
    }

    public int getOffMinute() {
        return offMinute;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

}
