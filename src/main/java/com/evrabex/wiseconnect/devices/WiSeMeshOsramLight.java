package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A light of the Osram type ids; operations 1 and 93 carry its night-ride timeout and idle level.
 */
public class WiSeMeshOsramLight extends WiSeMeshDevice {

    public WiSeMeshOsramLight() {
    }

    /** Night-ride timeout sent as the on-time of operations 1 and 93. */
    private int nightRideTimeout;
    /** Idle level sent as the delay of operations 1 and 93. */
    private int idleLevel;

    public int getNightRideTimeout() {
        return nightRideTimeout;
    }

    public int getIdleLevel() {
        return idleLevel;
    }
}
