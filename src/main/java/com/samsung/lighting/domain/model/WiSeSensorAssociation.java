/*
 * Describes a sensor rule: a source, a target device or group, an event type, low and high
 * thresholds, an operator, a repeat mode, a delay and a level, plus a second set of sensor-link
 * row fields. The SensorConfig constructor takes a Context so it can look up devices and a group
 * from local storage, fills sourceType and targetId from those lookups, and copies the remaining
 * values straight from the config. Only the first 15 rule fields travel through a Parcel. Neither
 * the Parcel constructor nor writeToParcel calls the base class's parcel methods, and priority5,
 * flags4 and all the link fields are left out, so they come back as 0 after a round trip.
 */
package com.samsung.lighting.domain.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.jaldevex.cloud.sensor.config.SensorConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WiSeSensorAssociation extends WiSeBaseModel implements Parcelable {

    /**
     * Plain int values with no annotation tying them to any field.
     */
    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_ON = 1;
    public static final int LEVEL_DIM = 2;

    /**
     * SOURCE retention means the compiler drops this annotation, and it declares no list of
     * allowed values, so it checks nothing at build time or at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    /**
     * EVENT_NONE is 0, so an eventType that was never set reads as none.
     */
    public static final int EVENT_MOTION = 1;
    public static final int EVENT_DOOR = 2;
    public static final int EVENT_LIGHT = 3;
    public static final int EVENT_TEMPERATURE = 4;
    public static final int EVENT_NONE = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerType {
    }


    private long sensorId;
    private int targetId;
    private long groupId;
    private int sourceType;
    private long sourceId;
    private int priority5;
    private long time;
    private int lowThreshold;
    private int highThreshold;
    private int operator;
    private int state;
    private int eventType;
    private int delay;
    private int sequence4;
    private int repeatMode;
    private int level;
    private int flags4;


    /**
     * Stamps lastUpdated at creation; the Parcel constructor does not, so a parcelled copy gets no
     * timestamp of its own.
     */
    public WiSeSensorAssociation() {
        super();
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Builds a new device repository and GroupStorage on each call, then runs three lookups before
     * copying any field. The group is looked up by the config's group id as a cloud id, passing 0
     * as the second argument.
     */
    public WiSeSensorAssociation(Context context, SensorConfig item) {

        WiSeDeviceDao deviceProDao = new DeviceRepositoryImpl(context);
        GroupStorage deviceGroupDao = new GroupStorage(context);
        WiSeGroup mSelectedGroup = deviceGroupDao.getGroupByCloudId(item.getGroupId(), 0);


        // The device found by the source id supplies sourceType, and the device found by the
        // sensor id supplies targetId.
        WiSeDevice sensorDevice = deviceProDao.getDeviceById(item.getSourceId());
        WiSeDevice targetDevice = deviceProDao.getDeviceById(item.getSensorId());


        // If either lookup returns null, the matching field keeps its default of 0.
        if (sensorDevice != null) {
            // Sensor Type Set
            this.sourceType = sensorDevice.getCategoryId();
        }

        // Check target is Device or Group
        if (targetDevice != null) {
            // Order matters here: the group check below runs after this line and wins. For
            // example, a device category of 3 and a group location id of 7 give targetId 7. With
            // no device and no group, targetId stays 0.
            this.targetId = targetDevice.getCategoryId();
        }

        // A found group overrides the target device value
        if (mSelectedGroup != null) {
            this.targetId = mSelectedGroup.getLocationId();
        }

        // These values are copied from the config whether or not the lookups found anything;
        // level, state, delay and sequence4 are not set and stay 0.
        this.groupId = item.getGroupId();
        this.sourceId = item.getSourceId();
        this.sensorId = item.getSensorId();
        this.time = item.getTime();
        this.eventType = item.getEventType();
        this.operator = item.getOperator();
        this.repeatMode = item.getRepeatMode();
        this.highThreshold = item.getHighThreshold();
        this.lowThreshold = item.getLowThreshold();
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Reads the fields in writeToParcel's order, where level comes fourth, between groupId and
     * sourceId, and not in declaration order. No super(in) is called, so the base fields are not
     * restored from the parcel.
     */
    protected WiSeSensorAssociation(Parcel in) {
        sensorId = in.readLong();
        targetId = in.readInt();
        groupId = in.readLong();
        level = in.readInt();
        sourceId = in.readLong();
        sourceType = in.readInt();
        time = in.readLong();
        lowThreshold = in.readInt();
        highThreshold = in.readInt();
        operator = in.readInt();
        state = in.readInt();
        eventType = in.readInt();
        delay = in.readInt();
        sequence4 = in.readInt();
        repeatMode = in.readInt();
    }


    /**
     * Required by the Android Parcelable contract under exactly this name.
     */
    public static final Creator<WiSeSensorAssociation> CREATOR = new Creator<WiSeSensorAssociation>() {
        @Override
        public WiSeSensorAssociation createFromParcel(Parcel in) {
            return new WiSeSensorAssociation(in);
        }

        @Override
        public WiSeSensorAssociation[] newArray(int size) {
            return new WiSeSensorAssociation[size];
        }
    };

    @Override
    public int getType() {
        return 6;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * super.clone makes a field-by-field copy, and every field of this class is a primitive. This
     * class does not itself declare Cloneable, so if the base chain does not implement it, the
     * catch branch returns a fresh empty instance instead of a copy.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return new WiSeSensorAssociation();
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getSensorId() {
        return sensorId;
    }

    public void setLowThreshold(int lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setHighThreshold(int highThreshold) {
        this.highThreshold = highThreshold;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public long getTime() {
        return time;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getDelay() {
        return delay;
    }

    public void setSequence4(int sequence4) {
        this.sequence4 = sequence4;
    }

    public int getOperator() {
        return operator;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEventType() {
        return eventType;
    }

    public void setFlags4(int flags4) {
        this.flags4 = flags4;
    }

    public int getLowThreshold() {
        return lowThreshold;
    }

    public void setPriority5(int priority5) {
        this.priority5 = priority5;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getLevel() {
        return level;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * This is the getter for sequence4, even though it is named getSequence.
     */
    public int getSequence() {
        return sequence4;
    }

    public int getState() {
        return state;
    }

    public int getFlags4() {
        return flags4;
    }

    public int getPriority5() {
        return priority5;
    }

    // The sensor-link row (SensorLinkContract, s_ columns) as the repository stores and reads it.
    // These fields are not in the parcel.
    private long cloudId;
    private int meshId;
    private long deviceCloudId;
    private int deviceMeshId;
    private long groupCloudId;
    private int groupMeshId;
    private long organizationId;
    private int groupType;
    private int element;
    private int controlElement;
    private int triggerPriority;
    private int linkType;
    private int groupOrDevice;
    private int errorStatus;
    private long createdTimestamp;
    private long updatedTimestamp;
    private int syncStatus;
    private int offlinePriority;
    private int deviceType;

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public long getDeviceCloudId() {
        return deviceCloudId;
    }

    public void setDeviceCloudId(long deviceCloudId) {
        this.deviceCloudId = deviceCloudId;
    }

    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    public void setDeviceMeshId(int deviceMeshId) {
        this.deviceMeshId = deviceMeshId;
    }

    public long getGroupCloudId() {
        return groupCloudId;
    }

    public void setGroupCloudId(long groupCloudId) {
        this.groupCloudId = groupCloudId;
    }

    public int getGroupMeshId() {
        return groupMeshId;
    }

    public void setGroupMeshId(int groupMeshId) {
        this.groupMeshId = groupMeshId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }

    public int getControlElement() {
        return controlElement;
    }

    public void setControlElement(int controlElement) {
        this.controlElement = controlElement;
    }

    public int getTriggerPriority() {
        return triggerPriority;
    }

    public void setTriggerPriority(int triggerPriority) {
        this.triggerPriority = triggerPriority;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getGroupOrDevice() {
        return groupOrDevice;
    }

    public void setGroupOrDevice(int groupOrDevice) {
        this.groupOrDevice = groupOrDevice;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getOfflinePriority() {
        return offlinePriority;
    }

    public void setOfflinePriority(int offlinePriority) {
        this.offlinePriority = offlinePriority;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in step with the Parcel constructor, one by one and by type. Only
        // these 15 fields are written.
        dest.writeLong(sensorId);
        dest.writeInt(targetId);
        dest.writeLong(groupId);
        dest.writeInt(level);
        dest.writeLong(sourceId);
        dest.writeInt(sourceType);
        dest.writeLong(time);
        dest.writeInt(lowThreshold);
        dest.writeInt(highThreshold);
        dest.writeInt(operator);
        dest.writeInt(state);
        dest.writeInt(eventType);
        dest.writeInt(delay);
        dest.writeInt(sequence4);
        dest.writeInt(repeatMode);
    }
}
