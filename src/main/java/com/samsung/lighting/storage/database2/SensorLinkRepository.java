/*
 * Reads and writes sensor link rows in the table behind SensorLinkContract, mostly through the
 * content resolver, with a few raw SQL joins against tbl_wise_device opened straight from
 * AppContentProvider. Writes that take a notify flag go through WiSeContentStore; the rest call
 * the resolver's update or delete directly. Before every insert or update, toContentValues
 * resolves the cloud ids of the sensor, the device and the group through the device and group
 * storage, and readAssociation maps a row back into a WiSeSensorAssociation. Pending rows are
 * picked up by getSensorAssociations or listSensorAssociations, which then set s_sync_status to 2,
 * and resetSensors turns 2 back into 0 so they can be picked up again.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.SensorLinkContract;
import com.samsung.lighting.storage.contract.SensorLinkContract.SensorLinkEntry;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;

import java.util.ArrayList;

/**
 * Many methods are synchronized on this instance, so calls through one repository object run one
 * at a time; separate instances share no lock, and the non-synchronized methods do not take it.
 */
public final class SensorLinkRepository implements WiSeSensorAssociationDao {
    private final String TAG = SensorLinkRepository.class.getSimpleName();

    /**
     * Kept for the object's lifetime and used for every resolver call, for the raw database opens
     * and for the helper repositories built inside methods.
     */
    private Context context;
    /**
     * Used only on the write paths that take a notify flag (update, insert and markSyncStatus);
     * the plain error-code, delete and id-replacement methods go straight to the resolver and skip
     * it.
     */
    private WiSeContentStore writer;

    /**
     * Each repository builds its own WiSeContentStore from the same context.
     */
    public SensorLinkRepository(Context c) {
        context = c;
        writer = new WiSeContentStore(c);
    }

    /**
     * Upsert on the five-column key: updateAssociation runs first, and only when its result is
     * zero or less is a new row inserted. On that insert path the id is parsed from the last path
     * segment of the returned URI. When the update succeeds, the value returned is the update's
     * own result rather than a parsed row id. The writer's last argument is true unless the
     * caller's sync status is 1.
     */
    @Override
    public synchronized long saveSensorAssociation(@NonNull WiSeSensorAssociation s) {
        long id = updateAssociation(s);
        if (id <= 0L) {
            // toContentValues runs a second time here, so the device and group lookups are
            // repeated, and s already holds the ids that the first pass resolved.
            ContentValues cv = toContentValues(s);
            // Long.parseLong throws NumberFormatException if that segment is not numeric, and a
            // null URI from the writer would throw NullPointerException before the parse.
            id = Long.parseLong(writer.insertAndNotifyDevice(SensorLinkContract.SensorLinkEntry.CONTENT_URI, cv,
                    s.getSyncStatus() != 1).getLastPathSegment());
        }
        return id;
    }

    /**
     * Two steps on the five-column key (device mesh id, group mesh id, sensor cloud id, control
     * element, element). First, rows with that key whose sync status is 0 are deleted. Then every
     * row still holding the key is updated to the new values. No insert happens, so when no row
     * with the key is left after the delete, nothing is written and the update's result is
     * returned.
     */
    @Override
    public synchronized long insertSensorAssociation(@NonNull WiSeSensorAssociation s) {
        String[] selectionArgs = new String[]{String.valueOf(s.getDeviceMeshId()), String.valueOf(s.getGroupMeshId()), String.valueOf(s.getCloudId()), String.valueOf(s.getControlElement()), String.valueOf(s.getElement()), String.valueOf(0)};
        context.getContentResolver().delete(SensorLinkContract.SensorLinkEntry.getContentUri(),
                "s_device_mesh_id=? AND s_group_mesh_id=? AND s_cloud_id=?  AND s_control_element=? AND s_element=? AND s_sync_status=?", selectionArgs);
        selectionArgs = new String[]{String.valueOf(s.getDeviceMeshId()), String.valueOf(s.getGroupMeshId()), String.valueOf(s.getCloudId()), String.valueOf(s.getControlElement()), String.valueOf(s.getElement())};
        ContentValues cv = toContentValues(s);
        // These puts replace the sync status and offline priority that toContentValues copied from
        // s, because ContentValues keeps one value per key; the notify flag below still comes from
        // the caller's original status.
        cv.put("s_sync_status", 0);
        cv.put("s_offline_priority", 2);
        return writer.updateAndNotifyDevice(SensorLinkContract.SensorLinkEntry.getContentUri(), cv,
                "s_device_mesh_id=? AND s_group_mesh_id=? AND s_cloud_id=?  AND s_control_element=? AND s_element=?",
                selectionArgs, s.getSyncStatus() != 1);
    }

    /**
     * Matches elementId against s_control_element and returns only the first matching row, or null
     * when nothing matches or the resolver gives no cursor.
     */
    @Override
    public WiSeSensorAssociation getSensorAssociation(int devMeshId, int sensorMeshId, int grpMeshId, int elementId, long orgId) {
        String selection = "s_device_mesh_id=? AND s_mesh_id=? AND s_group_mesh_id=? AND s_control_element=? AND s_organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(devMeshId), String.valueOf(sensorMeshId), String.valueOf(grpMeshId), String.valueOf(elementId), String.valueOf(orgId)};
        WiSeSensorAssociation sensorAssociation = null;
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                sensorAssociation = readAssociation(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociation;
    }

    /**
     * Same lookup as getSensorAssociation, except that elementId is matched against s_element
     * instead of s_control_element; first row or null.
     */
    @Override
    public WiSeSensorAssociation getSensorAssociationCopy(int devMeshId, int sensorMeshId, int grpMeshId, int elementId, long orgId) {
        String selection = "s_device_mesh_id=? AND s_mesh_id=? AND s_group_mesh_id=? AND s_element=? AND s_organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(devMeshId), String.valueOf(sensorMeshId), String.valueOf(grpMeshId), String.valueOf(elementId), String.valueOf(orgId)};
        WiSeSensorAssociation sensorAssociation = null;
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                sensorAssociation = readAssociation(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociation;
    }

    /**
     * Six-column match that includes both s_control_element and s_element; the first row is
     * returned, or null when none matches.
     */
    @Override
    public WiSeSensorAssociation getSensorAssociationByKey(int devMeshId, int sensorMeshId, int grpMeshId, long orgId, int ctlElement, int elementId) {
        String selection = "s_device_mesh_id=? AND s_mesh_id=? AND s_group_mesh_id=? AND s_organization_id=? AND "
                + "s_control_element=? AND s_element=?";
        String[] selectionArgs = new String[]{String.valueOf(devMeshId), String.valueOf(sensorMeshId), String.valueOf(grpMeshId), String.valueOf(orgId), String.valueOf(ctlElement), String.valueOf(elementId)};
        WiSeSensorAssociation sensorAssociation = null;
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                sensorAssociation = readAssociation(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociation;
    }

    /**
     * Despite the name, only rows with s_link_type 1 are returned; an empty table or a null cursor
     * gives an empty list, never null.
     */
    @Override
    public synchronized ArrayList<WiSeSensorAssociation> getAllSensorAssociations() {
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String query = "s_link_type=?";
        String args[] = {String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, query, args, null);
        try {
            // moveToFirst guards the do-while, so an empty cursor adds nothing and the first row
            // is read before moveToNext advances.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeSensorAssociation sensorAssociation = readAssociation(cursor);
                    sensorAssociations.add(sensorAssociation);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociations;
    }

    @Override
    public synchronized ArrayList<WiSeDevice> getSensorDevices(int grpMeshId, long orgId) {
        ArrayList<WiSeDevice> devices = new ArrayList<>();
        // Pairs each device with the link rows whose s_cloud_id equals the device's cloud_id.
        // GROUP BY s_element makes SQLite return one row per distinct element value, so two
        // sensors with the same element number in a group appear once.
        String query = "SELECT * FROM tbl_wise_device JOIN tbl_wise_sensor_link ON(cloud_id=s_cloud_id) WHERE s_group_mesh_id=? AND s_organization_id=? AND s_link_type=? GROUP BY s_element";
        String args[] = {String.valueOf(grpMeshId), String.valueOf(orgId), String.valueOf(1)};
        // A fresh provider is built to open the database directly, because a join across both
        // tables cannot be expressed through the single-table content URI.
        AppContentProvider provider = new AppContentProvider(context);
        SQLiteDatabase database = provider.openDatabase();
        Cursor cursor = database.rawQuery(query, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeDevice device = DeviceRepositoryImpl.fromCursor(context, cursor);
                    // The parent is looked up by passing the device's getCreatedTime() value to
                    // findByCloudId.
                    device.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                    // The same s_element value is written to both hop count and input type of the
                    // returned device.
                    int element = cursor.getInt(cursor.getColumnIndex("s_element"));
                    device.setHopCount(element);
                    device.setInputType(element);
                    devices.add(device);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return devices;
    }

    @Override
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfType(int grpMeshId, long orgId, int type) {
        // Rows are collected in cursor order; an empty or null cursor gives an empty list.
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String selection = "s_device_mesh_id=? AND s_organization_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(grpMeshId), String.valueOf(orgId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeSensorAssociation s = readAssociation(cursor);
                    sensorAssociations.add(s);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sensorAssociations;
    }

    /**
     * Returns every row with link type 1 whose s_device_cloud_id equals the argument, in cursor
     * order.
     */
    @Override
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfDevice(long deviceCloudId) {
        String selection = "s_device_cloud_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(deviceCloudId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeSensorAssociation s = readAssociation(cursor);
                    sensorAssociations.add(s);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociations;
    }

    /**
     * Rows for this device, group and control element with link type 1 that still have sync status
     * 0 are deleted outright. Any matching rows left after that have a nonzero status; they are
     * kept but rewritten to link type 0, sync status 0 and offline priority 2. The second step
     * always passes true as the writer's notify flag. orgId takes no part in either step.
     */
    @Override
    public long unlinkSensorFromGroup(int devMeshId, int grpMeshId, int ctlElement, long orgId) {
        String[] selectionArgs = new String[]{String.valueOf(devMeshId), String.valueOf(grpMeshId), String.valueOf(1), String.valueOf(ctlElement), String.valueOf(0)};
        context.getContentResolver().delete(SensorLinkContract.SensorLinkEntry.getContentUri(),
                "s_device_mesh_id=? AND s_group_mesh_id=? AND s_link_type=? AND s_control_element=? AND s_sync_status=?", selectionArgs);
        // The update matches on link type 1, so it touches only rows that survived the delete;
        // rows already at link type 0 are left alone.
        String[] dirtyArgs = new String[]{String.valueOf(devMeshId), String.valueOf(grpMeshId), String.valueOf(1), String.valueOf(ctlElement)};
        ContentValues cv = new ContentValues();
        cv.put("s_link_type", 0);
        cv.put("s_sync_status", 0);
        cv.put("s_offline_priority", 2);
        return writer.updateAndNotifyDevice(SensorLinkContract.SensorLinkEntry.getContentUri(), cv, "s_device_mesh_id=? AND s_group_mesh_id=? AND s_link_type=? AND s_control_element=?", dirtyArgs, true);
    }

    /**
     * Writes s_error_code on every row of the organization through the resolver, whatever their
     * link type or sync status.
     */
    @Override
    public void setOrgLinksErrorCode(long orgId, int errorCode) {
        String selection = "s_organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(orgId)};
        ContentValues values = new ContentValues();
        values.put("s_error_code", errorCode);
        context.getContentResolver().update(SensorLinkContract.SensorLinkEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Sets s_error_code on the rows with this group, device and sensor cloud id.
     */
    @Override
    public void setSensorLinkErrorCode(long grpCloudId, long devCloudId, long cloudId, int errorCode) {
        String selection = "s_group_cloud_id=? AND s_device_cloud_id=? AND s_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(grpCloudId), String.valueOf(devCloudId), String.valueOf(cloudId)};
        ContentValues values = new ContentValues();
        values.put("s_error_code", errorCode);
        context.getContentResolver().update(SensorLinkContract.SensorLinkEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Deletes the link with this full five-column key.
     */
    @Override
    public void deleteSensorLink(long devCloudId, long cloudId, long grpCloudId, int ctlElement, int element) {
        String selection = "s_cloud_id=? AND s_device_cloud_id=? AND s_group_cloud_id=? AND "
                + "s_control_element=? AND s_element=?";
        String[] selectionArgs = new String[]{String.valueOf(cloudId), String.valueOf(devCloudId), String.valueOf(grpCloudId), String.valueOf(ctlElement), String.valueOf(element)};
        context.getContentResolver().delete(SensorLinkContract.SensorLinkEntry.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * True when at least one row matches, with s_group_or_device and s_link_type both required to
     * be 1. The elementId argument is matched against s_group_mesh_id.
     */
    @Override
    public synchronized boolean hasSensorLink(int devMeshId, int elementId, long orgId) {
        String selection = "s_mesh_id=? AND s_group_mesh_id=? AND s_organization_id=? AND s_group_or_device=? AND " +
                "s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(devMeshId), String.valueOf(elementId), String.valueOf(orgId), String.valueOf(1), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            // The return inside try still runs finally, so the cursor is closed after getCount has
            // been read.
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * groupCloudId is matched against s_device_cloud_id, and s_group_or_device must be 1;
     * hasSensorLinkPair below runs the same query without that column.
     */
    @Override
    public synchronized boolean hasSensorPair(long sensorCloudId, long groupCloudId) {
        String selection = "s_cloud_id=? AND s_device_cloud_id=? AND s_group_or_device=? AND " +
                "s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(sensorCloudId), String.valueOf(groupCloudId), String.valueOf(1), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Without the s_group_or_device condition this matches every row hasSensorPair matches and
     * possibly more, so it is true whenever hasSensorPair is.
     */
    @Override
    public synchronized boolean hasSensorLinkPair(long sensorCloudId, long groupCloudId) {
        String selection = "s_cloud_id=? AND s_device_cloud_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(sensorCloudId), String.valueOf(groupCloudId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delegates to saveSensorAssociation, so it also inserts a new row when the update touches
     * nothing.
     */
    @Override
    public synchronized long updateSensorAssociation(@NonNull WiSeSensorAssociation s) {
        return saveSensorAssociation(s);
    }

    /**
     * selectionArgs is built before toContentValues runs, so the key uses the cloud id as passed
     * in, while the values written carry the id that toContentValues may have replaced from the
     * device lookup.
     */
    private long updateAssociation(WiSeSensorAssociation s) {
        String[] selectionArgs = new String[]{String.valueOf(s.getDeviceMeshId()), String.valueOf(s.getGroupMeshId()), String.valueOf(s.getCloudId()), String.valueOf(s.getControlElement()), String.valueOf(s.getElement())};
        ContentValues cv = toContentValues(s);
        return writer.updateAndNotifyDevice(SensorLinkContract.SensorLinkEntry.CONTENT_URI, cv,
                "s_device_mesh_id=? AND s_group_mesh_id=? AND s_cloud_id=?  AND s_control_element=? AND s_element=?",
                selectionArgs, s.getSyncStatus() != 1);
    }

    /**
     * Returns rows with sync status 0, link type 1 and offline priority 1. Each row gets its
     * device type from the device table, or 1 when no device has that cloud id. The same selection
     * is then marked with status 2 through markSyncStatus, so a later call returns them again only
     * after resetSensors.
     */
    @Override
    public synchronized ArrayList<WiSeSensorAssociation> getSensorAssociations() {
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String query = "s_sync_status=? AND s_link_type=? AND s_offline_priority=?";
        String[] args = {String.valueOf(0), String.valueOf(1),
                String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, query, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // One device repository is built per call and reused for every row.
                WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                do {
                    WiSeSensorAssociation sensorAssociation = readAssociation(cursor);
                    WiSeDevice device = deviceRepository.getDeviceById(sensorAssociation.getDeviceCloudId());
                    sensorAssociation.setDeviceType(device == null ? 1 : device.getDeviceType());
                    sensorAssociations.add(sensorAssociation);
                } while (cursor.moveToNext());
            }
            // The marking runs only when the query returned a cursor, and it reuses the query's
            // selection, so it updates the rows matching that selection when the update runs.
            if (cursor != null) {
                cursor.close();
                markSyncStatus(1000, query, args);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociations;
    }

    /**
     * Same as getSensorAssociations but for link type 2 with offline priority 2, and not
     * synchronized, so it does not wait for the lock held by the other methods.
     */
    @Override
    public ArrayList<WiSeSensorAssociation> listSensorAssociations() {
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String query = "s_sync_status=? AND s_link_type=? AND s_offline_priority=?";
        String[] args = {String.valueOf(0), String.valueOf(2),
                String.valueOf(2)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, query, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
                do {
                    WiSeSensorAssociation sensorAssociation = readAssociation(cursor);
                    WiSeDevice device = deviceRepository.getDeviceById(sensorAssociation.getDeviceCloudId());
                    sensorAssociation.setDeviceType(device == null ? 1 : device.getDeviceType());
                    sensorAssociations.add(sensorAssociation);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
                markSyncStatus(1000, query, args);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociations;
    }

    // Sets sync status 2 on the rows matching the selection.
    private void markSyncStatus(int priority, String selection, String[] args) {
        ContentValues cv = new ContentValues();
        cv.put("s_sync_status", 2);
        writer.updateWithSync(SensorLinkContract.SensorLinkEntry.CONTENT_URI, cv, selection, args, priority, false);
    }

    /**
     * Rows with link type 1 for the group mesh id, organization and group type, in cursor order.
     */
    @Override
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsByKey(int grpMeshId, long orgId, int grpType) {
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String selection = "s_group_mesh_id=? AND s_organization_id=? AND s_group_type=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(grpMeshId), String.valueOf(orgId), String.valueOf(grpType), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeSensorAssociation s = readAssociation(cursor);
                    sensorAssociations.add(s);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sensorAssociations;
    }

    /**
     * Changes s before building the values. It looks up the group by group mesh id and
     * organization (third argument 0), the device by s's device cloud id and the sensor device by
     * s's cloud id. It then overwrites s's cloud id, device cloud id and group cloud id with the
     * ids found. Each field stays as it was when its lookup returns null. Because s itself is
     * changed, callers see the resolved ids after a save.
     */
    private synchronized ContentValues toContentValues(WiSeSensorAssociation s) {
        ContentValues cv = new ContentValues();
        WiSeDeviceDao deviceRepository = new DeviceRepositoryImpl(context);
        WiSeGroup group = new GroupStorage(context).getGroupByOrg(s.getGroupMeshId(), s.getOrganizationId(), 0);
        WiSeDevice dev = deviceRepository.getDeviceById(s.getDeviceCloudId());
        // For example, if the lookup for sensor cloud id 42 returns a device whose getDeviceId()
        // is 57, both s and the written row get s_cloud_id 57.
        WiSeDevice pd = deviceRepository.getDeviceById(s.getCloudId());
        if (pd != null) {
            s.setCloudId(pd.getDeviceId());
        }
        if (dev != null) {
            s.setDeviceCloudId(dev.getDeviceId());
        }
        if (group != null) {
            s.setGroupCloudId(group.getCloudId());
        }
        cv.put("s_cloud_id", s.getCloudId());
        cv.put("s_mesh_id", s.getMeshId());
        cv.put("s_group_cloud_id", s.getGroupCloudId());
        cv.put("s_group_mesh_id", s.getGroupMeshId());
        cv.put("s_device_cloud_id", s.getDeviceCloudId());
        cv.put("s_device_mesh_id", s.getDeviceMeshId());
        cv.put("s_link_type", s.getLinkType());
        cv.put("s_group_or_device", s.getGroupOrDevice());
        cv.put("s_organization_id", s.getOrganizationId());
        cv.put("s_group_type", s.getGroupType());
        cv.put("s_element", s.getElement());
        cv.put("s_control_element", s.getControlElement());
        cv.put("s_trigger_priority", s.getTriggerPriority());
        cv.put("s_error_status", s.getErrorStatus());
        cv.put("s_created_timestamp", s.getCreatedTimestamp());
        cv.put("s_updated_timestamp", s.getUpdatedTimestamp());
        cv.put("s_sync_status", s.getSyncStatus());
        cv.put("s_offline_priority", s.getOfflinePriority());
        // Every save or update through this method writes s_error_code 1, replacing any code set
        // by the error-code methods.
        cv.put("s_error_code", 1);
        return cv;
    }

    /**
     * The join and the filter both use s_device_cloud_id, so every joined row carries the device
     * whose cloud_id equals deviceCloudId. The list holds that device once per matching link row
     * with link type 1, or is empty when there are none.
     */
    @Override
    public synchronized ArrayList<WiSeDevice> getSensorDevicesOfDevice(long deviceCloudId) {
        ArrayList<WiSeDevice> devices = new ArrayList<>();
        String query = "SELECT * FROM tbl_wise_device JOIN tbl_wise_sensor_link ON(cloud_id=s_device_cloud_id) WHERE s_device_cloud_id=? AND s_link_type=?";
        String args[] = {String.valueOf(deviceCloudId), String.valueOf(1)};
        AppContentProvider provider = new AppContentProvider(context);
        SQLiteDatabase database = provider.openDatabase();
        Cursor cursor = database.rawQuery(query, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeDevice device = DeviceRepositoryImpl.fromCursor(context, cursor);
                    device.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                    devices.add(device);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return devices;
    }

    /**
     * Updates every row that carries this sensor cloud id, across all devices, groups and
     * organizations.
     */
    @Override
    public void setSensorErrorCode(long cloudId, int errorCode) {
        String selection = "s_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(cloudId)};
        ContentValues values = new ContentValues();
        values.put("s_error_code", errorCode);
        context.getContentResolver().update(SensorLinkContract.SensorLinkEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * True when any link type 1 row matches all four ids; the result comes from the row count
     * alone.
     */
    @Override
    public boolean hasSensorFlag(int meshId, int elementId, int devMeshId, long orgId) {
        String selection = "s_mesh_id=? AND s_group_mesh_id=? AND s_device_mesh_id=? AND "
                + "s_organization_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(meshId), String.valueOf(elementId), String.valueOf(devMeshId), String.valueOf(orgId),
                String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when this sensor has any link type 1 row in the organization.
     */
    @Override
    public boolean hasSensorPairKey(long sensorCloudId, long orgId) {
        String selection = "s_cloud_id=? AND s_organization_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(sensorCloudId), String.valueOf(orgId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when the group has at least one link type 1 row in the organization.
     */
    @Override
    public synchronized boolean hasSensorOfType(int grpMeshId, long orgId) {
        String selection = "s_group_mesh_id=? AND s_organization_id=? AND s_link_type=?";
        String[] selectionArgs = new String[]{String.valueOf(grpMeshId), String.valueOf(orgId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            return (cursor != null) && (cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * No sum is computed: it returns s_error_status of the first matching row, or 0 when none
     * matches or there is no cursor. The first argument is matched against s_mesh_id, the second
     * against s_group_mesh_id and the third against s_device_mesh_id.
     */
    @Override
    public int sumSensorAssociations(int devMeshId, int elementId, int sensorMeshId, long orgId) {
        String selection = "s_mesh_id=? AND s_group_mesh_id=? AND s_device_mesh_id=? AND s_organization_id=?";
        String[] args = {String.valueOf(devMeshId), String.valueOf(elementId), String.valueOf(sensorMeshId), String.valueOf(orgId)};
        int errorStatus = 0;
        Cursor cursor = context.getContentResolver().query(SensorLinkContract.SensorLinkEntry.CONTENT_URI, SensorLinkContract.SensorLinkEntry.PROJECTION, selection, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                errorStatus = cursor.getInt(cursor.getColumnIndex("s_error_status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return errorStatus;
    }

    /**
     * Sets s_error_code on every row of the device.
     */
    @Override
    public void setDeviceLinksErrorCode(long devCloudId, int errorCode) {
        String selection = "s_device_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(devCloudId)};
        ContentValues values = new ContentValues();
        values.put("s_error_code", errorCode);
        context.getContentResolver().update(SensorLinkContract.SensorLinkEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so every
     * cursor passed here must include all these columns, as PROJECTION and the SELECT * query do.
     * s_error_code and device type are not read back, so the association returned lacks them.
     */
    private synchronized WiSeSensorAssociation readAssociation(Cursor cursor) {
        WiSeSensorAssociation sensorAssociation = new WiSeSensorAssociation();
        sensorAssociation.setCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("s_cloud_id")));
        sensorAssociation.setMeshId(cursor.getInt(cursor.getColumnIndexOrThrow("s_mesh_id")));
        sensorAssociation.setDeviceCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("s_device_cloud_id")));
        sensorAssociation.setDeviceMeshId(cursor.getInt(cursor.getColumnIndexOrThrow("s_device_mesh_id")));
        sensorAssociation.setGroupCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("s_group_cloud_id")));
        sensorAssociation.setGroupMeshId(cursor.getInt(cursor.getColumnIndexOrThrow("s_group_mesh_id")));
        sensorAssociation.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("s_organization_id")));
        sensorAssociation.setGroupType(cursor.getInt(cursor.getColumnIndexOrThrow("s_group_type")));
        sensorAssociation.setControlElement(cursor.getInt(cursor.getColumnIndexOrThrow("s_control_element")));
        sensorAssociation.setElement(cursor.getInt(cursor.getColumnIndexOrThrow("s_element")));
        sensorAssociation.setTriggerPriority(cursor.getInt(cursor.getColumnIndexOrThrow("s_trigger_priority")));
        sensorAssociation.setLinkType(cursor.getInt(cursor.getColumnIndexOrThrow("s_link_type")));
        sensorAssociation.setGroupOrDevice(cursor.getInt(cursor.getColumnIndexOrThrow("s_group_or_device")));
        sensorAssociation.setErrorStatus(cursor.getInt(cursor.getColumnIndexOrThrow("s_error_status")));
        sensorAssociation.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("s_created_timestamp")));
        sensorAssociation.setUpdatedTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("s_updated_timestamp")));
        sensorAssociation.setSyncStatus(cursor.getInt(cursor.getColumnIndexOrThrow("s_sync_status")));
        sensorAssociation.setOfflinePriority(cursor.getInt(cursor.getColumnIndexOrThrow("s_offline_priority")));
        return sensorAssociation;
    }

    /**
     * Deletes every row of the group, whatever its link type or sync status.
     */
    @Override
    public void removeSensorLink(long grpId) {
        String selection = "s_group_cloud_id=?";
        String[] selectionArgs = {String.valueOf(grpId)};
        context.getContentResolver().delete(SensorLinkEntry.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Sets s_error_code on every row of the group.
     */
    @Override
    public void setGroupLinksErrorCode(long grpCloudId, int errorCode) {
        String selection = "s_group_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(grpCloudId)};
        ContentValues values = new ContentValues();
        values.put("s_error_code", errorCode);
        context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Counts this device's link type 1 rows with getCount and is true from 32 upward; a null
     * cursor leaves the count at 0 and gives false.
     */
    @Override
    public synchronized boolean hasSensorEntry(long devCloudId) {
        String selection = "s_device_cloud_id=? AND s_link_type=?";
        long sensorCount = 0;
        String[] selectionArgs = new String[]{String.valueOf(devCloudId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkEntry.CONTENT_URI, SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                sensorCount = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // true once the link count reaches 32
        return sensorCount >= 32;
    }

    /**
     * Same check as hasSensorEntry, counted per group cloud id instead of per device.
     */
    @Override
    public synchronized boolean hasSensorDevice(long grpCloudId) {
        String selection = "s_group_cloud_id=? AND s_link_type=?";
        long count = 0;
        String[] selectionArgs = new String[]{String.valueOf(grpCloudId), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(SensorLinkEntry.CONTENT_URI, SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // true once the link count reaches 32
        return count >= 32;
    }

    /**
     * Matches devCloudId against s_group_or_device. Returns -1 when nothing matches and 2 when
     * exactly two rows match. Otherwise it returns the s_group_or_device value of the first row,
     * which equals devCloudId because of the selection. For example, one or three matching rows
     * for id 5 give 5.
     */
    @Override
    public synchronized int countSensorsOfDevice(long devCloudId) {
        String selection = "s_group_or_device=?";
        String[] selectionArgs = new String[]{String.valueOf(devCloudId)};
        Cursor cursor = context.getContentResolver().query(SensorLinkEntry.CONTENT_URI, SensorLinkEntry.PROJECTION, selection, selectionArgs, null);
        int count = -1;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    count = cursor.getCount() == 2 ? 2 : cursor.getInt(cursor.getColumnIndex("s_group_or_device"));
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Rewrites s_cloud_id from the old id to the new one and stamps s_updated_timestamp with the
     * current time in milliseconds; the value returned is the number of rows the resolver updated.
     */
    @Override
    public synchronized long replaceSensorCloudId(long oldCloudId, long newCloudId) {
        String selection = "s_cloud_id=?";
        String[] args = {String.valueOf(oldCloudId)};
        ContentValues cv = new ContentValues();
        cv.put("s_cloud_id", newCloudId);
        cv.put("s_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, cv, selection, args);
    }

    /**
     * Turns status 2 back to 0, undoing markSyncStatus so those rows qualify again for
     * getSensorAssociations or listSensorAssociations.
     */
    @Override
    public void resetSensors() {
        String selection = "s_sync_status=?";
        String[] args = {String.valueOf(2)};
        ContentValues cv = new ContentValues();
        cv.put("s_sync_status", 0);
        context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, cv, selection, args);
    }

    /**
     * Moves the id in s_cloud_id first (through replaceSensorCloudId) and then in s_device_cloud_id, so
     * rows holding the old id in either column end up with the new one. Only the second update's
     * row count is returned.
     */
    @Override
    public synchronized long replaceDeviceCloudId(long oldDevCloudId, long newDevCloudId) {
        // For example, with old id 7 and new id 9, a row with s_cloud_id 7 and s_device_cloud_id 7
        // has both set to 9 across the two updates.
        replaceSensorCloudId(oldDevCloudId, newDevCloudId);
        String selection = "s_device_cloud_id=?";
        String[] args = {String.valueOf(oldDevCloudId)};
        ContentValues cv = new ContentValues();
        cv.put("s_device_cloud_id", newDevCloudId);
        cv.put("s_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, cv, selection, args);
    }

    /**
     * Moves every row from the old group cloud id to the new one and stamps s_updated_timestamp
     * with the current time.
     */
    @Override
    public synchronized long replaceGroupCloudId(long oldGrpCloudId, long newGrpCloudId) {
        String selection = "s_group_cloud_id=?";
        String[] args = {String.valueOf(oldGrpCloudId)};
        ContentValues values = new ContentValues();
        values.put("s_group_cloud_id", newGrpCloudId);
        values.put("s_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, values, selection, args);
    }

    /**
     * Moves every row from the old organization id to the new one and stamps s_updated_timestamp
     * with the current time; returns the resolver's row count.
     */
    @Override
    public synchronized long moveLinksToOrganization(long oldOrgCloudId, long newOrgCloudId) {
        String selection = "s_organization_id=?";
        String[] args = {String.valueOf(oldOrgCloudId)};
        ContentValues values = new ContentValues();
        values.put("s_organization_id", newOrgCloudId);
        values.put("s_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, values, selection, args);
    }

    /**
     * Removes rows where the id appears either as the device or as the sensor, so no link that
     * refers to it remains in either role.
     */
    @Override
    public void removeSensorEntry(long devCloudId) {
        String selection = "s_device_cloud_id=? OR s_cloud_id=?";
        String[] selectionArgs = {String.valueOf(devCloudId), String.valueOf(devCloudId)};
        context.getContentResolver().delete(SensorLinkContract.SensorLinkEntry.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Raw query for rows of this device mesh id and organization with s_error_status above 0, of
     * any link type. SELECT * supplies every column readAssociation needs.
     */
    @Override
    public ArrayList<WiSeSensorAssociation> getSensorAssociationsOfKind(int devMeshId, long orgId) {
        ArrayList<WiSeSensorAssociation> sensorAssociations = new ArrayList<>();
        String query = "SELECT * FROM tbl_wise_sensor_link WHERE s_device_mesh_id=? AND s_organization_id=? AND s_error_status>? ";
        String args[] = {String.valueOf(devMeshId), String.valueOf(orgId), String.valueOf(0)};
        AppContentProvider provider = new AppContentProvider(context);
        SQLiteDatabase database = provider.openDatabase();
        Cursor cursor = database.rawQuery(query, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeSensorAssociation sensorAssociation = readAssociation(cursor);
                    sensorAssociations.add(sensorAssociation);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The handle opened above is closed in finally, after the cursor, whether or not
            // reading the rows threw.
            database.close();
        }
        return sensorAssociations;
    }

    /**
     * A null selection makes the resolver delete every row of the table.
     */
    @Override
    public void clearSensorAssociations() {
        context.getContentResolver().delete(SensorLinkEntry.CONTENT_URI, null, null);
    }

    /**
     * Joins link rows to devices on mesh_id = s_device_mesh_id and keeps link type 1 rows with
     * s_error_status above 0. For each row, addDevicesByLink may add copies built from profile
     * entries; only when it adds none is the base device itself appended.
     */
    @Override
    public ArrayList<WiSeDevice> getSensorDevicesByType(int devMeshId, long orgId) {
        ArrayList<WiSeDevice> devices = new ArrayList<>();
        String query = "SELECT * FROM tbl_wise_sensor_link JOIN tbl_wise_device ON(mesh_id=s_device_mesh_id) WHERE s_device_mesh_id=? AND s_organization_id=? " +
                "AND s_link_type=?  AND s_error_status>? ";
        String args[] = {String.valueOf(devMeshId), String.valueOf(orgId), String.valueOf(1), String.valueOf(0)};
        AppContentProvider provider = new AppContentProvider(context);
        SQLiteDatabase database = provider.openDatabase();
        Cursor cursor = database.rawQuery(query, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WiSeDevice device = DeviceRepositoryImpl.fromCursor(context, cursor);
                    device.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                    // getColumnIndex is used here, so these two columns must come from the SELECT
                    // * join.
                    int ctlEle = cursor.getInt(cursor.getColumnIndex("s_control_element"));
                    int element = cursor.getInt(cursor.getColumnIndex("s_element"));
                    device.setInputType(element);
                    device.setHopCount(element);
                    // When no profile exists, addDevicesByLink has already set mode 0 and channel
                    // mode ctlEle on device before it is appended here.
                    if (!addDevicesByLink(devices, device, cursor, ctlEle, element))
                        devices.add(device);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return devices;
    }

    /**
     * Finds a profile by capability when getSensorThreshold() is above 0, otherwise by model code.
     * For each light entry whose control element equals ctlEle, it adds a fresh device built from
     * the current cursor row, with mode and channel mode taken from the entry, and returns true. A
     * profile with no matching entry returns false and leaves device unchanged.
     */
    private boolean addDevicesByLink(ArrayList<WiSeDevice> devices, WiSeDevice device, Cursor cursor, int ctlEle, int element) {
        boolean found = false;
        if (device != null) {
            DeviceMappingLoader loader = new DeviceMappingLoader(context);
            DeviceProfile profile;
            if (device.getSensorThreshold() > 0) {
                profile = loader.findDeviceByCapability(device.getSensorThreshold());
            } else {
                profile = loader.findDeviceMapping(device.getModelCode());
            }
            if (profile != null) {
                for (DeviceProfile.ProfileEntry entry : profile.getLights()) {
                    if (entry != null) {
                        if (ctlEle == entry.getControlElement()) {
                            // fromCursor reads the same cursor position, so each copy has the same
                            // row data as device, differing only in the fields set below.
                            WiSeDevice dv = DeviceRepositoryImpl.fromCursor(context, cursor);
                            dv.setMode(entry.getControlElement());
                            dv.setChannelMode(entry.getMask());
                            dv.setInputType(element);
                            dv.setHopCount(element);
                            dv.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                            devices.add(dv);
                            found = true;
                        }
                    }
                }
            } else {
                device.setMode(0);
                device.setChannelMode(ctlEle);
            }

        }
        return found;
    }

    /**
     * Follows the same pattern as addDevicesByLink but scans the profile's sensor entries, always
     * chosen by model code. It puts the entry's control element into input type and its mask into
     * hop count; with no profile it sets input type 0 and hop count ctlEle on device.
     */
    private boolean addDevicesByConfig(ArrayList<WiSeDevice> devices, WiSeDevice device, Cursor cursor, int ctlEle) {
        boolean found = false;
        if (device != null) {
            DeviceMappingLoader loader = new DeviceMappingLoader(context);
            DeviceProfile profile = loader.findDeviceMapping(device.getModelCode());
            if (profile != null) {
                for (DeviceProfile.ProfileEntry entry : profile.getSensors()) {
                    if (entry != null) {
                        if (ctlEle == entry.getControlElement()) {
                            WiSeDevice dv = DeviceRepositoryImpl.fromCursor(context, cursor);
                            dv.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, device.getCreatedTime()));
                            dv.setInputType(entry.getControlElement());
                            dv.setHopCount(entry.getMask());
                            devices.add(dv);
                            found = true;
                        }
                    }
                }
            } else {
                device.setInputType(0);
                device.setHopCount(ctlEle);
            }

        }
        return found;
    }

    /**
     * Sets sync status 1 on the rows for this sensor and device pair. Status 1 is the one value
     * for which the save, insert and update paths pass false as the writer's last argument.
     */
    @Override
    public void markSensorLinkDirty(long devCloudId, long sensorCloudId) {
        String selection = "s_cloud_id=? AND s_device_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(sensorCloudId), String.valueOf(devCloudId)};
        ContentValues cv = new ContentValues();
        cv.put("s_sync_status", 1);
        context.getContentResolver().update(SensorLinkEntry.CONTENT_URI, cv, selection, selectionArgs);
    }

    /**
     * Deletes every link row of the organization.
     */
    @Override
    public void deleteLinksOfOrganization(long orgId) {
        String selection = "s_organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(orgId)};
        context.getContentResolver().delete(SensorLinkEntry.CONTENT_URI, selection, selectionArgs);
    }
}
