package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for tbl_wise_sensor_link. Every column carries an s_ prefix, so names such as
 * s_sync_status stay distinct from the unprefixed sync_status of other tables when their cursors
 * are joined.
 */
public final class SensorLinkContract implements ProviderContract{

    public static final int VERSION = 15;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/tbl_wise_sensor_link";

    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);

    // Empty private constructor, we don't want to create instance of this class.
    private SensorLinkContract() {}


    /**
     * Inner class for the tbl_wise_sensor_link to implement the base column
     */
    public static abstract class SensorLinkEntry implements TableColumns {

        // The table name
        public static final String TABLE_NAME = "tbl_wise_sensor_link";

        //Unique ID of the Sensor Link
        public static final String S_CLOUD_ID = "s_cloud_id";
        /**
         * A link is stored with both a cloud id and a mesh id, and its group and device likewise
         * have one column of each kind.
         */
        public static final String S_MESH_ID = "s_mesh_id";

        // The Group CLOUD ID for which the link is associated
        public static final String S_GROUP_CLOUD_ID = "s_group_cloud_id";
        public static final String S_GROUP_MESH_ID = "s_group_mesh_id";

        // The Device CLOUD ID for which the link is associated
        public static final String S_DEVICE_CLOUD_ID = "s_device_cloud_id";
        public static final String S_DEVICE_MESH_ID = "s_device_mesh_id";

        // The Organization ID under which the group or device is present
        public static final String S_ORGANIZATION_ID = "s_organization_id";

        //The Type of the Group
        public static final String S_GROUP_TYPE = "s_group_type";

        //The element of the device
        public static final String S_ELEMENT = "s_element";
        public static final String S_CONTROL_ELEMENT = "s_control_element";
        public static final String S_TRIGGER_PRIORITY = "s_trigger_priority";

        //Either Group or Device
        public static final String S_GROUP_OR_DEVICE = "s_group_or_device";

        // The type of the link
        public static final String S_LINK_TYPE = "s_link_type";

        //The Error Status of the sensor link
        public static final String S_ERROR_STATUS = "s_error_status";

        //The time stamp when the sensor link is created and modified
        public static final String S_CREATED_TIMESTAMP = "s_created_timestamp";
        /**
         * Each column keeps the s_ prefix. A new column without it could clash with the same name
         * in another table.
         */
        public static final String S_UPDATED_TIMESTAMP = "s_updated_timestamp";

        //SYNC STATUS
        public static final String S_SYNC_STATUS = "s_sync_status";
        public static final String S_OFFLINE_PRIORITY = "s_offline_priority";
        public static final String S_ERROR_CODE = "s_error_code";

        //Constant Value for Content URI referring to SENSOR LINK Table
        public static final Uri CONTENT_URI = SensorLinkContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        // Constant value for the quick query all for the SENSOR_LINK
        public static String[] PROJECTION =
                {"_id",S_CLOUD_ID,S_MESH_ID,S_GROUP_CLOUD_ID,S_GROUP_MESH_ID,S_DEVICE_CLOUD_ID,S_DEVICE_MESH_ID,
                        S_ORGANIZATION_ID,S_GROUP_TYPE,S_ELEMENT,S_CONTROL_ELEMENT,S_TRIGGER_PRIORITY,S_GROUP_OR_DEVICE,
                        S_LINK_TYPE,S_ERROR_STATUS,
                        S_CREATED_TIMESTAMP,S_UPDATED_TIMESTAMP,S_SYNC_STATUS,S_OFFLINE_PRIORITY,S_ERROR_CODE};


        /**
         * Returns the Complete SENSOR LINK Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         * @param id This is the SENSOR LINK object id.
         * @return A Uri in the format content://DATA_PROVIDER_BASE_URI/tbl_wise_sensor_link/ #
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 5 gives .../tbl_wise_sensor_link/5.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // The path is encoded as one segment and added after tbl_wise_sensor_link.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }
    }


}
