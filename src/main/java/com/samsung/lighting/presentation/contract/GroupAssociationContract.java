package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Group association interface
 */

public interface GroupAssociationContract extends BaseView {
    /**
     * Load group associations.
     */
    void loadGroupAssociations();

    /**
     * On association loaded.
     *
     * @param orgId   the organization id
     * @param groupId the group id
     */
    void onAssociationLoaded(int orgId, long groupId);

    /**
     * Add association.
     *
     * @param groupAssociation the group association
     */
    void addAssociation(WiSeGroupAssociation groupAssociation);

    /**
     * On association removed.
     *
     * @param orgId   the organization id
     * @param groupId the group id
     */
    void onAssociationRemoved(int orgId, long groupId);

    /**
     * Remove association.
     *
     * @param groupAssociation the group association
     */
    void removeAssociation(WiSeGroupAssociation groupAssociation);

    /**
     * Group association view interface
     */
    interface GroupAssociationView extends ResultView {
        /**
         * Show groups.
         *
         * @param groups the groups
         */
        void showGroups(ArrayList<WiSeGroup> groups);

        /**
         * Show association.
         *
         * @param groupAssociation the group association
         */
        void showAssociation(WiSeGroupAssociation groupAssociation);

        /**
         * Show devices.
         *
         * @param devices the devices
         */
        void showDevices(ArrayList<WiSeDevice> devices);
    }
}
