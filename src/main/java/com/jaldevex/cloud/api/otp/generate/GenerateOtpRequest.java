/*
 * Request asking the cloud to send a one-time password to an email address or a phone number, with
 * the wanted OTP length and a country code. validate returns null when at least one of email or
 * phone is non-empty. Otherwise it logs the problem and returns an ApiResult with code 1010.
 * getPriority gives a fixed 127 while the base request type is zero or negative.
 */
package com.jaldevex.cloud.api.otp.generate;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.log.Logger;

/**
 * This class contains request details to generate otp on email and phone
 */
public class GenerateOtpRequest extends WiseRequest {

    /**
     * Tag used for every Logger call in this class.
     */
    String logTag = "WiSeCloudGenerateOtpRequest";
    /**
     * Phone no of device user
     */
    String phone;
    /**
     * Email ID of device user
     */
    String email;
    /**
     * Length of otp
     */
    int otpLength;
    /**
     * Country code
     */
    String countryCode;


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setOtpLength(int otpLength) {
        this.otpLength = otpLength;
    }

    public int getOtpLength() {
        return otpLength;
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
        // A request type of 0 or below gets priority 127; any positive type uses WiseRequest's own
        // priority.
        if (super.getRequestType() <= 0) {
            return 127;
        }
        return super.getPriority();
    }

    public ApiResult validate() {
        String msg = "";
        // TextUtils.isEmpty treats null and "" alike, so the check fails only when both are null
        // or empty; for example, email null and phone "" produce code 1010.
        if (TextUtils.isEmpty(getEmail())
                && TextUtils.isEmpty(getPhone())
                ) {
            Logger.d(logTag, "Provide email or phone no for generating otp");
            msg = msg + " || INVALID EMAIL AND PHONE NO";
        }

        // msg stays empty when the check passed, and returning null then signals no error to the
        // caller.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        Logger.e(logTag, msg);
        ApiResult ar = new ApiResult();
        ar.setMessage("Invalid request parameters");
        ar.setCode(1010);
        return ar;
    }
}
