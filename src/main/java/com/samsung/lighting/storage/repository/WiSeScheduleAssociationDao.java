package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;

import java.util.ArrayList;

public interface WiSeScheduleAssociationDao {
    public long deleteAssociationByCloudIds(long scheduleId, long sceneId, long deviceId, long organizationId);

    long insertScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    public long replaceSceneCloudId(long sceneId, long newSceneId);

    public long countScheduleKeys(@NonNull WiSeScheduleAssociation attr1OfDevice);

    /**
     * The first argument is an int and the second a long.
     */
    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfType(int orgId, long illegal);

    void deleteAssociationsOfScene(long sceneId);

    void deleteAssociationsOfSchedule(long scheduleId, long organizationId);

    public long replaceScheduleCloudId(long scheduleId, long newScheduleId);

    public void clearAllScheduleAssociations();

    long moveAssociationsToOrganization(long organizationId, long newOrganizationId);

    /**
     * Takes a WiSeScheduleAssociation, unlike WiSeScheduleDao.insertSchedule.
     */
    public long markScheduleAssociation(@NonNull WiSeScheduleAssociation attr1OfDevice);

    public long deleteScheduleAssociation(@NonNull WiSeScheduleAssociation attr1OfDevice);

    public void deleteScheduleAssociation(long deviceId);

    public boolean hasScheduleAssociation(WiSeScheduleAssociation attr1OfDevice);

    public void deleteAssociationsOfOrganization(long organizationId);

    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfDevice(long illegal);

    public long replaceDeviceCloudId(long deviceId, long newDeviceId);

    ArrayList<WiSeScheduleAssociation> getAssociationsOfKind(int type, long attr1Id);

    long updateScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    ArrayList<WiSeDevice> getDevicesOfSchedule(int miId, long illegal);

    ArrayList<WiSeScheduleAssociation> getAssociationsByType(int devType, long attr1OfDevice);

    long saveScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);
    void removeScheduleAssociation(long sceneId);

    public void syncScheduleAssociation(WiSeScheduleAssociation association);
}
