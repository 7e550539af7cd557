package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The SQL contract table for storing the Property/Last Operation of the devices
 */

public final class WisePropertyContract implements ProviderContract {

    public static final int VERSION = 22;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/tbl_wise_property";
    /**
     * Every contract here parses this same authority, and each table URI is built from it, so the
     * string must change in all of them together.
     */
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);
    // Empty private constructor, we don't want to create instance of this class.
    private WisePropertyContract() {}


    /*
    * Inner Class for the tbl_wise_property to implement the base column of the provider
     */
    public static abstract  class PropertyEntry implements TableColumns {
        //Constant value for the Table name
        public static final String TABLE_NAME = "tbl_wise_property";

        //Constant value for the columns of the Table
        public static final String UNIQUE_ID = "unique_id";
        public static final String CATEGORY = "category";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final  String OPTIONAL_PARAM = "optional_param";

        //Constant Value for Content URI referring to the property Table
        public static final Uri CONTENT_URI = WisePropertyContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        // Constant value for the quick query all for the property Table
        public static String[] PROJECTION =
                {"_id",UNIQUE_ID,CATEGORY,KEY,VALUE,OPTIONAL_PARAM};

        /**
         * Returns the Complete property Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the property object id.
         * @return A Uri in the format content://DataBaseProvider/tbl_wise_property/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 42 gives .../tbl_wise_property/42.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // appendPath encodes its argument as one segment, so "a/b" becomes a/b with the slash
            // encoded rather than two levels.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }


    }



}
