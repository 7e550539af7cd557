/*
 * Declares the schedule association table contract, linking schedules, scenes, devices and
 * organizations by long cloud ids. Lookups are also keyed by int mesh id with an organization id.
 * Several methods take a whole non-null WiSeScheduleAssociation model as the key.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;

import java.util.ArrayList;

public interface WiSeScheduleAssociationDao {
    /**
     * The arguments come in this order: schedule, scene, device, organization.
     */
    public long deleteAssociationByCloudIds(long scheduleId, long sceneId, long deviceId, long organizationId);

    long updateStoredScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    /**
     * Each replace...CloudId method takes the current id first and the new id second.
     */
    public long replaceSceneCloudId(long sceneId, long newSceneId);

    public long countScheduleKeys(@NonNull WiSeScheduleAssociation scheduleAssociation);

    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfType(int scheduleMeshId, long organizationId);

    void deleteAssociationsOfScene(long sceneId);

    void deleteAssociationsOfSchedule(long scheduleId, long organizationId);

    public long replaceScheduleCloudId(long scheduleId, long newScheduleId);

    public void clearAllScheduleAssociations();

    long moveAssociationsToOrganization(long organizationId, long newOrganizationId);

    public long markScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    /**
     * Overloaded: this form takes the model and returns long, while the other takes a device id
     * and returns void.
     */
    public long deleteScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    public void deleteScheduleAssociation(long deviceId);

    public boolean hasScheduleAssociation(WiSeScheduleAssociation scheduleAssociation);

    public void deleteAssociationsOfOrganization(long organizationId);

    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfOrganization(long organizationId);

    public long replaceDeviceCloudId(long deviceId, long newDeviceId);

    /**
     * Takes an int priority where the neighbouring lookups take a mesh id.
     */
    ArrayList<WiSeScheduleAssociation> getAssociationsOfKind(int priority, long organizationId);

    long updateScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    /**
     * Returns devices instead of associations for a schedule mesh id.
     */
    ArrayList<WiSeDevice> getDevicesOfSchedule(int scheduleMeshId, long organizationId);

    ArrayList<WiSeScheduleAssociation> getAssociationsByType(int sceneMeshId, long organizationId);

    long saveScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);
    void removeScheduleAssociation(long sceneId);

    public void syncScheduleAssociation(WiSeScheduleAssociation association);
}
