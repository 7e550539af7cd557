package com.evrabex.wiseconnect.devices;

/**
 * A dimmer switch (type codes 1019 and 5005).
 */
public class WiseDimmerSwitch extends WiSeMeshDeviceV2 {

    public WiseDimmerSwitch() {
    }

    /**
     * The switch's level: its intensity.
     */
    public void setBrightness(int brightness) {
        setIntensity(brightness);
    }
}
