/*
 * Holds one cloud device record as plain fields whose names match the JSON keys, with accessors
 * that are not symmetric: several fields have only a getter or only a setter, and some fields are
 * written by two differently named setters, where the later call wins. A few setters convert on
 * the way in: MAC bytes become Base64 text, an int security code becomes a string, and org.json
 * attributes become a Gson object, which getConfigJson turns back. Nothing is validated, so
 * out-of-range values are stored as given.
 */
package com.jaldevex.cloud.device;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One device as the cloud keeps it: identity (deviceId, cloudId, signature, mesh and network
 * ids), its light levels, its configuration, PIR triggers and the groups it belongs to. Sent in
 * device pushes and read back in pulls (sequenceNumber is the pull cursor), and in the reply to a
 * device registration (pairingKey, deviceMeshId). Field names are the JSON keys.
 */
public class CloudDevice {

    private long deviceId;
    private long cloudId;
    /**
     * deviceAddress has a getter only; nothing in this class sets it.
     */
    private long deviceAddress;
    /** Echoed by push replies: the id the item was sent with, its status (1 = OK) and message. */
    private long oldId;
    private String name;
    private String deviceName;
    private String modelName;
    private String productName;
    private String hardwareVersion;
    private String firmwareVersion;
    private String signature;
    /**
     * Write-only here: set by setEncodedSignature, with no getter and no link to signature.
     */
    private String encodedSignature;
    /**
     * Stored as Base64 text, not bytes; see setMacAddress.
     */
    private String macAddress;
    private String uuid;
    /**
     * Held as text; both setSecurityCode overloads write it, the int one through String.valueOf.
     */
    private String secCode;
    /**
     * Getter only; this class never sets it.
     */
    private String pairingKey;
    private String extraInfo1;
    private String extraInfo2;
    private int deviceMeshId;
    private int meshId;
    private int networkId;
    private int subnetId;
    /**
     * Written by both setDeviceType and setDeviceCategory, so a category value overwrites the type
     * and the other way round.
     */
    private int deviceType;
    /**
     * Written by both setDeviceTypeId and setDeviceTypeCode; the later call wins.
     */
    private int deviceTypeId;
    private int categoryId;
    private int productId;
    private int vendorId;
    private int modelId;
    private int modelCode;
    private int sceneCount;
    private int channel;
    /**
     * Written by setBrightness and setDefaultStatus alike; for example setBrightness(80) then
     * setDefaultStatus(0) leaves 0.
     */
    private int brightness;
    /**
     * Written by setIntensity and setDefaultIntensity; the later call wins.
     */
    private int intensity;
    private int colorTemp;
    private int dimLevel;
    /**
     * Written by setColor and setRgbColor; both store the int unchanged.
     */
    private int color;
    private int signalStrength;
    private int ownerGroup;
    private long ownerId;
    /**
     * Write-only here: setMode has no matching getter.
     */
    private int mode;
    private int fadeTime;
    private int minIntensity;
    private int maxIntensity;
    private int deviceRole;
    private int motionSensitivity;
    private int flagA;
    private int groupId;
    private int zoneId;
    private int presetId;
    private int dayId;
    private int repeatMode;
    private long subOrganizationId;
    /**
     * A long, but both of its setters take an int, so values set through them stay within the int
     * range.
     */
    private long updateTime;
    /**
     * Read by both getLastSeen and getLastSeenTime, written only by setLastSeenTime.
     */
    private long lastSeen;
    private long createdTime;
    /**
     * A double with no setter in this class; getVersion and getSequenceNumber both return it
     * unchanged.
     */
    private double sequenceNumber;
    /**
     * status and message have no setter here, and message has no getter either.
     */
    private int status;
    private String message;
    /**
     * Kept as a Gson object while the getter hands out an org.json copy; see setAttributes and
     * getConfigJson.
     */
    private JsonObject attributes;
    private CloudDeviceConfig config;
    /**
     * No default, so getPirTriggers returns null until a list is set, unlike getGroups.
     */
    private ArrayList<CloudPirTrigger> pirTriggers;
    /**
     * May stay null; getGroups hides that by returning a fresh empty list.
     */
    private ArrayList<CloudDeviceGroup> groups;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * deviceName has no getter and is separate from name.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setEncodedSignature(String encodedSignature) {
        this.encodedSignature = encodedSignature;
    }

    /**
     * The MAC address goes out Base64-encoded; null stays null.
     */
    public void setMacAddress(byte[] macAddress) {
        // NO_WRAP keeps the text on one line with no trailing newline; a 6-byte MAC gives 8 Base64
        // characters, and an empty array gives an empty string.
        this.macAddress = macAddress == null ? null : Base64.encodeToString(macAddress, Base64.NO_WRAP);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSecCode() {
        return secCode;
    }

    public void setSecurityCode(String securityCode) {
        this.secCode = securityCode;
    }

    public void setSecurityCode(int securityCode) {
        // Stores the decimal text: 4321 becomes "4321", and a negative value keeps its minus sign.
        this.secCode = String.valueOf(securityCode);
    }

    /**
     * Base64 text of the key the cloud assigned at registration.
     */
    public String getPairingKey() {
        return pairingKey;
    }

    /**
     * Getter only, like pairingKey; deviceMeshId is separate from meshId, which has only a setter.
     */
    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetId(int subnetId) {
        this.subnetId = subnetId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceCategory(int deviceCategory) {
        this.deviceType = deviceCategory;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceTypeCode(int deviceTypeCode) {
        this.deviceTypeId = deviceTypeCode;
    }

    /**
     * Getter only; setDeviceCategory writes deviceType, not this field.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * Getter only; setModelId writes modelId, not this field.
     */
    public int getModelCode() {
        return modelCode;
    }

    public void setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
    }

    /**
     * Getter only; channel has no setter here.
     */
    public int getChannel() {
        return channel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.brightness = defaultStatus;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setDefaultIntensity(int defaultIntensity) {
        this.intensity = defaultIntensity;
    }

    public int getColorTemp() {
        return colorTemp;
    }

    public void setColorTemp(int colorTemp) {
        this.colorTemp = colorTemp;
    }

    public int getDimLevel() {
        return dimLevel;
    }

    public void setDimLevel(int dimLevel) {
        this.dimLevel = dimLevel;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRgbColor(int rgbColor) {
        this.color = rgbColor;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setOwnerGroup(int ownerGroup) {
        this.ownerGroup = ownerGroup;
    }

    /**
     * Getter only; ownerId differs from ownerGroup, which only has a setter.
     */
    public long getOwnerId() {
        return ownerId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFadeTime() {
        return fadeTime;
    }

    public void setFadeTime(int fadeTime) {
        this.fadeTime = fadeTime;
    }

    public int getMinIntensity() {
        return minIntensity;
    }

    public void setMinIntensity(int minIntensity) {
        this.minIntensity = minIntensity;
    }

    public int getMaxIntensity() {
        return maxIntensity;
    }

    public void setMaxIntensity(int maxIntensity) {
        this.maxIntensity = maxIntensity;
    }

    public int getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(int deviceRole) {
        this.deviceRole = deviceRole;
    }

    /**
     * Getter only; nothing here sets motionSensitivity.
     */
    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    /**
     * Getter only; CloudDeviceConfig has its own separate flagA with a setter.
     */
    public int getFlagA() {
        return flagA;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    /**
     * Repeat mode of the device's link when the device is listed inside a scene.
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    public void setSubOrganizationId(long subOrganizationId) {
        this.subOrganizationId = subOrganizationId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        // The int argument widens to the long field unchanged.
        this.updateTime = updateTime;
    }

    public void setUpdatedTime(int updatedTime) {
        this.updateTime = updatedTime;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public long getLastSeenTime() {
        return lastSeen;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeen = lastSeenTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * The pull cursor: the cloud's sequence number for this record.
     */
    public double getVersion() {
        return sequenceNumber;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    /**
     * The attributes object (fadeTime, maxIntensity, minIntensity, securitycode); null when none
     * was sent.
     */
    public JSONObject getConfigJson() {
        // Returns null both when no attributes were set and when the text fails to parse as
        // org.json, so callers can't tell the two apart.
        if (attributes == null)
            return null;
        try {
            // A text round trip builds a new JSONObject on each call, so editing the result does
            // not change the stored attributes.
            return new JSONObject(attributes.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void setAttributes(JSONObject attributes) {
        // The org.json object is serialized and parsed into a Gson copy; later changes to the
        // argument do not reach this device, and null clears the field.
        this.attributes = attributes == null ? null : new JsonParser().parse(attributes.toString()).getAsJsonObject();
    }

    public CloudDeviceConfig getDeviceConfig() {
        return config;
    }

    public void setConfig(CloudDeviceConfig config) {
        this.config = config;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public ArrayList<CloudPirTrigger> getPirTriggers() {
        return pirTriggers;
    }

    public void setPirTriggers(ArrayList<CloudPirTrigger> pirTriggers) {
        // Keeps the caller's list reference, so later edits to that list show through
        // getPirTriggers.
        this.pirTriggers = pirTriggers;
    }

    /**
     * The device's group links; never null.
     */
    public ArrayList<CloudDeviceGroup> getGroups() {
        // When no list was set, the fresh empty list returned is not stored, so adding to it
        // changes nothing; use setGroupMappings to attach links.
        return groups == null ? new ArrayList<CloudDeviceGroup>() : groups;
    }

    /**
     * Pairs with getGroups despite the different name; null is accepted and read back as an empty
     * list.
     */
    public void setGroupMappings(ArrayList<CloudDeviceGroup> groups) {
        this.groups = groups;
    }

    /**
     * The same cursor as getVersion.
     */
    public double getSequenceNumber() {
        return sequenceNumber;
    }

    /** The per-item status of a push reply (1 = OK). */
    public int getStatus() {
        return status;
    }

    /** The id the device was pushed with (its local id). */
    public long getOldId() {
        return oldId;
    }

    public long getDeviceAddress() {
        return deviceAddress;
    }
}
