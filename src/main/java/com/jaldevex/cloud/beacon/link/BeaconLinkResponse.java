package com.jaldevex.cloud.beacon.link;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.beacon.BeaconLinkItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a push of deleted library beacons: each item as stored, with its per-item status (1 = OK).
 */
public class BeaconLinkResponse extends ApiResponse {

    private ArrayList<BeaconLinkItem> items = new ArrayList<>();

    public void setItems(ArrayList<BeaconLinkItem> items) {
        this.items = items;
    }

    public ArrayList<BeaconLinkItem> getItems() {
        return items;
    }

    public BeaconLinkResponse(JSONObject json) {
        super(json);
    }

}
