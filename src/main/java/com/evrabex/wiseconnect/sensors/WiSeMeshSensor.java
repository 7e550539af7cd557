package com.evrabex.wiseconnect.sensors;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A sensor node of the mesh. Sensors are not operated like lights: WiSeMeshDevice rejects its
 * operations for them with 111, and they are linked to devices and groups instead.
 */
public class WiSeMeshSensor extends WiSeMeshDevice {

    public WiSeMeshSensor() {
        super();
    }
}
