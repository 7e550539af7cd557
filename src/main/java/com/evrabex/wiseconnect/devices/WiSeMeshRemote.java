package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A mesh remote (DeviceTypes remote range).
 */
public class WiSeMeshRemote extends WiSeMeshDevice {

    public WiSeMeshRemote() {
    }
}
