/*
 * Declares the user privilege contract over WiSeUserPrivilege models, keyed by user id,
 * organization id, the two together, or a long permission.
 */
package com.samsung.lighting.storage.repository;

import com.samsung.lighting.domain.model.WiSeUserPrivilege;

import java.util.ArrayList;
import java.util.List;

public interface WiSeUserPrivilegeDao {

    /**
     * For the same (userId, orgId) arguments, listPrivilegesByPair returns a List and
     * getPrivilegesByPair an ArrayList.
     */
    List<WiSeUserPrivilege> listPrivilegesByPair(long userId, long orgId);

    ArrayList<WiSeUserPrivilege> getAllPrivileges();

    public long deletePrivilegesOfUser(long userId);

    ArrayList<WiSeUserPrivilege> getPrivilegesOfUser(long userId);

    long deletePrivilege(WiSeUserPrivilege userPrivilege);
    ArrayList<WiSeUserPrivilege> getPrivilegesByPair(long userId, long orgId);
    ArrayList<WiSeUserPrivilege> getPrivilegesByOrg(long orgId);

    boolean hasPrivilegePair(long userId, long orgId);

    boolean hasPrivilege(WiSeUserPrivilege userPrivilege);

    long insertPrivilege(WiSeUserPrivilege userPrivilege);

    public long deletePrivilegesOfOrganization(long orgId);

    /**
     * Takes the pair plus a long permission without a model and returns void.
     */
    public void setPrivilege(long userId, long orgId, long permission);

    long updatePrivilege(WiSeUserPrivilege userPrivilege);

    WiSeUserPrivilege getPrivilegeByPermission(long permission);
}
