package com.jaldevex.cloud.model;

/**
 * An entry of a collection request. No caller reads a member of it yet.
 */
public class CollectionItem {
}
