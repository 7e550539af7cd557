/*
 * Holds a mutable record for one beacon: its identity and device links, its slot and status, radio
 * settings, and the string fields used by the various advertised formats. Setters store any value
 * without checks, so ranges such as beaconType 1 to 4 or beaconStatus 0 to 2 are only conventions
 * of callers. BeaconSlotActivity reads getSlot to place each record in a slot row. Every field
 * starts at Java's default of 0 or null until a constructor or setter fills it.
 */
package com.samsung.lighting.presentation.ui.activities.beacon;

/**
 * A beacon configured into one slot of a mesh device: one row of the configured beacon table, or
 * the values entered on the configure screen. beaconType tells the advertised format (1 to 4) and
 * beaconStatus whether the slot is configured (0 disabled, 1 enabled, 2 deleted).
 */
public class BeaconModel {
    /**
     * cloudId identifies this beacon row. deviceCloudId refers to the device that holds it.
     */
    private long cloudId;
    private long deviceCloudId;
    private int major;
    private int minor;
    /**
     * meshId and deviceMeshId are stored separately, and nothing here keeps them in step.
     */
    private int meshId;
    private int deviceMeshId;
    /**
     * The slot index is matched against 0 to 4 by BeaconSlotActivity. Any other value is stored
     * but never shown there.
     */
    private int slot;
    private int beaconStatus;
    /**
     * Stored as plain ints with no unit or range applied here.
     */
    private int txPower;
    private int advertiseInterval;
    private String deviceUuid;
    /**
     * uuid is the beacon's identifier, kept apart from deviceUuid, which belongs to the device.
     */
    private String uuid;
    private String beaconPrefix;
    /**
     * These values are kept as strings exactly as given, with no parsing or length check.
     */
    private String eddystoneUuid;
    private String nameSpaceId;
    private String instanceId;
    private String encodedUrl;
    private String reservedFutureUse;
    /**
     * Copies of the device's capability and configuration type travel with the beacon record.
     */
    private int deviceCapability;
    private int deviceConfigType;
    /**
     * Signal values stay 0 until a setter fills them.
     */
    private int rssi;
    private int rssiLevel;
    /**
     * These strings also stay null unless set, so readers must handle null.
     */
    private String altBeaconAdType;
    private String manufactureId;
    private String beaconCode;
    private String altBeaconId;
    private String mfgReserved;
    private String beaconName;
    /**
     * The selection state is only stored. No getter exposes it.
     */
    private int selectionState;
    private int deviceType;
    private int beaconType;

    /**
     * Used when a row is read field by field through the setters. Every field stays 0 or null
     * until set.
     */
    public BeaconModel() {
    }

    /**
     * Fills only the listed eight fields. For example, txPower, advertiseInterval and beaconType
     * stay 0, which lies outside the 1 to 4 format range, and every other string stays null.
     */
    public BeaconModel(int major, int minor, String uuid, String beaconPrefix, int beaconStatus, String beaconName, int slot, long deviceCloudId) {
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        this.beaconPrefix = beaconPrefix;
        this.beaconStatus = beaconStatus;
        this.beaconName = beaconName;
        this.slot = slot;
        this.deviceCloudId = deviceCloudId;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public long getDeviceCloudId() {
        return deviceCloudId;
    }

    public void setDeviceCloudId(long deviceCloudId) {
        this.deviceCloudId = deviceCloudId;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public void setDeviceMeshId(int deviceMeshId) {
        this.deviceMeshId = deviceMeshId;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getBeaconStatus() {
        return beaconStatus;
    }

    /**
     * Any int is accepted, including values outside 0 to 2.
     */
    public void setBeaconStatus(int beaconStatus) {
        this.beaconStatus = beaconStatus;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getAdvertiseInterval() {
        return advertiseInterval;
    }

    public void setAdvertiseInterval(int advertiseInterval) {
        this.advertiseInterval = advertiseInterval;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBeaconPrefix() {
        return beaconPrefix;
    }

    public void setBeaconPrefix(String beaconPrefix) {
        this.beaconPrefix = beaconPrefix;
    }

    public void setEddystoneUuid(String eddystoneUuid) {
        this.eddystoneUuid = eddystoneUuid;
    }

    public String getNameSpaceId() {
        return nameSpaceId;
    }

    public void setNameSpaceId(String nameSpaceId) {
        this.nameSpaceId = nameSpaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getEncodedUrl() {
        return encodedUrl;
    }

    public void setEncodedUrl(String encodedUrl) {
        this.encodedUrl = encodedUrl;
    }

    public String getReservedFutureUse() {
        return reservedFutureUse;
    }

    public void setReservedFutureUse(String reservedFutureUse) {
        this.reservedFutureUse = reservedFutureUse;
    }

    public void setDeviceCapability(int deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public void setDeviceConfigType(int deviceConfigType) {
        this.deviceConfigType = deviceConfigType;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiLevel(int rssiLevel) {
        this.rssiLevel = rssiLevel;
    }

    public String getAltBeaconAdType() {
        return altBeaconAdType;
    }

    public void setAltBeaconAdType(String altBeaconAdType) {
        this.altBeaconAdType = altBeaconAdType;
    }

    public String getManufactureId() {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public void setBeaconCode(String beaconCode) {
        this.beaconCode = beaconCode;
    }

    public String getAltBeaconId() {
        return altBeaconId;
    }

    public void setAltBeaconId(String altBeaconId) {
        this.altBeaconId = altBeaconId;
    }

    public String getMfgReserved() {
        return mfgReserved;
    }

    public void setMfgReserved(String mfgReserved) {
        this.mfgReserved = mfgReserved;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public void setSelectionState(int selectionState) {
        this.selectionState = selectionState;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getBeaconType() {
        return beaconType;
    }

    /**
     * No check keeps the value within 1 to 4.
     */
    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    /**
     * These getters follow the setters defined earlier and return the stored value unchanged.
     */
    public int getMeshId() {
        return meshId;
    }

    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getEddystoneUuid() {
        return eddystoneUuid;
    }

    public int getDeviceCapability() {
        return deviceCapability;
    }

    public int getDeviceConfigType() {
        return deviceConfigType;
    }

    public int getRssi() {
        return rssi;
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public String getBeaconCode() {
        return beaconCode;
    }
}
