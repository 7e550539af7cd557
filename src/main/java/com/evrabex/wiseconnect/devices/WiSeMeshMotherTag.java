package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A mother tag (type code 8004).
 */
public class WiSeMeshMotherTag extends WiSeMeshDevice {

    public WiSeMeshMotherTag() {
    }
}
