package com.samsung.lighting.domain.mapper;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.jaldevex.cloud.model.WiSeCloudUser;

import java.util.ArrayList;

/**
 * Builds the cloud form of a user for the create and update calls; the reverse of
 * WiSeUser(Context, WiSeCloudUser).
 */
public final class UserMapper {

    private UserMapper() {
    }

    /**
     * Each organization the user is given becomes one permission: the organization id with the
     * user's role there as permission id. No organizations give an empty permission list.
     */
    public static WiSeCloudUser toCloudUser(WiSeUser user) {
        WiSeCloudUser cloudUser = new WiSeCloudUser();
        cloudUser.setUserId(user.getUserId());
        cloudUser.setServerId(user.getServerId());
        cloudUser.setEmail(user.getEmail());
        cloudUser.setUserType(user.getRole());
        cloudUser.setUserName(user.getUsername());
        cloudUser.setPassword(user.getPassword());
        cloudUser.setStatus(user.getStatus());
        cloudUser.setCountryCode(user.getCountryCode());

        ArrayList<WiSeCloudUser.UserPermission> permissions = new ArrayList<>();
        if (user.getOrganizations() != null) {
            for (WiSeOrganization organization : user.getOrganizations()) {
                WiSeCloudUser.UserPermission permission = new WiSeCloudUser.UserPermission();
                permission.setOrganizationId(organization.getOrganizationId());
                permission.setPermissionId(organization.getRole());
                permission.setPrivilegeId(user.getPrivilegeId());
                permissions.add(permission);
            }
        }
        cloudUser.setPermissions(permissions);
        return cloudUser;
    }
}
