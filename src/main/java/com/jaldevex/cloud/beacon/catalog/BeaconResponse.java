/*
 * Holds one catalog page: the beacons read from beaconDetails and the reply's totalCount, both set
 * by BeaconServiceImpl after construction.
 */
package com.jaldevex.cloud.beacon.catalog;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the beacon-catalog pull: the records with a sequence number above the cursor.
 */
public class BeaconResponse extends ApiResponse {

    /**
     * Stays an empty list until setItems replaces it.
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

    public BeaconResponse(JSONObject json) {
        super(json);
    }

}
