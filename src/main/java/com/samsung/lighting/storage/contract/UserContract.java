package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The SQL contract table for storing the User Details
 */

public class UserContract {

    public static final int VERSION = 18;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + ProviderContract.authority + "/tbl_wise_user";
    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(ProviderContract.scheme + ProviderContract.authority);
    // Empty private constructor, we don't want to create instance of this class.
    private UserContract() {}



    /**
     * Inner class for the tbl_wise_user to implement the base column
     */
    public static abstract class UserEntry implements TableColumns {
        /**
         * This string is used both as the SQL table name and as the URI path segment.
         */
        public static final String TABLE_NAME = "tbl_wise_user";

        // Constant Value for the cloud ID
        public static final String CLOUD_ID = "cloud_id";

        public static final String CUSTOMER_CLOUD_ID = "customer_cloud_id";

        //Constant value for the User Basic Details
        public static final String NAME = "name";
        public static final String MAIL_ID = "mail_id";
        public static final String PASSWORD = "password";

        //Constant value for the Users Associated Network
        public static final String ORGANIZATION_ID = "organization_id";
        public static final String NETWORK_ID = "network_id";
        public static final String NETWORK_KEY = "network_key";

        //Constant value for the User Type and User Status
        public static final String USER_TYPE = "user_type";
        public static final String USER_STATUS = "user_status";

        public static final String USER_NAME2 = "user_name2";

        /**
         * These bookkeeping column names are the same as in the schedule and association tables,
         * so joined queries must qualify them.
         */
        public static final String CREATED_TIMESTAMP = "created_timestamp";
        public static final String UPDATED_TIMESTAMP = "updated_timestamp";
        public static final String SYNC_STATUS = "sync_status";
        public static final String OFFLINE_PRIORITY = "offline_priority";
        /**
         * The projection below also lists a user_id column that has no constant here, so renaming
         * that column means editing the string literal.
         */
        public static final String ERROR_CODE = "error_code";


        //Constant Value for Content URI referring to USER Table
        public static final Uri CONTENT_URI = UserContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        // Constant value for the quick query all for the USER
        public static String[] PROJECTION = {"_id", CLOUD_ID,CUSTOMER_CLOUD_ID, NAME, MAIL_ID, ORGANIZATION_ID,PASSWORD,NETWORK_ID,NETWORK_KEY,USER_TYPE,USER_STATUS,USER_NAME2,CREATED_TIMESTAMP,UPDATED_TIMESTAMP,SYNC_STATUS,OFFLINE_PRIORITY,ERROR_CODE,"user_id"};


        /**
         * Returns the Complete USER Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the USER object id.
         * @return A Uri in the format content://DataBaseProvider/tbl_wise_user/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 12 gives .../tbl_wise_user/12.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // appendPath encodes path, so any slash in it stays inside one segment.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }
    }

}
