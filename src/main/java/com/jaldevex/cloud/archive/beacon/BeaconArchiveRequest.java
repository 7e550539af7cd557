package com.jaldevex.cloud.archive.beacon;

import com.jaldevex.cloud.archive.ArchiveRequest;
import java.math.BigDecimal;

/**
 * Pull of archived (removed) beacons: beaconId is the cursor (kept as startIndex), groupId the page
 * size (limit), as CloudBeaconManager fills them.
 */
public class BeaconArchiveRequest extends ArchiveRequest {

    public void setBeaconId(double beaconId) {
        setStartIndex(BigDecimal.valueOf(beaconId).toPlainString());
    }
    public void setGroupId(int groupId) {
        setLimit(groupId);
    }

}
