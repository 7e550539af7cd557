package com.jaldevex.cloud.archive.sensor;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived sensor links: timestamp is the cursor (kept as startIndex), limit the page size.
 */
public class SensorArchiveRequest extends ArchiveRequest {

    public void setTimestamp(double timestamp) {
        setStartIndex(BigDecimal.valueOf(timestamp).toPlainString());
    }

}
