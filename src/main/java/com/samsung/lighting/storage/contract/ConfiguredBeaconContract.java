/*
 * Defines the content-provider contract for the configured-beacon table: the table name, one
 * constant per column, content URIs and a default projection. A base URI of scheme plus authority
 * is built once. The nested table class appends its table name to that base URI to make
 * contentUri, and the three URI helpers derive the table, row and sub-path URIs from it. The
 * projection array names the columns a query returns and fixes their order in the resulting
 * cursor.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

public class ConfiguredBeaconContract implements ProviderContract{


    public static final int tableVersion=25;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Concatenates to vnd.android.cursor.dir/{authority}/tbl_configured_beacon, a directory-style
     * MIME string covering the whole table rather than one row.
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + ConfiguredBeaconTable.tableName;

    /**
     * Holds only static members and cannot be instantiated. _ID, which the projection uses, comes
     * through the implemented TableColumns rather than being declared here.
     */
    public static abstract class ConfiguredBeaconTable implements TableColumns {
        public final static String tableName = "tbl_configured_beacon";
        public final static String rowId="row_id";
        public final static String cloudId="cloud_id";
        public final static String reservedFutureUse="reserved_future_use";
        public final static String meshId="mesh_id";
        public final static String longId="long_id";
        public final static String deviceUuid="device_uuid";
        public final static String meshDeviceId="mesh_device_id";
        public final static String status="status";
        public final static String mode="mode";
        public final static String slots="slots";
        public final static String beaconName="beacon_name";
        public final static String majorId="major_id";
        public final static String minorId="minor_id";
        public final static String txPower="tx_power";
        public final static String prefix="prefix";
        public final static String beaconUuid="beacon_uuid";
        public final static String data="data";
        /**
         * The Java name and the stored column name differ here, so hand-written SQL or
         * ContentValues keys must use the string mRssi, not the field name.
         */
        public final static String rssi="mRssi";
        public final static String advInterval="adv_inetrval";
        public final static String eddystoneUuid="eddystone_uuid";
        public final static String nameSpaceId="name_space_id";
        public final static String instanceId="instance_id";
        public final static String encodedUrl="encoded_url";
        public final static String syncStatus="sync_status";
        public final static String offlinePriority="offline_priority";
        public final static String errorCode="error_code";
        public final static String subOrgId="sub_org_id";
        public final static String createdTime="created_time";
        public final static String updatedTime="updated_time";

        public final static String eddystoneServiceData="eddystone_beacon_service_data";
        public final static String eddystoneServiceType="eddystone_beacon_service_type";
        public final static String beaconCode="beacon_code";
        public final static String deviceCapability="device_capability";
        public final static String altBeaconAdType="alt_beacon_ad_type";
        public final static String mfgReserved="mfg_reserved";
        public final static String itemManufactureId="item_manufacture_id";
        public final static String itemDeviceConfigType="item_device_config_type";
        public final static String altBeaconId="alt_beacon_id";

        public static final Uri contentUri = baseUri.buildUpon().appendPath(tableName).build();

        /**
         * Returns a new Uri equal to contentUri, made through a fresh Builder.
         */
        public static Uri getContentUri() {
            return contentUri.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(contentUri, ID);
        }

        /**
         * appendPath encodes its argument as a single segment, so a path of "a/b" becomes a%2Fb
         * rather than two segments.
         */
        public static Uri getUriForPath(String path) {
            return contentUri.buildUpon().appendPath(path).build();
        }

        /**
         * A query given this array returns columns in exactly this order, so any reader that uses
         * fixed cursor indexes must change with it. reservedFutureUse sits after encodedUrl here,
         * although it is declared near the top of the class.
         */
        public static String[] projection={
                _ID,
                rowId,
                cloudId,
                meshId,
                longId,
                deviceUuid,
                meshDeviceId,
                status,
                mode,
                slots,
                beaconName,
                majorId,
                minorId,
                txPower,
                prefix,
                beaconUuid,
                data,
                rssi,
                advInterval,
                eddystoneUuid,
                nameSpaceId,
                instanceId,
                encodedUrl,
                reservedFutureUse,
                eddystoneServiceData,
                eddystoneServiceType,
                beaconCode,
                deviceCapability,
                altBeaconAdType,
                mfgReserved,
                itemManufactureId,
                itemDeviceConfigType,
                altBeaconId,
                offlinePriority,
                syncStatus,
                createdTime,
                updatedTime,
                subOrgId,
                errorCode

        };

    }

}
