/*
 * Holds one page of the beacon-status pull as WiSeCloudArchiveBeacon records, the same element
 * type the archived-beacon page uses, with a total count set separately from the list.
 */
package com.jaldevex.cloud.archive.beacon.slot;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.archive.beacon.WiSeCloudArchiveBeacon;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the beacon-status pull: the records with a sequence number above the cursor.
 */
public class BeaconArchiveSlotResponse extends ApiResponse {

    private ArrayList<WiSeCloudArchiveBeacon> items = new ArrayList<>();
    private int totalCount;

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * through getItems.
     */
    public void setItems(ArrayList<WiSeCloudArchiveBeacon> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<WiSeCloudArchiveBeacon> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public BeaconArchiveSlotResponse(JSONObject json) {
        super(json);
    }

}
