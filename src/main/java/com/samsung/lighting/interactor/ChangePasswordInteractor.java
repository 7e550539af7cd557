/*
 * Validates a change-password form and sends it to the cloud account service. changePassword
 * expects the current, new and confirmation passwords in that order, and it sends the request only
 * when validateInputs passes. validateInputs reports an error or a cleared state to the view for
 * every field on each call. resetPassword checks the network, shows progress and calls
 * UserAccount.changePassword. Its callback hides progress and shows success only for status code
 * 20001; any other outcome shows a message.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupNameView;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudError;

public class ChangePasswordInteractor {

    private static final String TAG = "ChangePasswordInteractor";
    Context context;
    GroupNameView view;
    InputValidator validator;

    public ChangePasswordInteractor(Context context, GroupNameView view) {
        this.context = context;
        this.view = view;
    }


    public void changePassword(String...values){
        if (validateInputs(values))
            resetPassword(values);

    }

    /**
     * This method validates user input of new and old password
     *
     * @return true if all Inputs are correct
     */
    public boolean validateInputs(String... values) {
        // isValid is set only by the first field's check, and later checks can only lower it. Both
        // password checks always run, so each field shows its own error at once. For example, if
        // both passwords pass but the confirmation differs, the result is false and only the match
        // error is shown.
        boolean isValid = false;

        validator = new InputValidator(context);
        String currentPassword = values[0];
        String newPassword = values[1];

        String error = validator.validatePassword(currentPassword);
        if (!TextUtils.isEmpty(error)) {
            view.showFirstError(error);
            isValid = false;
        } else {
            view.showFirstError(null);
            isValid = true;
        }

        error = validator.validatePassword(newPassword);
        if (!TextUtils.isEmpty(error)) {
            view.showSecondError(error);
            isValid = false;
        } else {
            view.showSecondError(null);
        }

        // The match check is skipped for an empty new password. On a mismatch the method returns
        // early, so the match error stays shown instead of being cleared.
        if (!TextUtils.isEmpty(newPassword)) {
            error = validator.validatePasswordMatch(values[2], newPassword);
            if (!TextUtils.isEmpty(error)) {
                view.showMatchError(error);
                isValid = false;
                return isValid;
            }
        }

        view.showMatchError(null);
        return isValid;
    }


    private void resetPassword(String ...values) {
        // Without a network, only an error message is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable(context)) {
            view.showProgress(context.getString(R.string.pd_msg));
            ResponseCallback resetPassword = new ResponseCallback() {
                @Override
                public void onResponse(WiseRequest request, ApiResponse response) {
                    ToastUtils.hideProgress(context);
                    // Only this status code counts as success; any other code shows the generic
                    // error message.
                    if (response.statusCode == 20001) {
                        Logger.info(TAG, "RESET PASSWORD SUCCESS  " +
                                (long) response.getStatusCode() + ":::" + response.getStatusMessage());
                        onPasswordReset(response);
                    } else {
                        view.showMessage(context.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onError(WiseRequest request, CloudError error) {
                    Logger.info(TAG, "RESET PASSWORD FAILED  " + error);
                    ToastUtils.hideProgress(context);
                    if (error != null) {
                        view.showMessage(error.message);
                    } else {
                        view.showMessage(context.getString(R.string.something_went_wrong));
                    }
                    Logger.info(TAG, "RESET PASSWORD FAILED  " + error);
                }
            };

            UserAccount userAccount = new UserAccount(context);
            // values are current, new and confirmed password (validateInputs matches the
            // confirmation against values[1]); changePassword takes the current one first.
            userAccount.changePassword(values[0],values[1], resetPassword);
        } else {
            view.showMessage(context.getString(R.string.network_error));
        }
    }

    /**
     * Shows a fixed success text to the view.
     */
    private void onPasswordReset(ApiResponse response) {
        view.showSuccess("Password changed successfully");
    }
}
