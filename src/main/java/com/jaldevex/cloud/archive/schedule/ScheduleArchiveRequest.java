package com.jaldevex.cloud.archive.schedule;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived schedules: startIndex is the cursor, limit the page size.
 */
public class ScheduleArchiveRequest extends ArchiveRequest {
}
