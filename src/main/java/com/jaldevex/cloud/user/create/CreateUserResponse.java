package com.jaldevex.cloud.user.create;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudUser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Users created: each item carries its status (1 = OK), message, server id and temporary id.
 */
public class CreateUserResponse extends ApiResponse {

    private ArrayList<WiSeCloudUser> users;

    public CreateUserResponse(JSONObject json) {
        super(json);
    }

    public void setUsers(ArrayList<WiSeCloudUser> users) {
        this.users = users;
    }

    public ArrayList<WiSeCloudUser> getUsers() {
        return users;
    }
}
