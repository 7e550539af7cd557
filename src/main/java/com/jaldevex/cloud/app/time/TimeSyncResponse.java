/*
 * Holds the parsed server clock; the base keeps the raw JSON and status, and TimeSyncClient sets
 * the time as text.
 */
package com.jaldevex.cloud.app.time;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * The server clock, epoch seconds as decimal text.
 */
public class TimeSyncResponse extends ApiResponse {

    /**
     * Left as text, so callers must parse it themselves; null until set.
     */
    private String serverTime;

    public TimeSyncResponse(JSONObject json) {
        super(json);
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerTime() {
        return serverTime;
    }
}
