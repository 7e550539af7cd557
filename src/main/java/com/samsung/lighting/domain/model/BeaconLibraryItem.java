package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable beacon entry. Scan-time values are kept in fields that are never parceled.
 */
public class BeaconLibraryItem implements Parcelable {
    long beaconId;
    int major;
    String uuid;
    int minor;
    int rssi;
    String name;
    String macAddress;
    String alternateAddress;
    int batteryLevel;
    int zone;
    int channel;
    /**
     * A value of -1 means not yet measured. Zero for the seen times means not yet set.
     */
    private int signalStrength = -1;
    private int txPower = -1;
    private long lastSeen = 0L;
    private long firstSeen = 0L;

    /**
     * alternateAddress starts equal to macAddress. batteryLevel, zone and channel stay 0 until
     * they are set.
     */
    public BeaconLibraryItem(long id, int major, String macAddress, String uuid, int minor, int rssi, String name) {
        this.beaconId = id;
        this.major = major;
        this.uuid = uuid;
        this.minor = minor;
        this.rssi = rssi;
        this.name = name;
        this.macAddress = macAddress;
        this.alternateAddress = macAddress;
    }

    /**
     * The read order must match writeToParcel exactly: id, major, uuid, minor, rssi, mac,
     * alternate address, name, battery, zone, channel. signalStrength, txPower, lastSeen and
     * firstSeen are not parceled, so a copy comes back with -1, -1, 0 and 0.
     */
    protected BeaconLibraryItem(Parcel in) {
        beaconId = in.readLong();
        major = in.readInt();
        uuid = in.readString();
        minor = in.readInt();
        rssi = in.readInt();
        macAddress = in.readString();
        alternateAddress = in.readString();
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
