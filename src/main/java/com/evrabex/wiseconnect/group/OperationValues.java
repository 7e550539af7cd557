package com.evrabex.wiseconnect.group;

/**
 * The light and fan values the packet creators encode into the four value bytes of a group,
 * scene or device command: intensity, colour temperature, hue and saturation, mode, fan direction
 * and fan light level. Each level is sent as 7 bits.
 */
public class OperationValues {

    private int intensity;
    private int colorTemperature;
    private float hue;
    private float saturation;
    private int mode;
    private int fanDirection;
    private int fanLightLevel;

    public OperationValues(int intensity, int colorTemperature, float hue, float saturation, int mode,
                           int fanDirection, int fanLightLevel) {
        this.intensity = intensity;
        this.colorTemperature = colorTemperature;
        this.hue = hue;
        this.saturation = saturation;
        this.mode = mode;
        this.fanDirection = fanDirection;
        this.fanLightLevel = fanLightLevel;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public int getMode() {
        return mode;
    }

    public int getFanDirection() {
        return fanDirection;
    }

    public int getFanLightLevel() {
        return fanLightLevel;
    }
}
