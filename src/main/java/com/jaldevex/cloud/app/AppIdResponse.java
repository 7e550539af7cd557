package com.jaldevex.cloud.app;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Reply to app registration: the app id the later account calls send.
 */
public class AppIdResponse extends ApiResponse {

    private long appId;

    public AppIdResponse(JSONObject json) {
        super(json);
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }
}
