package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 *  The WiseCCTTube class extends the {@link WiseMeshTwoToneBulb} object.
 */

public class WiSeCCTTube extends WiseMeshTwoToneBulb implements Parcelable {

    /**
     * Intensity and temperature are kept as 0–100 values, both starting at 50.
     */
    final String logTag = getClass().getSimpleName();

    int intensity = 50;
    int temperature = 50;

    public WiSeCCTTube() {

    }

    /**
     * Must read in writeToParcel's order: the parent fields, then intensity, then temperature.
     */
    protected WiSeCCTTube(Parcel in) {
        super(in);
        intensity = in.readInt();
        temperature = in.readInt();
    }

    public static final Creator<WiSeCCTTube> CREATOR = new Creator<WiSeCCTTube>() {
        @Override
        public WiSeCCTTube createFromParcel(Parcel in) {
            return new WiSeCCTTube(in);
        }

        @Override
        public WiSeCCTTube[] newArray(int size) {
            return new WiSeCCTTube[size];
        }
    };

    @Override
    public int getIntensity() {
        return intensity;
    }

    /**
     * Get temperature of the CCTTube
     *
     * @return Temperature of the CCT tube
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * The temperature, which level commands send as the colour temperature.
     */
    @Override
    public int getColorTemperature() {
        return temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method is used to set the brightness value of the device
     *
     * @param intensity Brightness of the device
     */
    @Override
    public void setIntensity(int intensity) {
        // Out-of-range input is clamped, not rejected. For example, 150 is stored as 100 and -5 as
        // 0.
        if (intensity > 100) {
            intensity = 100;
        }
        if (intensity < 0) {
            intensity = 0;
        }
        this.intensity = intensity;
    }

    /**
     * This method is used to set the temperature value of the device
     *
     * @param temperature Temperature of the device
     */
    public void setTemperature(int temperature) {
        // Clamped the same way as intensity: 120 becomes 100.
        if (temperature > 100) {
            temperature = 100;
        }
        if (temperature < 0) {
            temperature = 0;
        }
        this.temperature = temperature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(intensity);
        dest.writeInt(temperature);
    }
}
