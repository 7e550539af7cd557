package com.evrabex.wiseconnect.devices;

import android.os.Parcel;

/**
 * A two-tone bulb; operation 1 carries its sleep time and delay, level commands its intensity and colour temperature.
 */
public class WiseMeshTwoToneBulb extends WiSeMeshDeviceV2 {

    public WiseMeshTwoToneBulb() {
    }

    protected WiseMeshTwoToneBulb(Parcel in) {
        super(in);
    }

    /** Sleep time sent with operation 1, together with the delay. */
    private int sleepTime;
    /** Tone level, sent as the colour temperature of level commands. */
    private int toneLevel;

    public int getSleepTime() {
        return sleepTime;
    }

    public int getColorTemperature() {
        return toneLevel;
    }

    /**
     * The bulb's level: its intensity.
     */
    public void setBrightness(int brightness) {
        setIntensity(brightness);
    }

    public void setToneLevel(int toneLevel) {
        this.toneLevel = toneLevel;
    }
}
