/*
 * Keeps the Data fields of a password check. Each field is set through its own setter after the
 * constructor passes the reply to ApiResponse, and each stays at null or 0 until then.
 */
package com.jaldevex.cloud.user.passwordauth;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Password check result, the Data fields as sent.
 */
public class PasswordAuthResponse extends ApiResponse {

    private String password;
    private int id;
    private int category;
    private String requestId;
    /**
     * Set from Data, apart from the reply-level status code that ApiResponse holds.
     */
    private int status;
    private String message;

    public PasswordAuthResponse(JSONObject json) {
        super(json);
    }

    public void setPassword(String password) {
        this.password = password;
    }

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
}
