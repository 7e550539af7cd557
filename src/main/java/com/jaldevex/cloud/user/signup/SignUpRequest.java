/*
 * Collects a new account's fields for a sign-up call and checks the two it requires before
 * sending. Setters fill name, email, password, organization name, user type, customer id and log
 * level. getStatusCode gives the go/no-go code.
 */
package com.jaldevex.cloud.user.signup;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;

/**
 * New account. The app id travels as getType, the customer code as getCustomerId.
 */
public class SignUpRequest extends WiseRequest {

    private String name;
    private String displayName;
    private String email;
    private String password;
    private long userOrganizationId;
    private int userType;
    private String userKey;
    private String organizationName;
    private String phone;
    private String otp;
    private int customerId;
    private int logLevel;

    /**
     * setUserName and setLoginName write the same field, so whichever of them runs last decides
     * what getName returns.
     */
    public void setUserName(String name) {
        this.name = name;
    }

    public void setLoginName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public long getUserOrganizationId() {
        return userOrganizationId;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPhone() {
        return phone;
    }

    public String getOtp() {
        return otp;
    }

    public int getCustomerId() {
        return customerId;
    }

    /**
     * 0 when user name and password are present, otherwise 601.
     */
    public int getStatusCode() {
        // TextUtils.isEmpty treats null and "" alike, so an unset or zero-length name or password
        // gives 601. Text made only of spaces counts as present: a password of " " passes.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password))
            return 601;
        return 0;
    }
}
