package com.jaldevex.cloud.zone_loc;

/**
 * Zone location service handed out by WiSeCloudManager.createZoneService; nothing calls into it
 * yet.
 */
public interface ZoneService {
}
