package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A shutter controller (DeviceTypes shutter range).
 */
public class WiSeMeshShutter extends WiSeMeshDevice {

    public WiSeMeshShutter() {
    }
}
