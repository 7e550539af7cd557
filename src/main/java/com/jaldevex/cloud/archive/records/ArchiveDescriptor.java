package com.jaldevex.cloud.archive.records;

import com.jaldevex.cloud.archive.schedule.ScheduleAssociationArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived schedule links (ScheduleControl.fetchArchivedScheduleAssociations): timestamp
 * is the cursor (kept as startIndex), limit the page size; the root and sub organization go out as
 * headers.
 */
public class ArchiveDescriptor extends ScheduleAssociationArchiveRequest {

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
