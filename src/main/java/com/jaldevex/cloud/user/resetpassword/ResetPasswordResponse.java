/*
 * Adds no fields; all it carries is the reply status that ApiResponse reads.
 */
package com.jaldevex.cloud.user.resetpassword;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Reply to reset-password: status only.
 */
public class ResetPasswordResponse extends ApiResponse {

    public ResetPasswordResponse(JSONObject json) {
        super(json);
    }
}
