package com.jaldevex.cloud.user.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudUser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * User disabled: the one item carries its status (1 = OK).
 */
public class DeleteUserResponse extends ApiResponse {

    private ArrayList<WiSeCloudUser> users;

    public DeleteUserResponse(JSONObject json) {
        super(json);
    }

    public void setUsers(ArrayList<WiSeCloudUser> users) {
        this.users = users;
    }

    public ArrayList<WiSeCloudUser> getUsers() {
        return users;
    }

    /**
     * The same users, read by the user details screen.
     */
    public ArrayList<WiSeCloudUser> getResults() {
        return users;
    }
}
