/*
 * Declares the sensor association table contract, linking a device, a sensor and a group through
 * int mesh ids, element numbers and an organization id, or through long cloud ids. Several lookups
 * take four to six int ids in a row, so two arguments of the same type can be swapped without a
 * compile error.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;

import java.util.ArrayList;

/**
 * Argument orders differ between lookups. hasSensorFlag takes orgId before addr, while
 * sumSensorAssociations and getSensorAssociationCopy take addr before orgId.
 */
public interface WiSeSensorAssociationDao {
    public void setDeviceLinksErrorCode(long devCloudId, int errorCode);
    public void clearSensorAssociations();
    /**
     * Takes three cloud ids, group, device, then a third cloudId, before the error code.
     */
    public void setSensorLinkErrorCode(long grpCloudId, long devCloudId, long cloudId, int errorCode);
    public void deleteLinksOfOrganization(long orgId);
    ArrayList<WiSeSensorAssociation> getSensorAssociationsOfType(int grpMeshId, long orgId, int type);
    public void setOrgLinksErrorCode(long orgId, int errorCode);

    public int countSensorsOfDevice(long devCloudId);
    ArrayList<WiSeSensorAssociation> getSensorAssociations();
    public long moveLinksToOrganization(long oldOrgCloudId, long newOrgCloudId);
    public boolean hasSensorEntry(long devCloudId);

    /**
     * Keyed by mesh ids, ctlElement and org id; removeSensorLink takes a single group id, and
     * deleteSensorLink takes cloud ids.
     */
    public long unlinkSensorFromGroup(int devMeshId, int grpMeshId, int ctlElement, long orgId);

    public long replaceGroupCloudId(long oldGrpCloudId, long newGrpCloudId);

    public void setSensorErrorCode(long cloudId, int errorCode);
    public ArrayList<WiSeDevice> getSensorDevices(int grpMeshId, long orgId);

    public long replaceDeviceCloudId(long oldDevCloudId, long newDevCloudId);
    public void setGroupLinksErrorCode(long grpCloudId, int errorCode);

    public void removeSensorEntry(long devCloudId);

    /**
     * Uses a three-part key: device mesh id, element id, org id.
     */
    public boolean hasSensorLink(int devMeshId, int elementId, long orgId);
    ArrayList<WiSeSensorAssociation> getSensorAssociationsByKey(int grpMeshId, long orgId, int grpType);
    /**
     * hasSensorLinkPair and hasSensorPair share the signature (sensorCloudId, groupCloudId).
     */
    public boolean hasSensorLinkPair(long sensorCloudId, long groupCloudId);

    public ArrayList<WiSeDevice> getSensorDevicesOfDevice(long deviceCloudId);
    public void removeSensorLink(long grpId);
    public boolean hasSensorPairKey(long sensorCloudId, long orgId);
    public ArrayList<WiSeSensorAssociation> listSensorAssociations();
    public int sumSensorAssociations(int devMeshId, int elementId, int sensorMeshId, long orgId);
    public boolean hasSensorFlag(int meshId, int elementId, int devMeshId, long orgId);
    public long replaceSensorCloudId(long oldCloudId, long newCloudId);
    public boolean hasSensorPair(long sensorCloudId, long groupCloudId);
    public boolean hasSensorOfType(int grpMeshId, long orgId);
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfKind(int devMeshId, long orgId);
    public ArrayList<WiSeDevice> getSensorDevicesByType(int devMeshId, long orgId);
    public boolean hasSensorDevice(long grpCloudId);
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfDevice(long deviceCloudId);

    public void resetSensors();
    public void markSensorLinkDirty(long devCloudId, long sensorCloudId);
    /**
     * Shares its argument order with getSensorAssociation; getSensorAssociationByKey adds
     * ctlElement and puts orgId before the two element ids.
     */
    public WiSeSensorAssociation getSensorAssociationCopy(int devMeshId, int sensorMeshId, int grpMeshId, int elementId, long orgId);

    long saveSensorAssociation(@NonNull WiSeSensorAssociation association);
    /**
     * saveSensorAssociation, insertSensorAssociation and updateSensorAssociation all take a
     * non-null model and return long.
     */
    long insertSensorAssociation(@NonNull WiSeSensorAssociation association);

    long updateSensorAssociation(@NonNull WiSeSensorAssociation association);
    public WiSeSensorAssociation getSensorAssociationByKey(int devMeshId, int sensorMeshId, int grpMeshId, long orgId, int ctlElement, int elementId);
    WiSeSensorAssociation getSensorAssociation(int devMeshId, int sensorMeshId, int grpMeshId, int elementId, long orgId);
    ArrayList<WiSeSensorAssociation> getAllSensorAssociations();
    /**
     * Takes three long cloud ids, device first and group last, then the int ctlElement and
     * element.
     */
    public void deleteSensorLink(long devCloudId, long cloudId, long grpCloudId, int ctlElement, int element);

}
