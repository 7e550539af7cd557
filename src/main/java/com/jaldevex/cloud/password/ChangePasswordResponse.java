package com.jaldevex.cloud.password;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

/**
 * Response class for Change Password
 */
public class ChangePasswordResponse extends ApiResponse{


    //not required to do anything

    public ChangePasswordResponse(JSONObject jsonObject) {
        // All parsing is left to ApiResponse; this class adds no fields.
        super(jsonObject);
    }

}
