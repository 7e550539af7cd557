/*
 * Presents one user's account details and handles disabling that account. The constructor
 * registers itself with the view, and start fills the name, email, role label, masked password and
 * enabled state, while updateActionVisibility decides whether the disable option appears. The
 * password toggle keeps its state in the view's tag, "0" for masked and "1" for shown. disableUser
 * checks the network and starts a cloud request whose immediate ApiResult sets the spinner. On a
 * successful reply it updates both user objects, the local database and the view.
 */
package com.samsung.lighting.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.storage.repository.WiSeUserDao;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.user.view_edit_user.ViewEditUserContract;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.UserSession;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.user.delete.DeleteUserResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

public class UserDetailsPresenter implements ViewEditUserContract.AccountPresenterContract {

    private final String logTag = UserDetailsPresenter.class.getCanonicalName();
    private final ViewEditUserContract.AccountView detailsView;
    private final WiSeUser wiseUser;
    private final Context context;


    public UserDetailsPresenter(@NonNull ViewEditUserContract.AccountView view,
                                @NonNull WiSeUser wiSeUser, @NonNull Context appContext) {
        // Null arguments fail here with a NullPointerException carrying the given message, so the
        // rest of the class does not null-check the view or the context.
        detailsView = Preconditions.checkNotNull(view, "view can't be null.");
        wiseUser = Preconditions.checkNotNull(wiSeUser, "wiSeUser can't be null.");
        context = Preconditions.checkNotNull(appContext, "context can't be null.");
        // The view receives this presenter before start is called.
        detailsView.setPresenter(this);
    }


    /**
     * Handles the immediate result of a cloud call. Code 0 shows the spinner, which the response
     * callback later hides. Any other code shows the result's message or a generic error, and a
     * null result shows the invalid-status text.
     */
    private void handleCloudStatus(ApiResult cResult) {
        // Check for status.
        if (cResult != null) {
            switch (cResult.getCode()) {
                case 0:
                    detailsView.setProgressVisible(true);
                    break;

                default:
                    String errMsg = context.getString(R.string.something_went_wrong);
                    if (cResult.getMessage() != null)
                        errMsg = cResult.getMessage();
                    detailsView.showMessage(errMsg);
                    break;
            }
        } else {
            detailsView.showMessage(context.getString(R.string.api_invoke_invalid_status));
        }
    }

    private void showUserName() {
        if (wiseUser != null) {
            // The label is the role name. When Utility.isSingleValue accepts the role, a green "
            // You " suffix is appended as HTML font markup.
            String userName = Utility.getUserRoleName(wiseUser.getRole(), this.context);
            if (Utility.isSingleValue(wiseUser.getRole()))
                userName += " - <font color='#006400'> You </font>";
            detailsView.setDisplayName(userName);
        }
    }

    private void updateActionVisibility() {

        // Check the logged-in user type
        int type = UserSession.getUserType(context);
        // The disable option shows only when the session user type is 1, the shown user's role is
        // neither 1 nor 5, and the status is not 0. For example, type 1 with role 3 and status 1
        // shows it, while role 5 or status 0 hides it.
        if (type == 1) {

            // Check for disable account option
            int role = wiseUser.getRole();
            if (role != 1 && role != 5 && wiseUser.getStatus() != 0)
                detailsView.showDisableAccountOption();
            else detailsView.hideDisableAccountOption();
        } else detailsView.hideDisableAccountOption();
    }


    /**
     * Returns one asterisk per character of the trimmed password, so " abc " gives "***". It
     * returns an empty string when there is no password.
     */
    private String maskedUsername() {
        // Check for password with 'null' condition
        if (wiseUser != null && wiseUser.getPassword() != null) {
            String password = wiseUser.getPassword().trim();
            return Strings.repeat("*", password.length());
        }

        return "";
    }


    @Override
    public void start() {
        detailsView.setUserName(wiseUser.getPhone());
        detailsView.setEmail(wiseUser.getEmail());
        showUserName();

        // Display password details
        detailsView.setPasswordText(maskedUsername());
        // Tag "0" marks the password as masked for onShowPasswordClicked.
        detailsView.setPasswordTag(String.valueOf(0));

        // Check user status
        if (wiseUser.getStatus() == 1) {
            detailsView.setUserEnabled(true);
        } else if (wiseUser.getStatus() == 0) {
            detailsView.setUserEnabled(false);
        }

        // Set action visibility as per role.
        updateActionVisibility();
    }


    @Override
    public void onShowPasswordClicked(@NonNull TextView showTextView) {
        // A missing or blank tag means the toggle state is unknown, so the click is ignored.
        if (showTextView.getTag() == null || showTextView.getTag().toString().trim().length() <= 0) return;

        try {
            int showViewTag = Integer.parseInt(showTextView.getTag().toString().trim());

            String textValue = "";
            // Tag 0 reveals the plain trimmed password and flips the tag to 1 with the "hide"
            // label. Tag 1 masks the password again and flips back to 0 with "show". Any other
            // number returns without touching the label.
            switch (showViewTag) {
                case 0:
                    detailsView.setPassword(Strings.nullToEmpty(wiseUser.getPassword()).trim());
                    detailsView.setPasswordTag(String.valueOf(1));
                    textValue = context.getString(R.string.hide);
                    break;

                case 1:
                    detailsView.setPasswordText(maskedUsername());
                    detailsView.setPasswordTag(String.valueOf(0));
                    textValue = context.getString(R.string.show);
                    break;

                default:
                    return;
            }
            detailsView.setShowText(textValue);

        } catch (NumberFormatException e) {
            Logger.e(logTag, e.getLocalizedMessage());
        }
    }

    @Override
    public void disableUser(@NonNull final WiSeUser wiSeUser) {
        // Offline, only an error message is shown and no request is made.
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        if (!isConnected) {
            detailsView.showMessage(context.getString(R.string.network_connection_error));
            return;
        }

        // Disable user account.
        UserAccount cUser = new UserAccount(context);
        // disableUser returns an ApiResult right away, which handleCloudStatus checks at the end.
        // The server's answer arrives later through this callback.
        ApiResult cResult = cUser.disableUser(wiSeUser, new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest request, ApiResponse result) {

                // Hides the spinner first, since every reply path ends in a message.
                detailsView.setProgressVisible(false);

                // Check for update status.
                DeleteUserResponse cResult = (DeleteUserResponse) result;
                // Only the first result entry is checked. A null response or an empty list shows
                // the disable-failure message.
                if (cResult != null && cResult.getResults() != null && !cResult.getResults().isEmpty() &&
                        cResult.getResults().get(0) != null) {

                    WiSeCloudUser cUser = cResult.getResults().get(0);
                    String displayMsg = context.getString(R.string.something_went_wrong);

                    if (cUser != null) {
                        // Check for user status
                        if (cUser.getStatus() == 1) {
                            wiSeUser.setStatus(0);
                            wiseUser.setStatus(0);

                            // Update local database
                            WiSeUserDao wiseUserDao = new UserStorage(context);
                            // A failed update, or one that changes zero rows, is only logged, and
                            // the view is still updated as disabled.
                            if (wiseUserDao != null && wiseUserDao.updateUserStatus(wiSeUser) > 0)
                                Logger.d(logTag, "User account status updated in local DB.");
                            else Logger.d(logTag, "User account status not updated in local DB.");

                            // Update UI after disabling
                            detailsView.onUserStatusUpdated(wiSeUser);
                            detailsView.setUserEnabled(false);
                            // With the status now 0, this hides the disable option.
                            updateActionVisibility();
                            displayMsg = context.getString(R.string.account_disable_success);

                        } else if (cUser.getMessage() != null) displayMsg = cUser.getMessage().trim();
                    }
                    detailsView.showMessage(displayMsg);
                } else detailsView.showMessage(context.getString(R.string.account_disable_fail));
            }


            @Override
            public void onError(WiseRequest request, CloudError error) {
                // Errors hide the spinner and show the error's trimmed message, or a generic
                // message when there is none.
                detailsView.setProgressVisible(false);
                String errMsg = context.getString(R.string.something_went_wrong);
                if (error != null && error.getMessage() != null)
                    errMsg = error.getMessage().trim();
                detailsView.showMessage(errMsg);
            }
        });
        handleCloudStatus(cResult);
    }

}
