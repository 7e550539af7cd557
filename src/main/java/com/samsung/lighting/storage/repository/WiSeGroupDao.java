package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeGroup;

/**
 * Data Access Object interface for Group table
 */
public interface WiSeGroupDao {

    long countGroupsOfType(int type);

    /**
     * The state is passed as an int.
     */
    public void setGroupState(long groupId, int isAssociated);

    WiSeGroup getGroupById(long groupId);

    WiSeGroup getGroupByKey(int id, long referneceId, int token);

    WiSeGroup getGroupByType(long groupId, int groupType);

    long insertGroup(@NonNull WiSeGroup group);

    long updateGroup(@NonNull WiSeGroup group);

    /**
     * Takes an int groupId where getGroupById takes a long.
     */
    void loadGroupAsync(int groupId, ResultCallback resultCallback);
    boolean hasGroupNamed(String name, int type);
    public void loadAllGroupsAsync(int query, ResultCallback callback);

    void loadGroupsAsync(int orgId, int orgType, int devTyoe, ResultCallback callback);

    void setGroupOrder( long groupId, int position);

    void loadGroupsOfTypeAsync( int Type, final ResultCallback callback);

    void loadGroupsOfOrgAsync( int orgId, final ResultCallback callback);

    void setGroupRank( long groupId, int rank);

    public long deleteAllGroups();

    public WiSeGroup getGroupByOrg(int devType, long referOrgId, int orgType);

    public long deleteGroupsOfOrganization(long deviceId);
    void loadGroupsByOrgAsync(int orgType, int orgId, int deviceType, ResultCallback callback);

    public void clearGroups();

    public boolean hasGroup(long i, int discarded);

    public boolean hasGroupOfType(int i, int id);

    /**
     * groupId is an int here but a long in setGroupOrder and setGroupRank.
     */
    void setGroupFlag(int groupId, int flag);
    void loadGroupsByKeyAsync(int groupId, int orgType, int deviceType, ResultCallback callback);
    public void loadGroupsByRankAsync(int orgType, final ResultCallback callback);
    void loadGroupsByTypeAsync(int orgId, ResultCallback callback);
    public long moveGroupsToOrganization(long orgId, long groupType);
    public long setGroupCloudId(long id, long token,int good);

    /**
     * Returns an int, while insertGroup and updateGroup return long.
     */
    public int updateGroupLightState(WiSeGroup group);
    public long deleteGroupWithLinks(long groupId,int miValue);
    public long deleteGroupByKey(int type, long typeId, int kind);
}
