/*
 * Carries motion detection mode, sensitivity and hold time as a Parcelable, written and read as
 * three ints in that order.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Motion detection (PMD) settings: mode, sensitivity and hold time in seconds.
 */
public class PMDSettings implements Parcelable {

    /**
     * Set from a Parcel or by code in this package, and 0 in a new instance.
     */
    int mode;
    int sensitivity;
    int holdTime;

    public PMDSettings() {
    }

    /**
     * Reads mode, sensitivity and then hold time, matching writeToParcel.
     */
    protected PMDSettings(Parcel in) {
        mode = in.readInt();
        sensitivity = in.readInt();
        holdTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(sensitivity);
        dest.writeInt(holdTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PMDSettings> CREATOR = new Creator<PMDSettings>() {
        @Override
        public PMDSettings createFromParcel(Parcel in) {
            return new PMDSettings(in);
        }

        @Override
        public PMDSettings[] newArray(int size) {
            return new PMDSettings[size];
        }
    };

    public int getMode() {
        return mode;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getHoldTime() {
        return holdTime;
    }
}
