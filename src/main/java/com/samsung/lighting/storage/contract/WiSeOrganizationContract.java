/*
 * Defines the contract for the organization table and converts a cursor row into a
 * WiSeOrganization. The nested table class holds the column names, the URI helpers and the
 * projection. fromCursor reads two of those columns by name, so it works with any cursor that
 * includes them, whatever their positions.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeOrganization;

/**
 * This entity synchronize with Database on Organization items
 */
public final class WiSeOrganizationContract implements ProviderContract {


    public static final int tableVersion = 13;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Evaluates to vnd.android.cursor.dir/{authority}/tbl_wise_organization.
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + WiSeOrganizationTable.tableName;

    private WiSeOrganizationContract() {
    }

    /**
     * The cursor must already be positioned on a row and must include cloud_id and
     * organization_name. Column positions are looked up by name, so their order in the projection
     * does not matter here.
     */
    public static WiSeOrganization fromCursor(@NonNull Cursor cursor) {
        WiSeOrganization wiSeOrganization = new WiSeOrganization();
        // The cloud_id column, not _ID, becomes the model's organization id.
        wiSeOrganization.setOrganizationId(cursor.getLong(cursor.getColumnIndex(WiSeOrganizationTable.cloudId)));
        wiSeOrganization.setName(cursor.getString(cursor.getColumnIndex(WiSeOrganizationTable.organizationName)));
        return wiSeOrganization;
    }

    public static abstract class WiSeOrganizationTable implements TableColumns {


        public final static String tableName = "tbl_wise_organization";

        public final static String cloudId = "cloud_id";

        public final static String orgIconId = "org_icon_id";

        public final static String organizationName = "organization_name";

        public final static String networkId = "network_id";

        public final static String networkKey = "network_key";

        public final static String cloudIconUrl = "cloud_icon_url";

        public final static String localIconUrl = "local_icon_url";

        public final static String createdTimestamp = "created_timestamp";

        public final static String updatedTimestamp = "updated_timestamp";

        public final static String syncStatus = "sync_status";

        public final static String offlinePriority = "offline_priority";

        public final static String errorCode = "error_code";

        public final static Uri CONTENT_URI = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(CONTENT_URI, ID);
        }

        public static Uri getUriForPath(String path) {
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }

        /**
         * The last entry, user_id, is a literal column name with no matching constant in this
         * class, so any code that reads it must use the same literal.
         */
        public static String[] PROJECTION = {
                _ID,
                cloudId,
                orgIconId,
                organizationName,
                networkId,
                networkKey,
                cloudIconUrl,
                localIconUrl,
                createdTimestamp,
                updatedTimestamp,
                syncStatus,
                offlinePriority,
                errorCode,
                "user_id"
        };
    }
}
