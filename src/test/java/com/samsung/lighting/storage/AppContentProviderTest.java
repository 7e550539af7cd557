/*
 * Registers AppContentProvider under ProviderContract.authority before each test and goes through
 * the application's ContentResolver. A URI naming an unknown table must throw
 * InvalidTableNameException on both insert and query. An insert into the server sync table must
 * return a row URI under the authority, and a selection query must pick one of two rows.
 * ApiSyncStore must keep the latest value per api id and read "0" for an id never set.
 */
package com.samsung.lighting.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.lighting.storage.contentprovider.AppContentProvider;
import com.samsung.lighting.storage.contract.ProviderContract;
import com.samsung.lighting.storage.contract.ServerSyncContract.ServerSyncEntry;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.exception.InvalidTableNameException;
import com.samsung.lighting.storage.repository.WiSeSettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void registerProvider() {
        // Registering the provider under the authority lets the resolver below reach it.
        Robolectric.buildContentProvider(AppContentProvider.class).create(ProviderContract.authority);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void unknownTableIsRefused() {
        // The URI joins the contract's scheme and authority with a table name that no contract
        // entry defines.
        Uri uri = Uri.parse(ProviderContract.scheme + ProviderContract.authority + "/tbl_no_such_table");
        ContentValues values = new ContentValues();
        values.put("api_id", 1);
        try {
            resolver.insert(uri, values);
            // This fail is reached only if insert returned instead of throwing.
            fail("insert into an unknown table must throw");
        } catch (InvalidTableNameException expected) {
        }
        try {
            resolver.query(uri, null, null, null, null);
            // The query must be refused the same way as the insert.
            fail("query of an unknown table must throw");
        } catch (InvalidTableNameException expected) {
        }
    }

    @Test
    public void insertReturnsRowUriAndQueryFiltersBySelection() {
        ContentValues first = new ContentValues();
        first.put(ServerSyncEntry.API_ID, 10);
        first.put(ServerSyncEntry.LAST_SYNCED_TIME, "100");
        ContentValues second = new ContentValues();
        second.put(ServerSyncEntry.API_ID, 20);
        second.put(ServerSyncEntry.LAST_SYNCED_TIME, "200");

        // Inserting through getContentUri and querying through CONTENT_URI must address the same
        // table for the query to find the row.
        Uri row = resolver.insert(ServerSyncEntry.getContentUri(), first);
        resolver.insert(ServerSyncEntry.getContentUri(), second);
        assertEquals(ProviderContract.authority, row.getAuthority());
        // The row URI's last segment is the new row id, which must be positive.
        long rowId = Long.parseLong(row.getLastPathSegment());
        assertTrue(rowId > 0);

        Cursor cursor = resolver.query(ServerSyncEntry.CONTENT_URI, ServerSyncEntry.PROJECTION,
                "api_id=?", new String[]{"20"}, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("200", cursor.getString(cursor.getColumnIndex(ServerSyncEntry.LAST_SYNCED_TIME)));
        } finally {
            // The cursor is closed in finally so a failed assert does not leave it open.
            cursor.close();
        }
    }

    @Test
    public void syncTimeStoreKeepsOneRowPerApi() {
        WiSeSettingDao store = new ApiSyncStore(RuntimeEnvironment.getApplication());
        // An api id with no row reads as the string "0".
        assertEquals("0", store.getSetting(230));
        store.putSetting(230, "1500");
        // The second put for 230 replaces the first, so a read returns "1700".
        store.putSetting(230, "1700");
        assertEquals("1700", store.getSetting(230));
        // 210 was never set and still reads "0", so values are kept per api id.
        assertEquals("0", store.getSetting(210));
    }
}
