package com.jaldevex.cloud.beacon.library;

import com.jaldevex.cloud.beacon.response.BeaconResponse;

import org.json.JSONObject;

/**
 * Reply to the push of library beacons (RemoveBeaconsRequest) and of listened-beacon links (BeaconBatchRequest).
 */
public class BeaconLibraryResponse extends BeaconResponse {

    public BeaconLibraryResponse(JSONObject json) {
        super(json);
    }
}
