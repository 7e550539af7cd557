package com.evrabex.wiseconnect.devices;

/**
 * An RGB light (DeviceTypes RGB codes).
 */
public class WiSeMeshRGB extends WiSeMeshDeviceV2 {

    public WiSeMeshRGB() {
    }

    /** Colour as an ARGB int (android.graphics.Color). */
    private int rgb;

    public int getRgb() {
        return rgb;
    }

    public void setColor(int color) {
        this.rgb = color;
    }

    /**
     * The light's brightness is its intensity.
     */
    public int getBrightness() {
        return getIntensity();
    }

    public void setBrightness(int brightness) {
        setIntensity(brightness);
    }
}
