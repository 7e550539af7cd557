package com.jaldevex.cloud.user.login;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;

/**
 * Sign-in with user name and SHA-512 password. The app id travels as the request type value
 * (getType), which UserManager sends as "appId".
 */
public class LoginRequest extends WiseRequest {

    private String name;
    private String password;
    private int clientType;
    private int customerId;

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The organization the session is opened for; the root organization when one was set.
     */
    public long getSelectedOrganizationId() {
        return getOrganizationId();
    }

    /**
     * 0 when user name and password are present, otherwise 601.
     */
    public int getStatusCode() {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password))
            return 601;
        return 0;
    }
}
