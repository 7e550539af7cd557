/*
 * Reply to OTP verification, holding a status code and a request id. The constructor only hands
 * the JSONObject to ApiResponse, and the two fields stay at 0 and null until their setters run.
 */
package com.jaldevex.cloud.api.otp.verify;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * This class contains otp verification response from server
 */
public class VerifyOtpResponse extends ApiResponse {

    public VerifyOtpResponse(JSONObject json) {
        super(json);
    }

    int status;


    String requestId;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatus() {
        return status;
    }
}
