package com.samsung.lighting.user.view_edit_user.privilege;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.user.BasePresenter;
import com.samsung.lighting.user.model.UserPrivilegeChange;

/**
 * Loads a user's privileges at a location and applies a change to one of them.
 */
public interface PrivilegePresenterContract extends BasePresenter {
    void loadUserPrivileges(WiSeUser user, WiSeOrganization organization);

    void updatePrivilege(UserPrivilegeChange privilegeChange);
}
