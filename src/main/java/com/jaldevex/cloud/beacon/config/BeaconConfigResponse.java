package com.jaldevex.cloud.beacon.config;

import com.jaldevex.cloud.beacon.response.BeaconResponse;

import org.json.JSONObject;

/**
 * Reply to the push of configured beacon slots (AddBeaconsRequest).
 */
public class BeaconConfigResponse extends BeaconResponse {

    public BeaconConfigResponse(JSONObject json) {
        super(json);
    }
}
