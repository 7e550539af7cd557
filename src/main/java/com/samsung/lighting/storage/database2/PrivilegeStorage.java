/*
 * Stores and reads user-organization privilege rows through the Android content resolver at
 * UserOrgPermissionEntry.CONTENT_URI, turning WiSeUserPrivilege objects into ContentValues with
 * toContentValues and back with cursorToPrivilege. Inserts and updates go through WiSeContentStore
 * calls that take a notify flag, while queries and deletes go straight to the content resolver.
 * insertPrivilege calls updatePrivilege first and inserts only when that changed nothing, so the
 * update key (user, organization, permission index, owner) decides whether a row is replaced or
 * added. Each call reads the signed-in user id when it runs, so results follow whichever account
 * is signed in at that moment.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.contract.UserOrgPermissionContract;
import com.samsung.lighting.storage.contract.UserOrgPermissionContract.UserOrgPermissionEntry;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Every read and write here is scoped to user_id equal to EvraBexApp.getSignedInUserId(), so rows stored
 * under another account are neither returned nor changed.
 */
public class PrivilegeStorage implements WiSeUserPrivilegeDao {

    /**
     * Application context, so holding this object does not keep a short-lived caller context such
     * as an Activity alive; every resolver query and delete goes through it.
     */
    private Context appContext;
    /**
     * Used only for the insert and update paths, which pass a notify flag.
     */
    private WiSeContentStore helper;

    public PrivilegeStorage(Context context) {
        this.appContext = context.getApplicationContext();
        this.helper = new WiSeContentStore(context);
    }

    /**
     * The caller must have moved the cursor onto a row, and getColumnIndexOrThrow throws
     * IllegalArgumentException if the projection lacks any listed column. The column-to-field
     * pairs must stay in step with toContentValues: priority is written to p_sync_status and read
     * back from it, flags to and from p_offline_priority, so a stored object reads back with the
     * same values.
     */
    private synchronized WiSeUserPrivilege cursorToPrivilege(Cursor cursor) {
        WiSeUserPrivilege privilege = new WiSeUserPrivilege();
        privilege.setOrganizationId(cursor.getLong(cursor.getColumnIndexOrThrow("p_org_cloud_id")));
        privilege.setDefaultPrivilegeMask(cursor.getLong(cursor.getColumnIndexOrThrow("p_default_permission")));
        privilege.setPrivilegeMask(cursor.getLong(cursor.getColumnIndexOrThrow("p_permission")));
        privilege.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("p_user_cloud_id")));
        privilege.setPrivilegeIndex(cursor.getLong(cursor.getColumnIndexOrThrow("p_permission_index")));
        privilege.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("p_created_timestamp")));
        privilege.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("p_updated_timestamp")));
        privilege.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("p_sync_status")));
        privilege.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("p_offline_priority")));
        return privilege;
    }

    /**
     * Besides the object's fields, two columns get fixed values: p_error_code is 1 on every insert
     * or update, and user_id is the signed-in account, which is the column every selection in this
     * class filters on.
     */
    private synchronized ContentValues toContentValues(WiSeUserPrivilege privilege) {
        ContentValues vals = new ContentValues();
        vals.put("p_org_cloud_id", privilege.getOrganizationId());
        vals.put("p_user_cloud_id", privilege.getUserId());
        // Both masks are written as decimal text. A privilege mask of 1500 becomes "1500", the same
        // text getPrivilegeByPermission and deletePrivilege bind when matching p_permission.
        vals.put("p_default_permission", "" + privilege.getDefaultPrivilegeMask());
        vals.put("p_permission", "" + privilege.getPrivilegeMask());
        vals.put("p_permission_index", privilege.getPrivilegeIndex());
        vals.put("p_created_timestamp", privilege.getTimestamp());
        vals.put("p_updated_timestamp", privilege.getLastUpdated());
        vals.put("p_sync_status", privilege.getPriority());
        vals.put("p_offline_priority", privilege.getFlags());
        vals.put("p_error_code", 1);
        vals.put("user_id", EvraBexApp.getSignedInUserId());
        return vals;
    }

    @Override
    public long insertPrivilege(WiSeUserPrivilege privilege) {
        // Try to update an existing row first; insert only when nothing was updated
        long id = updatePrivilege(privilege);
        // Zero or less means no row matched user, organization, permission index and owner; a
        // positive result from the update is returned unchanged rather than a row id.
        if (id <= 0) {
            ContentValues vals = toContentValues(privilege);
            // The row id is parsed from the last path segment of the returned URI, so a URI ending
            // in /42 yields 42; a non-numeric segment throws NumberFormatException. The notify
            // flag is true for every priority except 1.
            id = Long.parseLong(helper.insertAndNotifyDevice(UserOrgPermissionEntry.CONTENT_URI, vals, privilege.getPriority() != 1).getLastPathSegment());
        }
        return id;
    }

    @Override
    public ArrayList<WiSeUserPrivilege> getAllPrivileges() {
        return null;
    }

    @Override
    public ArrayList<WiSeUserPrivilege> getPrivilegesOfUser(long id) {
        // Matches the user's rows across all organizations; the result is an empty list, not null,
        // when nothing matches or the resolver returns a null cursor.
        String selection = "p_user_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(id), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = appContext.getContentResolver().query(UserOrgPermissionEntry.CONTENT_URI, UserOrgPermissionEntry.PROJECTION, selection, args, null);
        ArrayList<WiSeUserPrivilege> privileges = new ArrayList<>();
        if (cursor != null) {
            // moveToFirst guards the do-while so an empty cursor adds nothing; the loop body reads
            // the first row before advancing.
            if (cursor.moveToFirst())
                try {
                    do {
                        privileges.add(cursorToPrivilege(cursor));
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return privileges;
    }

    @Override
    public ArrayList<WiSeUserPrivilege> getPrivilegesByPair(long userId, long orgId) {
        // Same pair filter as listPrivilegesByPair and hasPrivilegePair; this variant returns an
        // ArrayList and iterates with moveToFirst plus do-while.
        String selection = "p_user_cloud_id=? AND p_org_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(userId), String.valueOf(orgId), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = appContext.getContentResolver().query(UserOrgPermissionEntry.CONTENT_URI, UserOrgPermissionEntry.PROJECTION, selection, args, null);
        ArrayList<WiSeUserPrivilege> privileges = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst())
                try {
                    do {
                        privileges.add(cursorToPrivilege(cursor));
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return privileges;
    }

    @Override
    public void setPrivilege(long user, long organization, long permission) {

    }

    @Override
    public long updatePrivilege(WiSeUserPrivilege privilege) {
        // A row is identified by p_permission_index rather than by the mask, so storing an object
        // whose mask changed overwrites its old row instead of adding a second one.
        String ownerSelection = "p_user_cloud_id=? AND p_org_cloud_id=? AND p_permission_index=? AND user_id=?";
        String[] ownerArgs = {String.valueOf(privilege.getUserId()), String.valueOf(privilege.getOrganizationId()), String.valueOf(privilege.getPrivilegeIndex()), String.valueOf(EvraBexApp.getSignedInUserId())};
        ContentValues vals = toContentValues(privilege);
        // insertPrivilege treats a result of zero or less from this call as "no matching row" and
        // inserts instead.
        return helper.updateAndNotifyDevice(UserOrgPermissionEntry.CONTENT_URI, vals, ownerSelection, ownerArgs, privilege.getPriority() != 1);
    }

    @Override
    public WiSeUserPrivilege getPrivilegeByPermission(long permission) {
        // When several rows share the mask, only the first row the cursor returns is used, and
        // with no sort order given that choice rests with the provider; null means no match or no
        // cursor.
        String selection = "p_permission=? AND user_id=?";
        String[] args = {String.valueOf(permission), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = appContext.getContentResolver().query(UserOrgPermissionEntry.CONTENT_URI, UserOrgPermissionEntry.PROJECTION, selection, args, null);
        WiSeUserPrivilege privilege = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                try {
                    privilege = cursorToPrivilege(cursor);
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return privilege;
    }

    @Override
    public List<WiSeUserPrivilege> listPrivilegesByPair(long userId, long orgId) {
        String selection = "p_user_cloud_id=? AND p_org_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(userId), String.valueOf(orgId), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = appContext.getContentResolver().query(UserOrgPermissionEntry.CONTENT_URI, UserOrgPermissionEntry.PROJECTION, selection, args, null);
        List<WiSeUserPrivilege> privileges = new ArrayList<>();
        if (cursor != null) {
            try {
                // A fresh cursor sits before its first row, so moveToNext alone visits each row
                // and an empty cursor skips the loop.
                while (cursor.moveToNext())
                    privileges.add(cursorToPrivilege(cursor));
            } finally {
                cursor.close();
            }
            cursor.close();
        }
        return privileges;
    }

    @Override
    public long deletePrivilege(WiSeUserPrivilege privilege) {
        // Unlike updatePrivilege, the row is chosen by the mask instead of p_permission_index, so
        // an object whose mask differs from the stored one deletes nothing. The result is the
        // number of rows removed, 0 when none.
        String selection = "p_user_cloud_id=? AND p_org_cloud_id=? AND p_permission=? AND user_id=?";
        String[] args = {String.valueOf(privilege.getUserId()), String.valueOf(privilege.getOrganizationId()), String.valueOf(privilege.getPrivilegeMask()), String.valueOf(EvraBexApp.getSignedInUserId())};
        int deleted = appContext.getContentResolver().delete(UserOrgPermissionEntry.CONTENT_URI, selection, args);
        return deleted;
    }

    @Override
    public ArrayList<WiSeUserPrivilege> getPrivilegesByOrg(long id) {
        return null;
    }

    @Override
    public boolean hasPrivilegePair(long userId, long orgId) {
        // Only the row count is consulted: the pair exists when at least one row of the current
        // account matches.
        String selection = "p_user_cloud_id=? AND p_org_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(userId), String.valueOf(orgId), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = appContext.getContentResolver().query(UserOrgPermissionContract.UserOrgPermissionEntry.CONTENT_URI, UserOrgPermissionContract.UserOrgPermissionEntry.PROJECTION, selection, args, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    @Override
    public long deletePrivilegesOfUser(long userId) {
        // Removes this user's rows for every organization, within the current account only, and
        // returns how many were removed.
        String selection = "p_user_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(userId), String.valueOf(EvraBexApp.getSignedInUserId())};
        int count = appContext.getContentResolver().delete(UserOrgPermissionEntry.CONTENT_URI, selection, args);
        return count;
    }

    @Override
    public boolean hasPrivilege(WiSeUserPrivilege privilege) {
        return false;
    }

    @Override
    public long deletePrivilegesOfOrganization(long orgId) {
        // Removes one organization's rows for every user of the current account and returns the
        // count.
        String selection = "p_org_cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(orgId), String.valueOf(EvraBexApp.getSignedInUserId())};
        int count = appContext.getContentResolver().delete(UserOrgPermissionEntry.CONTENT_URI, selection, args);
        return count;
    }
}
