/*
 * Models a lighting group or scene and moves it between three forms: the cloud GroupCommand or
 * GroupItem, this local model that GroupStorage looks up, and the mesh WiSeMeshGroup or WiSeScene.
 * The cloud constructor copies the fields and clamps negative levels. It then asks storage for a
 * stored copy, which wins only when its networkId is higher. toCloudModel and toMeshGroup rebuild
 * the outward objects, and each picks the scene subtype only when the type equals TYPE_SCENE.
 * Parcel support writes and reads the same 25 fields in the same order.
 */
package com.samsung.lighting.domain.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scene.WiSeScene;

public class WiSeGroup extends WiSeBaseModel implements Parcelable {

    /**
     * These values are stored in type and read through getGroupType. Every branch in this class
     * tests only for TYPE_SCENE, so any other value, not just 0, is handled as a mesh group.
     */
    public static final int TYPE_MESH  = 0;
    public static final int TYPE_SCENE = 3;

    private long meshAddress;
    private long cloudId;
    private int iconId;
    private int sortOrder = -1;
    private int memberCount = 0;
    private int type;
    private int groupId;
    private int networkId;
    private int locationId;
    private int power;
    private boolean enabled = false;
    private String name;
    /**
     * color starts at -1, and toMeshGroup reads -1 as no colour. hue, temperature, saturation,
     * brightness and sortIndex start at 0.
     */
    private int color = -1, hue, temperature, saturation, brightness, sortIndex;
    private float opacity;
    private long lastSeen;

    /**
     * Kept as a string; getNetworkKeyBytes converts it on each call.
     */
    private String networkKey;

    private long organizationId;
    private int flags2;
    /**
     * toMeshGroup sends this value to the mesh group as its interval.
     */
    private long timestamp2 = 0;

    // for scene
    private int sceneId = 0;

    public WiSeGroup() {
    }

    /**
     * Constructor with group Id.
     */
    public WiSeGroup(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The runtime class of the cloud object decides the kind: a GroupItem becomes a scene, and any
     * other GroupCommand becomes a mesh group. The context is used only to open GroupStorage for
     * the lookup at the end.
     */
    public WiSeGroup(Context context, com.jaldevex.cloud.group.GroupCommand group) {
        if (group instanceof com.jaldevex.cloud.group.GroupItem)
            this.type = TYPE_SCENE;
        else
            this.type = TYPE_MESH;

        this.networkId   = (int) group.getNetworkId();
        this.cloudId   = group.getGroupId();
        // priority starts at 1 here and changes only if a stored copy wins the networkId check
        // below.
        this.timestamp   = group.getTimestamp();
        this.lastUpdated = group.getLastUpdated();
        this.priority    = 1;

        if (group instanceof com.jaldevex.cloud.group.GroupItem) {
            this.name        = ((com.jaldevex.cloud.group.GroupItem) group).getName();
            this.cloudId   = ((com.jaldevex.cloud.group.GroupItem) group).getGroupId();
            this.iconId      = ((com.jaldevex.cloud.group.GroupItem) group).getIconId();
            this.locationId  = ((com.jaldevex.cloud.group.GroupItem) group).getLocationId();
            this.lastSeen    = ((com.jaldevex.cloud.group.GroupItem) group).getLastSeen();

            // The cloud group address is kept in organizationId. toCloudModel writes it back with
            // setGroupAddress, so the value round-trips.
            this.organizationId = ((com.jaldevex.cloud.group.GroupItem) group).getGroupAddress();
            setDescription(((com.jaldevex.cloud.group.GroupItem) group).getDescription());

            this.power      = ((com.jaldevex.cloud.group.GroupItem) group).getPower()     < 0 ? 0 : group.getPower();
            this.color      = ((com.jaldevex.cloud.group.GroupItem) group).getColor();
            // Scenes clamp a negative hue or temperature to 50, but a negative saturation or
            // brightness to 0. For example, a hue of -5 becomes 50 here, while the mesh branch
            // below would make it 0. color is copied without a check.
            this.hue        = ((com.jaldevex.cloud.group.GroupItem) group).getHue()     < 0  ? 50 : ((com.jaldevex.cloud.group.GroupItem) group).getHue();
            this.temperature= ((com.jaldevex.cloud.group.GroupItem) group).getTemperature()     >= 0 ? ((com.jaldevex.cloud.group.GroupItem) group).getTemperature() : 50;
            this.saturation = ((com.jaldevex.cloud.group.GroupItem) group).getSaturation()     < 0 ? 0 : ((com.jaldevex.cloud.group.GroupItem) group).getSaturation();
            this.brightness = ((com.jaldevex.cloud.group.GroupItem) group).getBrightness()      < 0 ? 0 : ((com.jaldevex.cloud.group.GroupItem) group).getBrightness();

            this.sceneId    = ((com.jaldevex.cloud.group.GroupItem) group).getSceneId();
        } else {
            this.name        = group.getName();
            this.iconId      = group.getIconId();
            this.locationId  = group.getLocationId();
            this.lastSeen    = group.getLastSeen();

            this.organizationId = group.getGroupAddress();
            setDescription(group.getDescription());

            this.power      = group.getPower()         < 0 ? 0 : group.getPower();
            this.color      = group.getColor();
            // For mesh groups, a negative hue or temperature becomes 0.
            this.hue        = group.getHue()         < 0 ? 0 : group.getHue();
            this.temperature= group.getTemperature()         < 0 ? 0 : group.getTemperature();
            this.saturation = group.getSaturation()         < 0 ? 0 : group.getSaturation();
            this.brightness = group.getBrightness()         < 0 ? 0 : group.getBrightness();
        }

        // check if previous version exists in storage
        GroupStorage storage = new GroupStorage(context);
        // The lookup key uses locationId, organizationId and type, so this must stay after both
        // branches have set them.
        WiSeGroup previousGroup = storage.getGroupByKey(locationId, organizationId, type);
        if (previousGroup != null) {
            // Only a strictly higher stored networkId wins. A stored 7 against an incoming 5 keeps
            // 7 along with the stored priority and flags. Equal values keep the incoming networkId
            // and priority 1. All other fields always come from the cloud object.
            if (previousGroup.getNetworkId() > networkId) {
                this.networkId = previousGroup.getNetworkId();
                this.priority  = previousGroup.getPriority();
                this.flags     = previousGroup.getFlags();
            }
        }
    }

    /**
     * Reads the 25 fields in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so reordering either side shifts every value after the change.
     */
    protected WiSeGroup(Parcel in) {
        meshAddress  = in.readLong();
        cloudId      = in.readLong();
        iconId       = in.readInt();
        sortOrder    = in.readInt();
        memberCount  = in.readInt();
        type         = in.readInt();
        groupId      = in.readInt();
        networkId    = in.readInt();
        locationId   = in.readInt();
        power        = in.readInt();
        enabled      = in.readByte() != 0;
        name         = in.readString();
        color        = in.readInt();
        hue          = in.readInt();
        temperature  = in.readInt();
        saturation   = in.readInt();
        brightness   = in.readInt();
        opacity      = in.readFloat();
        lastSeen     = in.readLong();
        sortIndex    = in.readInt();
        networkKey   = in.readString();
        organizationId = in.readLong();
        flags2       = in.readInt();
        timestamp2   = in.readLong();
        sceneId      = in.readInt();
    }

    public static final Creator<WiSeGroup> CREATOR = new Creator<WiSeGroup>() {
        @Override
        public WiSeGroup createFromParcel(Parcel in) {
            return new WiSeGroup(in);
        }

        @Override
        public WiSeGroup[] newArray(int size) {
            return new WiSeGroup[size];
        }
    };

    public int getGroupType() {
		return type;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getSaturation() {
		return saturation;
	}

	public int getBrightness() {
		return brightness;
	}

	public int getSceneId() {
		return sceneId;
	}

	public int getGroupId() {
		return groupId;
	}

	/**
	 * Returns the superclass clone cast to WiSeGroup. If CloneNotSupportedException is thrown, the
	 * stack trace is printed and this same instance is returned; clone() delegates here.
	 */
	public WiSeGroup copy() {
        try {
            return (WiSeGroup) super.clone();
        } catch (CloneNotSupportedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return this;
    }

    /**
     * Always returns 3 whatever the group or scene type is. Use getGroupType to tell TYPE_MESH from
     * TYPE_SCENE.
     */
    @Override
    public int getType() {
        return 3;
    }

    /**
     * Sets this.type from the argument before building, so the call also changes what getGroupType
     * returns afterwards. A GroupItem carrying sceneId is built only for TYPE_SCENE, and every
     * other value gives a plain GroupCommand. Level fields are copied without the clamping the
     * cloud constructor applies.
     */
    public com.jaldevex.cloud.group.GroupCommand toCloudModel(Context context, int type) {

        this.type = type;
        com.jaldevex.cloud.group.GroupCommand group;

        if (this.type == TYPE_SCENE) {
            group = new com.jaldevex.cloud.group.GroupItem();
            ((com.jaldevex.cloud.group.GroupItem) group).setSceneId(sceneId);
        } else {
            group = new com.jaldevex.cloud.group.GroupCommand();
        }

        group.setIconId(iconId);
        group.setName(name);
        group.setLocationId(locationId);
        group.setGroupId(cloudId);
        group.setNetworkId(networkId);

        group.setGroupAddress(organizationId);
        group.setPower(power);

        group.setType(this.type);
        group.setHue(hue);
        group.setTemperature(temperature);
        group.setColor(color);
        group.setBrightness(brightness);
        group.setSaturation(saturation);
        group.setGroupId(cloudId);

        return group;
    }

    /**
     * Returns null when context is null. Otherwise it builds a WiSeScene carrying sceneId for
     * TYPE_SCENE, or a WiSeMeshGroup for any other type.
     */
    public WiSeMeshGroup toMeshGroup(Context context) {

        if (context == null)
            return null;

        WiSeMeshGroup meshGroup;
        if (this.type == TYPE_SCENE) {
            meshGroup = new WiSeScene();
            ((WiSeScene) meshGroup).setSceneId(sceneId);
        } else {
            meshGroup = new WiSeMeshGroup();
        }

        WiseNetworkInfo carrier = null;
        // Network info is loaded from the context. If loading throws or returns null, initialize
        // is skipped, and the group is still returned with the fields set below.
        try {
            carrier = Utility.loadNetworkInfo(context);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        if (carrier != null)
            meshGroup.initialize(carrier);

        // Fields map to the mesh object as follows: locationId to id, networkId to sequence
        // number, temperature to second index, hue to dim level, brightness to level, saturation
        // to repeat count and timestamp2 to interval.
        meshGroup.setId(locationId);
        meshGroup.setSequenceNumber((long) networkId);
        meshGroup.setBrightness(hue);
        meshGroup.setName(name);
        meshGroup.setName(name);

        meshGroup.setSecondIndex(temperature);
        meshGroup.setDimLevel(hue);
        meshGroup.setLevel(brightness);
        meshGroup.setRepeatCount(saturation);
        meshGroup.setInterval(timestamp2);
        // A hue of exactly -1 is sent as index 0; any other value, negative or not, passes through
        // unchanged.
        meshGroup.setIndex(hue == -1 ? 0 : hue);
        // Color.rgb(255, 255, 255) is 0xFFFFFFFF, which as an int equals -1. An unset colour of -1
        // and white therefore produce the same argb value.
        meshGroup.setArgbColor(color == -1 ? Color.rgb(255, 255, 255) : color);

        return meshGroup;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimestamp2(long timestamp) {
        this.timestamp2 = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Delegates to copy, which catches CloneNotSupportedException. Callers get either a clone or
     * this same instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setMeshAddress(long meshAddress) {
        this.meshAddress = meshAddress;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setFlags2(int flags2) {
        this.flags2 = flags2;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getTimestamp2() {
        return timestamp2;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public long getMeshAddress() {
        return meshAddress;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getIconId() {
        return iconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setGroupType(int type) {
        this.type = type;
    }

    public int getFlags2() {
        return flags2;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getPower() {
        return power;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getHue() {
        return hue;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    /**
     * Converts networkKey with ByteUtils.stringToBytes on every call; nothing is cached.
     */
    public byte[] getNetworkKeyBytes() {
        return com.evrabex.wiseconnect.model.ByteUtils.stringToBytes(networkKey);
    }

    /**
     * The write order must stay in step with the Parcel constructor. enabled is written as one
     * byte: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(meshAddress);
        dest.writeLong(cloudId);
        dest.writeInt(iconId);
        dest.writeInt(sortOrder);
        dest.writeInt(memberCount);
        dest.writeInt(type);
        dest.writeInt(groupId);
        dest.writeInt(networkId);
        dest.writeInt(locationId);
        dest.writeInt(power);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(color);
        dest.writeInt(hue);
        dest.writeInt(temperature);
        dest.writeInt(saturation);
        dest.writeInt(brightness);
        dest.writeFloat(opacity);
        dest.writeLong(lastSeen);
        dest.writeInt(sortIndex);
        dest.writeString(networkKey);
        dest.writeLong(organizationId);
        dest.writeInt(flags2);
        dest.writeLong(timestamp2);
        dest.writeInt(sceneId);
    }
}
