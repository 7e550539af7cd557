package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Group interface
 */

public interface GroupContract extends BaseView {

    /**
     * On group count changed.
     *
     * @param count the group count
     * @param type  the type
     */
    void onGroupCountChanged(int count, int type);

    /**
     * On group updated.
     *
     * @param admin the group admin
     * @param group the group
     * @param type  the type
     */
    void loadGroups(int admin, int group, int type);

    /**
     * On group loaded.
     *
     * @param orgId   the organization id
     * @param groupId the group id
     */
    void onGroupLoaded(int orgId, long groupId);

    /**
     * Add group.
     *
     * @param group the group
     */
    void addGroup(WiSeGroup group);

    /**
     * Remove group.
     *
     * @param group the group
     */
    void removeGroup(WiSeGroup group);

    /**
     * On group deleted.
     *
     * @param admin   the group admin
     * @param orgId   the organization id
     * @param groupId the group id
     */
    void onGroupDeleted(int admin, int orgId, int groupId);

    /**
     * List callback interface
     */
    interface ListCallback extends ResultView {

        /**
         * Filter denied permissions.
         *
         * @param groups the groups
         */
        void filterDeniedPermissions(ArrayList<WiSeGroup> groups);

        /**
         * Show group added.
         *
         * @param group the group
         */
        void showGroupAdded(WiSeGroup group);

        /**
         * Show group removed.
         *
         * @param group the group
         */
        void showGroupRemoved(WiSeGroup group);

        /**
         * Show group error.
         *
         * @param group the group
         */
        void showGroupError(WiSeGroup group);

    }
}
