package com.jaldevex.cloud.archive.location;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived scenes (locations): timestamp is the cursor (kept as startIndex), limit the page size.
 */
public class LocationArchiveRequest extends ArchiveRequest {

    public void setTimestamp(double timestamp) {
        setStartIndex(BigDecimal.valueOf(timestamp).toPlainString());
    }

}
