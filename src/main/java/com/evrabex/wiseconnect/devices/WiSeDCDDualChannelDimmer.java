package com.evrabex.wiseconnect.devices;

/**
 * A dual-channel dimmer (type codes 1023, 1029, 1030, 1032, 1505).
 */
public class WiSeDCDDualChannelDimmer extends WiSeMeshDeviceV2 {

    public WiSeDCDDualChannelDimmer() {
    }

    /** Level of the second channel; the first channel's level is the intensity. */
    private int brightness;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
