package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The SQL contract table for storing the Association between the User and Organization
 */

public class UserOrgAssociationContract implements ProviderContract {

    public static final int VERSION = 22;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/tbl_wise_user_org_association";
    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);
    // Empty private constructor, we don't want to create instance of this class.
    private UserOrgAssociationContract() {}



    /**
     * Inner class for the tbl_wise_user_org_association to implement the base column
     */
    public static abstract class UserOrgAssociationEntry implements TableColumns {
        /**
         * Appended to the shared authority to form the URI for this table.
         */
        public static final String TABLE_NAME = "tbl_wise_user_org_association";

        //The Cloud Id of the Organization to which the user mapped
        public static final String ORG_CLOUD_ID = "org_cloud_id";

        //The Cloud Id of the User to which the organization mapped
        public static final String USER_CLOUD_ID = "user_cloud_id";

        //The Permission Id that the User has for the association ORGID-USER MAPPING
        public static final String PERMISSION = "permission";

        /**
         * These names are the same as the bookkeeping columns of the schedule association and user
         * tables.
         */
        public static final String CREATED_TIMESTAMP = "created_timestamp";
        public static final String UPDATED_TIMESTAMP = "updated_timestamp";
        public static final String SYNC_STATUS = "sync_status";
        public static final String OFFLINE_PRIORITY = "offline_priority";
        /**
         * The name is the same as the schedule_error_code column of tbl_wise_schedule_association.
         * The projection below also lists a literal user_id column that has no constant here.
         */
        public static final String SCHEDULE_ERROR_CODE = "schedule_error_code";


        //Constant Value for Content URI referring to the user organization association Table
        public static final Uri CONTENT_URI = UserOrgAssociationContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        // Constant value for the quick query all for the user organization association
        public static String[] PROJECTION = {"_id", ORG_CLOUD_ID, USER_CLOUD_ID, PERMISSION,CREATED_TIMESTAMP,UPDATED_TIMESTAMP,SYNC_STATUS,OFFLINE_PRIORITY,SCHEDULE_ERROR_CODE,"user_id"};


        /**
         * Returns the Complete user organization association Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            // Returns a new Uri equal to CONTENT_URI rather than the constant itself.
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the user organization association object id.
         * @return A Uri in the format content://DataBaseProvider/tbl_wise_user_org_association/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 4 gives .../tbl_wise_user_org_association/4.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // appendPath encodes path as one segment under the table URI.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }
    }
}
