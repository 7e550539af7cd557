package com.evrabex.wiseconnect.devices;

/**
 * A fan (DeviceTypes fan range); handled like a T5 tube, so operation 1 carries its on-time.
 */
public class WiseMeshFan extends WiSeMeshT5Tube {

    public WiseMeshFan() {
    }
}
