/*
 * Holds one link between a device channel and a group, identified by cloud ids on both sides and,
 * for the group, also a mesh id. It also carries tuning values such as threshold, mask, retry and
 * timeout. Instances are built empty or from the six-argument constructor, and copied with copy or
 * clone. A Parcel carries only ten of the fields, and toCloudAssociation turns the link into a
 * CloudDeviceGroup that carries only four.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevex.cloud.device.group.CloudDeviceGroup;

public class WiSeGroupAssociation extends WiSeBaseModel implements Parcelable {

    /**
     * ENABLED and ACTIVE share the value 1, and INACTIVE and DISABLED share the value 0, so a
     * check against one constant also matches its twin.
     */
    public static final int INACTIVE = 0;
    public static final int ENABLED = 1;
    public static final int ACTIVE = 1;
    public static final int DISABLED = 0;
    private long groupCloudId;
    private int groupMeshId;
    private int order;
    private long deviceCloudId;
    private int channel;
    private int value;
    private int threshold;
    private long organizationId;
    private int repeat = 0;
    private int level;
    private int delay;
    private int retry = 0;
    private int mode;
    private int groupMask;
    /**
     * status starts at -1 and bufferSize at 512. Neither is parcelled, so both return to these
     * values after a Parcel round trip.
     */
    private int status = -1;
    private int fanSpeed = 0;
    private int bufferSize = 512;
    private int timeout;
    /**
     * Type of the linked device, filled only by joined reads of the device table. Not parcelled.
     */
    private int deviceType;

    public WiSeGroupAssociation() {
    }

    /**
     * Fills the six identifying fields. threshold, groupMask, timeout and the rest keep their
     * field defaults, for example status -1 and bufferSize 512.
     */
    public WiSeGroupAssociation(long deviceCloudId,
                                int channel, long groupCloudId, int groupMeshId,
                                long organizationId, int value) {
        this.deviceCloudId = deviceCloudId;
        this.channel = channel;
        this.groupCloudId = groupCloudId;
        this.groupMeshId = groupMeshId;
        this.organizationId = organizationId;
        this.value = value;
    }

    /**
     * Only ten fields are parcelled, in the same order writeToParcel uses. order, level, delay,
     * retry, mode, status, fanSpeed and bufferSize come back at their field defaults: status -1,
     * bufferSize 512, all others 0.
     */
    protected WiSeGroupAssociation(Parcel in) {
        groupCloudId = in.readLong();
        groupMeshId = in.readInt();
        deviceCloudId = in.readLong();
        channel = in.readInt();
        value = in.readInt();
        threshold = in.readInt();
        organizationId = in.readLong();
        repeat = in.readInt();
        groupMask = in.readInt();
        timeout = in.readInt();
    }

    /**
     * Returns the superclass clone. If CloneNotSupportedException is thrown, it is swallowed
     * silently and this same instance is returned.
     */
    public WiSeGroupAssociation copy() {
        try {
            return (WiSeGroupAssociation) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return this;
    }

    @Override
    public int getType() {
        // Always 8 for this model.
        return 8;
    }

    public void setGroupCloudId(long groupCloudId) {
        this.groupCloudId = groupCloudId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeviceCloudId(long deviceCloudId) {
        this.deviceCloudId = deviceCloudId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getMode() {
        return mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRetry() {
        return retry;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getStatus() {
        return status;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getOrder() {
        return order;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getLevel() {
        return level;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getDelay() {
        return delay;
    }

    public void setGroupMeshId(int groupMeshId) {
        this.groupMeshId = groupMeshId;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public long getGroupCloudId() {
        return groupCloudId;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getGroupMeshId() {
        return groupMeshId;
    }

    public void setGroupMask(int groupMask) {
        this.groupMask = groupMask;
    }

    public long getDeviceCloudId() {
        return deviceCloudId;
    }

    public int getChannel() {
        return channel;
    }

    public int getValue() {
        return value;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * The write order must match the Parcel constructor field for field. A new parcelled field
     * must be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupCloudId);
        dest.writeInt(groupMeshId);
        dest.writeLong(deviceCloudId);
        dest.writeInt(channel);
        dest.writeInt(value);
        dest.writeInt(threshold);
        dest.writeLong(organizationId);
        dest.writeInt(repeat);
        dest.writeInt(groupMask);
        dest.writeInt(timeout);
    }

    public static final Creator<WiSeGroupAssociation> CREATOR = new Creator<WiSeGroupAssociation>() {
        @Override
        public WiSeGroupAssociation createFromParcel(Parcel in) {
            return new WiSeGroupAssociation(in);
        }

        @Override
        public WiSeGroupAssociation[] newArray(int size) {
            return new WiSeGroupAssociation[size];
        }
    };

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getGroupMask() {
        return groupMask;
    }

    /**
     * Only groupCloudId, threshold, groupMask and value are put on the cloud object. The other
     * fields are not sent.
     */
    public CloudDeviceGroup toCloudAssociation() {

        // groupMask is sent through setSequence, so the cloud's sequence value holds this
        // association's mask.
        CloudDeviceGroup deviceGroup = new CloudDeviceGroup(groupCloudId);
        deviceGroup.setThreshold(threshold);
        deviceGroup.setSequence(groupMask);
        deviceGroup.setValue(value);

        return deviceGroup;
    }
}
