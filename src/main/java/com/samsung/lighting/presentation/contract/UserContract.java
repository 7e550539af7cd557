package com.samsung.lighting.presentation.contract;

import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.presentation.ui.ResultView;

import java.util.ArrayList;

/**
 * User interface
 */

public interface UserContract {

    /**
     * Load users.
     */
    void loadUsers();

    /**
     * On user count changed.
     *
     * @param count the user count
     * @param type  the type
     */
    void onUserCountChanged(int count, int type);

    /**
     * On user updated.
     *
     * @param admin the user admin
     * @param count the user count
     * @param type  the type
     */
    void onUserUpdated(int admin, int count, int type);

    /**
     * On user loaded.
     *
     * @param userId the user id
     */
    void onUserLoaded(long userId);

    /**
     * Add user.
     *
     * @param user the user
     */
    void addUser(WiSeUser user);

    /**
     * Remove user.
     *
     * @param user the user
     */
    void removeUser(WiSeUser user);

    /**
     * Update user.
     *
     * @param user the user
     */
    void updateUser(WiSeUser user);

    /**
     * Delete user.
     *
     * @param user the user
     */
    void deleteUser(WiSeUser user);

    /**
     * Activity callback interface
     */
    interface ActivityView extends ResultView {
        /**
         * Filter denied permissions.
         *
         * @param wiSeUsers the WiSe users
         */
        void filterDeniedPermissions(ArrayList<WiSeUser> wiSeUsers);

        /**
         * Show user.
         *
         * @param wiSeUser the WiSe user
         */
        void showUser(WiSeUser wiSeUser);

        /**
         * Show user-organization associations.
         *
         * @param associations the associations
         */
        void showUserOrgAssociations(ArrayList<WiSeUserOrgAssociation> associations);
    }

    /**
     * User list callback interface
     */
    interface UserListView extends ActivityView {
        /**
         * Show user-edit change.
         *
         * @param wiSeUser the WiSe user
         */
        void showUserEdit(WiSeUser wiSeUser);

        /**
         * Show user-edit error.
         *
         * @param wiSeUser the WiSe user
         */
        void showUserEditError(WiSeUser wiSeUser);

        /**
         * Show user-edit been saved.
         *
         * @param wiSeUser the WiSe user
         */
        void showUserEditSaved(WiSeUser wiSeUser);
    }
}
