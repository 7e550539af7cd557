package com.jaldevex.cloud.archive.infant;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived infants: startIndex is the cursor, limit the page size.
 */
public class InfantListRequest extends ArchiveRequest {
}
