/*
 * Holds the mode, delay and sensitivity of a motion trigger with plain setters and getters, and
 * passes them through a Parcel in the fixed order mode, delay, sensitivity.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a PIR (motion) trigger does: mode, delay and sensor sensitivity.
 */
public class PIRTriggerSettings implements Parcelable {

    /**
     * The setters store any int without a range check, and each field is 0 in a new instance.
     */
    int mode;
    int delay;
    int sensitivity;

    public PIRTriggerSettings() {
    }

    /**
     * This field order must match writeToParcel, or values land in the wrong fields after a round
     * trip.
     */
    protected PIRTriggerSettings(Parcel in) {
        mode = in.readInt();
        delay = in.readInt();
        sensitivity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(delay);
        dest.writeInt(sensitivity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PIRTriggerSettings> CREATOR = new Creator<PIRTriggerSettings>() {
        @Override
        public PIRTriggerSettings createFromParcel(Parcel in) {
            return new PIRTriggerSettings(in);
        }

        @Override
        public PIRTriggerSettings[] newArray(int size) {
            return new PIRTriggerSettings[size];
        }
    };

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }
}
