/*
 * Declares what the privilege screen must do: switch a loading state, show a privilege list or an
 * empty state, and apply one privilege change.
 */
package com.samsung.lighting.user.view_edit_user.privilege;

import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.user.BaseView;
import com.samsung.lighting.user.model.UserPrivilegeChange;

import java.util.List;

/**
 * The privileges a viewed user holds at one location (ViewEditUserPrivilegesFragment).
 */
public interface PrivilegeView extends BaseView<PrivilegePresenterContract> {
    void setLoading(boolean loading);

    void showPrivileges(List<WiSeUserPrivilege> privileges);

    void showEmpty();

    void applyChange(UserPrivilegeChange privilegeChange);
}
