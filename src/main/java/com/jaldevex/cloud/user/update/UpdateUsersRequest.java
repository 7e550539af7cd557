package com.jaldevex.cloud.user.update;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudUser;

import java.util.ArrayList;

/**
 * Users to update. The app id travels as getType; getEmail is the address the item update sends.
 */
public class UpdateUsersRequest extends WiseRequest {

    private ArrayList<WiSeCloudUser> users = new ArrayList<>();
    private String email;

    public void setUser(WiSeCloudUser user) {
        users.add(user);
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    public ArrayList<WiSeCloudUser> getUsers() {
        return users;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
