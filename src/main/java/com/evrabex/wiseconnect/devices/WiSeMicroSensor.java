package com.evrabex.wiseconnect.devices;

/**
 * A micro sensor light (type codes 1502, 1503): its level is the intensity, and its warm/cool the
 * colour temperature that level commands (504) carry.
 */
public class WiSeMicroSensor extends WiSeMeshDeviceV2 {

    public WiSeMicroSensor() {
    }

    private int colorTemperature;

    public int getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(int colorTemperature) {
        this.colorTemperature = colorTemperature;
    }
}
