/*
 * Carries one sensor delta value as a Parcelable, written and read as a single int.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Change of a sensor value that triggers a report.
 */
public class SensorDataDeltaSettings implements Parcelable {

    /**
     * Set from a Parcel or by code in this package, and 0 in a new instance.
     */
    int delta;

    public SensorDataDeltaSettings() {
    }

    protected SensorDataDeltaSettings(Parcel in) {
        delta = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(delta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Creator<SensorDataDeltaSettings> CREATOR = new Creator<SensorDataDeltaSettings>() {
        @Override
        public SensorDataDeltaSettings createFromParcel(Parcel in) {
            return new SensorDataDeltaSettings(in);
        }

        @Override
        public SensorDataDeltaSettings[] newArray(int size) {
            return new SensorDataDeltaSettings[size];
        }
    };
}
