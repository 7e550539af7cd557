/*
 * Wraps the forgot-password reply; the constructor hands the JSON to ApiResponse and adds no
 * fields.
 */
package com.jaldevex.cloud.user.forgotpassword;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Reply to forgot-password: status only.
 */
public class ForgotPasswordResponse extends ApiResponse {

    public ForgotPasswordResponse(JSONObject json) {
        super(json);
    }
}
