/*
 * Provides the content-provider contract for the group table: column-name constants, URIs and a
 * projection. The outer class cannot be instantiated and offers an item MIME string and
 * getItemUri, which builds a row URI by string concatenation. The nested table class builds
 * CONTENT_URI through Uri.Builder and derives its id and path URIs from it. For a plain numeric
 * id, getItemUri and getUriForId produce the same URI.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * This entity synchronize with Database on Group items
 */
public final class WiSeGroupContract implements ProviderContract {


    public static final int tableVersion = 11;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Uses the item MIME base, giving vnd.android.cursor.item/{authority}/tbl_wise_group. The
     * table name is a literal that must stay equal to WiSeGroupTable.tableName.
     */
    public final static String contentType = cursorItemBase + pathSeparator + authority + pathSeparator
            + "tbl_wise_group";

    private WiSeGroupContract() {
    }

    /**
     * The authority in this URI is the provider's. The id is concatenated without encoding.
     */
    public static Uri getItemUri(String id) {
        return Uri.parse(scheme + authority + pathSeparator
                + "tbl_wise_group" + pathSeparator + id);
    }

    /**
     * Static namespace for the group table's column names. _ID comes through TableColumns.
     */
    public static abstract class WiSeGroupTable implements TableColumns {


        public final static String tableName = "tbl_wise_group";

        public final static String cloudId = "cloud_id";

        public final static String meshId = "mesh_id";

        public final static String name = "name";

        public final static String groupIconId = "group_icon_id";

        public final static String sequenceNumber = "sequence_number";

        public final static String groupType = "group_type";

        public final static String status = "status";

        public final static String rgColor = "rg_color";

        public final static String intensity = "intensity";

        public final static String warmCool = "warm_cool";

        public final static String direction = "direction";

        public final static String fanSpeed = "fan_speed";

        public final static String brightness = "brightness";

        public final static String doOperationId = "do_operation_id";

        public final static String controlElement = "control_element";

        public final static String cloudIconUrl = "cloud_icon_url";

        public final static String localIconUrl = "local_icon_url";

        public final static String networkId = "network_id";

        /**
         * Stored as network_Key with a capital K, while the device and organization tables use
         * network_key, so always read the name from this constant.
         */
        public final static String networkKey = "network_Key";

        public final static String organizationId = "organization_id";

        public final static String createdTimestamp = "created_timestamp";

        public final static String updatedTimestamp = "updated_timestamp";

        public final static String syncStatus = "sync_status";

        public final static String offlinePriority = "offline_priority";

        public final static String errorCode = "error_code";

        public final static Uri CONTENT_URI = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            // Returns a fresh Uri that equals CONTENT_URI.
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            // Adds the id as the final segment of CONTENT_URI.
            return ContentUris.withAppendedId(CONTENT_URI, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as one segment, so slashes in it do not create extra segments.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }

        /**
         * Queries given this array return _ID first and then these columns in this order;
         * index-based cursor reads rely on that order.
         */
        public static String[] projection = {
                _ID,
                cloudId,
                meshId,
                name,
                groupIconId,
                sequenceNumber,
                groupType,
                status,
                rgColor,
                intensity,
                warmCool,
                direction,
                fanSpeed,
                brightness,
                doOperationId,
                controlElement,
                cloudIconUrl,
                localIconUrl,
                networkId,
                networkKey,
                organizationId,
                createdTimestamp,
                updatedTimestamp,
                syncStatus,
                offlinePriority,
                errorCode
        };

    }

}
