/*
 * Adds the new account's id and name to the reply status that ApiResponse reads. setUserId stores
 * the value getRegisteredId returns, and both fields stay 0 and null until they are set.
 */
package com.jaldevex.cloud.user.signup;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * The account sign-up made: its user id and name.
 */
public class SignUpResponse extends ApiResponse {

    private int userId;
    private String name;

    public SignUpResponse(JSONObject json) {
        super(json);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRegisteredId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
