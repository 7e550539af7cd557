package com.samsung.lighting.domain.model;

import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;

/**
 * One beacon slot of a device: its number and the beacon configured in it (null when free).
 */
public class BeaconSlot {
    private int slotNumber;
    private BeaconModel beaconModel;

    public BeaconSlot(int slotNumber, BeaconModel beaconModel) {
        this.slotNumber = slotNumber;
        this.beaconModel = beaconModel;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public BeaconModel getBeaconModel() {
        return beaconModel;
    }
}
