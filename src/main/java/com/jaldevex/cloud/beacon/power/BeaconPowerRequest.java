package com.jaldevex.cloud.beacon.power;

import com.jaldevex.cloud.beacon.update.BeaconUpdateRequest;

/**
 * The name CloudBeaconManager.fetchConfiguredBeacons builds the configured-beacon pull under.
 */
public class BeaconPowerRequest extends BeaconUpdateRequest {
}
