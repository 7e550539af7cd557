package com.jaldevex.cloud.group;

/**
 * A light group as the cloud keeps it (type 0; scenes are the GroupItem subclass, type 3): its
 * cloud id, name, icon, location, network id, mesh address, light state (power, colour, hue,
 * temperature, saturation, brightness), and in replies its status and sequence number (the pull
 * cursor). The short-named accessors are the ones the app's group model reads and writes.
 * Field names are the JSON keys.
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

    /** The per-item status of a push reply (1 = OK). */
    public int E() {
        return status;
    }

    /** The id the group was pushed with (its local id). */
    public long N() {
        return oldId;
    }

    /** The type (0 group, 3 scene). */
    public int s() {
        return type;
    }

    /** The time of the last change. */
    public long A() {
        return timestamp;
    }

    /** The mesh group address. */
    public long B() {
        return groupAddress;
    }

    /** The last-seen time (for a group, the organization it is kept under). */
    public long C() {
        return lastSeen;
    }

    /** The name. */
    public String F() {
        return name;
    }

    /** The location id. */
    public int G() {
        return locationId;
    }

    /** The icon id. */
    public int H() {
        return iconId;
    }

    /** The cloud id. */
    public long I() {
        return groupId;
    }

    /** The network id. */
    public long J() {
        return networkId;
    }

    /** The brightness. */
    public int h() {
        return brightness;
    }

    /** The saturation. */
    public int i() {
        return saturation;
    }

    /** The power state. */
    public int m() {
        return power;
    }

    /** The description. */
    public String n() {
        return description;
    }

    /** The hue. */
    public int p() {
        return hue;
    }

    /** The colour. */
    public int q() {
        return color;
    }

    /** The colour temperature. */
    public int r() {
        return temperature;
    }

    /** The time of the last update. */
    public long z() {
        return lastUpdated;
    }

    /** Sets the brightness. */
    public void c(int brightness) {
        this.brightness = brightness;
    }

    /** Sets the saturation. */
    public void d(int saturation) {
        this.saturation = saturation;
    }

    /** Sets the name. */
    public void f(String name) {
        this.name = name;
    }

    /** Sets the power state. */
    public void g(int power) {
        this.power = power;
    }

    /** Sets the mesh group address. */
    public void g(long groupAddress) {
        this.groupAddress = groupAddress;
    }

    /** Sets the hue. */
    public void i(int hue) {
        this.hue = hue;
    }

    /** Sets the cloud id. */
    public void i(long groupId) {
        this.groupId = groupId;
    }

    /** Sets the colour. */
    public void j(int color) {
        this.color = color;
    }

    /** Sets the network id. */
    public void j(long networkId) {
        this.networkId = networkId;
    }

    /** Sets the colour temperature. */
    public void k(int temperature) {
        this.temperature = temperature;
    }

    /** Sets the type (0 group, 3 scene). */
    public void l(int type) {
        this.type = type;
    }

    /** Sets the cloud id. */
    public void l(long groupId) {
        this.groupId = groupId;
    }

    /** Sets the location id. */
    public void o(int locationId) {
        this.locationId = locationId;
    }

    /** Sets the icon id. */
    public void p(int iconId) {
        this.iconId = iconId;
    }
}
