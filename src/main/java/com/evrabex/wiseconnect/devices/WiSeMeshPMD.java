package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A power-metering plug (type codes 3005 and 3006).
 */
public class WiSeMeshPMD extends WiSeMeshDevice {

    public WiSeMeshPMD() {
    }
}
