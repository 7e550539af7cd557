/*
 * Adds the status and message read from Data to the reply that ApiResponse wraps; both stay 0 and
 * null until their setters run.
 */
package com.jaldevex.cloud.user.verifyemail;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Verification mail result: status and message from Data.
 */
public class VerifyEmailResponse extends ApiResponse {

    private int status;
    private String message;

    public VerifyEmailResponse(JSONObject json) {
        super(json);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
