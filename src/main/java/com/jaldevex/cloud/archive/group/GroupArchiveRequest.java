package com.jaldevex.cloud.archive.group;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived groups: targetId is the cursor (kept as startIndex), status the page size
 * (limit); the root organization travels as the organizationId header.
 */
public class GroupArchiveRequest extends ArchiveRequest {

    public void setTargetId(double targetId) {
        setStartIndex(BigDecimal.valueOf(targetId).toPlainString());
    }
    public void setStatus(int status) {
        setLimit(status);
    }
    public void setRootOrganizationId(long rootOrganizationId) {
        setOrganizationId(rootOrganizationId);
    }

}
