package com.jaldevex.cloud.archive.beacon.restore;

import com.jaldevex.cloud.archive.beacon.slot.BeaconArchiveSlotRequest;

/**
 * The name CloudBeaconManager.fetchArchivedBeaconStatuses builds the beacon-status pull under.
 */
public class RestoreBeaconRequest extends BeaconArchiveSlotRequest {
}
