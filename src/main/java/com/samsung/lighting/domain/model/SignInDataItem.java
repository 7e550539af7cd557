package com.samsung.lighting.domain.model;

/**
 * Holds the sign in data: the user name and password typed on the sign-in screen and the app id
 * the cloud gave this installation (0 until the device is registered).
 */
public class SignInDataItem {
    String userName;
    String password;
    int appId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
