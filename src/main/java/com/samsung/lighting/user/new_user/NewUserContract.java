/*
 * Pairs a view and a presenter for choosing the organizations linked to a new user. The presenter
 * loads locations and takes the user and its organizations. The view shows the list, loading state
 * and messages, and reports toggles and selections back.
 */
package com.samsung.lighting.user.new_user;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.user.BasePresenter;
import com.samsung.lighting.user.BaseView;

import java.util.ArrayList;

public interface NewUserContract
{
    interface NewUserView extends BaseView<NewUserPresenter>
    {
        void showRefreshing(boolean refreshing);

        void showLoadError();

        void showLocations(ArrayList<WiSeOrganization> list);

        void showNoLocations();

        void showCreateSuccess();

        void showFailure(@NonNull String localise);

        void showWarning(@NonNull String localise);

        void onNextStep();

        void showError(@NonNull WiSeUser user, @NonNull String error);

        void showProgress(boolean show);

        /**
         * Takes a single organization id, unlike onLocationsSelected, which takes the full
         * non-null list of chosen organizations.
         */
        void onLocationToggled(long organizationId);

        void onLocationsSelected(@NonNull ArrayList<WiSeOrganization> organizations);

        void showSelectError();

        void showAssociations(ArrayList<WiSeUserOrgAssociation> associations);
    }

    interface NewUserPresenter extends BasePresenter
    {
        void loadLocations();

        void setUser(@NonNull WiSeUser user);

        void setOrganizations(ArrayList<WiSeOrganization> organizations);

    }
}
