/*
 * Keeps a user id, status and label alongside the ApiResponse status. The constructor passes the
 * JSON only to ApiResponse, so these three stay 0, 0 and null until their setters run.
 */
package com.jaldevex.cloud.user.workspacelink;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Workspace link cancelled: user id, status and message (label) from Data.
 */
public class CancelWorkspaceLinkResponse extends ApiResponse {

    private long userId;
    private int status;
    private String label;

    public CancelWorkspaceLinkResponse(JSONObject json) {
        super(json);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
