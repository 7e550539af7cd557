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
    public void setSensorLinkErrorCode(long grpCloudId, long devCloudId, long cloudId, int errorCode);
    public void deleteLinksOfOrganization(long orgId);
    ArrayList<WiSeSensorAssociation> getSensorAssociationsOfType(int kind, long attr1Id, int orgId);
    public void setOrgLinksErrorCode(long orgId, int errorCode);

    /**
     * Returns an int, while most other sensor counts return long.
     */
    public int countSensorsOfDevice(long deviceId);
    ArrayList<WiSeSensorAssociation> getSensorAssociations();
    public long moveLinksToOrganization(long oldOrgCloudId, long newOrgCloudId);
    public boolean hasSensorEntry(long sensorAttribute1);

    public long countSensorAssociations(int token,int kind ,int id, long sensorAttribute1);

    public long replaceGroupCloudId(long oldGrpCloudId, long newGrpCloudId);

    public void setSensorErrorCode(long cloudId, int errorCode);
    public ArrayList<WiSeDevice> getSensorDevices(int token, long sensorAttribute1);

    public long replaceDeviceCloudId(long oldDevCloudId, long newDevCloudId);
    public void setGroupLinksErrorCode(long grpCloudId, int errorCode);

    public void removeSensorEntry(long deviceId);

    public boolean hasSensorLink(int kind, int addr, long deviceId);
    ArrayList<WiSeSensorAssociation> getSensorAssociationsByKey(int orgId, long typeId, int miValue);
    public boolean hasSensorLinkPair(long referenceId, long deviceId);

    public ArrayList<WiSeDevice> getSensorDevicesOfDevice(long deviceId);
    public void removeSensorLink(long deviceId);
    public boolean hasSensorPairKey(long token, long deviceId);
    public ArrayList<WiSeSensorAssociation> listSensorAssociations();
    /**
     * Returns an int count, where countSensorAssociations returns a long.
     */
    public int sumSensorAssociations(int kind, int addr, int orgId, long sensorAttribute1);
    public boolean hasSensorFlag(int token, int orgId, int addr, long sensorAttribute1);
    public long replaceSensorCloudId(long oldCloudId, long newCloudId);
    public boolean hasSensorPair(long deviceId, long groupId);
    public boolean hasSensorOfType(int kind, long deviceId);
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfKind(int kind, long sensorAttribute1);
    public ArrayList<WiSeDevice> getSensorDevicesByType(int orgId, long sensorAttribute1);
    public boolean hasSensorDevice(long deviceId);
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfDevice(long infoId);

    public void resetSensors();
    public void markSensorLinkDirty(long sensorIdId, long deviceAddr);
    /**
     * Keys are token, kind, addr, orgId, sensorAttribute1, in that order.
     */
    public WiSeSensorAssociation getSensorAssociationCopy(int token, int kind, int addr, int orgId, long sensorAttribute1);

    /**
     * save, insert and update each return a long.
     */
    long saveSensorAssociation(@NonNull WiSeSensorAssociation association);
    long insertSensorAssociation(@NonNull WiSeSensorAssociation association);

    long updateSensorAssociation(@NonNull WiSeSensorAssociation association);
    /**
     * Six keys are given in this order: id, groupType, kind, orgId, orgToken, gateway.
     */
    public WiSeSensorAssociation getSensorAssociationByKey(int id, int groupType, int kind, long orgId, int orgToken, int gateway);
    WiSeSensorAssociation getSensorAssociation(int id, int kind, int token, int orgId, long deviceId);
    ArrayList<WiSeSensorAssociation> getAllSensorAssociations();
    public void deleteSensorLink(long devCloudId, long cloudId, long grpCloudId, int ctlElement, int element);

}
