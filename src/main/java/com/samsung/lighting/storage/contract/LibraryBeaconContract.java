/*
 * Describes the library-beacon table for the content provider: its name, column-name constants,
 * content URIs and the default query projection. A base URI built from scheme and authority is
 * extended by the table name into contentUri. The id and path helpers then build on contentUri, so
 * the table segment is fixed in one place.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

public class LibraryBeaconContract implements ProviderContract {

    public static final int tableVersion = 19;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Evaluates to vnd.android.cursor.dir/{authority}/tbl_library_beacon.
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + LibraryBeaconTable.tableName;

    public static abstract class LibraryBeaconTable implements TableColumns {
        public final static String tableName = "tbl_library_beacon";
        /**
         * Several stored names here mix cases (TableNonConnectableInfo_id, beacon_cloudId,
         * beacon_mesh_Id, sub_org_Id, device_mesh_Id). Statements must take them from these
         * constants rather than retyping them from another table's contract.
         */
        public final static String tableNonConnectableInfoId="TableNonConnectableInfo_id";
        public final static String majorId="major_id";
        public final static String minorId="minor_id";
        public final static String txPower="tx_power";
        public final static String rssi="rssi";
        public final static String uuid="uuid";
        public final static String prefix="prefix";
        public final static String deviceUuid="device_uuid";
        public final static String beaconCloudId="beacon_cloudId";
        public final static String beaconMeshId="beacon_mesh_Id";
        public final static String deviceBeaconName="device_beacon_name";
        public final static String date="date";
        public final static String beaconData="beacon_data";
        public final static String syncStatus="sync_status";
        public final static String offlinePriority="offline_priority";
        public final static String errorCode="error_code";
        public final static String subOrgId="sub_org_Id";
        public final static String createdTime="created_time";
        public final static String updatedTime="updated_time";
        public final static String deviceMeshId="device_mesh_Id";

        public static final Uri contentUri = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            return contentUri.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(contentUri, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as one segment, so a slash inside it does not add a segment.
            return contentUri.buildUpon().appendPath(path).build();
        }


        /**
         * A cursor from this projection has _ID first, followed by these columns in this order.
         * offlinePriority and syncStatus come before the timestamps, and subOrgId and errorCode
         * come last.
         */
        public static String[] projection={
                _ID,
                tableNonConnectableInfoId,
                majorId,
                minorId,
                txPower,
                rssi,
                uuid,
                prefix,
                deviceUuid,
                beaconCloudId,
                beaconMeshId,
                deviceBeaconName,
                date,
                beaconData,
                offlinePriority,
                syncStatus,
                createdTime,
                updatedTime,
                deviceMeshId,
                subOrgId,
                errorCode

        };
    }

}
