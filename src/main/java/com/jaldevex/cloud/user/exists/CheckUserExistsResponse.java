package com.jaldevex.cloud.user.exists;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Whether the user name is taken: status from Data.
 */
public class CheckUserExistsResponse extends ApiResponse {

    private int status;

    public CheckUserExistsResponse(JSONObject json) {
        super(json);
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
