package com.jaldevex.cloud.model;

/**
 * An entry of a zone item list. No caller reads a member of it yet.
 */
public class ZoneItem {
}
