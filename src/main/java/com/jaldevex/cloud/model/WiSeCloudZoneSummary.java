package com.jaldevex.cloud.model;

/**
 * Summary of one zone in a zone summary reply. No caller reads a member of it yet.
 */
public class WiSeCloudZoneSummary {
}
