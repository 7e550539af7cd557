/*
 * Exposes the app's SQLite database through Android's content provider interface, and also offers
 * counted open and close calls for direct use. Insert, query, update and delete each take the
 * first path segment of the URI as the table name and confirm it exists in sqlite_master. They
 * then run the operation on the helper's connection and notify observers of the URI when rows
 * change. The class-wide URI matcher is consulted only by getType. The database field, the
 * initialized flag and the helper's counter together decide when closeDatabase really closes the
 * connection.
 */
package com.samsung.lighting.storage.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.lighting.storage.exception.InvalidTableNameException;

public class AppContentProvider  extends ContentProvider {

    /**
     * Simple class name put in front of every exception message this class throws; it is joined to
     * the message with no separator.
     */
    private final String tag;

    /**
     * Built once and shared by every instance; only getType reads it.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Set once this instance has called acquire on the helper, and cleared when it releases. It
     * keeps repeated openDatabase calls from raising the count more than once.
     */
    private boolean initialized;
    /**
     * Guards writes to the database field, so a close and a reopen on different threads do not
     * interleave their assignments.
     */
    private Object dbLock = new Object();
    /**
     * Code 10 matches the device table path with nothing after it. Every other code needs exactly
     * one more segment after the table name, as in tbl_wise_group/7.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = "com.bridgelux.lighting.android.DataBaseProvider";
        uriMatcher.addURI(authority, "tbl_wise_device", 10);
        uriMatcher.addURI(authority, "tbl_wise_group" + "/*", 11);
        uriMatcher.addURI(authority, "tbl_wise_organization" + "/*", 13);
        uriMatcher.addURI(authority, "tbl_wise_schedule" + "/*", 14);
        uriMatcher.addURI(authority, "tbl_wise_sensor_link" + "/*", 15);
        uriMatcher.addURI(authority, "tbl_wise_server_sync" + "/*", 16);
        uriMatcher.addURI(authority, "tbl_wise_group_link" + "/*", 17);
        uriMatcher.addURI(authority, "tbl_wise_user" + "/*", 18);
        uriMatcher.addURI(authority, "tbl_wise_operation" + "/*", 19);
        uriMatcher.addURI(authority, "tbl_wise_schedule_association" + "/*", 20);
        uriMatcher.addURI(authority,"tbl_wise_property"+"/*",22);
        return uriMatcher;
    }

    /**
     * Used when the system creates the provider; the helper and connection are set up later in
     * onCreate.
     */
    public AppContentProvider() {
        this.tag = AppContentProvider.class.getSimpleName();
    }

    /**
     * Builds the helper and opens a writable connection at once, so the instance can be used
     * directly rather than through a content resolver.
     */
    public AppContentProvider(Context context) {
        synchronized (dbLock) {
            this.tag = AppContentProvider.class.getSimpleName();
            if (dbHelper == null) dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Delegates to openDatabase, so it takes part in the same open count.
     */
    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }
    public boolean isDatabaseOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Releases this instance's count, then closes only if the helper's count is zero. For example,
     * after one openDatabase the count is 1; this call lowers it to 0, ends any open transaction,
     * closes and returns true. A second call finds initialized false, leaves the count at 0, skips
     * the null database and still returns true.
     */
    public boolean closeDatabase() {
        if (initialized) {
            dbHelper.release();
            initialized = false;
        }

        int used = dbHelper.getOpenCount();
        if (used == 0 && database != null) {
            synchronized (dbLock) {
                // An open transaction is ended before closing; ending it without
                // setTransactionSuccessful rolls it back.
                if (database.inTransaction()) database.endTransaction();
                if (database.isOpen()) database.close();
                database = null;
            }
        }

        // Return boolean indicating if database was closed
        return used == 0;
    }

    public SQLiteDatabase openDatabase() {
        // Acquire only on the first open after construction or after a close, so this instance
        // adds at most one to the count.
        if (!initialized) {
            dbHelper.acquire();
        }

        // Reopens when closeDatabase has cleared the field or the connection was closed elsewhere.
        if (database == null || !database.isOpen()) {
            synchronized (dbLock) {
                database = dbHelper.getWritableDatabase();
            }
        }

        initialized = true;
        return database;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Uses the helper's cached writable connection rather than the database field, so it does
        // not depend on openDatabase having been called.
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        if (sqlDB != null) {
            // The table name is checked by tableName. A URI with no path segments fails at get(0)
            // before that check runs.
            rowsDeleted = sqlDB.delete(tableName(sqlDB, uri.getPathSegments().get(0)), selection, selectionArgs);
        }else {
            throw new InvalidTableNameException(tag +"delete: SQLiteDatabase instance is null.");
        }
        // Observers are notified only when at least one row was removed.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Codes 11 and 19 map to single-item MIME types and the other registered codes to
        // directory types.
        switch (uriMatcher.match(uri)) {

            case 10:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_device";
            case 11:
                return "vnd.android.cursor.item/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_group";
            case 17:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_group_link";
            case 13:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_organization";
            case 14:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_schedule";
            case 15:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_sensor_link";
            case 16:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_server_sync";
            case 18:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_user";
            case 19:
                return "vnd.android.cursor.item/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_operation";
            case 20:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_schedule_association";
            case 21:
                return "vnd.android.cursor.item/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_gallery";
            case 22:
                return "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_property";
            // Reached for any path the matcher does not know, such as tbl_wise_group with no
            // segment after it.
            default:
                throw new InvalidTableNameException(tag +"Unknown data uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long rowId = 0;
        if (sqlDB != null && values != null) {
            // SQLiteDatabase.insert returns -1 when the insert fails, and the check below turns
            // that into an exception.
            rowId = sqlDB.insert(tableName(sqlDB, uri.getPathSegments().get(0)), "", values);
        }else {
            throw new InvalidTableNameException(tag +"insert: SQLiteDatabase instance or ContentValues is null.");
        }
        // The returned URI appends the new row id: inserting through .../tbl_wise_user with id 42
        // returns .../tbl_wise_user/42. Observers of the URI as passed in are the ones notified.
        if (rowId > 0) {
            Uri _uri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return _uri;
        }
        throw new InvalidTableNameException(tag +"insert: Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Opening the writable connection here makes the helper create or upgrade the schema as
        // soon as the provider starts.
        dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Only checks that a connection can be opened. The query itself runs on the readable one,
        // which SQLiteOpenHelper returns as the same connection when writing is possible.
        if(dbHelper.getWritableDatabase() == null){
            throw new InvalidTableNameException(tag +"SQLiteDatabase is null");
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase sqLiteDB = dbHelper.getReadableDatabase();
        // Like the other methods, query takes the first path segment as the table name.
        queryBuilder.setTables(tableName(sqLiteDB, uri.getPathSegments().get(0)));
        // No grouping or having clause is applied; projection, selection, arguments and sort order
        // pass through unchanged.
        Cursor cursor = queryBuilder.query(sqLiteDB, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registers the cursor so that a later notifyChange on this URI tells its holder to
            // requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update( @NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        if (sqlDB != null) {
            rowsUpdated = sqlDB.update(tableName(sqlDB, uri.getPathSegments().get(0)), values, selection, selectionArgs);
        }else {
            throw new InvalidTableNameException(tag +"update: SQLiteDatabase instance is null.");
        }
        // As with delete, observers are told only when at least one row changed.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Looks the name up in sqlite_master with a bound argument, so a name is used in SQL only
     * after it matches an existing table. Any existing table passes, including ones the matcher
     * does not list, such as tbl_listened_beacon.
     */
    private String tableName(SQLiteDatabase db, String name) {
        if (name == null || DatabaseUtils.queryNumEntries(db, "sqlite_master",
                "type='table' AND name=?", new String[]{name}) == 0) {
            throw new InvalidTableNameException(tag + "Unknown table: " + name);
        }
        return name;
    }

}
