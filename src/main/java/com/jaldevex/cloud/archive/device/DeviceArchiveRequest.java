package com.jaldevex.cloud.archive.device;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived devices: targetId is the cursor (kept as startIndex), status the page size (limit).
 */
public class DeviceArchiveRequest extends ArchiveRequest {

    public void setTargetId(double targetId) {
        setStartIndex(BigDecimal.valueOf(targetId).toPlainString());
    }
    public void setStatus(int status) {
        setLimit(status);
    }

}
