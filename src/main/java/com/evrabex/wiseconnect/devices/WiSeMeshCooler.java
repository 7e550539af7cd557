package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A cooler controller (DeviceTypes cooler range).
 */
public class WiSeMeshCooler extends WiSeMeshDevice {

    public WiSeMeshCooler() {
    }
}
