/*
 * Request to check an OTP code the user entered, sent with the phone, email and country code it
 * was issued to. setWebToken forwards to WiseRequest's setToken. setAppId forwards to setType, so
 * the app id travels as the request type value. getPriority returns 129 while the base request
 * type is 0 or below, and WiseRequest's priority otherwise.
 */
package com.jaldevex.cloud.api.otp.verify;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.log.Logger;

public class VerifyOtpRequest extends WiseRequest {

    private String logTag = "WiSeCloudOtpVerificationRequest";
    /**
     * Otp code
     */
    private String otpCode;
    /**
     * Phone no of device user
     */
    private String phone;
    /**
     * Email ID of device user
     */
    private String email;

    /**
     * Country code for the phone number; like the other fields, it stays null until setCountryCode
     * runs.
     */
    private String countryCode;


    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }
    @Override
    public int getPriority() {
        // Types of 0 or below get a fixed priority of 129, just above the 127 used for generating
        // an OTP.
        if (super.getRequestType() <= 0) {
            return 129;
        }
        return super.getPriority();
    }

    public ApiResult validate() {
        String msg = "";

        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        Logger.e(logTag, msg);
        ApiResult ar = new ApiResult();
        ar.setMessage("Invalid request parameters");
        ar.setCode(1010);
        return ar;

    }

    /**
     * Stores the token through WiseRequest.setToken under this request's own method name.
     */
    public void setWebToken(String token) {
        setToken(token);
    }

    /**
     * The app id travels as the request type value (getType).
     */
    public void setAppId(int appId) {
        setType(appId);
    }

    /**
     * Declared after the methods, but field order has no effect on Java initialization here since
     * it has no initializer.
     */
    private String userName;

    public String getUserName() {
        return userName;
    }
}
