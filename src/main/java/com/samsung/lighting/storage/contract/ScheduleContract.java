package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The SQL contract table for storing the Schedule Details
 */

public final class ScheduleContract implements ProviderContract {

    public static final int VERSION = 14;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/" + ScheduleEntry.TABLE_NAME;
    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);
    // Empty private constructor, we don't want to create instance of this class.
    private ScheduleContract() {}



    /**
     * Inner class for the tbl_wise_schedule to implement the base column
     */
    public static abstract class ScheduleEntry implements TableColumns {
        public static final String TABLE_NAME = "tbl_wise_schedule";

        /**
         * Several of these names also exist in tbl_wise_schedule_association, so joined queries
         * need table-qualified column names.
         */
        public static final String SCHEDULE_CLOUD_ID = "schedule_cloud_id";
        public static final String SCHEDULE_MESH_ID = "schedule_mesh_id";
        public static final String SCHEDULE_DEVICE_CLOUD_ID = "schedule_device_cloud_id";
        public static final String SCHEDULE_DEVICE_UUID = "schedule_device_uuid";
        public static final String SCHEDULE_NAME = "schedule_name";
        public static final String SCHEDULE_SCENE_MESH_ID = "schedule_scene_mesh_id";
        public static final String SCHEDULE_SCENE_CLOUD_ID = "schedule_scene_cloud_id";
        public static final String SCHEDULE_ORGANIZATION_CLOUD_ID = "schedule_organization_cloud_id";
        public static final String SCHEDULE_TIME = "schedule_time";
        public static final String SCHEDULE_EXPIRY_TIME = "schedule_expiry_time";
        public static final String RECURRENCE_TYPE = "recurrence_type";
        public static final String WEEK_DAY_RECURRENCE= "week_day_recurrence";
        public static final String ENABLE_STATUS = "enable_status";
        public static final String CATEGORY = "category";
        public static final String INTENSITY = "intensity";
        public static final String WARMCOOL = "warmcool";
        public static final String RGB = "rgb";
        public static final String SPEED = "speed";
        public static final String DIRECTION = "direction";
        public static final String ERROR_STATUS = "error_status";

        public static final String CLOUD_ICON_URL = "cloud_icon_url";
        public static final String LOCAL_ICON_URL = "local_icon_url";

        /**
         * The bookkeeping names match the unprefixed columns of the association and user tables,
         * unlike the s_ and p_ columns.
         */
        public static final String CREATED_TIMESTAMP = "created_timestamp";
        public static final String UPDATED_TIMESTAMP = "updated_timestamp";
        public static final String SYNC_STATUS = "sync_status";
        public static final String OFFLINE_PRIORITY = "offline_priority";
        public static final String OPERATION_CODE = "operation_code";
        public static final String ERROR_CODE = "error_code";


        //Constant Value for Content URI referring to the schedule Table
        public static final Uri CONTENT_URI = ScheduleContract.CONTENT_URI.buildUpon()
                .appendPath(TABLE_NAME).build();

        // Constant value for the quick query all for the schedule
        public static String[] PROJECTION =
                {"_id", SCHEDULE_CLOUD_ID, SCHEDULE_MESH_ID, SCHEDULE_SCENE_MESH_ID,
                        SCHEDULE_SCENE_CLOUD_ID, SCHEDULE_NAME,
                        SCHEDULE_DEVICE_CLOUD_ID, SCHEDULE_DEVICE_UUID,
                        SCHEDULE_ORGANIZATION_CLOUD_ID,
                        SCHEDULE_TIME, SCHEDULE_EXPIRY_TIME,RECURRENCE_TYPE,ENABLE_STATUS,WEEK_DAY_RECURRENCE,ERROR_STATUS,
                        CATEGORY,INTENSITY,WARMCOOL,RGB,SPEED,DIRECTION,
                        CLOUD_ICON_URL,LOCAL_ICON_URL,CREATED_TIMESTAMP,
                        UPDATED_TIMESTAMP,SYNC_STATUS,OFFLINE_PRIORITY,
                        OPERATION_CODE,ERROR_CODE};


        /**
         * Returns the Complete schedule Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            // Returns a new Uri equal to CONTENT_URI rather than the constant itself.
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the schedule object id.
         * @return A Uri in the format content://DataBaseProvider/tbl_wise_schedule/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 3 gives .../tbl_wise_schedule/3.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // appendPath encodes its argument as a single segment, so slashes in path do not add
            // levels.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }


    }

}
