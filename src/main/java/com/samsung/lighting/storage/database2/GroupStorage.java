/*
 * Stores lighting groups as rows of a content-provider table and converts between those rows and
 * WiSeGroup objects. Rows are read through cursorToGroup and written through toContentValues,
 * which toValuesWithIds extends for inserts; insertGroup updates in place when a row with the same
 * cloud_id and group_type already exists. Several queries are scoped by the organization and
 * network ids kept in PreferenceStore under "sub_org" and "network_id1". The async loaders hand a
 * list of groups to a ResultCallback, and the filtered ones then write sync_status 2 to the rows
 * they matched; clearGroups sets those rows back to 0.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.storage.contract.WiSeGroupContract.WiSeGroupTable;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 分组数据存储
 */
public final class GroupStorage implements WiSeGroupDao {

    private static final String logTag = "com.samsung.lighting.storage.d.a.f";
    private Context context;
    /**
     * Supplies the current organization ("sub_org") used in selections and the network id
     * ("network_id1") written into rows and copied onto loaded groups.
     */
    PreferenceStore preferences;
    /**
     * Content-store wrapper used for inserts and updates that take a notify flag, and for the
     * paged async queries behind every load method.
     */
    private WiSeContentStore database;

    /**
     * Builds its own PreferenceStore and WiSeContentStore from the context; the context is also
     * used for direct ContentResolver calls and for the icon and link stores created inside
     * methods.
     */
    public GroupStorage(Context context) {
        this.context = context;
        this.preferences = new PreferenceStore(context);
        this.database = new WiSeContentStore(context);
    }

    /**
     * Reads the row the cursor already points at and never moves the cursor. getColumnIndexOrThrow
     * throws when a column is absent, so any projection used here must include all these columns.
     * The column-to-setter mapping must mirror toContentValues, e.g. mesh_id to location id,
     * sequence_number to network id, intensity to hue, sync_status to priority and
     * offline_priority to flags.
     */
    private synchronized WiSeGroup cursorToGroup(Cursor cursor) {
        WiSeGroup group = new WiSeGroup();
        group.setMeshAddress(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        group.setCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
        group.setLocationId(cursor.getInt(cursor.getColumnIndexOrThrow("mesh_id")));
        group.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        group.setIconId(cursor.getInt(cursor.getColumnIndexOrThrow("group_icon_id")));
        group.setNetworkId(cursor.getInt(cursor.getColumnIndexOrThrow("sequence_number")));
        group.setPower(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        group.setSceneId(cursor.getInt(cursor.getColumnIndexOrThrow("do_operation_id")));
        group.setColor(cursor.getInt(cursor.getColumnIndexOrThrow("rg_color")));
        group.setTemperature(cursor.getInt(cursor.getColumnIndexOrThrow("warm_cool")));
        group.setHue(cursor.getInt(cursor.getColumnIndexOrThrow("intensity")));
        group.setSaturation(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
        group.setBrightness(cursor.getInt(cursor.getColumnIndexOrThrow("fan_speed")));
        group.setGroupType(cursor.getInt(cursor.getColumnIndexOrThrow("group_type")));
        group.setLastSeen((long) cursor.getInt(cursor.getColumnIndexOrThrow("network_id")));
        group.setNetworkKey(cursor.getString(cursor.getColumnIndexOrThrow("network_Key")));
        group.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("organization_id")));
        group.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("created_timestamp")));
        group.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated_timestamp")));
        group.setPriority(cursor.getInt((cursor.getColumnIndexOrThrow("sync_status"))));
        group.setFlags(cursor.getInt((cursor.getColumnIndexOrThrow("offline_priority"))));
        // Icons outside the built-in range are resolved from the icon store
        if (group.getIconId() < 0 || group.getIconId() > 32) {
            // A new WiSeIconStore is made per row and searched by organization and icon id.
            // Example: icon id 40 in organization 7 triggers the lookup, while icon id 5 skips it
            // and leaves label and description unset; a lookup that finds nothing also leaves them
            // unset.
            WiSeIcon icon = new WiSeIconStore(context).getIconByIdAndType(group.getOrganizationId(), group.getIconId());
            if (icon != null) {
                group.setLabel(icon.getUrl());
                group.setDescription(icon.getFileName());
            }
        }
        return group;
    }

    /**
     * Writes sync_status 2 through updateWithSync, forwarding groupType and false unchanged.
     * Because every caller's selection requires sync_status=0, rows marked here stop matching that
     * loader until clearGroups or a write that stores sync_status 0.
     */
    private void updateSyncStatus(int groupType, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("sync_status", 2);
        database.updateWithSync(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs, groupType, false);
    }

    /**
     * Insert-only values. updateGroup uses toContentValues alone, so an update never changes a
     * row's mesh_id or organization_id.
     */
    private synchronized ContentValues toValuesWithIds(WiSeGroup group) {
        ContentValues values = toContentValues(group);
        values.put("mesh_id", group.getLocationId());
        values.put("organization_id", group.getOrganizationId());
        return values;
    }

    /**
     * Maps a group onto columns for both insert and update. Priority is stored in sync_status and
     * flags in offline_priority, the same columns the filtered loaders select on, so the written
     * values decide which of those loaders can return the row.
     */
    private synchronized ContentValues toContentValues(WiSeGroup group) {
        ContentValues values = new ContentValues();
        values.put("cloud_id", group.getCloudId());
        // The substitution is applied to the caller's group object as well as to the stored value:
        // a group with Color.BLACK comes back from this call holding Color.WHITE.
        if (group.getColor() == Color.BLACK) group.setColor(Color.WHITE);
        // Leaving the name out keeps the stored name on update; on insert the column gets whatever
        // the table supplies.
        if (group.getName() != null) {
            values.put("name", group.getName());
        }
        values.put("group_icon_id", group.getIconId());
        values.put("sequence_number", group.getNetworkId());
        values.put("status", group.getPower());
        values.put("rg_color", group.getColor());
        values.put("warm_cool", group.getTemperature());
        values.put("intensity", group.getHue());
        values.put("direction", group.getSaturation());
        values.put("fan_speed", group.getBrightness());
        values.put("do_operation_id", group.getSceneId());
        values.put("group_type", group.getGroupType());
        // The network id comes from the preference, not from the group, so each write stamps the
        // row with the network current at that moment.
        values.put("network_id", preferences.getLong("network_id1"));
        values.put("network_Key", group.getNetworkKey());
        values.put("created_timestamp", group.getTimestamp());
        values.put("updated_timestamp", group.getLastUpdated());
        values.put("sync_status", group.getPriority());
        values.put("offline_priority", group.getFlags());
        // Every insert and update resets error_code to 1. The loaders that filter on error_code 1
        // therefore include any group just written, until setGroupIconErrorCode, setOrgGroupsErrorCode or
        // setGroupErrorCode changes the value.
        values.put("error_code", 1);
        return values;
    }

    @Override
    public synchronized long deleteAllGroups() {
        // A null selection deletes every group row of every organization and type; the result is
        // the number of rows removed.
        return context.getContentResolver().delete(WiSeGroupTable.getContentUri(), null, null);
    }

    @Override
    public long countGroupsOfType(int groupType) {
        // Stays 0 when the resolver returns no cursor.
        long count = 0;
        // The organization id and type are concatenated into the SQL text rather than bound as
        // arguments.
        String selection = "organization_id=" + preferences.getLong("sub_org") +
            " AND group_type=" + groupType;
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.getContentUri(), null, selection, null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    @Override
    public synchronized long moveGroupsToOrganization(long oldOrgId, long newOrgId) {
        long rowsAffected;
        String selection = "organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(oldOrgId)};
        ContentValues values = new ContentValues();
        values.put("organization_id", newOrgId);
        values.put("updated_timestamp", System.currentTimeMillis());
        rowsAffected = context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
        return rowsAffected;
    }

    @Override
    public long setGroupCloudId(long localId, long cloudId, int groupType) {
        long rowsAffected;
        String selection = "cloud_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(localId), String.valueOf(groupType)};
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("sync_status", 1);
        values.put("updated_timestamp", System.currentTimeMillis());
        rowsAffected = context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
        return rowsAffected;
    }

    @Override
    public synchronized long insertGroup(@NonNull WiSeGroup group) {
        Uri uri;
        long rowId;
        if (hasGroup(group.getCloudId(), group.getGroupType())) {
            rowId = updateGroup(group);
        } else {
            ContentValues values = toValuesWithIds(group);
            // The notify flag is true unless the group's priority, stored as sync_status, equals
            // 1.
            uri = database.insertAndNotifyDevice(WiSeGroupTable.getContentUri(), values, (group.getPriority() != 1));
            // Relies on the provider returning a URI whose last path segment is the numeric row
            // id; anything else makes parseLong throw.
            rowId = Long.parseLong(uri.getLastPathSegment());
        }
        return rowId;
    }

    @Override
    public synchronized WiSeGroup getGroupByKey(int groupAddress, long organizationId, int groupType) {
        WiSeGroup group = null;
        String selection = "mesh_id=" + groupAddress + " AND organization_id=" + organizationId +
                " AND group_type=" + groupType;
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, null, selection, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    group = cursorToGroup(cursor);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return group;
    }

    @Override
    public WiSeGroup getGroupByOrganizationId(long organizationId) {
        WiSeGroup group = null;
        String groupAddress = String.valueOf(0);
        String[] selectionArgs = new String[]{String.valueOf(organizationId), groupAddress};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI,
                WiSeGroupTable.projection, "organization_id=? AND mesh_id=?", selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    group = cursorToGroup(cursor);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return group;
    }

    @Override
    public WiSeGroup getGroupByCloudId(long cloudId, int groupType) {
        WiSeGroup group = null;
        String[] selectionArgs = new String[]{String.valueOf(cloudId), String.valueOf(groupType)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, WiSeGroupTable.projection,
                "cloud_id=? AND group_type=?", selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    group = cursorToGroup(cursor);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return group;
    }

    @Override
    public synchronized void loadGroupsAsync(int groupType, int offset, int count, ResultCallback callback) {
        String groupAddress = String.valueOf(0);
        String selection = "group_type=? AND mesh_id!=?";
        String sortOrder = "name COLLATE NOCASE ";
        String[] selectionArgs = new String[]{String.valueOf(groupType), groupAddress};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                // An empty or null cursor still reports success, with an empty list.
                callback.onSuccess(groups);
            }

            // Query errors are passed on to callback.
            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs, sortOrder, offset, count, cursorCallback);
    }

    @Override
    public synchronized void loadGroupAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=?  AND group_icon_id>0";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(0),
                String.valueOf(16), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // The update reuses the selection rather than the ids just read, so it
                        // marks whatever matches at that moment. It runs before
                        // callback.onSuccess, and only when a cursor was returned.
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                sortOrder, -1, groupType, cursorCallback);
    }

    @Override
    public boolean hasGroupOfType(int groupAddress, int groupType) {
        boolean result = false;
        String selection = "mesh_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(groupAddress), String.valueOf(groupType)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, WiSeGroupTable.projection,
                selection, selectionArgs, null);
        try {
            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public boolean hasGroupNamed(String name, int groupType) {
        boolean result = false;
        String selection = "name=? COLLATE NOCASE " +
                " AND organization_id=" + preferences.getLong("sub_org") +
                " AND group_type=" + groupType;
        String[] selectionArgs = new String[]{String.valueOf(name)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.getContentUri(), null,
                selection, selectionArgs, null);
        try {
            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public long deleteGroupsOfOrganization(long organizationId) {
        String selection = "organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(organizationId)};
        return context.getContentResolver().delete(WiSeGroupTable.getContentUri(), selection, selectionArgs);
    }

    @Override
    public synchronized long updateGroup(@NonNull WiSeGroup group) {
        long rowsAffected;
        ContentValues values = toContentValues(group);
        String selection = "cloud_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(group.getCloudId()), String.valueOf(group.getGroupType())};
        rowsAffected = database.updateAndNotifyDevice(WiSeGroupTable.getContentUri(), values, selection, selectionArgs,
                group.getPriority() != 1);
        return rowsAffected;
    }

    @Override
    public WiSeGroup getGroupByOrg(int groupAddress, long organizationId, int groupType) {
        WiSeGroup group = null;
        String[] selectionArgs = new String[]{String.valueOf(groupAddress), String.valueOf(organizationId), String.valueOf(groupType)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, WiSeGroupTable.projection,
                "mesh_id=? AND organization_id=? AND group_type=?",
                selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    group = cursorToGroup(cursor);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return group;
    }

    @Override
    public void clearGroups() {
        String selection = "sync_status=?";
        String[] selectionArgs = new String[]{String.valueOf(2)};
        ContentValues values = new ContentValues();
        values.put("sync_status", 0);
        context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public void setGroupIconErrorCode(int groupIconId, int errorCode) {
        String selection = "group_icon_id=?";
        String[] selectionArgs = new String[]{String.valueOf(groupIconId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public synchronized void loadGroupsByOrgAsync(int groupType, int offset, int count, ResultCallback callback) {
        long organizationId = preferences.getLong("sub_org");
        final long networkId = preferences.getLong("network_id1");
        String selection = "organization_id=? AND group_type=? AND mesh_id!=?";
        String[] selectionArgs = new String[]{String.valueOf(organizationId), String.valueOf(groupType), String.valueOf(0)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeGroup group = cursorToGroup(cursor);
                                // Overrides the value cursorToGroup read from the network_id
                                // column with the network id captured when the load was requested.
                                group.setLastSeen(networkId);
                                groups.add(group);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                "name COLLATE NOCASE", offset, count, cursorCallback);
    }

    @Override
    public synchronized void loadGroupsByTypeAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=?  AND group_icon_id>0";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(3), String.valueOf(0),
                String.valueOf(16), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                sortOrder, -1, groupType, cursorCallback);
    }

    @Override
    public synchronized boolean hasGroup(long cloudId, int groupType) {
        boolean result = false;
        String selection = "cloud_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(cloudId), String.valueOf(groupType)};
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, WiSeGroupTable.projection, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public synchronized int updateGroupLightState(WiSeGroup group) {
        ContentValues values = new ContentValues();
        String selection = "mesh_id=" + group.getLocationId() + " AND organization_id=" + group.getOrganizationId() +
                " AND group_type=" + group.getGroupType();
        Cursor cursor = context.getContentResolver().query(WiSeGroupTable.CONTENT_URI, null, selection, null, null);
        int sequence = group.getNetworkId();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Example: stored 12 and incoming 9 writes 12 and sets the group's network id
                    // to 12; stored 12 and incoming 15 writes 15.
                    sequence = cursor.getInt(cursor.getColumnIndex("sequence_number"));
                    // Keep the higher of the stored and the incoming sequence number
                    if (sequence <= group.getNetworkId()) {
                        sequence = group.getNetworkId();
                    }
                    group.setNetworkId(sequence);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        values.put("sequence_number", sequence);
        values.put("rg_color", group.getColor());
        values.put("direction", group.getSaturation());
        values.put("intensity", group.getHue());
        values.put("warm_cool", group.getTemperature());
        values.put("fan_speed", group.getBrightness());
        values.put("status", group.getPower());
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, null);
    }

    @Override
    public long deleteGroupByKey(int groupAddress, long organizationId, int groupType) {
        String selection = "mesh_id=? AND organization_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(groupAddress), String.valueOf(organizationId),
                String.valueOf(groupType)};
        return context.getContentResolver().delete(WiSeGroupTable.getContentUri(), selection, selectionArgs);
    }

    @Override
    public long deleteGroupWithLinks(long cloudId, int groupType) {
        WiSeSensorAssociationDao sensorAssociationStore = new SensorLinkRepository(context);
        WiSeGroupAssociationDao groupAssociationStore = new GroupAssociationStore(context);
        ScheduleStore scheduleStore = new ScheduleStore(context);
        WiSeScheduleAssociationDao scheduleAssociationStore = new ScheduleAssociationStorage(context);
        sensorAssociationStore.removeSensorLink(cloudId);
        groupAssociationStore.deleteAssociationsOfGroup(cloudId, groupType);
        scheduleStore.clearSceneOfSchedules(cloudId);
        scheduleAssociationStore.deleteAssociationsOfScene(cloudId);
        String selection = "cloud_id=? AND group_type=?";
        String[] selectionArgs = new String[]{String.valueOf(cloudId), String.valueOf(groupType)};
        return context.getContentResolver().delete(WiSeGroupTable.getContentUri(), selection, selectionArgs);
    }

    @Override
    public void loadGroupsByKeyAsync(int groupType, int offset, int count, ResultCallback callback) {
        long organizationId = preferences.getLong("sub_org");
        final long networkId = preferences.getLong("network_id1");
        String selection = "organization_id=? AND group_type=? AND mesh_id!=?";
        String[] selectionArgs = new String[]{String.valueOf(organizationId), String.valueOf(groupType), String.valueOf(0)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeGroup group = cursorToGroup(cursor);
                                group.setLastSeen(networkId);
                                groups.add(group);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                "name COLLATE NOCASE", offset, count, cursorCallback);
    }

    @Override
    public synchronized void loadGroupsByRankAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=?  AND group_icon_id>0";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(0),
                String.valueOf(17), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                sortOrder, -1, groupType, cursorCallback);
    }

    @Override
    public synchronized void loadGroupsOfTypeAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=?  AND group_icon_id>0";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(3), String.valueOf(0),
                String.valueOf(17), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs,
                sortOrder, -1, groupType, cursorCallback);
    }

    @Override
    public void setOrgGroupsErrorCode(long organizationId, int errorCode) {
        String selection = "organization_id=?";
        String[] selectionArgs = new String[]{String.valueOf(organizationId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public synchronized void loadGroupsOfOrgAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=? ";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(0),
                String.valueOf(18), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs, sortOrder,
                -1, groupType, cursorCallback);
    }

    @Override
    public void setGroupErrorCode(long cloudId, int errorCode) {
        String selection = "cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(cloudId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public synchronized void loadAllGroupsAsync(int groupType, ResultCallback callback) {
        final String selection = "group_type=?  AND sync_status=?  AND offline_priority=?  AND error_code=? ";
        String sortOrder = "name  COLLATE NOCASE";
        final String[] selectionArgs = new String[]{String.valueOf(3), String.valueOf(0),
                String.valueOf(18), String.valueOf(1)};
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeGroup> groups = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                groups.add(cursorToGroup(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        updateSyncStatus(groupType, selection, selectionArgs);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        database.queryPageAsync(WiSeGroupTable.CONTENT_URI, selection, selectionArgs, sortOrder,
                -1, groupType, cursorCallback);
    }

    @Override
    public void replaceGroupIconId(long groupIconId, int newIconId) {
        String selection = "group_icon_id=?";
        String[] selectionArgs = new String[]{String.valueOf(groupIconId)};
        ContentValues values = new ContentValues();
        values.put("group_icon_id", newIconId);
        context.getContentResolver().update(WiSeGroupTable.CONTENT_URI, values, selection, selectionArgs);
    }

}
