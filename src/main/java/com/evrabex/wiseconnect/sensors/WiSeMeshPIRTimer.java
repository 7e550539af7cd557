/*
 * Adds a motion sensitivity to the state of a mesh sensor, set through a plain setter.
 */
package com.evrabex.wiseconnect.sensors;

/**
 * PIR sensor with a switch-off timer.
 */
public class WiSeMeshPIRTimer extends WiSeMeshSensor {

    private int motionSensitivity;

    public WiSeMeshPIRTimer() {
        super();
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }
}
