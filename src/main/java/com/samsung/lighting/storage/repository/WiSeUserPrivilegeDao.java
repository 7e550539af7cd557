package com.samsung.lighting.storage.repository;

import com.samsung.lighting.domain.model.WiSeUserPrivilege;

import java.util.ArrayList;
import java.util.List;

public interface WiSeUserPrivilegeDao {

    /**
     * Returns a List, while getPrivilegesByPair returns an ArrayList.
     */
    List<WiSeUserPrivilege> listPrivilegesByPair(long orgId, long userId);

    ArrayList<WiSeUserPrivilege> getAllPrivileges();

    public long deletePrivilegesOfUser(long userId);

    ArrayList<WiSeUserPrivilege> getPrivilegesOfUser(long userId);

    long deletePrivilege(WiSeUserPrivilege userPrivilege);
    ArrayList<WiSeUserPrivilege> getPrivilegesByPair(long attr1OfUser, long attr2OfUser);
    ArrayList<WiSeUserPrivilege> getPrivilegesByOrg(long orgId);

    boolean hasPrivilegePair(long orgId, long userId);

    boolean hasPrivilege(WiSeUserPrivilege userPrivilege);

    long insertPrivilege(WiSeUserPrivilege userPrivilege);

    public long deletePrivilegesOfOrganization(long orgId);

    /**
     * Takes three long ids, ending with orgId.
     */
    public void setPrivilege(long userPrivilege, long attr2Id, long orgId);

    long updatePrivilege(WiSeUserPrivilege userPrivilege);

    WiSeUserPrivilege getPrivilegeByPermission(long permission);
}
