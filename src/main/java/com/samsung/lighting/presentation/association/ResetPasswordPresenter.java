/*
 * Drives the password-reset flow against the cloud service: request a reset code by email, then
 * submit that code with a new password. Each request checks connectivity with NetworkUtils and is
 * sent through UserAccount. Each answer comes back in two steps: an ApiResult checked at once
 * (code 0 shows the pd_msg info text, anything else a request error), then a ResponseCallback in
 * which status 20001 means success. Sending a code needs an app id above zero in preferences;
 * without one, registerApp first obtains and stores an id. Form validation runs before any reset
 * request and pushes every field message to the view.
 */
package com.samsung.lighting.presentation.association;

import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.ResetPasswordDataItem;
import com.samsung.lighting.presentation.contract.PasswordContract;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

/**
 * This does not extend BasePresenter; it keeps its own context and preferences. Messages are
 * routed to view methods by call site, so a lost connection after validation appears through
 * showNetworkError.
 */
public class ResetPasswordPresenter implements PasswordContract{

    /**
     * context serves connectivity checks, string resources and UserAccount creation.
     */
    Context context ;
    /**
     * prefs holds the appId key, which sendResetCode reads and registerApp writes.
     */
    PreferenceStore prefs;
    ResetPasswordDataItem item;
    /**
     * Log tag used by registerApp's callbacks.
     */
    String tag = "WiseResetPasswordPresenterImpl";

    public ResetPasswordPresenter(Context context) {
        this.context = context;
        this.prefs = new PreferenceStore(context);
    }

    @Override
    public void resetPassword(ResetPasswordDataItem item, PasswordView view) {
        // Validation fails when any field message is non-null; then nothing is sent and only the
        // field errors are shown.
        if(validateResetPassword(item, view))
        {
            // A missing connection at this first check goes to showError.
            if(NetworkUtils.isNetworkAvailable(context))
            {
                // onFinished runs first. Status 20001 then goes to showPasswordReset, while
                // any other status, or a null response, goes to showPasswordResetFailed.
                ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(WiseRequest wiseRequest, ApiResponse apiResponse) {

                        view.onFinished();

                        if(apiResponse != null)
                        {
                            if (apiResponse.statusCode == 20001) {
                                view.showPasswordReset(apiResponse.getStatusMessage());
                            }
                            else
                            {
                                view.showPasswordResetFailed(apiResponse.getStatusMessage());
                            }
                        }
                        else
                        {
                            view.showPasswordResetFailed(context.getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onError(WiseRequest wiseRequest, CloudError cloudError) {
                            // On a cloud error the failure message is shown before onFinished, the
                            // reverse of the order in onResponse.
                            view.showPasswordResetFailed(cloudError.getMessage());
                            view.onFinished();
                    }
                };

                    if(item != null)
                    {
                     if(NetworkUtils.isNetworkAvailable(context))
                     {
                          UserAccount userAcc = new UserAccount(context);
                          // The returned ApiResult is checked at once, while the server's reply
                          // arrives later through responseCallback.
                          ApiResult apiResult = userAcc.resetPassword(item.getCode(), item.getPassword(), responseCallback);
                         if(apiResult.getCode() == 0)
                         {
                             view.showInfo(context.getString(R.string.pd_msg));
                         }
                         else
                         {
                             view.showRequestError(apiResult.getMessage());
                         }
                     }
                     else
                     {
                         view.showNetworkError(context.getString(R.string.network_connection_error));
                     }
                    }
            }
            else
            {
                view.showError(context.getString(R.string.network_connection_error));
            }
        }
    }

    @Override
    public void sendResetCode(PasswordView view, String email) {

        if(NetworkUtils.isNetworkAvailable(context)) {
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(WiseRequest wiseRequest, ApiResponse apiResponse) {
                    // In this callback onFinished runs before any message, in both onResponse and
                    // onError.
                    view.onFinished();

                    if (apiResponse != null) {
                        // Other statuses and a null response go to showRequestError, not to a
                        // separate failure method as in resetPassword.
                        if (apiResponse.statusCode == 20001) {
                            view.showResetCodeSent(apiResponse.getStatusMessage());
                        } else {
                            view.showRequestError(apiResponse.getStatusMessage());
                        }
                    } else {
                        view.showRequestError(context.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onError(WiseRequest wiseRequest, CloudError cloudError) {
                    view.onFinished();

                    view.showRequestError(cloudError.getMessage());


                }
            };


            // Only an app id above zero lets the mail request go out directly.
            int iPref = prefs.getInt("appId");
            if (iPref > 0) {
                // Connectivity is checked a second time just before the request; a connection lost
                // between the two checks shows showNetworkError instead of showError.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    UserAccount userAccount = new UserAccount(context);
                    ApiResult apiResult = userAccount.sendPasswordResetMail(email,responseCallback);
                    if(apiResult.getCode() == 0)
                    {
                        view.showInfo(context.getString(R.string.pd_msg));
                    }
                    else
                    {
                        view.showRequestError(apiResult.getMessage());
                    }
                }
                else
                {
                    view.showNetworkError(context.getString(R.string.network_connection_error));
                }
            } else {
                // No app id stored yet: register first, then retry sending the code
                registerApp(view, email);
            }
        }
        else
        {
            view.showError(context.getString(R.string.network_connection_error));
        }

    }

/**
 * On success this stores the new app id and calls sendResetCode again. A stored id above zero
 * makes the retry go to sendPasswordResetMail. An id of 0 or below sends it back here to register
 * again.
 */
private void registerApp(final PasswordView view, final String email) {
        ResponseCallback mResponseCallback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest wiseRequest, ApiResponse apiResponse) {
                if (apiResponse != null) {
                    // The reply is cast to AppIdResponse, so any other ApiResponse type
                    // throws ClassCastException here.
                    AppIdResponse response = (AppIdResponse) apiResponse;
                    // The id is cast to int before it is stored, matching the getInt read in
                    // sendResetCode.
                    int key = (int)response.getAppId();
                    prefs.putInt("appId", key);
                    sendResetCode(view, email);
                    Log.e(tag, apiResponse.getStatusMessage());
                } else {
                      view.showRequestError(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onError(WiseRequest wiseRequest, CloudError cloudError) {
                // A null cloudError falls back to the generic something_went_wrong text.
                if (cloudError != null) {
                    if(cloudError.getCode() == 20036){
                        cloudError.setErrorMessage(cloudError.getMessage());
                    }
                    view.showRequestError(cloudError.getMessage());
                     Log.e(tag, cloudError.message);
                } else {
                    view.showRequestError(context.getString(R.string.something_went_wrong));
                }
            }
        };

        if(NetworkUtils.isNetworkAvailable(context))
        {
            ApiResult res;
            UserAccount userAccount = new UserAccount(context);
            res = userAccount.registerDevice(mResponseCallback);
            // Code 0 only shows pd_msg; the app id itself arrives later in onResponse.
            if(res.getCode() == 0){
                view.showInfo(context.getString(R.string.pd_msg));
            }
            else
            {
                view.showRequestError(res.getMessage());
            }
        }
        else
        {
            view.showNetworkError(context.getString(R.string.network_connection_error));
        }
    }

    @Override
    public boolean validateResetPassword(ResetPasswordDataItem item, PasswordView passwordView) {
        InputValidator validator = new InputValidator(context);
        String codeInvalid = validator.validateOtp(item.getCode());
        // Both password fields go through validatePassword. The match check then runs only when
        // the confirmation itself passed, so the confirmation error carries at most one message.
        String passwordEmpty = validator.validatePassword(item.getPassword());
        String passwordInvalid = validator.validatePassword(item.getConfirmPassword());

        // Example: a confirmation that fails validatePassword keeps that error, while a valid
        // confirmation that differs from the password gets the message from validatePasswordMatch.
        if(passwordInvalid == null)
            passwordInvalid = validator.validatePasswordMatch(item.getConfirmPassword(), item.getPassword());

        boolean isValidate = false;
        // All three messages must be null for the form to count as valid.
        if (codeInvalid == null && passwordEmpty == null && passwordInvalid == null) {
            isValidate = true;
        }

        // Each message is passed on whether or not it is null.
        passwordView.showCodeInvalidError(codeInvalid);
        passwordView.showPasswordError(passwordEmpty);
        passwordView.showConfirmPasswordError(passwordInvalid);

        return isValidate;
    }

    @Override
    public String validateEmail(String email) {
        InputValidator validator = new InputValidator(context);
       // The validator's message is returned unchanged, and no view is updated here.
       return validator.validateEmail(email);
    }


}
