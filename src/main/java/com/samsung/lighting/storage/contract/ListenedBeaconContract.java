/*
 * Describes the listened-beacon table for the content provider: the table name, the column-name
 * constants, content URIs and a default projection. As in the sibling beacon contracts, contentUri
 * is the base URI plus the table name, and the id and path helpers extend it.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

public class ListenedBeaconContract implements ProviderContract {

    public static final int tableVersion = 20;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Evaluates to vnd.android.cursor.dir/{authority}/tbl_listened_beacon.
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + ListenedBeaconTable.tableName;

    public static abstract class ListenedBeaconTable implements TableColumns {
        public final static String tableName = "tbl_listened_beacon";
        /**
         * Spelled beacon_cloud_Id here but beacon_cloudId in the library-beacon table, so code
         * shared between the two tables must use each contract's own constant.
         */
        public final static String beaconCloudId="beacon_cloud_Id";
        public final static String deviceCloudId="device_cloud_id";
        public final static String action="action";
        public final static String uuid="uuid";
        public final static String majorId="major_id";
        public final static String minorId="minor_id";
        public final static String txPower="tx_power";
        public final static String prefix="prefix";
        public final static String advInterval="adv_interval";
        public final static String beaconStatus="beacon_status";
        public final static String deviceBeaconId="device_beacon_id";
        public final static String beaconMeshId="beacon_mesh_Id";
        public final static String deviceUuid="device_uuid";
        public final static String deviceMeshId="device_mesh_Id";
        public final static String subOrgId="sub_org_id";
        public final static String syncStatus="sync_status";
        public final static String offlinePriority="offline_priority";
        public final static String createdTime="created_time";
        public final static String updatedTime="updated_time";
        public final static String errorCode="error_code";


        public static final Uri contentUri = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            return contentUri.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(contentUri, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as a single segment, so "x/y" arrives as x%2Fy.
            return contentUri.buildUpon().appendPath(path).build();
        }

        /**
         * Fixes the cursor column order for queries that pass it, with _ID first. offlinePriority
         * and syncStatus come before the timestamps, and subOrgId and errorCode come at the end.
         */
        public static String[] projection={
                _ID,
                beaconCloudId,
                deviceCloudId,
                action,
                uuid,
                majorId,
                minorId,
                txPower,
                prefix,
                advInterval,
                beaconStatus,
                deviceBeaconId,
                beaconMeshId,
                deviceUuid,
                deviceMeshId,
                offlinePriority,
                syncStatus,
                createdTime,
                updatedTime,
                subOrgId,
                errorCode

        };
    }
}
