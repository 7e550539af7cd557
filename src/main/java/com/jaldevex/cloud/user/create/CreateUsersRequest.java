/*
 * Collects the users to create, along with the session values the call needs. The token, the root
 * organization and the app id are stored in WiseRequest fields through its setters.
 */
package com.jaldevex.cloud.user.create;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudUser;

import java.util.ArrayList;

/**
 * Users to create under the root organization. The app id travels as getType.
 */
public class CreateUsersRequest extends WiseRequest {

    private ArrayList<WiSeCloudUser> users = new ArrayList<>();

    public void setWebToken(String token) {
        setToken(token);
    }

    public void setRootOrgId(long rootOrgId) {
        setOrganizationId(rootOrgId);
    }

    /**
     * Appends rather than replaces, so two calls send two users in call order; the list starts
     * empty, never null.
     */
    public void setUser(WiSeCloudUser user) {
        users.add(user);
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    public ArrayList<WiSeCloudUser> getUsers() {
        return users;
    }
}
