package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;

import java.util.ArrayList;

/**
 * Data Access Object interface for Group Association table
 */
public interface WiSeGroupAssociationDao {

    /**
     * Parameter order is type, groupId, flag.
     */
    ArrayList<WiSeGroupAssociation> getAssociationsOfType( int type, long groupId, int flag);

    long insertGroupLink(@NonNull WiSeGroupAssociation groupLink);

    boolean hasGroupAssociation(int orgId, long groupId);

    long deleteGroupLinkByMeshId(@NonNull WiSeGroupAssociation groupLink);

    public long deleteAllGroupAssociations();

    /**
     * The clear methods return void, while removeGroupLink, moveAssociationsToOrganization and
     * deleteAssociationsOfDevice return a long.
     */
    void clearByGroup(long groupId, int addr);

    public ArrayList<WiSeDevice> getDevicesOfGroup(int id, long attr1, int miValue);

    void clearByGroupPair(long groupId, long deviceId, int miValue);

    void clearByDevice(long deviceId, int orgId);

    public long deleteSyncedAssociationsOfDevice(long id);

    public ArrayList<WiSeGroupAssociation> getAssociationsByGroup(long groupId, long deviceId);

    public ArrayList<WiSeDevice> getDevicesByType(int orgId, long deviceType, int state);

    public long replaceGroupCloudId(long groupId, long deviceId);

    public void markLinkDirty(long groupId, long deviceId);

    public void markGroupDirty(long groupId, int addr);

    public long countGroupAssociations(int orgId, int id, long groupId, int miValue);

    public long saveGroupLink(@NonNull WiSeGroupAssociation groupLink);

    public ArrayList<WiSeGroupAssociation> getAssociationsByOrg(long orgId, long deviceId, int state);

    public ArrayList<WiSeGroup> getGroupsOfDevice( long orgId,  long deviceId, int groupType);

    long removeGroupLink(@NonNull WiSeGroupAssociation groupLink);

    long deleteAssociationsOfDevice(long groupId, long deviceId, int orgId);

    public ArrayList<WiSeGroupAssociation> getAssociationsByDevice(long deviceId, int id);

    public long deleteAssociationsOfGroup(long deviceId, int id);

    public long moveAssociationsToOrganization(long groupId, long deviceId);

    /**
     * deviceId is an int here but a long in every other method, so ids beyond the int range cannot
     * be passed.
     */
    long deleteAssociationsByGroupKey(int groupType,long groupId,int deviceId);

    /**
     * Returns the count as an int, while the other count methods in this interface return long.
     */
    public int getGroupAssociationCount(int kind, int addr, long groupId, int miValue);

    public long replaceDeviceCloudId(long groupId, long deviceId);
    public long deleteAssociationsOfOrganization(long id);

    public long deleteAssociationsOfDevice(long id);
    public boolean hasGroupLink(long groupId,long deviceId);
    public long setDeviceMeshId(long deviceId,int miValue);
    /**
     * deviceId comes before groupId, the reverse of most pair methods here, which take groupId
     * first.
     */
    WiSeGroupAssociation getGroupAssociation(long deviceId, long groupId , long orgId , int device);
}
