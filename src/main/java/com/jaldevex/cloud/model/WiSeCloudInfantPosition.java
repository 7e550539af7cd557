package com.jaldevex.cloud.model;

/**
 * One position reading of an infant. No caller reads a member of it yet.
 */
public class WiSeCloudInfantPosition {
}
