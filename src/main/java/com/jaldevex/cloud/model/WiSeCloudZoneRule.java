package com.jaldevex.cloud.model;

/**
 * A rule attached to a zone. No caller reads a member of it yet.
 */
public class WiSeCloudZoneRule {
}
