package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * A shutter LDR sensor; feedback 0xF1 in its status reply gives 20010.
 */
public class WiseMeshShutterLDR extends WiSeMeshSensor {

    public WiseMeshShutterLDR() {
    }
}
