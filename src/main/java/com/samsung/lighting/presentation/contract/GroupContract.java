package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Group interface
 */

public interface GroupContract extends BaseView {

    /**
     * Loads a page of the type-0 groups of every organisation and hands them to the view.
     *
     * @param offset the first row of the page
     * @param count  the page size
     */
    void loadAllGroups(int offset, int count);

    /**
     * Loads a page of the current organisation's groups of one type and hands them to the view.
     *
     * @param groupType the group type
     * @param offset    the first row of the page
     * @param count     the page size
     */
    void loadGroups(int groupType, int offset, int count);

    /**
     * Loads one type-0 group and hands it to the view.
     *
     * @param groupAddress   the group's mesh address
     * @param organizationId the organization id
     */
    void loadGroup(int groupAddress, long organizationId);

    /**
     * Add group.
     *
     * @param group the group
     */
    void addGroup(WiSeGroup group);

    /**
     * Marks the group changed for the next sync and stores it.
     *
     * @param group the group
     */
    void updateGroup(WiSeGroup group);

    /**
     * Loads a page of the current organisation's groups of one type, through the storage's second
     * loader, and hands them to the view.
     *
     * @param groupType the group type
     * @param offset    the first row of the page
     * @param count     the page size
     */
    void loadOrganizationGroups(int groupType, int offset, int count);

    /**
     * List callback interface
     */
    interface ListCallback extends ResultView {

        /**
         * Show groups.
         *
         * @param groups the groups
         */
        void showGroups(ArrayList<WiSeGroup> groups);

        /**
         * Show group added.
         *
         * @param group the group
         */
        void showGroupAdded(WiSeGroup group);

        /**
         * Show group updated.
         *
         * @param group the group
         */
        void showGroupUpdated(WiSeGroup group);

        /**
         * Show group.
         *
         * @param group the group
         */
        void showGroup(WiSeGroup group);

    }
}
