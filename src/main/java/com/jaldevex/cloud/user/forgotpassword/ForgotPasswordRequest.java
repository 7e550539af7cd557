package com.jaldevex.cloud.user.forgotpassword;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;

/**
 * Asks the server to send a reset code for the account named by user name or email. The app id
 * travels as getType.
 */
public class ForgotPasswordRequest extends WiseRequest {

    private String name;
    private String phone;
    private String email;
    private int userType;
    private boolean otpRequired;
    private int customerId;

    public void setWebToken(String token) {
        setToken(token);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    /**
     * The reset code goes out by mail when set.
     */
    public void setSendMail(boolean sendMail) {
        this.otpRequired = sendMail;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isOtpRequired() {
        return otpRequired;
    }

    public int getCustomerId() {
        return customerId;
    }

    /**
     * 0 when a user name or email is present, otherwise 601.
     */
    public int getStatusCode() {
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(email))
            return 601;
        return 0;
    }
}
