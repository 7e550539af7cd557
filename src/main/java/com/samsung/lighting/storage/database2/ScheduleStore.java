/*
 * Stores schedule records as rows of one content-provider table and reads them back, converting
 * each WiSeSchedule to and from columns with the two private mappers at the end. Writes go either
 * straight through the app's ContentResolver or through the WiSeContentStore helper, whose insert
 * and update variants also take a flag derived from the schedule's priority. Single-row lookups
 * and existence checks run synchronous queries keyed by combinations of mesh id, organization id,
 * device uuid and cloud id, and several of them take the organization from the value
 * PreferenceStore returns for "sub_org" rather than from an argument. The paged loaders give the
 * helper a cursor callback, convert every row and pass the list on. Three loaders also form a
 * cycle on the sync_status column: they read rows at 0 and ask the helper to set them to 2,
 * clearSchedules turns 2 back to 0, and setScheduleCloudId moves a row to 1.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.storage.contract.ScheduleAssociationContract;
import com.samsung.lighting.storage.contract.ScheduleContract;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.util.PreferenceStore;

import java.util.ArrayList;

/**
 * Implements WiSeScheduleDao, and every public method here overrides it. An instance holds only
 * its Context and one helper, so calls share no state beyond the database itself and the sub_org
 * preference.
 */
public final class ScheduleStore implements WiSeScheduleDao {

    private final String tag = ScheduleStore.class.getSimpleName();
    private Context context;
    /**
     * Handles raw counts, paged asynchronous queries, inserts and updates that carry a notify
     * flag, and the sync_status update; the remaining operations call context.getContentResolver()
     * directly.
     */
    private WiSeContentStore dbHelper;

    public ScheduleStore(Context context) {
        this.context = context;
        dbHelper = new WiSeContentStore(context);
    }

    @Override
    public long deleteAllSchedules() {
        // Passes a null selection, so every schedule row is removed; returns the count the
        // resolver reports.
        return context.getContentResolver().delete(ScheduleContract.ScheduleEntry.CONTENT_URI, null, null);
    }

    @Override
    public synchronized int countSchedulesByDevice(long deviceCloudId) {
        int count = 0;
        String selection = "schedule_device_cloud_id=?";
        String[] selectionArgs = new String[]{String.valueOf(deviceCloudId)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";
        // Raw helper query filtered by device cloud id; the result is the cursor's row count, or 0
        // when no cursor comes back.
        Cursor cursor = dbHelper.queryRaw(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null)
            cursor.close();
        return count;
    }

    /**
     * Upserts one schedule and returns either the new row id or the update count. The uniqueness
     * key depends on getStatus(): DEFAULT_STATUS rows are keyed by zone and organization, and
     * MODE_ALTERNATE rows also by description2. Any other status writes nothing and returns 0.
     */
    @Override
    public synchronized long insertSchedule(@NonNull WiSeSchedule object) {
        long status = 0;
        ContentValues values = toContentValues(object);
        // Example: status DEFAULT_STATUS, zone 4, org 10, and no row at (4, 10). The helper
        // inserts and returns the new row's Uri, whose last path segment is parsed into the id. If
        // a row already exists, updateSchedule rewrites it with the same (4, 10) key.
        // Long.parseLong throws NumberFormatException if that segment is not a number.
        if (object.getStatus() == WiSeSchedule.DEFAULT_STATUS) {
            if (!hasScheduleOfType(object.getZoneId(), object.getOrganizationId())) {
                // The notify flag is true unless priority equals 1: priority 0 or 2 gives true,
                // and priority 1 gives false. updateSchedule applies the same rule.
                status = Long.parseLong(dbHelper.insertAndNotifyDevice(ScheduleContract.ScheduleEntry.getContentUri(), values,
                        object.getPriority() != 1).getLastPathSegment());
            } else
                status = updateSchedule(object);
        } else if (object.getStatus() == WiSeSchedule.MODE_ALTERNATE) {
            // Without a description2 there is no key to match on, so the method returns 0 before
            // any query or write.
            if (TextUtils.isEmpty(object.getDescription2())) {
                return 0;
            }
            // description2 is passed as the device uuid argument, the same schedule_device_uuid
            // column that updateSchedule matches in this mode.
            if (!hasScheduleNamed(object.getZoneId(), object.getDescription2(), object.getOrganizationId())) {
                status = Long.parseLong(
                        dbHelper.insertAndNotifyDevice(ScheduleContract.ScheduleEntry.getContentUri(), values,
                                object.getPriority() != 1).getLastPathSegment());
            } else
                status = updateSchedule(object);
        }
        return status;
    }

    /**
     * Removes association rows whose schedule_cloud_id equals the schedule's cloud id and whose
     * category equals its status. Returns 0 regardless of how many rows the delete removed.
     */
    @Override
    public long deleteAssociationsOfSchedule(@NonNull WiSeSchedule object, int errorCode) {
        String selection = "schedule_cloud_id=? AND category=?";
        String[] selectionArgs = {String.valueOf(object.getCloudId()), String.valueOf(object.getStatus())};
        context.getContentResolver().delete(ScheduleAssociationContract.ScheduleAssociationEntry.CONTENT_URI, selection,
                selectionArgs);
        return 0;
    }

    /**
     * Matches zoneId against schedule_mesh_id and deviceUuid against schedule_device_uuid, with no
     * organization filter, and returns the first match or null. String.valueOf turns a null
     * deviceUuid into the text "null".
     */
    @Override
    public WiSeSchedule getScheduleByName(int zoneId, String deviceUuid) {
        WiSeSchedule schedule = null;
        String selection = "schedule_mesh_id=? AND schedule_device_uuid=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(deviceUuid)};
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            // Closing in finally releases the cursor even when cursorToSchedule throws on a
            // missing column.
            try {
                if (cursor.moveToFirst())
                    schedule = cursorToSchedule(cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cursor != null)
            cursor.close();
        return schedule;
    }

    /**
     * Looks up by cloud id within one organization. Returns the first row, or null when nothing
     * matches or no cursor comes back.
     */
    @Override
    public WiSeSchedule getScheduleByPair(long scheduleCloudId, long organizationId) {
        WiSeSchedule data = null;
        String selection = "schedule_cloud_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(scheduleCloudId), String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    data = cursorToSchedule(cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cursor != null)
            cursor.close();
        return data;
    }

    /**
     * zoneId is compared with schedule_scene_mesh_id rather than schedule_mesh_id. The result is
     * the schedules tied to that scene mesh id in one organization, in provider order, or an empty
     * list.
     */
    @Override
    public ArrayList<WiSeSchedule> getSchedulesOfScene(int zoneId, long organizationId) {
        ArrayList<WiSeSchedule> entities = new ArrayList<>();
        String selection = "schedule_organization_cloud_id=? AND schedule_scene_mesh_id=?";
        String[] selectionArgs = {String.valueOf(organizationId), String.valueOf(zoneId)};

        // A null projection returns all columns. cursorToSchedule depends on this, because
        // getColumnIndexOrThrow throws IllegalArgumentException for any mapped column that is
        // absent.
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, null, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    do {
                        entities.add(cursorToSchedule(cursor));
                    }
                    while (cursor.moveToNext());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return entities;
    }

    /**
     * Loads one page of the current sub_org organization's schedules, sorted case-insensitively by
     * name, with the zoneId argument matched against the category column. skip and take go
     * unchanged to queryPageAsync.
     */
    @Override
    public synchronized void loadSchedulesAsync(final int skip, final int take, int zoneId, final ResultCallback callback) {
        String selection = "schedule_organization_cloud_id=? AND category=?";
        // The preference is read on every call, so a changed sub_org value applies to the next
        // load without building a new store.
        String[] selectionArgs = {String.valueOf(new PreferenceStore(context).getLong("sub_org")), String.valueOf(zoneId)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                // Every row is converted before the cursor closes. A null or empty cursor still
                // reaches callback.onSuccess, as an empty list rather than null.
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            // Errors are passed on to callback when the page query fails. The same holds for every
            // loader below.
            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, skip, take, cursorCallback);
    }

    /**
     * Uses the same paging and ordering as loadSchedulesAsync, but scopes the page by
     * schedule_device_cloud_id, which is matched against the sceneId argument.
     */
    @Override
    public synchronized void loadSchedulesByKeyAsync(final int skip, final int take, long sceneId, final ResultCallback callback) {
        String selection = "schedule_organization_cloud_id=? AND schedule_device_cloud_id=?";
        String[] selectionArgs = {String.valueOf(new PreferenceStore(context).getLong("sub_org")), String.valueOf(sceneId)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";

        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, skip, take,
                cursorCallback);
    }

    /**
     * Pages through the current organization's schedules while excluding rows whose
     * offline_priority is 53, the value markScheduleDeleted writes.
     */
    @Override
    public synchronized void loadSchedulesByTypeAsync(final int skip, final int take, final ResultCallback callback) {
        String selection = "schedule_organization_cloud_id=? AND offline_priority!=?";
        String[] selectionArgs = {String.valueOf(new PreferenceStore(context).getLong("sub_org")), String.valueOf(53)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";

        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, skip, take,
                cursorCallback);
    }

    /**
     * Takes the organization as an argument instead of from preferences and matches zoneId against
     * schedule_scene_mesh_id, making it the paged counterpart of getSchedulesOfScene.
     */
    @Override
    public synchronized void loadSchedulesByRangeAsync(int zoneId, final long organizationId, final int skip, final
    int take, final ResultCallback callback) {
        String selection = "schedule_scene_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";

        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, skip, take,
                cursorCallback);
    }

    /**
     * Reads rows with sync_status 0 and offline_priority 51, then asks the helper to set
     * sync_status 2 under the same selection before delivering the list. Rows at 2 no longer match
     * sync_status=0, so they stay out of later calls until clearSchedules returns them to 0.
     */
    @Override
    public synchronized void loadScheduleAsync(final int devicesize, final ResultCallback callback) {
        String selection = "sync_status=?  AND offline_priority=? ";
        final String[] selectionArgs = {String.valueOf(0), String.valueOf(51)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                        // Runs only after every row is copied and only when a cursor arrived, so a
                        // null cursor leaves rows at 0. It sits inside the try, so the cursor is
                        // closed even if the update throws.
                        updateSyncStatus(devicesize, selection, selectionArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }

        };
        // Passes -1 as skip and devicesize as take, unlike the plain loaders, which forward their
        // skip and take parameters.
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, -1,
                devicesize, cursorCallback);
    }

    /**
     * Shared by the three sync loaders. It puts sync_status 2 through helper.updateWithSync with
     * the caller's own selection and arguments, forwarding devicesize and false as the helper's
     * remaining parameters.
     */
    private void updateSyncStatus(int devicesize, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("sync_status", 2);
        dbHelper.updateWithSync(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs, devicesize, false);
    }

    /**
     * Writes errorCode into the error_code column of every schedule in the organization.
     */
    @Override
    public void setOrgSchedulesErrorCode(long organizationId, int errorCode) {
        String selection = "schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(organizationId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * True when the current sub_org organization has at least one row with this mesh id; only the
     * row count is inspected.
     */
    @Override
    public boolean hasScheduleWithMeshId(int zoneId) {
        long organizationId = new PreferenceStore(context).getLong("sub_org");
        boolean status = false;
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};

        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cursor != null)
            cursor.close();
        return status;

    }

    /**
     * Checks the same three-column key that updateSchedule uses for non-default statuses, which
     * lets insertSchedule choose between insert and update in MODE_ALTERNATE.
     */
    @Override
    public boolean hasScheduleNamed(int zoneId, String deviceUuid, long organizationId) {
        boolean status = false;
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=? AND schedule_device_uuid=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId), deviceUuid};

        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        if (cursor != null)
            cursor.close();
        return status;
    }

    /**
     * Matches the name exactly as given, within the current sub_org organization.
     */
    @Override
    public boolean hasScheduleWithName(String scheduleName) {
        long organizationId = new PreferenceStore(context).getLong("sub_org");

        boolean status = false;
        String selection = "schedule_name=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {scheduleName, String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (cursor != null)
            cursor.close();
        return status;

    }

    /**
     * Checks the same three columns as hasScheduleNamed, but takes the organization from
     * preferences instead of an argument.
     */
    @Override
    public boolean hasScheduleKey(String deviceUuid, int meshId) {
        long organizationId = new PreferenceStore(context).getLong("sub_org");

        boolean status = false;
        String selection = "schedule_device_uuid=? AND schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {deviceUuid, String.valueOf(meshId), String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (cursor != null)
            cursor.close();
        return status;
    }

    /**
     * Deletes every row for the device uuid in the given category, across all organizations, and
     * returns the number removed.
     */
    @Override
    public int deleteByDeviceUuidAndCategory(@NonNull String deviceUuid, int status) {
        String selection = "schedule_device_uuid=? AND category=?";
        String[] selectionArgs = {deviceUuid, String.valueOf(status)};
        return context.getContentResolver().delete(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Repoints every schedule from scene cloud id srcId to destId and stamps updated_timestamp
     * with the current epoch milliseconds. Returns the number of rows changed, which is 0 if none
     * referenced srcId.
     */
    @Override
    public synchronized long replaceSceneCloudId(long srcId, long destId) {
        String selection = "schedule_scene_cloud_id=?";
        String[] selectionArgs = {String.valueOf(srcId)};
        ContentValues values = new ContentValues();
        values.put("schedule_scene_cloud_id", destId);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Overwrites every mapped column of the matching rows, including sync_status and
     * offline_priority, taken from priority and flags. The key follows the insertSchedule split,
     * except that any status other than DEFAULT_STATUS uses the three-column key here.
     */
    @Override
    public synchronized long updateSchedule(@NonNull WiSeSchedule object) {
        long status = 0;
        ContentValues values = toContentValues(object);
        if (object.getStatus() == WiSeSchedule.DEFAULT_STATUS) {
            String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
            String[] selectionArgs = {String.valueOf(object.getZoneId()), String.valueOf(object.getOrganizationId())};
            status = dbHelper.updateAndNotifyDevice(ScheduleContract.ScheduleEntry.getContentUri(), values, selection,
                    selectionArgs, object.getPriority() != 1);
        } else {
            String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=? AND schedule_device_uuid=?";
            // insertSchedule reaches this branch only after checking that description2 is
            // non-empty.
            String[] selectionArgs = {String.valueOf(object.getZoneId()), String.valueOf(object.getOrganizationId()), object.getDescription2()};
            status = dbHelper.updateAndNotifyDevice(ScheduleContract.ScheduleEntry.getContentUri(), values, selection,
                    selectionArgs, object.getPriority() != 1);
        }
        return status;
    }

    /**
     * Uses the same key as hasScheduleOfType and returns the first matching row or null.
     */
    @Override
    public synchronized WiSeSchedule getScheduleByMeshId(int zoneId, long organizationId) {
        WiSeSchedule schedule = null;
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    schedule = cursorToSchedule(cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cursor != null)
            cursor.close();
        return schedule;
    }

    /**
     * Returns every row at sync_status 2 to 0, so the sync loaders pick those rows up again on
     * their next call.
     */
    @Override
    public void clearSchedules() {
        String selection = "sync_status=?";
        String[] selectionArgs = {String.valueOf(2)};
        ContentValues values = new ContentValues();
        values.put("sync_status", 0);
        context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);

    }

    /**
     * Pages through all schedules of the current sub_org organization with no further filter,
     * sorted case-insensitively by name.
     */
    @Override
    public void loadSchedulesByGroupAsync(final int skip, final int take, final ResultCallback callback) {
        String selection = "schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(new PreferenceStore(context).getLong("sub_org"))};
        String sortOrder = "schedule_name  COLLATE NOCASE ";

        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, skip, take, cursorCallback);
    }

    /**
     * Runs the same cycle as loadScheduleAsync for offline_priority 52, and also skips rows whose
     * error_status equals WiSeSchedule.ORDER_CHANGE. toContentValues fills error_status from
     * getErrorStatus().
     */
    @Override
    public synchronized void loadSchedulesByOrgAsync(final int devicesize, final ResultCallback callback) {
        String selection = "sync_status=?  AND error_status<>?  AND offline_priority=? ";
        final String[] selectionArgs = {String.valueOf(0), String.valueOf(WiSeSchedule.ORDER_CHANGE),
                String.valueOf(52)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";

        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                        // Reuses the three-part selection, so rows whose error_status is
                        // ORDER_CHANGE keep sync_status 0.
                        updateSyncStatus(devicesize, selection, selectionArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }
        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, -1, devicesize,
                cursorCallback);
    }

    /**
     * Sets error_code on every schedule linked to the scene cloud id.
     */
    @Override
    public void setSceneSchedulesErrorCode(long sceneId, int errorCode) {

        String selection = "schedule_scene_cloud_id=?";
        String[] selectionArgs = {String.valueOf(sceneId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Looks for the cloud id in any organization and inspects only the row count.
     */
    @Override
    public synchronized boolean hasSchedule(long scheduleCloudId) {
        boolean status = false;
        String selection = "schedule_cloud_id=?";
        String[] selectionArgs = {String.valueOf(scheduleCloudId)};

        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        if (cursor != null)
            cursor.close();
        return status;
    }

    /**
     * Moves rows from cloud id srcId to destId and sets sync_status 1 and offline_priority 0. The
     * rows then stop matching all three sync loaders, which require sync_status 0 and
     * offline_priority 51, 52 or 53. Returns the number of rows changed.
     */
    @Override
    public synchronized long setScheduleCloudId(long srcId, long destId) {

        String selection = "schedule_cloud_id=?";
        String[] selectionArgs = {String.valueOf(srcId)};
        ContentValues values = new ContentValues();
        values.put("schedule_cloud_id", destId);
        values.put("sync_status", 1);
        values.put("offline_priority", 0);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Runs the same cycle for offline_priority 53. markScheduleDeleted writes that value together
     * with sync_status 0, so a row passed to it matches here on the next call.
     */
    @Override
    public synchronized void loadSchedulesByRankAsync(final int devicesize, final ResultCallback callback) {
        String selection = "sync_status=?  AND offline_priority=? ";
        final String[] selectionArgs = {String.valueOf(0), String.valueOf(53)};
        String sortOrder = "schedule_name  COLLATE NOCASE ";
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeSchedule> entities = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                entities.add(cursorToSchedule(cursor));
                            } while (cursor.moveToNext());
                        }
                        updateSyncStatus(devicesize, selection, selectionArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                callback.onSuccess(entities);
            }

            @Override
            public void onError(UseCaseError error) {
                callback.onError(error);
            }

        };
        dbHelper.queryPageAsync(ScheduleContract.ScheduleEntry.CONTENT_URI, selection, selectionArgs, sortOrder, -1, devicesize,
                cursorCallback);
    }

    /**
     * Sets error_code on rows with this cloud id, in any organization.
     */
    @Override
    public void setScheduleErrorCode(long scheduleId, int errorCode) {
        String selection = "schedule_cloud_id=?";
        String[] selectionArgs = {String.valueOf(scheduleId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * True when any row has this mesh id in the given organization. insertSchedule uses it as the
     * key check for DEFAULT_STATUS schedules.
     */
    @Override
    public boolean hasScheduleOfType(int zoneId, long organizationId) {
        boolean status = false;
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};

        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    status = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return status;
    }

    /**
     * True when any row, in any organization, has exactly this schedule_time value.
     */
    @Override
    public boolean hasScheduleAtTime(long scheduleTime) {
        boolean staus = false;
        String selection = "schedule_time=?";
        String[] selectionArgs = {String.valueOf(scheduleTime)};

        Cursor cursor = context.getContentResolver().query(ScheduleContract.ScheduleEntry.CONTENT_URI, ScheduleContract.ScheduleEntry.PROJECTION, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    staus = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        if (cursor != null)
            cursor.close();
        return staus;
    }

    /**
     * Zeroes scene cloud id, scene mesh id, created timestamp, expiry time and week day recurrence
     * for the zone and organization. Name, cloud id and sync columns are left as they are. Returns
     * the number of rows changed.
     */
    @Override
    public long resetSchedule(int zoneId, long organizationId) {
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};
        ContentValues values = new ContentValues();
        values.put("schedule_scene_cloud_id", 0);
        values.put("schedule_scene_mesh_id", 0);
        values.put("created_timestamp", 0);
        values.put("schedule_expiry_time", 0);
        values.put("week_day_recurrence", 0);
        return context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Removes every schedule of one organization and returns the count.
     */
    @Override
    public long deleteSchedulesOfOrganization(long organizationId) {
        String selection = "schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(organizationId)};
        return context.getContentResolver().delete(ScheduleContract.ScheduleEntry.CONTENT_URI, selection,
                selectionArgs);
    }

    /**
     * Moves all rows from organization srcId to destId and stamps updated_timestamp. The
     * sub_org-based queries see these rows only while the preference holds destId.
     */
    @Override
    public synchronized long moveSchedulesToOrganization(long srcId, long destId) {
        String selection = "schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(srcId)};
        ContentValues values = new ContentValues();
        values.put("schedule_organization_cloud_id", destId);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Keeps the row and sets offline_priority 53 and sync_status 0 through the helper with notify
     * true. The row then drops out of loadSchedulesByTypeAsync and matches
     * loadSchedulesByRankAsync's selection.
     */
    @Override
    public long markScheduleDeleted(int zoneId, long organizationId) {
        String selection = "schedule_mesh_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(zoneId), String.valueOf(organizationId)};
        ContentValues values = new ContentValues();
        values.put("offline_priority", 53);
        values.put("sync_status", 0);
        return dbHelper.updateAndNotifyDevice(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs, true);
    }

    /**
     * Zeroes only schedule_scene_cloud_id and leaves schedule_scene_mesh_id unchanged, so
     * getSchedulesOfScene still finds these rows by mesh id.
     */
    @Override
    public long clearSceneOfSchedules(long sceneId) {
        String selection = "schedule_scene_cloud_id=?";
        String[] selectionArgs = {String.valueOf(sceneId)};
        ContentValues values = new ContentValues();
        values.put("schedule_scene_cloud_id", 0);
        return context.getContentResolver().update(ScheduleContract.ScheduleEntry.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Deletes by cloud id within one organization and returns the number of rows removed.
     */
    @Override
    public long deleteSchedulesByPair(long scheduleCloudId, long organizationId) {
        String selection = "schedule_cloud_id=? AND schedule_organization_cloud_id=?";
        String[] selectionArgs = {String.valueOf(scheduleCloudId), String.valueOf(organizationId)};
        return context.getContentResolver().delete(ScheduleContract.ScheduleEntry.CONTENT_URI, selection,
                selectionArgs);
    }

    /**
     * Builds one WiSeSchedule from the cursor's current row without moving the cursor. Many
     * columns fill fields of other names: intensity, warmcool, rgb and speed fill onHour, offHour,
     * onMinute and offMinute; direction fills fadeDuration; category fills status; recurrence_type
     * fills state. Every lookup uses getColumnIndexOrThrow, so a projection missing any of these
     * columns throws.
     */
    private synchronized WiSeSchedule cursorToSchedule(Cursor cursor) {
        WiSeSchedule data = new WiSeSchedule();
        data.setCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_cloud_id")));
        data.setZoneId(cursor.getInt(cursor.getColumnIndexOrThrow("schedule_mesh_id")));
        data.setSceneCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_scene_cloud_id")));
        data.setSceneMeshId(cursor.getInt(cursor.getColumnIndexOrThrow("schedule_scene_mesh_id")));
        data.setDeviceCloudId(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_device_cloud_id")));
        data.setDescription2(cursor.getString(cursor.getColumnIndexOrThrow("schedule_device_uuid")));
        data.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_organization_cloud_id")));
        data.setName(cursor.getString(cursor.getColumnIndexOrThrow("schedule_name")));
        data.setEnableStatus(cursor.getInt(cursor.getColumnIndexOrThrow("enable_status")));
        data.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("category")));
        data.setOnHour(cursor.getInt(cursor.getColumnIndexOrThrow("intensity")));
        data.setOffHour(cursor.getInt(cursor.getColumnIndexOrThrow("warmcool")));
        data.setOnMinute(cursor.getInt(cursor.getColumnIndexOrThrow("rgb")));
        data.setOffMinute(cursor.getInt(cursor.getColumnIndexOrThrow("speed")));
        data.setFadeDuration(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
        data.setStartDate(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_time")));
        data.setEndDate(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_expiry_time")));
        data.setState(cursor.getInt(cursor.getColumnIndexOrThrow("recurrence_type")));
        data.setRepeatCount(cursor.getInt(cursor.getColumnIndexOrThrow("week_day_recurrence")));
        data.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("local_icon_url")));
        data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("cloud_icon_url")));
        data.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("created_timestamp")));
        data.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated_timestamp")));
        data.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")));
        data.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("offline_priority")));
        data.setOperationCode(cursor.getInt(cursor.getColumnIndexOrThrow("operation_code")));
        return data;
    }

    /**
     * Column mapping used for every insert and update, and the mirror of cursorToSchedule. Notable
     * pairs: schedule_device_uuid holds description2, sync_status holds priority, offline_priority
     * holds flags. Change both methods together or a round trip moves values between fields.
     */
    private synchronized ContentValues toContentValues(WiSeSchedule object) {
        ContentValues values = new ContentValues();
        values.put("schedule_cloud_id", object.getCloudId());
        values.put("schedule_mesh_id", object.getZoneId());
        values.put("schedule_device_cloud_id", object.getDeviceCloudId());
        // schedule_device_uuid is the column the MODE_ALTERNATE key matches, so changing this line
        // changes which rows insertSchedule and updateSchedule find.
        values.put("schedule_device_uuid", object.getDescription2());
        values.put("schedule_scene_cloud_id", object.getSceneCloudId());
        values.put("schedule_scene_mesh_id", object.getSceneMeshId());
        values.put("category", object.getStatus());
        values.put("enable_status", object.getEnableStatus());
        values.put("schedule_organization_cloud_id", object.getOrganizationId());
        values.put("schedule_time", object.getStartDate());
        values.put("schedule_expiry_time", object.getEndDate());
        values.put("recurrence_type", object.getState());
        values.put("week_day_recurrence", object.getRepeatCount());
        values.put("local_icon_url", object.getLabel());
        values.put("cloud_icon_url", object.getDescription());
        values.put("schedule_name", object.getName());
        values.put("category", object.getStatus());
        values.put("intensity", object.getOnHour());
        values.put("warmcool", object.getOffHour());
        values.put("rgb", object.getOnMinute());
        values.put("speed", object.getOffMinute());
        values.put("direction", object.getFadeDuration());
        values.put("operation_code", object.getOperationCode());
        values.put("error_status", object.getErrorStatus());
        values.put("created_timestamp", object.getTimestamp());
        values.put("updated_timestamp", object.getLastUpdated());
        // cursorToSchedule reads sync_status into priority and offline_priority into flags. A
        // schedule read and written back therefore keeps its sync state, and any write overwrites
        // that state with whatever those fields hold.
        values.put("sync_status", object.getPriority());
        values.put("offline_priority", object.getFlags());
        return values;
    }

}
