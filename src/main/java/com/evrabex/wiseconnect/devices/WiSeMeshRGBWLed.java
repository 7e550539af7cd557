package com.evrabex.wiseconnect.devices;

import android.graphics.Color;

/**
 * An RGBW LED (DeviceTypes RGBW codes); its hue, saturation and brightness go into colour commands.
 */
public class WiSeMeshRGBWLed extends WiSeMeshRGB {

    public WiSeMeshRGBWLed() {
    }

    /** White channel level. */
    private int whiteLevel;

    /**
     * Hue of the colour in degrees, 0-360.
     */
    public float getHue() {
        float[] hsv = new float[3];
        Color.colorToHSV(getRgb(), hsv);
        return hsv[0];
    }

    /**
     * Saturation of the colour, 0-100.
     */
    public float getSaturation() {
        float[] hsv = new float[3];
        Color.colorToHSV(getRgb(), hsv);
        return hsv[1] * 100;
    }

    public int getWhiteLevel() {
        return whiteLevel;
    }

    public void setWhiteIntensity(int whiteLevel) {
        this.whiteLevel = whiteLevel;
    }
}
