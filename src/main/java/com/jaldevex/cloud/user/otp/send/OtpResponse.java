package com.jaldevex.cloud.user.otp.send;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * OTP send/verify result: the otp id (retry count), the message (request id) and status.
 */
public class OtpResponse extends ApiResponse {

    private int retryCount;
    private String requestId;
    private int status;

    public OtpResponse(JSONObject json) {
        super(json);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
