package com.jaldevex.cloud.archive.device;

import java.math.BigDecimal;

/**
 * Pull of archived devices: targetId is the cursor (kept as startIndex), status the page size (limit).
 */
public class DeviceArchiveRequest extends DeviceListRequest {

    public void setTargetId(double targetId) {
        setStartIndex(BigDecimal.valueOf(targetId).toPlainString());
    }
    public void setStatus(int status) {
        setLimit(status);
    }

}
