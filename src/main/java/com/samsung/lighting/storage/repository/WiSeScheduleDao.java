package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeSchedule;

import java.util.ArrayList;

/**
 * Dao interface for Schedule table
 */
public interface WiSeScheduleDao {

    /**
     * Async loaders return void and deliver through a raw ResultCallback.
     */
    void loadSchedulesAsync(int deviceId, int orgType, int scheduleType, ResultCallback callback);

    public void loadSchedulesByKeyAsync(int orgType, int groupId, long deviceId, ResultCallback callback);

    public void loadSchedulesByGroupAsync( int orgType, int groupId, final ResultCallback callback);

    public int countSchedulesByDevice(long deviceId);

    public void loadSchedulesByTypeAsync( int groupId, int orgType, final ResultCallback callback);

    ArrayList<WiSeSchedule> getSchedulesOfScene(int orgType, long scheduleType);

    public void setScheduleErrorCode( long scheduleId, int errorCode);

    public void loadSchedulesByOrgAsync(int deviceId, final ResultCallback callback);

    public long clearSceneOfSchedules(long sceneId);

    public long deleteSchedulesOfOrganization(long organizationId);

    public void setOrgSchedulesErrorCode(long organizationId, int errorCode);

    public void clearSchedules();

    public long setScheduleCloudId(long srcId, long destId);

    public boolean hasScheduleAtTime(long scheduleId);

    public void loadScheduleAsync(final int orgId, final ResultCallback scCallback);
    /**
     * Returns an int count and takes a name that must not be null.
     */
    public int deleteByDeviceUuidAndCategory(@NonNull String name, int orgId);
    public void loadSchedulesByRankAsync(int orgType, final ResultCallback callback);

    boolean hasScheduleOfType(int orgType, long deviceId);

    public long deleteSchedulesByPair(long groupId, long deviceId);

    public long replaceSceneCloudId(long from, long to);

    /**
     * deviceId comes before scheduleType.
     */
    public WiSeSchedule getScheduleByMeshId(int deviceId, long scheduleType);

    /**
     * Takes two group identifiers of different widths, groupId as a long and groupId1 as an int.
     */
    public void loadSchedulesByRangeAsync(int orgId, long groupId, final int isSwitch, final int groupId1, final ResultCallback callback);

    public long resetSchedule(int zoneId, long organizationId);
	public boolean hasSchedule(long scheduleId);

    public boolean hasScheduleWithMeshId(int deviceId);

    public WiSeSchedule getScheduleByName(int orgId, String eventName);

    public boolean hasScheduleWithName(String eventName);

    public long deleteAllSchedules();
    /**
     * Takes orgId twice, first as an int and then as a long.
     */
    public boolean hasScheduleNamed(int orgId, String eventName, long orgId1);

    public long updateSchedule(@NonNull WiSeSchedule schedule);
    public long moveSchedulesToOrganization(long from, long to);

    public long markScheduleDeleted(int orgId, long deviceId);

    public void setSceneSchedulesErrorCode(long sceneId, int errorCode);
    public WiSeSchedule getScheduleByPair(long orgId, long deviceId);
	long insertSchedule(@NonNull WiSeSchedule schedule);

    /**
     * Same as insertSchedule, with an extra int flag.
     */
    long deleteAssociationsOfSchedule(@NonNull WiSeSchedule schedule, int flag);

    public boolean hasScheduleKey(String toKey, int i);
}
