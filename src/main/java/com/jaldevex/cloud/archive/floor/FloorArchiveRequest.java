package com.jaldevex.cloud.archive.floor;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived floors: startIndex is the cursor, limit the page size.
 */
public class FloorArchiveRequest extends ArchiveRequest {
}
