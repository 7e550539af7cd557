/*
 * Runs bridge setup for a ScanResultView. startCommissioning stores the configuration details and
 * builds one listener for the whole run, then either pairs a scanned device through
 * configureBridge or updates a stored bridge through configureBridgeWithDetails. The listener
 * moves SDK callbacks onto the UI thread. A first setup stores the device and opens a rename
 * dialog, and both the rename choice and a reconfigure success save the Wi-Fi settings and show
 * the device. scanSsids and configureBridgeWithDetails share the cached bridge field, and
 * configDetails must be set by startCommissioning before any storing or saving path reads it.
 */
package com.samsung.lighting.interactor;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ScanResultView;
import com.samsung.lighting.domain.bridgeManagement.BridgeCommissioningActivity;
import com.samsung.lighting.domain.bridgeManagement.BridgeConfigurationDetails;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.MeshOperationCallback;
import com.evrabex.wiseconnect.commissioning.CommissioningListener;
import com.evrabex.wiseconnect.commissioning.ScanResultListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;

public class BridgeSetupPresenter {
    /**
     * Set only by startCommissioning. storeMeshDevice, persistWifiSettings and the commissioned
     * callback read it, so none of them may run before that call.
     */
    BridgeConfigurationDetails configDetails;
    /**
     * Built from the stored device the first time scanSsids or configureBridgeWithDetails needs
     * it, then reused. A later call for another deviceUuid keeps the first bridge.
     */
    WiSeMeshBridge bridge;
    final String tag = this.getClass().getSimpleName();
    boolean newDevice = true;
    Context context;
    PreferenceStore prefs;
    ScanResultView view;
    WiSeDeviceDao deviceStorage;

    /**
     * The context is cast to Activity for runOnUiThread, so it must be an Activity instance.
     */
    public BridgeSetupPresenter(Context context, ScanResultView view) {
        this.context = context;
        prefs = new PreferenceStore(context);
        this.view = view;
        deviceStorage = new DeviceRepositoryImpl(context);
    }

    /**
     * Reconfigures a stored bridge over a connection the SDK makes once the bridge is power cycled.
     * The device for meshId must exist in storage, because the result is used without a check.
     */
    private void configureBridgeWithDetails(final BridgeCommissioningActivity.CommissionParams commissionDetails, BridgeConfigurationDetails bridgeConfigurationDetails, CommissioningListener callBack) {
        final WiSeDevice wiSeDevice = deviceStorage.getDeviceByAddress(commissionDetails.deviceUuid);
        wiSeDevice.setNetworkKey(bridgeConfigurationDetails.getNetworkKey());
        // The count goes up by one only when no bridge is cached, so the step is skipped if
        // scanSsids built the bridge first. The new count and network key reach storage only
        // through updateDevice on success.
        if (bridge == null) {
            wiSeDevice.setSignalStrength(wiSeDevice.getSignalStrength() + 1);
            bridge = (WiSeMeshBridge) wiSeDevice.toMeshDevice(context);
        }

        // On success the device is persisted and the view is told. On failure the view only gets
        // the error code, and the in-memory changes are not saved.
        MeshOperationCallback callback = new MeshOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice) {
                deviceStorage.updateDevice(wiSeDevice);
                view.dismissProgress();
                view.showMessage(context.getString(R.string.bridge_reconfiguration_success));
                view.showDevice(wiSeMeshDevice);
                Log.e(tag, "Success");
            }

            @Override
            public void onError(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError) {
                view.dismissProgress();
                String failureMsg = context.getString(R.string.bridge_reconfiguration_failed);
                int errorCode = advertiseError.getErrorCode();
                view.showFailure(errorCode, failureMsg);
                Log.e(tag, "Failed");
            }
        };
        bridgeConfigurationDetails.setReconfigure(true);
        bridge.setBridgeData(bridgeConfigurationDetails.getBridgeData(bridge.getBridgeData()));
        com.evrabex.wiseconnect.model.OperationResult result = bridge.updateConfiguration(context, bridgeConfigurationDetails.getConfigurationSettings(), callback);
        // Code 0 shows progress and leaves the outcome to the callback. Any other code becomes an
        // AdvertiseError passed to the listener's onRetryFailed, and only code 1000 skips the
        // extra generic message.
        if (result.getResultCode() == 0) {
            view.showProgress(context.getString(R.string.msg_reConfiguringBridge));
        } else {
            if (result.getResultCode() != 1000) {
                view.showMessage(context.getString(R.string.something_went_wrong));
            }
            AdvertiseError error = new AdvertiseError();
            error.setErrorCode(result.getResultCode());
            error.setErrorMessage(context.getString(R.string.something_went_wrong));
            callBack.onRetryFailed(commissionDetails.scanResult, error);
        }
    }

    /**
     * Pairs a scanned device. It applies the settings and merged bridge data to the scan result,
     * then asks that result to pair using the mesh id, connectible flag and pairing key. The same
     * listener is passed on, so pairing reports come back through it. The scan result must be
     * non-null on entry.
     */
    private void configureBridge(BridgeCommissioningActivity.CommissionParams commissionDetails, CommissioningListener callBack) {

        // This only ever sets the flag. A true value already on configDetails is not cleared here.
        if (commissionDetails.reconfigure) {
            configDetails.setReconfigure(true);
        }
        commissionDetails.scanResult.setDeviceConfigurationSettings(configDetails.getConfigurationSettings());
        commissionDetails.scanResult.setBridgeData(configDetails.getBridgeData(commissionDetails.scanResult.getBridgeData()));
        int result = commissionDetails.scanResult.pairWiSeDevice(context, commissionDetails.meshId, commissionDetails.connectible, commissionDetails.pairingKey, callBack).getResultCode();
        String msg = context.getString(R.string.msg_configuringBridge);
        if (commissionDetails.scanResult != null) {
            if (commissionDetails.scanResult != null && commissionDetails.scanResult.getDeviceTypeId() == 1505) {
                msg = context.getString(R.string.msg_configuringpoe);
            }
        }
        // Code 0 shows a toast that depends on reconfigure. Any other code goes to
        // callBack.onRetryFailed, which in startCommissioning's listener hides progress and shows
        // the failure on the UI thread.
        if (result == 0) {
            if (!commissionDetails.reconfigure) {
                ToastUtils.showToast(context, msg);
            } else {
                ToastUtils.showToast(context, context.getString(R.string.msg_reConfiguringBridge));
            }
        } else {
            if (result != 1000) {
                ToastUtils.showToast(context, context.getString(R.string.something_went_wrong));
            }
            AdvertiseError error = new AdvertiseError();
            error.setErrorCode(result);
            error.setErrorMessage(context.getString(R.string.something_went_wrong));
            callBack.onRetryFailed(commissionDetails.scanResult, error);
        }
    }

    /**
     * Opens a full-width rename dialog filled with the model name. OK validates the input and
     * rejects names for which hasDeviceWithUuid is true, keeping the dialog open with the error on
     * the field. Otherwise it saves the model name. A saved OK and a cancel both end in
     * persistWifiSettings, which shows the device.
     */
    private void showRenameDialog(final WiSeDevice wiSeDevice) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        dialog.setTitleText("Rename");
        LayoutInflater inflater = LayoutInflater.from(context);
        View renameLayout = inflater.inflate(R.layout.dialog_rename, null);
        final TextInputLayout tilRename = (TextInputLayout) renameLayout.findViewById(R.id.til_rename);
        tilRename.getEditText().setText(wiSeDevice.getModelName());
        dialog.setView(renameLayout);
        final InputValidator validator = new InputValidator(context);
        // One listener serves both buttons and tells them apart by view id. Its parameter shadows
        // the presenter's view field.
        View.OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.ll_ok) {

                // The possessive pattern strips only trailing whitespace. For example, "  Lamp  "
                // becomes "  Lamp" for validation and the lookup, while "Lamp" is stored.
                String name = tilRename.getEditText().getText().toString().replaceFirst("\\s++$", "");

                String nameError = validator.validateDeviceName(name);

                if (nameError != null) {
                    tilRename.setError(nameError);
                } else {
                    if (!deviceStorage.hasDeviceWithUuid(name)) {// check if the name is already present
                        // The fully trimmed name is stored, but the existence check above used the
                        // name with only trailing whitespace removed.
                        wiSeDevice.setModelName(name.trim());
                        deviceStorage.updateDevice(wiSeDevice);
                        persistWifiSettings(wiSeDevice.toMeshDevice(context));
                        dialog.dismiss();

                    } else {
                        tilRename.setError(context.getString(R.string.message_name_exists));
                    }
                }
            } else if (view.getId() == R.id.ll_cancel) {
                // Skipping still saves the Wi-Fi settings and shows the device, and the stored
                // model name stays unchanged.
                dialog.dismiss();
                persistWifiSettings(wiSeDevice.toMeshDevice(context));
            }

        };
        dialog.setOkListener(onClickListener);
        dialog.setCancelListener(onClickListener);
        dialog.setCancelText(context.getString(R.string.skip_rename));
    }

    /**
     * Writes SSID, password and auth mode from configDetails under fixed keys, then hands the
     * device to the view. The reconfigure branch of onCommissioned writes the same three keys
     * itself.
     */
    private void persistWifiSettings(WiSeMeshDevice device) {

        prefs.putString("WIFI_SSID", configDetails.getWifiSsid());
        prefs.putString("WIFI_PASSWORD", configDetails.getWifiPassword());
        prefs.putString("WIFI_AUTH_MODE", configDetails.getWifiAuthMode());
        view.showDevice(device);

    }

    /**
     * Builds and inserts a stored record for a newly commissioned device, then opens the rename
     * dialog on the UI thread. The MAC is stored in Base64 in the status text, and the mesh id is
     * negated into deviceId2, so mesh id 7 gives -7. The uuid comes from the sub_org preference.
     */
    private void storeMeshDevice(WiSeMeshDevice meshDevice, boolean reconfigure) {
        final WiSeDevice wiSeDevice = new WiSeDevice();
        wiSeDevice.setName(meshDevice.getUuid());
        wiSeDevice.setModelName(meshDevice.getModel());
        wiSeDevice.setCategoryId(meshDevice.getMeshId());
        wiSeDevice.setDeviceType(meshDevice.getDeviceTypeId());
        wiSeDevice.setStatusText(Base64Utils.encode(meshDevice.getMacAddress()));
        wiSeDevice.setModelCode(meshDevice.getProductId());
        wiSeDevice.setFirmwareVersion(meshDevice.getFirmwareVersion());
        wiSeDevice.setHardwareVersion(meshDevice.getHardwareVersion());
        wiSeDevice.setChannel(meshDevice.getDeviceStatus());
        wiSeDevice.setNetworkKey(Base64Utils.encode(meshDevice.getNetworkInfo().getNetworkKey()));
        wiSeDevice.setOwnerId(meshDevice.getNetworkInfo().getNetworkId());
        wiSeDevice.setDeviceId2((long) (meshDevice.getMeshId() * -1));
        wiSeDevice.setPriority(0);
        wiSeDevice.setFlags(26);

        wiSeDevice.setUuid(prefs.getString("sub_org"));
        // This replaces the Base64 network key set above, so the stored key is the one from
        // configDetails.
        wiSeDevice.setNetworkKey(configDetails.getNetworkKey());
        // default settings for PoE devices
        if (meshDevice.getDeviceTypeId() == 1505) {
            // For type 1505 these defaults apply, and the channel taken from the device status is
            // overwritten with 1.
            wiSeDevice.setBrightness(100);
            wiSeDevice.setPowerState(1);
            wiSeDevice.setLightMode(2);
            wiSeDevice.setCreatedTime(Utility.getCurrentTime());
            wiSeDevice.setChannel(1);
        }
        // The insert comes before the dialog, so a skipped rename still leaves the device stored
        // under its model name.
        deviceStorage.insertDevice(wiSeDevice);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRenameDialog(wiSeDevice);
            }
        });

    }

    /**
     * Starts an SSID scan with the pairing key. Reconfiguration scans through the cached bridge
     * and builds it from storage if needed, so the device must exist there. A first setup scans
     * through the scan result, which must be non-null. The two paths pass the fixed values 14 and
     * 12 respectively.
     */
    public com.evrabex.wiseconnect.model.OperationResult scanSsids(BridgeCommissioningActivity.CommissionParams commissionDetails, ScanResultListener callBack) {
        if (commissionDetails.reconfigure) {
            if (bridge == null) {
                WiSeDevice wiseDevice = deviceStorage.getDeviceByAddress(commissionDetails.deviceUuid);
                bridge = (WiSeMeshBridge) wiseDevice.toMeshDevice(context);
            }
            return bridge.startSsidScan(context, commissionDetails.pairingKey, 14, callBack);
        }
        return commissionDetails.scanResult.startSsidScan(context, commissionDetails.pairingKey, 12, callBack);
    }

    /**
     * A null commissionDetails, or a first setup without a scan result, starts nothing beyond
     * storing the details.
     */
    public void startCommissioning(BridgeCommissioningActivity.CommissionParams commissionDetails, BridgeConfigurationDetails bridgeConfigurationDetails) {
        this.configDetails = bridgeConfigurationDetails;
        if (commissionDetails != null) {
            Activity activity = ((Activity) context);
            CommissioningListener listener = new CommissioningListener() {

                @Override
                public void onStarted(WiSeScanResult scanResult) {

                }

                @Override
                public void onData(WiSeScanResult scanResult, int pipeID, byte[] data) {

                }

                @Override
                public void onProgress(WiSeScanResult scanResult, int state) {

                }

                @Override
                public void onScanned(WiSeScanResult result) {
                    // The new scan result replaces the stored one and gets its gatt field from
                    // getGatt. configureBridge then pairs with this same listener.
                    commissionDetails.scanResult = result;
                    commissionDetails.scanResult.gatt = result.getGatt();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.hideProgress(context);
                        }
                    });
                    configureBridge(commissionDetails, this);
                }

                @Override
                public void onWarning(WiSeScanResult result, AdvertiseError warning) {

                }

                // An immediate failure shows the same text as a failed retry.
                @Override
                public void onFailed(WiSeScanResult result, AdvertiseError error) {
                    onRetryFailed(result, error);
                }


                // Progress is hidden on the UI thread. Reconfiguration saves the Wi-Fi settings
                // and shows the device directly. A first setup stores the device, which opens the
                // rename dialog that later saves the settings, and toasts a success text chosen by
                // device type 1505.
                @Override
                public void onCommissioned(WiSeScanResult result, WiSeMeshDevice evrabexMeshDevice) {
                    Activity activity = ((Activity) context);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.hideProgress(context);
                                    if (commissionDetails.reconfigure) {
                                        ToastUtils.showToast(context, context.getString(R.string.bridge_reconfiguration_success));
                                        prefs.putString("WIFI_SSID", configDetails.getWifiSsid());
                                        prefs.putString("WIFI_PASSWORD", configDetails.getWifiPassword());
                                        prefs.putString("WIFI_AUTH_MODE", configDetails.getWifiAuthMode());
                                        view.showDevice(evrabexMeshDevice);
                                    } else {
                                        storeMeshDevice(evrabexMeshDevice, configDetails.isReconfigure());
                                        String message = context.getString(R.string.bridge_configuration_success);

                                        if (evrabexMeshDevice.getDeviceTypeId() == 1505) {
                                            message = context.getString(R.string.msg_configuring_success);
                                        }

                                        ToastUtils.showToast(context, message);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onDeviceReady(WiSeScanResult result, WiSeMeshDevice evrabexMeshDevice) {

                }

                @Override
                public void onRetryFailed(WiSeScanResult result, AdvertiseError error) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.hideProgress(context);
                            view.showFailure(error.getErrorCode(), "Pairing failed after retry.");
                        }
                    });
                }
            };
            if (!commissionDetails.reconfigure) {
                if (commissionDetails.scanResult != null) {
                    configureBridge(commissionDetails, listener);
                }
            } else {
                configureBridgeWithDetails(commissionDetails, this.configDetails, listener);
            }

        }
    }

    /**
     * Takes the stored device's firmware version when reconfiguring, or the scan result's name
     * otherwise. It accepts the version when VersionComparator ranks it at or above 2.1.55. A
     * reconfigure with no stored device compares the fallback 0.0.0.
     */
    public boolean isFirmwareSupported(BridgeCommissioningActivity.CommissionParams commissionDetails) {
        String version = "0.0.0";
        if (commissionDetails.reconfigure) {
            WiSeDevice wiseDevice = deviceStorage.getDeviceByAddress(commissionDetails.deviceUuid);
            if (wiseDevice != null) {
                version = wiseDevice.getFirmwareVersion();
            }
        } else {
            version = commissionDetails.scanResult.getName();
        }

        return VersionComparator.compare(version, "2.1.55") >= 0;

    }
}
