/*
 * Shows the organizations linked to one user, read from the local association repository by the
 * user's id. start simply calls loadOrganizations, which runs on the caller's thread. It turns the
 * view's loading state on and off around the query, then shows either the list or the empty state.
 */
package com.samsung.lighting.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.user.view_edit_user.OrganizationContract;

import java.util.List;

public class UserOrganizationPresenter implements OrganizationContract.PresenterContract {

    private final OrganizationContract.OrganizationView orgView;
    private final Context context;
    private final WiSeUser user;


    public UserOrganizationPresenter(@NonNull OrganizationContract.OrganizationView organizationView, @NonNull WiSeUser loggerUser,
                                     @NonNull Context appContext) {
        orgView = Preconditions.checkNotNull(organizationView, "view can't be null.");
        user = Preconditions.checkNotNull(loggerUser, "wiSeUser can't be null.");
        context = Preconditions.checkNotNull(appContext, "context can't be null.");
        // Registers with the view so that the view can call back into this presenter.
        orgView.setPresenter(this);
    }

    @Override
    public void start() {
        loadOrganizations();
    }

    @Override
    public void loadOrganizations() {
        orgView.setLoading(true);

        UserOrgAssociationRepository associationRepo = new UserOrgAssociationRepository(context);
        List<WiSeOrganization> organizationList = associationRepo.getOrganizationsOfUser(user.getUserId());
        orgView.setLoading(false);

        // Manage loaded items.
        if (organizationList != null && organizationList.size() > 0) {
            orgView.showOrganizations(organizationList);
        } else orgView.showEmpty();
    }
}
