/*
 * Produces the CREATE TABLE statement text for the app's local tables. getTableSql trims the
 * caller's table name, matches it exactly against 17 names, and returns the string built by the
 * matching builder method. Every builder joins bare column names with the type-and-default
 * fragments and separators from SqlConstants, so all the statements share one layout: an
 * autoincrement _id first, each later column followed by a comma, and the last column closed by a
 * parenthesis. The class keeps no state beyond its lazily created shared instance, so calls may
 * come in any order once getInstance has returned it. A blank name throws, and an unknown name
 * yields an empty string.
 */
package com.samsung.lighting.storage.schema;

import com.samsung.lighting.storage.exception.InvalidTableNameException;

/**
 * This class is used to create the database schema.
 */
public class DatabaseSchema implements SqlConstants{

    /**
     * Database version
     */
    private static final int DB_VERSION = 1;

    /**
     * It is used for getting the instance of the class
     */
    private static DatabaseSchema instance;

    /**
     * Object used for synchronize the code.
     */
    private static final Object LOCK = new Object();

    /**
     * Default constructor
     */
    private DatabaseSchema() {
    }

    /**
     * This method is used for getting the instance of the class.
     * It implements synchronized block for thread safe operation.
     *
     * @return Instance of the DatabaseSchema
     */
    public static DatabaseSchema getInstance() {
        // The first null check runs without locking, so once the instance exists each later call
        // returns it without entering the synchronized block.
        if (instance == null) {
            // Only threads that saw no instance wait here on LOCK, a private object that outside
            // code cannot lock on.
            synchronized (LOCK) {
                // Checked again under the lock, so a thread that waited while another one created
                // the instance finds it set and does not build a second one.
                if (instance == null)
                    instance = new DatabaseSchema();
            }
        }
        // Every caller gets the same object, and the class has no instance fields, so sharing it
        // carries no per-caller state.
        return instance;
    }

    /**
     * Builds the listened beacon table. The _id line is written out inline instead of using
     * PRIMARY_KEY_AUTOINCREMENT, but the text comes out the same: "(_id INTEGER" + " DEFAULT " + 0
     * + " PRIMARY KEY AUTOINCREMENT," gives "(_id INTEGER DEFAULT 0 PRIMARY KEY AUTOINCREMENT,".
     * The integer columns use INTEGER_DEFAULT_ZERO_COPY, whose text equals INTEGER_DEFAULT_ZERO,
     * so swapping one for the other leaves the statement unchanged.
     */
    private String getListenedBeaconTableSql() {
       // The table name runs straight into the opening parenthesis with no space, giving "CREATE
       // TABLE tbl_listened_beacon(_id ...". Each column line appends name, type fragment and
       // comma, so "uuid" + TEXT_DEFAULT_EMPTY + COMMA becomes "uuid TEXT DEFAULT '',". Only the
       // error_code line ends in ")", so no trailing comma comes before the close.
       return  "CREATE TABLE tbl_listened_beacon" +
               "(_id INTEGER" + DEFAULT_KEYWORD + 0 + " PRIMARY KEY AUTOINCREMENT," +
               "beacon_cloud_Id" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "device_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
               "action" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "uuid" + TEXT_DEFAULT_EMPTY + COMMA +
               "major_id" + TEXT_DEFAULT_EMPTY + COMMA +
               "minor_id" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "tx_power" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "prefix" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "adv_interval" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "beacon_status" + TEXT_DEFAULT_EMPTY + COMMA +
               "device_beacon_id" + TEXT_DEFAULT_EMPTY + COMMA +
               "beacon_mesh_Id" + TEXT_DEFAULT_EMPTY + COMMA +
               "device_uuid" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "device_mesh_Id" + TEXT_DEFAULT_EMPTY + COMMA +
               "sub_org_id" + TEXT_DEFAULT_EMPTY + COMMA +
               "created_time" + TEXT_DEFAULT_EMPTY + COMMA +
               "updated_time" + TEXT_DEFAULT_EMPTY + COMMA +
               "sync_status" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "offline_priority" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
               "error_code" + INTEGER_DEFAULT_ZERO_COPY + DEFAULT_KEYWORD + 1 + ")";


   }

    /**
     * Builds the configured beacon table. PRIMARY_KEY_AUTOINCREMENT already ends in a comma, so
     * the _id line takes no COMMA. A column added at the end must take over the closing ")" from
     * error_code and leave a COMMA on the former last line; otherwise the column list will not
     * parse.
     */
    private String getConfiguredBeaconTableSql() {
       // Traced: "(_id" + " INTEGER DEFAULT 0" + " PRIMARY KEY AUTOINCREMENT," followed by
       // "row_id" + " INTEGER DEFAULT 0" + "," yields "(_id INTEGER DEFAULT 0 PRIMARY KEY
       // AUTOINCREMENT,row_id INTEGER DEFAULT 0,". The last three integer columns use
       // INTEGER_DEFAULT_ZERO_COPY, which produces the same text as the rest.
       return "CREATE TABLE tbl_configured_beacon" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "row_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "mesh_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "long_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "mesh_device_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "status" + INTEGER_DEFAULT_ZERO + COMMA +
                "mode" + INTEGER_DEFAULT_ZERO + COMMA +
                "slots" + INTEGER_DEFAULT_ZERO + COMMA +
                "beacon_name" + TEXT_DEFAULT_EMPTY + COMMA +
                "major_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "minor_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "tx_power" + INTEGER_DEFAULT_ZERO + COMMA +
                "prefix" + TEXT_DEFAULT_EMPTY + COMMA +
                "beacon_uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "data" + TEXT_DEFAULT_EMPTY + COMMA +
                "mRssi" + TEXT_DEFAULT_EMPTY + COMMA +
                "adv_inetrval" + INTEGER_DEFAULT_ZERO + COMMA +
                "eddystone_uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "name_space_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "instance_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "encoded_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "reserved_future_use" + TEXT_DEFAULT_EMPTY + COMMA +
                "eddystone_beacon_service_data" + TEXT_DEFAULT_EMPTY + COMMA +
                "eddystone_beacon_service_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "beacon_code" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_capability" + TEXT_DEFAULT_EMPTY + COMMA +
                "alt_beacon_ad_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "mfg_reserved" + TEXT_DEFAULT_EMPTY + COMMA +
                "item_manufacture_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "item_device_config_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "alt_beacon_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "user_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "offline_priority" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "sub_org_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + INTEGER_DEFAULT_ZERO_COPY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the device table, the widest one here, mixing three column kinds: INTEGER DEFAULT 0,
     * TEXT DEFAULT '' and TEXT DEFAULT '0'. In this table sync_status, offline_priority and
     * error_code are TEXT, while the beacon tables declare the same names INTEGER. Code that reads
     * these columns across tables therefore cannot assume one type.
     */
    private String getWiseDeviceTableSql() {
        // error_code is not the last column in this table, so its line ends " DEFAULT " + 1 +
        // COMMA instead of ")". device_light_ambiance likewise appends " DEFAULT 1" after its
        // INTEGER DEFAULT 0. The slm_ columns and device_parent_id use TEXT_DEFAULT_ZERO, so
        // "slm_index" + TEXT_DEFAULT_ZERO + COMMA becomes "slm_index TEXT DEFAULT '0',".
        // device_min_wc closes the list.
        return "CREATE TABLE tbl_wise_device" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "cloud_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "mesh_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "group_cloud_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "name" + TEXT_DEFAULT_EMPTY + COMMA +
                "uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "mac_address" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_type" + INTEGER_DEFAULT_ZERO + COMMA +
                "pairing_info" + TEXT_DEFAULT_EMPTY + COMMA +
                "sequence_number" + INTEGER_DEFAULT_ZERO + COMMA +
                "status" + INTEGER_DEFAULT_ZERO + COMMA +
                "intensity" + TEXT_DEFAULT_EMPTY + COMMA +
                "warm" + TEXT_DEFAULT_EMPTY + COMMA +
                "feedback_enabled" + INTEGER_DEFAULT_ZERO + COMMA +
                "connectible_mode_enabled" + INTEGER_DEFAULT_ZERO + COMMA +
                "is_beacon" + INTEGER_DEFAULT_ZERO + COMMA +
                "hardware_version" + TEXT_DEFAULT_EMPTY + COMMA +
                "software_version" + TEXT_DEFAULT_EMPTY + COMMA +
                "firmware_version" + TEXT_DEFAULT_EMPTY + COMMA +
                "is_multi_sensor" + INTEGER_DEFAULT_ZERO + COMMA +
                "sensor_timer" + TEXT_DEFAULT_EMPTY + COMMA +
                "rgb_color" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_data_type" + INTEGER_DEFAULT_ZERO + COMMA +
                "network_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "network_key" + TEXT_DEFAULT_EMPTY + COMMA +
                "organization_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "sensor_element" + INTEGER_DEFAULT_ZERO + COMMA +
                "control_element" + INTEGER_DEFAULT_ZERO + COMMA +
                "fade_time" + INTEGER_DEFAULT_ZERO + COMMA +
                "time_interval" + INTEGER_DEFAULT_ZERO + COMMA +
                "sensitivity" + INTEGER_DEFAULT_ZERO + COMMA +
                "baud_rate" + INTEGER_DEFAULT_ZERO + COMMA +
                "distance" + INTEGER_DEFAULT_ZERO + COMMA +
                "sensor_trigger_priority" + INTEGER_DEFAULT_ZERO + COMMA +
                "max_intensity" + INTEGER_DEFAULT_ZERO + COMMA +
                "min_intensity" + INTEGER_DEFAULT_ZERO + COMMA +
                "security_code" + INTEGER_DEFAULT_ZERO + COMMA +
                "pir_off_time" + INTEGER_DEFAULT_ZERO + COMMA +
                "sensor_mode" + INTEGER_DEFAULT_ZERO + COMMA +
                "operation_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "custom_prop" + TEXT_DEFAULT_EMPTY + COMMA +
                "pir_trigger_on_intensity" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_config_capability" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_parent_id" + TEXT_DEFAULT_ZERO + COMMA +
                "vendor_device_mac_address" + TEXT_DEFAULT_EMPTY + COMMA +
                "vendor_device_security_key" + TEXT_DEFAULT_EMPTY + COMMA +
                "feedback_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "is_listener" + INTEGER_DEFAULT_ZERO + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + COMMA +
                "device_pir_lock_time" + INTEGER_DEFAULT_ZERO + COMMA +
                "device_ldr_lock_time" + INTEGER_DEFAULT_ZERO + COMMA +
                "device_light_ambiance" + INTEGER_DEFAULT_ZERO + DEFAULT_KEYWORD + 1 + COMMA +
                "device_dim_curve" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_data_reset" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_lamp_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_system_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_fade_rate" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_on_capability" + INTEGER_DEFAULT_ZERO + COMMA +
                "column_name_pir_led_status" + INTEGER_DEFAULT_ZERO + COMMA +
                "device_max_wc" + INTEGER_DEFAULT_ZERO + COMMA +
                "ambient_current_minvalue" + TEXT_DEFAULT_EMPTY + COMMA +
                "ambient_current_maxvalue" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_daylight_max" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_daylight_min" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_ambient_value" + TEXT_DEFAULT_EMPTY + COMMA +
                "slm_mixing" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_independent_channel" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_channels" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_relay_present" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_relay_link_to_intensity" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_zone_intensity" + TEXT_DEFAULT_ZERO + COMMA +
                "slm_index" + TEXT_DEFAULT_ZERO + COMMA +
                "device_min_wc" + INTEGER_DEFAULT_ZERO + ")";
    }

    /**
     * Builds the group table. Every column after _id is declared TEXT with an empty-string
     * default, including id and level columns such as mesh_id, sequence_number and intensity.
     */
    private String getWiseGroupTableSql() {
        // The final line appends " DEFAULT " + 1 + ")" after TEXT_DEFAULT_EMPTY, so the statement
        // ends "error_code TEXT DEFAULT '' DEFAULT 1)".
        return "CREATE TABLE tbl_wise_group" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "name" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_icon_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "sequence_number" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "status" + TEXT_DEFAULT_EMPTY + COMMA +
                "intensity" + TEXT_DEFAULT_EMPTY + COMMA +
                "warm_cool" + TEXT_DEFAULT_EMPTY + COMMA +
                "rg_color" + TEXT_DEFAULT_EMPTY + COMMA +
                "direction" + TEXT_DEFAULT_EMPTY + COMMA +
                "fan_speed" + TEXT_DEFAULT_EMPTY + COMMA +
                "brightness" + TEXT_DEFAULT_EMPTY + COMMA +
                "do_operation_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "control_element" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_Key" + TEXT_DEFAULT_EMPTY + COMMA +
                "organization_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "cloud_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "local_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the group link table. As in the group table, every column after _id is TEXT with an
     * empty default, and error_code carries the closing parenthesis.
     */
    private String getWiseGroupLinkTableSql() {
        return "CREATE TABLE tbl_wise_group_link" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "group_ass_group_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_group_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_device_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_device_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_organization_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_error_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_link_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "control_element" + TEXT_DEFAULT_EMPTY + COMMA +
                "status" + TEXT_DEFAULT_EMPTY + COMMA +
                "intensity" + TEXT_DEFAULT_EMPTY + COMMA +
                "warm_cool" + TEXT_DEFAULT_EMPTY + COMMA +
                "rg_color" + TEXT_DEFAULT_EMPTY + COMMA +
                "direction" + TEXT_DEFAULT_EMPTY + COMMA +
                "fan_speed" + TEXT_DEFAULT_EMPTY + COMMA +
                "do_operation_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "custom_enabled" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "group_ass_updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the organization table. All columns after _id are TEXT: those up to error_code
     * default to '', and the final user_id defaults to '0' through TEXT_DEFAULT_ZERO.
     */
    private String getWiseOrganizationTableSql() {
        // Because user_id follows error_code, the error_code line ends with COMMA and user_id
        // closes the list as "user_id TEXT DEFAULT '0')".
        return "CREATE TABLE tbl_wise_organization" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "org_icon_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "organization_name" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_key" + TEXT_DEFAULT_EMPTY + COMMA +
                "cloud_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "local_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + COMMA +
                "user_id" + TEXT_DEFAULT_ZERO + ")";
    }

    /**
     * Builds the schedule table. Every column after _id is TEXT with an empty default, including
     * schedule_time, schedule_expiry_time and week_day_recurrence, so the table imposes no format
     * on those values.
     */
    private String getWiseScheduleTableSql() {
        return "CREATE TABLE tbl_wise_schedule" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "schedule_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_scene_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_scene_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_device_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_device_uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_name" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_organization_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_expiry_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "recurrence_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "week_day_recurrence" + TEXT_DEFAULT_EMPTY + COMMA +
                "enable_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "operation_code" + TEXT_DEFAULT_EMPTY + COMMA +
                "category" + TEXT_DEFAULT_EMPTY + COMMA +
                "intensity" + TEXT_DEFAULT_EMPTY + COMMA +
                "rgb" + TEXT_DEFAULT_EMPTY + COMMA +
                "warmcool" + TEXT_DEFAULT_EMPTY + COMMA +
                "speed" + TEXT_DEFAULT_EMPTY + COMMA +
                "direction" + TEXT_DEFAULT_EMPTY + COMMA +
                "cloud_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "local_icon_url" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the sensor link table. Each column after _id carries the s_ prefix, including
     * s_sync_status, s_offline_priority and s_error_code, so queries written against the
     * unprefixed names used by other tables will not match here.
     */
    private String getWiseSensorLinkTableSql() {
        return "CREATE TABLE tbl_wise_sensor_link" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "s_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_group_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_group_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_device_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_device_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_organization_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_group_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_element" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_control_element" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_trigger_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_group_or_device" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_link_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_error_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "s_error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the smallest table, with three columns. Traced in full it reads "CREATE TABLE
     * tbl_wise_server_sync(_id INTEGER DEFAULT 0 PRIMARY KEY AUTOINCREMENT,api_id TEXT DEFAULT
     * '',last_synced_time TEXT DEFAULT '')". It has no sync_status or error_code columns.
     */
    private String getWiseServerSyncTableSql() {
        return "CREATE TABLE tbl_wise_server_sync" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "api_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "last_synced_time" + TEXT_DEFAULT_EMPTY + ")";
    }

    /**
     * Builds the user table: TEXT columns with empty defaults up to error_code, then a final
     * user_id declared INTEGER DEFAULT 0. This differs from the organization, association and
     * permission tables, where user_id is TEXT DEFAULT '0'.
     */
    private String getWiseUserTableSql() {
        return "CREATE TABLE tbl_wise_user" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "name" + TEXT_DEFAULT_EMPTY + COMMA +
                "cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "organization_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "mail_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "user_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "user_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "password" + TEXT_DEFAULT_EMPTY + COMMA +
                "user_name2" + TEXT_DEFAULT_EMPTY + COMMA +
                "customer_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "network_key" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + 1 + COMMA +
                "user_id" + INTEGER_DEFAULT_ZERO + ")";
    }

    /**
     * Builds the operation table with six columns, each one after _id TEXT with an empty default.
     * Column names keep their mixed case, such as OPERATION_id. The table has no sync, priority,
     * timestamp or error columns.
     */
    private String getWiseOperationTableSql() {
        return "CREATE TABLE tbl_wise_operation" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "OPERATION_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "OPERATION_jsonype" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "grp_device" + TEXT_DEFAULT_EMPTY + COMMA +
                "sub_org_id" + TEXT_DEFAULT_EMPTY + ")";
    }

    /**
     * Builds the schedule association table. Its error column is named schedule_error_code rather
     * than error_code, so code that reads the error column must use that name.
     */
    private String getWiseScheduleAssociationTableSql() {
        // DEFAULT_KEYWORD + "" + 1 concatenates to " DEFAULT 1", the same text the other builders
        // get from DEFAULT_KEYWORD + 1.
        return "CREATE TABLE tbl_wise_schedule_association" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "schedule_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_scene_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_scene_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_device_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_device_mesh_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_organization_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_action" + TEXT_DEFAULT_EMPTY + COMMA +
                "is_pending" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + "" +
                1 + ")";
    }

    /**
     * Builds the gallery table. Its sync, priority, timestamp and error columns carry the gallery_
     * prefix, and every column after _id, file_size included, is TEXT with an empty default.
     */
    private String getWiseGalleryTableSql() {
        return "CREATE TABLE tbl_wise_gallery" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "gallery_icon_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_local_file_uri" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_cloud_file_uri" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_upload_type" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_temp_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "file_name" + TEXT_DEFAULT_EMPTY + COMMA +
                "file_size" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_organization_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "download_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "gallery_error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + "" +
                1 + ")";
    }

    /**
     * Builds the user-organization association table. This statement and the permission table's
     * are the only two that use CREATE TABLE IF NOT EXISTS, so running them against a database
     * that already has the table leaves it in place. The other 15 builders emit plain CREATE
     * TABLE.
     */
    private String getWiseUserOrgAssociationTableSql() {
        // The error column here is also named schedule_error_code. user_id follows it, so that
        // line ends with COMMA and "user_id TEXT DEFAULT '0'" closes the list.
        return "CREATE TABLE IF NOT EXISTS tbl_wise_user_org_association" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "org_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "user_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "permission" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "schedule_error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + "" +
                1 + COMMA +
                "user_id" + TEXT_DEFAULT_ZERO + ")";
    }

    /**
     * Builds the permission table. Its columns carry the p_ prefix except _id and the closing
     * user_id, which is TEXT DEFAULT '0' as in the association table.
     */
    private String getWiseUserOrgPermissionTableSql() {
        return "CREATE TABLE IF NOT EXISTS tbl_wise_user_org_permission" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "p_org_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_user_cloud_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_default_permission" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_permission" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_permission_index" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_sync_status" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_offline_priority" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_created_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_updated_timestamp" + TEXT_DEFAULT_EMPTY + COMMA +
                "p_error_code" + TEXT_DEFAULT_EMPTY + DEFAULT_KEYWORD + "" +
                1 + COMMA +
                "user_id" + TEXT_DEFAULT_ZERO + ")";
    }

    /**
     * This method is used for getting the SQL create syntax of the given table name.
     *
     * @param tableName Table name (Should be valid)
     * @return Returns SQL create syntax of the passed table name, or an empty string for an unknown table.
     */
    public String getTableSql(String tableName) {

        // Null is rejected before trim() is reached, so trim() is never called on null. A name
        // made only of whitespace, such as "   ", trims to length 0 and also throws
        // InvalidTableNameException.
        if (tableName == null || tableName.trim().length() == 0) {
            throw new InvalidTableNameException("Invalid table name.");
        }

        // Matching uses the trimmed name and is exact and case-sensitive. " tbl_wise_user "
        // selects the user table, while "TBL_WISE_USER" matches no case and reaches the
        // empty-string return.
        switch (tableName.trim()) {

            // Each case returns directly, so no case falls through into the next; the braces only
            // scope the block.
            case "tbl_wise_device": {
                /**
                 * SQL Query for creating the table Device
                 */
                return getWiseDeviceTableSql();

            }
            case "tbl_wise_group": {
                /**
                 * SQL Query for creating the table Group
                 */
                return getWiseGroupTableSql();
            }

            case "tbl_wise_group_link": {
                /**
                 * SQL Query for creating the table GroupLink
                 */
                return getWiseGroupLinkTableSql();
            }

            case "tbl_wise_organization": {
                /**
                 * SQL Query for creating the table Organization
                 */
                return getWiseOrganizationTableSql();
            }

            case "tbl_wise_sensor_link": {
                /**
                 * SQL Query for creating the table SensorLink
                 */
                return getWiseSensorLinkTableSql();
            }
            case "tbl_wise_schedule": {
                /**
                 * SQL Query for creating the table Schedule
                 */
                return getWiseScheduleTableSql();
            }

            case "tbl_wise_server_sync": {
                /**
                 * SQL Query for creating the table ServerSync
                 */
                return getWiseServerSyncTableSql();
            }
            case "tbl_wise_user": {
                /**
                 * SQL Query for creating the table User
                 */
                return getWiseUserTableSql();
            }

            case "tbl_wise_operation": {
                /**
                 * SQL Query for creating the table WISE_OPERATION
                 */
                return getWiseOperationTableSql();
            }

            case "tbl_wise_schedule_association": {
                /**
                 * SQL query for creating the table WISE SCHEDULE ASSOCIATION
                 */
                return getWiseScheduleAssociationTableSql();
            }

            case "tbl_wise_gallery": {
                /**
                 * SQL query for creating the table WISE GALLERY
                 */
                return getWiseGalleryTableSql();
            }

            case "tbl_configured_beacon": {
                /**
                 * SQL query for creating the table CONFIGURED BEACON
                 */
                return getConfiguredBeaconTableSql();
            }

            case "tbl_listened_beacon": {
                /**
                 * SQL query for creating the table LISTENED BEACON
                 */
                return getListenedBeaconTableSql();
            }


            // This case and the property case delegate to public builders, so those two statements
            // can also be fetched directly without the name lookup.
            case "tbl_library_beacon": {
                /**
                 * SQL query for creating the table LIBRARY BEACON
                 */
                return getLibraryBeaconTableSql();
            }

            case "tbl_wise_property": {
                /**
                 * SQL query for creating the table WISE PROPERTY
                 */
                return getWisePropertyTableSql();
            }

            // This case has no braces, but its return still ends it, so it cannot fall through
            // into the permission case.
            case "tbl_wise_user_org_association":
                /**
                 * SQL query for creating the table WISE USER ORG ASSOCIATION
                 */
                return getWiseUserOrgAssociationTableSql();


            case "tbl_wise_user_org_permission": {
                /**
                 * SQL query for creating the table ORGANIZATION PERMISSION
                 */
                return getWiseUserOrgPermissionTableSql();
            }

        }

        // Reached only for a non-blank name that matches no case. An empty string is returned
        // instead of an exception, so callers must test for it before executing the result.
        return "";
    }

    /**
     * Builds the library beacon table with the same inline _id text as the listened beacon table.
     * Here major_id, minor_id and tx_power are TEXT, while the listened beacon table declares
     * minor_id and tx_power INTEGER.
     */
    public String getLibraryBeaconTableSql() {
        // rssi, beacon_mesh_Id, device_mesh_Id and the closing sync, priority and error columns
        // use INTEGER_DEFAULT_ZERO_COPY. The list ends "error_code INTEGER DEFAULT 0 DEFAULT 1)".
        return  "CREATE TABLE tbl_library_beacon" +
                "(_id INTEGER" + DEFAULT_KEYWORD + 0 + " PRIMARY KEY AUTOINCREMENT," +
                "TableNonConnectableInfo_id" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "major_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "minor_id" + TEXT_DEFAULT_EMPTY + COMMA +
                "tx_power" + TEXT_DEFAULT_EMPTY + COMMA +
                "rssi" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "prefix" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_uuid" + TEXT_DEFAULT_EMPTY + COMMA +
                "beacon_cloudId" + TEXT_DEFAULT_EMPTY + COMMA +
                "beacon_mesh_Id" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "device_beacon_name" + TEXT_DEFAULT_EMPTY + COMMA +
                "date" + TEXT_DEFAULT_EMPTY + COMMA +
                "beacon_data" + TEXT_DEFAULT_EMPTY + COMMA +
                "device_mesh_Id" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "sub_org_Id" + TEXT_DEFAULT_EMPTY + COMMA +
                "created_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "updated_time" + TEXT_DEFAULT_EMPTY + COMMA +
                "sync_status" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "offline_priority" + INTEGER_DEFAULT_ZERO_COPY + COMMA +
                "error_code" + INTEGER_DEFAULT_ZERO_COPY + DEFAULT_KEYWORD + 1 + ")";
    }

    /**
     * Builds the property table with six columns: integer unique_id and optional_param around TEXT
     * category, key and value, each with a zero or empty default. optional_param carries the
     * closing ")".
     */
    public String getWisePropertyTableSql() {
        return "CREATE TABLE tbl_wise_property" +
                "(_id" + INTEGER_DEFAULT_ZERO + PRIMARY_KEY_AUTOINCREMENT +
                "unique_id" + INTEGER_DEFAULT_ZERO + COMMA +
                "category" + TEXT_DEFAULT_EMPTY + COMMA +
                "key" + TEXT_DEFAULT_EMPTY + COMMA +
                "value" + TEXT_DEFAULT_EMPTY + COMMA +
                "optional_param" + INTEGER_DEFAULT_ZERO + ")";

    }
}
