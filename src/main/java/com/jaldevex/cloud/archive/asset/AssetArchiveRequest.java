package com.jaldevex.cloud.archive.asset;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived assets: startIndex is the cursor, limit the page size.
 */
public class AssetArchiveRequest extends ArchiveRequest {
}
