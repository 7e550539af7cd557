/*
 * Requests a password reset mail for a username through the cloud account API.
 * submitForgotPassword checks the network, then sends the mail when a stored app id is above 0, or
 * first registers to obtain one. A successful registration stores the id and calls
 * submitForgotPassword again, which then takes the mail path. Errors and a missing network are
 * reported to the view.
 */
package com.samsung.lighting.interactor;

import android.content.Context;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.CloudSessionView;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.utils.CloudError;

public class ForgotPasswordInteractor {
    private final Context context;
    private final CloudSessionView view;
    PreferenceStore preferences;

    private final String tag = "ForgotPasswordInteractor";

    public ForgotPasswordInteractor(Context context, CloudSessionView cloudView) {
        this.context = context;
        this.view = cloudView;

        preferences = new PreferenceStore(this.context);
    }

    //  Fetches the application id, then submits the request
    private void fetchAppId(final String username) {
        // A null response is shown as a locally built error with code 404 and the
        // something-went-wrong text.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response) {
                if(response != null) {
                    // The response is cast to AppIdResponse, and its long id is narrowed to int
                    // for storage.
                    long responseCode = ((AppIdResponse) response).getAppId();
                    preferences.putInt("appId", (int) responseCode);
                    // submitForgotPassword checks the network again and, with the stored id above
                    // 0, goes on to sendResetEmail.
                    submitForgotPassword(username);

                    Logger.error(tag, response.getStatusMessage());
                } else {
                    CloudError error = new CloudError();
                    error.setErrorMessage(context.getResources().getString(R.string.something_went_wrong));
                    error.setErrorCode(404);
                    view.showError(error);
                }
            }

            @Override
            public void onError(WiseRequest request, CloudError error) {
                view.showError(error);
            }
        };
        // A missing network here produces an error with code 406 and the connection text, not the
        // showNoNetwork call used by the other methods.
        if(NetworkUtils.isNetworkAvailable(context)){
            UserAccount userAccount = new UserAccount(context);
            userAccount.registerDevice(responseCallback);
        } else {
            CloudError error = new CloudError();
            error.setErrorMessage(context.getString(R.string.network_connection_error));
            error.setErrorCode(406);
            view.showError(error);
        }
    }

    private void sendResetEmail(String username){
        if(NetworkUtils.isNetworkAvailable(context)){
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(WiseRequest request, ApiResponse response) {
                    view.showSuccess(response);
                }

                @Override
                public void onError(WiseRequest request, CloudError error) {
                    view.showError(error);
                }
            };
            UserAccount userAccount = new UserAccount(context);
            userAccount.sendPasswordResetMail(username, responseCallback);
        } else {
            view.showNoNetwork();
        }
    }

    /**
     * Returns the validator's code, and any nonzero code is also shown with its message.
     */
    private int validateUsername(String username) {
        InputValidator inputValidator = new InputValidator(context);
        int statusCode = inputValidator.checkUserNameCode(username);
        if(statusCode != 0){
            String message = inputValidator.getErrorMessage(statusCode);
            view.showValidationError(statusCode, message);
        }
        return statusCode;
    }

    public void submitForgotPassword(String username) {
        if(NetworkUtils.isNetworkAvailable(context)){
            int appId = preferences.getInt("appId");
            if(appId > 0){
                sendResetEmail(username);
            } else {
                fetchAppId(username);
            }
        } else {
            view.showNoNetwork();
        }
    }
}
