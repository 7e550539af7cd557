/*
 * Declares the group table contract over WiSeGroup models. Most lookups combine an int group
 * address or a long cloud id with an int groupType. Every method taking a ResultCallback returns
 * void, and some of them page by offset and count.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeGroup;

/**
 * Data Access Object interface for Group table
 */
public interface WiSeGroupDao {

    long countGroupsOfType(int groupType);

    /**
     * Takes the old icon id as a long and the new one as an int; setGroupIconErrorCode takes the
     * icon id as an int.
     */
    public void replaceGroupIconId(long groupIconId, int newIconId);

    WiSeGroup getGroupByOrganizationId(long organizationId);

    /**
     * getGroupByKey and getGroupByOrg share the same (groupAddress, organizationId, groupType)
     * signature.
     */
    WiSeGroup getGroupByKey(int groupAddress, long organizationId, int groupType);

    WiSeGroup getGroupByCloudId(long cloudId, int groupType);

    long insertGroup(@NonNull WiSeGroup group);

    long updateGroup(@NonNull WiSeGroup group);

    void loadGroupAsync(int groupType, ResultCallback resultCallback);
    boolean hasGroupNamed(String name, int groupType);
    public void loadAllGroupsAsync(int groupType, ResultCallback callback);

    /**
     * loadGroupsAsync, loadGroupsByOrgAsync and loadGroupsByKeyAsync share one signature: type,
     * offset, count, callback.
     */
    void loadGroupsAsync(int groupType, int offset, int count, ResultCallback callback);

    void setOrgGroupsErrorCode( long organizationId, int errorCode);

    void loadGroupsOfTypeAsync( int groupType, final ResultCallback callback);

    void loadGroupsOfOrgAsync( int groupType, final ResultCallback callback);

    void setGroupErrorCode( long cloudId, int errorCode);

    public long deleteAllGroups();

    public WiSeGroup getGroupByOrg(int groupAddress, long organizationId, int groupType);

    public long deleteGroupsOfOrganization(long organizationId);
    void loadGroupsByOrgAsync(int groupType, int offset, int count, ResultCallback callback);

    public void clearGroups();

    public boolean hasGroup(long cloudId, int groupType);

    public boolean hasGroupOfType(int groupAddress, int groupType);

    void setGroupIconErrorCode(int groupIconId, int errorCode);
    void loadGroupsByKeyAsync(int groupType, int offset, int count, ResultCallback callback);
    public void loadGroupsByRankAsync(int groupType, final ResultCallback callback);
    void loadGroupsByTypeAsync(int groupType, ResultCallback callback);
    public long moveGroupsToOrganization(long oldOrgId, long newOrgId);
    public long setGroupCloudId(long localId, long cloudId, int groupType);

    /**
     * Returns int, while updateGroup returns long.
     */
    public int updateGroupLightState(WiSeGroup group);
    public long deleteGroupWithLinks(long cloudId, int groupType);
    /**
     * Takes the same key as getGroupByKey.
     */
    public long deleteGroupByKey(int groupAddress, long organizationId, int groupType);
}
