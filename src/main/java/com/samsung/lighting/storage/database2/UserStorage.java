/*
 * Keeps WiSeUser rows in the content provider at UserEntry.CONTENT_URI, converting objects to rows
 * with toContentValues and rows to objects with cursorToUser. Synchronous reads, writes and
 * deletes go straight through the content resolver, while the two paged loaders hand a selection
 * and sort order to WiSeContentStore.queryPageAsync and turn the resulting cursor into a list
 * inside a callback before passing it on. insertUser picks between insert and update by first
 * asking hasUser, so a cloud_id already stored for the current account is updated in place. Each
 * call reads the signed-in user id when it runs and adds it to the selection or to the written
 * values.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.storage.contract.UserContract;
import com.samsung.lighting.storage.contract.UserContract.UserEntry;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeUserDao;

import java.util.ArrayList;

/**
 * All queries and writes are limited to rows whose user_id equals EvraBexApp.getSignedInUserId().
 */
public class UserStorage implements WiSeUserDao {
    private final String tag = UserStorage.class.getSimpleName();
    /**
     * Kept as passed in; every synchronous query, insert, update and delete goes through its
     * content resolver.
     */
    private Context context;
    /**
     * Used only by the two paged async loaders.
     */
    private WiSeContentStore helper;

    public UserStorage(Context context) {
        this.context = context;
        helper = new WiSeContentStore(context);
    }

    /**
     * The cursor must already be on a row, and each listed column must be in UserEntry.PROJECTION
     * or getColumnIndexOrThrow throws. The value read from the name column is overwritten below in
     * every case except the zero-token one.
     */
    private WiSeUser cursorToUser(Cursor cursor) {
        WiSeUser user = new WiSeUser();
        user.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_id")));
        user.setPrivilegeId(cursor.getLong(cursor.getColumnIndexOrThrow("organization_id")));
        user.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        user.setLastLogin(cursor.getLong(cursor.getColumnIndexOrThrow("customer_cloud_id")));
        user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("mail_id")));
        user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        user.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("user_name2")));
        user.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("user_status")));
        user.setRole(cursor.getInt(cursor.getColumnIndexOrThrow("user_type")));
        user.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("created_timestamp")));
        user.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated_timestamp")));
        user.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")));
        user.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("offline_priority")));
        // The display name is the part of user_name2 before '@'
        if (TextUtils.isEmpty(user.getPhone()))
            user.setUsername("");
        else {
            // For example "ab@cd" gives "ab", and text without '@' is kept whole; an empty or null
            // user_name2 sets the name to an empty string instead.
            String[] tokens = user.getPhone().split("@");
            // split drops trailing empty strings, so a value made only of '@' characters yields
            // zero tokens; the user then keeps the name read from the name column.
            if (tokens.length <= 0)
                return user;
            user.setUsername(tokens[0]);
        }
        return user;
    }

    /**
     * error_code is never written here, so updateUser leaves a value set by setUserErrorCode in place.
     */
    private ContentValues toContentValues(WiSeUser user) {
        ContentValues vals = new ContentValues();
        vals.put("cloud_id", user.getUserId());
        vals.put("customer_cloud_id", user.getLastLogin());
        vals.put("organization_id", user.getPrivilegeId());
        vals.put("name", user.getUsername());
        vals.put("user_name2", user.getPhone());
        vals.put("user_status", user.getStatus());
        vals.put("user_type", user.getRole());
        vals.put("password", user.getPassword());
        vals.put("mail_id", user.getEmail());
        vals.put("created_timestamp", user.getTimestamp());
        vals.put("updated_timestamp", user.getLastUpdated());
        vals.put("sync_status", user.getPriority());
        vals.put("offline_priority", user.getFlags());
        // updateUser also writes this, so an update stamps matched rows with the current account
        // id again.
        vals.put("user_id", EvraBexApp.getSignedInUserId());
        return vals;
    }

    @Override
    public long insertUser(WiSeUser user) {
        // On the insert path the result is the row id parsed from the last segment of the returned
        // URI, so a URI ending in /7 gives 7; on the update path it is the number of rows updated.
        // This insert uses the resolver directly, without WiSeContentStore's notify flag.
        if (!hasUser(user.getUserId())) {
            ContentValues vals = toContentValues(user);
            return Long.parseLong(context.getContentResolver().insert(UserEntry.getContentUri(), vals).getLastPathSegment());
        } else {
            return updateUser(user);
        }
    }

    @Override
    public ArrayList<WiSeUser> getAllUsers() {
        // Unpaged and with no sort order: returns every user row of the current account, or an
        // empty list when there are none or the cursor is null.
        String query = "user_id=?";
        String[] args = new String[]{String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = context.getContentResolver().query(UserContract.UserEntry.CONTENT_URI, UserEntry.PROJECTION, query, args, null);
        ArrayList<WiSeUser> users = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst())
                try {
                    do {
                        users.add(cursorToUser(cursor));
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return users;
    }

    @Override
    public void loadUsersAsync(int userType, int page, int pageSize, final ResultCallback callback) {
        // Filters on user_type and the account; page and pageSize go unchanged to queryPageAsync,
        // and rows sort by user_name2 ignoring case, so "bob" comes before "Carl".
        String query = "user_type=? AND user_id=?";
        String[] args = new String[]{String.valueOf(userType), String.valueOf(EvraBexApp.getSignedInUserId())};
        // Turns the cursor into a list of users before calling the caller's callback; a null
        // cursor still leads to onSuccess with an empty list, and errors are passed on unchanged.
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeUser> users = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        try {
                            do {
                                users.add(cursorToUser(cursor));
                            } while (cursor.moveToNext());
                        } finally {
                            cursor.close();
                        }
                    cursor.close();
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        helper.queryPageAsync(UserEntry.CONTENT_URI, query, args, "user_name2 COLLATE NOCASE ", page, pageSize, cursorCallback);
    }

    @Override
    public void loadUsersPagedAsync(int page, int pageSize, final ResultCallback callback) {
        // Same cursor-to-list adapter as in loadUsersAsync.
        ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                ArrayList<WiSeUser> users = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        try {
                            do {
                                users.add(cursorToUser(cursor));
                            } while (cursor.moveToNext());
                        } finally {
                            cursor.close();
                        }
                    cursor.close();
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(UseCaseError useCaseError) {
                callback.onError(useCaseError);
            }
        };
        // Unlike loadUsersAsync there is no user_type filter: every user of the current account,
        // paged and sorted the same way.
        String selection = "user_id=?";
        String[] args = {String.valueOf(EvraBexApp.getSignedInUserId())};
        helper.queryPageAsync(UserEntry.CONTENT_URI, selection, args, "user_name2 COLLATE NOCASE ", page, pageSize, cursorCallback);
    }

    @Override
    public void setUserErrorCode(long userId, int errorCode) {
        // Only error_code is written, on rows matching cloud_id and account. The updated row count
        // is dropped, so a cloud_id with no row changes nothing and the caller is not told.
        String selection = "cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(userId), String.valueOf(EvraBexApp.getSignedInUserId())};
        ContentValues vals = new ContentValues();
        vals.put("error_code", errorCode);
        context.getContentResolver().update(UserEntry.CONTENT_URI, vals, selection, args);
    }

    /**
     * This returns true when any row with this cloud_id exists for the current account.
     */
    @Override
    public boolean hasUser(long userId) {
        String query = "cloud_id=? AND user_id=?";
        String[] args = new String[]{String.valueOf(userId), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, query, args, null);
        boolean result = false;
        if (cursor != null) {
            // Only the row count is consulted; the projection's columns are not read.
            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
        }
        return result;
    }

    @Override
    public long deleteAllUsers() {
        // Deletes every user row of the current account and returns how many were removed; rows
        // stored under other accounts remain.
        String query = "user_id=?";
        String[] args = new String[]{String.valueOf(EvraBexApp.getSignedInUserId())};
        return context.getContentResolver().delete(UserEntry.CONTENT_URI, query, args);
    }

    @Override
    public long updateUser(WiSeUser user) {
        // Rewrites every mapped column, including name and user_id, on rows matching cloud_id and
        // the account, and returns the number of rows updated, 0 when none match.
        ContentValues values = toContentValues(user);
        String query = "cloud_id=? AND user_id=?";
        String[] args = {String.valueOf(user.getUserId()), String.valueOf(EvraBexApp.getSignedInUserId())};
        return context.getContentResolver().update(UserEntry.getContentUri(), values, query, args);
    }

    @Override
    public void deleteUser(long userId) {
        // Both deleteUser overloads use the same selection; the count returned by delete is
        // dropped.
        String query = "cloud_id=? AND user_id=?";
        String[] args = new String[]{String.valueOf(userId), String.valueOf(EvraBexApp.getSignedInUserId())};
        context.getContentResolver().delete(UserEntry.CONTENT_URI, query, args);
    }

    @Override
    public WiSeUser getUserByOrganizationId(long organizationId) {
        // user_type is fixed to 5 in the selection. If several rows match, the loop overwrites
        // user on each one, so the last row the cursor yields is returned; null when none match or
        // the cursor is null.
        String query = "organization_id=? AND user_type=? AND user_id=?";
        String[] args = new String[]{String.valueOf(organizationId), String.valueOf(5), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI,
                UserEntry.PROJECTION, query, args, null);
        WiSeUser user = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                try {
                    do {
                        user = cursorToUser(cursor);
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return user;
    }

    @Override
    public void deleteUser(WiSeUser user) {
        String selection = "cloud_id=? AND user_id=?";
        String[] selectionArgs = {String.valueOf(user.getUserId()), String.valueOf(EvraBexApp.getSignedInUserId())};
        context.getContentResolver().delete(UserEntry.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    public int updateUserStatus(@NonNull WiSeUser user) {
        String selection = "cloud_id=? AND user_id=?";
        String[] selectionArgs = {String.valueOf(user.getUserId()), String.valueOf(EvraBexApp.getSignedInUserId())};
        ContentValues vals = new ContentValues();
        vals.put("user_status", user.getStatus());
        return context.getContentResolver().update(UserEntry.CONTENT_URI, vals, selection, selectionArgs);
    }

    @Override
    public WiSeUser getUserByKey(long id) {
        // Same last-row-wins loop as getUserByOrganizationId: when at most one row per cloud_id
        // exists for the account, this returns that row, or null when there is none.
        String query = "cloud_id=? AND user_id=?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(EvraBexApp.getSignedInUserId())};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, query, args, null);
        WiSeUser user = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                try {
                    do {
                        user = cursorToUser(cursor);
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            cursor.close();
        }
        return user;
    }
}
