/*
 * Collects every value one beacon configure step needs in a single mutable object. A screen fills
 * it through whichever setter name it uses, and an interactor reads it back through its own getter
 * names. Many accessors are aliases over one field: setStatus, setBeaconStatus and setAction all
 * write status, and getSlotNumber, getSlot, getBeaconIndex and getStoredBeaconIndex all read
 * slotNumber. Form values stay as the typed hex text. The int getters parse that text with hex on
 * every call, so a bad entry surfaces when it is read, not when it is set.
 */
package com.samsung.lighting.domain.model;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

/**
 * What a configure screen hands to a ConfigureBeaconInteractor: the device and slot, the beacon
 * packet of the chosen type (0/1 iBeacon data, 2 AltBeacon, 3 Eddystone UID, 4 Eddystone URL),
 * the form values as typed hex text, and the texts of the Configure and Enable buttons, which
 * carry the slot's state ("ReConfigure", "Enable"/"Disable"). Status 2 asks for a removal.
 */
public class BeaconConfig {
    private long deviceId;
    /**
     * Written only through setBeaconCloudId; no setter here is named setBeaconId.
     */
    private long beaconId;
    /**
     * The device in the app's model and its mesh-side form. Both are stored as given and are not
     * read or changed inside this class.
     */
    private WiSeDevice device;
    private WiSeMeshDevice meshDevice;
    private WiSeMeshBeacon meshBeacon;
    /**
     * Each packet field is set and read on its own. Setting one does not clear the others, so a
     * reader must pick the packet by beaconType.
     */
    private WiSeBeaconData beaconData;
    private WiSeAltBeacon altBeacon;
    private WiSeEddystoneBeacon eddystoneBeacon;
    private WiSeEddystoneUrlBeacon eddystoneUrlBeacon;
    private int beaconType;
    private int slotNumber;
    /**
     * One field behind the three setters setStatus, setBeaconStatus and setAction, and the two
     * getters getStatus and getBeaconStatus.
     */
    private int status;
    /**
     * An int written by setBeaconState and read by getStoredActiveState. It is distinct from
     * enableState, which getBeaconState returns.
     */
    private int activeState;
    private int sequenceNumber;
    private int operationType;
    private int requestId;
    /**
     * Read back through getStoredCalibratedTxPower.
     */
    private int calibration;
    /**
     * Written by setDeviceName and read by getBeaconName.
     */
    private String beaconName;
    private String uuid;
    private String prefix;
    /**
     * Major, minor, TX power and the advertising interval are kept as hex text. The String getters
     * return that text unchanged, and the int getters parse it.
     */
    private String major;
    private String minor;
    private String txPower;
    private String advertisingInterval;
    /**
     * Button text that also carries state. getConfigureMode and getSelectedAction return it, and
     * setConfigureButtonText and setConfigureLabel write it.
     */
    private String configureMode;
    /**
     * Button text that also carries state. getEnableState and getBeaconState both return it.
     */
    private String enableState;
    private String adType;
    private String altUuid;
    private String manufacturerId;
    /**
     * Written by setManufacturerData and read by getBeaconCode and getStoredBeaconCode.
     */
    private String beaconCode;
    private String reservedData;
    /**
     * Written by setNamespaceId; instance, below it, is written by setInstanceId.
     */
    private String namespace;
    private String instance;
    private String reservedForFutureUse;
    private String eddystoneUuid;
    private String url;

    /**
     * Parses base-16 text, and null or empty gives 0 instead of throwing. For example, "00FF"
     * gives 255 and "1f" gives 31. Text with a non-hex character, or a value past the int range
     * such as "FFFFFFFF", throws NumberFormatException from parseInt.
     */
    private static int hex(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value, 16);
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

    public void setBeaconCloudId(long beaconId) {
        this.beaconId = beaconId;
    }

    public long getSequenceStart() {
        return deviceId;
    }

    public long getSequenceEnd() {
        return beaconId;
    }

    public WiSeDevice getDevice() {
        return device;
    }

    public void setDevice(WiSeDevice device) {
        this.device = device;
    }

    public WiSeMeshDevice getMeshDevice() {
        return meshDevice;
    }

    public void setMeshDevice(WiSeMeshDevice meshDevice) {
        this.meshDevice = meshDevice;
    }

    public WiSeMeshBeacon getMeshBeacon() {
        return meshBeacon;
    }

    public void setMeshBeacon(WiSeMeshBeacon meshBeacon) {
        this.meshBeacon = meshBeacon;
    }

    /**
     * Writes the same field as setMeshBeacon.
     */
    public void setBeacon(WiSeMeshBeacon meshBeacon) {
        this.meshBeacon = meshBeacon;
    }

    public WiSeBeaconData getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(WiSeBeaconData beaconData) {
        this.beaconData = beaconData;
    }

    public WiSeAltBeacon getAltBeacon() {
        return altBeacon;
    }

    public void setAltBeacon(WiSeAltBeacon altBeacon) {
        this.altBeacon = altBeacon;
    }

    public WiSeEddystoneBeacon getEddystoneBeacon() {
        return eddystoneBeacon;
    }

    public void setEddystoneBeacon(WiSeEddystoneBeacon eddystoneBeacon) {
        this.eddystoneBeacon = eddystoneBeacon;
    }

    public WiSeEddystoneUrlBeacon getEddystoneUrlBeacon() {
        return eddystoneUrlBeacon;
    }

    public void setEddystoneUrlBeacon(WiSeEddystoneUrlBeacon eddystoneUrlBeacon) {
        this.eddystoneUrlBeacon = eddystoneUrlBeacon;
    }

    public int getBeaconType() {
        return beaconType;
    }

    /**
     * Returns the same beaconType as getBeaconType.
     */
    public int getStoredBeaconType() {
        return beaconType;
    }

    public void setBeaconType(int beaconType) {
        this.beaconType = beaconType;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    /**
     * getSlot, getBeaconIndex and getStoredBeaconIndex all return slotNumber unchanged, like
     * getSlotNumber.
     */
    public int getSlot() {
        return slotNumber;
    }

    public int getBeaconIndex() {
        return slotNumber;
    }

    public int getStoredBeaconIndex() {
        return slotNumber;
    }

    public int getTimeout() {
        return slotNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getBeaconStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBeaconStatus(int status) {
        this.status = status;
    }

    /**
     * Writes status, so setAction(2) asks for a removal exactly as setStatus(2) does.
     */
    public void setAction(int status) {
        this.status = status;
    }

    public int getStoredActiveState() {
        return activeState;
    }

    /**
     * Writes activeState only. The enableState text that getBeaconState returns stays as it was.
     */
    public void setBeaconState(int activeState) {
        this.activeState = activeState;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getStoredCalibratedTxPower() {
        return calibration;
    }

    public void setCalibration(int calibration) {
        this.calibration = calibration;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setDeviceName(String beaconName) {
        this.beaconName = beaconName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Writes the same field as setPrefix.
     */
    public void setBeaconPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMajor() {
        return major;
    }

    public String getMajorHex() {
        return major;
    }

    /**
     * Parses major as hex: "000A" gives 10, and a major never set gives 0.
     */
    public int getStoredMajor() {
        return hex(major);
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public String getMinorHex() {
        return minor;
    }

    /**
     * Applies the same parse as getStoredMajor to minor, so "0101" gives 257.
     */
    public int getStoredMinor() {
        return hex(minor);
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getTxPowerHex() {
        return txPower;
    }

    public String getTxRxPower() {
        return txPower;
    }

    /**
     * getTxPowerLevel and getStoredTxPowerLevel parse txPower the same way. getTxPowerHex and
     * getTxRxPower return the raw text.
     */
    public int getTxPowerLevel() {
        return hex(txPower);
    }

    public int getStoredTxPowerLevel() {
        return hex(txPower);
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    public String getAdvertisingInterval() {
        return advertisingInterval;
    }

    public String getAdvertisingIntervalHex() {
        return advertisingInterval;
    }

    /**
     * Parses the interval text as hex, so "00A0" gives 160 and an unset interval gives 0.
     */
    public int getStoredAdvertisingInterval() {
        return hex(advertisingInterval);
    }

    public void setAdvertisingInterval(String advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    /**
     * Writes the same field as setAdvertisingInterval.
     */
    public void setAdvertiseInterval(String advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public String getConfigureMode() {
        return configureMode;
    }

    public String getSelectedAction() {
        return configureMode;
    }

    public void setConfigureButtonText(String configureMode) {
        this.configureMode = configureMode;
    }

    /**
     * Writes the same field as setConfigureButtonText.
     */
    public void setConfigureLabel(String configureMode) {
        this.configureMode = configureMode;
    }

    public String getEnableState() {
        return enableState;
    }

    public String getBeaconState() {
        return enableState;
    }

    public void setEnableButtonText(String enableState) {
        this.enableState = enableState;
    }

    /**
     * Writes the same field as setEnableButtonText.
     */
    public void setEnableLabel(String enableState) {
        this.enableState = enableState;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAltUuid(String altUuid) {
        this.altUuid = altUuid;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getBeaconCode() {
        return beaconCode;
    }

    public String getStoredBeaconCode() {
        return beaconCode;
    }

    /**
     * Stores into beaconCode, which getBeaconCode and getStoredBeaconCode return.
     */
    public void setManufacturerData(String beaconCode) {
        this.beaconCode = beaconCode;
    }

    public void setReservedData(String reservedData) {
        this.reservedData = reservedData;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespaceId(String namespace) {
        this.namespace = namespace;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstanceId(String instance) {
        this.instance = instance;
    }

    public void setReservedForFutureUse(String reservedForFutureUse) {
        this.reservedForFutureUse = reservedForFutureUse;
    }

    public void setEddystoneUuid(String eddystoneUuid) {
        this.eddystoneUuid = eddystoneUuid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
