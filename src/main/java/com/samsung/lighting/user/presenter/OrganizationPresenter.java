/*
 * Drives a new-user screen: it loads the locations (organizations) to choose from, checks a
 * location selection and creates the user through the cloud account API. Every outcome is reported
 * through the view. The constructor registers the presenter with the view, and start() triggers
 * the first location load. Both the load and user creation are asynchronous: each shows a progress
 * or refreshing indicator when started and turns it off in its callback before passing results,
 * warnings or errors to the view.
 */
package com.samsung.lighting.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.user.new_user.NewUserContract;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.user.create.CreateUserResponse;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

public class OrganizationPresenter implements NewUserContract.NewUserPresenter {
    private final NewUserContract.NewUserView view;
    private final Context context;

    public OrganizationPresenter(@NonNull NewUserContract.NewUserView view, @NonNull Context context) {
        // Fails fast with NullPointerException on a null view or context, before the view learns
        // of this presenter.
        this.view = Preconditions.checkNotNull(view, "Location view cannot be null.");
        this.context = Preconditions.checkNotNull(context, "Location context cannot be null.");
        view.setPresenter(this);
    }

    /**
     * Casts to CreateUserResponse and returns its first user, or null when the response or its
     * user list is null or empty; a response of another type throws ClassCastException.
     */
    private WiSeCloudUser extractUser(@NonNull ApiResponse response) {
        CreateUserResponse result = (CreateUserResponse) response;
        if (result != null) {
            ArrayList<WiSeCloudUser> usersList = result.getUsers();
            if (usersList != null && usersList.size() > 0) {
                return usersList.get(0);
            }
        }
        return null;
    }

    private long extractUserId(@NonNull ApiResponse response) {
        CreateUserResponse result = (CreateUserResponse) response;
        if (result != null) {
            ArrayList<WiSeCloudUser> usersList = result.getUsers();
            if (usersList != null && usersList.size() > 0) {
                return usersList.get(0).getUserId();
            }
        }
        return -1L;
    }

    @Override
    public void start() {
        loadLocations();
    }

    /**
     * Two result paths: the returned ApiResult is checked right away below, and the callback later
     * reports the server's answer.
     */
    @Override
    public void setUser(@NonNull final WiSeUser user) {
        UserAccount userAccount = new UserAccount(context);
        ApiResult result = userAccount.addUser(user, new ResponseCallback() {
            @Override
            public void onResponse(final WiseRequest apiRequest, final ApiResponse apiResponse) {
                // Hides the progress shown when the request was accepted.
                view.showProgress(false);
                WiSeCloudUser cloudUser = extractUser(apiResponse);
                if (cloudUser == null) {
                    view.showFailure(context.getString(R.string.api_invoke_invalid_status));
                } else {
                    // Status 1 counts as created: the view gets the success and the new user id,
                    // and the return skips onNextStep. Any other status shows the server message,
                    // trimmed, or a generic text.
                    if (cloudUser.getStatus() == 1) {
                        view.showCreateSuccess();
                        view.onLocationToggled(cloudUser.getUserId());
                        return;
                    } else {
                        String message = cloudUser.getMessage() != null ? cloudUser.getMessage().trim() :
                                context.getString(R.string.something_went_wrong);
                        view.showWarning(message);
                    }
                }
                // Reached after an invalid response or a rejected status, so the flow still
                // advances when creation failed.
                view.onNextStep();
            }

            @Override
            public void onError(final WiseRequest apiRequest, final CloudError apiError) {
                view.showProgress(false);
                String message = apiError != null && apiError.getMessage() != null ?
                        apiError.getMessage().trim() : context.getString(R.string.something_went_wrong);
                // The user goes back with the message so the view can show which user failed.
                view.showError(user, message);
                view.onNextStep();
            }
        });

        if (result != null) {
            // Code 0 means the request was sent, so progress stays on until a callback clears it;
            // any other code shows its message or a generic one.
            if (result != null && result.getCode() == 0) {
                view.showProgress(true);
            } else {
                String message = result.getMessage() != null ? result.getMessage() :
                        context.getString(R.string.something_went_wrong);
                view.showFailure(message);
            }
        } else {
            view.showFailure(context.getString(R.string.api_invoke_invalid_status));
        }
    }

    @Override
    public void setOrganizations(ArrayList<WiSeOrganization> organizations) {
        // A null or empty selection gets a select error instead of being passed to the view.
        if (organizations != null && organizations.size() > 0) {
            view.onLocationsSelected(organizations);
        } else {
            view.showSelectError();
        }
    }

    @Override
    public void loadLocations() {
        ResultCallback<ArrayList<WiSeOrganization>> callBack = new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onError(UseCaseError error) {
                view.showRefreshing(false);
                view.showLoadError();
            }

            @Override
            public void onSuccess(ArrayList<WiSeOrganization> locations) {
                view.showRefreshing(false);
                if (locations != null && locations.size() > 0) {
                    view.showLocations(locations);
                    // Associations are read from local storage only when there are locations, so
                    // the view receives them right after the locations.
                    ArrayList<WiSeUserOrgAssociation> assoc = new UserOrgAssociationRepository(context).getAllUserOrgAssociations();
                    view.showAssociations(assoc);
                } else {
                    view.showNoLocations();
                }
            }
        };
        // Set before the load starts; both callback paths clear it.
        view.showRefreshing(true);
        // Asynchronous, with the arguments 0 and 10000; results arrive in callBack, possibly after
        // this method returns.
        new OrganizationRepository(context).loadOrgsAsync(0, 10000, callBack);
    }
}
