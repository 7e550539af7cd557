package com.jaldevex.cloud.archive.records;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived archive headers: startIndex is the cursor, limit the page size.
 */
public class ArchiveHeader extends ArchiveRequest {
}
