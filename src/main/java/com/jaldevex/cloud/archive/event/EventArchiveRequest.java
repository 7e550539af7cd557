package com.jaldevex.cloud.archive.event;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived events: startIndex is the cursor, limit the page size.
 */
public class EventArchiveRequest extends ArchiveRequest {
}
