package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A mixer (DeviceTypes mixer range).
 */
public class WiseMeshMixer extends WiSeMeshDevice {

    public WiseMeshMixer() {
    }
}
