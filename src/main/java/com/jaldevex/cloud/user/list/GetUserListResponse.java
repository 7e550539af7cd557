/*
 * Holds one page of users and the total count, each set on its own after the constructor passes
 * the reply to ApiResponse.
 */
package com.jaldevex.cloud.user.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudUser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of users; getTotalCount is the userCount the server reported.
 */
public class GetUserListResponse extends ApiResponse {

    private ArrayList<WiSeCloudUser> users;

    public GetUserListResponse(JSONObject json) {
        super(json);
    }

    public void setUsers(ArrayList<WiSeCloudUser> users) {
        this.users = users;
    }

    public ArrayList<WiSeCloudUser> getUsers() {
        return users;
    }

    /**
     * Kept apart from the list, so it can differ from getItems().size(); for example, a page of 10
     * users out of 57 in total.
     */
    private int userCount;

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Returns the same list as getUsers, so it is null until setUsers runs.
     */
    public ArrayList<WiSeCloudUser> getItems() {
        return users;
    }

    public int getTotalCount() {
        return userCount;
    }
}
