package com.jaldevex.cloud.model;

/**
 * A tag of a tag list. No caller reads a member of it yet.
 */
public class Tag {
}
