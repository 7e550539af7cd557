/*
 * Declares the schedule table contract over WiSeSchedule models. Schedules are found by long cloud
 * id with an organization id, by an int zoneId or mesh id, or by a device uuid. The paged loaders
 * take skip and take counts, deliver results through a ResultCallback and return void.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeSchedule;

import java.util.ArrayList;

/**
 * Dao interface for Schedule table
 */
public interface WiSeScheduleDao {

    /**
     * skip and take come before the key and the callback, while loadSchedulesByRangeAsync puts its
     * key first.
     */
    void loadSchedulesAsync(int skip, int take, int zoneId, ResultCallback callback);

    public void loadSchedulesByKeyAsync(int skip, int take, long sceneId, ResultCallback callback);

    public void loadSchedulesByGroupAsync( int skip, int take, final ResultCallback callback);

    public int countSchedulesByDevice(long deviceCloudId);

    public void loadSchedulesByTypeAsync( int skip, int take, final ResultCallback callback);

    ArrayList<WiSeSchedule> getSchedulesOfScene(int sceneMeshId, long organizationId);

    public void setScheduleErrorCode( long scheduleId, int errorCode);

    /**
     * Takes a devicesize count instead of skip and take, as loadScheduleAsync and
     * loadSchedulesByRankAsync also do.
     */
    public void loadSchedulesByOrgAsync(int devicesize, final ResultCallback callback);

    public long clearSceneOfSchedules(long sceneId);

    public long deleteSchedulesOfOrganization(long organizationId);

    public void setOrgSchedulesErrorCode(long organizationId, int errorCode);

    public void clearSchedules();

    public long setScheduleCloudId(long srcId, long destId);

    public boolean hasScheduleAtTime(long scheduleTime);

    public void loadScheduleAsync(final int devicesize, final ResultCallback scCallback);
    /**
     * deviceUuid must be non-null; this delete returns int, while most deletes here return long.
     */
    public int deleteByDeviceUuidAndCategory(@NonNull String deviceUuid, int status);
    public void loadSchedulesByRankAsync(int devicesize, final ResultCallback callback);

    boolean hasScheduleOfType(int zoneId, long organizationId);

    public long deleteSchedulesByPair(long scheduleCloudId, long organizationId);

    public long replaceSceneCloudId(long from, long to);

    public WiSeSchedule getScheduleByMeshId(int zoneId, long organizationId);

    public void loadSchedulesByRangeAsync(int sceneMeshId, long organizationId, final int skip, final int take, final ResultCallback callback);

    public long resetSchedule(int zoneId, long organizationId);
	public boolean hasSchedule(long scheduleCloudId);

    public boolean hasScheduleWithMeshId(int zoneId);

    /**
     * Takes a zoneId with a device uuid; hasScheduleNamed adds an organization id.
     */
    public WiSeSchedule getScheduleByName(int zoneId, String deviceUuid);

    public boolean hasScheduleWithName(String scheduleName);

    public long deleteAllSchedules();
    public boolean hasScheduleNamed(int zoneId, String deviceUuid, long organizationId);

    public long updateSchedule(@NonNull WiSeSchedule schedule);
    public long moveSchedulesToOrganization(long from, long to);

    public long markScheduleDeleted(int zoneId, long organizationId);

    public void setSceneSchedulesErrorCode(long sceneId, int errorCode);
    public WiSeSchedule getScheduleByPair(long scheduleCloudId, long organizationId);
	long insertSchedule(@NonNull WiSeSchedule schedule);

    /**
     * Takes a non-null schedule and an errorCode and returns long.
     */
    long deleteAssociationsOfSchedule(@NonNull WiSeSchedule schedule, int errorCode);

    /**
     * The arguments come in uuid then mesh id order, the reverse of getScheduleByName.
     */
    public boolean hasScheduleKey(String deviceUuid, int meshId);
}
