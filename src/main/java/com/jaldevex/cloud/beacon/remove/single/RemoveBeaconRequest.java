package com.jaldevex.cloud.beacon.remove.single;

import com.jaldevex.cloud.beacon.link.list.BeaconRemoveRequest;

/**
 * The name CloudBeaconManager.fetchBeaconLinks builds the beacon-link pull under.
 */
public class RemoveBeaconRequest extends BeaconRemoveRequest {
}
