package com.evrabex.wiseconnect.devices;

/**
 * A micro sensor light (type codes 1502, 1503).
 */
public class WiSeMicroSensor extends WiSeMeshDeviceV2 {

    public WiSeMicroSensor() {
    }
}
