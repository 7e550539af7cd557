/*
 * Pairs a view and a presenter for assigning privileges to a user across organizations. The
 * presenter loads privileges, users and organizations, applies or resets privilege changes, checks
 * the user and saves it with its organizations and privileges. The view receives privilege groups,
 * the selected privileges, the user, organizations and status messages to display.
 */
package com.samsung.lighting.user.new_user;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.user.BasePresenter;
import com.samsung.lighting.user.BaseView;
import com.samsung.lighting.user.model.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PrivilegesContract {

    interface PrivilegesView extends BaseView<PrivilegesPresenter> {
        void setLoading(boolean isLoading);

        void setSaveEnabled(boolean enabled);

        void showPrivilegeItems(List<UserGroup> groups);

        void showSelectedPrivileges(List<WiSeUserPrivilege> user);

        void showUser(WiSeUser user);

        void showLoadError();

        void showOrganizations(ArrayList<WiSeOrganization> list);

        void showEmpty();

        void showSuccess(String message);

        void showError(String message);

        void showWarningText(String message);

        void showUserWithPrivileges(WiSeUser user, ArrayList<WiSeUserPrivilege> privileges);

        void showInfo(String info);

        void showNotice(String info);

        void showAlert(String info);
    }

    interface PrivilegesPresenter extends BasePresenter {

        void loadPrivileges();

        /**
         * Once per view: what start loads, and the organizations, which the view seeds with
         * default privileges.
         */
        void refresh();

        void loadUser(@NonNull final WiSeUser user);

        void updatePrivileges(WiSeUser userToModify, List<WiSeUserPrivilege> updatedUserPrivileges);

        void saveUser(@NonNull WiSeUser user, ArrayList<WiSeOrganization> organizationList, ArrayList<WiSeUserPrivilege> organizationPrivileges);

        void saveUserWithFlag(@NonNull WiSeUser user, ArrayList<WiSeOrganization> wiSeOrganizations, ArrayList<WiSeUserPrivilege> accessPrivilegesToSave, boolean isForceUpdate);

        /**
         * Takes the TextView itself, so the presenter writes the subtitle directly rather than
         * through a view method.
         */
        void bindSubtitle(TextView textView);

        void toggleOrganization(long parentId);

        boolean isUserValid(@NonNull WiSeUser human);

        /**
         * Maps each Long key to a collection of the given privileges. hasPrivilege takes this map
         * as its input, so callers group first and then query.
         */
        Map<Long, Collection<WiSeUserPrivilege>> groupPrivilegesByOrg(@NonNull ArrayList<WiSeUserPrivilege> privileges);

        /**
         * Looks up one access privilege id in the grouped map rather than in the flat list.
         */
        boolean hasPrivilege(@NonNull Map<Long, Collection<WiSeUserPrivilege>> groupedPrivileges, long accessPrivilegeId);

        void applyPrivileges(WiSeUser userToModify, List<WiSeUserPrivilege> userForPrivileges);

        void resetPrivileges();
    }
}
