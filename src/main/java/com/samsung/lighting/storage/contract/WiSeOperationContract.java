/*
 * Holds the content-provider contract for the operation table: column-name constants, URIs in two
 * forms and a five-column projection. getItemUri concatenates and parses strings, while the nested
 * class builds its URIs from CONTENT_URI with Uri.Builder.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * This will provide the Contract for entity Associated with Operation
 */
public class WiSeOperationContract implements ProviderContract {

    public static final int tableVersion = 19;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Evaluates to vnd.android.cursor.item/{authority}/tbl_wise_operation.
     */
    public final static String contentType = cursorItemBase + pathSeparator + authority + pathSeparator
            + "tbl_wise_operation";


    private WiSeOperationContract() {
    }

    /**
     * The authority in this URI is the provider's. The id is
     * concatenated without encoding.
     */
    public static Uri getItemUri(String id) {
        return Uri.parse(scheme + authority + pathSeparator
                + "tbl_wise_operation" + pathSeparator + id);
    }

    public static abstract class WiSeOperationTable implements TableColumns {

        public final static String tableName = "tbl_wise_operation";
        /**
         * These stored names mix cases and differ from the Java names (OPERATION_id,
         * OPERATION_jsonype), so statements must go through the constants.
         */
        public final static String operationId="OPERATION_id";
        public final static String operationJsonType="OPERATION_jsonype";
        public final static String deviceId="device_id";
        public final static String grpDevice="grp_device";
        public final static String subOrgId="sub_org_id";


        public final static Uri CONTENT_URI = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(CONTENT_URI, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as one segment, unlike the id passed to getItemUri.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }

        /**
         * A query with this projection returns exactly these five columns, in this order.
         */
        public static String[] projection = {
                operationId,
                operationJsonType,
                deviceId,
                grpDevice,
                subOrgId
        };

    }



}
