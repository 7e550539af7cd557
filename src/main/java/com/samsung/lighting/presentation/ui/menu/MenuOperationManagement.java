/*
 * Builds and handles a device's "more options" menu. showMoreOptions gets an ordered list of
 * DeviceOption entries from buildMenuOptions, shows it in a dialog, and passes the chosen entry's
 * id to handleMoreMenuItem, which opens another activity, shows a confirmation or picker dialog,
 * or starts a mesh operation. Connectable, listener and feedback-time operations share one
 * DeviceOperationCallback: the target value is first stored in a pending field, and the callback
 * writes it back into the WiSeDevice on success and saves the device through the DAO with an
 * operation flag. The dialog field always holds the dialog created last, and the click listeners
 * dismiss through it.
 */
package com.samsung.lighting.presentation.ui.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.cloud.CloudDeviceManager;
import com.samsung.lighting.domain.model.DeviceOption;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.presentation.ui.activities.BeaconModeActivity;
import com.samsung.lighting.presentation.ui.activities.ChangePirTimerStopTimeActivity;
import com.samsung.lighting.presentation.ui.activities.DaylightSensorRangeActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleListActivity;
import com.samsung.lighting.presentation.ui.activities.OtaFromCloudActivity;
import com.samsung.lighting.presentation.ui.activities.OtaUpdateActivity;
import com.samsung.lighting.presentation.ui.activities.PirTriggerLevelConfigActivity;
import com.samsung.lighting.presentation.ui.activities.SensorScanActivity;
import com.samsung.lighting.presentation.ui.adapter.MoreOptionsAdapter;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.devices.DeviceManager;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;

import java.util.ArrayList;

public class MenuOperationManagement {

    /**
     * Persistence for the device. Results are written with insertDeviceWithFlag, which receives an
     * operation code, and with updateDevice after priority and flags are reset.
     */
    WiSeDeviceDao deviceStorage;
    /**
     * Holds the app-side state that the menu reads to pick labels and actions: colorTemp for
     * connectable mode, dimLevel for feedback, sceneCount for listener mode.
     */
    WiSeDevice device;
    /**
     * Built from device in the constructor and rebuilt with toMeshDevice before most operations,
     * so changes made to device reach the mesh layer. A successful operation callback replaces it
     * with the instance the callback reports.
     */
    WiSeMeshDevice meshDevice;
    ProgressView presenter;
    Context context;
    Activity activity;
    /**
     * Looked up again from WiseConnect.getDevices on every setConnectableMode call rather than
     * once in the constructor.
     */
    private DeviceManager connectableService;
    /**
     * Only the most recently created dialog is kept here. Listeners that call
     * presenter.dismissDialog(dialog) therefore dismiss whatever this field holds when the click
     * arrives.
     */
    CustomAlertDialog dialog;
    MoreOptionsAdapter adapter;
    PreferenceStore prefs;
    /**
     * Assigned by buildMenuOptions and indexed by list position in the item click handler. It must
     * be the same list that was handed to the adapter, or clicks map to the wrong entries.
     */
    ArrayList<DeviceOption> options;
    private static final String LOG_TAG = "MenuOperationManagement";
    /**
     * Read by the privilege-group lookups in buildMenuOptions, so setUserPrivileges should be
     * called before the menu is built.
     */
    private ArrayList<WiSeUserPrivilege> userPrivileges;
    /**
     * Set to true only in handleMoreMenuItem before it opens the connectable dialog from the
     * firmware paths. Nothing in this class sets it back to false, so every later connectable
     * dialog from this instance shows the warning text.
     */
    Boolean showConnectableWarning = false;
    /**
     * Target connectable mode, 0 or 1, stored by setConnectableMode. On status 4 or 5 it is copied
     * into device colorTemp.
     */
    private int pendingOperation;
    /**
     * Feedback time chosen in the picker, in the range 85 to 200. On status 304 it is stored
     * through setParentNodeId.
     */
    private int pendingFeedbackTime;
    /**
     * Listener state to apply on success: 1 when opcode 95 was sent, 0 when opcode 96 was sent. It
     * is written through setSceneCount.
     */
    private int pendingListenerMode;
    /**
     * Read from the "bridge_info" preference in runViaBridge. Only the value 1 lets the dispatch
     * go ahead.
     */
    int bridgeMode;


    /**
     * The context is cast to Activity here, so any context that is not an Activity throws
     * ClassCastException at construction.
     */
    public MenuOperationManagement(Context context, WiSeDevice device, ProgressView presenter) {
        this.context = context;
        prefs = new PreferenceStore(context);
        activity = (Activity) context;
        deviceStorage = new DeviceRepositoryImpl(context);
        this.device = device;
        this.meshDevice = this.device.toMeshDevice(context);
        this.presenter = presenter;


    }


    /**
     * Saves the result of a successful operation. It adopts the callback's mesh device, reapplies
     * the pending connectable mode for operations 4 and 5, lets refreshDeviceState reset priority
     * and flags and save the device, and then records the operation code with
     * insertDeviceWithFlag.
     */
    private void updateAfterOperation(WiSeMeshDevice wiSeMeshDevice, int operation) {
        this.meshDevice = wiSeMeshDevice;
        if (operation == 4 || operation == 5) {
            device.setColorTemp(pendingOperation);
        }

        refreshDeviceState();

        deviceStorage.insertDeviceWithFlag(device, operation);
    }

    /**
     * Shared by setConnectableMode, toggleListenerMode and the feedback-time dialog. The status
     * argument identifies which request finished: 4 and 5 are mapped to the connectable messages,
     * 95 and 96 to the listener messages, and 304 to the feedback-time messages.
     */
    DeviceOperationCallback operationCallback = new DeviceOperationCallback() {
        @Override
        public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int status, long time) {
            // For a status that no case matches, the message stays empty, but the device is still
            // updated and saved and an empty text is shown.
            String message = "";

            switch (status) {
                case 4: {
                    message = context.getString(R.string.enable_connectable_success);
                }
                break;

                case 5: {
                    message = context.getString(R.string.disable_connectable_success);
                }
                break;

                case 95: {
                    message = context.getString(R.string.enable_listener_success);
                }
                break;

                case 96: {
                    message = context.getString(R.string.disable_listener_success);
                }
                break;

                case 304: {
                    message = context.getString(R.string.msg_feedback_time_change_success);
                    device.setParentNodeId(pendingFeedbackTime);

                }
                break;
            }

            // The second switch copies the matching pending value into device before
            // updateAfterOperation saves it. Status 304 stores its value in the first switch
            // instead.
            switch (status) {
                case 4:
                case 5:
                    device.setColorTemp(pendingOperation);
                    break;

                case 95:
                case 96:
                    device.setSceneCount(pendingListenerMode);
                    break;
            }

            // The device is saved before the progress dialog is hidden and the result text is
            // shown, so the UI refreshes only after the storage write.
            updateAfterOperation(wiSeMeshDevice, status);
            presenter.hideProgressDialog(null);
            Log.e(LOG_TAG, message);
            presenter.showProgressText(message);

        }

        @Override
        public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
            // Hands the library an empty scan record, never null.
            return new byte[0];
        }

        @Override
        public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, int status) {
            // When the error carries code 1000, the whole failure branch is skipped: the progress
            // dialog is not hidden, no message appears, and nothing is saved.
            if (advertiseError != null &&
                    advertiseError.getErrorInfo().getCode() == 1000) {
                // Timeouts are ignored.
            } else {

                String message = "";
                switch (status) {
                    case 4:
                        message = context.getString(R.string.enable_connectable_failed);
                        break;

                    case 5:
                        message = context.getString(R.string.disable_connectable_failed);
                        break;

                    case 95: {
                        message = context.getString(R.string.enable_listener_failed);
                        // Listener failures replace the status with -1 before the storage write,
                        // so the save records -1 instead of 95 or 96. Connectable and
                        // feedback-time failures keep their original status.
                        status = -1;
                    }
                    break;

                    case 96: {
                        message = context.getString(R.string.disable_listener_failed);
                        status = -1;
                    }
                    break;

                    case 304:
                        message = context.getString(R.string.msg_feedback_time_change_failed);
                        break;
                }

                // On failure the device is saved with the flag and then updated with priority 0
                // and flags 27 for every device id. refreshDeviceState, by contrast, uses 26 for
                // negative ids.
                deviceStorage.insertDeviceWithFlag(device, status);
                device.setPriority(0);
                device.setFlags(27);
                deviceStorage.updateDevice(device);


                presenter.hideProgressDialog(null);
                Log.e(LOG_TAG, message);
                presenter.showProgressText(message);

            }
        }

        @Override
        public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {

        }

        @Override
        public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {

        }

        @Override
        public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {

        }
    };

    /**
     * type is a DeviceOption id, not a list position. The meaning of ids 0 to 2 depends on the
     * device range. For other devices they are connectable, feedback and listener. For
     * shutter-range devices they are feedback, a connectable label and an OTA label, and both 1
     * and 2 open the firmware-source dialog when the device is already connectable, or the
     * connectable dialog with the warning otherwise.
     */
    private void handleMoreMenuItem(int type) {
        boolean isFanAndWallSwitchDevice = DeviceTypes.isShutterRangeType(device.getDeviceType());

        // dimLevel is passed to showFeedbackDialog as the current feedback state. A value of 1
        // makes that dialog offer to disable feedback.
        int temp = device.getDimLevel();
        switch (type) {
            case 0: {
                if (!isFanAndWallSwitchDevice) {
                    showConnectableDialog();
                } else {
                    Logger.d(LOG_TAG, "MORE MENUS >>>  feedback mode");
                    showFeedbackDialog(temp);
                }
                break;
            }
            case 1: {

                // Devices of type code 5002 outside the shutter range also take the firmware path
                // for id 1, so for them the feedback entry leads to firmware selection instead.
                if (isFanAndWallSwitchDevice || DeviceTypes.isTypeCode5002(meshDevice.getDeviceTypeId())) {
                    // This preference is written by buildMenuOptions from colorTemp. It reflects
                    // the connectable state as it was when the menu was last built.
                    boolean IsConnectableMode = prefs.getBoolean("IS_DEVICE_IN_CONNECTABLE_MODE");

                    Logger.e(LOG_TAG, "IsConnectableMode" + IsConnectableMode);

                    if (IsConnectableMode) {

                        showFirmwareSourceDialog(meshDevice);

                    } else {
                        // The flag must be set before showConnectableDialog runs, because that
                        // method picks its message from the flag.
                        showConnectableWarning = true;
                        showConnectableDialog();
                    }
                } else {
                    Logger.d(LOG_TAG, "MORE MENUS >>>  feedback mode");
                    showFeedbackDialog(temp);
                }

                break;
            }

            case 2: {
                if (isFanAndWallSwitchDevice) {
                    boolean IsConnectableMode = prefs.getBoolean("IS_DEVICE_IN_CONNECTABLE_MODE");
                    Logger.e(LOG_TAG, "IsConnectableMode" + IsConnectableMode);
                    if (IsConnectableMode) {
                        showFirmwareSourceDialog(meshDevice);
                    } else {
                        showConnectableWarning = true;
                        showConnectableDialog();
                    }
                } else {
                    Logger.d(LOG_TAG, "MORE MENUS >>>  listener mode");
                    toggleListenerMode();

                }
                break;
            }
            case 3: {

                // The beacon screen needs Bluetooth to be ready and
                // VersionComparator.getVersionState to return 2. Any other version state shows the
                // not-supported text, and Bluetooth that is not ready shows the enable-Bluetooth
                // dialog.
                if (BleMStatusChecker.isReady()) {

                    if (VersionComparator.getVersionState(context) == 2) {
                        Bundle args = new Bundle();
                        args.putParcelable("mDevice", device);
                        Intent iBeaconIntent = new Intent(context.getApplicationContext(), BeaconModeActivity.class);
                        iBeaconIntent.putExtras(args);
                        context.startActivity(iBeaconIntent);
                        Logger.d(LOG_TAG, "MORE MENUS >>>  beacon settings");

                    } else {
                        presenter.showProgressText(context.getString(R.string.feature_not_supported));

                    }
                } else {
                    showEnableBleDialog();
                }
                break;
            }

            case 4:
                showChangeFeedbackTimeDialog();
                Logger.d(LOG_TAG, "MORE MENUS >>>  change feedback time");
                break;
            case 5: {

                Intent iScheduleDevice = new Intent(context, DeviceScheduleListActivity.class);
                iScheduleDevice.putExtra("deviceUUID", meshDevice.getUuid());
                context.startActivity(iScheduleDevice);
            }
            break;
            case 6: {

                // signalStrength is incremented before the device is put into the intent, as in
                // the other operation paths, so the next screen receives the increased value.
                device.setSignalStrength(device.getSignalStrength() + 1);

                Intent iPIRConfig = new Intent(context, PirTriggerLevelConfigActivity.class);
                iPIRConfig.putExtra("deviceItem", device);
                context.startActivity(iPIRConfig);
            }
            break;

            case 7: {
                device.setSignalStrength(device.getSignalStrength() + 1);

                Intent iChangePIRTime = new Intent(context, ChangePirTimerStopTimeActivity.class);
                iChangePIRTime.putExtra("deviceItem", device);
                context.startActivity(iChangePIRTime);
            }
            break;

            case 8: {

                readSensorOffTime();
            }
            break;


            case 9: {
                onFirmwareUpdateMenu();
            }
            break;

            case 10: {
                Intent iDayLightSensorConfiguration = new Intent(context, DaylightSensorRangeActivity.class);
                iDayLightSensorConfiguration.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                // The extra named PARENT_DEVICE_CLOUD_ID is filled from getCreatedTime().
                iDayLightSensorConfiguration.putExtra("PARENT_DEVICE_CLOUD_ID", device.getCreatedTime());
                context.startActivity(iDayLightSensorConfiguration);

            }
            break;

            case 11: {
                if (BleMStatusChecker.isReady()) {
                    openSensorScan();
                } else {
                    showEnableBleDialog();

                }
            }
            break;

            // Ids outside 0 to 11 do nothing.
            default:
        }
    }

    /**
     * Only devices outside the bridge range start the cloud request. The log line below runs for
     * bridge-range devices as well, even though no request is made.
     */
    private void onFirmwareUpdateMenu() {
        if (!DeviceTypes.isBridgeRangeType(meshDevice.getDeviceTypeId())) {
            firmwareUpdateViaBridge();
        }


        Logger.d(LOG_TAG, "MORE MENUS >>>  FW update via bridge");


    }

    /**
     * A sceneCount of 0 counts as listener off, so opcode 95 is sent with a pending value of 1.
     * Any other value, for example 2, sends opcode 96 with a pending value of 0. The final state
     * is written only when operationCallback reports success.
     */
    private void toggleListenerMode() {
        int typeFlag = 0;
        if (device.getSceneCount() == 0) {
            typeFlag = 95;
            pendingListenerMode = 1;
        } else {
            typeFlag = 96;
            pendingListenerMode = 0;

        }
        device.setSignalStrength(device.getSignalStrength() + 1);
        // The mesh device is rebuilt after the increment so the request carries the new
        // signalStrength.
        meshDevice = device.toMeshDevice(context);
        OperationResult operationResult;
        if (typeFlag == 95) {
            operationResult = meshDevice.performBleOperation(context, operationCallback);
        } else {
            operationResult = meshDevice.performOpcode96(context, operationCallback);
        }
        // Result code 0 means the request was accepted, and the outcome arrives later through
        // operationCallback. A non-zero result shows its message. A null result shows nothing.
        if (operationResult != null && operationResult.getResultCode() == 0) {
            presenter.hideProgressDialog((ProgressDialog) null);
        } else if (operationResult != null) {
            presenter.showProgressText(operationResult.getMessage());
        }
    }

    /**
     * A colorTemp of 0 means connectable is off, so the dialog offers to enable it (target mode
     * 1). Any other value offers to disable it (target mode 0). showConnectableWarning, when set,
     * replaces either message with the warning text.
     */
    private void showConnectableDialog() {
        int mode = device.getColorTemp();
        final int finalMode;
        String message = context.getString(R.string.enable_connectable);
        String title = context.getString(R.string.connectable_mode_settings);

        if (mode == 0) {
            finalMode = 1;
        } else {
            finalMode = 0;
            message = context.getString(R.string.disable_connectable);
        }
        if (showConnectableWarning) {
            message = context.getString(R.string.warning_enable_connectable_mode);

        }

        final int modeState = finalMode;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_cancel:
                        break;
                    // meshDevice must be rebuilt before setConnectableMode, because that method
                    // sends to the meshDevice field. A non-zero result returns before
                    // presenter.dismissDialog runs, so the dialog stays open and can be retried.
                    case R.id.ll_ok:
                        device.setSignalStrength(device.getSignalStrength() + 1);
                        meshDevice = device.toMeshDevice(context);
                        OperationResult operationResult = setConnectableMode(device, modeState);
                        if (operationResult.getResultCode() != 0) {
                            presenter.showProgressText(operationResult.getMessage());
                            return;
                        } else {
                            presenter.hideProgressDialog((ProgressDialog) null);
                            break;
                        }
                    // Clicks from any view other than the two buttons return before the dismiss,
                    // so the dialog stays open.
                    default:
                        return;
                }
                presenter.dismissDialog(dialog);
            }
        };
        dialog = Utility.createDialog(context, title, message, null, listener, presenter);
    }

    /**
     * The picker covers 85 to 200 ms. The SeekBar runs from 0 to 115 and every displayed value is
     * progress + 85. A stored feedback time below 85 starts the bar at 85. For example, a stored
     * 120 gives progress 35 and the label "120".
     */
    private void showChangeFeedbackTimeDialog() {
        int feedbackDelayTime = 85;
        if (meshDevice.getFeedbackTime() >= 85) {
            feedbackDelayTime = meshDevice.getFeedbackTime();
        }
        int max = 200;
        int min = 85;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View feedbackTimePickerView = layoutInflater.inflate(R.layout.alert_change_feedback_time, null);
        final SeekBar seekBar = (SeekBar) feedbackTimePickerView.findViewById(R.id.sb_feedBackTime);

        seekBar.setMax(max - min);

        final TextView tvFeedbackTime = (TextView) feedbackTimePickerView.findViewById(R.id.tv_feedBackTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvFeedbackTime.setText(String.valueOf(i + 85));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setProgress fires onProgressChanged only when the value changes. When the start value is
        // 85 the progress is 0, the same as a new bar, so the label is also set directly on the
        // next line.
        seekBar.setProgress(feedbackDelayTime - min);
        tvFeedbackTime.setText("" + feedbackDelayTime);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_cancel:
                        break;
                    case R.id.ll_ok:
                        // An empty label would give 0. The label is compared with the device's
                        // current feedback time, and an equal value shows "Nothing to change" and
                        // returns, leaving the dialog open.
                        if (TextUtils.isEmpty((tvFeedbackTime.getText().toString().trim()))) {
                            pendingFeedbackTime = 0;
                        } else {
                            pendingFeedbackTime = Integer.valueOf(tvFeedbackTime.getText().toString().trim());
                        }
                        if (pendingFeedbackTime == meshDevice.getFeedbackTime()) {

                            presenter.showProgressText("Nothing to change");

                            return;

                        }
                        device.setSignalStrength(device.getSignalStrength() + 1);
                        meshDevice = device.toMeshDevice(context);
                        // The request goes to the rebuilt meshDevice. Success comes back through
                        // operationCallback as status 304, which stores pendingFeedbackTime. A
                        // non-zero result shows a toast and keeps the dialog open.
                        OperationResult operationResult = meshDevice.operateWithFeedbackTime(context, pendingFeedbackTime, operationCallback);
                        if (operationResult.getResultCode() != 0) {
                            Toast.makeText(context, operationResult.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            presenter.hideProgressDialog((ProgressDialog) null);
                            break;
                        }
                    default:
                        return;
                }
                presenter.dismissDialog(dialog);
            }
        };
        // The unit is appended to the translated title at run time.
        dialog = Utility.createDialog(context, context.getString(R.string.option_text_changeFeedBackTime) + "(in milliseconds)", "", feedbackTimePickerView, listener, presenter);
    }


    /**
     * The raw value is converted to minutes as value × 30 / 60, so each unit counts as half a
     * minute. For example, 5 gives 150 / 60 = 2.5, shown as "2.5 minute(s)". The format uses the
     * default locale, so the decimal separator can differ.
     */
    private void showSensorOffTimeDialog(int sensorOffTime) {

        float result = (sensorOffTime * 30) / 60f;

        String sResult = String.format("%.1f", result);


        String sMessage = context.getString(R.string.sensor_off_time) + " " + sResult + " minute(s)";


        dialog = new CustomAlertDialog(this.context);

        // The window's layout attributes are copied before show() and applied after it, which
        // makes the dialog fill the screen width while wrapping its height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();

        dialog.getWindow().setAttributes(lp);


        dialog.setTitleText(context.getString(R.string.sesnsor_off_time));


        LayoutInflater inflater = LayoutInflater.from(context);

        View pickerView = inflater.inflate(R.layout.layout_default_dialog_view, null);

        TextView tvMessage = (TextView) pickerView.findViewById(R.id.tv_message);

        tvMessage.setText(sMessage);

        dialog.setView(pickerView);


        // Only the OK button is handled, and it dismisses this dialog directly, not through the
        // presenter. No cancel listener is set.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                switch (view.getId()) {

                    case R.id.ll_ok:
                        dialog.dismiss();
                        break;
                }

            }
        };


        dialog.setOkListener(listener);
    }

    /**
     * Continues only when the "bridge_info" preference equals 1. A dimLevel of 1 shows the
     * bootloader text but does not stop the dispatch.
     */
    private void runViaBridge(final int opCode) {
        bridgeMode = prefs.getInt("bridge_info");

        if (bridgeMode == 1) {

            if (device.getDimLevel() == 1) {

                presenter.showProgressText("Device in bootloader now");
            }
            ConfigCallback viaBridgeCallBack = new ConfigCallback() {
                @Override
                public void onConfigCompleted(WiSeMeshDevice wiSeMeshDevice, final int i) {

                    deviceStorage.insertDeviceWithFlag(device, opCode);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.hideProgress(context);
                            ToastUtils.showToast(context, "Device Operation failed @" + " " + i);
                        }
                    });

                }

                @Override
                public void onStatusSuccess(final WiSeMeshDevice wiSeMeshDevice, final long l) {
                    meshDevice.setSequenceNumber(wiSeMeshDevice.getFullSequenceNumber());
                    meshDevice.setTimestamp(l);

                    Logger.i(LOG_TAG, "SEQUENCE NUMBER..." + wiSeMeshDevice.getFullSequenceNumber() + ":" + meshDevice.getFullSequenceNumber());

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            ToastUtils.hideProgress(context);
                            meshDevice.setSignalLevel(1);

                            deviceStorage.insertDeviceWithFlag(device, opCode);
                        }
                    });
                }

                @Override
                public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                    return null;
                }

            };


            // The sequence number is increased by one and the device saved with the opcode before
            // dispatchOperation runs, so storage holds the new number before the request goes out.
            long sequenceNumber = meshDevice.getFullSequenceNumber();
            sequenceNumber = sequenceNumber + 1;
            meshDevice.setSequenceNumber(sequenceNumber);
            deviceStorage.insertDeviceWithFlag(device, opCode);

            meshDevice.dispatchOperation(context, opCode, false, null);

        }
    }

    /**
     * The request goes to the meshDevice field, not to the device argument, so callers rebuild
     * meshDevice first. The mode is kept in pendingOperation for the success callback. Mode 0
     * disables connectable and any other value enables it. The returned result only says whether
     * the request was accepted.
     */
    public OperationResult setConnectableMode(WiSeDevice device, int mode) {
        connectableService = WiseConnect.getDevices(context);
        pendingOperation = mode;
        if (mode == 0) {
            return connectableService.disableConnectable(meshDevice, operationCallback);
        } else {

            return connectableService.enableConnectable(meshDevice, operationCallback);
        }
    }


    /**
     * OK starts the cloud firmware request and Cancel only closes the dialog. Both then dismiss
     * through the dialog field. Clicks from other views return without dismissing.
     */
    public void showFirmwareUpdateDialog() {
        String title = context.getString(R.string.fm_update);
        String message = context.getString(R.string.alert_msg_otaViaBridge);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {
                    firmwareUpdateViaBridge();
                } else if (view.getId() != R.id.ll_cancel) {
                    return;
                }
                presenter.dismissDialog(dialog);
            }
        };

        this.dialog = Utility.createDialog(context, title, message, null, listener, presenter);
    }

    /**
     * presentFeedbackTime is the device's dimLevel. A value of 1 offers to disable feedback and
     * any other value offers to enable it. Confirming only changes dimLevel to 0 or 1 and saves
     * the device through refreshDeviceState. No mesh operation is sent from this dialog.
     */
    public void showFeedbackDialog(final int presentFeedbackTime) {

        String message = this.context.getString(R.string.enable_feedback_msg);
        String title = this.context.getString(R.string.feedback_settings);
        if (presentFeedbackTime == 1) {
            message = this.context.getString(R.string.disable_feedback_msg);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == R.id.ll_cancel) {
                    presenter.dismissDialog(dialog);
                } else if (view.getId() == R.id.ll_ok) {
                    presenter.dismissDialog(dialog);
                    String message;
                    if (presentFeedbackTime == 1) {
                        device.setDimLevel(0);
                        message = context.getString(R.string.disable_feedback_success);
                    } else {
                        device.setDimLevel(1);
                        message = context.getString(R.string.enable_feedback_success);
                    }
                    refreshDeviceState();
                    presenter.showProgressText(message);
                }

            }
        };
        this.dialog = Utility.createDialog(this.context, title, message, null, listener, presenter);
    }

    /**
     * The meshDevice parameter shadows the field, and the local-file branch uses the parameter.
     * Cloud opens OtaFromCloudActivity with the device's cloud id and name. Local file clears the
     * IS_CLOUD_SELECTED preference and passes the mesh device and its type code to
     * OtaUpdateActivity. Only the local branch writes that preference.
     */
    public void showFirmwareSourceDialog(final WiSeMeshDevice meshDevice) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.fm_update));
        builder.setMessage(this.context.getString(R.string.fm_selection));
        builder.setPositiveButton(this.context.getString(R.string.cloud), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent osdcOTA = new Intent(context, OtaFromCloudActivity.class);
                int deviceTypeCode = meshDevice.getDeviceType();
                osdcOTA.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
                osdcOTA.putExtra("DEVICE_UUID", device.getName());
                context.startActivity(osdcOTA);
            }
        });
        builder.setNeutralButton("Local file", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.putBoolean("IS_CLOUD_SELECTED", false);
                Intent osdcOTA = new Intent(context, OtaUpdateActivity.class);
                int deviceTypeCode = meshDevice.getDeviceType();
                osdcOTA.putExtra("wisedevice", meshDevice);
                osdcOTA.putExtra("wisedeviceId", deviceTypeCode);
                context.startActivity(osdcOTA);
            }
        });
        builder.setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * buildMenuOptions fills the options field, the adapter displays that list, and a click uses
     * the position to look up the entry and passes its id, not its position, to
     * handleMoreMenuItem.
     */
    public void showMoreOptions() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View moreOptionsView = inflater.inflate(R.layout.layout_device_more_options, null);
        ListView lvDeviceMoreOptions = (ListView) moreOptionsView.findViewById(R.id.lv_deviceMoreOptions);
        this.adapter = new MoreOptionsAdapter(this.context, buildMenuOptions());
        lvDeviceMoreOptions.setAdapter(this.adapter);
        final CustomAlertDialog moreDialog = Utility.createDialog(this.context, this.context.getString(R.string.more_device_operation), "", moreOptionsView, null, this.presenter);
        // The buttons are hidden, so the list can be closed only by picking an entry or by
        // whatever dismissal the dialog itself allows.
        moreDialog.setButtonsVisibility(View.GONE);
        lvDeviceMoreOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceOption selectedItem = MenuOperationManagement.this.options.get(i);
                if (selectedItem != null) {
                    MenuOperationManagement.this.handleMoreMenuItem(selectedItem.getId());
                }
                // The menu is dismissed through its own local reference. handleMoreMenuItem may
                // already have replaced the dialog field with a new dialog, and dismissing that
                // field here would close the new dialog instead.
                MenuOperationManagement.this.presenter.dismissDialog(moreDialog);
            }
        });
    }

    /**
     * Call this before showMoreOptions, because buildMenuOptions checks privilege groups 8 and 6
     * in this list.
     */
    public void setUserPrivileges(ArrayList<WiSeUserPrivilege> userPrivileges) {
        this.userPrivileges = userPrivileges;
    }

    /**
     * Both outcomes of fetchDeviceState reach the presenter through the callback. Success shows
     * the response's status message, and an error shows its message only when the error is not
     * null.
     */
    public void firmwareUpdateViaBridge() {

        ResponseCallback updateViaBridgeCallBack = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest wiseRequest, ApiResponse apiResponse) {
                presenter.hideProgressDialog(null);
                presenter.showProgressText(apiResponse.getStatusMessage());
            }

            @Override
            public void onError(WiseRequest wiseRequest, CloudError cloudError) {
                presenter.hideProgressDialog(null);
                if (cloudError != null) {
                    presenter.showProgressText(cloudError.getMessage());
                }

            }
        };


        CloudDeviceManager cloudDeviceManager = new CloudDeviceManager(context);
        ApiResult apiResult = cloudDeviceManager.fetchDeviceState(device, updateViaBridgeCallBack);

        // The network check runs after the request call. It only decides whether the progress is
        // hidden here or the failure is logged.
        if (apiResult != null && apiResult.getCode() == 0 && NetworkUtils.isNetworkAvailable(context)) {

            presenter.hideProgressDialog((ProgressDialog) null);
            return;
        }
        Log.e(LOG_TAG, "FirmwareUpdateViaBridge failed");

    }

    /**
     * List order is both display order and click index. Each call also rewrites
     * IS_DEVICE_IN_CONNECTABLE_MODE from colorTemp. Shutter-range devices get entries with ids 0 to 2.
     */
    public ArrayList<DeviceOption> buildMenuOptions() {
        new UserPrivilegeManager(this.context);
        this.options = new ArrayList<>();
        boolean isFanAndWallSwitch = DeviceTypes.isShutterRangeType(this.device.getDeviceType());
        // colorTemp holds the connectable state, where 0 means off. Both the stored preference and
        // the label come from it.
        int presentConnectableMode = this.device.getColorTemp();
        if (presentConnectableMode == 0) {
            prefs.putBoolean("IS_DEVICE_IN_CONNECTABLE_MODE", false);
        } else {
            prefs.putBoolean("IS_DEVICE_IN_CONNECTABLE_MODE", true);

        }
        String connectableModeText = this.context.getString(R.string.disable_connectable_mode);
        if (presentConnectableMode == 0) {
            connectableModeText = this.context.getString(R.string.enable_connectable_mode);
        }
        // A dimLevel of 0 makes the entry read "enable feedback". Any other value makes it read
        // "disable feedback".
        int presentFeedback = this.device.getDimLevel();
        String feedbackModeText = this.context.getString(R.string.disable_feedback);
        if (presentFeedback == 0) {
            feedbackModeText = this.context.getString(R.string.enable_feedback);
        }
        if (!isFanAndWallSwitch) {
            int presentListenerMode = this.device.getSceneCount();
            String listenerModeText = this.context.getString(R.string.listener_disable);
            if (presentListenerMode == 0) {
                listenerModeText = this.context.getString(R.string.listener_enable);
            }

            DeviceOption changeConnectable = new DeviceOption();
            changeConnectable.setId(0);
            changeConnectable.setLabel(connectableModeText);

            DeviceOption changeFeedbackMode = new DeviceOption();
            changeFeedbackMode.setId(1);
            changeFeedbackMode.setLabel(feedbackModeText);

            DeviceOption ChangeListenerMode = new DeviceOption();
            ChangeListenerMode.setId(2);
            ChangeListenerMode.setLabel(listenerModeText);


            DeviceOption ConfigureBeacon = new DeviceOption();
            ConfigureBeacon.setId(3);
            ConfigureBeacon.setLabel(this.context.getString(R.string.configure_beacon));

            DeviceOption ChangeFeedBackTime = new DeviceOption();
            ChangeFeedBackTime.setId(4);
            ChangeFeedBackTime.setLabel(this.context.getString(R.string.option_text_changeFeedBackTime));


            DeviceOption ScheduleTimer = new DeviceOption();
            ScheduleTimer.setId(5);
            ScheduleTimer.setLabel(this.context.getString(R.string.menu_scheduleTimer));

            DeviceOption PIRSettings = new DeviceOption();
            PIRSettings.setId(6);
            PIRSettings.setLabel(this.context.getString(R.string.pir_settings));

            DeviceOption SetPIROffTime = new DeviceOption();
            SetPIROffTime.setId(7);
            SetPIROffTime.setLabel(this.context.getString(R.string.set_sensor_off_time));


            DeviceOption ReadPIROffTime = new DeviceOption();
            ReadPIROffTime.setId(8);
            ReadPIROffTime.setLabel(this.context.getString(R.string.read_sensor_off_time));

            DeviceOption OTAFromBridge = new DeviceOption();
            OTAFromBridge.setId(9);
            OTAFromBridge.setLabel(this.context.getString(R.string.fw_update_via_bridge));


            DeviceOption DaylightSettings = new DeviceOption();
            DaylightSettings.setId(10);
            DaylightSettings.setLabel(this.context.getString(R.string.day_light_sensor));


            DeviceOption ReadLogs = new DeviceOption();
            ReadLogs.setId(11);
            ReadLogs.setLabel(this.context.getString(R.string.sensor_data_logs));

            // The first three entries are always added, so ids 0 to 2 sit at positions 0 to 2.
            // Later entries are optional, so positions and ids can differ. For example, without
            // beacon access the entry with id 4 sits at position 3.
            this.options.add(changeConnectable);
            this.options.add(changeFeedbackMode);
            this.options.add(ChangeListenerMode);

            // The beacon entry needs privilege group 8 or a skipped login.
            if (UserPrivilegeManager.findByPrivilegeGroupId(userPrivileges, 8L) != null
                    || prefs.getBoolean("is_skipped_log_in")) {
                this.options.add(ConfigureBeacon);
            }
            this.options.add(ChangeFeedBackTime);

            // Schedules need firmware at or above "1.3.73", compared component by component,
            // plus privilege type 6 or a skipped login.
            if (VersionComparator.compare(meshDevice.getFirmwareVersion(), "1.3.73") >= 0 && (UserPrivilegeManager.findByPrivilegeGroupId(userPrivileges, 6L) != null ||
                    prefs.getBoolean("is_skipped_log_in") == true)) {
                this.options.add(ScheduleTimer);
            }

            // && binds tighter than ||, so the check reads (firmware at least "1.3.81" and
            // sensorThreshold not 3) or createdTime not 0. A non-zero createdTime therefore adds
            // the sensor entries whatever the firmware version.
            if (VersionComparator.compare(meshDevice.getFirmwareVersion(), "1.3.81") >= 0 && device.getSensorThreshold() != 3 || device.getCreatedTime() != 0) {


                // When Utility.requiresFirmwareUpdate returns true, the PIR and daylight entries
                // are added. When it returns false, the set and read sensor-off-time entries are
                // added.
                if (Utility.requiresFirmwareUpdate(device)) {
                    this.options.add(PIRSettings);
                    this.options.add(DaylightSettings);
                } else {
                    this.options.add(SetPIROffTime);
                    this.options.add(ReadPIROffTime);
                }

                // The sensor log entry is added only for mesh type ids 1502 and 1504.
                if (device.toMeshDevice(context).getDeviceTypeId() == 1502 || device.toMeshDevice(context).getDeviceTypeId() == 1504) {
                    this.options.add(ReadLogs);
                }
            }

            prefs.getBoolean("is_skipped_log_in");


        } else {
            // For shutter-range devices the ids follow this array order: feedback 0, connectable
            // 1, OTA 2. handleMoreMenuItem treats those ids differently from the same ids on other
            // devices.
            String[] staticMenus = new String[]{feedbackModeText, connectableModeText, this.context.getString(R.string.ota_update)};
            for (int i = 0; i < staticMenus.length; i++) {
                DeviceOption staticOption = new DeviceOption();
                staticOption.setId(i);
                staticOption.setLabel(staticMenus[i]);
                this.options.add(staticOption);
            }
        }
        return this.options;
    }

    /**
     * The read is sent to the rebuilt mesh device. onAdvancedResult saves the device with flag 121
     * and shows the returned status as the off-time value. onDeviceResult also saves flag 121 but
     * shows the failure text. onAdvancedUpdate only hides the progress and logs.
     */
    private void readSensorOffTime() {

        AdvancedOperationCallback firmwareUpdateResultCallback = new AdvancedOperationCallback() {

            @Override
            public void onDeviceResult(WiSeMeshDevice meshDevice,
                                       AdvertiseError advertiseError,
                                       long timestamp) {

                presenter.hideProgressDialog(null);
                deviceStorage.insertDeviceWithFlag(device, 121);
                presenter.showProgressText(context.getString(R.string.read_sensor_offtime_failed));
                Logger.e(LOG_TAG, context.getString(R.string.read_sensor_offtime_failed));
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice meshDevice,
                                         WiSeAdvancedOperationResult updateRecord,
                                         long opcode) {

                ToastUtils.hideProgress(context);
                Logger.e(LOG_TAG, "Failed");
            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice meshDevice,
                                         WiSeAdvancedOperationResult otaUpdateResult,
                                         long timestamp) {

                presenter.hideProgressDialog(null);
                deviceStorage.insertDeviceWithFlag(device, 121);
                showSensorOffTimeDialog(otaUpdateResult.getStatus());

                Logger.e(LOG_TAG, "readPirOffTime " + otaUpdateResult.getStatus());
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice meshDevice,
                                          WiSeAdvancedOperationResult[] updateList) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long timestamp, int rssi) {
                return new byte[0];
            }
        };


        int resultCode;
        device.setSignalStrength(device.getSignalStrength() + 1);

        meshDevice = device.toMeshDevice(context);

        // Only WiSeMeshOperatableDevice instances start the read. Any other mesh device is given
        // result code 0, so the progress is hidden as if the request had been accepted, but
        // nothing is sent.
        if (meshDevice instanceof WiSeMeshOperatableDevice) {
            resultCode = ((WiSeMeshOperatableDevice) meshDevice).startOperation(context, firmwareUpdateResultCallback);

        } else {
            resultCode = 0;
        }


        // Every non-zero result code other than 1000 is shown together with its number.
        if (resultCode == 0) {
            presenter.hideProgressDialog((ProgressDialog) null);

        } else {
            // Code 1000 is not reported to the user.
            if (resultCode != 1000) {

                presenter.showProgressText("Operation failed, Error code : " + resultCode);
            }
        }


    }

    /**
     * Priority is always reset to 0. Flags become 26 when the device id is negative and 27
     * otherwise, and the device is then saved with updateDevice. updateAfterOperation and the
     * feedback dialog both depend on this step to persist their changes.
     */
    private void refreshDeviceState() {
        if (device.getDeviceId() < 0) {
            device.setPriority(0);
            device.setFlags(26);
        } else {
            device.setPriority(0);
            device.setFlags(27);
        }
        deviceStorage.updateDevice(device);
    }

    /**
     * The sensor scan screen receives only the device's cloud id.
     */
    private void openSensorScan() {
        Intent intent = new Intent(context, SensorScanActivity.class);
        intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
        context.startActivity(intent);
    }

    /**
     * OK opens the system Bluetooth settings screen and Cancel does nothing else. Both then
     * dismiss through the dialog field. The inflated alert view is passed to Utility.createDialog
     * as the dialog content.
     */
    private void showEnableBleDialog() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_cancel:

                        break;
                    case R.id.ll_ok:
                        Intent settingSettings = new Intent();
                        settingSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        context.startActivity(settingSettings);
                        break;
                    default:
                        return;
                }
                presenter.dismissDialog(dialog);
            }
        };
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View alertDialogWindow = layoutInflater.inflate(
                R.layout.dialog_alert_window,
                null
        );
        dialog = Utility.createDialog(context, context.getString(R.string.warning_title_enableBle), context.getString(R.string.warning_msg_enableBle), alertDialogWindow, listener, presenter);
    }
}
