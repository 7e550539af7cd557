/*
 * Holds the result of a decommission call: the record id, category, request id, status, message
 * and timestamp, each written by its setter after the base class has parsed the JSON object.
 */
package com.jaldevex.cloud.schedule.decommission;

import com.jaldevex.cloud.ApiResponse;
import org.json.JSONObject;

/**
 * The result of a decommission.
 */
public class UserNfcLinkResponse extends ApiResponse {

    private int id;
    private int category;
    private String requestId;
    private int status;
    private String message;
    private long timestamp;

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The JSON goes only to ApiResponse, so these fields keep their defaults, 0 or null, until the
     * setters run.
     */
    public UserNfcLinkResponse(JSONObject json) {
        super(json);
    }

}
