/*
 * Names the device table for the content provider and supplies the strings needed to query it: the
 * table name, one constant per column, content URIs and a projection. The outer class cannot be
 * instantiated and exposes only the base URI, a directory MIME string and the nested table class.
 * contentUri is built once from the base URI plus the table name. getContentUri, getUriForId and
 * getUriForPath all derive from contentUri, so the table segment is defined in one place.
 */
package com.samsung.lighting.storage.contract;

import android.content.ContentUris;
import android.net.Uri;

/**
 * This will hold the Device Entity for database, used across all data base operation
 */
public final class WiSeDeviceContract implements ProviderContract {

    public static final int tableVersion = 10;

    private final static Uri baseUri =
            Uri.parse(scheme + authority);

    /**
     * Concatenates to vnd.android.cursor.dir/{authority}/tbl_wise_device, a directory MIME string
     * for the full table rather than for one row.
     */
    public final static String contentType = cursorDirBase + pathSeparator + authority + pathSeparator
            + WiSeDeviceTable.tableName;

    /**
     * Private, so the contract is used only through its static members.
     */
    private WiSeDeviceContract() {
    }

    /**
     * Abstract and static, so it works as a namespace whose constants are the table's column
     * names. _ID, used in the projection, comes through the implemented TableColumns.
     */
    public static abstract class WiSeDeviceTable implements TableColumns {


        /**
         * Serves as the path segment of contentUri, so renaming it changes every URI this class
         * produces as well as the table name it supplies.
         */
        public final static String tableName = "tbl_wise_device";

        /**
         * cloud_id and mesh_id are also column names in the group and organization tables. The
         * group-link table instead stores a device's ids under group_ass_device_cloud_id and
         * group_ass_device_mesh_id.
         */
        public final static String cloudId = "cloud_id";

        public final static String meshId = "mesh_id";

        public final static String groupCloudId = "group_cloud_id";

        public final static String name = "name";

        public final static String uuid = "uuid";

        public final static String macAddress = "mac_address";

        public final static String deviceType = "device_type";

        public final static String pairingInfo = "pairing_info";

        public final static String sequenceNumber = "sequence_number";

        public final static String status = "status";

        public final static String intensity = "intensity";

        public final static String warm = "warm";

        public final static String feedbackEnabled = "feedback_enabled";

        public final static String connectibleModeEnabled = "connectible_mode_enabled";

        public final static String isBeacon = "is_beacon";

        public final static String hardwareVersion = "hardware_version";

        public final static String softwareVersion = "software_version";

        public final static String firmwareVersion = "firmware_version";

        public final static String isMultiSensor = "is_multi_sensor";

        public final static String sensorTimer = "sensor_timer";

        public final static String rgbColor = "rgb_color";

        public final static String offlineDataType = "offline_data_type";

        public final static String networkId = "network_id";

        public final static String networkKey = "network_key";

        public final static String organizationId = "organization_id";

        public final static String sensorElement = "sensor_element";

        public final static String controlElement = "control_element";

        public final static String sensorTriggerPriority = "sensor_trigger_priority";

        public final static String fadeTime = "fade_time";

        public final static String timeInterval = "time_interval";

        public final static String sensitivity = "sensitivity";

        public final static String baudRate = "baud_rate";

        public final static String distance = "distance";

        public final static String minIntensity = "min_intensity";

        public final static String maxIntensity = "max_intensity";

        public final static String securityCode = "security_code";

        public final static String pirOffTime = "pir_off_time";

        public final static String feedbackTime = "feedback_time";

        public final static String isListener = "is_listener";

        public final static String sensorMode = "sensor_mode";

        public final static String operationId = "operation_id";

        public final static String customProp = "custom_prop";

        public final static String pirTriggerOnIntensity = "pir_trigger_on_intensity";

        public final static String deviceConfigCapability = "device_config_capability";

        public final static String deviceParentId = "device_parent_id";

        /**
         * This table uses created_timestamp and updated_timestamp, whereas the beacon tables use
         * created_time and updated_time. Cross-table code must take each name from its own
         * contract.
         */
        public final static String createdTimestamp = "created_timestamp";

        public final static String updatedTimestamp = "updated_timestamp";

        /**
         * sync_status, offline_priority and error_code are the same strings used by the beacon,
         * group and organization tables. The gallery table prefixes its versions with gallery_.
         */
        public final static String syncStatus = "sync_status";

        public final static String offlinePriority = "offline_priority";

        public final static String errorCode = "error_code";

        public final static String vendorDeviceMacAddress = "vendor_device_mac_address";

        public final static String vendorDeviceSecurityKey = "vendor_device_security_key";

        public final static String slmMixing = "slm_mixing";

        public final static String slmIndependentChannel = "slm_independent_channel";

        public final static String slmChannels = "slm_channels";

        public final static String slmRelayPresent = "slm_relay_present";

        public final static String slmRelayLinkToIntensity = "slm_relay_link_to_intensity";

        public final static String slmZoneIntensity = "slm_zone_intensity";

        public final static String slmIndex = "slm_index";

        public final static String devicePirLockTime = "device_pir_lock_time";

        public final static String deviceLdrLockTime = "device_ldr_lock_time";

        public final static String deviceLightAmbiance = "device_light_ambiance";

        public final static String deviceDimCurve = "device_dim_curve";

        public final static String deviceLampStatus = "device_lamp_status";

        public final static String deviceSystemStatus = "device_system_status";

        public final static String deviceDataReset = "device_data_reset";

        public final static String deviceFadeRate = "device_fade_rate";

        public final static String deviceOnCapability = "device_on_capability";

        public final static String columnNamePirLedStatus = "column_name_pir_led_status";

        public final static String deviceMinWc = "device_min_wc";

        public final static String ambientCurrentMinvalue = "ambient_current_minvalue";

        public final static String ambientCurrentMaxvalue = "ambient_current_maxvalue";

        public final static String deviceAmbientValue = "device_ambient_value";

        public final static String deviceDaylightMin = "device_daylight_min";

        public final static String deviceDaylightMax = "device_daylight_max";

        public final static String deviceMaxWc = "device_max_wc";

        public static final Uri contentUri = baseUri.buildUpon().appendPath(tableName).build();

        /**
         * Returns a new Uri equal to contentUri via a fresh Builder, so callers that build on the
         * result start from the table URI.
         */
        public static Uri getContentUri() {
            return contentUri.buildUpon().build();
        }

        public static Uri getUriForId(long ID) {
            return ContentUris.withAppendedId(contentUri, ID);
        }

        /**
         * appendPath encodes its argument as one segment, so a path of "x/y" becomes x%2Fy, not
         * two segments.
         */
        public static Uri getUriForPath(String path) {
            return contentUri.buildUpon().appendPath(path).build();
        }

        /**
         * A query with this projection returns its columns in this order, starting with _ID, and
         * any cursor read by fixed index depends on that order. deviceDaylightMax precedes
         * deviceDaylightMin here, although the fields are declared the other way round.
         */
        public static String[] projection = {
                _ID,
                cloudId,
                meshId,
                groupCloudId,
                name,
                uuid,
                macAddress,
                deviceType,
                pairingInfo,
                sequenceNumber,
                status,
                intensity,
                warm,
                feedbackEnabled,
                connectibleModeEnabled,
                isBeacon,
                hardwareVersion,
                softwareVersion,
                firmwareVersion,
                isMultiSensor,
                sensorTimer,
                rgbColor,
                offlineDataType,
                networkId,
                networkKey,
                organizationId,
                sensorElement,
                controlElement,
                sensorTriggerPriority,
                fadeTime,
                timeInterval,
                sensitivity,
                baudRate,
                distance,
                minIntensity,
                maxIntensity,
                securityCode,
                pirOffTime,
                feedbackTime,
                organizationId,
                isListener,
                sensorMode,
                operationId,
                customProp,
                pirTriggerOnIntensity,
                deviceConfigCapability,
                deviceParentId,
                createdTimestamp,
                updatedTimestamp,
                syncStatus,
                offlinePriority,
                errorCode,
                vendorDeviceMacAddress,
                vendorDeviceSecurityKey,
                slmMixing,
                slmIndependentChannel,
                slmChannels,
                slmRelayPresent,
                slmRelayLinkToIntensity,
                slmZoneIntensity,
                slmIndex,
                devicePirLockTime,
                deviceLdrLockTime,
                deviceLightAmbiance,
                deviceDimCurve,
                deviceLampStatus,
                deviceSystemStatus,
                deviceDataReset,
                deviceFadeRate,
                deviceOnCapability,
                columnNamePirLedStatus,
                deviceMinWc,
                ambientCurrentMinvalue,
                ambientCurrentMaxvalue,
                deviceAmbientValue,
                deviceDaylightMax,
                deviceDaylightMin,
                deviceMaxWc
        };
    }

}
