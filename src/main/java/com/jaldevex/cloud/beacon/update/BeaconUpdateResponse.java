/*
 * Holds one configured-slot page: the beacons read from beaconDetails and the reply's totalCount,
 * both set by BeaconServiceImpl after construction.
 */
package com.jaldevex.cloud.beacon.update;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the configured-beacon pull: the records with a sequence number above the cursor.
 */
public class BeaconUpdateResponse extends ApiResponse {

    /**
     * Stays an empty list until setItems replaces it with the parsed page.
     */
    private ArrayList<WiseCloudBeacon> items = new ArrayList<>();
    /**
     * Stays 0 when the reply has no totalCount key, because the pull reads it with optInt.
     */
    private int totalCount;

    public void setItems(ArrayList<WiseCloudBeacon> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<WiseCloudBeacon> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public BeaconUpdateResponse(JSONObject json) {
        super(json);
    }

}
