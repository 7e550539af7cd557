/*
 * Reads and writes organization rows through the content resolver and a WiSeContentStore, mapping
 * each row to a WiSeOrganization and back. The three filtered loaders query asynchronously for
 * rows with sync_status 0, error_code 1 and one offline_priority (11, 12 or 13). They then set
 * sync_status 2 on the same rows, so a repeated call skips them, and clearOrganizations turns 2
 * back into 0. Writes go through toContentValues, which resets error_code to 1, and
 * insertOrganization falls back to updateOrganization when the cloud id is already stored.
 * deleteOrganization clears the organization's data in the other tables and its icon cache
 * directory before it removes the row itself.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.storage.contract.WiSeOrganizationContract.WiSeOrganizationTable;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Accesses the organization data table.
 */

public final class OrganizationRepository implements WiSeOrganizationDao {
    private final String TAG = OrganizationRepository.class.getSimpleName();
    /**
     * Source of the content resolver for the synchronous queries, updates and deletes, and for the
     * helper stores built in deleteOrganization and readOrganization.
     */
    private Context context;
    /**
     * Runs the paged asynchronous queries and the insert and update calls that take a notify flag;
     * it is built once from the same context.
     */
    private WiSeContentStore dbWriter;

    public OrganizationRepository(Context context) {
        this.context = context;
        dbWriter = new WiSeContentStore(context);
    }

    @Override
    public synchronized void loadOrgAsync(int offlinePriority, final ResultCallback callback) {
        final String[] selectionArgs = {"0", "11", "1"};
        final String selection = "sync_status=?  AND offline_priority=? AND error_code=? AND org_icon_id>0";

        ResultCallback listener = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                // Stays empty when the cursor is null, so the caller gets an empty list rather
                // than null.
                List<WiSeOrganization> items = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeOrganization item = readOrganization(cursor);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Runs only after every row has been read. It reuses the query's own
                        // selection, so the rows just delivered, and any matching rows added
                        // since, drop out of the sync_status=0 filter.
                        markSynced(100, selection, selectionArgs);

                    }

                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        // queryPageAsync hands the cursor to listener, which turns it into a list before the
        // caller's callback sees it.
        dbWriter.queryPageAsync(WiSeOrganizationTable.CONTENT_URI, selection, selectionArgs,
                "organization_name  COLLATE NOCASE", -1, offlinePriority, listener);
    }

    @Override
    public synchronized void loadOrgsByKindAsync(int offlinePriority, final ResultCallback callback) {
        final String[] selectionArgs = {"0", "12", "1"};
        final String selection = "sync_status=?  AND offline_priority=? AND error_code=? AND org_icon_id>=0";

        ResultCallback listener = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                List<WiSeOrganization> items = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeOrganization item = readOrganization(cursor);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        markSynced(100, selection, selectionArgs);
                    }

                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        dbWriter.queryPageAsync(WiSeOrganizationTable.CONTENT_URI, selection, selectionArgs,
                "organization_name  COLLATE NOCASE", -1, offlinePriority, listener);
    }

    @Override
    public synchronized void loadOrgsByRankAsync(int offlinePriority, final ResultCallback callback) {
        final String[] selectionArgs = {"0", "13", "1"};
        final String selection = "sync_status=?  AND offline_priority=? AND error_code=? ";

        ResultCallback listener = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                List<WiSeOrganization> items = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeOrganization item = readOrganization(cursor);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        markSynced(100, selection, selectionArgs);
                    }

                } finally {
                    if (cursor != null)
                        cursor.close();

                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        dbWriter.queryPageAsync(WiSeOrganizationTable.CONTENT_URI, selection, selectionArgs,
                "organization_name  COLLATE NOCASE", -1, offlinePriority, listener);
    }
    /**
     * Sets sync_status 2 on the rows that match the loader's selection; count and the false flag
     * are passed on to WiSeContentStore.updateWithSync as given.
     */
    private void markSynced(int count, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("sync_status", 2);
        dbWriter.updateWithSync(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs, count, false);
    }

    @Override
    public void loadOrgsByTypeAsync(int pageStart, int pageSize,
                                    final ResultCallback callback) {
        ResultCallback listener = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                List<WiSeOrganization> items = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeOrganization item = readOrganization(cursor);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                    }

                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        dbWriter.queryPageAsync(WiSeOrganizationTable.CONTENT_URI, null, null,
                "organization_name  COLLATE NOCASE", pageStart, pageSize, listener);
    }

    @Override
    public synchronized void loadOrgsAsync(int pageStart,
                                           int pageSize,
                                           final ResultCallback callback) {
        ResultCallback listener = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                List<WiSeOrganization> items = new ArrayList<>();
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeOrganization item = readOrganization(cursor);
                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                    }

                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        String[] selectionArgs = {"13"};
        String selection = "offline_priority<>?";
        dbWriter.queryPageAsync(WiSeOrganizationTable.CONTENT_URI, selection, selectionArgs,
                "organization_name  COLLATE NOCASE", pageStart, pageSize, listener);
    }

    @Override
    public synchronized long deleteAllOrganizations() {
        long count = 0;

        count = context.getContentResolver().delete(
                WiSeOrganizationTable.CONTENT_URI, null, null);

        return count;
    }

    @Override
    public synchronized long setOrganizationCloudId(final long oldId, final long newId) {
        long count = 0;
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(oldId)};
        ContentValues values = new ContentValues();
        values.put("cloud_id", newId);
        values.put("sync_status", 1);
        values.put("updated_timestamp", System.currentTimeMillis());
        count = context.getContentResolver().update(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs);
        return count;
    }

    @Override
    public synchronized long insertOrganization(@NonNull WiSeOrganization org) {
        long newOrgId = 0;

        long orgId = org.getOrganizationId();
        if (hasOrganization(orgId)) {
            updateOrganization(org);
            return newOrgId;
        }

        ContentValues values = toValuesForInsert(org);
        Uri uri = dbWriter.insertAndNotifyDevice(WiSeOrganizationTable.getContentUri(), values, org.getPriority() != 1);
        newOrgId = Long.parseLong(uri.getLastPathSegment());

        return newOrgId;
    }

    @Override
    public synchronized WiSeOrganization getOrganizationById(long organizationId) {
        WiSeOrganization wiSeOrganization = null;

        Uri uri = WiSeOrganizationTable.CONTENT_URI;
        String[] projection = WiSeOrganizationTable.PROJECTION;
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(organizationId)};
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                wiSeOrganization = readOrganization(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wiSeOrganization;
    }

    @Override
    public WiSeOrganization getOrganizationByName(String name) {
        WiSeOrganization wiSeOrganization = null;

        Uri uri = WiSeOrganizationTable.CONTENT_URI;
        String[] projection = WiSeOrganizationTable.PROJECTION;
        String selection = "organization_name=?";
        String[] selectionArgs = {name};
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                wiSeOrganization = readOrganization(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wiSeOrganization;
    }

    @Override
    public synchronized boolean hasOrganization(long organizationId) {
        boolean exists = false;
        Uri uri = WiSeOrganizationTable.CONTENT_URI;
        String[] projection = WiSeOrganizationTable.PROJECTION;
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(organizationId)};
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    @Override
    public boolean hasOrganizationNamed(String orgName) {
        boolean exists = false;
        Uri uri = WiSeOrganizationTable.getContentUri();
        String[] projection = null;
        // The name is bound as an argument so that quotes in it cannot alter the query.
        String selection = "organization_name=? COLLATE NOCASE ";
        String[] selectionArgs = {String.valueOf(orgName)};
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Removes the organization with cloud id organizationId, together with its data in the other tables.
     * Returns the number of organization rows deleted, 0 if none.
     */
    @Override
    public synchronized long deleteOrganization(long organizationId) {
        // The related tables are cleared first, one store per table, each called with the same
        // organization id.
        final WiSeGroupDao groupDao = new GroupStorage(context);
        final WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(context);
        final WiSeScheduleDao scheduleDao = new ScheduleStore(context);
        final WiSeGroupAssociationDao groupAssociationDao = new GroupAssociationStore(context);
        final WiSeSensorAssociationDao sensorAssociationDao = new SensorLinkRepository(context);
        final WiSeScheduleAssociationDao scheduleAssociationDao = new ScheduleAssociationStorage(context);
        final WiSeIconDao iconDao = new WiSeIconStore(context);

        groupDao.deleteGroupsOfOrganization(organizationId);
        deviceDao.deleteDevicesOfOrganization(organizationId);
        groupAssociationDao.deleteAssociationsOfOrganization(organizationId);
        scheduleDao.deleteSchedulesOfOrganization(organizationId);
        sensorAssociationDao.deleteLinksOfOrganization(organizationId);
        scheduleAssociationDao.deleteAssociationsOfOrganization(organizationId);
        iconDao.deleteIconsOfOrganization(organizationId);

        // Must run before the row delete below. The name used to clear the icon cache directory is
        // read from the organization row; once the row is gone, this lookup returns null and the
        // directory is left alone.
        WiSeOrganization organization = getOrganizationById(organizationId);
        if (organization != null) {
            IconCache.getInstance().clearDirectory(organization.getName());
        }

        long count = 0;
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(organizationId)};
        count = context.getContentResolver().delete(WiSeOrganizationTable.CONTENT_URI, selection, selectionArgs);
        return count;
    }

    @Override
    public long saveOrganization(@NonNull WiSeOrganization organization) {
        ContentValues values = toContentValues(organization);
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(organization.getOrganizationId())};
        return dbWriter.updateAndNotifyDevice(WiSeOrganizationTable.getContentUri(), values, selection, selectionArgs, organization.getPriority() != 1);
    }

    @Override
    public synchronized long updateOrganization(@NonNull WiSeOrganization org) {
        long count;
        if (org.getOrganizationId() < 0) {
            org.setFlags(11);
        }

        ContentValues values = toValuesForInsert(org);

        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(org.getOrganizationId())};
        count = dbWriter.updateAndNotifyDevice(WiSeOrganizationTable.getContentUri(), values, selection, selectionArgs, org.getPriority() != 1);

        return count;
    }

    @Override
    public void clearOrganizations() {
        ContentValues values = new ContentValues();

        values.put("sync_status", 0);
        String selection = "sync_status=?";
        String[] selectionArgs = {String.valueOf(2)};

        context.getContentResolver().update(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Sets error_code on every organization using this icon id.
     */
    @Override
    public void setOrgIconErrorCode(final int orgIconId, final int errorCode) {
        // Has the same effect on the loaders as setOrgErrorCode, but for every organization that
        // shares the icon id.
        ContentValues values = new ContentValues();
        String selection = "org_icon_id=?";
        String[] selectionArgs = {String.valueOf(orgIconId)};
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public void replaceOrgIconId(final long orgIconId, final int newIconId) {
        ContentValues values = new ContentValues();
        String selection = "org_icon_id=?";
        String[] selectionArgs = {String.valueOf(orgIconId)};
        values.put("org_icon_id", newIconId);
        context.getContentResolver().update(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs);
    }

    @Override
    public void setOrgErrorCode(final long orgId, final int errorCode) {
        ContentValues values = new ContentValues();
        String selection = "cloud_id=?";
        String[] selectionArgs = {String.valueOf(orgId)};
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeOrganizationTable.CONTENT_URI, values, selection, selectionArgs);
    }

    private synchronized ContentValues toValuesForInsert(@NonNull WiSeOrganization org) {

        ContentValues values = toContentValues(org);
        values.put("network_id", org.getUpdatedAt());
        values.put("user_id", EvraBexApp.getSignedInUserId());
        return values;
    }

    private synchronized ContentValues toContentValues(@NonNull WiSeOrganization org) {

        ContentValues values = new ContentValues();
        values.put("cloud_id", org.getOrganizationId());
        values.put("org_icon_id", org.getIconId());
        values.put("organization_name", org.getName());
        values.put("network_key", org.getNetworkKey());
        values.put("local_icon_url", org.getLabel());
        values.put("cloud_icon_url", org.getDescription());
        values.put("created_timestamp", org.getTimestamp());
        values.put("updated_timestamp", org.getLastUpdated());
        values.put("sync_status", org.getPriority());
        values.put("offline_priority", org.getFlags());
        // A fixed value, so every insert or update through this class clears an earlier error
        // code.
        values.put("error_code", 1);
        return values;
    }

    private synchronized WiSeOrganization readOrganization(Cursor cursor) {

        WiSeOrganization organization = new WiSeOrganization();

        organization.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
        organization.setIconId(cursor.getInt(cursor.getColumnIndexOrThrow("org_icon_id")));
        organization.setName(cursor.getString(cursor.getColumnIndexOrThrow("organization_name")));
        organization.setUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("network_id")));
        organization.setNetworkKey(cursor.getString(cursor.getColumnIndexOrThrow("network_key")));
        organization.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("local_icon_url")));
        organization.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("cloud_icon_url")));
        organization.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("created_timestamp")));
        organization.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated_timestamp")));
        organization.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")));
        organization.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("offline_priority")));

        // Icons outside the built-in range come from the icon table.
        if (organization.getIconId() < 0 || organization.getIconId() > 32) {
            // Example: icon id 40 triggers a lookup by this organization's cloud id and icon id,
            // and a found icon replaces label and description with its URL and file name. Icon id
            // 12 keeps the stored values, and so does a lookup that finds no icon.
            WiSeIcon icon = new WiSeIconStore(context).getIconByIdAndType(organization.getOrganizationId(), organization.getIconId());
            if (icon != null) {
                organization.setLabel(icon.getUrl());
                organization.setDescription(icon.getFileName());
            }
        }
        return organization;
    }

}
