package com.jaldevex.cloud.archive.tag;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived tags: startIndex is the cursor, limit the page size.
 */
public class TagArchiveRequest extends ArchiveRequest {
}
