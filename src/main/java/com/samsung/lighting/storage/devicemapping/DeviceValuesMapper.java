/*
 * Flattens a device object into a ContentValues row for the device table, with one put per column
 * and the column names fixed here. Most columns take a device getter's value directly. error_code
 * is always 1, and custom_prop holds the device's JSON form. The slm_ columns are added only when
 * the device type and software version pass a firmware check and behaviour data is present. The
 * result is ready for the provider's insert or update.
 */
package com.samsung.lighting.storage.devicemapping;

import android.content.ContentValues;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.util.Utility;
import com.samsung.lighting.util.Logger;

/**
 * Maps a {@link WiSeDevice} to the column values of the device table.
 */
public class DeviceValuesMapper {
    /**
     * Log tag used by both log calls in toContentValues.
     */
    private static final String TAG = "a";

    /**
     * The device must not be null. Each value is stored as its getter returns it, so an object
     * getter returning null stores SQL NULL. Column names and getter names do not line up one to
     * one: uuid takes getName and pairing_info takes getUuid. Check this list, not the names, when
     * changing a column.
     */
    public static ContentValues toContentValues(final WiSeDevice device) {
        ContentValues cv = new ContentValues();
        cv.put("cloud_id", device.getDeviceId());
        cv.put("mesh_id", device.getCategoryId());
        cv.put("group_cloud_id", device.getUpdateTime());
        cv.put("name", device.getModelName());
        cv.put("uuid", device.getName());
        cv.put("mac_address", device.getStatusText());
        cv.put("device_type", device.getDeviceType());
        cv.put("pairing_info", device.getUuid());
        cv.put("sequence_number", device.getSignalStrength());
        cv.put("status", device.getChannel());
        cv.put("intensity", device.getBrightness());
        cv.put("max_intensity", device.getMaxLevel());
        cv.put("min_intensity", device.getMinLevel());
        cv.put("fade_time", device.getFadeTimeMs());
        cv.put("warm", device.getIntensity());
        cv.put("feedback_enabled", device.getDimLevel());
        cv.put("connectible_mode_enabled", device.getColorTemp());
        cv.put("is_beacon", device.getSceneId());
        cv.put("hardware_version", device.getHardwareVersion());
        cv.put("software_version", device.getSoftwareVersion());
        cv.put("firmware_version", device.getFirmwareVersion());
        cv.put("sensor_timer", device.getDeviceState());
        cv.put("rgb_color", device.getColor());
        // offline_data_type and offline_priority further down both take getFlags, so the two
        // columns always hold the same value.
        cv.put("offline_data_type", device.getFlags());
        cv.put("network_id", device.getOwnerId());
        cv.put("network_key", device.getNetworkKey());
        cv.put("organization_id", device.getOrganizationId());
        cv.put("feedback_time", device.getParentNodeId());
        cv.put("is_listener", device.getSceneCount());
        cv.put("sensor_element", device.getInputType());
        cv.put("control_element", device.getMode());
        cv.put("sensor_trigger_priority", device.getOutputType());
        cv.put("security_code", device.getSecCode());
        cv.put("pir_off_time", device.getSceneIndex());
        cv.put("sensitivity", device.getLedState());
        cv.put("baud_rate", device.getFlagA());
        cv.put("time_interval", device.getLedMode());
        cv.put("distance", device.getLightMode());
        // Stores the whole device as JSON alongside the individual columns.
        cv.put("custom_prop", device.toJson());
        cv.put("pir_trigger_on_intensity", device.getSensorTimeout());
        cv.put("sync_status", device.getPriority());
        cv.put("offline_priority", device.getFlags());
        cv.put("created_timestamp", device.getTimestamp());
        cv.put("updated_timestamp", device.getLastUpdated());
        cv.put("sensor_mode", device.getMotionSensitivity());
        cv.put("operation_id", device.getOwnerGroup());
        cv.put("device_config_capability", device.getSensorThreshold());
        cv.put("device_parent_id", device.getCreatedTime());
        // error_code is written as 1 on every mapping, whatever the device's state.
        cv.put("error_code", 1);
        // Logs the value just stored in sequence_number, which comes from getSignalStrength.
        Logger.d(TAG, "updateSequenceNumber(): SEQUENCE NUMBER: "+device.getSignalStrength());
        cv.put("vendor_device_mac_address", device.getExtraInfo1());
        cv.put("vendor_device_security_key", device.getExtraInfo2());
        cv.put("device_pir_lock_time", device.getColorTempMax());
        cv.put("device_ldr_lock_time", device.getColorTempMin());
        cv.put("device_light_ambiance", device.getAmbientLight());
        cv.put("device_lamp_status", device.getRgbMode());
        cv.put("device_system_status", device.getCctMode());
        // Logs the values just stored in device_lamp_status and device_system_status, next to the
        // value held in the name column.
        Logger.info(TAG, "Device +"+device.getModelName() +" Lamp status :"+ device.getRgbMode() + " System error status :" + device.getCctMode());
        cv.put("device_dim_curve", device.getDimmingCurve());
        cv.put("device_data_reset", device.getWarmth());
        cv.put("device_fade_rate", device.getFadeRate());
        cv.put("device_on_capability", device.getMode2());
        cv.put("device_min_wc", device.getGroupId());
        cv.put("device_max_wc", device.getZoneId());
        cv.put("column_name_pir_led_status", device.getSensorMode());
        cv.put("ambient_current_maxvalue", device.getSensorPower());
        cv.put("ambient_current_minvalue", device.getSensorFlags());
        cv.put("device_daylight_max", device.getDaylightMax());
        cv.put("device_daylight_min", device.getColorMode());
        cv.put("device_ambient_value", device.getPowerState());

        // Sensor light management values are only stored for devices that support them
        if (Utility.supportsFirmwareVersion(device.getDeviceType(), device.getSoftwareVersion()) && device.getBehaviour()!=null){
            // When the check fails or behaviour is null, the slm_ keys are absent from the result.
            // An update then leaves those columns as they were, and an insert gives them their
            // column defaults.
            cv.put("slm_independent_channel",device.getBehaviour().getIndependentChannel());
            cv.put("slm_channels",device.getBehaviour().getChannels());
            cv.put("slm_mixing",device.getBehaviour().getMixing());
            cv.put("slm_relay_present",device.getBehaviour().getRelayPresent());
            cv.put("slm_relay_link_to_intensity",device.getBehaviour().getRelayLinkToIntensity());
            cv.put("slm_zone_intensity",device.getBehaviour().getZoneIntensity());
            cv.put("slm_index",device.getBehaviour().getIndex());
        }

        // A new ContentValues is built on every call and handed to the caller.
        return cv;
    }

}
