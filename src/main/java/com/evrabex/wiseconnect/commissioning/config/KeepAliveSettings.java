/*
 * Carries one keep-alive interval between Android components as a Parcelable.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keep-alive reporting interval in seconds.
 */
public class KeepAliveSettings implements Parcelable {

    /**
     * Set from a Parcel or by code in this package, and 0 in a new instance.
     */
    int interval;

    public KeepAliveSettings() {
    }

    protected KeepAliveSettings(Parcel in) {
        interval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Creator<KeepAliveSettings> CREATOR = new Creator<KeepAliveSettings>() {
        @Override
        public KeepAliveSettings createFromParcel(Parcel in) {
            return new KeepAliveSettings(in);
        }

        @Override
        public KeepAliveSettings[] newArray(int size) {
            return new KeepAliveSettings[size];
        }
    };

    public int getInterval() {
        return interval;
    }
}
