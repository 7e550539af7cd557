package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * This entity is  Data base entity
 */
public final class WiSeGroupLinkContract implements ProviderContract {


    public final static int tableVersion = 17;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Example:
     * "vnd.android.cursor.dir/com.bridgelux.lighting.android.DataBaseProvider/tbl_wise_group_link".
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + WiSeGroupLinkTable.tableName;


    /**
     * Holds only constants and the nested table type, so it is never instantiated.
     */
    private WiSeGroupLinkContract() {
    }

    /**
     * Each row holds a group's cloud and mesh ids beside a device's cloud and mesh ids, plus
     * per-link control columns.
     */
    public static abstract class WiSeGroupLinkTable implements TableColumns {


        //The table name which is referred in every database try to get, insert, update, delete
        public final static String tableName = "tbl_wise_group_link";

        public final static String groupAssGroupCloudId = "group_ass_group_cloud_id";

        public final static String groupAssGroupMeshId = "group_ass_group_mesh_id";

        public final static String groupAssDeviceCloudId = "group_ass_device_cloud_id";

        public final static String groupAssDeviceMeshId = "group_ass_device_mesh_id";

        public final static String groupType = "group_type";

        public final static String groupAssOrganizationId = "group_ass_organization_id";

        public final static String groupAssErrorStatus = "group_ass_error_status";

        public final static String groupAssLinkType = "group_ass_link_type";

        //used for columnName for controlElement
        public final static String controlElement = "control_element";

        //used for columnName for status
        public final static String status = "status";

        //used for columnName for rgColor
        public final static String rgColor = "rg_color";

        //used for columnName for intensity(Brightness))
        public final static String intensity = "intensity";

        //used for columnName for warmCool
        public final static String warmCool = "warm_cool";

        //used for columnName for direction
        public final static String direction = "direction";

        //used for columnName for fanSpeed
        public final static String fanSpeed = "fan_speed";

        //used for columnName for operation Id
        public final static String doOperationId = "do_operation_id";

        //used for columnName for customEnabled
        public final static String customEnabled = "custom_enabled";

        //used for columnName for groupAssCreatedTimestamp
        public final static String groupAssCreatedTimestamp = "group_ass_created_timestamp";

        //used for columnName for groupAssUPdatedTimestamp
        public final static String groupAssUpdatedTimestamp = "group_ass_updated_timestamp";

        //used for columnName for groupAssSyncStatus
        public final static String groupAssSyncStatus = "group_ass_sync_status";

        //used for columnName for groupAssOfflinePriority
        public final static String groupAssOfflinePriority = "group_ass_offline_priority";

        //used for columnName for error code
        public final static String errorCode = "error_code";

        //content uri of the table
        public static final Uri contentUri = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri buildUri() {
            // Returns a fresh Uri that equals contentUri.
            return contentUri.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            // Example: id 7 gives ".../tbl_wise_group_link/7".
            return ContentUris.withAppendedId(contentUri, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as one segment.
            return contentUri.buildUpon().appendPath(path).build();
        }

        /**
         * Follows the declaration order with _ID first, so cursor indices line up with the field
         * list above.
         */
        public static String[] projection = {
                _ID,
                groupAssGroupCloudId,
                groupAssGroupMeshId,
                groupAssDeviceCloudId,
                groupAssDeviceMeshId,
                groupType,
                groupAssOrganizationId,
                groupAssErrorStatus,
                groupAssLinkType,
                controlElement,
                status,
                rgColor,
                intensity,
                warmCool,
                direction,
                fanSpeed,
                doOperationId,
                customEnabled,
                groupAssCreatedTimestamp,
                groupAssUpdatedTimestamp,
                groupAssSyncStatus,
                groupAssOfflinePriority,
                errorCode
        };

    }

}
