package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * Organization icon interface
 */

public interface IconContract {

    /**
     * Load the organization icons.
     */
    void loadIcons();

    /**
     * On organization icon selected.
     *
     * @param position the position of the icon
     */
    void onIconSelected(int position);

    /**
     * Add the organization icon.
     *
     * @param icon the organization icon
     */
    void addIcon(WiSeIcon icon);

    /**
     * On organization icon removed.
     *
     * @param position the position of the icon
     */
    void onIconRemoved(int position);

    /**
     * Remove the organization icon.
     *
     * @param icon the organization icon
     */
    void removeIcon(WiSeIcon icon);

    /**
     * On organization icon updated.
     *
     * @param position the position of the icon
     */
    void onIconUpdated(int position);

    /**
     * Update organization icon.
     *
     * @param icon the organization icon
     */
    void updateIcon(WiSeIcon icon);

    /**
     * Organization list view interface
     */
    interface OrganizationListView extends ResultView {
        /**
         * Show icon.
         *
         * @param icon the organization icon
         */
        void showIcon(WiSeIcon icon);

        /**
         * Filter denied permissions.
         *
         * @param icons the organization icons
         */
        void filterDeniedPermissions(ArrayList<WiSeIcon> icons);

        /**
         * Hide icon.
         *
         * @param icon the organization icon
         */
        void hideIcon(WiSeIcon icon);

        /**
         * Show icon error.
         *
         * @param icon the organization icon
         */
        void showIconError(WiSeIcon icon);
    }
}
