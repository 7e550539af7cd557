package com.jaldevex.cloud.archive.records;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived schedules of one type (ScheduleControl.fetchArchivedSchedulesOfDefaultType):
 * key is the cursor (kept as startIndex), limit the page size, type the schedule type.
 */
public class ArchiveJob extends ArchiveRequest {

    public void setKey(String key) {
        setStartIndex(key);
    }

}
