/*
 * Plain holder for one listened-beacon row with no logic of its own. The five-argument constructor
 * fills the library item, device id, beacon id, status and mesh id. Every other field keeps Java's
 * default (0, or null for deviceUuid) until its setter is called. No method checks or converts a
 * value, so callers must keep the status and sync codes in their documented ranges themselves.
 */
package com.samsung.lighting.domain.model;

/**
 * A device listening to a library beacon: one row of the listened beacon table. beaconStatus is
 * the link's action (0 configured/disabled, 1 enabled, 2 deleted); a row waiting for cloud sync
 * has syncStatus 0 and an offlinePriority code (46 for an unlink).
 */
public class BeaconLink {
    private BeaconLibraryItem libraryItem;
    private long deviceId;
    private long beaconId;
    /**
     * Stored exactly as given; a value outside 0 to 2 passes through unchecked.
     */
    private int beaconStatus;
    /**
     * Only the five-argument constructor sets this, since there is no setter, so a link built with
     * the empty constructor keeps mesh id 0.
     */
    private int beaconMeshId;
    private int beaconIndex;
    private int meshDeviceId;
    private String deviceUuid;
    /**
     * Starts at 0 on a new instance, so a link queued for cloud sync must have its code set
     * explicitly, for example 46 for an unlink.
     */
    private int offlinePriority;
    private int syncStatus;
    private long createdTime;
    private long updatedTime;
    private int rssi;
    private int batteryLevel;

    /**
     * Leaves every field at its default, for rows filled field by field through the setters.
     */
    public BeaconLink() {
    }

    /**
     * Fields not passed here (beaconIndex, meshDeviceId, deviceUuid, the sync fields, the times,
     * rssi and batteryLevel) stay at their defaults until set separately.
     */
    public BeaconLink(BeaconLibraryItem libraryItem, long deviceId, long beaconId, int beaconStatus, int beaconMeshId) {
        this.libraryItem = libraryItem;
        this.deviceId = deviceId;
        this.beaconId = beaconId;
        this.beaconStatus = beaconStatus;
        this.beaconMeshId = beaconMeshId;
    }

    public void setLibraryItem(BeaconLibraryItem libraryItem) {
        this.libraryItem = libraryItem;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(long beaconId) {
        this.beaconId = beaconId;
    }

    public int getBeaconStatus() {
        return beaconStatus;
    }

    public void setBeaconStatus(int beaconStatus) {
        this.beaconStatus = beaconStatus;
    }

    public int getBeaconMeshId() {
        return beaconMeshId;
    }

    public int getBeaconIndex() {
        return beaconIndex;
    }

    public void setBeaconIndex(int beaconIndex) {
        this.beaconIndex = beaconIndex;
    }

    public int getMeshDeviceId() {
        return meshDeviceId;
    }

    public void setMeshDeviceId(int meshDeviceId) {
        this.meshDeviceId = meshDeviceId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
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

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
