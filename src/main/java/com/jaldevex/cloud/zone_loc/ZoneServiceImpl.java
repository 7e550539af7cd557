package com.jaldevex.cloud.zone_loc;

/**
 * The ZoneService WiSeCloudManager.createZoneService returns.
 */
public class ZoneServiceImpl implements ZoneService {
}
