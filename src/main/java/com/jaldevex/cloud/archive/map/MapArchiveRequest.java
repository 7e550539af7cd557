package com.jaldevex.cloud.archive.map;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived maps: startIndex is the cursor, limit the page size.
 */
public class MapArchiveRequest extends ArchiveRequest {
}
