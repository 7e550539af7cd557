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
    public void setSensorOrder(long referenceId, int position);
    public void clearSensorAssociations();
    public void setSensorLink(long referenceId, long attr2Id, long attr1Id, int addr);
    public void markSensorDirty(long referenceId);
    ArrayList<WiSeSensorAssociation> getSensorAssociationsOfType(int kind, long attr1Id, int orgId);
    public void setSensorFlag(long referenceId, int flag);

    /**
     * Returns an int, while most other sensor counts return long.
     */
    public int countSensorsOfDevice(long deviceId);
    ArrayList<WiSeSensorAssociation> getSensorAssociations();
    public long sumSensorPairs(long countOrgs,long countGroups);
    public boolean hasSensorEntry(long sensorAttribute1);

    public long countSensorAssociations(int token,int kind ,int id, long sensorAttribute1);

    public long countSensorPairs(long deviceId,long groupId);

    public void clearSensorFlag(long sensorAttribute1, int flag);
    public ArrayList<WiSeDevice> getSensorDevices(int token, long sensorAttribute1);

    public long deleteSensorLink(long countOrgs,long countGroups);
    public void deleteSensorFlag(long referenceId, int flag);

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
    public long sumSensorLinks(long countGroups, long typeId);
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
    /**
     * state is a long and mode an int, in that order.
     */
    public void setSensorLinkFull(long deviceId, long groupId, long state, int mode, int orgId);

}
