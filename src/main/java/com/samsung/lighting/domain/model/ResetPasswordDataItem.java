package com.samsung.lighting.domain.model;

/**
 * Holds the reset password data: the reset code the forgot-password mail carried, the new
 * password and its confirmation, as typed on the reset screen.
 */
public class ResetPasswordDataItem {
    String code;
    String password;
    String confirmPassword;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
