/*
 * Reply to an OTP generation request, holding status, retryCount and requestId through plain
 * setters. The constructor only passes the JSONObject to ApiResponse.
 */
package com.jaldevex.cloud.api.otp.generate;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * This class contains generate otp response from server
 */
public class GenerateOtpResponse extends ApiResponse {

    public GenerateOtpResponse(JSONObject json) {
        super(json);
    }

    /**
     * These fields carry no Expose annotation, so a Gson instance that requires Expose skips them.
     */
    int status;


    int retryCount;


    String requestId;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatus() {
        return status;
    }
}
