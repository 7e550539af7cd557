package com.jaldevex.cloud.beacon.response;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.beacon.request.BeaconBatch;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reply to a beacon push: each beacon as stored with its status.
 */
public class BeaconResponse extends ApiResponse {

    private ArrayList<BeaconBatch.Entry> entries = new ArrayList<>();

    public void setEntries(ArrayList<BeaconBatch.Entry> entries) {
        this.entries = entries;
    }

    public ArrayList<BeaconBatch.Entry> getEntries() {
        return entries;
    }

    public BeaconResponse(JSONObject json) {
        super(json);
    }

}
