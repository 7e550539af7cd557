package com.jaldevex.cloud.archive.beacon.history;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of beacon status changes (slot history): beaconId is the cursor (kept as startIndex),
 * groupId the page size (limit).
 */
public class BeaconHistoryRequest extends ArchiveRequest {

    public void setBeaconId(double beaconId) {
        setStartIndex(BigDecimal.valueOf(beaconId).toPlainString());
    }
    public void setGroupId(int groupId) {
        setLimit(groupId);
    }

}
