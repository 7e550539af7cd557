package com.jaldevex.cloud.model;

/**
 * A map (floor plan) of a paged map list. No caller reads a member of it yet.
 */
public class WiSeCloudMap {
}
