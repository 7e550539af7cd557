package com.jaldevex.cloud.model;

/**
 * Base of the entries carried by the generic item, page, filter, status, detail and archive
 * requests and replies; each reply holds the concrete kind (CloudItem, CloudTag, ...).
 */
public class CloudRecord {
}
