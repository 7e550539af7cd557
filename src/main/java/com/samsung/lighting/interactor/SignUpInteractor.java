/*
 * Registers a new account with the cloud. signUp validates every field, then calls registerUser
 * directly when an app id is already stored, or first registers the device through
 * createApplicationAccount, whose callback stores the app id and continues with registerUser. The
 * registration reply is judged by its status code and reported to the RenameView callback, which
 * also receives field errors, progress and failures. Beyond the app id, a successful registration
 * stores nothing locally; the view is only told of success.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.RenameView;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.SignUpDataItem;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.user.signup.SignUpResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

/**
 * Class created for performing interactions
 * on register of a new user
 */
public class SignUpInteractor
{

    private static final String TAG = "SignUpInteractor";
    /**
     * Receives every field error, progress message, error and the success call.
     */
    RenameView callback;
    Context context;
    PreferenceStore preferences;

    public SignUpInteractor(Context context, RenameView renameView)
    {
        callback = renameView;
        this.context = context;
        preferences = new PreferenceStore(this.context);
    }

    /**
     * Method to handle registration response
     *
     * @param apiResponse The response object
     *                    to be worked upon
     */
    private void handleRegistrationResponse(ApiResponse apiResponse)
    {
        PreferenceStore preferences = new PreferenceStore(context);

        // Only status code 20001 counts as registration success; any other code shows the generic
        // error.
        if (apiResponse.statusCode == 20001)
        {
            SignUpResponse response = (SignUpResponse) apiResponse;
            // The registered id is only logged; the view is told of success without further data.
            Log.i(TAG, "REGISTRATION SUCCESS  " + (long) response.getRegisteredId() + ":::" + apiResponse.getStatusMessage());

            response.getName();
            callback.onSuccess();

        } else
            callback.showError(context.getString(R.string.something_went_wrong));
    }

    /**
     * Method to create application account
     *
     * @param item The data item object
     *             to be worked upon
     */
    private void createApplicationAccount(final SignUpDataItem item)
    {
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                if (response != null)
                {
                    AppIdResponse appIdResponse = (AppIdResponse) response;
                    // The app id is stored as an int whatever its value, with no positive check,
                    // and registerUser follows at once. On a later signUp, a stored value of 0 or
                    // less sends the flow back here.
                    long appId = appIdResponse.getAppId();
                    preferences.put("appId", (int) appId);
                    registerUser(item);
                    Log.e(TAG, response.getStatusMessage());
                } else
                    callback.showError(context.getResources().getString(R.string.something_went_wrong));
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                if (error != null)
                {
                    // For error code 20036, the details are set to the message, so the log line
                    // below prints the same text the user sees.
                    if (error.getCode() == 20036)
                    {
                        error.setDetails(error.getMessage());
                    }
                    callback.showError(error.getMessage());
                    Log.e(TAG, error.details);
                } else
                    callback.showError(context.getResources().getString(R.string.something_went_wrong));
            }
        };

        // Without a network, the device registration is not attempted.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            ApiResult result = new UserAccount(context).registerDevice(responseCallback);
            // Result code 0 means the request went out and progress is shown; any other code shows
            // the result's own message.
            if (result.getCode() == 0)
                callback.showProgress(context.getString(R.string.pd_msg));
            else
                callback.showError(result.getMessage());
        }else
            callback.showError(context.getString(R.string.network_connection_error));
    }

    /**
     * Method to validate the registration fields
     *
     * @param dataItem The data item object
     *                 to be worked upon
     * @return true if all the fields are valid
     */
    private boolean validateFields(SignUpDataItem dataItem)
    {
        // All five checks run before anything is shown.
        InputValidator inputValidator = new InputValidator(context);
        String passwordError = inputValidator.validatePassword(dataItem.getPassword());
        String confirmPasswordError = inputValidator.validatePasswordMatch(dataItem.getConfirmPassword(), dataItem.getPassword());
        String userNameError = inputValidator.validateUserName(dataItem.getUserName(), false);
        String orgNameError = inputValidator.validateOrgName(dataItem.getOrganizationName());
        String emailError = inputValidator.validateEmail(dataItem.getEmail());

        boolean isValidated = true;
        if (userNameError != null || orgNameError != null || emailError != null || passwordError != null || confirmPasswordError != null)
            isValidated = false;

        // Every field's result, null included, goes to the view, so all fields are updated in one
        // pass instead of stopping at the first error as SignInInteractor.validateInput does.
        callback.showUserNameError(userNameError);
        callback.showOrgNameError(orgNameError);
        callback.showEmailError(emailError);
        callback.showPasswordError(passwordError);
        callback.showConfirmPasswordError(confirmPasswordError);

        return isValidated;
    }

    /**
     * Method to register user with cloud
     *
     * @param dataItem The data item object
     *                 to be worked upon
     */
    private void registerUser(final SignUpDataItem dataItem)
    {
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                handleRegistrationResponse(response);
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                String errorMessage = error.getMessage();
                // Code 20036 shows the location_exists string in place of the cloud's message;
                // other codes show the cloud message.
                if (error.getCode() == 20036)
                {
                    errorMessage = context.getString(R.string.location_exists);
                }
                callback.showError(errorMessage);
            }
        };

       // Any exception while building or sending the request is printed and swallowed, so the view
       // gets no error in that case.
       try
       {
           if (NetworkUtils.isNetworkAvailable(context))
           {
               ApiResult result = new UserAccount(context).signUp(dataItem, responseCallback);
               if (result.getCode() == 0)
               callback.showProgress(context.getString(R.string.pd_msg));
           else
               callback.showError(result.getMessage());
           }else
               callback.showError(context.getString(R.string.network_connection_error));
       }catch (Exception e)
       {
           ThrowableExtension.printStackTrace(e);
       }
    }

    public void signUp(SignUpDataItem item)
    {
        if (validateFields(item))
        {
            // An app id of 0 or less means the device has not been registered. In that case
            // createApplicationAccount runs first and calls registerUser from its callback.
            int appId = preferences.getInt("appId");
            if (appId <= 0)
                createApplicationAccount(item);
            else
                registerUser(item);
        }
    }
}
