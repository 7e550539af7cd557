/*
 * Callbacks for a beacon list: refresh it, show a list of mesh beacons, and return the current
 * beacon groups.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.BeaconGroup;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;

import java.util.ArrayList;

public interface BeaconListView {
    void refreshBeaconList();

    void showBeacons(ArrayList<WiSeMeshBeacon> beacons);

    ArrayList<BeaconGroup> getBeaconGroups();

}
