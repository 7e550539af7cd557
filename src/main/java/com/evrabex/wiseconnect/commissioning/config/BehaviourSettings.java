/*
 * Holds nine int behaviour values and carries them between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. Accessor pairs such as getOffTime and getOffTimeout, or setEnableFlag and
 * setEnableFlags, read and write the same field. ConfigurationDialog sets mode and type from its
 * switches; every other field keeps what the caller stored.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Light behaviour sent during commissioning: which sensors act (enable flags, motion and light
 * sensor), the low and off intensity levels and the off and delay times. The app reads and writes
 * the values under two sets of names (e.g. offTime and offTimeout); both reach the same field.
 */
public class BehaviourSettings implements Parcelable {

    /**
     * Every field is 0 in a new instance. ConfigurationDialog writes type and mode as 0 or 1.
     */
    int type;
    int mode;
    int enableFlag;
    int lowLevel;
    int offIntensity;
    int motionEnabled;
    int lightSensor;
    int offTime;
    int delayTime;

    public BehaviourSettings() {
    }

    /**
     * Reads nine ints in the order writeToParcel writes them. Adding, removing or reordering a
     * field on one side but not the other shifts every later value into the wrong field.
     */
    protected BehaviourSettings(Parcel in) {
        type = in.readInt();
        mode = in.readInt();
        enableFlag = in.readInt();
        lowLevel = in.readInt();
        offIntensity = in.readInt();
        motionEnabled = in.readInt();
        lightSensor = in.readInt();
        offTime = in.readInt();
        delayTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above.
        dest.writeInt(type);
        dest.writeInt(mode);
        dest.writeInt(enableFlag);
        dest.writeInt(lowLevel);
        dest.writeInt(offIntensity);
        dest.writeInt(motionEnabled);
        dest.writeInt(lightSensor);
        dest.writeInt(offTime);
        dest.writeInt(delayTime);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR: Android calls createFromParcel to rebuild an instance
     * and newArray for typed arrays.
     */
    public static final Creator<BehaviourSettings> CREATOR = new Creator<BehaviourSettings>() {
        @Override
        public BehaviourSettings createFromParcel(Parcel in) {
            return new BehaviourSettings(in);
        }

        @Override
        public BehaviourSettings[] newArray(int size) {
            return new BehaviourSettings[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(int enableFlag) {
        this.enableFlag = enableFlag;
    }

    /**
     * A second name for enableFlag, so setting through either name changes what both getters
     * return.
     */
    public int getEnableFlags() {
        return enableFlag;
    }

    public void setEnableFlags(int enableFlags) {
        this.enableFlag = enableFlags;
    }

    public int getLowLevel() {
        return lowLevel;
    }

    public void setLowLevel(int lowLevel) {
        this.lowLevel = lowLevel;
    }

    public int getLowIntensityLevel() {
        return lowLevel;
    }

    public void setLowIntensityLevel(int lowIntensityLevel) {
        this.lowLevel = lowIntensityLevel;
    }

    public int getOffIntensity() {
        return offIntensity;
    }

    public void setOffIntensity(int offIntensity) {
        this.offIntensity = offIntensity;
    }

    public int getOffIntensityLevel() {
        return offIntensity;
    }

    public void setOffIntensityLevel(int offIntensityLevel) {
        this.offIntensity = offIntensityLevel;
    }

    public int getMotionEnabled() {
        return motionEnabled;
    }

    public void setMotionEnabled(int motionEnabled) {
        this.motionEnabled = motionEnabled;
    }

    public int getMotionSensorEnabled() {
        return motionEnabled;
    }

    public void setMotionSensorEnabled(int motionSensorEnabled) {
        this.motionEnabled = motionSensorEnabled;
    }

    public int getLightSensor() {
        return lightSensor;
    }

    public void setLightSensor(int lightSensor) {
        this.lightSensor = lightSensor;
    }

    public int getLightSensorEnabled() {
        return lightSensor;
    }

    public void setLightSensorEnabled(int lightSensorEnabled) {
        this.lightSensor = lightSensorEnabled;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int getOffTimeout() {
        return offTime;
    }

    public void setOffTimeout(int offTimeout) {
        this.offTime = offTimeout;
    }

    /**
     * The delay is written by setDelayTime and read by getDelayTimeout; both use delayTime.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTimeout() {
        return delayTime;
    }
}
