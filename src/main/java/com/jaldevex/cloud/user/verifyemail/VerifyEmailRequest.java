/*
 * Holds the user name, email and verification type for a verification-mail call, together with a
 * check to run before sending that looks only at the email.
 */
package com.jaldevex.cloud.user.verifyemail;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Asks the server to mail a verification link. The app id travels as getType.
 */
public class VerifyEmailRequest extends WiseRequest {

    private String userName;
    private String email;
    private int verificationType;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationType(int verificationType) {
        this.verificationType = verificationType;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public int getVerificationType() {
        return verificationType;
    }

    /**
     * Null when valid; otherwise a result with code 601.
     */
    public ApiResult getValidationError() {
        // Only email decides validity: a user name with a null or empty email fails, while an
        // email with no user name passes.
        if (!TextUtils.isEmpty(email))
            return null;
        // Each failed check builds a new ApiResult with code 601 and a fixed message; queued keeps
        // its default of false.
        ApiResult result = new ApiResult();
        result.setCode(601);
        result.setMessage("Invalid request parameters, please check log for more details.");
        return result;
    }
}
