package com.evrabex.wiseconnect.devices;

/**
 * An RGB + CCT lamp (type code 1021 and the default of DeviceTypes.createDevice).
 */
public class WiSeRGBCCTLamp extends WiSeMeshRGB {

    public WiSeRGBCCTLamp() {
    }

    /** White level, sent as the colour temperature of level commands. */
    private int whiteIntensity;

    public int getColorTemperature() {
        return whiteIntensity;
    }

    public void setWhiteIntensity(int whiteIntensity) {
        this.whiteIntensity = whiteIntensity;
    }
}
