/*
 * Gives the content-provider contract for the gallery table: column-name constants, URIs built in
 * two ways, and a projection. The table-class URIs come from CONTENT_URI through Uri.Builder,
 * while the outer getItemUri joins strings and parses the result. For an id made only of plain
 * characters, both routes produce the same row path.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * This entity synchronize with Database on Gallery items
 */
public class WiSeGalleryContract implements ProviderContract {

    public static final int tableVersion = 21;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Uses the single-item MIME base, giving vnd.android.cursor.item/{authority}/tbl_wise_gallery.
     * It repeats the table name as a literal instead of reading WiSeGalleryTable.tableName, so a
     * rename must touch both places.
     */
    public final static String contentType = cursorItemBase + pathSeparator + authority + pathSeparator
            + "tbl_wise_gallery";

    private WiSeGalleryContract() {
    }

    /**
     * The URI's authority is the provider authority. The id is concatenated without encoding, so
     * "/" or "?" inside it changes the URI's structure.
     */
    public static Uri getItemUri(String id) {
        return Uri.parse(scheme + authority + pathSeparator
                + "tbl_wise_gallery" + pathSeparator + id);
    }

    public static abstract class WiSeGalleryTable implements TableColumns {

        public final static String tableName = "tbl_wise_gallery";
        public final static String galleryIconId = "gallery_icon_id";
        public final static String galleryLocalFileUri = "gallery_local_file_uri";
        public final static String galleryCloudFileUri = "gallery_cloud_file_uri";
        public final static String galleryUploadType = "gallery_upload_type";
        public final static String galleryTempId = "gallery_temp_id";
        public final static String fileSize = "file_size";
        public final static String fileName = "file_name";
        public final static String galleryOrganizationId = "gallery_organization_id";
        public final static String downloadStatus = "download_status";
        public final static String galleryCreatedTimestamp = "gallery_created_timestamp";
        public final static String galleryUpdatedTimestamp = "gallery_updated_timestamp";
        /**
         * Sync, priority and error columns here carry a gallery_ prefix, unlike the plain
         * sync_status, offline_priority and error_code of the other tables.
         */
        public final static String gallerySyncStatus = "gallery_sync_status";
        public final static String galleryOfflinePriority = "gallery_offline_priority";
        public final static String galleryErrorCode = "gallery_error_code";

        public final static Uri CONTENT_URI = baseUri.buildUpon().appendPath(tableName).build();

        public static Uri getContentUri() {
            return CONTENT_URI.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            // getUriForId(5) appends 5 as the last path segment of CONTENT_URI.
            return ContentUris.withAppendedId(CONTENT_URI, ID);
        }

        public static Uri getUriForPath(String path) {
            // The path is encoded as one segment, in contrast to getItemUri, which inserts its id
            // unencoded.
            return CONTENT_URI.buildUpon().appendPath(path).build();
        }

        /**
         * The first column of a cursor from this projection is gallery_icon_id. fileName precedes
         * fileSize here, although the fields are declared the other way round.
         */
        public static String[] PROJECTION = {
                galleryIconId,
                galleryLocalFileUri,
                galleryCloudFileUri,
                galleryUploadType,
                galleryTempId,
                fileName,
                fileSize,
                galleryOrganizationId,
                downloadStatus,
                galleryCreatedTimestamp,
                galleryUpdatedTimestamp,
                gallerySyncStatus,
                galleryOfflinePriority,
                galleryErrorCode
        };

    }

}
