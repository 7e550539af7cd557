package com.jaldevex.cloud.model;

/**
 * Details of one zone, sent and returned by zone detail calls. No caller reads a member of it yet.
 */
public class WiSeCloudZoneDetail {
}
