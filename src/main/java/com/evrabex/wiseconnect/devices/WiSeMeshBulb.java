package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A plain mesh bulb (DeviceTypes bulb codes).
 */
public class WiSeMeshBulb extends WiSeMeshDevice {

    public WiSeMeshBulb() {
    }
}
