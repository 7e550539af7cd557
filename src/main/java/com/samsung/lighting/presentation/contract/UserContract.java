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
     * Loads every user-organization association and hands them to the view.
     */
    void loadUserOrgAssociations();

    /**
     * Loads a page of users and hands them to the view.
     *
     * @param page     the page
     * @param pageSize the page size
     */
    void loadUsers(int page, int pageSize);

    /**
     * Loads a page of the signed-in user's users of one type and hands them to the view.
     *
     * @param userType the user type
     * @param page     the page
     * @param pageSize the page size
     */
    void loadUsersOfType(int userType, int page, int pageSize);

    /**
     * Loads one user and hands it to the view.
     *
     * @param userId the user id
     */
    void loadUser(long userId);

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
         * Show users.
         *
         * @param wiSeUsers the WiSe users
         */
        void showUsers(ArrayList<WiSeUser> wiSeUsers);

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
