/*
 * Carries the report interval and the samples per report as a Parcelable, with two ints written
 * and read in the same order.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sensor data rate: how often the device reports (interval, seconds) and how many samples per report.
 */
public class DataRateSettings implements Parcelable {

    /**
     * Values arrive through the Parcel constructor or through package access to these fields; both
     * are 0 in a new instance.
     */
    int interval;
    int sampleCount;

    public DataRateSettings() {
    }

    /**
     * Reads interval and then sampleCount, matching writeToParcel.
     */
    protected DataRateSettings(Parcel in) {
        interval = in.readInt();
        sampleCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(interval);
        dest.writeInt(sampleCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataRateSettings> CREATOR = new Creator<DataRateSettings>() {
        @Override
        public DataRateSettings createFromParcel(Parcel in) {
            return new DataRateSettings(in);
        }

        @Override
        public DataRateSettings[] newArray(int size) {
            return new DataRateSettings[size];
        }
    };

    public int getInterval() {
        return interval;
    }

    public int getSampleCount() {
        return sampleCount;
    }
}
