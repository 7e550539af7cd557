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
     * Loads a page of the organizations not marked deleted and hands them to the view.
     *
     * @param pageStart the first row of the page
     * @param pageSize  the page size
     */
    void loadOrganizations(int pageStart, int pageSize);

    /**
     * Loads one organization and hands it to the view.
     *
     * @param id the organization id
     */
    void loadOrganization(long id);

    /**
     * Marks the organization changed for the next sync and updates the stored row with its id.
     *
     * @param organization the organization
     */
    void updateOrganizationById(WiSeOrganization organization);

    /**
     * Loads a page of every organization, those marked deleted included, and hands them to the
     * view.
     *
     * @param pageStart the first row of the page
     * @param pageSize  the page size
     */
    void loadAllOrganizations(int pageStart, int pageSize);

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
