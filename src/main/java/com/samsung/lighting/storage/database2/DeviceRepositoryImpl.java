package com.samsung.lighting.storage.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.storage.contract.WiSeDeviceContract.WiSeDeviceTable;
import com.samsung.lighting.storage.devicemapping.DeviceValuesMapper;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeContentStore;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeScheduleAssociationDao;
import com.samsung.lighting.storage.repository.WiSeSensorAssociationDao;
import com.samsung.lighting.storage.repository.WiSeSettingDao;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes WiSe devices through the content provider.
 */
public final class DeviceRepositoryImpl implements WiSeDeviceDao {
    /**
     * The log tag is WiSeDevice's full class name, not this class's name.
     */
    private static final String TAG = WiSeDevice.class.getName();
    private final String simpleName = DeviceRepositoryImpl.class.getSimpleName();
    private WiSeContentStore database;
    private Context context;

    public DeviceRepositoryImpl(@NonNull Context context) {
        this.context = context;
        database = new WiSeContentStore(this.context);
    }

    public static WiSeDevice findByCloudId(Context context, long cloudId) {
        WiSeDevice deviceModel = null;
        String[] whereArgs = {String.valueOf(cloudId)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "cloud_id=?",
                whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    deviceModel = fromCursor(context, cursor);
                    cursor.close();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return deviceModel;
    }

    /**
     * Map a source {@link Cursor} to appropriate {@link WiSeDevice} Object without storing any related
     * info about the associated {@link com.samsung.lighting.domain.model.WiSeGroup}
     *
     * @param cursor - The mapping source
     * @return {@link WiSeDevice} object mapped from the source
     */
    public static synchronized WiSeDevice fromCursor(Context context, Cursor cursor) {
        // static synchronized locks DeviceRepositoryImpl.class. That serialises fromCursor calls
        // across all instances, but not against the instance-synchronized methods. Parent
        // resolution is left to the caller.
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(cursor.getLong(cursor.getColumnIndex("cloud_id")));
        device.setCategoryId(cursor.getInt(cursor.getColumnIndex("mesh_id")));
        device.setUpdateTime(cursor.getLong(cursor.getColumnIndex("group_cloud_id")));
        device.setModelName(cursor.getString(cursor.getColumnIndex("name")));
        device.setName(cursor.getString(cursor.getColumnIndex("uuid")));
        device.setStatusText(cursor.getString(cursor.getColumnIndex("mac_address")));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndex("device_type")));
        device.setUuid(cursor.getString(cursor.getColumnIndex("pairing_info")));
        device.setSignalStrength(cursor.getInt(cursor.getColumnIndex("sequence_number")));
        device.setChannel(cursor.getInt(cursor.getColumnIndex("status")));
        device.setBrightness(cursor.getInt(cursor.getColumnIndex("intensity")));
        device.setIntensity(cursor.getInt(cursor.getColumnIndex("warm")));
        device.setDimLevel(cursor.getInt(cursor.getColumnIndex("feedback_enabled")));
        device.setColorTemp(cursor.getInt(cursor.getColumnIndex("connectible_mode_enabled")));
        device.setSceneId(cursor.getInt(cursor.getColumnIndex("is_beacon")));
        device.setInputType(cursor.getInt(cursor.getColumnIndex("sensor_element")));
        device.setMode(cursor.getInt(cursor.getColumnIndex("control_element")));
        device.setFadeTimeMs(cursor.getInt(cursor.getColumnIndex("fade_time")));
        device.setOutputType(cursor.getInt(cursor.getColumnIndex("sensor_trigger_priority")));
        device.setMaxLevel(cursor.getInt(cursor.getColumnIndex("max_intensity")));
        device.setMinLevel(cursor.getInt(cursor.getColumnIndex("min_intensity")));
        device.setHardwareVersion(cursor.getString(cursor.getColumnIndex("hardware_version")));
        device.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("software_version")));
        device.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("firmware_version")));
        device.setDeviceState(cursor.getInt(cursor.getColumnIndex("sensor_timer")));
        device.setColor(cursor.getInt(cursor.getColumnIndex("rgb_color")));
        // This value is overwritten by the offline_priority read further down. Only that later
        // value stays on the device.
        device.setFlags(cursor.getInt(cursor.getColumnIndex("offline_data_type")));
        device.setOwnerId(cursor.getLong(cursor.getColumnIndex("network_id")));
        device.setNetworkKey(cursor.getString(cursor.getColumnIndex("network_key")));
        device.setOrganizationId(cursor.getLong(cursor.getColumnIndex("organization_id")));
        device.setParentNodeId(cursor.getInt(cursor.getColumnIndex("feedback_time")));
        device.setSceneCount(cursor.getInt(cursor.getColumnIndex("is_listener")));
        device.setSecCode(cursor.getString(cursor.getColumnIndex("security_code")));
        device.setLedMode(cursor.getInt(cursor.getColumnIndex("time_interval")));
        device.setLedState(cursor.getInt(cursor.getColumnIndex("sensitivity")));
        device.setFlagA(cursor.getInt(cursor.getColumnIndex("baud_rate")));
        device.setLightMode(cursor.getInt(cursor.getColumnIndex("distance")));
        device.setSceneIndex(cursor.getInt(cursor.getColumnIndex("pir_off_time")));
        device.loadPirTriggers(cursor.getString(cursor.getColumnIndex("custom_prop")));
        device.setSensorTimeout(cursor.getInt(cursor.getColumnIndex("pir_trigger_on_intensity")));
        device.setMotionSensitivity(cursor.getInt(cursor.getColumnIndex("sensor_mode")));
        device.setOwnerGroup(cursor.getInt(cursor.getColumnIndex("operation_id")));
        device.setTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
        device.setLastUpdated(cursor.getLong(cursor.getColumnIndex("updated_timestamp")));
        device.setPriority(cursor.getInt(cursor.getColumnIndex("sync_status")));
        device.setFlags(cursor.getInt(cursor.getColumnIndex("offline_priority")));
        device.setCreatedTime((long) cursor.getInt(cursor.getColumnIndex("device_parent_id")));
        device.setSensorThreshold(cursor.getInt(cursor.getColumnIndex("device_config_capability")));
        device.setColorTempMax(cursor.getInt(cursor.getColumnIndex("device_pir_lock_time")));
        device.setColorTempMin(cursor.getInt(cursor.getColumnIndex("device_ldr_lock_time")));
        device.setAmbientLight(cursor.getInt(cursor.getColumnIndex("device_light_ambiance")));
        device.setSensorPower(cursor.getInt(cursor.getColumnIndex("ambient_current_maxvalue")));
        device.setSensorFlags(cursor.getInt(cursor.getColumnIndex("ambient_current_minvalue")));
        device.setFadeRate(cursor.getInt(cursor.getColumnIndex("device_fade_rate")));
        device.setDimmingCurve(cursor.getInt(cursor.getColumnIndex("device_dim_curve")));
        device.setWarmth(cursor.getInt(cursor.getColumnIndex("device_data_reset")));
        device.setRgbMode(cursor.getInt(cursor.getColumnIndex("device_lamp_status")));
        device.setCctMode(cursor.getInt(cursor.getColumnIndex("device_system_status")));
        device.setMode2(cursor.getInt(cursor.getColumnIndex("device_on_capability")));
        device.setZoneId(cursor.getInt(cursor.getColumnIndex("device_max_wc")));
        device.setGroupId(cursor.getInt(cursor.getColumnIndex("device_min_wc")));
        device.setSensorMode(cursor.getInt(cursor.getColumnIndex("column_name_pir_led_status")));
        device.setExtraInfo1(cursor.getString(cursor.getColumnIndex("vendor_device_mac_address")));
        device.setExtraInfo2(cursor.getString(cursor.getColumnIndex("vendor_device_security_key")));
        device.setDaylightMax(cursor.getInt(cursor.getColumnIndex("device_daylight_max")));
        device.setColorMode(cursor.getInt(cursor.getColumnIndex("device_daylight_min")));
        device.setPowerState(cursor.getInt(cursor.getColumnIndex("device_ambient_value")));
        // The slm_* columns are read only when the device type and software version pass this
        // check. Otherwise no Behaviour is set on the device.
        if (Utility.supportsFirmwareVersion(device.getDeviceType(), device.getSoftwareVersion())) {
            WiSeDevice.Behaviour behaviour = new WiSeDevice.Behaviour();
            behaviour.setIndependentChannel(cursor.getInt(cursor.getColumnIndex("slm_independent_channel")));
            behaviour.setChannels(cursor.getInt(cursor.getColumnIndex("slm_channels")));
            behaviour.setMixing(cursor.getInt(cursor.getColumnIndex("slm_mixing")));
            behaviour.setRelayPresent(cursor.getInt(cursor.getColumnIndex("slm_relay_present")));
            behaviour.setRelayLinkToIntensity(cursor.getInt(cursor.getColumnIndex("slm_relay_link_to_intensity")));
            behaviour.setZoneIntensity(cursor.getInt(cursor.getColumnIndex("slm_zone_intensity")));
            behaviour.setIndex(cursor.getInt(cursor.getColumnIndex("slm_index")));
            device.setBehaviour(behaviour);
        }
        return device;
    }

    /**
     * Sets the sync status of the matching devices to 2
     */
    private void markSynced(int rowLimit, String whereIs, String[] whereArgs) {
        ContentValues values = new ContentValues();
        // Value 2 is the state that clearDevices turns back to 0. Rows marked here drop out of
        // every sync query that selects sync_status 0 until that reset.
        values.put("sync_status", 2);
        database.updateWithSync(WiSeDeviceTable.contentUri, values, whereIs, whereArgs, rowLimit, false);
    }

    /**
     * Checks to see if a child device with the given UUID and mesh id exists
     *
     * @param uuid   - The UUID of the device sought
     * @param meshId - The mesh id of the device sought
     * @return true if a child device is found with the provided criteria, else false
     */
    private boolean hasChildInMesh(String uuid, int meshId) {
        // A child is any row with a non-zero device_parent_id. The same uuid may therefore exist
        // both as a root and as children.
        String whereIs = "uuid=? AND mesh_id=" + meshId + " AND device_parent_id!=0";
        String[] whereArgs = {String.valueOf(uuid)};
        boolean hasChildren = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasChildren = true;
                try {
                    cursor.close();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return hasChildren;
    }

    /**
     * Checks to see if a root device with the specified Uuid is available on the local database.
     *
     * @param uuid - The UUID of the device sought
     */
    private synchronized boolean hasRootWithUuid(String uuid) {
        // Root means device_parent_id is 0.
        String whereIs = "uuid=? AND device_parent_id=0";
        String[] whereArgs = {String.valueOf(uuid)};
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasDevice;
    }

    @Override
    public synchronized long deleteAllDevices() {
        // Every device row is deleted with a null selection. The returned value is the number of
        // rows removed.
        new GroupAssociationStore(context).deleteAllGroupAssociations();
        return context.getContentResolver().delete(WiSeDeviceTable.getContentUri(), null, null);
    }

    /**
     * Replaces the cloud id of a device.
     *
     * @param localId - Device id that is currently in use on the local database
     * @param cloudId - The new cloud id for the WiSe Device
     */
    @Override
    public synchronized long setDeviceCloudId(long localId, long cloudId) {
        // All rows that currently carry localId as cloud_id get the new id and sync_status 1. The
        // return is 0 when none match.
        String[] whereArgs = {String.valueOf(localId)};
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        values.put("updated_timestamp", System.currentTimeMillis());
        values.put("sync_status", 1);
        return context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "cloud_id=?", whereArgs);
    }

    /**
     * Inserts a new WiSeDevice to the local database, or updates it if it is already stored
     *
     * @param device     - WiSeDevice
     */
    @Override
    public synchronized long insertDevice(@NonNull WiSeDevice device) {
        long returnId = 0;
        boolean deviceDoesExist;
        // getCreatedTime() == 0 is treated as a root device, so uniqueness is checked by uuid
        // among rows with device_parent_id 0. Otherwise the check is by uuid and mesh id among
        // child rows.
        if (device.getCreatedTime() == 0) {
            // getName() supplies the uuid value, and getCategoryId() the mesh id, for these
            // lookups.
            deviceDoesExist = !hasRootWithUuid(device.getName());
        } else {
            deviceDoesExist = !hasChildInMesh(device.getName(), device.getCategoryId());
        }
        // deviceDoesExist is true when no matching row was found. That is the case that inserts.
        if (deviceDoesExist) {
            ContentValues values = DeviceValuesMapper.toContentValues(device);
            // The new row id is taken from the last path segment of the returned Uri.
            // Long.parseLong throws NumberFormatException if that segment is not numeric.
            returnId = Long.parseLong(database.insertAndNotifyDevice(WiSeDeviceTable.getContentUri(), values, device.getPriority() != 1).getLastPathSegment());
            Log.e(TAG, "Insert" + device.getModelName());
        } else {
            Log.e(TAG, "Update" + device.getModelName());
            // The update path goes through updateDevice, which keeps the stored sequence number.
            returnId = updateDevice(device);
        }
        return returnId;
    }

    /**
     * Raises the stored sequence number and, for a root device, copies its live state into its
     * row. It returns the rows changed by the last update only. The parent or child sequence
     * updates are not counted.
     */
    @Override
    public synchronized long insertDeviceWithFlag(@NonNull WiSeDevice device, int until) {
        if (device == null)
            return 0;
        // The two values are the device's own cloud id and its getCreatedTime() value. For a root
        // device the second value is "0", so rows whose cloud_id is 0 also match both the query
        // and the update.
        String[] whereArgs = {String.valueOf(device.getDeviceId()), String.valueOf(device.getCreatedTime())};
        ContentValues values = new ContentValues();
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, null, "cloud_id=? OR cloud_id =? ", whereArgs, null);
        int sequence = device.getSignalStrength();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Only the first matching row is read, so with two matches the stored sequence
                    // number comes from whichever row the provider returns first.
                    cursor.moveToFirst();
                    sequence = cursor.getInt(cursor.getColumnIndex("sequence_number"));
                    // The larger value wins. For example, stored 40 and incoming signal strength
                    // 35 give 40, and stored 12 and incoming 20 give 20. The sequence number
                    // written here never falls below the stored one.
                    sequence = sequence > device.getSignalStrength() ? sequence : device.getSignalStrength();
                    device.setSignalStrength(sequence);
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A root device pushes the sequence number down to its children. A child pushes it up to
        // its parent row.
        if (device.getCreatedTime() == 0) {
            updateParentSequence(device, sequence);
        } else {
            updateSequence(device, sequence);
        }
        values.put("sequence_number", sequence);
        Logger.debug(TAG, "updateSequenceNumber(): SEQUENCE NUMBER: " + sequence);
        // Only a root device has its state columns rewritten. For a child, only sequence_number is
        // written.
        if (device.getCreatedTime() == 0) {
            values.put("intensity", device.getBrightness());
            values.put("warm", device.getIntensity());
            values.put("sensor_timer", device.getDeviceState());
            values.put("connectible_mode_enabled", device.getColorTemp());
            values.put("feedback_enabled", device.getDimLevel());
            values.put("warm", device.getIntensity());
            values.put("rgb_color", device.getColor());
            values.put("status", device.getChannel());
            values.put("feedback_time", device.getParentNodeId());
            values.put("name", device.getModelName());
        }
        int rows = context.getContentResolver().update(WiSeDeviceTable.getContentUri(), values, "cloud_id=? OR cloud_id =? ", whereArgs);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // The event is logged only when the user did not skip log-in and until is zero or more. A
        // negative until disables logging without affecting the update.
        if (!preferenceStore.getBoolean("is_skipped_log_in") && until >= 0) {
            DeviceEventLogger eventLogger = DeviceEventLogger.getInstance(context);
            try {
                eventLogger.logDeviceOperation(device, until);
            } catch (JSONException e) {
                // A JSONException from logging is printed and swallowed, so the update count is
                // still returned.
                ThrowableExtension.printStackTrace(e);
            }
        }
        return rows;
    }

    /**
     * Updates the hardware, firmware and software versions of a device
     *
     * @param device         - WiSeDevice
     * @param cloudReference - The parent device id
     */
    @Override
    public synchronized long insertDeviceForGroup(@NonNull WiSeDevice device, long cloudReference) {
        ContentValues values = new ContentValues();
        values.put("hardware_version", device.getHardwareVersion());
        values.put("firmware_version", device.getFirmwareVersion());
        values.put("software_version", device.getSoftwareVersion());

        // Only the row with this uuid, taken from getName(), under the given parent is updated.
        String[] extraArgs = {String.valueOf(device.getName()), String.valueOf(cloudReference)};
        return database.updateAndNotifyDevice(WiSeDeviceTable.contentUri, values, "uuid=? AND device_parent_id=?", extraArgs, device.getPriority() != 1);
    }

    /**
     * Gets a WiSe Device of the current sub organization based on the mesh id
     *
     * @param meshId - The mesh id
     * @return WiSeDevice
     */
    @Override
    public synchronized WiSeDevice getDeviceByMeshId(int meshId) {
        WiSeDevice deviceModel = null;
        // The sub organization here comes from EvraBexApp.getPreferences(). Most other methods
        // read "sub_org" through a new PreferenceStore.
        String[] whereArgs = {String.valueOf(meshId), String.valueOf(EvraBexApp.getPreferences().getLong("sub_org"))};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "mesh_id=? AND organization_id=?", whereArgs, "name  COLLATE NOCASE ");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    deviceModel = fromCursor(context, cursor);
                    // Resolving the parent adds a recursive lookup through getDeviceById.
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceModel;
    }

    /**
     * Gets a WiSe Device based on the Device UUID
     *
     * @param uuid - The UUID of the device sought
     * @return WiSeDevice
     */
    @Override
    public synchronized WiSeDevice getDeviceByAddress(String uuid) {
        WiSeDevice deviceModel = null;
        String whereIs = "uuid=?";
        String[] whereArgs = {String.valueOf(uuid)};
        // No sort order is given, so when a root and a child share this uuid, which row comes back
        // is not fixed.
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    deviceModel = fromCursor(context, cursor);
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceModel;
    }

    /**
     * Gets a WiSe Device based on the Device UUID and cloud id
     *
     * @param uuid - The UUID of the device sought
     * @param orgReference - The cloud id of the device sought
     * @return WiSeDevice
     */
    @Override
    public synchronized WiSeDevice getDeviceByAddressAndOrg(String uuid, long orgReference) {
        WiSeDevice deviceModel = null;
        String[] extraArgs = {String.valueOf(uuid), String.valueOf(orgReference)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "uuid=? AND cloud_id =? ", extraArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    deviceModel = fromCursor(context, cursor);
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceModel;
    }

    /**
     * Gets a list of WiSe Devices of the current sub organization under the given parent
     *
     * @param start    - The starting row for the query
     * @param max      - The maximum number of rows to return
     * @param parent   - The parent device id
     * @param callback - {@link ResultCallback} used to notify the calling process of asynchronous task completion
     */
    @Override
    public void loadDevicesAsync(final int start, final int max, long parent, final ResultCallback callback) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");
        // The parent id is a long, so it goes into the text as digits. Rows with offline_priority
        // 28 are left out.
        String where = "organization_id=? AND offline_priority<>? AND device_parent_id=" + parent;
        String[] whereArgs = {String.valueOf(organizationId), String.valueOf(28)};
        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();

                if (cursor != null) {

                    if (cursor.moveToNext()) {
                        try {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                // Every row costs at least one more query to resolve its parent,
                                // and one more for each ancestor above that.
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                            cursor.close();
                        } finally {
                            cursor.close();
                        }
                    }

                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }
            @Override
            public void onError(UseCaseError error) {

            }
        };

        // Rows are paged by start and max and ordered by name without regard to case.
        database.queryPageAsync(WiSeDeviceTable.contentUri, where, whereArgs, "name  COLLATE NOCASE", start, max, cursorCallback);
    }

    @Override
    public void loadDevicesPagedAsync(final int start, final int max, final ResultCallback callback) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");

        // Parent id 0 limits this to root devices of the current sub organization, whatever their
        // offline_priority.
        String[] whereArgs = {String.valueOf(organizationId), String.valueOf(0)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        database.queryPageAsync(WiSeDeviceTable.contentUri, "organization_id=? AND device_parent_id=?", whereArgs, "name  COLLATE NOCASE", start, max, cursorCallback);
    }

    @Override
    public synchronized void loadDevicesWithLimit(final int start, final int max, final ResultCallback callback, final int rowLimit) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");
        // The values are the organization, the excluded offline_priority 28, and parent id 0, in
        // placeholder order.
        String[] whereArgs = {String.valueOf(organizationId), String.valueOf(28), String.valueOf(0)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        database.queryPageAsync(WiSeDeviceTable.contentUri, "organization_id=? AND offline_priority<>? AND device_parent_id =? ", whereArgs, "name  COLLATE NOCASE ", start, max, cursorCallback);
    }

    /**
     * Gets a list of WiSe Devices for syncing
     *
     * @param rowLimit - The number of rows to return
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public synchronized void loadDeviceAsync(final int rowLimit, final ResultCallback callback) {
        // The values match the placeholders in order: sync_status 0, offline_priority 26,
        // error_code 1, device_parent_id 0. synchronized covers only issuing the query. The
        // callback below, including markSynced, runs later without this lock.
        String[] whereArgs = {String.valueOf(0), String.valueOf(26), String.valueOf(1), String.valueOf(0)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Marking happens only after every row has been read, because it sets
                        // sync_status to 2 and so takes the rows out of this selection. It reuses
                        // the query's selection, arguments and rowLimit. It runs whenever a cursor
                        // came back, including when that cursor held no rows.
                        markSynced(rowLimit, "sync_status=?  AND offline_priority=?  AND error_code=?  AND device_parent_id=?", whereArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        // The selection and arguments must stay identical to those passed to markSynced above.
        database.queryPageAsync(WiSeDeviceTable.contentUri, "sync_status=?  AND offline_priority=?  AND error_code=?  AND device_parent_id=?", whereArgs, "name  COLLATE NOCASE", -1, rowLimit, cursorCallback);
    }

    /**
     * Sets the error_code of the devices of an organization
     *
     * @param organization - The organization id
     * @param errorCode          - The error code
     */
    @Override
    public void setOrgDevicesErrorCode(long organization, int errorCode) {
        String[] whereArgs = {String.valueOf(organization)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "organization_id=?", whereArgs);
    }

    /**
     * Gets a list of WiSe Devices based on the parent device id
     *
     * @param parentId - The parent device id
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public void loadDeviceByIdAsync(long parentId, final ResultCallback callback) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");
        String[] whereArgs = {String.valueOf(organizationId), String.valueOf(parentId)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        database.queryPageAsync(WiSeDeviceTable.contentUri, "organization_id=? AND device_parent_id=?", whereArgs, "name  COLLATE NOCASE", 0, 0, cursorCallback);
    }

    /**
     * Stores a list of {@link CloudDevice} items and their group associations to the database
     *
     * @param cloudDevices - The list of CloudDevice items to be stored
     * @param callback - {@link SyncCallback} used to notify calling classes on task completion
     */
    @Override
    public void saveDeviceList(@NonNull final ArrayList<CloudDevice> cloudDevices, @NonNull final SyncCallback callback) {
        class DeviceSyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                WiSeGroupAssociationDao groupAssociationStore = new GroupAssociationStore(context);
                WiSeSettingDao settingDao = new ApiSyncStore(context);
                // The version starts at 0, so an empty list stores "0". For example, versions 3.1
                // and 4 store "4".
                BigDecimal maxVersion = new BigDecimal(0.0);
                for (CloudDevice cloudDevice : cloudDevices) {
                    maxVersion = maxVersion.max(new BigDecimal(cloudDevice.getVersion()));
                    WiSeDevice deviceModel = new WiSeDevice(context, cloudDevice);
                    // Every cloud device is stored with sync_status 1, whether insertDevice
                    // inserts it or updates it.
                    deviceModel.setPriority(1);
                    insertDevice(deviceModel);
                    ArrayList<CloudDeviceGroup> cloudDeviceGroups = cloudDevice.getGroups();
                    WiSeGroupDao groupDao = new GroupStorage(context);
                    // The device's existing links are cleared first and then rebuilt from the
                    // cloud list. A device with no groups ends up with no links.
                    groupAssociationStore.deleteAssociationsOfDevice(deviceModel.getDeviceId());
                    for (CloudDeviceGroup cloudDeviceGroup : cloudDeviceGroups) {
                        // A group that is not already stored locally is skipped, and no link is
                        // written for it.
                        WiSeGroup groupModel = groupDao.getGroupByCloudId(cloudDeviceGroup.getGroupId(), cloudDeviceGroup.getType());
                        if (groupModel != null) {
                            WiSeGroupAssociation groupAssociationModel = new WiSeGroupAssociation();
                            groupAssociationModel.setGroupCloudId(cloudDeviceGroup.getGroupId());
                            groupAssociationModel.setGroupMeshId(groupModel.getLocationId());
                            groupAssociationModel.setDeviceCloudId(cloudDevice.getCloudId());
                            groupAssociationModel.setChannel(cloudDevice.getChannel());
                            groupAssociationModel.setOrganizationId(cloudDevice.getLastSeen());
                            groupAssociationModel.setValue(cloudDeviceGroup.getType());
                            groupAssociationModel.setGroupMask(cloudDeviceGroup.getSequence());
                            groupAssociationModel.setThreshold(1);
                            groupAssociationModel.setThreshold(WiSeGroupAssociation.ACTIVE);
                            groupAssociationModel.setRepeat(cloudDeviceGroup.getRepeat());
                            groupAssociationModel.setRetry(cloudDeviceGroup.getRetryCount());
                            try {
                                // optInt yields 0 for a missing key, and any exception here leaves
                                // these fields unset without stopping the sync.
                                JSONObject params1 = cloudDeviceGroup.getParams();
                                if (params1 != null) {
                                    groupAssociationModel.setStatus(params1.optInt("status"));
                                    groupAssociationModel.setFanSpeed(params1.optInt("speed"));
                                    groupAssociationModel.setMode(params1.optInt("rgb"));
                                    groupAssociationModel.setLevel(params1.optInt("cool"));
                                    groupAssociationModel.setOrder(params1.optInt("intensity"));
                                    groupAssociationModel.setDelay(params1.optInt("direction"));
                                    groupAssociationModel.setBufferSize(params1.optInt("operationId"));
                                }
                            } catch (Exception ignored) {
                            }
                            // The current time is the fallback when the group timestamp cannot be
                            // parsed as a number. Fractional values are truncated by longValue().
                            long millis = System.currentTimeMillis();
                            try {
                                millis = new BigDecimal(cloudDeviceGroup.getTimestamp()).longValue();
                            } catch (Exception e) {
                                Logger.error(TAG, e.getMessage());
                            }
                            groupAssociationModel.setTimestamp(millis);
                            groupAssociationStore.insertGroupLink(groupAssociationModel);
                        }
                    }
                }
                // The highest version is saved under setting 20 only after every device has been
                // processed.
                settingDao.putSetting(20, maxVersion.toPlainString());
                return null;
            }

            @Override
            protected void onPostExecute(Void feedback) {
                super.onPostExecute(feedback);
                // The null check keeps a null callback from failing on the main thread. onComplete
                // runs after doInBackground returns.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
        DeviceSyncTask task = new DeviceSyncTask();
        // The work runs on the AsyncTask executor. insertDevice and the other synchronized calls
        // still lock this repository from that thread.
        task.execute();
    }

    /**
     * Checks whether a device with the specified mesh id and organization id is in the local database
     *
     * @param meshId  - The mesh id to check for
     * @param organizationId   - The organization id
     * @return if the device is in the database, returns true, else false
     */
    @Override
    public synchronized boolean hasDeviceInOrganization(int meshId, long organizationId) {
        boolean ret = false;
        String[] whereArgs = new String[]{String.valueOf(meshId), String.valueOf(organizationId)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "mesh_id=? AND organization_id=?", whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    ret = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Checks whether a device other than the one with the given UUID has the given name
     *
     * @param name - The name
     * @param uuid - The UUID of the device to leave out
     * @return true if such a device exists, else false
     */
    @Override
    public boolean isDeviceNameTaken(String name, String uuid) {
        String whereIs = "name=? AND uuid != ?";
        String[] whereArgs = {String.valueOf(name), String.valueOf(uuid)};
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    hasDevice = true;
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Gets the decoded pairing info of the device with the given mesh id
     *
     * @param meshId       - The mesh id of the device
     * @return the pairing info bytes, or null if no device is found
     */
    @Override
    public synchronized byte[] getDevicePairingInfo(long meshId) {
        byte[] bytes = null;
        // The mesh id goes into the text as digits. Only the first matching row's pairing_info is
        // decoded, and the result is null when no row matches.
        String whereIs = "mesh_id=" + meshId;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection, whereIs, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String imageData = cursor.getString(cursor.getColumnIndex("pairing_info"));
                    bytes = Base64Utils.decode(imageData);
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bytes;
    }

    /**
     * Finds the number of child devices in the current sub organization
     *
     * @return a numeric count of the devices
     */
    @Override
    public long countActiveDevices() {
        final PreferenceStore preferencesStore = new PreferenceStore(context);
        long organizationId = preferencesStore.getLong("sub_org");
        String[] whereArgs = new String[]{String.valueOf(organizationId)};
        Cursor cursor = null;
        int count = 0;
        try {
            // Only cloud_id is projected, because just the row count is used. Child rows are those
            // with device_parent_id != 0.
            cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), new String[]{"cloud_id"}, "organization_id=? AND device_parent_id!=0", whereArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Replaces the group cloud id of the devices
     *
     * @param oldGroupCloudId         - The current group cloud id
     * @param newGroupCloudId - The new group cloud id
     */
    @Override
    public synchronized long replaceGroupCloudId(long oldGroupCloudId, long newGroupCloudId) {
        String[] whereArgs = {String.valueOf(oldGroupCloudId)};
        ContentValues values = new ContentValues();
        values.put("group_cloud_id", newGroupCloudId);
        values.put("sync_status", 1);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "group_cloud_id=?", whereArgs);
    }

    /**
     * Writes to the database with new information regarding the device, keeping the stored sequence number
     *
     * @param device - WiSeDevice
     */
    @Override
    public synchronized long updateDevice(@NonNull WiSeDevice device) {
        ContentValues values = DeviceValuesMapper.toContentValues(device);

        // Dropping sequence_number keeps the stored counter. Sequence numbers change only through
        // the max-based paths in insertDeviceWithFlag, updateSequence and updateParentSequence.
        values.remove("sequence_number");
        // The row is matched on uuid, taken from getName(), and on cloud id, taken from
        // getDeviceId(). A device whose cloud id changed updates nothing.
        String[] extraArgs = {String.valueOf(device.getName()), String.valueOf(device.getDeviceId())};
        return database.updateAndNotifyDevice(WiSeDeviceTable.contentUri, values, "uuid=? AND cloud_id=?", extraArgs, device.getPriority() != 1);
    }

    /**
     * Updates the sequence number of the child devices of the given device
     *
     * @param device - WiSeDevice
     */
    public synchronized long updateParentSequence(@NonNull WiSeDevice device, int signalStrength) {
        if (device == null) {
            return 0;
        }
        String[] whereArgs = {String.valueOf(device.getDeviceId())};
        ContentValues values = new ContentValues();
        // The larger of the passed value and the device's own signal strength is written. For
        // example, 12 passed with signal strength 15 writes 15.
        signalStrength = signalStrength > device.getSignalStrength() ? signalStrength : device.getSignalStrength();
        values.put("sequence_number", signalStrength);
        // Every row whose device_parent_id equals this device's cloud id gets the same number. The
        // device's own row is left unchanged.
        return context.getContentResolver().update(WiSeDeviceTable.getContentUri(), values, "device_parent_id =? ", whereArgs);
    }

    /**
     * Gets a WiSe Device based on the cloud id
     *
     * @param cloudId - The Device id
     * @return WiSeDevice
     */
    @Override
    public WiSeDevice getDeviceById(long cloudId) {
        // The parent is resolved by calling this method again with getCreatedTime() as the cloud
        // id. Each ancestor costs one more query, and the chain stops at the first id with no
        // matching row.
        WiSeDevice deviceModel = null;
        String[] whereArgs = {String.valueOf(cloudId)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "cloud_id=?", whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    deviceModel = fromCursor(context, cursor);
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceModel;
    }

    /**
     * Gets the root WiSe Device with the given UUID
     *
     * @param uuid  - The UUID of the device sought
     * @return Device instance if successful, else null
     */
    @Override
    public synchronized WiSeDevice getRootDeviceByUuid(String uuid) {
        String[] whereArgs = {String.valueOf(uuid)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "uuid=? AND device_parent_id=0", whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    // Roots have parent id 0, so no parent is resolved here.
                    WiSeDevice wiSeDevice = fromCursor(context, cursor);
                    return wiSeDevice;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Gets a list of root WiSe Devices of the current sub organization matching the listed device types
     *
     * @param start - The starting row for the query
     * @param max   - The maximum number of rows to return
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public void loadDevicesByOrgAsync(final int start, final int max, final ResultCallback callback) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");
        // These ten values fill the ten placeholders strictly in order: organization, the range
        // bounds, the four single types, then type 1029 with capability 1, and finally the parent
        // id 0. Adding or moving a condition means moving its value to the same position.
        String[] whereArgs = {String.valueOf(organizationId),
                String.valueOf(2000),
                String.valueOf(3000),
                String.valueOf(1502),
                String.valueOf(1505),
                String.valueOf(1503),
                String.valueOf(5004),
                String.valueOf(1029),
                String.valueOf(1),
                String.valueOf(0)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        // AND binds tighter than OR here, so organization_id only limits the device_type range
        // term. Rows of type 1502, 1505, 1503 or 5004, and type 1029 rows with
        // device_config_capability 1, match in any organization. The outer parentheses keep
        // device_parent_id = 0 applying to every branch. The range is exclusive, so types 2001 to
        // 2999 match but 2000 and 3000 do not.
        database.queryPageAsync(WiSeDeviceTable.contentUri,
                "(organization_id =? AND device_type >? AND device_type <?  OR device_type =? OR device_type =? OR device_type =? OR device_type =? OR (device_type =? AND device_config_capability =?)) AND device_parent_id =?",
                whereArgs, "name  COLLATE NOCASE", start, max, cursorCallback);
    }

    /**
     * Gets a list of WiSe Devices for syncing
     *
     * @param rowLimit - The number of rows to return
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public synchronized void loadDevicesByTypeAsync(final int rowLimit, final ResultCallback callback) {
        // The values match the placeholders in order: sync_status 0, offline_priority 27,
        // error_code 1.
        String[] whereArgs = {String.valueOf(0), String.valueOf(27), String.valueOf(1)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Same read-then-mark order as loadDeviceAsync. This selection has no
                        // parent filter, so root and child rows are both read and marked.
                        markSynced(rowLimit, "sync_status=?  AND offline_priority=?  AND error_code=? ", whereArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        database.queryPageAsync(WiSeDeviceTable.contentUri, "sync_status=?  AND offline_priority=?  AND error_code=? ", whereArgs, "name  COLLATE NOCASE", -1, rowLimit, cursorCallback);
    }

    /**
     * Sets the error_code of the devices of a group
     *
     * @param groupReference - The group cloud id
     * @param errorCode            - The error code
     */
    @Override
    public void setGroupDevicesErrorCode(long groupReference, int errorCode) {
        String[] whereArgs = {String.valueOf(groupReference)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "group_cloud_id=?", whereArgs);
    }

    /**
     * Checks whether a device with the given mesh id exists
     *
     * @param meshId - The mesh id
     * @return true if device exists else false
     */
    @Override
    public boolean hasDeviceWithMeshId(int meshId) {
        String whereIs = "mesh_id=" + meshId;
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Checks whether a device with the given UUID and cloud id is in the database
     *
     * @param uuid  - The UUID of the device sought
     * @param cloudId - The cloud id of the device sought
     * @return true if device in the local database, else false
     */
    @Override
    public synchronized boolean hasDeviceAddress(String uuid, long cloudId) {
        String whereIs = "uuid=? AND cloud_id = '" + cloudId + "'";
        String[] whereArgs = {String.valueOf(uuid)};
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Moves the devices of one organization to another organization
     *
     * @param oldOrgId - The current organization id
     * @param newOrgId - The new organization id
     */
    @Override
    public synchronized long moveDevicesToOrganization(long oldOrgId, long newOrgId) {
        String[] whereArgs = {String.valueOf(oldOrgId)};
        ContentValues values = new ContentValues();
        values.put("organization_id", newOrgId);
        values.put("updated_timestamp", System.currentTimeMillis());
        return context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "organization_id=?", whereArgs);
    }

    /**
     * Updates the sequence number of the parent device of the given device
     *
     * @param device - WiSeDevice
     * @param sequence - The sequence number to store if no parent is found
     */
    public synchronized long updateSequence(@NonNull WiSeDevice device, int sequence) {
        if (device == null) {
            return 0;
        }
        // The parent row is the one whose cloud_id equals getCreatedTime(). Its stored value is
        // compared with the device's signal strength, and the device object is updated in place.
        String[] whereArgs = {String.valueOf(device.getCreatedTime())};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, null, "cloud_id =? ", whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sequence = cursor.getInt(cursor.getColumnIndex("sequence_number"));
                    sequence = sequence > device.getSignalStrength() ? sequence : device.getSignalStrength();
                    device.setSignalStrength(sequence);
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // When no parent row exists, this update matches nothing and returns 0. The passed
        // sequence value is then not stored anywhere.
        ContentValues values = new ContentValues();
        values.put("sequence_number", sequence);
        return context.getContentResolver().update(WiSeDeviceTable.getContentUri(), values, "cloud_id =? ", whereArgs);
    }

    /**
     * Deletes the devices with the given UUID, and the links of the device matching UUID and cloud id
     *
     * @param uuid - The UUID of the devices
     * @param cloudId - The cloud id of the device whose links are removed
     * @return number of deleted devices
     */
    @Override
    public synchronized long deleteDevicesByAddress(@NonNull String uuid, long cloudId) {
        String whereIs = "uuid=?";
        String[] whereArgs = {String.valueOf(uuid)};
        // The lookup must run before the delete, because it reads the row whose links are removed.
        // Links are removed only for the row matching both uuid and cloud id.
        WiSeDevice deviceModel = getDeviceByAddressAndOrg(uuid, cloudId);
        if (deviceModel != null) {
            WiSeGroupAssociationDao linkModel = new GroupAssociationStore(context);
            WiSeSensorAssociationDao sensorLinkModel = new SensorLinkRepository(context);
            linkModel.deleteAssociationsOfDevice(deviceModel.getDeviceId());
            sensorLinkModel.removeSensorEntry(deviceModel.getDeviceId());
        }
        // Deletes every row with this uuid, including rows with other cloud ids, root or child.
        return context.getContentResolver().delete(WiSeDeviceTable.getContentUri(), whereIs, whereArgs);
    }

    /**
     * Resets the sync status of the devices with sync status 2 to 0
     */
    @Override
    public void clearDevices() {
        // This undoes markSynced. Every row at sync_status 2 returns to 0 and becomes eligible for
        // the sync queries again.
        String[] whereArgs = {String.valueOf(2)};
        ContentValues values = new ContentValues();
        values.put("sync_status", 0);
        context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "sync_status=?", whereArgs);
    }

    /**
     * Gets a list of WiSe Devices for syncing
     *
     * @param rowLimit - The number of rows to return
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public synchronized void loadDevicesByKindAsync(final int rowLimit, final ResultCallback callback) {
        // The values match the placeholders in order: sync_status 0, offline_priority 28,
        // error_code 1.
        String[] whereArgs = {String.valueOf(0), String.valueOf(28), String.valueOf(1)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Read first, then mark. Marked rows return to this selection only after
                        // clearDevices resets sync_status 2 back to 0.
                        markSynced(rowLimit, "sync_status=?  AND offline_priority=?  AND error_code=? ", whereArgs);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };

        database.queryPageAsync(WiSeDeviceTable.contentUri, "sync_status=?  AND offline_priority=?  AND error_code=? ", whereArgs, "name  COLLATE NOCASE", -1, rowLimit, cursorCallback);
    }

    /**
     * Sets the error_code of the device with the given cloud id
     *
     * @param cloudId - The device cloud id
     * @param errorCode         - The error code
     */
    @Override
    public void setDeviceErrorCode(long cloudId, int errorCode) {
        String[] whereArgs = {String.valueOf(cloudId)};
        ContentValues values = new ContentValues();
        values.put("error_code", errorCode);
        context.getContentResolver().update(WiSeDeviceTable.contentUri, values, "cloud_id=?", whereArgs);
    }

    /**
     * Deletes the child devices of a WiSeDevice from the local data
     *
     * @param device - The parent device
     */
    @Override
    public void deleteChildDevices(WiSeDevice device) {
        DeviceValuesMapper.toContentValues(device);
        String[] whereIs = {String.valueOf(device.getDeviceId())};
        // Only rows whose device_parent_id equals this device's cloud id are deleted. The device's
        // own row stays.
        context.getContentResolver().delete(WiSeDeviceTable.contentUri, "device_parent_id=?", whereIs);
    }

    /**
     * Checks whether a device of the given type exists
     *
     * @param deviceType - The device type
     * @return true if the device  exists, else false
     */
    @Override
    public boolean hasDeviceOfType(int deviceType) {
        String whereIs = "device_type=" + deviceType;
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Checks whether a device with the cloud id exists in the current sub organization
     *
     * @param cloudId - The device cloud id
     * @return true if the device exists, else false
     */
    @Override
    public boolean hasDeviceId(long cloudId) {
        // Both values are numbers, so they go into the text as digits. The sub organization is
        // read fresh on every call.
        String whereIs = "cloud_id=" + cloudId + " AND organization_id=" + new PreferenceStore(context).getLong("sub_org");
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Checks whether a device with the specific uuid exists
     *
     * @param uuid - The UUID of the device sought
     * @return true if device is in the local database, else false
     */
    @Override
    public synchronized boolean hasDeviceWithUuid(String uuid) {
        String whereIs = "uuid=?";
        String[] whereArgs = {String.valueOf(uuid)};
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasDevice = true;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    /**
     * Deletes the device with the given cloud id together with its sensor, group, schedule and beacon links
     *
     * @param cloudId - The device cloud id
     * @return number of deleted devices
     */
    @Override
    public synchronized long deleteDeviceWithLinks(long cloudId) {
        String[] whereArgs = {String.valueOf(cloudId)};
        WiSeSensorAssociationDao deviceSensorLinkModel = new SensorLinkRepository(context);
        WiSeGroupAssociationDao groupAssociationModel = new GroupAssociationStore(context);
        WiSeScheduleAssociationDao scheduleLinkModel = new ScheduleAssociationStorage(context);
        BeaconRepository beaconModel = new BeaconRepository(context);
        // The sensor, group, schedule and beacon links are removed before the device row, all
        // keyed by the same cloud id.
        deviceSensorLinkModel.removeSensorEntry(cloudId);
        groupAssociationModel.deleteAssociationsOfDevice(cloudId);
        scheduleLinkModel.deleteScheduleAssociation(cloudId);
        beaconModel.deleteDeviceBeacons(cloudId);
        return context.getContentResolver().delete(WiSeDeviceTable.getContentUri(), "cloud_id=?", whereArgs);
    }

    /**
     * Sets the sync status of the child devices of a parent
     *
     * @param parentId - The parent device id
     * @param syncStatus - The sync status
     * @return number of updated devices
     */
    @Override
    public long setChildDevicesSyncStatus(long parentId, int syncStatus) {
        String whereIs = "device_parent_id=?";
        String[] whereArgs = {String.valueOf(parentId)};
        ContentValues values = new ContentValues();
        values.put("updated_timestamp", System.currentTimeMillis());
        // syncStatus is written as the sync_status of every child of parentId.
        values.put("sync_status", syncStatus);
        long count = context.getContentResolver().update(WiSeDeviceTable.contentUri, values, whereIs, whereArgs);
        Log.e("Sync update debug", "Updated " + count + " devices with id " + parentId + " and the sync status " + syncStatus);
        return count;
    }

    /**
     * @param cloudId  - The device cloud id
     * @param reference - The parent device id
     *
     * @return The Device fitting the requested criteria
     */
    @Override
    public WiSeDevice getDeviceInGroup(long cloudId, long reference) {
        WiSeDevice deviceModel = null;
        String[] whereArgs = {String.valueOf(cloudId), String.valueOf(reference)};
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "cloud_id=? AND device_parent_id=?", whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    deviceModel = fromCursor(context, cursor);
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return deviceModel;
    }

    /**
     * Gets a list of child WiSe Devices for syncing
     *
     * @param rowLimit - The number of rows to return
     * @param callback - {@link ResultCallback} used to notify calling classes on task completion
     */
    @Override
    public synchronized void loadDeviceListAsync(final int rowLimit, final ResultCallback callback) {

        // The values match the placeholders in order: sync_status 0, offline_priority 26,
        // error_code 1. Only child rows are selected.
        String[] whereArgs = {String.valueOf(0), String.valueOf(26), String.valueOf(1)};

        final ResultCallback<Cursor> cursorCallback = new ResultCallback<Cursor>() {
            @Override
            public void onSuccess(Cursor cursor) {
                final List<WiSeDevice> deviceList = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        try {
                            do {
                                WiSeDevice deviceModel = fromCursor(context, cursor);
                                deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                                deviceList.add(deviceModel);
                            } while (cursor.moveToNext());
                            cursor.close();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    cursor.close();
                    // This runs even when the cursor was empty. It uses the child-only selection
                    // from the query, with device_parent_id != 0.
                    markSynced(rowLimit, "sync_status=?  AND offline_priority=?  AND error_code=? AND device_parent_id!=0", whereArgs);
                }
                callback.onSuccess(deviceList);
            }

            @Override
            public void onError(UseCaseError error) {

            }
        };
        database.queryPageAsync(WiSeDeviceTable.contentUri, "sync_status=?  AND offline_priority=?  AND error_code=? AND device_parent_id!=0", whereArgs, "name  COLLATE NOCASE", -1, rowLimit, cursorCallback);
    }

    /**
     * Updates the versions, sync status and offline priority of a device
     *
     * @param device - The device to be updated
     */
    @Override
    public void updateDeviceVersions(WiSeDevice device) {
        ContentValues values = new ContentValues();
        values.put("hardware_version", device.getHardwareVersion());
        values.put("software_version", device.getSoftwareVersion());
        values.put("firmware_version", device.getFirmwareVersion());
        values.put("sync_status", device.getPriority());
        values.put("offline_priority", device.getFlags());
        String[] extraArgs = {String.valueOf(device.getName()), String.valueOf(device.getDeviceId())};
        database.updateAndNotifyDevice(WiSeDeviceTable.contentUri, values, "uuid=? AND cloud_id=?", extraArgs, device.getPriority() != 1);
    }

    /**
     * Checks whether a device with the given name exists
     *
     * @param multicastAddress - the name
     * @return true if a device with the specified name is in the local database, else false
     */
    @Override
    public boolean hasDeviceWithAddress(String multicastAddress) {
        String whereIs = "name=?";
        String[] whereArgs = {String.valueOf(multicastAddress)};
        boolean hasDevice = false;
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.getContentUri(), null, whereIs, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    hasDevice = true;
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasDevice;
    }

    @Override
    public long deleteDevicesOfOrganization(long organizationId) {
        String whereIs = "organization_id=?";
        String[] whereArgs = {String.valueOf(organizationId)};
        // Deletes every device row of the given organization and returns how many rows were
        // removed.
        return context.getContentResolver().delete(WiSeDeviceTable.getContentUri(), whereIs, whereArgs);
    }

    /**
     * Moves the child devices of one parent to another parent
     *
     * @param oldId - The current parent device id
     * @param newId - The new parent device id
     * @return number of updated devices
     */
    @Override
    public long moveChildDevices(long oldId, long newId) {
        String whereIs = "device_parent_id=?";
        String[] whereArgs = {String.valueOf(oldId)};
        ContentValues values = new ContentValues();
        // All children of oldId are re-parented in one update. Their sequence numbers and sync
        // status are left as they were.
        values.put("device_parent_id", newId);
        values.put("updated_timestamp", System.currentTimeMillis());
        long count = context.getContentResolver().update(WiSeDeviceTable.contentUri, values, whereIs, whereArgs);
        return count;
    }

    /**
     * Returns the first row with this uuid, with its parent resolved, or null. Row order is not
     * fixed when several rows share the uuid.
     */
    public synchronized WiSeDevice findFirstByUuid(String uuid) {
        WiSeDevice firstDevice = null;
        Cursor cursor = queryByUuid(uuid);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    firstDevice = fromCursor(context, cursor);
                    firstDevice.setParentDevice(getDeviceById(firstDevice.getCreatedTime()));
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return firstDevice;
    }

    /**
     * The caller owns the returned cursor and must close it. It may be null.
     */
    public synchronized Cursor queryByUuid(String uuid) {
        String whereIs = "uuid=?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().query(WiSeDeviceTable.contentUri, null, whereIs, whereArgs, null);
    }

    @Override
    public ArrayList<WiSeDevice> getDevicesInGroup(long parent) {
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        long organizationId = preferenceStore.getLong("sub_org");
        String where = "organization_id=? AND device_parent_id=?";
        String[] whereArgs = {String.valueOf(organizationId), String.valueOf(parent)};
        // Unlike the load*Async methods, this runs the query on the calling thread and returns the
        // full list. An empty list means no children were found.
        Cursor cursor = database.queryRaw(WiSeDeviceTable.contentUri, where, whereArgs, "name  COLLATE NOCASE");
        ArrayList<WiSeDevice> deviceList = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    do {
                        WiSeDevice deviceModel = fromCursor(context, cursor);
                        deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                        deviceList.add(deviceModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceList;
    }

    @Override
    public WiSeDevice getDeviceOfGroup(long parent) {
        WiSeDevice deviceModel = null;
        String[] whereArgs = {String.valueOf(parent)};
        // Any organization matches, and only the first child found is returned. The order among
        // children is not fixed.
        Cursor cursor = context.getContentResolver().query(WiSeDeviceTable.contentUri, WiSeDeviceTable.projection,
                "device_parent_id=?", whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    deviceModel = fromCursor(context, cursor);
                    deviceModel.setParentDevice(getDeviceById(deviceModel.getCreatedTime()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            cursor.close();
        }
        return deviceModel;
    }

    /**
     * Callback used to handle any device data syncing tasks
     */
    public interface SyncCallback {
        /**
         * Called on the main thread once the background save has finished.
         */
        void onComplete();
    }
}
