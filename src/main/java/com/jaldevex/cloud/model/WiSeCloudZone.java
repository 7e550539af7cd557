package com.jaldevex.cloud.model;

/**
 * A zone, as listed in zone name and count replies. No caller reads a member of it yet.
 */
public class WiSeCloudZone {
}
