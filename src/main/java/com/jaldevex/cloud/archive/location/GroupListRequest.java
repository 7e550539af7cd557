package com.jaldevex.cloud.archive.location;

/**
 * The archived-scene pull as SyncManager tells it apart.
 */
public class GroupListRequest extends LocationArchiveRequest {
}
