package com.jaldevex.cloud.user.update;

import com.jaldevex.cloud.user.create.CreateUserResponse;

import org.json.JSONObject;

/**
 * Users updated: each item carries its status (1 = OK) and message. The user screens read create
 * and update replies alike, as CreateUserResponse.
 */
public class UpdateUserResponse extends CreateUserResponse {

    public UpdateUserResponse(JSONObject json) {
        super(json);
    }
}
