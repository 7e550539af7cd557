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
     * Loads one icon of the current organization and hands it to the view.
     *
     * @param iconId the icon id
     */
    void loadIcon(int iconId);

    /**
     * Add the organization icon.
     *
     * @param icon the organization icon
     */
    void addIcon(WiSeIcon icon);

    /**
     * Loads the icons of one type and hands them to the view.
     *
     * @param iconType the icon type
     */
    void loadIconsOfType(int iconType);

    /**
     * Stores the organization icon, replacing a stored copy.
     *
     * @param icon the organization icon
     */
    void saveIcon(WiSeIcon icon);

    /**
     * Deletes the stored icon with this id.
     *
     * @param iconId the icon id
     */
    void deleteIcon(int iconId);

    /**
     * Uploads the organization icon and stores it once the upload succeeds.
     *
     * @param icon the organization icon
     */
    void uploadIcon(WiSeIcon icon);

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
         * Show icons.
         *
         * @param icons the organization icons
         */
        void showIcons(ArrayList<WiSeIcon> icons);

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
