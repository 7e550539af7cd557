/*
 * Parcelable model that joins a schedule id to a device or group id, together with a device type,
 * action type, level, start time, delay, status and priority4. The base class's parcel fields go
 * first, followed by the ten fields of this class in one fixed order that the Parcel constructor
 * and writeToParcel share. The timestamp accessors are overridden to read and write the inherited
 * fields directly.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeScheduleAssociation extends WiSeBaseModel {

    /**
     * Unlike WiSeSchedule's mode values these are final, so they are compile-time constants that
     * callers inline; they run from 0 to 4.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_SCENE = 3;
    public static final int TYPE_SENSOR = 4;


    private long scheduleId;
    private int deviceType;
    private long deviceId;
    private int actionType;
    private long groupId;
    private int level;
    private long startTime;
    private int delay;
    private int status;
    private int priority4;


    public WiSeScheduleAssociation() {
        super();
    }

    /**
     * Reads the base class's fields first, then this class's fields in the order writeToParcel
     * writes them; the long and int reads must stay aligned with the writes, or every later field
     * is misread.
     */
    protected WiSeScheduleAssociation(Parcel in) {
        super(in);
        scheduleId = in.readLong();
        deviceType = in.readInt();
        deviceId = in.readLong();
        actionType = in.readInt();
        groupId = in.readLong();
        level = in.readInt();
        startTime = in.readLong();
        delay = in.readInt();
        status = in.readInt();
        priority4 = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        // 5 sets this model apart from WiSeSchedule, which reports 1, and WiSeSensorAssociation,
        // which reports 6.
        return 5;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }


    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setPriority4(int priority4) {
        this.priority4 = priority4;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getStatus() {
        return status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPriority4() {
        return priority4;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public long getScheduleId() {
        return scheduleId;
    }



    public int getDeviceType() {
        return deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getActionType() {
        return actionType;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getLevel() {
        return level;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDelay() {
        return delay;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(scheduleId);
        dest.writeInt(deviceType);
        dest.writeLong(deviceId);
        dest.writeInt(actionType);
        dest.writeLong(groupId);
        dest.writeInt(level);
        dest.writeLong(startTime);
        dest.writeInt(delay);
        dest.writeInt(status);
        dest.writeInt(priority4);
    }

    /**
     * Required by the Android Parcelable contract under exactly this name.
     */
    public static final Parcelable.Creator<WiSeScheduleAssociation> CREATOR =
            new Parcelable.Creator<WiSeScheduleAssociation>() {
                @Override
                public WiSeScheduleAssociation createFromParcel(Parcel in) {
                    return new WiSeScheduleAssociation(in);
                }

                @Override
                public WiSeScheduleAssociation[] newArray(int size) {
                    return new WiSeScheduleAssociation[size];
                }
            };
}
