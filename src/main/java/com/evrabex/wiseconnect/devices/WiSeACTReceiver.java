package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * An ACT receiver (DeviceTypes ACT range).
 */
public class WiSeACTReceiver extends WiSeMeshDevice {

    public WiSeACTReceiver() {
    }
}
