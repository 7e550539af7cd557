/*
 * Carries one beacon's fields between the app and the cloud through plain setters and getters,
 * with no other logic. Gson fills an instance from a reply by field name and never calls the
 * setters, so a key missing from the JSON leaves 0 in numeric fields and null in strings. Some
 * fields have only a getter here and others only a setter. setConfigStatus is the one setter that
 * writes a field with a different name.
 */
package com.jaldevex.cloud.beacon;

/**
 * A beacon as the app stores it and the cloud holds it: a slot of a mesh device advertising a UUID,
 * major, minor and prefix (Gson: the field names are the JSON keys). Ids below 0 are offline ids
 * (-65025..-1) until the cloud gives one. The cloud adds groupId, slotIndex, rssi, batteryLevel,
 * status and the sequenceNumber that is the pull cursor.
 */
public class WiseCloudBeacon {

    /**
     * A signed long, so the negative offline ids fit. It stays 0 when a reply has no beaconId key.
     */
    private long beaconId;
    private String beaconName;
    private String uuid;
    private int beaconIndex;
    private int major;
    private int minor;
    private String prefix;
    /**
     * meshDeviceId (int) and deviceId (long) are separate fields; setting one leaves the other
     * alone.
     */
    private int meshDeviceId;
    private long deviceId;
    /**
     * Written by both setBeaconStatus and setConfigStatus, so whichever runs last decides what
     * getBeaconStatus returns.
     */
    private int beaconStatus;
    private String deviceUuid;
    private int requestType;
    /**
     * syncStatus has a getter, while syncState further down is a separate field with only a
     * setter.
     */
    private int syncStatus;
    private long createdTime;
    private long updatedTime;
    /**
     * slotNumber has only a setter, while slotIndex has only a getter, and the two never share a
     * value here.
     */
    private int slotNumber;
    private int txPower;
    private String beaconCode;
    private int advertisingInterval;
    private int txPowerLevel;
    private int activeState;
    private int calibratedTxPower;
    private int beaconType;
    private String namespace;
    private String instance;
    /**
     * groupId, slotIndex, batteryLevel, status, sequenceNumber and excludeFlag have no setter in
     * this class; when parsed by Gson, their values come from the reply JSON.
     */
    private int groupId;
    private int slotIndex;
    private int rssi;
    private int batteryLevel;
    /**
     * Separate from beaconStatus: getStatus returns this field and getBeaconStatus returns the
     * other.
     */
    private int status;
    /**
     * Stored as a long; passing it to a pull request's double cursor setter widens it to double.
     */
    private long sequenceNumber;
    private int syncState;
    private int pendingAction;
    private int meshId;
    private String eddystoneUuid;
    private String encodedUrl;
    private String reservedFutureUse;
    private String altBeaconAdType;
    private String manufactureId;
    private String altBeaconId;
    private String mfgReserved;
    private int deviceConfigType;
    private int deviceCapability;
    private int excludeFlag;
    private int selectionState;
    private int deviceType;

    /**
     * Setters store the argument as given with no range check, so the offline range -65025..-1
     * must be kept by the caller.
     */
    public void setBeaconId(long beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBeaconIndex(int beaconIndex) {
        this.beaconIndex = beaconIndex;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMeshDeviceId(int meshDeviceId) {
        this.meshDeviceId = meshDeviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setBeaconStatus(int beaconStatus) {
        this.beaconStatus = beaconStatus;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setBeaconCode(String beaconCode) {
        this.beaconCode = beaconCode;
    }

    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public void setTxPowerLevel(int txPowerLevel) {
        this.txPowerLevel = txPowerLevel;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    /** The slot's status as configured (1 enabled, 0 disabled), stored as the beacon status. */
    public void setConfigStatus(int configStatus) {
        // There is no configStatus field. Gson writes fields directly, so this mapping applies
        // only when code calls this setter.
        this.beaconStatus = configStatus;
    }

    public void setCalibratedTxPower(int calibratedTxPower) {
        this.calibratedTxPower = calibratedTxPower;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    /**
     * beaconType is one of the few fields with both a setter and a getter.
     */
    public int getBeaconType() {
        return beaconType;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getBeaconIndex() {
        return beaconIndex;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getPrefix() {
        return prefix;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getBeaconStatus() {
        return beaconStatus;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns the status field read from the cloud, not beaconStatus.
     */
    public int getStatus() {
        return status;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public String getBeaconCode() {
        return beaconCode;
    }

    public int getMeshDeviceId() {
        return meshDeviceId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstance() {
        return instance;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getMeshId() {
        return meshId;
    }

    public String getEddystoneUuid() {
        return eddystoneUuid;
    }

    public String getEncodedUrl() {
        return encodedUrl;
    }

    public String getReservedFutureUse() {
        return reservedFutureUse;
    }

    public String getAltBeaconAdType() {
        return altBeaconAdType;
    }

    public String getManufactureId() {
        return manufactureId;
    }

    public String getAltBeaconId() {
        return altBeaconId;
    }

    public String getMfgReserved() {
        return mfgReserved;
    }

    public int getDeviceConfigType() {
        return deviceConfigType;
    }

    public int getDeviceCapability() {
        return deviceCapability;
    }

    /**
     * excludeFlag has no setter here, so only a parsed reply gives it a value other than 0.
     */
    public int getExcludeFlag() {
        return excludeFlag;
    }

    /**
     * rssi has both a getter and this setter, so the app can overwrite the value a reply brought.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    /**
     * selectionState and deviceType have only setters; this class gives no way to read them back.
     */
    public void setSelectionState(int selectionState) {
        this.selectionState = selectionState;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEddystoneUuid(String eddystoneUuid) {
        this.eddystoneUuid = eddystoneUuid;
    }

    public void setEncodedUrl(String encodedUrl) {
        this.encodedUrl = encodedUrl;
    }

    public void setReservedFutureUse(String reservedFutureUse) {
        this.reservedFutureUse = reservedFutureUse;
    }

    public void setAltBeaconAdType(String altBeaconAdType) {
        this.altBeaconAdType = altBeaconAdType;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public void setAltBeaconId(String altBeaconId) {
        this.altBeaconId = altBeaconId;
    }

    public void setMfgReserved(String mfgReserved) {
        this.mfgReserved = mfgReserved;
    }

    /**
     * deviceConfigType and deviceCapability each have both a setter and a getter.
     */
    public void setDeviceConfigType(int deviceConfigType) {
        this.deviceConfigType = deviceConfigType;
    }

    public void setDeviceCapability(int deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

}
