package com.evrabex.wiseconnect.devices;

/**
 * A plain mesh bulb (DeviceTypes bulb codes), a light like the other V2 devices, so the group
 * delete unlinks it as it does them.
 */
public class WiSeMeshBulb extends WiSeMeshDeviceV2 {

    public WiSeMeshBulb() {
    }
}
