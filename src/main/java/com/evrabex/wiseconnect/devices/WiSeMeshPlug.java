package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A mesh plug (DeviceTypes PMD range other than 3005/3006).
 */
public class WiSeMeshPlug extends WiSeMeshDevice {

    public WiSeMeshPlug() {
    }
}
