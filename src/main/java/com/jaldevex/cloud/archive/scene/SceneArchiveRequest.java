package com.jaldevex.cloud.archive.scene;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived scenes: startIndex is the cursor, limit the page size.
 */
public class SceneArchiveRequest extends ArchiveRequest {
}
