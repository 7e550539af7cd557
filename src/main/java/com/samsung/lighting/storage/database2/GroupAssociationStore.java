/*
 * Stores and queries device-to-group links in the group-link table, and can build a cloud-side
 * record for a device. Single-table reads and writes go through the content resolver. Joins
 * against the device and group tables use raw SQL on a database taken from a fresh
 * AppContentProvider. A link row is identified by some mix of device cloud id, group mesh id or
 * group cloud id, organization id and group type. Rows become models through readAssociation or
 * readGroup. Every full-row write goes through toContentValues, which first resolves the device
 * and group from their own stores and writes their cloud ids back into the caller's association
 * object.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.WiSeGroupLinkContract;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.Logger;
import com.jaldevex.cloud.device.CloudDevice;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

/**
 * The only state kept across calls is the context; each method opens and closes its own cursor or
 * database handle. Synchronized methods lock on the instance, so they exclude one another on a
 * shared instance, but the unsynchronized methods can still run alongside them.
 */
public final class GroupAssociationStore implements WiSeGroupAssociationDao {
    private final String className = GroupAssociationStore.class.getSimpleName();

    /**
     * Used for the content resolver and to construct the other stores and the provider whose
     * database the raw-SQL methods open.
     */
    private Context context;

    public GroupAssociationStore(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Flips the bits of toggleFlag within flag as one unit. If every one of those bits is already
     * set, all are cleared; otherwise all are set, including any that were partly set. For
     * example, flag 6 with toggle 2 gives 4, and flag 5 with toggle 3 gives 7, because 5 & 3 is 1,
     * not 3.
     */
    private int toggleFlag(int flag, int toggleFlag) {
        if ((flag & toggleFlag) == toggleFlag) {
            return flag & ~toggleFlag;
        }
        return flag | toggleFlag;
    }

    @Override
    public WiSeGroupAssociation getGroupAssociation(long groupCloudId, long deviceCloudId, long organizationID, int groupType) {
        WiSeGroupAssociation groupAssociation = null;
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_cloud_id=? AND group_ass_organization_id=? AND group_type=?";
        // The argument order follows the placeholders in the selection (device, group,
        // organization, type), not the parameter order, which puts the group first.
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(groupCloudId), String.valueOf(organizationID), String.valueOf(groupType)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, WiSeGroupLinkContract.WiSeGroupLinkTable.projection, selection, args, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    groupAssociation = readAssociation(cursor);
                }
                cursor.close();
            }
        } finally {
            // This runs even if readAssociation throws, so the cursor is released on every path.
            if (cursor != null)
                cursor.close();
        }
        return groupAssociation;
    }

    @Override
    public synchronized ArrayList<WiSeGroup> getGroupsOfDevice(long deviceCloudId, long organizationId, int groupType) {
        String[] args = {String.valueOf(organizationId), String.valueOf(deviceCloudId), String.valueOf(groupType)};
        // Opens the database directly instead of going through the resolver, because the query
        // joins two tables; it is closed in the finally block below.
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        String selectQuery = "SELECT * FROM tbl_wise_group JOIN tbl_wise_group_link ON(mesh_id=group_ass_group_mesh_id) WHERE group_ass_organization_id=? AND group_ass_device_cloud_id=? AND group_type=?";
        Cursor cursor = null;
        ArrayList<WiSeGroup> arrayList = new ArrayList<WiSeGroup>();
        try {
            cursor = db.rawQuery(selectQuery, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        arrayList.add(readGroup(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return arrayList;
    }

    /**
     * Maps the joined row onto a group column by column. Column names and setter names do not line
     * up (for example "_id" feeds the mesh address and "intensity" feeds the hue), so any change
     * to the schema or to WiSeGroup must keep these exact pairs. Each lookup uses
     * getColumnIndexOrThrow, so a cursor missing any of these columns throws
     * IllegalArgumentException.
     */
    private synchronized WiSeGroup readGroup(Cursor cursor) {
        WiSeGroup wiSeGroup = new WiSeGroup();
        wiSeGroup.setMeshAddress(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        wiSeGroup.setCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
        wiSeGroup.setLocationId(cursor.getInt(cursor.getColumnIndexOrThrow("mesh_id")));
        wiSeGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        wiSeGroup.setIconId(cursor.getInt(cursor.getColumnIndexOrThrow("group_icon_id")));
        wiSeGroup.setNetworkId(cursor.getInt(cursor.getColumnIndexOrThrow("sequence_number")));
        wiSeGroup.setPower(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        wiSeGroup.setTemperature(cursor.getInt(cursor.getColumnIndexOrThrow("warm_cool")));
        wiSeGroup.setHue(cursor.getInt(cursor.getColumnIndexOrThrow("intensity")));
        wiSeGroup.setColor(cursor.getInt(cursor.getColumnIndexOrThrow("rg_color")));
        wiSeGroup.setSaturation(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
        wiSeGroup.setBrightness(cursor.getInt(cursor.getColumnIndexOrThrow("fan_speed")));
        wiSeGroup.setLastSeen(cursor.getInt(cursor.getColumnIndexOrThrow("network_id")));
        wiSeGroup.setNetworkKey(cursor.getString(cursor.getColumnIndexOrThrow("network_Key")));
        wiSeGroup.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("organization_id")));
        wiSeGroup.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("created_timestamp")));
        wiSeGroup.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated_timestamp")));
        wiSeGroup.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")));
        wiSeGroup.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("offline_priority")));
        return wiSeGroup;
    }

    /**
     * The columns read with getColumnIndexOrThrow are required, and a cursor without one of them
     * throws. The later state columns use getColumnIndex instead, which returns -1 rather than
     * throwing when a name is absent.
     */
    private synchronized WiSeGroupAssociation readAssociation(Cursor cursor) {
        WiSeGroupAssociation groupAssociation = new WiSeGroupAssociation();
        try {
            groupAssociation.setDeviceCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("group_ass_device_cloud_id")));
            groupAssociation.setChannel(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_device_mesh_id")));
            groupAssociation.setGroupCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("group_ass_group_cloud_id")));
            groupAssociation.setGroupMeshId(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_group_mesh_id")));
            // The group type is held in the model's value field; the write paths and key
            // selections read it back with getValue when matching on group_type.
            groupAssociation.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("group_type")));
            groupAssociation.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("group_ass_organization_id")));
            // The link type goes into the threshold field; the list queries here only return rows
            // whose link type is 1.
            groupAssociation.setThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_link_type")));
            // The control element is a bit set read back as the group mask;
            // getGroupAssociationCount and addMatchingDevices test individual bits of this same
            // column.
            groupAssociation.setGroupMask(cursor.getInt(cursor.getColumnIndexOrThrow("control_element")));
            groupAssociation.setRetry(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_error_status")));
            groupAssociation.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("group_ass_created_timestamp")));
            groupAssociation.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("group_ass_updated_timestamp")));
            groupAssociation.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_sync_status")));
            groupAssociation.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("group_ass_offline_priority")));
            groupAssociation.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            groupAssociation.setOrder(cursor.getInt(cursor.getColumnIndex("intensity")));
            groupAssociation.setLevel(cursor.getInt(cursor.getColumnIndex("warm_cool")));
            groupAssociation.setMode(cursor.getInt(cursor.getColumnIndex("rg_color")));
            groupAssociation.setFanSpeed(cursor.getInt(cursor.getColumnIndex("fan_speed")));
            groupAssociation.setDelay(cursor.getInt(cursor.getColumnIndex("direction")));
            groupAssociation.setBufferSize(cursor.getInt(cursor.getColumnIndex("do_operation_id")));
            groupAssociation.setTimeout(cursor.getInt(cursor.getColumnIndex("custom_enabled")));
        } catch (OutOfMemoryError e) {
            // the fields read so far are kept
        }
        return groupAssociation;
    }

    @Override
    public ArrayList<WiSeGroupAssociation> getAssociationsOfType(int groupMeshId, long org_id, int groupType) {
        String selection = "group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_type=? AND group_ass_link_type=?";
        // The fourth argument pins group_ass_link_type to 1.
        String[] args = {String.valueOf(groupMeshId), String.valueOf(org_id), String.valueOf(groupType), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, WiSeGroupLinkContract.WiSeGroupLinkTable.projection, selection, args, null);
        ArrayList<WiSeGroupAssociation> groupAssociationArrayList = new ArrayList<WiSeGroupAssociation>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        groupAssociationArrayList.add(readAssociation(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupAssociationArrayList;
    }

    @Override
    public ArrayList<WiSeGroupAssociation> getAssociationsByOrg(long deviceCloudId, long org_id, int groupType) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_organization_id=? AND group_type=? AND group_ass_link_type=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(org_id), String.valueOf(groupType), String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, WiSeGroupLinkContract.WiSeGroupLinkTable.projection, selection, args, null);
        ArrayList<WiSeGroupAssociation> groupAssociationArrayList = new ArrayList<WiSeGroupAssociation>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        groupAssociationArrayList.add(readAssociation(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupAssociationArrayList;
    }

    @Override
    public long deleteAllGroupAssociations() {
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), null, null);
    }

    @Override
    public void setDeviceLinksErrorCode(long deviceCloudId, int errorCode) {
        String selection = "group_ass_device_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, contentValues, selection, args);
    }

    @Override
    public synchronized long insertGroupLink(@NonNull WiSeGroupAssociation groupAssociation) {
        deleteGroupLinkByMeshId(groupAssociation);
        ContentValues values = toContentValues(groupAssociation);
        Uri row = context.getContentResolver().insert(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), values);
        long id = Long.parseLong(row.getLastPathSegment());
        return id;
    }

    @Override
    public synchronized long saveGroupLink(@NonNull WiSeGroupAssociation groupAssociation) {
        long id = updateAssociation(groupAssociation);
        if (id <= 0) {
            ContentValues values = toContentValues(groupAssociation);
            Uri row = context.getContentResolver().insert(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), values);
            id = Long.parseLong(row.getLastPathSegment());
        }
        return id;
    }

    /**
     * Selection arguments are built before toContentValues runs, so the match uses the
     * association's ids as passed in. The written values may carry resolved cloud ids. Every
     * column is overwritten, including error_code, which is reset to 1.
     */
    private long updateAssociation(@NonNull WiSeGroupAssociation groupAssociation) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_type=?";
        String[] selectionArgs = {String.valueOf(groupAssociation.getDeviceCloudId()),String.valueOf(groupAssociation.getGroupMeshId()),String.valueOf(groupAssociation.getOrganizationId()),String.valueOf(groupAssociation.getValue())};
        ContentValues contentValues = toContentValues(groupAssociation);
        return context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri,contentValues,selection,selectionArgs);
    }

    /**
     * Looks up the group by mesh id, organization and type, and the device by its cloud id. When
     * either is found, its cloud id is written back into the association, so callers see the
     * changed object after saving. A missing device or group leaves the passed ids unchanged.
     */
    private synchronized ContentValues toContentValues(WiSeGroupAssociation groupAssociation) {
        ContentValues values = new ContentValues();
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        WiSeGroup group = new GroupStorage(context).getGroupByOrg(groupAssociation.getGroupMeshId(), groupAssociation.getOrganizationId(), groupAssociation.getValue());
        WiSeDevice device = deviceDao.getDeviceById(groupAssociation.getDeviceCloudId());
        if (device != null) {
            // The device's getDeviceId replaces the stored device cloud id before the row values
            // are built from it.
            groupAssociation.setDeviceCloudId(device.getDeviceId());
        }
        if (group != null) {
            groupAssociation.setGroupCloudId(group.getCloudId());
        }
        values.put("group_ass_group_cloud_id", groupAssociation.getGroupCloudId());
        values.put("group_ass_group_mesh_id", groupAssociation.getGroupMeshId());
        values.put("group_ass_device_cloud_id", groupAssociation.getDeviceCloudId());
        values.put("group_ass_device_mesh_id", groupAssociation.getChannel());
        values.put("group_type", groupAssociation.getValue());
        values.put("group_ass_organization_id", groupAssociation.getOrganizationId());
        values.put("group_ass_link_type", groupAssociation.getThreshold());
        values.put("control_element", groupAssociation.getGroupMask());
        values.put("status", groupAssociation.getStatus());
        values.put("intensity", groupAssociation.getOrder());
        values.put("warm_cool", groupAssociation.getLevel());
        values.put("rg_color", groupAssociation.getMode());
        values.put("do_operation_id", groupAssociation.getBufferSize());
        values.put("fan_speed", groupAssociation.getFanSpeed());
        values.put("direction", groupAssociation.getDelay());
        values.put("custom_enabled", groupAssociation.getTimeout());
        values.put("group_ass_error_status", groupAssociation.getRetry());
        values.put("group_ass_created_timestamp", groupAssociation.getTimestamp());
        values.put("group_ass_updated_timestamp", groupAssociation.getLastUpdated());
        values.put("group_ass_sync_status", groupAssociation.getPriority());
        values.put("group_ass_offline_priority", groupAssociation.getFlags());
        // Every row written through this builder starts with error_code 1. The set...ErrorCode
        // methods change it only afterwards.
        values.put("error_code", 1);
        return values;
    }

    @Override
    public long deleteAssociationsOfGroup(@NonNull long groupCloudId, int groupType) {
        String selection = "group_ass_group_cloud_id=? AND group_type=?";
        String[] args = {String.valueOf(groupCloudId), String.valueOf(groupType)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public long deleteAssociationsOfDevice(@NonNull long deviceCloudId) {
        String selection = "group_ass_device_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public void setLinkErrorCode(long groupCloudId, long deviceCloudId, int errorCode) {
        String selection = "group_ass_group_cloud_id=? AND group_ass_device_cloud_id=?";
        String[] args = {String.valueOf(groupCloudId), String.valueOf(deviceCloudId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, contentValues, selection, args);
    }

    @Override
    public void setGroupLinksErrorCode(long groupCloudId, int errorCode) {
        String selection = "group_ass_group_cloud_id=?";
        String[] args = {String.valueOf(groupCloudId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, contentValues, selection, args);
    }

    @Override
    public void setOrgLinksErrorCode(long organizationId, int errorCode) {
        String selection = "group_ass_organization_id=?";
        String[] args = {String.valueOf(organizationId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, contentValues, selection, args);
    }

    @Override
    public long deleteSyncedAssociationsOfDevice(long deviceCloudId) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_sync_status=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(1)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public synchronized long replaceGroupCloudId(long groupCloudId, long newGroupCloudId) {
        String selection = "group_ass_group_cloud_id=?";
        String[] args = {String.valueOf(groupCloudId)};
        ContentValues values = new ContentValues();
        values.put("group_ass_group_cloud_id", newGroupCloudId);
        values.put("group_ass_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, values, selection, args);
    }

    @Override
    public long setDeviceMeshId(long deviceCloudId, int deviceMeshId) {
        String selection = "group_ass_device_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId)};
        ContentValues values = new ContentValues();
        values.put("group_ass_device_mesh_id", deviceMeshId);
        values.put("group_ass_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, values, selection, args);
    }

    @Override
    public void markLinkDirty(long deviceCloudId, long groupCloudId) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(groupCloudId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_ass_sync_status", 1);
        contentValues.put("group_ass_offline_priority", 0);
        context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, contentValues, selection, args);
    }

    @Override
    public synchronized long deleteGroupLinkByMeshId(@NonNull WiSeGroupAssociation groupLink) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_type=?";
        String[] selectionArgs = {String.valueOf(groupLink.getDeviceCloudId()),String.valueOf(groupLink.getGroupMeshId()),String.valueOf(groupLink.getOrganizationId()),String.valueOf(groupLink.getValue())};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(),selection,selectionArgs);
    }

    @Override
    public long deleteAssociationsOfOrganization(long organizationId) {
        String selection = "group_ass_organization_id=?";
        String[] args = {String.valueOf(organizationId)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public long deleteAssociationsOfDevice(long deviceCloudId, long organizationId, int groupType) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_organization_id=? AND group_type=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(organizationId), String.valueOf(groupType)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public long deleteAssociationsByGroupKey(int groupMeshId, long org_id, int groupType) {
        String selection = "group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_type=?";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(org_id), String.valueOf(groupType)};
        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public synchronized long moveAssociationsToOrganization(long organizationId, long newOrgId) {
        String selection = "group_ass_organization_id=?";
        String[] args = {String.valueOf(organizationId)};
        ContentValues values = new ContentValues();
        values.put("group_ass_organization_id", newOrgId);
        values.put("group_ass_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, values, selection, args);
    }

    @Override
    public synchronized long replaceDeviceCloudId(long deviceCloudId, long newDeviceCloudId) {
        String selection = "group_ass_device_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId)};
        ContentValues values = new ContentValues();
        values.put("group_ass_device_cloud_id", newDeviceCloudId);
        values.put("group_ass_updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, values, selection, args);
    }

    @Override
    public int getGroupAssociationCount(int deviceType, int groupMeshId, long org_id, int groupType) {
        String selectQuery = "SELECT * FROM tbl_wise_device JOIN tbl_wise_group_link ON(cloud_id=group_ass_device_cloud_id) WHERE group_ass_group_mesh_id=? AND group_type=? AND group_ass_organization_id=? AND device_type=?";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(groupType), String.valueOf(org_id), String.valueOf(deviceType)};
        Cursor cursor = null;
        int controlElement = 0;
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        try {
            cursor = db.rawQuery(selectQuery, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // stops at the first link whose control element has bit 2 set
                    do {
                        controlElement = cursor.getInt(cursor.getColumnIndex("control_element"));
                    }
                    while ((controlElement & 2) != 2 && cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return controlElement;
    }

    @Override
    public long countGroupAssociations(int deviceType, int groupMeshId, long org_id, int groupType) {
        String selectQuery = "SELECT * FROM tbl_wise_device JOIN tbl_wise_group_link ON(cloud_id=group_ass_device_cloud_id) WHERE group_ass_group_mesh_id=? AND group_type=? AND group_ass_organization_id=? AND device_type=?";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(groupType), String.valueOf(org_id), String.valueOf(deviceType)};
        Cursor cursor = null;
        long count = 0;
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        try {
            cursor = db.rawQuery(selectQuery, args);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return count;
    }

    @Override
    public ArrayList<WiSeDevice> getDevicesByType(int groupMeshId, long organizationId, int groupType) {
        String selectQuery = "SELECT * FROM tbl_wise_device JOIN tbl_wise_group_link ON(cloud_id=group_ass_device_cloud_id) WHERE (group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_ass_link_type=? AND group_type=?)";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(organizationId), String.valueOf(1), String.valueOf(groupType)};
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);
        ArrayList<WiSeDevice> list = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        WiSeDevice wiSeDevice = DeviceRepositoryImpl.fromCursor(context, cursor);
                        wiSeDevice.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, wiSeDevice.getCreatedTime()));
                        list.add(wiSeDevice);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    @Override
    public ArrayList<WiSeGroupAssociation> getAssociationsOfOrganization(long organizationId, int groupType) {
        String selectQuery = "SELECT  tbl_wise_group_link.group_ass_device_cloud_id, tbl_wise_group_link.group_ass_device_mesh_id, tbl_wise_group_link.group_ass_group_cloud_id, tbl_wise_group_link.group_ass_group_mesh_id, tbl_wise_group_link.group_type, tbl_wise_group_link.group_ass_organization_id, tbl_wise_group_link.group_ass_link_type, tbl_wise_group_link.control_element, tbl_wise_group_link.group_ass_error_status, tbl_wise_group_link.group_ass_created_timestamp, tbl_wise_group_link.group_ass_updated_timestamp, tbl_wise_group_link.group_ass_sync_status, tbl_wise_group_link.group_ass_offline_priority, tbl_wise_group_link.status, tbl_wise_group_link.intensity, tbl_wise_group_link.warm_cool, tbl_wise_group_link.rg_color, tbl_wise_group_link.direction, tbl_wise_group_link.fan_speed, tbl_wise_group_link.do_operation_id, tbl_wise_group_link.custom_enabled, tbl_wise_device.device_type FROM tbl_wise_group_link INNER JOIN tbl_wise_device ON tbl_wise_group_link.group_ass_device_cloud_id = tbl_wise_device.cloud_id";
        // This logs the base query only, before the WHERE clause is appended.
        Logger.e("query", selectQuery);

        // The full statement is the base query followed by three placeholders, filled in order
        // with organization, group type and link type 1.
        String selection = selectQuery + " WHERE " + "group_ass_organization_id" + "=? AND " + "group_type" + "=? AND " + "group_ass_link_type" + "=?";
        String[] args = {String.valueOf(organizationId), String.valueOf(groupType), String.valueOf(1)};
        Cursor cursor = null;
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        ArrayList<WiSeGroupAssociation> groupAssociationArrayList = new ArrayList<WiSeGroupAssociation>();
        try {
            cursor = db.rawQuery(selection, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        WiSeGroupAssociation association = readAssociation(cursor);
                        association.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("device_type")));
                        groupAssociationArrayList.add(association);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return groupAssociationArrayList;
    }

    @Override
    public ArrayList<WiSeGroupAssociation> getAssociationsOfDevice(long deviceCloudId, long organizationId) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_sync_status=? AND group_ass_organization_id=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(0), String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, WiSeGroupLinkContract.WiSeGroupLinkTable.projection, selection, args, null);
        ArrayList<WiSeGroupAssociation> groupAssociations = new ArrayList<WiSeGroupAssociation>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        groupAssociations.add(readAssociation(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupAssociations;
    }

    @Override
    public boolean hasGroupAssociation(int groupMeshId, long org_id) {
        String selectQuery = "SELECT * FROM tbl_wise_device JOIN tbl_wise_group_link ON(cloud_id=group_ass_device_cloud_id) WHERE group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_ass_offline_priority!=?";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(org_id), String.valueOf(22)};
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);
        boolean flag = false;
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    flag = true;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return flag;
    }

    /**
     * Must be called while the cursor is still on the row that wiSeDevice was read from, since
     * each match builds a fresh device from that row. The profile is found by sensor threshold
     * when it is positive, otherwise by device type. For each profile entry whose mask bits are
     * all present in controlElement, one device is added with that entry's control element as its
     * mode and the mask as its channel mode. With control element 3 and entries masked 1, 2 and 4,
     * two devices are added. The return value tells the caller whether anything was added.
     */
    private boolean addMatchingDevices(ArrayList<WiSeDevice> list, WiSeDevice wiSeDevice, Cursor cursor, int controlElement) {
        DeviceMappingLoader loader = new DeviceMappingLoader(context);
        DeviceProfile profile = null;
        if (wiSeDevice.getSensorThreshold() > 0) {
            profile = loader.findDeviceByCapability(wiSeDevice.getSensorThreshold());
        } else {
            profile = loader.findDeviceMapping(wiSeDevice.getDeviceType());
        }
        boolean matching = false;

        if (profile != null) {
            // one device entry per profile entry whose channel bits are all set in the control element
            for (DeviceProfile.ProfileEntry profileEntry : profile.getLights()) {
                if ((profileEntry.getMask() & controlElement) == profileEntry.getMask()) {
                    WiSeDevice device = DeviceRepositoryImpl.fromCursor(context, cursor);
                    device.setMode(profileEntry.getControlElement());
                    device.setChannelMode(profileEntry.getMask());
                    device.setParentDevice(DeviceRepositoryImpl.findByCloudId(context, wiSeDevice.getCreatedTime()));
                    list.add(device);
                    matching = true;
                }
            }
        } else {
            // With no profile, the passed device gets mode 0 and channel mode 1 and the method
            // returns false, so the caller adds that device itself.
            wiSeDevice.setMode(0);
            wiSeDevice.setChannelMode(1);
        }
        return matching;
    }

    @Override
    public ArrayList<WiSeDevice> getDevicesOfGroup(int groupMeshId, long organizationId, int groupType) {
        WiSeDeviceDao dao = new DeviceRepositoryImpl(context);
        String selectQuery = "SELECT * FROM tbl_wise_device JOIN tbl_wise_group_link ON(cloud_id=group_ass_device_cloud_id) WHERE (group_ass_group_mesh_id=? AND group_ass_organization_id=? AND group_type=? AND group_ass_offline_priority!=?) ORDER BY device_parent_id ASC";
        String[] args = {String.valueOf(groupMeshId), String.valueOf(organizationId), String.valueOf(groupType), String.valueOf(22)};
        SQLiteDatabase db = new AppContentProvider(context).getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);
        ArrayList<WiSeDevice> list = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        WiSeDevice wiSeDevice = DeviceRepositoryImpl.fromCursor(context, cursor);
                        // The parent is resolved here through the DAO's getDeviceById. Devices
                        // added by addMatchingDevices get their parent from findByCloudId instead.
                        wiSeDevice.setParentDevice(dao.getDeviceById(wiSeDevice.getCreatedTime()));
                        int controlElement = cursor.getInt(cursor.getColumnIndex("control_element"));
                        if (!addMatchingDevices(list, wiSeDevice, cursor, controlElement)) {
                            list.add(wiSeDevice);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Builds the cloud representation of a device.
     *
     * @param wiSeDevice Device {@link WiSeDevice} object for which we want to get the
     *                   {@link CloudDevice} object.
     * @return {@link CloudDevice} Object, or null if the device is null or has no mesh device.
     */
    public CloudDevice toCloudDevice(WiSeDevice wiSeDevice) {
        if (wiSeDevice == null) {
            return null;
        }
        CloudDevice cloudDevice = new CloudDevice();
        WiSeMeshDevice device = wiSeDevice.toMeshDevice(context);
        if (device == null) {
            return null;
        }
        // Defaults depend on the mesh device's class. A wind sensor gets status 36000 and
        // intensity 0. A fan or T5 tube keeps 50 and 0. A two-tone bulb, RGB or dual-tone dimmer
        // gets 50 and 127. Any other class gets 0 and 0.
        int intensity = 0;
        int onOff = 50;
        if (device instanceof WiSeMeshWindSensor) {
            onOff = 36000;
        } else if (!(device instanceof WiseMeshFan) && !(device instanceof WiSeMeshT5Tube)) {
            if (device instanceof WiseMeshTwoToneBulb || device instanceof WiSeMeshRGB
                    || device instanceof DimmerSwitchDualTone) {
                intensity = 127;
            } else {
                onOff = 0;
            }
        }

        cloudDevice.setMacAddress(device.getMacAddress());
        cloudDevice.setDeviceName(device.getDeviceName());
        cloudDevice.setMeshId(device.getMeshId());
        cloudDevice.setDeviceTypeId(device.getDeviceTypeId());
        cloudDevice.setUuid(device.getUuid());

        // The long update time is narrowed to int, which keeps only its low 32 bits.
        cloudDevice.setUpdatedTime((int) wiSeDevice.getUpdateTime());
        cloudDevice.setFirmwareVersion(device.getFirmwareVersion());
        cloudDevice.setDefaultStatus(onOff);
        cloudDevice.setDefaultIntensity(intensity);
        cloudDevice.setRgbColor(Color.rgb(255, 255, 255));
        // A value of -1 leaves the cloud device's color temperature or dim level unset.
        if (wiSeDevice.getColorTemp() != -1) cloudDevice.setColorTemp(wiSeDevice.getColorTemp());
        if (wiSeDevice.getDimLevel() != -1) cloudDevice.setDimLevel(wiSeDevice.getDimLevel());

        cloudDevice.setGroupId(device.getGroupId());
        cloudDevice.setPresetId((int) device.getPresetId());
        cloudDevice.setDayId(device.getDayId());

        // The signature is Base64-encoded first. The check below then overwrites it with fixed
        // text for sensors or when there is no raw signature.
        cloudDevice.setSignature(Base64Utils.encode(device.getRawSignature()));
        cloudDevice.setDeviceId(wiSeDevice.getDeviceId());
        // The last-seen field receives the device's organization id.
        cloudDevice.setLastSeenTime(wiSeDevice.getOrganizationId());

        if (device instanceof WiSeMeshSensor || device.getRawSignature() == null)
            cloudDevice.setSignature("No Signature for Sensor -By Android");
        return cloudDevice;
    }

    @Override
    public long removeGroupLink(@NonNull WiSeGroupAssociation groupAssociation) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_cloud_id=? AND group_ass_organization_id=? AND group_type=?";
        String[] args = {String.valueOf(groupAssociation.getDeviceCloudId()), String.valueOf(groupAssociation.getGroupCloudId()), String.valueOf(groupAssociation.getOrganizationId()), String.valueOf(groupAssociation.getValue())};

        return context.getContentResolver().delete(WiSeGroupLinkContract.WiSeGroupLinkTable.buildUri(), selection, args);
    }

    @Override
    public synchronized boolean hasGroupLink(long groupCloudId, long deviceCloudId) {
        String selection = "group_ass_device_cloud_id=? AND group_ass_group_cloud_id=?";
        String[] args = {String.valueOf(deviceCloudId), String.valueOf(groupCloudId)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, WiSeGroupLinkContract.WiSeGroupLinkTable.projection, selection, args, null);
        boolean flag = false;
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    flag = true;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    /**
     * The selection string is used as given, with no arguments, and all columns come back sorted
     * by device cloud id. A cursor with rows is returned open, and the caller must close it. An
     * empty result is closed here and null is returned.
     */
    public synchronized Cursor getLinkCursor(String slctArg) {
        String selection = slctArg;
        Cursor cursor = context.getContentResolver().query(WiSeGroupLinkContract.WiSeGroupLinkTable.contentUri, null, selection, null, "group_ass_device_cloud_id ASC");
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        Logger.d("FileUtility", "no data found returning null from getSensorLinkingDetails function");
        if (cursor != null)
            cursor.close();
        return null;
    }
}
