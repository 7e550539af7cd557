package com.jaldevex.cloud.archive.records;

import com.jaldevex.cloud.archive.schedule.ScheduleArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived schedules (ScheduleControl.fetchArchivedSchedules): timestamp is the cursor
 * (kept as startIndex), limit the page size; the root and sub organization go out as headers.
 */
public class ArchiveEntry extends ScheduleArchiveRequest {

    public void setTimestamp(double timestamp) {
        setStartIndex(BigDecimal.valueOf(timestamp).toPlainString());
    }
    public void setRootOrgId(long rootOrgId) {
        setOrganizationId(rootOrgId);
    }

    public void setSubOrgId(long subOrgId) {
        setSubOrganizationId(subOrgId);
    }

}
