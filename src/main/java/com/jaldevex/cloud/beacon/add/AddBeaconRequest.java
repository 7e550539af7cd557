package com.jaldevex.cloud.beacon.add;

import com.jaldevex.cloud.beacon.catalog.BeaconRequest;

/**
 * The name CloudBeaconManager.fetchBeaconLibrary builds the beacon-catalog pull under.
 */
public class AddBeaconRequest extends BeaconRequest {
}
