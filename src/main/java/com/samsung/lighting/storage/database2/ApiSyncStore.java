/*
 * Keeps one last-synced-time string per API id in the server sync table, reached through the
 * content resolver. putSetting updates the row for the id and inserts a new one only when no row
 * matched. getSetting reads the value back and gives "0" when there is none.
 */
package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.lighting.storage.contract.ServerSyncContract.ServerSyncEntry;
import com.samsung.lighting.storage.repository.WiSeSettingDao;

/**
 * Stores and restores the last synced time of an API command
 */

public final class ApiSyncStore implements WiSeSettingDao {
    private final String TAG = ApiSyncStore.class.getSimpleName();

    private Context context;


    public ApiSyncStore(Context context) {
        this.context = context;

    }

    @Override
    public synchronized long putSetting(int apiId, String lastSyncedTime) {
        long rowId = 0;
        String selection = "api_id=?";
        String[] selectionArgs = {String.valueOf(apiId)};
        ContentValues values = new ContentValues();
        values.put("last_synced_time", lastSyncedTime);
        rowId = context.getContentResolver().update(ServerSyncEntry.getContentUri(), values, selection, selectionArgs);
        if (rowId <= 0) {
            values.put("api_id", apiId);
            Uri uri = context.getContentResolver().insert(ServerSyncEntry.getContentUri(), values);
            rowId = Long.parseLong(uri.getLastPathSegment());
        }
        return rowId;
    }

    @Override
    public synchronized String getSetting(int apiId) {
        // Stays "0" when the cursor is null or no row has this api id.
        String value = "0";
        String[] pieces = ServerSyncEntry.PROJECTION;
        String selection = "api_id=?";
        String[] selectionArgs = {String.valueOf(apiId)};
        Cursor cursor = context.getContentResolver().query(ServerSyncEntry.CONTENT_URI, pieces, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("last_synced_time"));
                }
                cursor.close();
            } finally {
                cursor.close();
            }
        }
        return value;
    }
}
