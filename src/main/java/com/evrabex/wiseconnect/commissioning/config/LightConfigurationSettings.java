/*
 * Carries a light level, its duration and a mode as a Parcelable, written and read as three ints
 * in that order.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Light level the device goes to, over how many seconds (duration) and in which mode; sent as one commissioning frame.
 */
public class LightConfigurationSettings implements Parcelable {

    /**
     * Set from a Parcel or by code in this package; each field is 0 in a new instance.
     */
    int level;
    int duration;
    int mode;

    public LightConfigurationSettings() {
    }

    /**
     * Reads level, duration and mode in the order writeToParcel writes them, so the two must
     * change together.
     */
    protected LightConfigurationSettings(Parcel in) {
        level = in.readInt();
        duration = in.readInt();
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(duration);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LightConfigurationSettings> CREATOR = new Creator<LightConfigurationSettings>() {
        @Override
        public LightConfigurationSettings createFromParcel(Parcel in) {
            return new LightConfigurationSettings(in);
        }

        @Override
        public LightConfigurationSettings[] newArray(int size) {
            return new LightConfigurationSettings[size];
        }
    };

    public int getLevel() {
        return level;
    }

    public int getDuration() {
        return duration;
    }

    public int getMode() {
        return mode;
    }
}
