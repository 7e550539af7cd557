package com.jaldevex.cloud.archive.user;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived users: startIndex is the cursor, limit the page size.
 */
public class UserArchiveRequest extends ArchiveRequest {
}
