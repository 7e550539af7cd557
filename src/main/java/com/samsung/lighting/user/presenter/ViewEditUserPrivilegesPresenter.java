/*
 * Shows and edits one user's privileges within one organization. loadUserPrivileges reads the
 * stored privileges for the user and organization ids and passes them through
 * UserPrivilegeManager.filterPrivileges. When the callback returns, it shows the sorted result or
 * the empty state. start does nothing, so the view has to call loadUserPrivileges itself with the
 * user and the organization.
 */
package com.samsung.lighting.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.user.model.UserPrivilegeChange;
import com.samsung.lighting.user.view_edit_user.privilege.PrivilegePresenterContract;
import com.samsung.lighting.user.view_edit_user.privilege.PrivilegeView;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;

import java.util.List;

public class ViewEditUserPrivilegesPresenter implements PrivilegePresenterContract {

    private final PrivilegeView privilegeView;
    private final Context context;

    public ViewEditUserPrivilegesPresenter(@NonNull PrivilegeView presenterView, @NonNull Context appContext) {
        privilegeView = Preconditions.checkNotNull(presenterView, "WiSePrivilege view cannot be null.");
        context = Preconditions.checkNotNull(appContext, "WiSePrivilege context cannot be null.");
        privilegeView.setPresenter(this);
    }


    @Override
    public void start() {
    }

    @Override
    public void loadUserPrivileges(@NonNull WiSeUser wiSeUser, @NonNull WiSeOrganization wiSeOrganization) {
        // Loading stays on until the filter callback runs, not when the read from storage returns.
        privilegeView.setLoading(true);

        PrivilegeStorage privilegeStorage = new PrivilegeStorage(context);
        List<WiSeUserPrivilege> privileges = privilegeStorage.listPrivilegesByPair(wiSeUser.getUserId(),
                wiSeOrganization.getOrganizationId());
        displayPrivileges(privileges);
    }

    private void displayPrivileges(List<WiSeUserPrivilege> privileges) {
        UserPrivilegeManager privilegeManager = new UserPrivilegeManager(context);
        privilegeManager.filterPrivileges(privileges, new PrivilegeCallback<List<WiSeUserPrivilege>>() {
            @Override
            public void onResult(List<WiSeUserPrivilege> privileges) {
                // Ends the loading state that loadUserPrivileges started.
                privilegeView.setLoading(false);

                if (privileges != null && privileges.size() > 0) {
                    // Only a non-empty filtered list is sorted with Utility.sortByPrivilege, and a
                    // null or empty list shows the empty state.
                    privilegeView.showPrivileges(Utility.sortByPrivilege(privileges));
                } else privilegeView.showEmpty();
            }
        });
    }

    @Override
    public void updatePrivilege(@NonNull UserPrivilegeChange privilegeChange) {
        // The change is handed to the view between the two loading calls, and nothing in this
        // method writes to PrivilegeStorage.
        privilegeView.setLoading(true);
        privilegeView.applyChange(privilegeChange);
        privilegeView.setLoading(false);
    }

}
