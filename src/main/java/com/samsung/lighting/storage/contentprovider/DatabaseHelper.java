/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper. On first creation it builds
 * each table from DatabaseSchema; on upgrade it drops tables and rebuilds them. It also keeps an
 * atomic counter that the provider raises and lowers to decide when closing the connection is
 * allowed.
 */
package com.samsung.lighting.storage.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.lighting.storage.schema.DatabaseSchema;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This database helper handles database creation and upgrading for versions.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Counts callers that have opened the database through the provider. The helper only stores
     * the count and does not close anything itself when the count reaches zero.
     */
    private AtomicInteger openCount = new AtomicInteger(0);

    DatabaseHelper(Context context) {
        // Version 56: when an existing file has a lower version, onUpgrade runs on the first open.
        // The null cursor factory selects the default cursors.
        super(context, "BridgeluxLightingApp.db" , null, 56);
    }

    public void acquire() {
        openCount.incrementAndGet();
    }

    public void release() {
        openCount.decrementAndGet();
    }

    public int getOpenCount() {
        return openCount.get();
    }

    /**
     * Closes the helper's connection when the object is garbage-collected, before the superclass
     * cleanup runs.
     */
    @Override protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE statement comes from the DatabaseSchema singleton, keyed by table name, and
        // they run in the order listed.
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_device"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_group"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_group_link"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_organization"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_schedule"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_sensor_link"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_server_sync"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_user"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_operation"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_schedule_association"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_gallery"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_listened_beacon"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_library_beacon"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_configured_beacon"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_property"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_user_org_association"));
        db.execSQL(DatabaseSchema.getInstance().getTableSql("tbl_wise_user_org_permission"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are discarded rather than migrated. Each listed table is dropped and
        // onCreate rebuilds the schema, whatever oldVersion and newVersion are.
        db.execSQL("drop table if exists " + "tbl_wise_device");
        db.execSQL("drop table if exists " + "tbl_wise_group");
        db.execSQL("drop table if exists " + "tbl_wise_group_link");
        db.execSQL("drop table if exists " + "tbl_wise_organization");
        db.execSQL("drop table if exists " + "tbl_wise_schedule");
        db.execSQL("drop table if exists " + "tbl_wise_sensor_link");
        db.execSQL("drop table if exists " + "tbl_wise_server_sync");
        db.execSQL("drop table if exists " + "tbl_wise_user");
        db.execSQL("drop table if exists " + "tbl_wise_operation");
        db.execSQL("drop table if exists " + "tbl_wise_schedule_association");
        db.execSQL("drop table if exists " + "tbl_wise_gallery");
        db.execSQL("drop table if exists " + "tbl_listened_beacon");
        db.execSQL("drop table if exists " + "tbl_configured_beacon");
        db.execSQL("drop table if exists " + "tbl_library_beacon");
        db.execSQL("drop table if exists " + "tbl_wise_property");
        // Recreate database
        onCreate(db);
    }
}
