package com.jaldevex.cloud.archive.beacon.slot;

import com.jaldevex.cloud.archive.beacon.history.BeaconHistoryRequest;

/**
 * The beacon-status pull as SyncManager tells it apart.
 */
public class BeaconArchiveSlotRequest extends BeaconHistoryRequest {
}
