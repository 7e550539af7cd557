/*
 * Declares the contract for the group association table. A link is addressed by a
 * WiSeGroupAssociation model, by group and device cloud ids, or by a group mesh id with an
 * organization id and group type. Lookups return associations, devices or groups as ArrayLists,
 * and no method takes a callback.
 */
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
     * Keyed by int group mesh id, long org id and int group type; getDevicesOfGroup and
     * getDevicesByType take the same three-part key but return devices.
     */
    ArrayList<WiSeGroupAssociation> getAssociationsOfType( int groupMeshId, long orgId, int groupType);

    /**
     * insertGroupLink, saveGroupLink, removeGroupLink and deleteGroupLinkByMeshId all take a
     * non-null association and return long.
     */
    long insertGroupLink(@NonNull WiSeGroupAssociation groupLink);

    /**
     * Uses only mesh id and org id, without the group type that the listing methods add.
     */
    boolean hasGroupAssociation(int groupMeshId, long orgId);

    long deleteGroupLinkByMeshId(@NonNull WiSeGroupAssociation groupLink);

    public long deleteAllGroupAssociations();

    void setGroupLinksErrorCode(long groupCloudId, int errorCode);

    public ArrayList<WiSeDevice> getDevicesOfGroup(int groupMeshId, long organizationId, int groupType);

    void setLinkErrorCode(long groupCloudId, long deviceCloudId, int errorCode);

    void setDeviceLinksErrorCode(long deviceCloudId, int errorCode);

    public long deleteSyncedAssociationsOfDevice(long deviceCloudId);

    public ArrayList<WiSeGroupAssociation> getAssociationsOfDevice(long deviceCloudId, long organizationId);

    public ArrayList<WiSeDevice> getDevicesByType(int groupMeshId, long organizationId, int groupType);

    public long replaceGroupCloudId(long groupCloudId, long newGroupCloudId);

    public void markLinkDirty(long deviceCloudId, long groupCloudId);

    public void setOrgLinksErrorCode(long organizationId, int errorCode);

    public long countGroupAssociations(int deviceType, int groupMeshId, long orgId, int groupType);

    public long saveGroupLink(@NonNull WiSeGroupAssociation groupLink);

    public ArrayList<WiSeGroupAssociation> getAssociationsByOrg(long deviceCloudId, long orgId, int groupType);

    public ArrayList<WiSeGroup> getGroupsOfDevice( long deviceCloudId,  long organizationId, int groupType);

    long removeGroupLink(@NonNull WiSeGroupAssociation groupLink);

    /**
     * Overloaded: this form narrows by organization and group type, while
     * deleteAssociationsOfDevice(long) takes the device cloud id alone.
     */
    long deleteAssociationsOfDevice(long deviceCloudId, long organizationId, int groupType);

    public ArrayList<WiSeGroupAssociation> getAssociationsOfOrganization(long organizationId, int groupType);

    public long deleteAssociationsOfGroup(long groupCloudId, int groupType);

    public long moveAssociationsToOrganization(long organizationId, long newOrgId);

    long deleteAssociationsByGroupKey(int groupMeshId, long orgId, int groupType);

    /**
     * Takes the same four arguments as countGroupAssociations but returns int instead of long.
     */
    public int getGroupAssociationCount(int deviceType, int groupMeshId, long orgId, int groupType);

    public long replaceDeviceCloudId(long deviceCloudId, long newDeviceCloudId);
    public long deleteAssociationsOfOrganization(long organizationId);

    public long deleteAssociationsOfDevice(long deviceCloudId);
    public boolean hasGroupLink(long groupCloudId, long deviceCloudId);
    public long setDeviceMeshId(long deviceCloudId, int deviceMeshId);
    /**
     * The arguments come in this order: device id, group id, org id, then an int named device.
     */
    WiSeGroupAssociation getGroupAssociation(long deviceId, long groupId , long orgId , int device);
}
