/*
 * Drives control of one selected device. Each public command loads a WiSeDevice into the shared
 * device and meshDevice fields, writes the requested values into the mesh object, then hands an
 * operation code to dispatchOperation. Local sends go through sendCommand with operationCallback,
 * which arms a 30-second timeout; on success the timeout is cancelled and applyDeviceState copies
 * the mesh object's readings back into the WiSeDevice and storage. Remote sends go through
 * RemoteOperationsInteractor and reuse applyDeviceState on success. The fields brightness, level
 * and colorValue carry values from a command to its later reply, so a second command sent before
 * the first reply overwrites them.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.callback.MeshDeviceView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ConnectivityHelper;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.StatusListener;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDCDDualChannelDimmer;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.OperationResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends on/off, level, brightness, colour and fan commands to one selected device. Every public
 * command first calls selectDevice, then dispatchOperation, which picks between a local mesh send
 * and a cloud remote operation.
 */
public class DeviceOperationInteractor {

    /**
     * brightness holds a 0-100 value taken from setBrightness, or read from the device by turnOn,
     * turnOff, setLevel and setColorValue. applyDeviceState reports it as the intensity of RGBW
     * and two-tone devices. mode is only read, by applyDeviceState for operation ids 4 and 5.
     */
    int mode, brightness;
    /**
     * RGB colour captured by selectDevice or by a colour or level command; applyDeviceState
     * reports it as the colour of plain RGB devices.
     */
    int colorValue;
    /**
     * Percent level of a T5 tube, kept here because applyDeviceState reports this value instead of
     * a reading from the device.
     */
    int level;

    /**
     * A new Timer and task are created on every startTimeout, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    Timer timeoutTimer;
    TimerTask timeoutTask;
    
    private DeviceDialogView view;
    private Context context;
    private WiSeDevice device;
    /**
     * Mesh-side object of the selected device. selectDevice rebuilds it, and applyDeviceState
     * replaces it with the device that answered.
     */
    WiSeMeshDevice meshDevice;
    DeviceOperationCallback operationCallback;
    StatusListener listener;
    PreferenceStore preferences;
    private TransferCallback statusListener;
    private WiSeDeviceDao storage;
    /**
     * Set only through setSuppressUpdates and read only by applyDeviceState.
     */
    private boolean suppressUpdates = false;

    private final String tag = "DeviceOperationInteractor";

    /**
     * The callback is built before the fields below are assigned. Its methods read view, context
     * and storage only when an operation answers, which happens after construction.
     */
    public DeviceOperationInteractor(Context context, DeviceDialogView dialogView) {
        operationCallback = new DeviceOperationCallback() {
            @Override
            public void onStatus(WiSeMeshDevice device, int operationId) {

            }

            // The timeout is cancelled first, so the 30-second task cannot report a failure after
            // this success.
            @Override
            public void onSuccess(WiSeMeshDevice device, int operationId, long operationResponse) {
                cancelTimeout();
                // The answering mesh device's full sequence number is stored on the selected
                // WiSeDevice through setSignalStrength, narrowed to int.
                DeviceOperationInteractor.this.device.setSignalStrength((int) device.getFullSequenceNumber());
                // State is applied before the view is notified, so showDeviceSuccess sees the
                // updated brightness, intensity, colour and channel.
                applyDeviceState(device, operationId);
                view.showDeviceSuccess(DeviceOperationInteractor.this.device, "Operation Success");
                Logger.error(tag, "success");
            }

            @Override
            public void onComplete(WiSeMeshDevice device, long progress) {

            }

            @Override
            public void onFailure(WiSeMeshDevice device, AdvertiseError errorMessage, int operationId) {
                cancelTimeout();
                // An error with code 1000 returns right after the timeout is cancelled, leaving
                // the device, storage and view untouched.
                if(errorMessage != null && errorMessage.getCode() ==  1000){
                    return;
                }
                DeviceOperationInteractor.this.device.setSignalStrength((int) device.getFullSequenceNumber());

                // The failed operation id is stored as the row's flag before the view is told,
                // whichever of the two branches below runs.
                storage.insertDeviceWithFlag(DeviceOperationInteractor.this.device, operationId) ;
                // A null error gets the generic operation-failed status text rather than an error
                // code and message.
                if(errorMessage == null){
                    view.showDeviceStatus(DeviceOperationInteractor.this.device, context.getString(R.string.operation_failed));
                    Logger.error(tag, "Failed");
                    return;
                }
                view.showDeviceError(DeviceOperationInteractor.this.device, errorMessage.getCode(), errorMessage.getMessage());

                Logger.error(tag, "Failed" + errorMessage.getCode() + ": " + errorMessage.getMessage());
            }

            @Override
            public void onData(WiSeMeshDevice device, Object response, int operationId, long sequenceNumber) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long dataId, int dataSize) {
                return new byte[6];
            }
        };

        this.context = context;
        this.view = dialogView;
        preferences = new PreferenceStore(this.context);
        storage = new DeviceRepositoryImpl(context);
    }

    /**
     * Scales 0-255 to 0-100 with truncating integer division: 128 gives 12800 / 255 = 50, and 255
     * gives 100.
     */
    private int toPercent(int rawLevel){
        return (rawLevel * 100) / 255;
    }

    /**
     * Shown by dispatchOperation when Bluetooth is off and no network is available. The dialog
     * window's current attributes are copied, widened to full width and wrapped in height, then
     * applied after the view has been handed the dialog and its texts.
     */
    private void showBleWifiError(){
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        view.showDialogContent(dialog, context.getString(R.string.error_both_ble_wifi), context.getString(R.string.operation_failed));
        dialog.getWindow().setAttributes(lp);

        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK view id dismisses the dialog; a click on any other id does nothing.
                switch (v.getId()) {
                    case R.id.ll_ok:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Acts only for codes 14, 503 and 16. A value above zero sets channel 1, the value turn-on
     * codes set in applyDeviceState, and zero or less sets channel 0. Any other code leaves the
     * channel as applyDeviceState set it.
     */
    private void updatePowerState(int opcode, int value) {
        switch (opcode){
            case 14:
            case 503:
            case 16:
                if(value > 0){
                    device.setChannel(1);
                } else {
                    device.setChannel(0);
                }
                break;
        }
    }

    /**
     * Two-value form for dual-channel devices, which also covers code 504. Either value above zero
     * gives channel 1: values 0 and 40 under code 16 give channel 1, and 0 and 0 give channel 0.
     */
    private void updatePowerStateDual(int opcode, int value1, int value2) {
        switch (opcode){
            case 14:
            case 503:
            case 16:
            case 504:
                if(value1 > 0 || value2 > 0){
                    device.setChannel(1);
                } else {
                    device.setChannel(0);
                }
                break;
        }
    }

    /**
     * Runs after a local or remote success. It sets the channel from the operation id, then reads
     * brightness, intensity and colour from the answering mesh object according to its class,
     * writes them into the WiSeDevice and persists them. WiSeRGBCCTLamp and WiSeMeshRGBWLed are
     * tested inside the WiSeMeshRGB branch, so they are reached only when the object also passes
     * that check.
     */
    private void applyDeviceState(WiSeMeshDevice meshDevice, int operationId) {
        // Every later read of meshDevice in this method uses the answering device, not the one
        // built by selectDevice.
        this.meshDevice = meshDevice;
        switch (operationId) {
            case 1:
            case 501:
                device.setChannel(1);
                break;

            case 0:
            case 500:
                device.setChannel(0);
                break;

            // Operation ids 4 and 5 copy the mode field into the colour temperature.
            case 4:
            case 5:
                device.setColorTemp(mode);
                break;
        }

        // Device classes not matched below are written with 0 for all three values.
        int appColor = 0;
        int appBrightness = 0;
        int appIntensity = 0;
        if(this.meshDevice instanceof WiSeMeshRGB){
            // Plain RGB devices report colorValue, the colour captured before sending, rather than
            // a reading from the device.
            appColor = colorValue;
            appBrightness = ((WiSeMeshRGB) this.meshDevice).getBrightness();
            if(this.meshDevice instanceof WiSeRGBCCTLamp){
                appColor = ((WiSeRGBCCTLamp) this.meshDevice).getRgb();
                appBrightness = ((WiSeRGBCCTLamp) this.meshDevice).getBrightness();
                appIntensity = ((WiSeRGBCCTLamp) this.meshDevice).getColorTemperature();
            } else if(this.meshDevice instanceof  WiSeMeshRGBWLed) {
                appBrightness = ((WiSeMeshRGBWLed) this.meshDevice).getBrightness();
                // RGBW intensity is the brightness field stored by the command, not a reading from
                // the device.
                appIntensity = brightness;
            }
            updatePowerState(operationId, appBrightness);
        } else if(this.meshDevice instanceof WiSeDCDDualChannelDimmer){
            appColor = 0;
            appBrightness = ((WiSeDCDDualChannelDimmer) this.meshDevice).getIntensity();
            appIntensity = ((WiSeDCDDualChannelDimmer) this.meshDevice).getBrightness();
            updatePowerStateDual(operationId, appBrightness, appIntensity);
        } else if(this.meshDevice instanceof  WiSeCCTTube) {
            appColor = 0;
            appBrightness = ((WiSeCCTTube) this.meshDevice).getIntensity();
            appIntensity = ((WiSeCCTTube) this.meshDevice).getTemperature();
            updatePowerState(operationId, appBrightness);
        } else if(this.meshDevice instanceof WiSeMicroSensor) {
            appBrightness = ((WiSeMicroSensor) this.meshDevice).getIntensity();
            appIntensity = ((WiSeMicroSensor) this.meshDevice).getColorTemperature();
            updatePowerState(operationId, appBrightness);
        } else if(this.meshDevice instanceof  WiSeCeilingFan) {
            appColor = 0;
            appBrightness = ((WiSeCeilingFan) this.meshDevice).getFanSpeed();
            appIntensity = ((WiSeCeilingFan) this.meshDevice).getLightIntensity();

            device.setFanMode(((WiSeCeilingFan) this.meshDevice).getLightLevel());
            device.setFanSpeed(((WiSeCeilingFan) this.meshDevice).getDirection());
            device.setBrightness(appBrightness);
            device.setIntensity(appIntensity);
        } else if(this.meshDevice instanceof WiseMeshTwoToneBulb) {
            appBrightness = ((WiseMeshTwoToneBulb) this.meshDevice).getIntensity();
            appIntensity = brightness;
            updatePowerState(operationId, appBrightness);
        } else if(this.meshDevice instanceof DimmerSwitchDualTone) {
            appColor = 0;
            appBrightness = ((DimmerSwitchDualTone) this.meshDevice).getPwm1();
            // The second PWM is reported as a percent, so a reading of 255 becomes 100.
            appIntensity = toPercent(((DimmerSwitchDualTone) this.meshDevice).getPwm2());
            updatePowerStateDual(operationId, appBrightness, appIntensity);
        } else if(this.meshDevice instanceof WiSeMeshT5Tube) {
            // T5 tubes report the level field stored by setLevel, turnOn or turnOff.
            appBrightness = level;
            updatePowerState(operationId, appBrightness);
        }
        // The check uses the stored brightness from before the write below. A turn-on code (1 or
        // 501) on a device stored at 0 writes 100 instead of the reading, while a device stored at
        // 40 keeps the reading.
        if ((operationId == 501 || operationId == 1) && device.getBrightness() == 0) {
            appBrightness = 100;
        }
        device.setBrightness(appBrightness);
        device.setIntensity(appIntensity);
        device.setColor(appColor);
        // The operation id is kept through setOwnerGroup. setLevel later checks it for 507 or 19
        // to choose the colour path for RGBW devices.
        device.setOwnerGroup(operationId);
        // Suppressed (group mode of the control dialog, which copies the state above into the
        // group association), the device's stored row is left as it was.
        if (!suppressUpdates) {
            storage.updateDevice(device);
        }
        // The flagged insert runs even when suppressUpdates skips updateDevice.
        storage.insertDeviceWithFlag(device, operationId);
    }

    /**
     * Inverts a 0-100 percent onto 255-0 with integer division: 0 gives 255, 100 gives 0, and 40
     * gives 255 * 60 / 100 = 153.
     */
    private int toDeviceLevel(int brightness) {
        return (255 * (100 - brightness)) / 100;
    }

    /**
     * Keeps the hue and saturation of currentColor and sets the HSV value to brightness / 100; red
     * at 50 becomes roughly half-intensity red. HSVToColor returns a fully opaque colour.
     */
    private int applyBrightnessToColor(int brightness, int currentColor){
        float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        Color.colorToHSV(currentColor, hsv);
        hsv[2] = (float) brightness / 100;
        return Color.HSVToColor(hsv);
    }

    /**
     * Starts the offline sync with the status listener.
     */
    private void startOfflineSync() {
        // Passes the listener given to setStatusListener to the sync manager's shared instance.
        OfflineSyncManager.getInstance().startSyncWithListener(context, statusListener);
    }

    /**
     * Any earlier timer is cancelled first, so at most one failure report is pending. If no
     * callback cancels it within 30000 ms, the task reports operation-failed on the timer's own
     * background thread, for whichever device is selected at that moment.
     */
    private void startTimeout(){
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                view.showDeviceStatus(device, context.getString(R.string.operation_failed));
            }
        };
        timeoutTimer.schedule(timeoutTask, 30000);
    }

    /**
     * The send is local whenever Bluetooth is on or the user skipped login. Otherwise a remote
     * operation is tried when a network is present, and the error dialog is shown when none is.
     * For example, a logged-in user with Bluetooth off and Wi-Fi on goes to
     * executeRemoteOperation.
     */
    private void dispatchOperation(int code){
        if(!preferences.getBoolean("is_skipped_log_in") && !ConnectivityHelper.isBluetoothEnabled()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                executeRemoteOperation(code);
                return;
            } else {
                showBleWifiError();
                return;
            }
        }
        sendCommand(code);
    }

    /**
     * Each part is checked for null, so this can run before any timer exists, as it does on the
     * first startTimeout.
     */
    private void cancelTimeout(){
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        if(timeoutTask != null){
            timeoutTask.cancel();
        }
    }

    /**
     * A stored dim level of 1 becomes the flag sent with the operation. V2 devices use
     * performOperationWithFlag and others use performDeviceOperationLocation, both with
     * operationCallback. A result code of 0 arms the timeout and shows loading. Any other nonzero
     * code except 1000 is shown as an error, and a null result or code 1000 does nothing here.
     */
    private void sendCommand(int opcode){
        OperationResult operationResult;
        int dim = device.getDimLevel();
        boolean flag = (dim == 1);
        if (meshDevice instanceof WiSeMeshDeviceV2)
            operationResult = ((WiSeMeshDeviceV2) meshDevice).performOperationWithFlag(context, opcode, flag, operationCallback);
        else
            operationResult = meshDevice.performDeviceOperationLocation(context, opcode, flag, operationCallback);
        if(operationResult != null && operationResult.getCode() == 0){
            startTimeout();
            view.showDeviceLoading(device);
        } else if(operationResult != null && operationResult.getCode() != 1000){
            view.showDeviceError(device, operationResult.getCode(), operationResult.getMessage());
        }
    }

    private void selectDevice(WiSeDevice device){
        // A null device returns without changing any field.
        if (device == null) return;
        this.device = device;
        // When a parent exists, the child takes the parent's current signal strength and the
        // parent's goes up by one; then the child goes up by one too. For a parent at 7, the child
        // ends at 8 and the parent at 8.
        WiSeDevice parentDevice = this.device.getParentDevice();
        if(parentDevice != null) {
            device.setSignalStrength(parentDevice.getSignalStrength());
            parentDevice.setSignalStrength(parentDevice.getSignalStrength() + 1);
        }
        this.device.setSignalStrength(this.device.getSignalStrength() + 1);
        this.meshDevice = this.device.toMeshDevice(context);
        // Plain RGB devices seed colorValue from the mesh object's current RGB, so
        // applyDeviceState can report it.
        if(this.meshDevice instanceof WiSeMeshRGB){
            colorValue = ((WiSeMeshRGB) this.meshDevice).getRgb();
        }
    }

    private void executeRemoteOperation(int opCode) {
        PreferenceStore mPreferenceStore = new PreferenceStore(context);
        boolean isSkippedLogin = mPreferenceStore.getBoolean("is_skipped_log_in");

        // With login skipped, this returns without any view update.
        if(isSkippedLogin){
            return;
        }

        // Only the device callbacks act; the three group callbacks are empty.
        MeshDeviceView callback = new MeshDeviceView() {

            @Override
            public void onGroupRequestSent(long idem, WiSeGroup group) {

            }

            @Override
            public void onGroupRequestSuccess(long idem, WiSeGroup group, int operationType) {

            }

            @Override
            public void onGroupRequestFailed(long idem, WiSeGroup group, CloudError error, int operationType) {

            }

            @Override
            public void onDeviceRequestSent(WiSeMeshDevice device) {
                view.hideDeviceLoading(DeviceOperationInteractor.this.device);
            }

            @Override
            public void onDeviceRequestSuccess(WiSeMeshDevice device, int operationType) {
                // A remote success goes through the same state copy and storage as a local one,
                // then shows the remote-operation text instead of the success text.
                applyDeviceState(device, operationType);
                view.showDeviceStatus(DeviceOperationInteractor.this.device, context.getString(R.string.remote_operation_send));
            }

            @Override
            public void onDeviceRequestFailed(WiSeMeshDevice device, CloudError error, int operationType) {
                view.showDeviceError(DeviceOperationInteractor.this.device, error.getCode(), error.getMessage());
            }
        };
        // A device id of 0 or below is reported with code 2009 and the sync-pending text, and an
        // offline sync is started instead of a send.
        if(device.getDeviceId() > 0){
            // A new RemoteOperationsInteractor is made for each call, and the same callback is
            // given both to its constructor and to the send.
            RemoteOperationsInteractor interactor = new RemoteOperationsInteractor(context, callback);
            interactor.sendDeviceRemoteOperation(device.getDeviceId(), meshDevice, opCode, callback);
        } else {
            view.showDeviceError(device, 2009, context.getString(R.string.deviceSyncPending));
            startOfflineSync();
        }
    }

    /**
     * Before sending, the device's current level is stored in the shared fields and pushed to the
     * mesh object, so the reply's applyDeviceState can report it. Two-tone and RGBW devices use
     * the inverted scale of toDeviceLevel; T5 tubes scale up, so 40 gives 40 * 255 / 100 = 102.
     */
    public void turnOn(WiSeDevice device) {
        selectDevice(device);
        if(meshDevice instanceof WiseMeshTwoToneBulb){
            brightness = device.getIntensity();
            int sendLevel = toDeviceLevel(brightness);
            ((WiseMeshTwoToneBulb) meshDevice).setToneLevel(sendLevel);
        } else if(meshDevice instanceof WiSeMeshT5Tube) {
            level = device.getBrightness();
            int sendLevel =  (level* 255 / 100);
            ((WiSeMeshT5Tube) meshDevice).setIntensity(sendLevel);
        } else if(DeviceTypes.isRgbwLedType(meshDevice.getDeviceTypeId())){
            brightness = device.getIntensity();
            int sendLevel = toDeviceLevel(brightness);
            ((WiSeMeshRGBWLed) meshDevice).setWhiteIntensity(sendLevel);
        }

        // Sensor models and bridge-range types use code 501, and all others use 1;
        // applyDeviceState treats both as channel 1.
        dispatchOperation(Utility.isSensorModel(device.getDeviceType()) || DeviceTypes.isBridgeRangeType(device.getDeviceType()) ? 501 : 1);
    }

    /**
     * Writes the level into the mesh object in the form each class takes and picks the code. The
     * checks run in order, so WiSeRGBCCTLamp and WiSeMeshRGBWLed are matched before the general
     * WiSeMeshRGB branch.
     */
    public void setLevel(WiSeDevice device, int level) {
        selectDevice(device);
        int sendData = level;
        // Sensor models use 503 and others 14, but only branches that copy opCode send it.
        int opCode = Utility.isSensorModel(device.getDeviceType()) ? 503 : 14;
        // Devices that do not set their own code are sent with code 16
        int commandCode = 16;
        if(meshDevice instanceof WiSeRGBCCTLamp){
            ((WiSeRGBCCTLamp) meshDevice).setBrightness(sendData);
            commandCode = opCode;
        } else if(meshDevice instanceof WiSeMeshRGBWLed){
            brightness = ((WiSeMeshRGBWLed) meshDevice).getWhiteLevel();

            // When the last recorded operation (ownerGroup, set by applyDeviceState) was colour
            // code 507 or 19, the colour is scaled to the new level and sent with the colour code.
            // Otherwise the white intensity is sent again with the default code 16.
            if(device.getOwnerGroup() == 507 || device.getOwnerGroup() == 19){
                opCode = Utility.isSensorModel(device.getDeviceType()) ? 507 : 19;
                colorValue = ((WiSeMeshRGBWLed) meshDevice).getRgb();
                int color = applyBrightnessToColor(sendData, ((WiSeMeshRGBWLed) meshDevice).getRgb());
                ((WiSeMeshRGBWLed) meshDevice).setColor(color);
                ((WiSeMeshRGBWLed) meshDevice).setBrightness(sendData);
                commandCode = opCode;
            } else {
                ((WiSeMeshRGBWLed) meshDevice).setBrightness(sendData);
                ((WiSeMeshRGBWLed) meshDevice).setWhiteIntensity(toDeviceLevel(brightness));
            }
        } else if(meshDevice instanceof WiSeMeshRGB){
            colorValue = ((WiSeMeshRGB) meshDevice).getRgb();
            int color = applyBrightnessToColor(sendData, ((WiSeMeshRGB) meshDevice).getRgb());
            ((WiSeMeshRGB) meshDevice).setColor(color);
            ((WiSeMeshRGB) meshDevice).setBrightness(sendData);
            // Plain RGB always uses 19, even for sensor models.
            commandCode = 19;
        } else if(meshDevice instanceof WiSeDCDDualChannelDimmer) {
            ((WiSeDCDDualChannelDimmer) meshDevice).setIntensity(sendData);
            commandCode = opCode;
        } else if(meshDevice instanceof WiSeCCTTube) {
            ((WiSeCCTTube) meshDevice).setIntensity(sendData);
            commandCode = opCode;
        } else if(meshDevice instanceof WiSeMicroSensor) {
            ((WiSeMicroSensor) meshDevice).setIntensity(sendData);
            commandCode = opCode;
        } else if(meshDevice instanceof WiSeCeilingFan) {
            ((WiSeCeilingFan) meshDevice).setSpeed(sendData);
            commandCode = opCode;
        } else if(meshDevice instanceof WiseMeshTwoToneBulb) {
            // Two-tone bulbs send their tone again as toDeviceLevel of the current colour
            // temperature, together with the new intensity, under the default code 16.
            brightness = ((WiseMeshTwoToneBulb) meshDevice).getColorTemperature();
            int currentLevel = toDeviceLevel(brightness);
            ((WiseMeshTwoToneBulb) meshDevice).setToneLevel(currentLevel);
            ((WiseMeshTwoToneBulb) meshDevice).setIntensity(sendData);
        } else if(meshDevice instanceof DimmerSwitchDualTone) {
            // PWM2 is read, scaled by 255 / 100 and written back before PWM1 takes the level, so a
            // reading of 40 becomes 102.
            int sendLevel =  (((DimmerSwitchDualTone) meshDevice).getPwm2() * 255 / 100);
            ((DimmerSwitchDualTone) meshDevice).setPwm2(sendLevel);
            ((DimmerSwitchDualTone) meshDevice).setPwm1(sendData);
        } else {
            // Only T5 tubes are changed in this final branch, and any other class is sent with
            // opCode and nothing written. T5 values are scaled to 0-255 unless the type is a
            // sensor model, so 50 becomes 127.
            if(meshDevice instanceof WiSeMeshT5Tube) {
                this.level = sendData;
                if(!Utility.isSensorModel(meshDevice.getDeviceTypeId()))sendData =  (sendData* 255 / 100);
                ((WiSeMeshT5Tube) meshDevice).setIntensity(sendData);
            }
            commandCode = opCode;
        }
        dispatchOperation(commandCode);
    }

    public void setStatusListener(TransferCallback callback) {
        statusListener = callback;
    }

    /**
     * Affects applyDeviceState for every later reply until it is set again.
     */
    public void setSuppressUpdates(boolean flag) {
        suppressUpdates = flag;
    }

    /**
     * Captures the same fields as turnOn, so applyDeviceState can report them, but writes nothing
     * into the mesh object.
     */
    public void turnOff(WiSeDevice device) {
        selectDevice(device);
        if(meshDevice instanceof WiseMeshTwoToneBulb){
            brightness = device.getIntensity();
        } else if(meshDevice instanceof WiSeMeshT5Tube) {
            level = device.getBrightness();
        } else if(DeviceTypes.isRgbwLedType(meshDevice.getDeviceTypeId())){
            brightness = device.getIntensity();
        }
        // Codes 500 and 0 both make applyDeviceState set channel 0.
        dispatchOperation(Utility.isSensorModel(device.getDeviceType()) || DeviceTypes.isBridgeRangeType(device.getDeviceType()) ? 500 : 0);
    }

    /**
     * The value is stored before selectDevice, and applyDeviceState reports it as intensity for
     * RGBW and two-tone devices. RGBW, two-tone and dual-tone switches get the inverted
     * toDeviceLevel form, and the other matched classes take the raw value.
     */
    public void setBrightness(WiSeDevice device, int brightness) {
        this.brightness = brightness;

        selectDevice(device);
        int opCode = Utility.isSensorModel(device.getDeviceType()) ? 504 : 16;
        if(meshDevice instanceof WiSeRGBCCTLamp){
            ((WiSeRGBCCTLamp) meshDevice).setWhiteIntensity(brightness);
        } else if(meshDevice instanceof  WiSeMeshRGBWLed) {
            int temperature = toDeviceLevel(this.brightness);
            ((WiSeMeshRGBWLed) meshDevice).setWhiteIntensity(temperature);
        } else if(meshDevice instanceof WiSeDCDDualChannelDimmer) {
            ((WiSeDCDDualChannelDimmer) meshDevice).setBrightness(brightness);
        } else if(meshDevice instanceof WiSeCCTTube) {
            ((WiSeCCTTube) meshDevice).setTemperature(brightness);
        } else if(meshDevice instanceof WiSeMicroSensor) {
            ((WiSeMicroSensor) meshDevice).setColorTemperature(brightness);
        } else if(meshDevice instanceof WiSeCeilingFan) {
            ((WiSeCeilingFan) meshDevice).setLightIntensity(brightness);
        } else if(meshDevice instanceof WiseMeshTwoToneBulb) {
            int temp = toDeviceLevel(this.brightness);
            ((WiseMeshTwoToneBulb) meshDevice).setToneLevel(temp);
        } else if(meshDevice instanceof  DimmerSwitchDualTone) {
            int colorLevel = 0;
            colorLevel = toDeviceLevel(brightness);
            ((DimmerSwitchDualTone) meshDevice).setPwm2(colorLevel);
        }
        dispatchOperation(opCode);
    }

    /**
     * Only selects the device, loading meshDevice and colorValue, without sending anything.
     */
    public void refreshDevice(WiSeDevice device) {
        selectDevice(device);
    }

    /**
     * Lamps get the colour alone. RGBW and plain RGB devices also store it in colorValue, and RGBW
     * devices capture their white level into brightness for the reply. Sensor models use code 507,
     * and others use 19.
     */
    public void setColorValue(WiSeDevice device, int colorRGB) {
        selectDevice(device);
        int opCode = Utility.isSensorModel(device.getDeviceType()) ? 507 : 19;
        if(meshDevice instanceof WiSeRGBCCTLamp){
            ((WiSeRGBCCTLamp) meshDevice).setColor(colorRGB);
        } else if(meshDevice instanceof  WiSeMeshRGBWLed) {
            brightness = ((WiSeMeshRGBWLed) meshDevice).getWhiteLevel();
            colorValue = colorRGB;
            ((WiSeMeshRGBWLed) meshDevice).setColor(colorRGB);
        } else if(meshDevice instanceof WiSeMeshRGB) {
            colorValue = colorRGB;
            ((WiSeMeshRGB) meshDevice).setColor(colorRGB);
        }
        dispatchOperation(opCode);
    }

    public void setFanSpeed(WiSeDevice device, int level) {
        selectDevice(device);
        ((WiSeCeilingFan) meshDevice).setDirection(level);
        dispatchOperation(506);
    }

    public void setFanMode(WiSeDevice device, int status) {
        selectDevice(device);
        // A device that is not a fan is still selected, but nothing is sent.
        if(meshDevice instanceof WiSeCeilingFan) {
            ((WiSeCeilingFan) meshDevice).setLightLevel(status);
            dispatchOperation(505);
        }
    }
}
