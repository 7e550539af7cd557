package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A mesh bridge (type codes 13001-13999 other than 13002/13003).
 */
public class WiSeMeshBridge extends WiSeMeshDevice {

    public WiSeMeshBridge() {
    }
}
