package com.jaldevex.cloud.archive.organization;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived organizations: startIndex is the cursor, limit the page size.
 */
public class OrganizationArchiveRequest extends ArchiveRequest {
}
