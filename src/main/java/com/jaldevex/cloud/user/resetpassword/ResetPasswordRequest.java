package com.jaldevex.cloud.user.resetpassword;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;

/**
 * Sets a new password with the reset code the forgot-password mail carried. The app id travels
 * as getType.
 */
public class ResetPasswordRequest extends WiseRequest {

    private String password;
    private String otpCode;
    private int customerId;

    /**
     * The reset code (callers pass it as the account's "email").
     */
    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setNewPassword(String password) {
        this.password = password;
    }

    public void setAppId(int appId) {
        setType(appId);
    }

    public String getPassword() {
        return password;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public int getCustomerId() {
        return customerId;
    }

    /**
     * 0 when code and password are present, otherwise 601.
     */
    public int validate() {
        if (TextUtils.isEmpty(otpCode) || TextUtils.isEmpty(password))
            return 601;
        return 0;
    }
}
