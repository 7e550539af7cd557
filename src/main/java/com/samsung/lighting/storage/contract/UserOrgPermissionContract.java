package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.lighting.user.model.UserGroup;

/**
 * The SQL contract table for storing the Permission Details of the user organization
 */

public class UserOrgPermissionContract implements ProviderContract {

    public static final int VERSION = 24;
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/" + authority + "/tbl_wise_user_org_permission";
    // The base content uri "content:DATA_PROVIDER_BASE_URI"
    private static final Uri CONTENT_URI = Uri.parse(scheme + authority);
    // Empty private constructor, we don't want to create instance of this class.
    private UserOrgPermissionContract() {}




    /**
     * Inner class for the tbl_wise_user_org_permission to implement the base column
     */
    public static abstract class UserOrgPermissionEntry implements TableColumns {
        /**
         * Appended to the shared authority to form the URI for this table. The p_ prefix on every
         * column keeps its names apart from ORG_CLOUD_ID and USER_CLOUD_ID in the association
         * table.
         */
        public static final String TABLE_NAME = "tbl_wise_user_org_permission";

        //The Cloud Id of the Organization to which the user mapped
        public static final String P_ORG_CLOUD_ID = "p_org_cloud_id";

        //The Cloud Id of the User to which the organization mapped
        public static final String P_USER_CLOUD_ID = "p_user_cloud_id";

        //The Default Permission Id that the User has for the association ORGID-USER MAPPING
        public static final String P_DEFAULT_PERMISSION = "p_default_permission";

        //The Permission Id that the User has for the association ORGID-USER MAPPING
        public static final String P_PERMISSION = "p_permission";

        //The Permission INDEX Id that the User has for the association ORGID-USER MAPPING
        public static final String P_PERMISSION_INDEX = "p_permission_index";

        public static final String P_CREATED_TIMESTAMP = "p_created_timestamp";
        public static final String P_UPDATED_TIMESTAMP = "p_updated_timestamp";
        public static final String P_SYNC_STATUS = "p_sync_status";
        public static final String P_OFFLINE_PRIORITY = "p_offline_priority";
        /**
         * The projection below also names a literal user_id column with no p_ prefix and no
         * constant.
         */
        public static final String P_ERROR_CODE = "p_error_code";


        //Constant Value for Content URI referring to the user organization permission Table
        public static final Uri CONTENT_URI = UserOrgPermissionContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
        // Constant value for the quick query all for the user organization permission
        public static String[] PROJECTION = {"_id", P_ORG_CLOUD_ID, P_USER_CLOUD_ID, P_DEFAULT_PERMISSION,P_PERMISSION,P_PERMISSION_INDEX,P_CREATED_TIMESTAMP,P_UPDATED_TIMESTAMP,P_SYNC_STATUS,P_OFFLINE_PRIORITY,P_ERROR_CODE,"user_id"};


        /**
         * Returns the Complete user organization permission Content URI with the Table Appended
         * @return {@link Uri Content URI}
         */
        public static Uri getContentUri(){
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Return the Content URI with _id appended to the end.
         *
         * @param id This is the user organization permission object id.
         * @return A Uri in the format content://DataBaseProvider/tbl_wise_user_org_permission/#
         */
        public static Uri getUriForId(long id) {
            // The id becomes the last path segment: 8 gives .../tbl_wise_user_org_permission/8.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the content URI with a String appended at the end.It helps if we want to create any custom content URI.
         * @param path the path segment to append
         * @return the content URI with the path appended
         */
        public static Uri getUriForPath(String path){
            // appendPath encodes path as a single segment.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }
    }

    /**
     * Fills a UserGroup with the permission read from the cursor's current row
     * @param cursor cursor positioned on a permission row
     * @return UserGroup
     */
    public static UserGroup permissionFromCursor(@NonNull Cursor cursor) {
        UserGroup userGroup = new UserGroup();
        // The column is found by name, so the cursor only needs a p_permission column and its
        // position in the projection does not matter. The cursor must already be on a row.
        String permissionId = cursor.getString(cursor.getColumnIndex(UserOrgPermissionEntry.P_PERMISSION));
        // A null or blank value leaves the id as the new UserGroup has it. The trim is used only
        // for this check, so parseLong receives the stored string, and " 12" or "abc" throws
        // NumberFormatException.
        if(permissionId != null && permissionId.trim().length() > 0)
            userGroup.setId(Long.parseLong(permissionId));

        // Only the id comes from the cursor; no other UserGroup field is set here.
        return userGroup;
    }

}
