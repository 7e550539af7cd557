package com.jaldevex.cloud.beacon.cloud;

import com.jaldevex.cloud.beacon.library.BeaconLibraryResponse;

import org.json.JSONObject;

/**
 * Reply to the delete of listened-beacon links (BeaconBatchRequest through sendDeleteRequest).
 */
public class BeaconCloudResponse extends BeaconLibraryResponse {

    public BeaconCloudResponse(JSONObject json) {
        super(json);
    }
}
