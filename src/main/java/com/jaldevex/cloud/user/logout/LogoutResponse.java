package com.jaldevex.cloud.user.logout;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Reply to logout: status only.
 */
public class LogoutResponse extends ApiResponse {

    public LogoutResponse(JSONObject json) {
        super(json);
    }
}
