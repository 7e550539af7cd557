/*
 * Stores and queries schedule association rows through the content provider at
 * ScheduleAssociationContract's URI, converting between rows and WiSeScheduleAssociation objects.
 * Rows are found by one of two four-column keys: a mesh key (schedule_mesh_id,
 * schedule_scene_mesh_id, schedule_device_mesh_id, schedule_organization_cloud_id), used by the
 * has, update, mark, delete and save methods, or a cloud key (schedule, scene, device and
 * organization cloud ids), used by sync and deleteAssociationByCloudIds. Writes build their
 * columns with toContentValues, and reads turn cursors back into objects with
 * cursorToAssociations, so the two mappings must change together. Sync state moves through
 * sync_status: updateSyncStatus sets 2, clearAllScheduleAssociations puts 2 back to 0, and
 * syncScheduleAssociation sets 1.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.ScheduleAssociationContract;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;

import java.util.ArrayList;

public class ScheduleAssociationStorage implements WiSeScheduleAssociationDao
{
    /**
     * Used for every ContentResolver call and to open the database directly in
     * getDevicesOfSchedule.
     */
    private Context context;

    /**
     * Built once in the constructor and used only by updateSyncStatus.
     */
    private WiSeContentStore contentStore;

    public ScheduleAssociationStorage(Context context)
    {
        this.context = context;
        contentStore = new WiSeContentStore(context);
    }

    private void reset()
    {

    }

    /**
     * Turns every row of the cursor into one association and takes ownership of the cursor,
     * closing it before returning or rethrowing, so callers must not read the cursor afterwards; a
     * null or empty cursor gives an empty list.
     */
    private ArrayList<WiSeScheduleAssociation> cursorToAssociations(Cursor cursor)
    {
        ArrayList<WiSeScheduleAssociation> scheduleAssociations = new ArrayList<>();

        try
        {
            // The count check keeps the loop from running on an empty cursor, and the null check
            // lets a failed provider query come back as an empty list.
            if (cursor != null && cursor.getCount() > 0)
            {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    WiSeScheduleAssociation scheduleAssociation = new WiSeScheduleAssociation();
                    // Each column goes into the setter whose getter toContentValues writes back to
                    // the same column, e.g. schedule_cloud_id into setDeviceId and out of
                    // getDeviceId; sync_status and the timestamps are not read here, so the
                    // returned objects do not carry them.
                    scheduleAssociation.setDeviceId(cursor.getLong(cursor.getColumnIndex("schedule_cloud_id")));
                    scheduleAssociation.setActionType(cursor.getInt(cursor.getColumnIndex("schedule_mesh_id")));
                    scheduleAssociation.setScheduleId(cursor.getLong(cursor.getColumnIndex("schedule_scene_cloud_id")));
                    scheduleAssociation.setDeviceType(cursor.getInt(cursor.getColumnIndex("schedule_scene_mesh_id")));
                    scheduleAssociation.setGroupId(cursor.getLong(cursor.getColumnIndex("schedule_device_cloud_id")));
                    scheduleAssociation.setLevel(cursor.getInt(cursor.getColumnIndex("schedule_device_mesh_id")));
                    scheduleAssociation.setStartTime(cursor.getLong(cursor.getColumnIndex("schedule_organization_cloud_id")));
                    scheduleAssociation.setDelay(cursor.getInt(cursor.getColumnIndex("schedule_action")));
                    scheduleAssociation.setPriority4(cursor.getInt(cursor.getColumnIndex("schedule_error_code")));
                    scheduleAssociation.setStatus(cursor.getInt(cursor.getColumnIndex("is_pending")));
                    scheduleAssociation.setFlags(cursor.getInt(cursor.getColumnIndex("offline_priority")));
                    scheduleAssociations.add(scheduleAssociation);
                }
            }
            if (cursor != null) cursor.close();

        }
        catch (Throwable t)
        {
            // The cursor is closed, then the same throwable is rethrown unchanged, so callers see
            // the provider's original error.
            if (cursor != null)
                cursor.close();
            throw t;
        }
        finally
        {
            // Runs on every path, including the rethrow above, so the cursor is closed however the
            // loop ends.
            if (cursor != null) cursor.close();
        }
        return scheduleAssociations;
    }

    @Override
    public long updateStoredScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {
        // Only updates rows that already exist under the mesh key and never inserts; when no such
        // row exists it returns 0 without writing.
        if (hasScheduleAssociation(scheduleAssociation))
        {
            return updateScheduleAssociation(scheduleAssociation);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public long markScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {
        // Mesh key, e.g. actionType 5, deviceType 2, level 17 and startTime 900 bind as
        // "5","2","17","900" and match rows with schedule_mesh_id 5, schedule_scene_mesh_id 2,
        // schedule_device_mesh_id 17 and schedule_organization_cloud_id 900.
        final String selection = "schedule_mesh_id=? AND schedule_scene_mesh_id=? AND schedule_device_mesh_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {
                String.valueOf(scheduleAssociation.getActionType()),
                String.valueOf(scheduleAssociation.getDeviceType()),
                String.valueOf(scheduleAssociation.getLevel()),
                String.valueOf(scheduleAssociation.getStartTime())
        };

        // Overwrites every column from toContentValues on the matching rows, including both
        // timestamps taken from getTimestamp; nothing is inserted when no row matches.
        int count = context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                toContentValues(scheduleAssociation),
                selection,
                selectionArgs);

        return 0;
    }

    /**
     * Removes every association whose device cloud id equals deviceId.
     */
    @Override
    public void deleteScheduleAssociation(long deviceId)
    {
        final String selection = "schedule_device_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(deviceId)};

        int count = context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * Synchronized on this instance, so it runs one at a time with the other synchronized rewrites
     * on the same object, but not against other instances or the unsynchronized methods; returns
     * the number of rows the provider reports changed.
     */
    @Override
    public synchronized long replaceScheduleCloudId(long scheduleId, long newScheduleId)
    {
        final String selection = "schedule_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleId)};

        ContentValues values = new ContentValues();
        values.put("schedule_cloud_id", newScheduleId);
        // Stamps wall-clock milliseconds, unlike toContentValues, which takes the timestamp from
        // the model.
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Same rewrite as replaceScheduleCloudId, on the scene cloud id column.
     */
    @Override
    public synchronized long replaceSceneCloudId(long sceneId, long newSceneId)
    {
        final String selection = "schedule_scene_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(sceneId)};

        ContentValues values = new ContentValues();
        // If newSceneId equals sceneId the same rows still match and only updated_timestamp
        // changes.
        values.put("schedule_scene_cloud_id", newSceneId);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Performs the same mesh-key update as updateScheduleAssociation and returns 0; no rows are
     * counted or read.
     */
    @Override
    public long countScheduleKeys(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {
        updateScheduleAssociation(scheduleAssociation);
        return 0;
    }

    /**
     * Deletes every row under the mesh key, so duplicates of one key are all removed together.
     */
    @Override
    public long deleteScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {
        final String selection = "schedule_mesh_id=? AND schedule_scene_mesh_id=? AND schedule_device_mesh_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleAssociation.getActionType()), String.valueOf(scheduleAssociation.getDeviceType()), String.valueOf(scheduleAssociation.getLevel()), String.valueOf(scheduleAssociation.getStartTime())};

        int count = context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
        return 0;
    }

    /**
     * Rewrites all fourteen columns from toContentValues on rows matching the mesh key; the key
     * columns get back the values they were matched on, while cloud ids, flags and sync_status are
     * replaced by the model's values.
     */
    @Override
    public long updateScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {
        final String selection = "schedule_mesh_id=? AND schedule_scene_mesh_id=? AND schedule_device_mesh_id=? AND schedule_organization_cloud_id=?";

        final String[] selectionArgs = {String.valueOf(scheduleAssociation.getActionType()),
                String.valueOf(scheduleAssociation.getDeviceType()),
                String.valueOf(scheduleAssociation.getLevel()),
                String.valueOf(scheduleAssociation.getStartTime())};

        int count = context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                toContentValues(scheduleAssociation),
                selection,
                selectionArgs);
        return 0;
    }

    @Override
    public void syncScheduleAssociation(WiSeScheduleAssociation scheduleAssociation)
    {
        // Cloud key bound from getDeviceId, getScheduleId, getGroupId and getStartTime, the same
        // getters toContentValues writes to those four columns, so an object read by
        // cursorToAssociations matches its own row.
        final String selection = "schedule_cloud_id=? AND schedule_scene_cloud_id=? AND schedule_device_cloud_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleAssociation.getDeviceId()), String.valueOf(scheduleAssociation.getScheduleId()), String.valueOf(scheduleAssociation.getGroupId()), String.valueOf(scheduleAssociation.getStartTime())};

        ContentValues contentValues = new ContentValues();
        // Matching rows get offline_priority 0 and sync_status 1; no other column, timestamps
        // included, is touched.
        contentValues.put("offline_priority", 0);
        contentValues.put("sync_status", 1);
        context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, contentValues, selection, selectionArgs);
    }

    @Override
    public void clearAllScheduleAssociations()
    {
        // Only rows left at sync_status 2 by updateSyncStatus are reset to 0; no rows are deleted,
        // and rows at 1 keep their value.
        final String selection = "sync_status=?";
        final String[] selectionargs = {String.valueOf(2)};

        ContentValues scheduleAssociationContentValues = new ContentValues();
        scheduleAssociationContentValues.put("sync_status", 0);
        context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, scheduleAssociationContentValues, selection, selectionargs);
    }

    /**
     * Both ids must match, so rows of the same schedule cloud id in another organization stay.
     */
    @Override
    public void deleteAssociationsOfSchedule(long scheduleId, long organizationId)
    {
        final String selection = "schedule_cloud_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleId), String.valueOf(organizationId)};

        int count = context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
    }


    /**
     * Removes every association of the organization with this cloud id.
     */
    @Override
    public void deleteAssociationsOfOrganization(long organizationId)
    {
        final String selection = "schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(organizationId)};
        context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * Removes every association whose scene cloud id equals sceneId.
     */
    @Override
    public void deleteAssociationsOfScene(long sceneId)
    {
        // The delete reaches every organization, since only the scene cloud id is bound.
        final String selection = "schedule_scene_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(sceneId)};
        int count = context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
    }

    /**
     * Rewrites schedule_organization_cloud_id from organizationId to newOrganizationId on every
     * matching row and returns the rows changed.
     */
    @Override
    public synchronized long moveAssociationsToOrganization(long organizationId, long newOrganizationId)
    {
        final String selection = "schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(organizationId)};

        ContentValues values = new ContentValues();
        // The organization column is part of the mesh key, so after this rewrite
        // hasScheduleAssociation finds moved rows only with newOrganizationId.
        values.put("schedule_organization_cloud_id", newOrganizationId);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * All four cloud ids must match, in the order schedule, scene, device, organization, the same
     * key syncScheduleAssociation uses.
     */
    @Override
    public long deleteAssociationByCloudIds(long scheduleId, long sceneId, long deviceId, long organizationId)
    {
        // Matching rows are deleted.
        final String selection = "schedule_cloud_id=? AND schedule_scene_cloud_id=? AND schedule_device_cloud_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleId), String.valueOf(sceneId), String.valueOf(deviceId), String.valueOf(organizationId)};
        int count = context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                selection,
                selectionArgs);
        return 0;
    }

    /**
     * Rewrites schedule_device_cloud_id from deviceId to newDeviceId. Unlike the other id rewrites
     * it is not synchronized.
     */
    @Override
    public long replaceDeviceCloudId(long deviceId, long newDeviceId)
    {

        final String selection = "schedule_device_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(deviceId)};

        ContentValues values = new ContentValues();
        values.put("schedule_device_cloud_id", newDeviceId);
        values.put("updated_timestamp", System.currentTimeMillis());
        // Returns the number of rows rewritten; 0 when no row holds deviceId.
        return context.getContentResolver().update(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Asks the provider for all columns of rows under the mesh key and reports true when at least
     * one comes back; a null cursor counts as not found.
     */
    @Override
    public boolean hasScheduleAssociation(WiSeScheduleAssociation scheduleAssociation)
    {
        final String selection = "schedule_mesh_id=? AND schedule_scene_mesh_id=? AND schedule_device_mesh_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(scheduleAssociation.getActionType()), String.valueOf(scheduleAssociation.getDeviceType()), String.valueOf(scheduleAssociation.getLevel()), String.valueOf(scheduleAssociation.getStartTime())};
        Cursor cursor = context.getContentResolver().query(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        boolean found = false;

        try
        {
            if (cursor != null && cursor.getCount() > 0) found = true;
            if (cursor != null) cursor.close();
        }
        finally
        {
            // Closes the cursor even if getCount throws, so a failed check does not leave it open.
            if (cursor != null) cursor.close();
        }
        return found;
    }

    @Override
    public void removeScheduleAssociation(long sceneId)
    {

    }

    /**
     * Upsert by mesh key: an existing row is updated in place, otherwise a new row with all
     * toContentValues columns is inserted; either way the result is 0.
     */
    @Override
    public long saveScheduleAssociation(@NonNull WiSeScheduleAssociation scheduleAssociation)
    {

        if (hasScheduleAssociation(scheduleAssociation)) updateScheduleAssociation(scheduleAssociation);
        else context.getContentResolver().insert(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                toContentValues(scheduleAssociation));
        return 0;

    }

    @Override
    public ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfType(int id, long organizationId)
    {
        // Matches schedule_mesh_id, the column cursorToAssociations puts into actionType, within
        // one organization.
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(id), String.valueOf(organizationId)};
        final Cursor cursor = context.getContentResolver().query(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        // Ownership of the cursor passes here; cursorToAssociations closes it.
        ArrayList<WiSeScheduleAssociation> associations = cursorToAssociations(cursor);
        return associations;
    }

    @Override
    public ArrayList<WiSeScheduleAssociation> getScheduleAssociationsOfOrganization(long organizationId)
    {
        final String selection = "schedule_organization_cloud_id=?";
        final String[] selectionArgs = {String.valueOf(organizationId)};
        // Returns every association of the organization, or an empty list when the provider has
        // none or returns null.
        Cursor cursor = context.getContentResolver().query(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, null, selection, selectionArgs, null);

        ArrayList<WiSeScheduleAssociation> associations = cursorToAssociations(cursor);
        return associations;
    }

    /**
     * Marks every row under the given selection with sync_status 2 through
     * contentStore.updateWithSync, passing priority and false through unchanged.
     */
    private void updateSyncStatus(int priority, String selection, String[] selectionArgs)
    {
        ContentValues values = new ContentValues();
        values.put("sync_status", 2);
        contentStore.updateWithSync(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, values, selection, selectionArgs, priority, false);
    }

    @Override
    public ArrayList<WiSeScheduleAssociation> getAssociationsOfKind(int priority, long organizationId)
    {
        // The selection filters on offline_priority alone.
        final String selection = "offline_priority=?";
        final String[] selectionArgs = {String.valueOf(priority)};
        Cursor cursor = context.getContentResolver().query(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, null, selection, selectionArgs, null);
        // The query above is issued before these rows are marked with sync_status 2 at priority
        // 1000; cursorToAssociations does not read sync_status, so the returned objects look the
        // same either way.
        updateSyncStatus(1000, selection, selectionArgs);
        ArrayList<WiSeScheduleAssociation> scheduleAssociations = cursorToAssociations(cursor);
        return scheduleAssociations;
    }

    @Override
    public ArrayList<WiSeScheduleAssociation> getAssociationsByType(int type, long organizationId)
    {
        // Three conditions: schedule_scene_mesh_id equals type, the organization matches, and
        // schedule_action is 1, the column cursorToAssociations reads into delay.
        final String selection = "schedule_scene_mesh_id=? AND schedule_organization_cloud_id=? AND schedule_action=?";
        final String[] selectionArgs = {String.valueOf(type), String.valueOf(organizationId), String.valueOf(1)};
        final Cursor cursor = context.getContentResolver().query(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, null, selection, selectionArgs, null);
        ArrayList<WiSeScheduleAssociation> scheduleAssociations = cursorToAssociations(cursor);
        return scheduleAssociations;
    }

    @Override
    public synchronized ArrayList<WiSeDevice> getDevicesOfSchedule(int id, long organizationId)
    {
        // Opens the database itself instead of going through the ContentResolver, because the join
        // below needs a raw query across two tables; the finally block closes it.
        SQLiteDatabase db = new AppContentProvider(context).openDatabase();
        // Joins each device to its association rows on mesh_id = schedule_device_mesh_id and keeps
        // those of one organization and schedule mesh id with is_pending 1.
        String selection = "SELECT * FROM tbl_wise_device JOIN tbl_wise_schedule_association ON(mesh_id=schedule_device_mesh_id) WHERE schedule_organization_cloud_id=? AND schedule_mesh_id=?  AND is_pending=? ";
        final String[] selectionArgs = {String.valueOf(organizationId), String.valueOf(id), String.valueOf(1)};
        Cursor cursor = null;
        ArrayList<WiSeDevice> devices = new ArrayList<>();

        try
        {
            cursor = db.rawQuery(selection, selectionArgs);
            // moveToFirst returns false on an empty result, which leaves the list empty without
            // entering the loop.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // Rows are built by DeviceRepositoryImpl.fromCursor, not by cursorToDevice
                    // below.
                    WiSeDevice device = DeviceRepositoryImpl.fromCursor(context, cursor);
                    // For each device row this makes one further lookup, of its parent by cloud
                    // id, so the cost grows with the number of matches.
                    device.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                    devices.add(device);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        finally
        {
            if (cursor != null) cursor.close();
            // Runs even when rawQuery or a device lookup throws, so the database opened above is
            // released on every path.
            db.close();
        }
        return devices;
    }

    /**
     * Reads one device row into a new WiSeDevice from the row the cursor is on, so the caller must
     * position the cursor first; it neither moves nor closes it.
     */
    public WiSeDevice cursorToDevice(Context context, Cursor cursor)
    {
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(cursor.getLong(cursor.getColumnIndex("cloud_id")));
        device.setCategoryId(cursor.getInt(cursor.getColumnIndex("mesh_id")));
        device.setUpdateTime(cursor.getLong(cursor.getColumnIndex("group_cloud_id")));
        device.setModelName(cursor.getString(cursor.getColumnIndex("name")));
        device.setName(cursor.getString(cursor.getColumnIndex("uuid")));
        device.setStatusText(cursor.getString(cursor.getColumnIndex("mac_address")));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndex("device_type")));
        device.setUuid(cursor.getString(cursor.getColumnIndex("pairing_info")));
        device.setSignalStrength(cursor.getInt(cursor.getColumnIndex("sequence_number")));
        device.setChannel(cursor.getInt(cursor.getColumnIndex("status")));
        device.setBrightness(cursor.getInt(cursor.getColumnIndex("intensity")));
        device.setIntensity(cursor.getInt(cursor.getColumnIndex("warm")));

        device.setDimLevel(cursor.getInt(cursor.getColumnIndex("feedback_enabled")));
        device.setColorTemp(cursor.getInt(cursor.getColumnIndex("connectible_mode_enabled")));
        device.setSceneId(cursor.getInt(cursor.getColumnIndex("is_beacon")));
        device.setInputType(cursor.getInt(cursor.getColumnIndex("sensor_element")));
        device.setMode(cursor.getInt(cursor.getColumnIndex("control_element")));
        device.setFadeTimeMs(cursor.getInt(cursor.getColumnIndex("fade_time")));
        device.setOutputType(cursor.getInt(cursor.getColumnIndex("sensor_trigger_priority")));
        device.setMaxLevel(cursor.getInt(cursor.getColumnIndex("max_intensity")));
        device.setMinLevel(cursor.getInt(cursor.getColumnIndex("min_intensity")));
        device.setHardwareVersion(cursor.getString(cursor.getColumnIndex("hardware_version")));
        device.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("software_version")));
        device.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("firmware_version")));
        device.setDeviceState(cursor.getInt(cursor.getColumnIndex("sensor_timer")));
        device.setColor(cursor.getInt(cursor.getColumnIndex("rgb_color")));
        device.setFlags(cursor.getInt(cursor.getColumnIndex("offline_data_type")));
        device.setOwnerId(cursor.getLong(cursor.getColumnIndex("network_id")));
        device.setNetworkKey(cursor.getString(cursor.getColumnIndex("network_key")));
        device.setOrganizationId(cursor.getLong(cursor.getColumnIndex("organization_id")));
        device.setParentNodeId(cursor.getInt(cursor.getColumnIndex("feedback_time")));
        device.setSceneCount(cursor.getInt(cursor.getColumnIndex("is_listener")));
        device.setSecCode(cursor.getString(cursor.getColumnIndex("security_code")));
        device.setTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
        device.setLastUpdated(cursor.getLong(cursor.getColumnIndex("updated_timestamp")));
        device.setPriority(cursor.getInt(cursor.getColumnIndex("sync_status")));
        // offline_data_type and offline_priority both go through setFlags, and the later call sets
        // the value that remains.
        device.setFlags(cursor.getInt(cursor.getColumnIndex("offline_priority")));

        return device;
    }

    /**
     * Builds the full column set used by insert and by both mesh-key updates; the first eleven
     * columns mirror cursorToAssociations, sync_status comes from getPriority, and created and
     * updated timestamps both come from getTimestamp.
     */
    private ContentValues toContentValues(WiSeScheduleAssociation scheduleAssociation)
    {
        ContentValues values = new ContentValues();
        values.put("schedule_cloud_id", scheduleAssociation.getDeviceId());
        values.put("schedule_mesh_id", scheduleAssociation.getActionType());
        values.put("schedule_scene_cloud_id", scheduleAssociation.getScheduleId());
        values.put("schedule_scene_mesh_id", scheduleAssociation.getDeviceType());
        values.put("schedule_device_cloud_id", scheduleAssociation.getGroupId());
        values.put("schedule_device_mesh_id", scheduleAssociation.getLevel());
        values.put("schedule_organization_cloud_id", scheduleAssociation.getStartTime());
        values.put("schedule_action", scheduleAssociation.getDelay());
        values.put("schedule_error_code", scheduleAssociation.getPriority4());
        values.put("is_pending", scheduleAssociation.getStatus());
        values.put("offline_priority", scheduleAssociation.getFlags());
        values.put("sync_status", scheduleAssociation.getPriority());
        values.put("created_timestamp", scheduleAssociation.getTimestamp());
        values.put("updated_timestamp", scheduleAssociation.getTimestamp());

        return values;
    }
}
