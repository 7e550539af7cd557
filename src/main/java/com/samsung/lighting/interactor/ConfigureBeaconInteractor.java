/*
 * Runs beacon operations on a mesh lighting device through the WiseConnect beacon API, stores the
 * outcome as beacon and link records in local storage, and reports each step to a BeaconSelectView
 * presenter. Each operation that talks to the device first stores the given BeaconConfig in
 * beaconConfig and calls loadConfig, which fills the shared fields (sequence range, device, mesh
 * device, beacon data, mesh beacon, name, slot, timeout) and creates the repository; the callbacks
 * and save helpers read those fields, so loadConfig must run first. A device call returns an error
 * code at once: 0 shows progress and any other code goes to onError. The real outcome arrives
 * later in the callback's onResult (failure) or onSuccess. On success the device is saved again,
 * and a WiseCloudBeacon and BeaconLink are built and stored along a path chosen by the
 * "is_skipped_log_in" preference.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.BeaconSelectView;
import com.samsung.lighting.domain.model.BeaconConfig;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.domain.model.BeaconLink;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.BeaconRepository;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.response.BeaconResponse;
import com.jaldevex.cloud.StatusInfo;
import com.jaldevex.cloud.ApiResponse;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.EnableDisableCallback;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.ByteUtils;

import java.util.ArrayList;
import java.util.Random;

public class ConfigureBeaconInteractor {

    /**
     * Static, so every instance shares it. Only saveBeaconLog assigns it, to the last offline id
     * it generated; configureCloudBeacon uses a local variable of the same name and leaves this
     * field unchanged.
     */
    public static long offlineBeaconId = 0;
    Context context;
    BeaconSelectView presenter;
    /**
     * loadConfig copies the sequence range from the config only when the value is nonzero, so a
     * later config with 0 keeps the value from an earlier call on the same instance.
     * saveBeaconEvent uses sequenceEnd as the link's beacon id and its sign to pick between delete
     * and unlink.
     */
    long sequenceStart = 0;
    long sequenceEnd = 0;
    int slot;
    WiSeBeaconData beaconData;
    BeaconConfig beaconConfig;
    WiSeMeshBeacon meshBeacon;
    /**
     * sendCloudBeaconConfig writes this value into the beacon index of the beacon it builds, and
     * the skipped-login path stores the beacon under that index.
     */
    int beaconTimeout = 0;
    String deviceBeaconName = "";
    /**
     * This class only ever sets it to 3, in the success callback of configureNewBeacon. After
     * that, storeConfiguredBeacon and configureCloudBeacon report onBeaconConfigured instead of
     * enabled or disabled for the rest of the instance's life.
     */
    int configState = 0;
    WiSeDevice device;
    WiSeMeshDevice meshDevice;
    WiSeDeviceDao dataStore;
    /**
     * Stays null until loadConfig has run, so saveBeaconEvent, saveMeshBeacon and the id
     * generators depend on an earlier operation having loaded a config on this instance.
     */
    BeaconRepository beaconStorage;
    String tag = ConfigureBeaconInteractor.class.getSimpleName();

    /**
     * Only the device repository is created here. The beacon repository is created in loadConfig,
     * which each operation calls again.
     */
    public ConfigureBeaconInteractor(Context context, BeaconSelectView presenter) {
        this.context = context;
        this.presenter = presenter;
        dataStore = new DeviceRepositoryImpl(context);
    }

    /**
     * Building bean from retrieved beacon details
     */
    private WiseCloudBeacon buildCloudBeacon(BeaconModel beaconModel) {
        // Reads the device and meshDevice fields, so loadConfig must already have set them from a
        // config that carried a device.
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
        // This second setDeviceId replaces the value set from the model a few lines above, so the
        // result always carries the loaded device's id.
        cloudBeacon.setDeviceId(device.getDeviceId());
        cloudBeacon.setRequestType(com.jaldevex.cloud.utils.AppConstants.ADD_BEACON_REQUEST);
        cloudBeacon.setSyncStatus(0);
        return cloudBeacon;
    }

    /**
     * Stores the beacon under the given id and notifies the presenter
     */
    private void storeConfiguredBeacon(long beaconId, WiseCloudBeacon beaconLibRec, int state) {
        // Reached from sendCloudBeaconConfig when login was skipped. The id passed in is the
        // beacon index, which that method took from beaconTimeout. Example: timeout 5, state 1 and
        // configState 0 store the beacon under id 5 and call onBeaconEnabled.
        beaconLibRec.setBeaconId(beaconId);
        beaconLibRec.setSyncStatus(1);
        Uri beaconUri = beaconStorage.insertConfiguredBeacon(beaconLibRec);
        Logger.info(tag, "URL" + beaconUri);

        // Once configState is 3, the first two branches cannot match, so any state ends in
        // onBeaconConfigured.
        if (state == 1 && configState != 3) {
            presenter.onBeaconEnabled();
        } else if (state == 0 && configState != 3) {
            presenter.onBeaconDisabled();
        } else {
            presenter.onBeaconConfigured();
        }
    }

    /**
     * Handle the Beacon Config success
     * <pre>
     *         1. Generate link records
     *         2. Notify the presenter
     * </pre>
     */
    private void saveBeaconResult(final WiseCloudBeacon beaconLibRec) {

        // A result with beacon status 2 is treated as a deletion: the link for the sequence range
        // is removed and no new link is written.
        if (beaconLibRec.getBeaconStatus() == 2) {
            beaconStorage.deleteListenedBeacon(sequenceEnd, sequenceStart);
            presenter.onBeaconDeleted();
            return;
        }
        // The link takes its beacon id and device id from the cloud result but its status from the
        // loaded config. It is reached from handleCloudResponse only for entries whose status code
        // is 1.
        long beaconId = beaconLibRec.getBeaconId();
        long deviceId = beaconLibRec.getDeviceId();
        BeaconLink beaconLink = new BeaconLink();
        beaconLink.setBeaconId(beaconId);
        beaconLink.setDeviceId(deviceId);
        beaconLink.setBeaconStatus(beaconConfig.getStatus());
        beaconLink.setBeaconIndex(beaconLibRec.getBeaconIndex());
        beaconLink.setSyncStatus(1);
        beaconLink.setDeviceUuid(meshDevice.getUuid());
        beaconStorage.insertBeaconLink(beaconLink);

        // Uses the config's state string, not the result's status. "Disable" reports disabled and
        // any other string reports configured.
        if (beaconConfig.getBeaconState().equals("Disable")) {
            presenter.onBeaconDisabled();
        } else {
            presenter.onBeaconConfigured();
        }
    }

    /**
     * Saving the beacon with an offline id to the database together with its link record
     *
     * @param type |effect
     */
    private void saveBeaconLog(WiseCloudBeacon cloudBeacon, int type) {
        // The type is the beacon status; the id is set two lines down.
        cloudBeacon.setBeaconStatus(type);
        // A fresh id is generated on every call and kept in the static field. Generated ids are
        // never zero.
        offlineBeaconId = generateOfflineBeaconId(1);
        // The stored beacon and the link below both use this id, and the link is how the beacon is
        // joined to the device.
        cloudBeacon.setBeaconId(offlineBeaconId);
        cloudBeacon.setRequestType(32);
        cloudBeacon.setSyncStatus(0);
        cloudBeacon.setCreatedTime(System.currentTimeMillis());
        cloudBeacon.setUpdatedTime(System.currentTimeMillis());
        // These mesh fields come from loadConfig's meshDevice, so both records carry the same mesh
        // id and device uuid.
        cloudBeacon.setMeshDeviceId(meshDevice.getMeshId());
        cloudBeacon.setDeviceUuid(meshDevice.getUuid());
        if (cloudBeacon != null) {
            //Insert Beacon
            Uri beaconUri = beaconStorage.insertConfiguredBeacon(cloudBeacon);
            Logger.info(tag, "URL" + beaconUri);

            // Written with sync status 0 and created and updated times from the clock, alongside
            // the beacon row inserted just above.
            BeaconLink beaconLink = new BeaconLink();
            beaconLink.setDeviceId(device.getDeviceId());
            beaconLink.setDeviceUuid(meshDevice.getUuid());
            beaconLink.setBeaconStatus(type);
            beaconLink.setBeaconId(offlineBeaconId);
            beaconLink.setBeaconIndex(cloudBeacon.getBeaconIndex());
            beaconLink.setOfflinePriority(46);
            beaconLink.setSyncStatus(0);
            beaconLink.setCreatedTime(System.currentTimeMillis());
            beaconLink.setUpdatedTime(System.currentTimeMillis());
            beaconLink.setMeshDeviceId(meshDevice.getMeshId());
            beaconLink.setDeviceUuid(meshDevice.getUuid());
            beaconStorage.insertBeaconLink(beaconLink);

            // Only type 1 reports configured. Any other type, including 0, reports disabled.
            if (type == 1) {
                presenter.onBeaconConfigured();
            } else {
                presenter.onBeaconDisabled();
            }
        }
    }

    /**
     * Stores the last beacon of the request under an offline id
     */

    private void configureCloudBeacon(com.jaldevex.cloud.beacon.request.BeaconRequest beaconRequest, int state) {
        // The offline id is checked against the configured-beacon table (flag 0), so it does not
        // clash with an existing configured beacon.
        WiseCloudBeacon beacon = null;
        long offlineBeaconId = generateOfflineBeaconId(0);
        // sendCloudBeaconConfig adds exactly one beacon to the request, so this loop picks that
        // one. With several beacons, only the last one is stored.
        for (int i = 0; i < beaconRequest.getBeacons().size(); i++) {
            beacon = beaconRequest.getBeacons().get(i);
        }

        beacon.setBeaconId(offlineBeaconId);
        // The request's type, set by sendCloudBeaconConfig to the update type, is copied onto the
        // stored beacon along with sync status 0 and fresh timestamps.
        beacon.setRequestType(beaconRequest.getRequestType());
        beacon.setSyncStatus(0);
        beacon.setCreatedTime(System.currentTimeMillis());
        beacon.setUpdatedTime(System.currentTimeMillis());
        if (beacon != null) {
            //Insert Beacon
            Uri beaconUri = beaconStorage.insertConfiguredBeacon(beacon);
            Logger.info(tag, "URL" + beaconUri);

            // Same mapping as storeConfiguredBeacon. Example: flag 1 from enableOrDisableBeacon
            // with configState 0 calls onBeaconEnabled. Flag 2 from configureNewBeacon always ends
            // in onBeaconConfigured.
            if (state == 1 && configState != 3) {
                presenter.onBeaconEnabled();
            } else if (state == 0 && configState != 3) {
                presenter.onBeaconDisabled();
            } else {
                presenter.onBeaconConfigured();
            }
        }
    }

    /**
     * Handling beacon config/update response from cloud
     */
    private void handleCloudResponse(ApiResponse result) {
        // Casts the generic response; a null result skips the loop and reports the generic error.
        BeaconResponse beaconResponse = (BeaconResponse) result;
        if (beaconResponse != null) {
            ArrayList<com.jaldevex.cloud.beacon.request.BeaconBatch.Entry> results = beaconResponse.getEntries();
            // The loop stops at the first null entry, so entries after it are not handled. Each
            // entry is judged on its own, so one response can lead to several saves and several
            // onError calls.
            for (int i = 0; i < results.size() && results.get(i) != null; i++) {
                WiseCloudBeacon beacon = results.get(i).getBeacon();
                StatusInfo status = results.get(i).getStatus();
                // Status code 1 counts as success and the entry's beacon is saved. Any other code
                // is passed to the presenter with the entry's message.
                if (status.getCode() == 1) {
                    saveBeaconResult(beacon);
                } else {
                    presenter.onError(status.getCode(), status.getMessage());
                }
            }
        } else {
            presenter.onError(-1, context.getString(R.string.something_went_wrong));
        }
    }


    /**
     * Generating negative id to make it differentiable with the cloud Id of the beacon
     *
     * @return cloudId -> beacon id
     */
    private long generateOfflineBeaconId(int flag) {
        // nextInt(65025) yields 0 to 65024, and adding 1 and negating gives -1 to -65025. Example:
        // a draw of 99 gives -100. Negative ids stay apart from the positive ids made by
        // generateBeaconId.
        Random rand = new Random();
        long cloudId;
        cloudId = ((rand.nextInt(65025)) + 1) * -1;
        Logger.debug(tag, "OFFLINE BEACON CLOUD ID " + cloudId);
        // Flag 0 checks the configured-beacon table. Any other flag checks the listened-beacon
        // table through a cursor, which is closed before any retry.
        if (flag == 0) {
            if (beaconStorage.isConfiguredBeaconAbsent(cloudId))
                return (cloudId);
        } else {
            Cursor cursor = beaconStorage.queryListenedBeacons(cloudId, 0);
            boolean isFree = cursor.getCount() == 0;
            cursor.close();
            if (isFree)
                return (cloudId);
        }
        // A taken id leads to a new draw by recursion, repeated until a free id is found.
        return generateOfflineBeaconId(flag);
    }


    /**
     * Loading the configuration into the fields
     */
    private void loadConfig() {
        // A zero sequence value in the config keeps the field's current value and does not
        // overwrite it.
        if (beaconConfig.getSequenceStart() != 0) {
            sequenceStart = beaconConfig.getSequenceStart();
        }
        if (beaconConfig.getSequenceEnd() != 0) {
            sequenceEnd = beaconConfig.getSequenceEnd();
        }
        // The mesh device is derived only when the config has a device; otherwise device and
        // meshDevice keep their earlier values, which are null on a fresh instance and fail the
        // operations' null checks.
        if (beaconConfig.getDevice() != null) {
            device = beaconConfig.getDevice();
            meshDevice = device.toMeshDevice(context);
        }
        if (beaconConfig.getBeaconData() != null) {
            beaconData = beaconConfig.getBeaconData();
        }


        beaconConfig.getMeshBeacon();

        // Unlike the guarded fields above, meshBeacon is overwritten even with null, so a config
        // without a mesh beacon makes the mesh-beacon operations report the generic error.
        meshBeacon = beaconConfig.getMeshBeacon();

        beaconConfig.getBeaconName();
        deviceBeaconName = beaconConfig.getBeaconName();
        // A new repository is created on every load and replaces the previous one.
        beaconStorage = new BeaconRepository(context);

        // Slot and timeout are overwritten unconditionally; slot is passed to the device calls and
        // timeout becomes the cloud beacon's index.
        slot = beaconConfig.getSlot();
        beaconTimeout = beaconConfig.getTimeout();
    }


    /**
     * To check if the user configs are valid for beacon
     */
    private boolean isConfigValid() {
        // Reads straight from beaconConfig, not from the loaded fields. Integer.parseInt on the
        // interval and the power runs before any check, so a null, empty or non-hex value throws
        // NumberFormatException and no onInvalidConfig message is sent.
        String namespace = beaconConfig.getNamespace();
        String uuid = beaconConfig.getUuid();
        String minor = beaconConfig.getMinor();
        String major = beaconConfig.getMajor();
        String advertisingInterval = beaconConfig.getAdvertisingInterval();
        String txRxPower = beaconConfig.getTxRxPower();
        //Check for namespace, advertising interval, tx/rx power, minor, major and uuid
        int advInterval = Integer.parseInt(advertisingInterval, 16);
        int txRx = Integer.parseInt(txRxPower, 16);

        // Each field is checked with hexToBytes against half its character count: 8 gives 4, 4 gives 2
        // and 32 gives 16. An all-zero string is rejected even when its length is right.
        if (!TextUtils.isEmpty(namespace) && namespace.length() == 8 && !namespace.equals("00000000") && ByteUtils.hexToBytes(namespace).length == 4) {
            // The interval is parsed as hex and must be 1 to 6. Example: "7" parses to 7 and is
            // reported as an invalid advertising interval.
            if (advInterval <= 6 && advInterval > 0) {
                // The power must be 1 to 7 in hex. "A" parses to 10 and is rejected.
                if (txRx <= 7 && txRx > 0) {
                    if (!TextUtils.isEmpty(minor) && minor.length() == 4 && !minor.equals("0000") && ByteUtils.hexToBytes(minor).length == 2) {
                        if (!TextUtils.isEmpty(major) && major.length() == 4 && !major.equals("0000") && ByteUtils.hexToBytes(major).length == 2) {
                            if (!TextUtils.isEmpty(uuid) && uuid.length() == 32 && !uuid.equals("00000000000000000000000000000000") && ByteUtils.hexToBytes(uuid).length == 16) {
                                // Checks run in the order prefix, interval, power, minor, major,
                                // uuid, and only the first failure is reported, so the presenter
                                // gets at most one onInvalidConfig per call.
                                return true;
                            } else {
                                presenter.onInvalidConfig("Invalid Uuid");
                            }
                        } else {
                            presenter.onInvalidConfig("Invalid Major");
                        }
                    } else {
                        presenter.onInvalidConfig("Invalid Minor");
                    }
                } else {
                    presenter.onInvalidConfig("Invalid Tx/Rx Power");
                }
            } else {
                presenter.onInvalidConfig("Invalid Advertising Interval");
            }
        } else {
            presenter.onInvalidConfig("Invalid Prefix");
        }

        // Reached only after one onInvalidConfig message. The callers then also report the generic
        // error, because their precondition check fails.
        return false;
    }

    /**
     * Random beacon id that is not in use and not one of the reserved values
     */
    private int generateBeaconId() {
        // Draws from 1 to 65025 and redraws on 255, 127 or 128 or on an id already in the
        // configured-beacon table. The result is always positive and is used only by
        // saveMeshBeacon when login was skipped.
        Random rand = new Random();
        int beaconId = (rand.nextInt(65025)) + 1;
        if (!beaconStorage.isConfiguredBeaconAbsent(beaconId) || beaconId == 255 || beaconId == 127 || beaconId == 128) {
            return generateBeaconId();
        }
        return beaconId;
    }


    /**
     * Configure a new beacon from the PH device
     */
    public void configureNewBeacon(final BeaconConfig config) {
        // The config is also captured by the callback, which reads its state and action when the
        // device answers.
        beaconConfig = config;
        loadConfig();
        ConfigurationCallback callback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode) {
                Logger.info(tag, "onFailure(WiSeMeshBeacon beacon)");
                // The signal strength rises by 5 on both outcomes before the device is stored
                // again.
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, 1);
                Logger.error(tag, "Error" + errorCode.getMessage());
                if (errorCode.getCode() != 1000)
                    presenter.onError(errorCode.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {

                Logger.info(tag, "onSuccess(WiSeMeshBeacon beacon)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                // The name combines the mesh device name and the loaded slot, and
                // sendCloudBeaconConfig copies it into the cloud beacon.
                wiSeMeshBeacon.setBeaconName(meshDevice.getDeviceName() + " as beacon from slot " + slot);
                Logger.info(tag, "updation success>>>>>   ");
                // Marks this instance so the later storeConfiguredBeacon or configureCloudBeacon reports
                // onBeaconConfigured.
                configState = 3;
                String state = config.getBeaconState();
                String selectedAction = config.getSelectedAction();
                int flag = 2;
                // Flag is 2 unless the action is "ReConfigure". Example: state "Disable" with
                // "ReConfigure" gives 1, state "Enable" with "ReConfigure" gives 0, and "Enable"
                // with any other action stays 2.
                if (state.equals("Disable") && selectedAction.equals("ReConfigure")) {
                    flag = 1;
                }
                if (state.equals("Enable") && selectedAction.equals("ReConfigure")) {
                    flag = 0;
                }
                sendCloudBeaconConfig(wiSeMeshBeacon, flag, slot);

            }
        };


        // Validation runs before the null checks. An invalid config therefore sends its
        // onInvalidConfig message and then also the generic error from the else branch.
        Boolean isConfigValid = isConfigValid();
        if (beaconData != null && meshDevice != null && callback != null && isConfigValid
                && WiseConnect.getBeacons(context) != null) {
            // The beacon sent to the device is the beaconData from the config. The URL beacon
            // below is built but not sent.
            WiSeEddystoneUrlBeacon urlBeacon = new WiSeEddystoneUrlBeacon();
            urlBeacon.setUrl("https://google.biz/riy/");
            urlBeacon.setCalibrateValue(-30);
            urlBeacon.setTxPower(7);
            urlBeacon.setAdvertiseInterval(1);
            // Sends the config's beacon data to the loaded slot. The returned code only reports
            // whether the request started; the outcome comes through the callback.
            int errorCode = WiseConnect.getBeacons(context)
                    .configureBeacon(meshDevice, beaconData, slot, callback).getErrorCode();
            // 0 means the request was accepted and progress is shown. 1000 is reported with the
            // code as its text. Any other code is reported as unknown.
            if (errorCode == 0) {
                presenter.showProgress(context.getString(R.string.pd_msg));
            } else if (errorCode == 1000) {
                presenter.onError(errorCode, errorCode + "");
            } else {
                presenter.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else {
            presenter.onError(-1, context.getString(R.string.something_went_wrong));
        }
    }


    /**
     * Enable/Disable the beacon
     */
    public void enableOrDisableBeacon(final BeaconConfig config) {
        // The callback reads the config's state again when the device answers, to pick the failure
        // message and the flag.
        beaconConfig = config;
        loadConfig();
        EnableDisableCallback callback = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode, int i1) {
                Logger.info(tag, "onLinkingFailed(WiSeMeshBeacon beacon enable)");
                // This callback raises the signal strength by 1, not the 5 used by the
                // configuration callbacks.
                device.setSignalStrength(device.getSignalStrength() + 1);
                dataStore.insertDeviceWithFlag(device, -1);

                if (config.getBeaconState().equals("Enable")) {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon, int i) {

                Logger.info(tag, "onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 1);

                dataStore.insertDeviceWithFlag(device, -1);
                int flag;
                // "Disable" gives flag 0 and any other state gives 1. With configState not 3, the
                // storage step then reports onBeaconDisabled or onBeaconEnabled to match.
                if (config.getBeaconState().equals("Disable"))
                    flag = 0;
                else
                    flag = 1;
                sendCloudBeaconConfig(wiSeMeshBeacon, flag, slot);
            }
        };

        // Only the exact string "Enable" counts as enabling. Every other state, "Disable"
        // included, takes the disable branch.
        boolean isEnable = config.getBeaconState().equals("Enable");
        Boolean isConfigValid = isConfigValid();
        int errorCode = 0;
        // This path needs the loaded mesh beacon rather than beacon data, and the config must also
        // pass validation.
        if (meshBeacon != null && meshDevice != null && callback != null && isConfigValid
                && WiseConnect.getBeacons(context) != null) {
            if (!isEnable) {
                // Sensor models use disableBeaconCode and all other models use disableBeacon for the disable
                // request.
                errorCode = (Utility.isSensorModel(meshDevice.getDeviceTypeId())
                        ? WiseConnect.getBeacons(context).disableBeaconCode(meshDevice, meshBeacon, slot, callback)
                        : WiseConnect.getBeacons(context).disableBeacon(meshDevice, meshBeacon, slot, callback)).getErrorCode();
            } else {
                errorCode = WiseConnect.getBeacons(context).enableBeacon(meshDevice, meshBeacon, slot, callback).getErrorCode();
            }
            if (errorCode == 0) {
                presenter.showProgress(context.getString(R.string.pd_msg));
            } else if (errorCode == 1000) {
                presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                presenter.onError(errorCode, "Unknown error code :" + errorCode);
            }
            // Returning here keeps the generic error below for the case where the preconditions
            // failed.
            return;
        }

        presenter.onError(-1, context.getString(R.string.something_went_wrong));

    }


    /**
     * Provisioning the beacon
     */
    public void provisionBeacon(BeaconConfig config) {
        // The config is loaded into the fields; the callback reports the loaded meshBeacon rather
        // than the beacon the device returns.
        beaconConfig = config;
        loadConfig();
        ConfigurationCallback callback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode) {
                Logger.info(tag, "onFailure(WiSeMeshBeacon beacon)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                Logger.error(tag, "Error" + errorCode.getMessage());
                if (errorCode.getCode() != 1000)
                    presenter.onError(errorCode.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {

                Logger.info(tag, "onSuccess(WiSeMeshBeacon beacon)");
                // Only the device is saved on success. No beacon or link record is written for
                // provisioning.
                device.setSignalStrength(device.getSignalStrength() + 5);

                Logger.debug(tag, "SEQUENCE NUMBER..." + wiSeMeshDevice.getSequenceNumber() + ":" + meshDevice.getSequenceNumber());
                dataStore.insertDeviceWithFlag(device, -1);
                // Passes the mesh beacon from the config with the value 1 to the presenter.
                presenter.onBeaconProvisioned(meshBeacon, 1);
            }
        };


        Boolean isConfigValid = isConfigValid();
        if (meshBeacon != null && meshDevice != null && callback != null && isConfigValid
                && WiseConnect.getBeacons(context) != null) {
            // Uses the listener configuration call with the loaded mesh device and beacon; no slot
            // is passed.
            int errorCode = WiseConnect.getBeacons(context).configureBeaconListener(meshDevice, meshBeacon, callback).getErrorCode();
            if (errorCode == 0) {
                presenter.showProgress(context.getString(R.string.pd_msg));
            } else if (errorCode == 1000) {
                presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                presenter.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else {
            presenter.onError(-1, context.getString(R.string.something_went_wrong));
        }

    }


    /**
     * Saves a beacon built from the configuration, either directly or through the cloud request path
     */
    public void saveBeaconEvent(BeaconLink beaconLink) {
        // The preference decides the branch: when it is false (logged in), deletion follows the
        // config's status; when true, it follows the link's status. Needs beaconConfig, device,
        // meshDevice and beaconStorage from an earlier loadConfig.
        boolean isSkippedLogIn = new PreferenceStore(context).getBoolean("is_skipped_log_in");
        // Builds uuid, major, minor and prefix from the loaded config; a non-hex major or minor
        // throws before anything is stored.
        WiseCloudBeacon cloudBeacon = buildBeaconFromConfig();
        cloudBeacon.setBeaconName(deviceBeaconName);
        cloudBeacon.setBeaconId(beaconLink.getBeaconId());
        String uuid = cloudBeacon.getUuid();
        int major = cloudBeacon.getMajor();
        int minor = cloudBeacon.getMinor();
        String namespace = cloudBeacon.getPrefix();
        new BeaconModel(major, minor, uuid, namespace, beaconLink.getBeaconStatus(), deviceBeaconName,
                beaconLink.getBeaconIndex(), device.getDeviceId());
        if (!isSkippedLogIn) {
            if (beaconConfig.getStatus() == 2) {
                // A negative sequenceEnd is an offline id, so the rows are deleted. A zero or
                // positive id is marked unlinked instead.
                if (sequenceEnd < 0) {
                    beaconStorage.deleteListenedBeacon(sequenceEnd, sequenceStart);
                } else {
                    beaconStorage.markListenedBeaconUnlinked(sequenceEnd, sequenceStart);
                }
                presenter.onBeaconDeleted();
                return;
            }
            BeaconLink link = new BeaconLink();
            // The link always uses the loaded sequenceEnd as its beacon id and the loaded device
            // id. Only the status and index come from the link passed in.
            link.setBeaconId(sequenceEnd);
            link.setDeviceId(device.getDeviceId());
            link.setBeaconStatus(beaconLink.getBeaconStatus());
            link.setBeaconIndex(beaconLink.getBeaconIndex());
            link.setSyncStatus(0);
            link.setOfflinePriority(46);
            link.setDeviceUuid(meshDevice.getUuid());
            beaconStorage.insertBeaconLink(link);
            // A "Disable" state returns here; any other state falls through to onBeaconConfigured
            // at the end.
            if (beaconConfig.getBeaconState().equals("Disable")) {
                presenter.onBeaconDisabled();
                return;
            }
        } else {
            if (beaconLink.getBeaconStatus() == 2) {
                beaconStorage.deleteListenedBeacon(sequenceEnd, sequenceStart);
                if (presenter == null) {
                    return;
                }
                presenter.onBeaconDeleted();
                return;
            }
            BeaconLink link = new BeaconLink();
            // Stored without a sync status or offline priority, unlike the logged-in branch.
            link.setBeaconId(sequenceEnd);
            link.setDeviceId(device.getDeviceId());
            link.setBeaconStatus(beaconLink.getBeaconStatus());
            link.setBeaconIndex(beaconLink.getBeaconIndex());
            link.setDeviceUuid(meshDevice.getUuid());
            beaconStorage.insertBeaconLink(link);
            if (presenter == null) {
                return;
            }
            // Status 1 reports enabled and 0 reports disabled; any other non-deleting status
            // reaches onBeaconConfigured.
            if (beaconLink.getBeaconStatus() == 1) {
                presenter.onBeaconEnabled();
                return;
            }
            if (beaconLink.getBeaconStatus() == 0) {
                presenter.onBeaconDisabled();
                return;
            }
        }
        presenter.onBeaconConfigured();
    }


    /**
     * Saves the mesh beacon with the given status
     */
    public void saveMeshBeacon(WiSeMeshBeacon beacon, int status) {
        // When logged in, the beacon is saved under a negative offline id through saveBeaconLog.
        // When login was skipped, it is saved directly under a positive id from generateBeaconId.
        boolean isSkippedLogIn = new PreferenceStore(context).getBoolean("is_skipped_log_in");
        String beaconName = beacon.getBeaconName();
        int meshBeaconId = beacon.getBeaconIndex();
        WiseCloudBeacon cloudBeacon = buildBeaconFromConfig();
        cloudBeacon.setBeaconName(beaconName);
        cloudBeacon.setBeaconIndex(meshBeaconId);
        String uuid = cloudBeacon.getUuid();
        int major = cloudBeacon.getMajor();
        int minor = cloudBeacon.getMinor();
        String namespace = cloudBeacon.getPrefix();
        // This model feeds buildCloudBeacon in the logged-in branch, which takes the name, index
        // and status from it and the device fields from the loaded device.
        BeaconModel details = new BeaconModel(major, minor, uuid, namespace, status, beaconName, meshBeaconId,
                device.getDeviceId());
        if (!isSkippedLogIn) {
            // saveBeaconLog reports to the presenter itself. Example: status 0 ends in
            // onBeaconDisabled and status 1 in onBeaconConfigured.
            saveBeaconLog(buildCloudBeacon(details), status);
            return;
        }
        // The beacon built from the config gets the new id, and the link below uses the same id so
        // the two records match.
        long beaconId = generateBeaconId();
        cloudBeacon.setBeaconId(beaconId);
        beaconStorage.insertConfiguredBeacon(cloudBeacon);
        BeaconLink beaconLink = new BeaconLink();
        beaconLink.setBeaconId(beaconId);
        beaconLink.setDeviceId(device.getDeviceId());
        beaconLink.setBeaconStatus(status);
        beaconLink.setBeaconIndex(cloudBeacon.getBeaconIndex());
        beaconLink.setDeviceUuid(meshDevice.getUuid());
        beaconStorage.insertBeaconLink(beaconLink);
        presenter.onBeaconConfigured();
    }


    /**
     * Building the beacon to trigger cloud
     */
    public void sendCloudBeaconConfig(WiSeMeshBeacon wiSeMeshBeacon, int flag, int currentBeaconSlot) {
        // A null beacon reports the generic error and stores nothing. Otherwise the loaded config
        // must hold hex major, minor, power and interval, or parseInt throws.
        if (wiSeMeshBeacon != null) {
            PreferenceStore preferences = new PreferenceStore(context);
            com.jaldevex.cloud.beacon.request.BeaconRequest beaconRequest = new com.jaldevex.cloud.beacon.request.BeaconRequest();
            WiseCloudBeacon cloudBeacon = new WiseCloudBeacon();
            // The beacon index is the loaded timeout, not the slot; the slot goes into the slot
            // number. The skipped-login branch stores the beacon under this index as its id.
            cloudBeacon.setBeaconIndex(beaconTimeout);
            int major = Integer.parseInt(beaconConfig.getMajor(), 16);
            int minor = Integer.parseInt(beaconConfig.getMinor(), 16);
            int txPower = Integer.parseInt(beaconConfig.getTxRxPower(), 16);
            String uuid = beaconConfig.getUuid();
            String namespace = (beaconConfig.getNamespace());
            int advertisingInterval = Integer.parseInt(beaconConfig.getAdvertisingInterval(), 16);
            cloudBeacon.setBeaconName(wiSeMeshBeacon.getBeaconName());
            cloudBeacon.setUuid(uuid);
            cloudBeacon.setSlotNumber(currentBeaconSlot);
            cloudBeacon.setMeshDeviceId(meshDevice.getMeshId());
            cloudBeacon.setPrefix(namespace);
            cloudBeacon.setMajor(major);
            cloudBeacon.setMinor(minor);
            cloudBeacon.setTxPower(txPower);
            cloudBeacon.setBeaconCode(beaconConfig.getBeaconCode());
            cloudBeacon.setAdvertisingInterval(advertisingInterval);
            cloudBeacon.setTxPowerLevel(wiSeMeshBeacon.getTxPower());
            cloudBeacon.setActiveState(1);
            cloudBeacon.setConfigStatus(flag);
            // The device id field carries the loaded sequenceStart.
            cloudBeacon.setDeviceId(sequenceStart);
            beaconRequest.setRequestType(com.jaldevex.cloud.utils.AppConstants.UPDATE_BEACON_REQUEST);
            beaconRequest.addBeacon(cloudBeacon);
            // Phone id, web token and organization id come from stored preferences and travel with
            // the request.
            beaconRequest.setPhoneId(preferences.getLong("phone_long_id"));
            beaconRequest.setWebToken(preferences.getString("web_token"));
            beaconRequest.setRootOrganizationId(preferences.getLong("root_org"));
            boolean isLoggedIn = !(new PreferenceStore(context).getBoolean("is_skipped_log_in"));
            // When logged in, the request goes through configureCloudBeacon under a fresh negative
            // id. Otherwise the beacon is stored under its own beacon index.
            if (isLoggedIn) {
                configureCloudBeacon(beaconRequest, flag);
            } else {
                context.getString(R.string.beacon_config_operation_success);
                storeConfiguredBeacon(cloudBeacon.getBeaconIndex(), cloudBeacon, flag);
            }
        } else {
            presenter.onError(-1, context.getString(R.string.something_went_wrong));
        }
    }


    /**
     * Change the status of the beacon and store it
     */
    public void updateBeaconStatus(BeaconConfig config) {
        // The callback relies on the loaded meshBeacon for both the name lookup and the save.
        beaconConfig = config;
        loadConfig();
        EnableDisableCallback callback = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode, int i1) {
                Logger.info(tag, "onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 1);
                dataStore.insertDeviceWithFlag(device, -1);

                if (config.getBeaconState().equals("Enable")) {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }

            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon, int i) {
                Logger.info(tag, "onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 1);
                dataStore.insertDeviceWithFlag(device, -1);
                // Refreshes deviceBeaconName from storage by the mesh beacon's index; without a
                // stored row the earlier name stays.
                loadDeviceBeaconName(meshBeacon.getBeaconIndex());
                meshBeacon.setBeaconName(deviceBeaconName);
                // Saves the opposite of the current status. Example: status 1 (the disable
                // request) is saved as 0, and any other status is saved as 1.
                saveMeshBeacon(meshBeacon, config.getStatus() == 1 ? 0 : 1);
            }
        };

        Boolean isConfigValid = isConfigValid();
        if (meshBeacon != null && meshDevice != null && callback != null && isConfigValid
                && WiseConnect.getBeacons(context) != null) {

            // Status 1 sends b(..., 0) and anything else sends a(..., 0). If the precondition
            // check fails, a generic error is reported after any onInvalidConfig message.
            if (config.getStatus() == 1) {
                int errorCode = WiseConnect.getBeacons(context).disableListener(meshDevice, meshBeacon, callback, 0).getErrorCode();
                if (errorCode == 0) {
                    presenter.showProgress(context.getString(R.string.pd_msg));
                } else if (errorCode == 1000) {
                    presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    presenter.onError(errorCode, "Unknown error code :" + errorCode);
                }
                return;
            } else {
                int errorCode = WiseConnect.getBeacons(context).enableListener(meshDevice, meshBeacon, callback, 0).getErrorCode();
                if (errorCode == 0) {
                    presenter.showProgress(context.getString(R.string.pd_msg));
                } else if (errorCode == 1000) {
                    presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    presenter.onError(errorCode, "Unknown error code :" + errorCode);
                }
                return;
            }

        }
        presenter.onError(-1, context.getString(R.string.something_went_wrong));
    }


    /**
     * Enables the beacon and stores a link record for it
     */
    public void enableBeacon(BeaconConfig config) {
        // Only the null checks gate the device call below; this method does not run isConfigValid.
        beaconConfig = config;
        loadConfig();
        ConfigurationCallback callback = new ConfigurationCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode) {
                Logger.info(tag, "onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                if (errorCode.getCode() != 1000)
                    presenter.onError(errorCode.getCode(), context.getString(R.string.msg_beaconConfigurationFailed));
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon) {
                Logger.info(tag, "onSuccess(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                BeaconLink beaconLink = new BeaconLink();
                beaconLink.setBeaconStatus(1);
                // saveBeaconEvent takes only the status and index from this link for its stored
                // link, and the beacon id only for the cloud beacon it builds; the stored link
                // uses the loaded sequenceEnd and device.
                beaconLink.setDeviceId(config.getSequenceStart());
                beaconLink.setBeaconId(config.getSequenceEnd());
                beaconLink.setBeaconIndex(meshBeacon.getBeaconIndex());
                saveBeaconEvent(beaconLink);
            }
        };

        if (meshBeacon != null && meshDevice != null && callback != null
                && WiseConnect.getBeacons(context) != null) {
            int errorCode = WiseConnect.getBeacons(context).configureBeaconListener(meshDevice, meshBeacon, callback).getErrorCode();
            if (errorCode == 0) {
                presenter.showProgress(context.getString(R.string.pd_msg));
            } else if (errorCode == 1000) {
                presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                presenter.onError(errorCode, "Unknown error code :" + errorCode);
            }
        } else {
            presenter.onError(-1, context.getString(R.string.something_went_wrong));
        }

    }

    /**
     * Toggle the beacon state like enabling or disabling
     */

    public void toggleBeaconState(BeaconConfig config) {

        // The request direction follows the config's current status, while the success handler
        // follows its state string.
        beaconConfig = config;
        loadConfig();
        EnableDisableCallback callback = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode, int i1) {
                Logger.info(tag, "onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 1);
                dataStore.insertDeviceWithFlag(device, -1);

                if (config.getBeaconState().equals("Enable")) {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_enable_opration_failed));
                } else {
                    presenter.onError(errorCode.getCode(), context.getString(R.string.beacon_disable_opration_failed));
                }
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon, int i) {
                Logger.debug(tag, "OnSuccess(WiSeMeshBeacon beacon delete)");
                device.setSignalStrength(device.getSignalStrength() + 1);
                dataStore.insertDeviceWithFlag(device, -1);
                String state = config.getBeaconState();
                String prefix = meshDevice.getDeviceName() + " as beacon from slot ";
                wiSeMeshBeacon.setBeaconName(prefix);
                // Writes the new status back into the shared config, so saveBeaconEvent's
                // logged-in branch sees 0 or 1 here and does not take its delete path.
                if (state.equals("Disable")) {
                    config.setBeaconStatus(0);
                } else {
                    config.setBeaconStatus(1);
                }
                BeaconLink beaconLink = new BeaconLink();
                beaconLink.setBeaconStatus(config.getStatus());
                beaconLink.setDeviceId(sequenceStart);
                beaconLink.setBeaconId(sequenceEnd);
                beaconLink.setBeaconIndex(wiSeMeshBeacon.getBeaconIndex());
                saveBeaconEvent(beaconLink);
                Logger.debug(tag, "Beacon ENABLE/DISABLE success  ... : SEQUENCE NUMBER... :" + meshDevice.getSequenceNumber());
            }
        };
        if (meshBeacon != null && meshDevice != null && callback != null
                && WiseConnect.getBeacons(context) != null) {
            // Status 1 sends a disable request and any other status an enable request. Example:
            // status 1 with state "Disable" disables, sets status 0 and, when logged in, ends in
            // onBeaconDisabled.
            if (config.getStatus() == 1) {
                int errorCode = WiseConnect.getBeacons(context).disableListener(meshDevice, meshBeacon, callback, 0).getErrorCode();
                if (errorCode == 0) {
                    presenter.showProgress(context.getString(R.string.pd_msg));
                } else if (errorCode == 1000) {
                    presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    presenter.onError(errorCode, "Unknown error code :" + errorCode);
                }
            } else {
                int errorCode = WiseConnect.getBeacons(context).enableListener(meshDevice, meshBeacon, callback, 0).getErrorCode();
                if (errorCode == 0) {
                    presenter.showProgress(context.getString(R.string.pd_msg));
                } else if (errorCode == 1000) {
                    presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
                } else {
                    presenter.onError(errorCode, "Unknown error code :" + errorCode);
                }
            }
            // Returning keeps the generic error for failed preconditions only.
            return;
        }
        presenter.onError(-1, context.getString(R.string.something_went_wrong));
    }


    /**
     * Delete beacon from the mesh
     */
    public void deleteBeacon(BeaconConfig config) {
        // Neither this path nor the other listener paths validate the config before calling the
        // device.
        beaconConfig = config;
        loadConfig();
        EnableDisableCallback callback = new EnableDisableCallback() {
            @Override
            public void onResult(WiSeMeshDevice wiSeMeshDevice, WiSeBeaconData beaconData, com.evrabex.wiseconnect.model.AdvertiseError errorCode, int i1) {
                Logger.info(tag, "onLinkingFailed(WiSeMeshBeacon beacon enable)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                // Unlike the other callbacks, this passes the library's own error message on to
                // the presenter.
                presenter.onError(errorCode.getCode(), errorCode.getMessage());
            }

            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeMeshBeacon wiSeMeshBeacon, int i) {
                Logger.debug(tag, "OnSuccess(WiSeMeshBeacon beacon delete)");
                device.setSignalStrength(device.getSignalStrength() + 5);
                dataStore.insertDeviceWithFlag(device, -1);
                BeaconLink beaconLink = new BeaconLink();
                // Status 2 makes the skipped-login branch of saveBeaconEvent delete the rows. In
                // the logged-in branch, deletion depends on the config's status instead.
                beaconLink.setBeaconStatus(2);
                beaconLink.setDeviceId(sequenceStart);
                beaconLink.setBeaconId(sequenceEnd);
                beaconLink.setBeaconIndex(wiSeMeshBeacon.getBeaconIndex());
                saveBeaconEvent(beaconLink);
                Logger.debug(tag, "Beacon DELETE success  ... : SEQUENCE NUMBER... :" + meshDevice.getSequenceNumber());
            }
        };

        if (meshBeacon != null && meshDevice != null && callback != null
                && WiseConnect.getBeacons(context) != null) {
            // The delete request is sent with the value -1 where the enable and disable requests
            // pass 0.
            int errorCode = WiseConnect.getBeacons(context).deleteListener(meshDevice, meshBeacon, callback, -1).getErrorCode();
            if (errorCode == 0) {
                presenter.showProgress(context.getString(R.string.pd_msg));
            } else if (errorCode == 1000) {
                presenter.onError(errorCode, "Please enable Bluetooth, and retry performed operation.");
            } else {
                presenter.onError(errorCode, "Unknown error code :" + errorCode);
            }
            return;
        }
        presenter.onError(-1, context.getString(R.string.something_went_wrong));
    }

    /**
     * Building beacon personality from user entered datas
     *
     * @return wiseCloudBeacon
     */
    public WiseCloudBeacon buildBeaconFromConfig() {
        // Major and minor are hex strings. Example: "00FF" becomes 255. Needs beaconConfig set by
        // an earlier operation.
        WiseCloudBeacon cloudBeacon = new WiseCloudBeacon();
        cloudBeacon.setUuid(beaconConfig.getUuid());
        cloudBeacon.setMajor(Integer.parseInt(beaconConfig.getMajor(), 16));
        cloudBeacon.setMinor(Integer.parseInt(beaconConfig.getMinor(), 16));
        cloudBeacon.setPrefix(beaconConfig.getNamespace());
        return cloudBeacon;
    }

    /**
     * loading beacon name from the repository
     */
    void loadDeviceBeaconName(int beaconId) {
        // Reads the first matching row only. With no row, deviceBeaconName keeps its previous
        // value, and the cursor is closed either way.
        Cursor cursor = beaconStorage.queryLibraryBeaconByMeshId(beaconId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            deviceBeaconName = cursor.getString(cursor.getColumnIndex("device_beacon_name"));
        }
        cursor.close();
    }
}
