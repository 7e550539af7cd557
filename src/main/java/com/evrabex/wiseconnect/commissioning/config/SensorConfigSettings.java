/*
 * Parcelable holder for a sensor's sampling, threshold, hysteresis, enable flag, and its UWB
 * range, sync, mode and calibration values, so these settings can travel between Android
 * components inside a Parcel. Plain setters and getters fill and read it. writeToParcel and the
 * Parcel constructor carry all nine fields as one fixed sequence, and CREATOR is what the platform
 * calls to rebuild an instance.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorConfigSettings implements Parcelable {

    int sampleRate;
    int threshold;
    int hysteresis;
    boolean enabled;
    /**
     * UWB range and sync settings; -1 means not set, and a device with all three unset cannot be
     * calibrated.
     */
    int rangeMin = -1;
    int rangeMax = -1;
    /**
     * Only the Parcel constructor assigns syncTime and mode in this class, so an instance made
     * with the no-argument constructor reports -1 for both.
     */
    long syncTime = -1L;
    /** UWB mode; negative means not set. */
    int mode = -1;
    int calibration;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SensorConfigSettings() {
    }

    /**
     * The read order must match writeToParcel exactly: sampleRate, threshold, hysteresis,
     * enabled, rangeMin, rangeMax, syncTime, mode, then calibration. Reordering either side
     * shifts every later value.
     */
    protected SensorConfigSettings(Parcel in) {
        sampleRate = in.readInt();
        threshold = in.readInt();
        hysteresis = in.readInt();
        // enabled travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        enabled = in.readByte() != 0;
        rangeMin = in.readInt();
        rangeMax = in.readInt();
        // syncTime is the one long in the sequence, read with readLong to match writeLong; reading
        // it as an int would shift mode and calibration.
        syncTime = in.readLong();
        mode = in.readInt();
        calibration = in.readInt();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setHysteresis(int hysteresis) {
        this.hysteresis = hysteresis;
    }

    public int getHysteresis() {
        return hysteresis;
    }

    public void setRangeMin(int rangeMin) {
        this.rangeMin = rangeMin;
    }

    public void setRangeMax(int rangeMax) {
        this.rangeMax = rangeMax;
    }

    public int getRangeMin() {
        return rangeMin;
    }

    public int getRangeMax() {
        return rangeMax;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public int getMode() {
        return mode;
    }

    public int getCalibration() {
        return calibration;
    }

    public void setCalibration(int calibration) {
        this.calibration = calibration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(threshold);
        dest.writeInt(hysteresis);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(rangeMin);
        dest.writeInt(rangeMax);
        dest.writeLong(syncTime);
        dest.writeInt(mode);
        dest.writeInt(calibration);
    }

    public static final Creator<SensorConfigSettings> CREATOR = new Creator<SensorConfigSettings>() {
        @Override
        public SensorConfigSettings createFromParcel(Parcel in) {
            return new SensorConfigSettings(in);
        }

        @Override
        public SensorConfigSettings[] newArray(int size) {
            // Used by the platform to size arrays when unparcelling; every element starts null.
            return new SensorConfigSettings [size];
        }
    };
}
