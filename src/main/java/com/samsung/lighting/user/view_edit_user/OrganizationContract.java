/*
 * Pairs the location list view with its presenter. The view side offers a loading flag, a list of
 * locations and an empty state, and gets its presenter through setPresenter. The presenter side
 * adds loadOrganizations to start and start.
 */
package com.samsung.lighting.user.view_edit_user;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.user.BasePresenter;
import com.samsung.lighting.user.BaseView;

import java.util.List;

/**
 * The locations of a viewed user (ViewEditUserLocationsFragment) and their presenter.
 */
public interface OrganizationContract {

    interface OrganizationView extends BaseView<PresenterContract> {
        void setLoading(boolean loading);

        void showOrganizations(List<WiSeOrganization> organizations);

        void showEmpty();
    }

    interface PresenterContract extends BasePresenter {
        void loadOrganizations();
    }
}
