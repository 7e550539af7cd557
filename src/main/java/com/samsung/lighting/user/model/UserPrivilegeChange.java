/*
 * Pairs a privilege object with the mask it should take, and both are fixed at construction.
 * ViewEditUserPrivilegesFragment.applyChange writes this mask into the privilege.
 */
package com.samsung.lighting.user.model;

import com.samsung.lighting.domain.model.WiSeUserPrivilege;

/**
 * A new privilege mask for one of the shown privileges.
 */
public class UserPrivilegeChange {
    private final WiSeUserPrivilege privilege;
    private final long privilegeMask;

    public UserPrivilegeChange(WiSeUserPrivilege privilege, long privilegeMask) {
        this.privilege = privilege;
        this.privilegeMask = privilegeMask;
    }

    public WiSeUserPrivilege getPrivilege() {
        return privilege;
    }

    public long getPrivilegeMask() {
        return privilegeMask;
    }
}
