package com.jaldevex.cloud.model;

/**
 * An infant record of an infant list. No caller reads a member of it yet.
 */
public class WiSeCloudInfant {
}
