/*
 * Password change request holding old and new password strings and an int type2. It uses fallback
 * request type 999 and priority 119 when the inherited request type is zero or negative. validate
 * returns a status code and logs any non-empty message under TAG before returning 110.
 */
package com.jaldevex.cloud.password;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.log.Logger;

public class ChangePasswordRequest extends WiseRequest {

    /**
     * Log tag that validate passes to Logger.e together with its message.
     */
    private static final String TAG = "WiSeCloudchangePasswordRequest";

    String oldPassword;
    String newPassword;
    /**
     * Defaults to 0 until setType2 runs.
     */
    int type2;



    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            return 999;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        if (super.getRequestType() <= 0) {
            // The fallback is chosen by the request type, so any positive type returns the
            // inherited priority unchanged.
            return 119;
        }
        return super.getPriority();
    }

    public void setOldPassword (String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }



    public int getType2() {return type2;}

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }



    // Returns 0 when the request is valid, 110 otherwise
    public int validate() {
        String tag = "";

        // TextUtils.isEmpty is true for null or zero-length text, and an empty message means the
        // request passes with 0.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        } else {
            // Logs the message at error level under TAG, then the else branch returns 110.
            Logger.e(TAG, tag);
            return 110;
        }

    }


}
