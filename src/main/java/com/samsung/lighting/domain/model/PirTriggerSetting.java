/*
 * Four int settings for a PIR trigger (mode, sensitivity, delay and an enabled flag) that can be
 * parceled in a fixed order and copied with clone.
 */
package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PirTriggerSetting implements Parcelable, Cloneable {
    int mode = 0;
    int sensitivity = 0;
    int delay = 0;
    /**
     * Stored as an int rather than a boolean. New settings start at 1, and the other three fields
     * start at 0.
     */
    int enabled = 1;

    public PirTriggerSetting() {

    }

    /**
     * Reads mode, sensitivity, delay and enabled in the same order writeToParcel writes them.
     */
    protected PirTriggerSetting(Parcel in) {
        mode = in.readInt();
        sensitivity = in.readInt();
        delay = in.readInt();
        enabled = in.readInt();
    }

    public static final Creator<PirTriggerSetting> CREATOR = new Creator<PirTriggerSetting>() {
        @Override
        public PirTriggerSetting createFromParcel(Parcel in) {
            return new PirTriggerSetting(in);
        }

        @Override
        public PirTriggerSetting[] newArray(int size) {
            return new PirTriggerSetting[size];
        }
    };

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int flag) {
        this.enabled = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(sensitivity);
        dest.writeInt(delay);
        dest.writeInt(enabled);
    }
}
