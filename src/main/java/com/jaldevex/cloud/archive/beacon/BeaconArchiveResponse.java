/*
 * Carries one page of archived beacon records as a list of WiSeCloudArchiveBeacon plus a total
 * count, both filled through the setters after construction; the constructor itself only passes
 * the JSON to ApiResponse.
 */
package com.jaldevex.cloud.archive.beacon;

import com.jaldevex.cloud.ApiResponse;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the archived-beacon pull: the records with a sequence number above the cursor.
 */
public class BeaconArchiveResponse extends ApiResponse {

    /**
     * Starts as an empty list, so getItems returns an empty page rather than null until setItems
     * is called.
     */
    private ArrayList<WiSeCloudArchiveBeacon> items = new ArrayList<>();
    private int totalCount;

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

    public BeaconArchiveResponse(JSONObject json) {
        super(json);
    }

}
