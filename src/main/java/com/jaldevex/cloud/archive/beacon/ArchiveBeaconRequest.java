package com.jaldevex.cloud.archive.beacon;

/**
 * The name CloudBeaconManager.fetchArchivedBeacons builds the archived-beacon pull under.
 */
public class ArchiveBeaconRequest extends BeaconArchiveRequest {
}
