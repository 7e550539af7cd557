package com.evrabex.wiseconnect.devices;

import android.os.Parcel;

/**
 * A T5 tube (DeviceTypes T5 codes); operation 1 carries its on-time.
 */
public class WiSeMeshT5Tube extends WiSeMeshDeviceV2 {

    public WiSeMeshT5Tube() {
    }

    protected WiSeMeshT5Tube(Parcel in) {
        super(in);
    }

    /** On-time sent with operation 1. */
    private int onTime;

    public int getOnTime() {
        return onTime;
    }

    /**
     * The tube's level: its intensity.
     */
    public void setBrightness(int brightness) {
        setIntensity(brightness);
    }
}
