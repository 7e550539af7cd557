package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The SQL contract table for storing all the last synced time of each activities.
 * One row for each activity.
 */
public  final class ServerSyncContract{
    //Database Version
    public static final int VERSION = 16;
    //The uniquely identifying content type for the entire table
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + ProviderContract.authority + "/tbl_wise_server_sync";
    // The base content uri of the data provider
    private static final Uri CONTENT_URI = Uri.parse(ProviderContract.scheme + ProviderContract.authority);

    // Empty private constructor, we don't want to create instance of this class.
    private ServerSyncContract() {}

    /**
     * Inner class for the tbl_wise_server_sync table to implement the base column
     */
    public static abstract class ServerSyncEntry implements TableColumns {

        //Constant value for the Table name
        public static final String TABLE_NAME = "tbl_wise_server_sync";
        //Constant value for the columns of the Table
        public static final String API_ID = "api_id";
        /**
         * The table has two columns besides _id: API_ID names the activity and this column holds
         * its time.
         */
        public static final String LAST_SYNCED_TIME = "last_synced_time";


        //Constant Value for Content URI referring to the server sync Table
        public static final Uri CONTENT_URI = ServerSyncContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        // Constant value for the quick query all static fields of Table
        public static String[] PROJECTION={"_id",API_ID,LAST_SYNCED_TIME};


        /**
         * Returns the Complete server sync Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the server sync object id.
         * @return A Uri in the format content://DATA_PROVIDER_BASE_URI/tbl_wise_server_sync/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 9 gives .../tbl_wise_server_sync/9.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */

        public static Uri getUriForPath(String path){
            // appendPath encodes path as a single segment under tbl_wise_server_sync.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }



    }



}
