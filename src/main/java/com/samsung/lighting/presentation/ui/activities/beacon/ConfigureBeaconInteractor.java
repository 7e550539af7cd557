/*
 * Runs beacon slot work on a mesh lighting device for one screen: configuring a slot, turning its
 * beacon or listener on or off, registering a listener, deleting one, and recording each outcome
 * in local beacon and device stores. Each public entry method keeps the given BeaconConfig in a
 * field and calls loadConfiguration to copy its device, ids and payload into fields. It then hands
 * a callback to the mesh beacon service and maps the synchronous error code to a view call. The
 * later success callback writes rows through saveConfiguredBeacon, reportResult or
 * handleMeshBeacon, and results reach the view through BeaconSelectView. Fields are shared across
 * calls on one instance, so a callback reads whatever ids and configuration the latest entry call
 * loaded.
 */
package com.samsung.lighting.presentation.ui.activities.beacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.domain.model.BeaconLink;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.StatusInfo;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.request.BeaconBatch;
import com.jaldevex.cloud.beacon.request.BeaconRequest;
import com.jaldevex.cloud.beacon.response.BeaconResponse;
import com.jaldevex.cloud.utils.AppConstants;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.EnableDisableCallback;
import com.evrabex.wiseconnect.beacon.WiSeAltBeacon;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneBeacon;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * One instance serves one view. The beacon store is created inside loadConfiguration, so an entry
 * method must run before any helper that queries or writes beaconStore.
 */
public class ConfigureBeaconInteractor {

    /**
     * Which payload is filled depends on beacon type: 0 or 1 fill this field, 2 altBeacon, 3
     * eddystoneBeacon and 4 eddystoneUrlBeacon. A payload set by an earlier load stays until a
     * later load of the same type replaces it.
     */
    WiSeBeaconData beaconData;
    WiSeAltBeacon altBeacon;
    WiSeEddystoneBeacon eddystoneBeacon;
    WiSeEddystoneUrlBeacon eddystoneUrlBeacon;
    WiSeMeshBeacon meshBeacon;
    /**
     * Built from device by loadConfiguration. It stays null, or keeps the earlier device, when a
     * configuration carries no device.
     */
    WiSeMeshDevice meshDevice;
    BeaconSelectView resultView;
    /**
     * Taken from the configuration's slot number. It is passed to the configure, enable and
     * disable calls and then to saveConfiguredBeacon.
     */
    int slot;
    WiSeDevice device;
    WiSeDeviceDao deviceStore;
    Context context;
    BeaconRepository beaconStore;
    /**
     * loadConfiguration overwrites logicalId and cloudBeaconId only with non-zero values, so a
     * later configuration holding 0 keeps the earlier ids.
     */
    long logicalId = 0;
    long cloudBeaconId = 0;
    /**
     * Taken from the configuration's beacon index. saveConfiguredBeacon uses it first, then
     * replaces it with the stored beacon index.
     */
    int meshIndex = 0;
    /**
     * Replaced on every load and again by loadBeaconName when a library row matches.
     */
    String beaconName = "";
    BeaconConfig configuration;
    /**
     * Starts at 0 and is set to 3 only when a configureBeacon call succeeds. Nothing shown resets
     * it, so later enable or disable results on the same instance are reported as saved by
     * saveBeacon.
     */
    int configState = 0;
    /**
     * This is static, so the last offline id is shared by every instance in the process.
     * storeBeaconSlot draws a new one for each beacon it stores.
     */
    public static long offlineCloudId;
    String logTag = "ConfigureBeaconInteractor";

    /**
     * A failed library initialization is only printed, so the instance is still built. The entry
     * methods check the beacon service for null before they use it.
     */
    public ConfigureBeaconInteractor(Context context, BeaconSelectView resultView) {
        this.context = context;
        this.resultView = resultView;
        this.deviceStore = new DeviceRepositoryImpl(context);
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Needs device and meshDevice from loadConfiguration. The device id is set twice, and the
     * value from device, set second, is the one kept. The result is marked as an add request with
     * sync status 0.
     */
    private WiseCloudBeacon toCloudBeacon(BeaconModel beaconModel) {
        WiseCloudBeacon cloudBeacon = new WiseCloudBeacon();
        cloudBeacon.setBeaconName(beaconModel.getBeaconName());
        cloudBeacon.setUuid(beaconModel.getUuid());
        cloudBeacon.setBeaconIndex(beaconModel.getSlot());
        cloudBeacon.setMajor(beaconModel.getMajor());
        cloudBeacon.setMinor(beaconModel.getMinor());
        cloudBeacon.setPrefix(beaconModel.getBeaconPrefix());
        cloudBeacon.setMeshDeviceId(meshDevice.getMeshId());
        cloudBeacon.setDeviceId(beaconModel.getDeviceCloudId());
        cloudBeacon.setBeaconStatus(beaconModel.getBeaconStatus());
        cloudBeacon.setDeviceUuid(meshDevice.getUuid());
        cloudBeacon.setDeviceId(device.getDeviceId());
        cloudBeacon.setRequestType(AppConstants.ADD_BEACON_REQUEST);
        cloudBeacon.setSyncStatus(0);
        return cloudBeacon;
    }

    /**
     * Writes the beacon under the given id with sync status 0, then reports the result. Status 1
     * maps to onBeaconEnabled and 0 to onBeaconDisabled. Once configState is 3, or for any other
     * status, the view gets onBeaconConfigured.
     */
    private void saveBeacon(long id, WiseCloudBeacon beacon, int status) {

        beacon.setBeaconId(id);
        beacon.setSyncStatus(0);
        // The insert result is only logged, and the view call below does not depend on it.
        Uri url = this.beaconStore.insertConfiguredBeacon(beacon);
        Logger.debug(logTag,"URL" + url);
        if (status == 1 && (configState != 3)) {
            this.resultView.onBeaconEnabled();
        } else if (status == 0 && (configState != 3)) {
            this.resultView.onBeaconDisabled();
        } else {
            this.resultView.onBeaconConfigured();
        }
    }

    /**
     * Status 2 deletes the listened beacon keyed by this instance's cloudBeaconId and logicalId,
     * not by the response's ids. Any other status links the response's beacon and device ids with
     * sync status 1 and the configuration's status, then reports by the enable-state text.
     */
    private void processBeacon(WiseCloudBeacon cloudBeacon) {
        if (cloudBeacon.getBeaconStatus() == 2) {
            this.beaconStore.deleteListenedBeacon(cloudBeaconId, logicalId);
            this.resultView.onBeaconDeleted();
        } else {
            long beaconId = cloudBeacon.getBeaconId();
            long deviceId = cloudBeacon.getDeviceId();
            BeaconLink beaconLink = new BeaconLink();
            beaconLink.setBeaconId(beaconId);
            beaconLink.setDeviceId(deviceId);
            beaconLink.setBeaconStatus(configuration.getBeaconStatus());
            beaconLink.setBeaconIndex(cloudBeacon.getBeaconIndex());
            beaconLink.setSyncStatus(1);
            beaconLink.setDeviceUuid(meshDevice.getUuid());
            this.beaconStore.insertBeaconLink(beaconLink);
            if (configuration.getEnableState().equals("Disable")) {
                this.resultView.onBeaconDisabled();
            }else {
                this.resultView.onBeaconConfigured();
            }

        }
    }

    /**
     * The caller's beacon is changed in place, because cloudBeacon is the same object. Beacon and
     * link both carry offlineCloudId, which is drawn anew on each call and checked with the
     * listened beacon table.
     */
    private void storeBeaconSlot(WiseCloudBeacon beacon, int status) {
        WiseCloudBeacon cloudBeacon = beacon;
        beacon.setBeaconStatus(status);
        offlineCloudId = generateOfflineId(1);
        cloudBeacon.setBeaconId(offlineCloudId);
        cloudBeacon.setRequestType(32);
        cloudBeacon.setSyncStatus(0);
        cloudBeacon.setCreatedTime(System.currentTimeMillis());
        cloudBeacon.setUpdatedTime(System.currentTimeMillis());
        cloudBeacon.setMeshDeviceId(meshDevice.getMeshId());
        cloudBeacon.setDeviceUuid(this.meshDevice.getUuid());
        if (cloudBeacon != null) {
            Uri beaconUrl = this.beaconStore.insertConfiguredBeacon(cloudBeacon);
            Logger.debug(logTag,"URL" + beaconUrl);
            BeaconLink beaconLink = new BeaconLink();
            beaconLink.setDeviceId(device.getDeviceId());
            beaconLink.setDeviceUuid(this.meshDevice.getUuid());
            beaconLink.setBeaconStatus(status);
            beaconLink.setBeaconId(offlineCloudId);
            beaconLink.setBeaconIndex(cloudBeacon.getBeaconIndex());
            // The beacon row above and this link share offlineCloudId, so the two stay paired
            // under one negative id.
            beaconLink.setOfflinePriority(46);
            beaconLink.setSyncStatus(0);
            beaconLink.setCreatedTime(System.currentTimeMillis());
            beaconLink.setUpdatedTime(System.currentTimeMillis());
            beaconLink.setMeshDeviceId(meshDevice.getMeshId());
            beaconLink.setDeviceUuid(meshDevice.getUuid());
            this.beaconStore.insertBeaconLink(beaconLink);
            // Status 1 reports configured rather than enabled here, unlike saveBeacon. Every other
            // status reports disabled.
            if (status == 1) {
                this.resultView.onBeaconConfigured();
            } else{
                this.resultView.onBeaconDisabled();
            }
            
        }
    }

    /**
     * After the loop, beacon holds the last entry of the request. That entry is stored under a new
     * id drawn against the configured beacon table, with the request's own type. The view call
     * follows the same configState and status rules as saveBeacon.
     */
    private void applyBeaconBatch(BeaconRequest beaconRequest, int status) {
        Uri beaconUrl;
        WiseCloudBeacon beacon = null;
        long id = generateOfflineId(0);
        for (int i = 0; i < beaconRequest.getBeacons().size(); i++) {
            beacon = beaconRequest.getBeacons().get(i);
        }
        beacon.setBeaconId(id);
        beacon.setRequestType(beaconRequest.getRequestType());
        beacon.setSyncStatus(0);
        beacon.setCreatedTime(System.currentTimeMillis());
        beacon.setUpdatedTime(System.currentTimeMillis());
        if (beacon != null) {
            beaconUrl = this.beaconStore.insertConfiguredBeacon(beacon);
            Logger.debug(logTag,"URL" + beaconUrl);
            if (status == 1 && (this.configState != 3)) {
                this.resultView.onBeaconEnabled();
            } else if (status == 0 && (this.configState != 3)) {
                this.resultView.onBeaconDisabled();
            } else{
                this.resultView.onBeaconConfigured();
            }
            
        }
    }

    /**
     * A null response gives the generic error. Entries are handled in order, and the loop stops at
     * the first null entry. Code 1 goes to processBeacon and any other code goes to onError, so
     * one response can cause several view calls.
     */
    private void handleCloudResponse(ApiResponse response) {
        BeaconResponse beaconResponse = (BeaconResponse) response;
        if (beaconResponse == null) {
            this.resultView.onError(-1, this.context.getString(R.string.something_went_wrong));
            return;
        }
        ArrayList<BeaconBatch.Entry> entries = beaconResponse.getEntries();
        for (int i = 0; i < entries.size() && entries.get(i) != null; i++) {
            WiseCloudBeacon cloudBeacon = entries.get(i).getBeacon();
            StatusInfo statusInfo = entries.get(i).getStatus();
            if (statusInfo.getCode() == 1) {
                processBeacon(cloudBeacon);
            } else {
                this.resultView.onError(statusInfo.getCode(), statusInfo.getMessage());
            }
        }
    }

    // Offline ids are negative random values; a new one is drawn until the store accepts it.
    private long generateOfflineId(int status) {
        // nextInt(65025) returns 0 to 65024, so ids run from -1 to -65025; a draw of 41 gives -42.
        // With status 0 it retries while the configured beacon table holds the id. With any other
        // status it retries while the listened table does. Each retry is a recursive call.
        long idend = -1 * (new Random().nextInt(65025) + 1);
        Logger.info(logTag,"OFFLINE BEACON CLOUD ID " + idend);
        return (status == 0 ? !this.beaconStore.isConfiguredBeaconAbsent(idend) : isListenedBeaconPresent(idend)) ? generateOfflineId(status) : idend;
    }

    /**
     * Queries with the id and 0 and treats any returned row as taken. The finally block closes the
     * cursor even if counting throws.
     */
    private boolean isListenedBeaconPresent(long id) {
        Cursor cursor = this.beaconStore.queryListenedBeacons(id, 0);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The configuration must not be null. Zero ids and a null device leave the values from an
     * earlier load in place.
     */
    private void loadConfiguration() {
        if (configuration.getDeviceId() != 0) {
            this.logicalId = configuration.getDeviceId();
        }
        if (configuration.getBeaconId() != 0) {
            this.cloudBeaconId = configuration.getBeaconId();
        }
        if (configuration.getDevice() != null) {
            device = configuration.getDevice();
            this.meshDevice = device.toMeshDevice(context);
        }
        // Each payload is copied only when its getter returns non-null, so a type with no payload
        // leaves that field unchanged.
        if ((configuration.getBeaconType() == 1 ||  configuration.getBeaconType() == 0) && configuration.getBeaconData() != null) {
            this.beaconData = configuration.getBeaconData();
        }
        if (configuration.getBeaconType() == 2 && configuration.getAltBeacon() != null) {
            this.altBeacon = configuration.getAltBeacon();
        }
        if (configuration.getBeaconType() == 3 && configuration.getEddystoneBeacon() != null) {
            this.eddystoneBeacon = configuration.getEddystoneBeacon();
        }
        if (configuration.getBeaconType() == 4 && configuration.getEddystoneUrlBeacon() != null) {
            this.eddystoneUrlBeacon = configuration.getEddystoneUrlBeacon();
        }
        configuration.getMeshBeacon();
        // The mesh beacon is copied for every type and may be null. The enable, disable, register
        // and delete paths reject a null one.
        meshBeacon = configuration.getMeshBeacon();
        configuration.getBeaconName();
        beaconName = configuration.getBeaconName();
        // A new store is made on every load, and the helpers that query or write beaconStore rely
        // on this having run.
        this.beaconStore = new BeaconRepository(context);
        slot = configuration.getSlotNumber();
        meshIndex = configuration.getBeaconIndex();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which goes to onInvalidConfig
     * with its own message. The interval and power hex strings are parsed before any check, so a
     * non-hex value throws NumberFormatException and no message is sent.
     */
    private boolean validateConfiguration() {
        String prefix = this.configuration.getPrefix();
        String BeaconKey = configuration.getUuid();
        String beaconInstance = configuration.getMinorHex();
        String beaconMajor = configuration.getMajorHex();
        int interval = Integer.parseInt(configuration.getAdvertisingIntervalHex(), 16);
        int power = Integer.parseInt(configuration.getTxPowerHex(), 16);
        String prefixMsg = "Invalid Prefix";
        // The prefix must be exactly eight hex digits that decode to four bytes and are not all
        // zeros.
        if (TextUtils.isEmpty(prefix) || prefix.length() != 8 || prefix.equals("00000000") || ByteUtils.hexToBytes(prefix).length != 4) {
            this.resultView.onInvalidConfig(prefixMsg);
            return false;
        }
        // The interval hex must give 1 to 6: "04" passes, while "0A" gives 10 and fails. Power
        // must give 1 to 7.
        if (interval > 6 || interval <= 0) {
            this.resultView.onInvalidConfig("Invalid Advertising Interval");
            return false;
        }
        if (power > 7 || power <= 0) {
            this.resultView.onInvalidConfig("Invalid Tx/Rx Power");
            return false;
        }
        // Minor and major each need exactly four hex digits that decode to two bytes and are not
        // all zeros.
        if (TextUtils.isEmpty(beaconInstance) || beaconInstance.length() != 4 || beaconInstance.equals("0000") || ByteUtils.hexToBytes(beaconInstance).length != 2) {
            this.resultView.onInvalidConfig("Invalid Minor");
            return false;
        }
        if (TextUtils.isEmpty(beaconMajor) || beaconMajor.length() != 4 || beaconMajor.equals("0000") || ByteUtils.hexToBytes(beaconMajor).length != 2) {
            this.resultView.onInvalidConfig("Invalid Major");
            return false;
        }
        // The UUID needs 32 hex digits that decode to sixteen bytes and are not all zeros.
        if (TextUtils.isEmpty(BeaconKey) || BeaconKey.length() != 32 || BeaconKey.equals("00000000000000000000000000000000") || ByteUtils.hexToBytes(BeaconKey).length != 16) {
            this.resultView.onInvalidConfig("Invalid Uuid");
            return false;
        }

        return true;
    }

    // Draws a random local id that is not taken and is none of the reserved values 127, 128 and 255.
    private int generateUniqueSlot() {
        // Draws range from 1 to 65025, and recursion repeats until a free value outside the
        // reserved ones comes up.
        int slot = new Random().nextInt(65025) + 1;
        // Taken ids are checked against the configured beacon table, which the skipped-login
        // branch of handleMeshBeacon writes to under the chosen id.
        if (!this.beaconStore.isConfiguredBeaconAbsent(slot)) {
            return generateUniqueSlot();
        } else if (slot == 255 || slot == 127 || slot == 128) {
            return generateUniqueSlot();
        }
        return slot;
    }

    /**
     * Major and minor are parsed from hex, so "00FF" becomes 255. Name, id and index are left for
     * the caller to set.
     */
    public WiseCloudBeacon buildBeaconFromConfig() {
        WiseCloudBeacon beacon = new WiseCloudBeacon();
        beacon.setUuid(configuration.getUuid());
        beacon.setMajor(Integer.parseInt(configuration.getMajorHex(), 16));
        beacon.setMinor(Integer.parseInt(configuration.getMinorHex(), 16));
        beacon.setPrefix(configuration.getPrefix());

        return beacon;
    }

    /**
     * Only the first matching row is read. With no row, the current beaconName is kept. The cursor
     * is closed in both cases.
     */
    void loadBeaconName(int slotId) {
        Cursor mCursor = beaconStore.queryLibraryBeaconByMeshId(slotId);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            beaconName = mCursor.getString(mCursor.getColumnIndex("device_beacon_name"));
        }
        mCursor.close();
    }

    /**
     * The type check below picks one of four configure calls. Code 0 means a callback will follow,
     * and all other codes are reported at once.
     */
    public void startConfiguration(final BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        ConfigurationCallback configurationCallback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, final AdvertiseError consError) {
                Logger.debug(logTag, "onFailure(WiSeMeshBeacon beacon)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,1);
                Logger.error(logTag, "Error" + consError.getMessage());
                if (consError.getCode() != 1000) {
                    resultView.onError(consError.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));
                }
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {
                Logger.debug(logTag, "onSuccess(WiSeMeshBeacon beacon)");
                // Each callback in this class changes the stored signal strength: configure,
                // validate, register and delete add 5, and enable or disable add 1.
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                wiSeMeshBeacon.setBeaconName(meshDevice.getDeviceName() + " as beacon from slot " + slot);
                Logger.debug(logTag,"updation success>>>>>   ");
                // Set before saveConfiguredBeacon so that saveBeacon reports onBeaconConfigured
                // whatever state is passed below.
                configState = 3;
                String beaconConfigMode =  configuration.getEnableState();
                String connectMode = configuration.getConfigureMode();
                // A first configuration keeps state 2. With ReConfigure, the state is 1 when the
                // button says Disable and 0 when it says Enable.
                int state = 2;
                if (beaconConfigMode.equals("Disable") && connectMode.equals("ReConfigure")){
                    state = 1;
                }
                if (beaconConfigMode.equals("Enable") && connectMode.equals("ReConfigure")){
                    state = 0;
                }
                // saveConfiguredBeacon reads this.configuration, the field, which a later entry
                // call on this instance may already have replaced.
                saveConfiguredBeacon(wiSeMeshBeacon, state, slot);

            }
        };
        int errorCode;
        // Each branch needs a payload that matches its type, a mesh device and a beacon service.
        // If none of them qualifies, the final else reports the generic error.
        if ((configuration.getBeaconType() == 1 || configuration.getBeaconType()== 0) && beaconData != null && meshDevice != null && configurationCallback != null && WiseConnect.getBeacons(context) != null) {
            errorCode = WiseConnect.getBeacons(context).configureBeacon(meshDevice, this.beaconData, slot, configurationCallback).getErrorCode();
            // 0 shows progress until the callback arrives, 1000 is reported with the code itself
            // as the message, and any other code is reported as unknown.
            if (errorCode == 0) {
                this.resultView.showProgress(this.context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                this.resultView.onError(errorCode, errorCode+"");
            } else {
                this.resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else if (configuration.getBeaconType() == 2 && altBeacon != null && meshDevice != null && configurationCallback != null && WiseConnect.getBeacons(context) != null) {
            errorCode = WiseConnect.getBeacons(context).configureBeacon(meshDevice, this.altBeacon, slot, configurationCallback).getErrorCode();
            if (errorCode == 0) {
                this.resultView.showProgress(this.context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                this.resultView.onError(errorCode, errorCode+"");
            } else {
                this.resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else if (configuration.getBeaconType() == 3 && eddystoneBeacon != null && meshDevice != null && configurationCallback != null && WiseConnect.getBeacons(context) != null) {
            errorCode = WiseConnect.getBeacons(context).configureBeacon(meshDevice, this.eddystoneBeacon, slot, configurationCallback).getErrorCode();
            if (errorCode == 0) {
                this.resultView.showProgress(this.context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                this.resultView.onError(errorCode, errorCode+"");
            } else {
                this.resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else if (configuration.getBeaconType() == 4 && eddystoneUrlBeacon != null && meshDevice != null && configurationCallback != null && WiseConnect.getBeacons(context) != null) {
            errorCode = WiseConnect.getBeacons(context).configureBeacon(meshDevice, this.eddystoneUrlBeacon, slot, configurationCallback).getErrorCode();
            if (errorCode == 0) {
                this.resultView.showProgress(this.context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                this.resultView.onError(errorCode, errorCode+"");
            } else {
                this.resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else {
            // Reached for types outside 0 to 4 and when the needed payload, device or service is
            // null.
            this.resultView.onError(-1, this.context.getString(R.string.something_went_wrong));
        }

    }

    /**
     * Only a link row is written or removed here; the beacon built from the configuration is not
     * stored. Link rows take their beacon id from the field cloudBeaconId, not from the passed
     * link.
     */
    public void reportResult(BeaconLink beaconLink) {
        // The skipped-login preference picks the branch. If it is false, the configuration's
        // status decides; if true, the passed link's status decides.
        boolean offlineFlag = new PreferenceStore(context).getBoolean("is_skipped_log_in");
        WiseCloudBeacon cloudBeacon = buildBeaconFromConfig();
        cloudBeacon.setBeaconName(beaconName);
        cloudBeacon.setBeaconId(beaconLink.getBeaconId());
        String key = cloudBeacon.getUuid();
        int major = cloudBeacon.getMajor();
        int minor = cloudBeacon.getMinor();
        String prefix = cloudBeacon.getPrefix();
        new BeaconModel(major, minor, key, prefix, beaconLink.getBeaconStatus(), beaconName, beaconLink.getBeaconIndex(), device.getDeviceId());
        if (!offlineFlag) {
            if (configuration.getBeaconStatus() == 2) {
                // Negative ids fall in the range that generateOfflineId draws from, and those rows
                // are deleted outright. Other ids are only marked unlinked.
                if (this.cloudBeaconId < 0) {
                    this.beaconStore.deleteListenedBeacon(this.cloudBeaconId, this.logicalId);
                } else {
                    this.beaconStore.markListenedBeaconUnlinked(this.cloudBeaconId, this.logicalId);
                }
                this.resultView.onBeaconDeleted();
            } else {
                BeaconLink paramBeaconLink = new BeaconLink();
                paramBeaconLink.setBeaconId(cloudBeaconId);
                paramBeaconLink.setDeviceId(device.getDeviceId());
                paramBeaconLink.setBeaconStatus(beaconLink.getBeaconStatus());
                paramBeaconLink.setBeaconIndex(beaconLink.getBeaconIndex());
                // Links written after login are queued with sync status 0 and offline priority 46.
                // The view call depends on the enable-state text, not on the link status.
                paramBeaconLink.setSyncStatus(0);
                paramBeaconLink.setOfflinePriority(46);
                paramBeaconLink.setDeviceUuid(this.meshDevice.getUuid());
                this.beaconStore.insertBeaconLink(paramBeaconLink);
                if (configuration.getEnableState().equals("Disable")) {
                    this.resultView.onBeaconDisabled();
                }else {
                    this.resultView.onBeaconConfigured();
                }

            }
        } else if (beaconLink.getBeaconStatus() == 2) {
            this.beaconStore.deleteListenedBeacon(this.cloudBeaconId, this.logicalId);
            if (this.resultView != null) {
                this.resultView.onBeaconDeleted();
            }
        } else {
            // Unlike the logged-in path, this link gets no sync status or offline priority. With a
            // null view the row is still written, but no call is made.
            BeaconLink paramBeaconLink = new BeaconLink();
            paramBeaconLink.setBeaconId(cloudBeaconId);
            paramBeaconLink.setDeviceId(device.getDeviceId());
            paramBeaconLink.setBeaconStatus(beaconLink.getBeaconStatus());
            paramBeaconLink.setBeaconIndex(beaconLink.getBeaconIndex());
            paramBeaconLink.setDeviceUuid(this.meshDevice.getUuid());
            this.beaconStore.insertBeaconLink(paramBeaconLink);
            if (this.resultView == null) {
                return;
            }
            // Link status 1 reports enabled, 0 reports disabled, and any other value reports
            // configured.
            if (beaconLink.getBeaconStatus() == 1) {
                this.resultView.onBeaconEnabled();
            } else if (beaconLink.getBeaconStatus() == 0) {
                this.resultView.onBeaconDisabled();
            } else {
                this.resultView.onBeaconConfigured();
            }

        }
    }

    /**
     * After login, the beacon goes through toCloudBeacon and storeBeaconSlot, which draw a
     * negative id against the listened table. After skipped login, it is stored under a positive
     * id from generateUniqueSlot and always reported as configured.
     */
    public void handleMeshBeacon(WiSeMeshBeacon wiSeMeshBeacon, int status) {
        boolean offlineFlag = new PreferenceStore(context).getBoolean("is_skipped_log_in");
        String beaconName = wiSeMeshBeacon.getBeaconName();
        int slotNumber = wiSeMeshBeacon.getBeaconIndex();
        WiseCloudBeacon beacon = buildBeaconFromConfig();
        beacon.setBeaconName(beaconName);
        beacon.setBeaconIndex(slotNumber);
        String beaconKey = beacon.getUuid();
        int major = beacon.getMajor();
        int minor = beacon.getMinor();
        String beaconPrefix = beacon.getPrefix();
        // The model carries the passed status, the beacon's index and the loaded device's id into
        // toCloudBeacon.
        BeaconModel bmodel = new BeaconModel(major,minor, beaconKey, beaconPrefix, status, beaconName, slotNumber, device.getDeviceId());
        if (!offlineFlag) {
            storeBeaconSlot(toCloudBeacon(bmodel), status);
        } else {
            // The same id keys both the configured beacon row and its link, so the two stay
            // paired.
            long id = generateUniqueSlot();
            beacon.setBeaconId(id);
            beaconStore.insertConfiguredBeacon(beacon);
            BeaconLink beaconLink = new BeaconLink();
            beaconLink.setBeaconId(id);
            beaconLink.setDeviceId(device.getDeviceId());
            beaconLink.setBeaconStatus(status);
            beaconLink.setBeaconIndex(beacon.getBeaconIndex());
            beaconLink.setDeviceUuid(meshDevice.getUuid());
            beaconStore.insertBeaconLink(beaconLink);
            resultView.onBeaconConfigured();
        }
    }

    /**
     * Needs meshDevice from an earlier load. A null configuration gives the generic error and
     * writes nothing.
     */
    public void saveConfiguredBeacon(WiSeMeshBeacon beacon, int status, int slotNumber) {

        if (configuration != null) {
            PreferenceStore preferenceStore = new PreferenceStore(context);
            BeaconRequest beaconRequest = new BeaconRequest();
            WiseCloudBeacon entry = new WiseCloudBeacon();
            entry.setBeaconIndex(meshIndex);
            // Major and minor are parsed from hex only for types 0 and 1, but the stored values
            // set further down replace them for every type.
            if (configuration.getBeaconType() == 1 || configuration.getBeaconType() == 0){
                int major = Integer.parseInt(configuration.getMajorHex(), 16);
                int minor = Integer.parseInt(configuration.getMinorHex(), 16);
                entry.setMajor(major);
                entry.setMinor(minor);
            }
            // Power and interval are parsed for every type, so a non-hex value throws
            // NumberFormatException at this point.
            int power = Integer.parseInt(configuration.getTxPowerHex(), 16);
            String beaconUUID = configuration.getUuid();
            String beaconPrefix = configuration.getPrefix();
            int interval = Integer.parseInt(configuration.getAdvertisingIntervalHex(), 16);
            entry.setBeaconName(configuration.getBeaconName());
            entry.setUuid(beaconUUID);
            entry.setSlotNumber(slotNumber);
            entry.setMeshDeviceId(meshDevice.getMeshId());
            entry.setPrefix(beaconPrefix);
            entry.setTxPower(power);
            entry.setBeaconCode(configuration.getBeaconCode());
            entry.setAdvertisingInterval(interval);
            entry.setTxPowerLevel(configuration.getTxPowerLevel());
            entry.setActiveState(1);
            entry.setConfigStatus(status);
            entry.setDeviceId(this.logicalId);
            entry.setCalibratedTxPower(configuration.getTxPowerLevel());
            entry.setBeaconType(configuration.getBeaconType());
            entry.setNamespace(configuration.getNamespace());
            // The stored getters run after the plain ones. Calibrated power, index, type,
            // interval, minor, major, code, power level and active state therefore come from them.
            entry.setCalibratedTxPower(configuration.getStoredCalibratedTxPower());
            entry.setBeaconIndex(configuration.getStoredBeaconIndex());
            entry.setInstance(configuration.getInstance());
            entry.setBeaconType(configuration.getStoredBeaconType());
            entry.setAdvertisingInterval(configuration.getStoredAdvertisingInterval());
            entry.setMinor(configuration.getStoredMinor());
            entry.setMajor(configuration.getStoredMajor());
            entry.setBeaconCode(configuration.getStoredBeaconCode());
            entry.setTxPowerLevel(configuration.getStoredTxPowerLevel());
            entry.setActiveState(configuration.getStoredActiveState());
            entry.setSyncStatus(0);
            beaconRequest.setRequestType(AppConstants.UPDATE_BEACON_REQUEST);
            beaconRequest.addBeacon(entry);
            // Phone id, web token and root organization are read from preferences into the
            // request.
            beaconRequest.setPhoneId(preferenceStore.getLong("phone_long_id"));
            beaconRequest.setWebToken(preferenceStore.getString("web_token"));
            beaconRequest.setRootOrganizationId(preferenceStore.getLong("root_org"));
            new PreferenceStore(context).getBoolean("is_skipped_log_in");
            context.getString(R.string.beacon_config_operation_success);
            // The id passed is the stored beacon index set above. With configState 3, saveBeacon
            // reports configured whatever the status is.
            saveBeacon(entry.getBeaconIndex(), entry, status);

        } else {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Only the exact text "Enable" enables; any other enable-state text disables.
     */
    public void toggleBeacon(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        EnableDisableCallback deviceStateCallBack = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData,  AdvertiseError consError, int cloudId) {
                Logger.debug(logTag,"onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                // The failure message names the operation by the enable-state text, and the
                // library's error code goes with it.
                if (configuration.getEnableState().equals("Enable")){
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice,WiSeMeshBeacon wiSeMeshBeacon, int cloudId) {
                Logger.debug(logTag,"onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                int status = 0;
                // Any text other than "Disable" saves status 1. Unless an earlier configure set
                // configState to 3, saveBeacon then reports enabled or disabled by that status.
                if (!configuration.getEnableState().equals("Disable")){
                    status = 1;
                }
                saveConfiguredBeacon(wiSeMeshBeacon, status, slot);
            }
        };
        boolean stateUpdation = configuration.getEnableState().equals("Enable");
        int errorCode = 0;
        if (!stateUpdation) {
            if (meshBeacon != null && meshDevice != null && deviceStateCallBack != null && WiseConnect.getBeacons(context) != null) {
                // Sensor device types use the code-based disable call, and other types use the
                // plain one.
                if (Utility.isSensorModel(meshDevice.getDeviceTypeId())) {
                    errorCode = WiseConnect.getBeacons(context).disableBeaconCode(meshDevice, this.meshBeacon, slot, deviceStateCallBack).getErrorCode();
                } else {
                    errorCode = WiseConnect.getBeacons(context).disableBeacon(meshDevice, this.meshBeacon, slot, deviceStateCallBack).getErrorCode();
                }
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            } else {
                resultView.onError(-1, context.getString(R.string.something_went_wrong));
            }
        } else {
            if (meshBeacon != null && meshDevice != null && deviceStateCallBack != null && WiseConnect.getBeacons(context) != null) {
                errorCode = WiseConnect.getBeacons(context).enableBeacon(meshDevice, this.meshBeacon, slot, deviceStateCallBack).getErrorCode();
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            } else {
                resultView.onError(-1, context.getString(R.string.something_went_wrong));
            }
        }

    }

    /**
     * Success writes nothing to the beacon store. It passes the loaded mesh beacon and 1 to
     * onBeaconProvisioned.
     */
    public void startValidatedConfiguration(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        ConfigurationCallback configurationCallback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, AdvertiseError consError) {
                Logger.debug(logTag, "onFailure(WiSeMeshBeacon beacon)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                Logger.error(logTag, "Error" + consError.getMessage());
                if (consError.getCode() != 1000) {
                    resultView.onError(consError.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));
                }
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {
                Logger.debug(logTag, "onSuccess(WiSeMeshBeacon beacon)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                // Logs the callback device's sequence number next to the loaded one's, so the two
                // can be compared.
                Logger.info(logTag, "SEQUENCE NUMBER..." + wiSeMeshDevice.getFullSequenceNumber() + ":" + meshDevice.getFullSequenceNumber());
                deviceStore.insertDeviceWithFlag(device,-1);
                resultView.onBeaconProvisioned(meshBeacon, 1);
            }
        };
        // Validation runs before the null checks and may already have sent its own message. A
        // failed check, or a missing beacon, device or service, then adds the generic error.
        Boolean isValid = validateConfiguration();
        if (meshBeacon == null || meshDevice == null || configurationCallback == null || !isValid || WiseConnect.getBeacons(context) == null) {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        } else {
            int errorCode = WiseConnect.getBeacons(context).configureBeaconListener(meshDevice, this.meshBeacon, configurationCallback).getErrorCode();
            if (errorCode == 0) {
                resultView.showProgress(context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        }

    }

    /**
     * A stored status of 1 sends a disable and anything else sends an enable, so the call flips
     * the slot. Validation failures reach the view through showValidationError. A null beacon,
     * device or beacon service gives the generic error, as does a failed validation after its own
     * message.
     */
    public void enableBeacon(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        EnableDisableCallback deviceStateCallBack = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, AdvertiseError consError, int cloudId) {
                Logger.debug(logTag,"onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                if (configuration.getEnableState().equals("Enable")){
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }


            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice,WiSeMeshBeacon wiSeMeshBeacon, int cloudId) {
                Logger.debug(logTag,"onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                // beaconName is refreshed from the library table by the beacon's index before
                // handleMeshBeacon reads it back from the beacon. The status passed is the
                // opposite of the stored one: 1 becomes 0, and anything else becomes 1.
                loadBeaconName(meshBeacon.getBeaconIndex());
                meshBeacon.setBeaconName(beaconName);
                handleMeshBeacon(meshBeacon, configuration.getBeaconStatus() == 1 ? 0 : 1);
            }
        };

        Boolean isValid = validateConfiguration();
        if (meshBeacon != null && meshDevice != null && deviceStateCallBack != null && isValid && WiseConnect.getBeacons(context) != null) {
            int errorCode;
            if (configuration.getBeaconStatus() == 1) {
                errorCode = WiseConnect.getBeacons(context).disableListener(meshDevice, meshBeacon, deviceStateCallBack,0).getErrorCode();
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            } else {
                errorCode = WiseConnect.getBeacons(context).enableListener(meshDevice, meshBeacon, deviceStateCallBack,0).getErrorCode();
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            }

        } else {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        }

    }

    /**
     * Unlike startValidatedConfiguration, no validation runs before the listener is configured.
     */
    public void registerBeacon(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        ConfigurationCallback configurationCallback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, AdvertiseError consError) {
                Logger.debug(logTag,"onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                if (consError.getCode() != 1000) {
                    resultView.onError(consError.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));
                }
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {
                Logger.debug(logTag,"onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                BeaconLink beaconLink = new BeaconLink();
                // Success links the configuration's own ids with status 1. reportResult still
                // writes the link under cloudBeaconId, which loadConfiguration took from the same
                // configuration unless it was 0.
                beaconLink.setBeaconStatus(1);
                beaconLink.setDeviceId(configuration.getDeviceId());
                beaconLink.setBeaconId(configuration.getBeaconId());
                beaconLink.setBeaconIndex(meshBeacon.getBeaconIndex());
                reportResult(beaconLink);
            }
        };

        if (meshBeacon == null || meshDevice == null || configurationCallback == null || WiseConnect.getBeacons(context) == null) {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        } else {
            int errorCode = WiseConnect.getBeacons(context).configureBeaconListener(meshDevice, meshBeacon, configurationCallback).getErrorCode();
            if (errorCode == 0) {
                resultView.showProgress(context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                resultView.onError(errorCode, "Unknown error code :" + errorCode);
            }
        }

    }

    /**
     * Sends what the Enable button says ("Disable" disables the listener, anything else enables
     * it), without validation. The success path records the new status.
     */
    public void updateBeaconStatus(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        EnableDisableCallback deviceStateCallBack = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, AdvertiseError consError, int cloudId) {
                Logger.debug(logTag,"onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                if (configuration.getEnableState().equals("Enable")){
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    resultView.onError(consError.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }


            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice,WiSeMeshBeacon wiSeMeshBeacon, int cloudId) {
                Logger.info(logTag,"OnSuccess(WiSeMeshBeacon beacon delete)");
                device.setSignalStrength(device.getSignalStrength()  + 1);
                deviceStore.insertDeviceWithFlag(device,-1);
                // Sets the caller's configuration status to 0 or 1. On the logged-in path,
                // reportResult reads that status, and because it is never 2 there, a link is
                // written.
                boolean stateUpdation = configuration.getEnableState().equals("Disable");
                wiSeMeshBeacon.setBeaconName(meshDevice.getDeviceName() + " as beacon from slot ");
                if (stateUpdation) {
                    configuration.setBeaconStatus(0);
                } else {
                    configuration.setBeaconStatus(1);
                }

                BeaconLink beaconLink = new BeaconLink();
                beaconLink.setBeaconStatus(configuration.getBeaconStatus());
                // Ids come from the instance fields, so they reflect the latest load on this
                // instance.
                beaconLink.setDeviceId(logicalId);
                beaconLink.setBeaconId(cloudBeaconId);
                beaconLink.setBeaconIndex(wiSeMeshBeacon.getBeaconIndex());
                reportResult(beaconLink);
                Logger.info(logTag,"Beacon ENABLE/DISABLE success  ... : SEQUENCE NUMBER... :" + meshDevice.getFullSequenceNumber());
            }
        };
        int errorCode = 0;
        if (meshBeacon != null && meshDevice != null && deviceStateCallBack != null && WiseConnect.getBeacons(context) != null) {
            if (configuration.getEnableState().equals("Disable")) {
                errorCode = WiseConnect.getBeacons(context).disableListener(meshDevice, meshBeacon, deviceStateCallBack,0).getErrorCode();
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            } else {
                errorCode = WiseConnect.getBeacons(context).enableListener(meshDevice, meshBeacon, deviceStateCallBack,0).getErrorCode();
                if (errorCode == 0) {
                    resultView.showProgress(context.getString(R.string.please_wait));
                } else if (errorCode == 1000) {
                    resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    resultView.onError(errorCode, "Unknown error code :" + errorCode);
                }
            }
        } else {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        }
    }

    /**
     * The listener is deleted on the device first, and the success callback then removes or
     * unlinks the local row through reportResult.
     */
    public void deleteBeacon(BeaconConfig configuration) {
        this.configuration = configuration;
        loadConfiguration();
        EnableDisableCallback deviceStateCallBack = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData wiSeMeshBeaconData, AdvertiseError consError, int cloudId) {
                Logger.debug(logTag,"onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                // Failure passes the library's own code and message to the view, unlike the fixed
                // strings used by the other callbacks.
                resultView.onError(consError.getCode(), consError.getMessage());


            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice,WiSeMeshBeacon wiSeMeshBeacon, int cloudId) {
                Logger.info(logTag,"OnSuccess(WiSeMeshBeacon beacon delete)");
                device.setSignalStrength(device.getSignalStrength()  + 5);
                deviceStore.insertDeviceWithFlag(device,-1);
                BeaconLink beaconLink = new BeaconLink();
                // Status 2 is what reportResult's skipped-login path treats as a delete. Its
                // logged-in path deletes only if the configuration's own status is 2, which the
                // delete screen sets (setAction(2)).
                beaconLink.setBeaconStatus(2);
                beaconLink.setDeviceId(logicalId);
                beaconLink.setBeaconId(cloudBeaconId);
                beaconLink.setBeaconIndex(wiSeMeshBeacon.getBeaconIndex());
                reportResult(beaconLink);
                Logger.info(logTag,"Beacon DELETE success  ... : SEQUENCE NUMBER... :" + meshDevice.getFullSequenceNumber());
            }
        };
        if (meshBeacon == null || meshDevice == null || deviceStateCallBack == null || WiseConnect.getBeacons(context) == null) {
            resultView.onError(-1, context.getString(R.string.something_went_wrong));
        } else {
            int errorCode = WiseConnect.getBeacons(context).deleteListener(meshDevice,meshBeacon,deviceStateCallBack, -1).getErrorCode();
            if (errorCode == 0) {
                resultView.showProgress(context.getString(R.string.please_wait));
            } else if (errorCode == 1000) {
                resultView.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                resultView.onError(errorCode,"Unknown error code :"+errorCode);
            }
        }
    }
}
