package com.jaldevex.cloud.group;

/**
 * A light group as the cloud keeps it (type 0; scenes are the GroupItem subclass, type 3): its
 * cloud id, name, icon, location, network id, mesh address, light state (power, colour, hue,
 * temperature, saturation, brightness), and in replies its status and sequence number (the pull
 * cursor). Field names are the JSON keys.
 */
public class GroupCommand {

    private long groupId;
    private long networkId;
    private long groupAddress;
    private String name;
    private String description;
    private int iconId;
    private int locationId;
    private int type;
    private int power;
    private int color;
    private int hue;
    private int temperature;
    private int saturation;
    private int brightness;
    private long timestamp;
    private long lastUpdated;
    private long lastSeen;
    private int status;
    /** Echoed by push replies: the id the group was sent with. */
    private long oldId;
    private double sequenceNumber;
    private double pwm1;
    private double pwm2;
    private double pwm3;
    private int pwm4;
    private int pwm5;
    private int pwm6;
    private int pwm7;
    private int rgb;

    public long getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }

    public double getSequenceNumber() {
        return sequenceNumber;
    }

    public double getPwm1() {
        return pwm1;
    }

    public double getPwm2() {
        return pwm2;
    }

    public double getPwm3() {
        return pwm3;
    }

    public int getPwm4() {
        return pwm4;
    }

    public int getPwm5() {
        return pwm5;
    }

    public int getPwm6() {
        return pwm6;
    }

    public int getPwm7() {
        return pwm7;
    }

    public int getRgb() {
        return rgb;
    }

    /** The id the group was pushed with (its local id). */
    public long getOldId() {
        return oldId;
    }

    /** The type (0 group, 3 scene). */
    public int getType() {
        return type;
    }

    /** The time of the last change. */
    public long getTimestamp() {
        return timestamp;
    }

    /** The mesh group address. */
    public long getGroupAddress() {
        return groupAddress;
    }

    /** The last-seen time (for a group, the organization it is kept under). */
    public long getLastSeen() {
        return lastSeen;
    }

    public String getName() {
        return name;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getIconId() {
        return iconId;
    }

    public long getNetworkId() {
        return networkId;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getPower() {
        return power;
    }

    public String getDescription() {
        return description;
    }

    public int getHue() {
        return hue;
    }

    public int getColor() {
        return color;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setGroupAddress(long groupAddress) {
        this.groupAddress = groupAddress;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    /** Sets the cloud id. */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setNetworkId(long networkId) {
        this.networkId = networkId;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /** Sets the type (0 group, 3 scene). */
    public void setType(int type) {
        this.type = type;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
