package com.jaldevex.cloud.archive.alert;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived alerts: startIndex is the cursor, limit the page size.
 */
public class AlertArchiveRequest extends ArchiveRequest {
}
