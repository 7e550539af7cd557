package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;

import java.util.ArrayList;

public interface WiSeScheduleAssociationDao {
    /**
     * Takes four long values, ending with scheduleId.
     */
    public long countScheduleAssociations(long deviceId, long attr1OfDevice, long devCount, long scheduleId);

    long insertScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    public long countAssociationsByPair(long attr1, long attr2);

    /**
     * countScheduleKeys, countScheduleMatches and hasScheduleAssociation take a whole association,
     * not ids.
     */
    public long countScheduleKeys(@NonNull WiSeScheduleAssociation attr1OfDevice);

    /**
     * The first argument is an int and the second a long.
     */
    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfType(int orgId, long illegal);

    void clearScheduleDevice(long deviceId);

    void setScheduleAssociation(long referenceId, long deviceId);

    public long countScheduleLinks(long scheduleId,long deviceId);

    public void clearAllScheduleAssociations();

    long deleteScheduleLink(long referenceId, long deviceId);

    /**
     * Takes a WiSeScheduleAssociation, unlike WiSeScheduleDao.insertSchedule.
     */
    public long markScheduleAssociation(@NonNull WiSeScheduleAssociation attr1OfDevice);

    public long countScheduleMatches(@NonNull WiSeScheduleAssociation attr1OfDevice);

    public void deleteScheduleAssociation(long scheduleId);

    public boolean hasScheduleAssociation(WiSeScheduleAssociation attr1OfDevice);

    public void removeScheduleDevice(long devAttr1);

    ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfDevice(long illegal);

    public long sumScheduleAssociations(long devAttr1, long attr1);

    ArrayList<WiSeScheduleAssociation> getAssociationsOfKind(int type, long attr1Id);

    long updateScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);

    ArrayList<WiSeDevice> getDevicesOfSchedule(int miId, long illegal);

    ArrayList<WiSeScheduleAssociation> getAssociationsByType(int devType, long attr1OfDevice);

    /**
     * Returns a long, while deleteScheduleAssociation returns void.
     */
    long removeScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation);
    void removeScheduleAssociation(long sceneId);

    public void syncScheduleAssociation(WiSeScheduleAssociation association);
}
