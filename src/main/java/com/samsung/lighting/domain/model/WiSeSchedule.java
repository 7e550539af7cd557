/*
 * Holds one lighting schedule as a parcelable model that can be built from a cloud ScheduleItem or
 * read back from a Parcel, and turned into a WiSeScheduleData to send out. The ScheduleItem
 * constructor copies values through the setters and picks which id field gets the trigger time by
 * comparing the item's status with DEFAULT_STATUS. The Parcel constructor reads the base class's
 * fields first and then this class's fields, in exactly the order writeToParcel writes them, so
 * the two methods must be changed together. toScheduleData writes to state as a side effect, so
 * calling it can change what later getState calls and parcels report.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevex.cloud.schedule.ScheduleItem;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;

public class WiSeSchedule extends WiSeBaseModel {


    /**
     * These are plain static ints, not final, so they are not compile-time constants and are read
     * at run time; the values 0, 1, 4 and 6 are not contiguous.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_ALTERNATE = 4;
    public static int MODE_REPEAT = 6;
    // The schedule type ScheduleControl pulls with (no mode: every type), and the action of a trigger at the start time.
    public static int DEFAULT_TYPE = MODE_NONE;
    public static int ACTION_ON = 1;


    public static int NO_VALUE = -1;
    /**
     * Used twice: as the starting value of status, and in the ScheduleItem constructor to decide
     * whether the trigger time lands in sceneCloudId or deviceCloudId.
     */
    public static int DEFAULT_STATUS = 5;
    // error_status a schedule carries when its order changed; ScheduleStore leaves such rows out of the org list.
    public static int ORDER_CHANGE = 1;

    private String name;
    private String description2;
    private WiSeGroup group;
    private long sceneCloudId;
    private long deviceCloudId;
    private long organizationId;
    private int zoneId;
    /**
     * A schedule made with the no-argument constructor reports status 5 until setStatus is called.
     */
    private int status = DEFAULT_STATUS;
    private int errorStatus;
    private long startDate;
    private long endDate;
    private long timestamp4;
    private long cloudId;
    private int command;
    private int sceneMeshId;
    private int duration;
    private int repeatCount;
    private int operationCode;
    private int priority3;
    /**
     * state starts at 0 and enableStatus at 1 for the no-argument constructor; both other
     * constructors overwrite them, because field initializers run before the constructor body.
     */
    private int state = 0;
    private int enableStatus = 1;
    private int dayOfWeek;
    private int onHour;
    /**
     * onMinute starts at -1, the same value as NO_VALUE, while offMinute starts at 0.
     */
    private int onMinute = -1;
    private int offHour;
    private int offMinute;
    private int fadeDuration;


    public WiSeSchedule() {
    }

    /**
     * super(in) must come first because the base class's fields are at the front of the parcel;
     * each read below must match writeToParcel in type and order, for example sceneCloudId as a
     * long followed by sceneMeshId as an int.
     */
    protected WiSeSchedule(Parcel in) {
        super(in);
        sceneCloudId = in.readLong();
        sceneMeshId = in.readInt();
        deviceCloudId = in.readLong();
        duration = in.readInt();
        organizationId = in.readLong();
        zoneId = in.readInt();
        cloudId = in.readLong();
        // The WiSeGroup class loader is passed so that the app's own Parcelable class can be
        // found; a group written as null comes back as null.
        group = in.readParcelable(WiSeGroup.class.getClassLoader());
        repeatCount = in.readInt();
        startDate = in.readLong();
        endDate = in.readLong();
        state = in.readInt();
        enableStatus = in.readInt();
        onHour = in.readInt();
        onMinute = in.readInt();
        offHour = in.readInt();
        offMinute = in.readInt();
        fadeDuration = in.readInt();
        dayOfWeek = in.readInt();
        timestamp4 = in.readLong();
        command = in.readInt();
        priority3 = in.readInt();
        operationCode = in.readInt();
        name = in.readString();
        description2 = in.readString();
        status = in.readInt();
    }

    /**
     * Copies the cloud fields one by one. Name, group, organizationId, duration, dayOfWeek and
     * timestamp4 are not taken from the item and keep their defaults.
     */
    public WiSeSchedule(ScheduleItem item) {

        // The start time is stored first and then overwritten when status equals DEFAULT_STATUS.
        // With status 5, sceneCloudId ends up holding the trigger time and deviceCloudId stays 0.
        // With status 2, sceneCloudId keeps the start time and deviceCloudId gets the trigger
        // time.
        setSceneCloudId(item.getStartTime());
        if (item.getStatus() == DEFAULT_STATUS) {
            setSceneCloudId(item.getTriggerTime());
        } else {
            setDeviceCloudId(item.getTriggerTime());
        }
        setDescription2(item.getDescription());
        // The item's repeat days are kept in sceneMeshId.
        setSceneMeshId(item.getRepeatDays());
        setZoneId(item.getZoneId());
        setStatus(item.getStatus());
        // The 1000L literal makes the product a long, so a value of 1000 seconds becomes 1,000,000
        // ms without int overflow.
        setStartDate(item.getStartDate() * 1000L); // cloud store in seconds
        setEndDate(item.getEndDate() * 1000L); // cloud store in seconds
        setRepeatCount(item.getRepeatCount());
        setState(item.getState());
        // The cloud type goes into enableStatus, and toScheduleData sends enableStatus back out as
        // the type, so the value makes the round trip unchanged.
        setEnableStatus(item.getType());
        // The cloud sequence is kept in operationCode, which toScheduleData sends back as the
        // sequence.
        setOperationCode(item.getSequence());
        setOnHour(item.getOnHour());
        setOnMinute(item.getOnMinute());
        setOffHour(item.getOffHour());
        setOffMinute(item.getOffMinute());
        setFadeDuration(item.getFadeDuration());


        setPriority(1);
        // The base timestamps are set to the local clock at construction and are not taken from
        // the item. The two calls may differ by a millisecond.
        setTimestamp(System.currentTimeMillis());
        setLastUpdated(System.currentTimeMillis());

    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public String getDescription2() {
        return description2;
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

    /**
     * A positive repeatCount forces state to 3 on this object itself, so getState and
     * writeToParcel also see 3 afterwards. Only the dates, timestamp4, enableStatus, state,
     * repeatCount, zoneId and operationCode are copied; on/off times, fade and sceneMeshId are not
     * sent.
     */
    public WiSeScheduleData toScheduleData() {
        if (repeatCount > 0) {
            state = 3;
        }
        WiSeScheduleData data = new WiSeScheduleData();
        data.setStartDate(startDate);
        data.setEndDate(endDate);
        // The timestamp sent is timestamp4, not the base timestamp set in the constructor; a
        // schedule built from a ScheduleItem sends 0 here unless setTimestamp4 was called.
        data.setTimestamp(timestamp4);
        data.setType(enableStatus);
        data.setState(state);
        data.setRepeatCount(repeatCount);
        data.setZoneId(zoneId);
        data.setSequence(operationCode);
        return data;
    }

    public String getName() {
        return name;
    }

    /**
     * Always reports 1, whatever enableStatus holds.
     */
    @Override
    public int getType() {
        return 1;
    }

    public void setGroup(WiSeGroup group) {
        this.group = group;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSceneCloudId(long sceneCloudId) {
        this.sceneCloudId = sceneCloudId;
    }

    public void setPriority3(int priority3) {
        this.priority3 = priority3;
    }

    public void setDeviceCloudId(long deviceCloudId) {
        this.deviceCloudId = deviceCloudId;
    }

    public void setSceneMeshId(int sceneMeshId) {
        this.sceneMeshId = sceneMeshId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getStatus() {
        return status;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setTimestamp4(long timestamp4) {
        this.timestamp4 = timestamp4;
    }

    public int getPriority3() {
        return priority3;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSceneCloudId() {
        return sceneCloudId;
    }

    public void setEnableStatus(int enableStatus) {
        this.enableStatus = enableStatus;
    }

    public int getSceneMeshId() {
        return sceneMeshId;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDuration() {
        return duration;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public WiSeGroup getGroup() {
        return group;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public long getDeviceCloudId() {
        return deviceCloudId;
    }

    public void setOnMinute(int onMinute) {
        this.onMinute = onMinute;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setOffMinute(int offMinute) {
        this.offMinute = offMinute;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getState() {
        return state;
    }

    public int getEnableStatus() {
        return enableStatus;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public long getTimestamp4() {
        return timestamp4;
    }

    public int getCommand() {
        return command;
    }

    public int getOperationCode() {
        return operationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, to mirror super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(sceneCloudId);
        dest.writeInt(sceneMeshId);
        dest.writeLong(deviceCloudId);
        dest.writeInt(duration);
        dest.writeLong(organizationId);
        dest.writeInt(zoneId);
        dest.writeLong(cloudId);
        // writeParcelable accepts a null group and writes a marker that readParcelable turns back
        // into null.
        dest.writeParcelable(group, 0);
        dest.writeInt(repeatCount);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(state);
        dest.writeInt(enableStatus);
        dest.writeInt(onHour);
        dest.writeInt(onMinute);
        dest.writeInt(offHour);
        dest.writeInt(offMinute);
        dest.writeInt(fadeDuration);
        dest.writeInt(dayOfWeek);
        dest.writeLong(timestamp4);
        dest.writeInt(command);
        dest.writeInt(priority3);
        dest.writeInt(operationCode);
        dest.writeString(name);
        dest.writeString(description2);
        dest.writeInt(status);
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances, so it must keep this
     * name and stay public static final.
     */
    public static final Parcelable.Creator<WiSeSchedule> CREATOR =
            new Parcelable.Creator<WiSeSchedule>() {
                @Override
                public WiSeSchedule createFromParcel(Parcel in) {
                    return new WiSeSchedule(in);
                }

                @Override
                public WiSeSchedule[] newArray(int size) {
                    // Returns an array filled with nulls, as Parcelable.Creator requires.
                    return new WiSeSchedule[size];
                }
            };
}
