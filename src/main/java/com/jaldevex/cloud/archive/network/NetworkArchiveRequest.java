package com.jaldevex.cloud.archive.network;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived networks: startIndex is the cursor, limit the page size.
 */
public class NetworkArchiveRequest extends ArchiveRequest {
}
