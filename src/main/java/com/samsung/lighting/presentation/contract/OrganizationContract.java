package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Organization interface
 */

public interface OrganizationContract extends BaseView {
    /**
     * Add organization.
     *
     * @param organization the organization
     */
    void addOrganization(WiSeOrganization organization);

    /**
     * On organization count changed.
     *
     * @param count the organization count
     * @param type  the type
     */
    void onOrganizationCountChanged(int count, int type);

    /**
     * On organization loaded.
     *
     * @param id the organization id
     */
    void onOrganizationLoaded(long id);

    /**
     * Remove organization.
     *
     * @param organization the organization
     */
    void removeOrganization(WiSeOrganization organization);

    /**
     * On organization updated.
     *
     * @param count the organization count
     * @param type  the type
     */
    void onOrganizationUpdated(int count, int type);

    /**
     * Update organization.
     *
     * @param organization the organization
     */
    void updateOrganization(WiSeOrganization organization);

    /**
     * Delete organization.
     *
     * @param organization the organization
     */
    void deleteOrganization(WiSeOrganization organization);

    /**
     * Organization presenter view interface
     */
    interface OrganizationPresenterView extends ResultView {
        /**
         * Show organization.
         *
         * @param organization the organization
         */
        void showOrganization(WiSeOrganization organization);

        /**
         * Show organization added.
         *
         * @param organization the organization
         */
        void showOrganizationAdded(WiSeOrganization organization);

        /**
         * Show organizations.
         *
         * @param organizations the organizations
         */
        void showOrganizations(ArrayList<WiSeOrganization> organizations);

        /**
         * Show organization updated.
         *
         * @param organization the organization
         */
        void showOrganizationUpdated(WiSeOrganization organization);

        /**
         * Show organization deleted.
         *
         * @param organization the organization
         */
        void showOrganizationDeleted(WiSeOrganization organization);
    }
}
