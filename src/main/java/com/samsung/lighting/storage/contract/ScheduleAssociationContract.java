package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/*
 * The SQL contract table for storing the association between schedule and device/scene
 */

public class ScheduleAssociationContract implements ProviderContract{
    public static final int VERSION = 20;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/tbl_wise_schedule_association";

    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);
    // Empty private constructor
    private ScheduleAssociationContract() {}

    /**
     * Inner class for the tbl_wise_schedule_association to implement the base column
     */
    public static abstract class ScheduleAssociationEntry implements TableColumns {
        // The table name
        public static final String TABLE_NAME = "tbl_wise_schedule_association";

        // The table columns
        public static final String SCHEDULE_CLOUD_ID = "schedule_cloud_id";
        /**
         * These column names are the same as those in tbl_wise_schedule (schedule_cloud_id,
         * schedule_mesh_id and so on), so a query joining both tables must qualify them with the
         * table name.
         */
        public static final String SCHEDULE_MESH_ID = "schedule_mesh_id";
        public static final String SCHEDULE_DEVICE_MESH_ID = "schedule_device_mesh_id";
        public static final String SCHEDULE_DEVICE_CLOUD_ID = "schedule_device_cloud_id";
        public static final String SCHEDULE_SCENE_MESH_ID = "schedule_scene_mesh_id";
        public static final String SCHEDULE_SCENE_CLOUD_ID = "schedule_scene_cloud_id";
        public static final String SCHEDULE_ORGANIZATION_CLOUD_ID = "schedule_organization_cloud_id";
        /**
         * The bookkeeping columns share their names with the schedule, user and user organization
         * association tables.
         */
        public static final String CREATED_TIMESTAMP = "created_timestamp";
        public static final String UPDATED_TIMESTAMP = "updated_timestamp";
        public static final String SYNC_STATUS = "sync_status";
        public static final String OFFLINE_PRIORITY = "offline_priority";
        public static final String SCHEDULE_ERROR_CODE = "schedule_error_code";
        public static final String SCHEDULE_ACTION = "schedule_action";
        public static final String IS_PENDING = "is_pending";


        //Constant Value for Content URI referring to the schedule association Table
        public static final Uri CONTENT_URI = ScheduleAssociationContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        // Constant value for the quick query all for the schedule association
        public static String[] PROJECTION = {"_id",SCHEDULE_CLOUD_ID,SCHEDULE_MESH_ID,SCHEDULE_SCENE_MESH_ID,
                SCHEDULE_SCENE_CLOUD_ID,SCHEDULE_DEVICE_CLOUD_ID,SCHEDULE_DEVICE_MESH_ID,SCHEDULE_ORGANIZATION_CLOUD_ID,
                CREATED_TIMESTAMP,UPDATED_TIMESTAMP,SYNC_STATUS,OFFLINE_PRIORITY,SCHEDULE_ERROR_CODE,SCHEDULE_ACTION,IS_PENDING};
        /**
         * Returns the complete schedule association Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }
        /**
         * Return the Content URI with _id appended to the end.
         * @param id This is the schedule association object id.
         * @return A Uri in the format content://DATA_PROVIDER_BASE_URI/tbl_wise_schedule_association/ #
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 7 gives .../tbl_wise_schedule_association/7.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // Inside the entry, CONTENT_URI already means this table URI and not the outer base
            // URI. The segment is encoded, so "a/b" stays one segment.
            return ScheduleAssociationEntry.CONTENT_URI.buildUpon().appendPath(path).build();
        }
    }
}
