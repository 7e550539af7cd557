package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived schedule links: startIndex is the cursor, limit the page size.
 */
public class ScheduleAssociationArchiveRequest extends ArchiveRequest {
}
