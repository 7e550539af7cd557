/*
 * Holds one beacon's identity (uuid, major, minor and ids), its latest scan readings and its
 * library sync fields, and crosses Android component boundaries as a Parcelable. Only eleven
 * fields travel through the parcel, in a fixed order shared by writeToParcel and the Parcel
 * constructor. signalStrength and txPower come back as -1, the seen times as 0, and meshId, prefix
 * and the sync fields at their Java defaults.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconLibraryItem implements Parcelable {
    /**
     * Cloud-side id, set by the constructor or setBeaconId. It is the first value parceled.
     */
    long beaconId;
    int major;
    String uuid;
    int minor;
    int rssi;
    /**
     * Parceled after macAddress and alternateAddress, not in declaration order.
     */
    String name;
    String macAddress;
    String alternateAddress;
    int batteryLevel;
    int zone;
    int channel;
    /**
     * Starts at -1 until a setter changes it. Because it is not parceled, a parceled copy reads -1
     * again.
     */
    private int signalStrength = -1;
    private int txPower = -1;
    /**
     * Both seen times stay 0 until set and are not parceled.
     */
    private long lastSeen = 0L;
    private long firstSeen = 0L;
    /**
     * Library and sync fields; these are not parceled either. A row waiting for cloud sync has
     * syncStatus 0 and an offlinePriority code.
     */
    private int meshId;
    private String prefix;
    private int offlinePriority;
    private int syncStatus;
    private long createdTime;
    private long updatedTime;

    /**
     * The argument order is the one every caller passes: cloud id, mesh id, uuid, prefix, major,
     * minor, name. rssi, macAddress, alternateAddress, batteryLevel, zone and channel stay unset
     * until they are set.
     */
    public BeaconLibraryItem(long id, int meshId, String uuid, String prefix, int major, int minor, String name) {
        this.beaconId = id;
        this.meshId = meshId;
        this.uuid = uuid;
        this.prefix = prefix;
        this.major = major;
        this.minor = minor;
        this.name = name;
    }

    /**
     * Reads must follow writeToParcel's order exactly: long, int, string, int, int, three strings,
     * three ints. A mismatch shifts every later value.
     */
    protected BeaconLibraryItem(Parcel in) {
        beaconId = in.readLong();
        major = in.readInt();
        uuid = in.readString();
        minor = in.readInt();
        rssi = in.readInt();
        macAddress = in.readString();
        alternateAddress = in.readString();
        // Name is read after both addresses, as writeToParcel writes it.
        name = in.readString();
        batteryLevel = in.readInt();
        zone = in.readInt();
        channel = in.readInt();
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setLastSeen(long ts) {
        lastSeen = ts;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setAlternateAddress(String alternateAddress) {
        this.alternateAddress = alternateAddress;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setFirstSeen(long ts) {
        firstSeen = ts;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setBeaconId(long id) {
        this.beaconId = id;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public void setMacAddress(String address) {
        this.macAddress = address;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getMeshId() {
        return meshId;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getOfflinePriority() {
        return offlinePriority;
    }

    public void setOfflinePriority(int offlinePriority) {
        this.offlinePriority = offlinePriority;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public int getMajor() {
        return major;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the parcel must be written here and read in the Parcel constructor at
        // the same position.
        dest.writeLong(beaconId);
        dest.writeInt(major);
        dest.writeString(uuid);
        dest.writeInt(minor);
        dest.writeInt(rssi);
        dest.writeString(macAddress);
        dest.writeString(alternateAddress);
        dest.writeString(name);
        dest.writeInt(batteryLevel);
        dest.writeInt(zone);
        dest.writeInt(channel);
    }

    /**
     * Android uses this to rebuild items from a parcel and to size typed arrays of them.
     */
    public static final Creator<BeaconLibraryItem> CREATOR = new Creator<BeaconLibraryItem>() {
        @Override
        public BeaconLibraryItem createFromParcel(Parcel in) {
            return new BeaconLibraryItem(in);
        }

        @Override
        public BeaconLibraryItem[] newArray(int size) {
            return new BeaconLibraryItem[size];
        }
    };
}
