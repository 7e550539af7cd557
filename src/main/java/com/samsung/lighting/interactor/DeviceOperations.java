/*
 * Sends commands to lighting and sensor mesh devices through the WiseConnect library and records
 * each outcome in the device repository and the DeviceActionView. Most public operations first add
 * one to the signal-strength counter of the device, or of its parent, then convert the WiSeDevice
 * with toMeshDevice, check its runtime type and start one library operation with an anonymous
 * callback. When the library invokes those callbacks, they store a flag through
 * insertDeviceWithFlag, often save the device row, and report to the view; several of them ignore
 * failure code 1000. The constructor builds the repository and initializes WiseConnect, and
 * connectAndConfigure can chain into connect from its success callback.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.DeviceActionView;
import com.samsung.lighting.domain.model.WiSeBaseModel;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.config.SensorConfigSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.samsung.lighting.util.Utility;

/**
 * One instance serves one view: every callback it creates reports to that view and writes through
 * the same repository.
 */
public class DeviceOperations {

    /**
     * Used both for the library calls and for string resources and progress dialogs.
     */
    Context context;
    /**
     * Receives the results and errors reported by the callbacks, plus the showError calls made
     * directly when a library call returns a non-zero result code.
     */
    DeviceActionView view;
    /**
     * This field is shared by connect, performCodedOperation and readSensor, and each of them
     * returns it. It holds the result of the latest of those calls, or null when that call sent
     * nothing.
     */
    OperationResult lastResult=null;
    /**
     * Built once in the constructor as a DeviceRepositoryImpl; every callback writes its flags and
     * device updates through it.
     */
    WiSeDeviceDao storage;

    public DeviceOperations(Context context, DeviceActionView view) {
        this.context = context;
        this.view = view;
        // The repository is created before WiseConnect is initialized, so storage is set even when
        // initialization throws.
        storage = new DeviceRepositoryImpl(context);
        // Any exception from loading the network info or from initialization is only printed and
        // not rethrown, so the caller still gets an object.
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Starts the UWB range operation on a WiSeMicroSensor and returns the library's result,
     * storing it in lastResult as well.
     */
    public OperationResult connect(final WiSeDevice wiseDevice) {

        // One is added on every call before the callback is built; connectAndConfigure may already
        // have added one before delegating here.
        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, final int i, long l) {
                // The callback's int is stored as the flag first; saveDeviceState then resets
                // priority and flags on the model and updates the row.
                storage.insertDeviceWithFlag(wiseDevice, i);
                saveDeviceState(wiseDevice);
                view.onDeviceUpdated(wiseDevice);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {

                 // No error code is filtered here: every failure, code 1000 included, is stored
                 // and reported as a device error.
                 storage.insertDeviceWithFlag(wiseDevice, i);
                 view.onDeviceError(wiseDevice);
            }

             @Override
             public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
             }

             @Override
             public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                 // Every callback in this class answers a scan record with an empty array rather
                 // than null.
                 return new byte[0];
             }

             @Override
             public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
             }

             @Override
             public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
             }
         };

        // The mesh device is taken once and used for the cast below.
        WiSeMeshDevice connectScanDevice = wiseDevice.toMeshDevice(context);
        // Cleared first so that a failed cast or a thrown call leaves null here instead of a
        // result from an earlier operation.
        lastResult = null;
        try {
            // A device that is not a WiSeMicroSensor makes the cast throw ClassCastException,
            // which the catch block prints, leaving lastResult null.
            lastResult = ((WiSeMicroSensor)connectScanDevice).performUwbRangeOperation(context, callback);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        // A null result is returned without any message; only a non-null result with a non-zero
        // code is shown to the user.
        if (lastResult != null && lastResult.getResultCode() != 0){
            view.showError(lastResult.getMessage());
        }
        return lastResult;
    }
    /**
     * Runs the retrieve operation on a WiSeMeshDeviceV2, passing attempts as its security code and
     * retryDelay as its delay.
     */
    public OperationResult connectWithParams(final WiSeDevice wiseDevice, final int attempts, final int retryDelay) {

        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                // On success the attempts value is also saved as the device's security code in
                // text form, so 3 becomes "3".
                wiseDevice.setSecCode(attempts+"");
                storage.insertDeviceWithFlag(wiseDevice, i);
                saveDeviceState(wiseDevice);
                view.onDeviceUpdated(wiseDevice);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                storage.insertDeviceWithFlag(wiseDevice, i);
                // A code 1000 failure is still written to storage; only the view call is skipped.
                if (advertiseError.getErrorCode() != 1000)
                    view.onDeviceError(wiseDevice);
            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
                // Every status update is reported to the view as a device error.
                view.onDeviceError(wiseDevice);
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };

        // Only WiSeMeshDeviceV2 targets are sent; for any other type nothing is started, no
        // callback runs and null is returned.
        if (wiseDevice.toMeshDevice(context) instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) wiseDevice.toMeshDevice(context);
            // Both values are set on the mesh device before performRetrieveOperation is started on
            // it.
            deviceV2.setSecurityCode(attempts);
            deviceV2.setDelay(retryDelay);
            return deviceV2.performRetrieveOperation(context, callback);
        }
        return null;
    }

    /**
     * Either runs a sync operation carrying the device's fade and level values, or falls through
     * to connect; the success callback can chain into connect for sensors.
     */
    public OperationResult connectAndConfigure(final WiSeDevice wiseDevice, final boolean isConfig, final boolean doNormalConnect) {

        // Both the device and its parent, when there is one, get one added here.
        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        if (wiseDevice.getParentDevice() != null){
            wiseDevice.getParentDevice().setSignalStrength(wiseDevice.getParentDevice().getSignalStrength() + 1);
        }
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, final int i, long l) {
                storage.insertDeviceWithFlag(wiseDevice, i);
                saveDeviceState(wiseDevice);

                // For a micro sensor with isConfig set, success leads to a second request: with a
                // counter of 5 on entry, it is 6 when sent, 7 after this line and 8 once connect
                // adds its own one.
                if (wiseDevice.toMeshDevice(context) instanceof WiSeMicroSensor && isConfig) {
                    wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
                    connect(wiseDevice);
                } else {
                    // Without the chained connect, the view gets the flag from the callback
                    // directly.
                    view.onActionResult(wiseDevice,i);
                }
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                // An error with code 1000 is dropped silently, with no storage write and no view
                // callback. configureSensor, performCodedOperation, applyConfig and readSensor
                // follow the same rule.
                if (advertiseError.getErrorCode() == 1000)
                    return;
                storage.insertDeviceWithFlag(wiseDevice, i);
                view.onDeviceError(wiseDevice);

            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
                // onComplete only logs; completion is not reported to the view.
                Log.e("FileUtility","Success");
            }
        };

        WiSeMeshDevice connectScanDevice = wiseDevice.toMeshDevice(context);
        // doNormalConnect picks the sync path; when it is false, connect runs instead.
        if (doNormalConnect) {
            if (connectScanDevice instanceof WiSeMeshDeviceV2) {
                WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) connectScanDevice;
                // Fade time, max level and min level map onto the delay, interval and window of
                // the sync request.
                deviceV2.setDelay(wiseDevice.getFadeTimeMs());
                deviceV2.setInterval(wiseDevice.getMaxLevel());
                deviceV2.setWindow(wiseDevice.getMinLevel());
                OperationResult performSyncOperation = deviceV2.performSyncOperation(this.context, callback);
                // A non-zero code is shown as an error, and the result is still returned to the
                // caller.
                if (performSyncOperation.getResultCode() != 0) {
                    view.showError(performSyncOperation.getMessage());
                }
                return performSyncOperation;
            }
            // With doNormalConnect set and a device that is not a WiSeMeshDeviceV2, nothing is
            // sent and null is returned.
            return null;
        }

        // The callback built above goes unused on this path; connect builds its own, and isConfig
        // has no effect here.
        return connect(wiseDevice);
    }

    /**
     * Starts scan operation 579 on a WiSeMeshDeviceV2 and shows a progress message until a result
     * or error callback hides it.
     */
    public void sendOperation(final int otaOperation, final WiSeDevice wiseDevice) {

        if (wiseDevice == null) {
            return;
        }
        // Reached only for a non-null device, so a null argument neither changes state nor starts
        // a scan.
        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        AdvancedOperationCallback advOperation = new AdvancedOperationCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                // Updates store otaOperation as the flag, not a value taken from the library
                // result.
                storage.insertDeviceWithFlag(wiseDevice,otaOperation);
                view.onSettingsResult(wiseDevice, otaOperation);
            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                // The decoded payload goes to the view unparsed, together with otaOperation.
                byte[] firmwareVer = wiSeAdvancedOperationResult.getDecodedPayload();

                // The row is updated before the flag is written, and progress is hidden before the
                // view is told.
                storage.updateDevice(wiseDevice);
                storage.insertDeviceWithFlag(wiseDevice, otaOperation);
                ToastUtils.hideProgress(context);
                view.onLevelReceived(wiseDevice, firmwareVer, otaOperation);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                if (advertiseError.getErrorCode() == 1000)
                    return;

                // Other failures store otaOperation as the flag, show the generic failure string,
                // then hide progress.
                storage.insertDeviceWithFlag(wiseDevice, otaOperation);
                view.showError(context.getString(R.string.operation_failed));
                ToastUtils.hideProgress(context);

            }
        };

        if (wiseDevice != null) {
            // The cast is not checked, so a mesh device of another type throws ClassCastException
            // to the caller.
            WiSeMeshDeviceV2 wiseMeshDeviceV2 = ((WiSeMeshDeviceV2) wiseDevice.toMeshDevice(context));
            // The scan code is always 579; otaOperation is used only as the stored flag and as the
            // value passed to the view.
            OperationResult operationResult = wiseMeshDeviceV2.performScanOperation(context, 579, advOperation);

            // A null result shows no progress and raises no error.
            if (operationResult != null) {
                // The progress message appears only when the scan was accepted with code 0. It is
                // hidden again in the result and error callbacks.
                if (operationResult.getResultCode() == 0) {
                    ToastUtils.showProgress(context, context.getString(R.string.please_wait));
                }
            }
        }
    }


    /**
     * Starts advanced scan 111 and decodes the reply according to checkType, writing the versions
     * it reads to storage.
     */
    public void readVersion(final WiSeDevice wiseDevice, final int checkType) {

        // Only the device's own counter is raised here, even when it has a parent.
        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        AdvancedOperationCallback advOperation = new AdvancedOperationCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                // The hex string is computed and discarded; the payload is read again below.
                ByteUtils.toHexString(wiSeAdvancedOperationResult.getDecodedPayload());
                String cemHwVersionName = "";
                String cemSwVersionName = "";

                // Any check type other than 111 or 113 leaves both names empty, but still stores
                // the flag, updates the row and reports to the view.
                if (checkType == 111) {
                    // This branch reads offsets 2 to 7, so the payload must hold at least eight
                    // bytes.
                    byte[] version = wiSeAdvancedOperationResult.getDecodedPayload();
                    byte b = version[5];
                    int swBuildNo = b & 0xFF;

                    b = version[6];
                    int swMinor = b & 0xFF;

                    b = version[7];
                    int swMajor = b & 0xFF;

                    // Each byte is printed as two hex digits and then parsed as decimal: bytes
                    // 0x01, 0x02, 0x10 at offsets 5, 6, 7 give "1.2.10". A byte with a hex letter,
                    // such as 0x0A, makes parseInt throw NumberFormatException.
                    cemHwVersionName = Integer.parseInt(String.format("%02X", swBuildNo)) + "." + Integer.parseInt(String.format("%02X", swMinor)) + "." + Integer.parseInt(String.format("%02X", swMajor));

                    Log.e("FileUtility", cemHwVersionName);
                    // The name built from offsets 5 to 7 is stored as the product name.
                    wiseDevice.setProductName(cemHwVersionName);
                    // Offsets 2 to 4 are decoded into the hardware version only for a device with
                    // a parent.
                    if (wiseDevice.getParentDevice() != null) {

                        b = version[2];
                        int hwMajor = b & 0xFF;

                        b = version[3];
                        int hwMinor = b & 0xFF;

                        b = version[4];
                        int hwBuildNo = b & 0xFF;

                        cemSwVersionName = Integer.parseInt(String.format("%02X", hwMajor)) + "." + Integer.parseInt(String.format("%02X", hwMinor)) + "." + Integer.parseInt(String.format("%02X", hwBuildNo));
                        wiseDevice.setHardwareVersion(cemSwVersionName);

                    }
                } else if (checkType == 113) {
                    // Only offsets 2 to 4 are read here, so a five-byte payload is enough; the
                    // same hex-then-decimal conversion applies.
                    byte[] version = wiSeAdvancedOperationResult.getDecodedPayload();
                    byte b = version[2];
                    int hwMajor = b & 0xFF;

                    b = version[3];
                    int hwMinor = b & 0xFF;

                    b = version[4];
                    int hwBuildNo = b & 0xFF;

                    cemSwVersionName = Integer.parseInt(String.format("%02X", hwMajor)) + "." + Integer.parseInt(String.format("%02X", hwMinor)) + "." + Integer.parseInt(String.format("%02X", hwBuildNo));
                    Log.e("FileUtility", cemSwVersionName);
                    // Stored as the firmware version, which updateDeviceVersions later writes to
                    // the row.
                    wiseDevice.setFirmwareVersion(cemSwVersionName);

                }

                // The flag is written with the reply's sequence number, and then the versions just
                // read are written to the device row before the view is told.
                storage.insertDeviceWithFlag(wiseDevice, wiSeAdvancedOperationResult.getSequenceNumber());
                storage.updateDeviceVersions(wiseDevice);
                // Progress is hidden before the view learns which checkType finished.
                ToastUtils.hideProgress(context);
                view.onDeviceStateChanged(wiseDevice, checkType);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // The error text depends on checkType, but the flag below is always 111 rather
                // than a sequence number.
                ToastUtils.hideProgress(context);
                String errStr = "Software version check failed !!!";
                if (checkType == 113) {
                    errStr = "Firmware version check failed !!!";
                }
                view.showError(errStr);
                Log.e("FileUtility", "Read firmware version operation failed");
                storage.insertDeviceWithFlag(wiseDevice, 111);
            }
        };

        // Check if wiseDevice is null.
        if (wiseDevice != null) {
            // Execute the scan operation.
            OperationResult operationResult = wiseDevice.toMeshDevice(context).startAdvancedScan(context, 111, advOperation);

            // Check the result.
            if (operationResult.getResultCode() == 0) {
                // Show progress dialog.
                ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
            }
        }
    }


    /**
     * Resets the model's priority and sets a flags value from the device id, then writes the whole
     * device to storage.
     */
    public void saveDeviceState(WiSeDevice device) {
        // The cast requires every WiSeDevice passed in to be a WiSeBaseModel; otherwise
        // ClassCastException is thrown.
        WiSeBaseModel baseModel = (WiSeBaseModel) device;
        baseModel.setPriority(0);
        // A negative id gives 26 and any other id gives 27, so -3 yields 26 and 0 yields 27.
        baseModel.setFlags((device.getDeviceId()<0) ? 26 : 27);
        storage.updateDevice(device);
    }

    /**
     * Sends a sensor configuration operation, choosing a multi-sensor call or a V2 mode call by
     * the mesh device's type.
     */
    public OperationResult configureSensor(final int operation, final WiSeDevice device) {


        device.setSignalStrength(device.getSignalStrength() + 1);

        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, final  int i, long l) {
                // The row is updated before the flag is written and the view is told.
                storage.updateDevice(device);
                storage.insertDeviceWithFlag(device, i);
                view.onActionResult(device,i);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                if (advertiseError.getErrorCode() == 1000)
                    return;
                storage.insertDeviceWithFlag(device, i);
                // Failures other than code 1000 go to onSettingsResult, not onDeviceError.
                view.onSettingsResult(device,i);
            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };
        // Stays null when the device is neither type, so nothing is sent.
        OperationResult result = null;

        // The multi-sensor check comes first, so a device matching both types takes this path.
        if (device.toMeshDevice(context) instanceof WiSeMeshMultiSensor) {
            WiSeMeshMultiSensor sensor = (WiSeMeshMultiSensor) device.toMeshDevice(context);
            // The mask 0x1F has its five lowest bits set.
            sensor.setSensorMask(0x1F);
            result =  sensor.performSensorOperation(context, operation, callback);
        } else if (device.toMeshDevice(context) instanceof WiSeMeshDeviceV2) {

            // Existing settings are reused when present; otherwise fresh objects are created so
            // the sensor values below always have a home.
            WiSeDeviceConfigurationSettings sensorSet = device.toMeshDevice(context).getConfigurationSettings();
            if (sensorSet == null)
                sensorSet =new WiSeDeviceConfigurationSettings();

            SensorConfigSettings setting = sensorSet.getSensorConfig();
            if (setting  == null)
                setting =new SensorConfigSettings();

            // Threshold comes from sensorPower and hysteresis from sensorFlags.
            setting.setThreshold(device.getSensorPower());
            setting.setHysteresis( device.getSensorFlags());
            sensorSet.setSensorConfig(setting);

            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device.toMeshDevice(context);
            // The settings are put on the V2 object before performModeOperation is started on it
            // with the caller's operation.
            deviceV2.setDeviceConfigurationSettings(sensorSet);
            result =  deviceV2.performModeOperation(context, operation, callback);
        }
        return result;
    }


    /**
     * Accepts only operations 550, 548 and 549 on a WiSeMeshDeviceV2, mapping each to one library
     * call, and returns the result, storing it in lastResult as well.
     */
    public OperationResult performCodedOperation(final WiSeDevice device, final int operation) {

        // With a parent, only the parent's counter is raised, and the callbacks below write flags
        // to the parent too.
        if (device.getParentDevice() == null){
            device.setSignalStrength(device.getSignalStrength() + 1);
        }else {
            device.getParentDevice().setSignalStrength(device.getParentDevice().getSignalStrength()+1);
        }
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                if (device.getParentDevice() == null) {
                    storage.insertDeviceWithFlag(device, i);
                }else {
                    storage.insertDeviceWithFlag(device.getParentDevice(), i);
                }
                // saveDeviceState runs on the device itself even when the flag went to its parent.
                saveDeviceState(device);
                view.onActionResult(device,i);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                // A null error skips the code check and is stored and reported like any other
                // failure.
                if (advertiseError != null)
                    if (advertiseError.getErrorCode() == 1000)
                        return;
                 if (device.getParentDevice() == null) {
                     storage.insertDeviceWithFlag(device, i);
                 }else {
                     storage.insertDeviceWithFlag(device.getParentDevice(), i);
                 }
                view.onSettingsResult(device,i);
            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };


        // Cleared so that an unsupported operation, a non-V2 device or a thrown call returns null.
        lastResult = null;
        if (device.toMeshDevice(context) instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device.toMeshDevice(context);
            // Any other operation code shows the not-supported error and starts nothing.
            if (operation == 550 || operation == 548 || operation == 549) {
                try {
                    switch (operation){
                        case 550:
                            lastResult = deviceV2.performCalibrateStart(context, callback);
                            break;
                        case 548:
                            lastResult = deviceV2.performUwbRangeOperation( context, callback);
                            break;
                        case 549:
                            lastResult = deviceV2.performUwbStopOperation(context, callback);
                            break;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                // No request is made, and lastResult stays null.
                view.showError(context.getString(R.string.operation_not_supported));
            }
        }
        // Only a non-null result with a non-zero code produces a second message.
        if (lastResult != null && lastResult.getResultCode() != 0){
            view.showError(lastResult.getMessage());
        }
        return lastResult;
    }


    /**
     * To read the firmware version OTA packet
     */
    public void checkFirmwareVersion(final WiSeDevice wiseDevice) {

       // Same parent rule as performCodedOperation: the parent's counter is raised and gets the
       // flags.
       if (wiseDevice.getParentDevice() == null){
            wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        }else {
            wiseDevice.getParentDevice().setSignalStrength(wiseDevice.getParentDevice().getSignalStrength()+1);
        }
        AdvancedOperationCallback advOperation = new AdvancedOperationCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                ToastUtils.hideProgress(context);
                String errStr = "Firmware version check failed !!!";
                view.showError(errStr);
                Logger.e("FileUtility", "Read firmware version operation failed");
                if (wiseDevice.getParentDevice() == null) {
                    storage.insertDeviceWithFlag(wiseDevice, wiSeAdvancedOperationResult.getSequenceNumber());
                }else {
                    storage.insertDeviceWithFlag(wiseDevice.getParentDevice(),wiSeAdvancedOperationResult.getSequenceNumber());
                }
            }

            @Override
            public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
                // Here the progress is ended with cancel rather than hideProgress.
                ToastUtils.cancel(context);
                ByteUtils.toHexString(wiSeAdvancedOperationResult.getDecodedPayload());

                byte[] version = wiSeAdvancedOperationResult.getDecodedPayload();

                byte b = version[2];
                int hwMajor = b & 0xFF;

                b = version[3];
                int hwMinor = b & 0xFF;

                b = version[4];
                int hwBuildNo = b & 0xFF;

                // Offsets 2 to 4 are converted the same way as in readVersion, so bytes 0x03,
                // 0x00, 0x25 give "3.0.25".
                String cemSwVersionName = Integer.parseInt(String.format("%02X", hwMajor)) + "." + Integer.parseInt(String.format("%02X", hwMinor)) + "." + Integer.parseInt(String.format("%02X", hwBuildNo));
                Logger.e("FileUtility", cemSwVersionName);
                wiseDevice.setFirmwareVersion(cemSwVersionName);

                if (wiseDevice.getParentDevice() == null) {
                    storage.insertDeviceWithFlag(wiseDevice,wiSeAdvancedOperationResult.getSequenceNumber());
                }else {
                    storage.insertDeviceWithFlag(wiseDevice.getParentDevice(),wiSeAdvancedOperationResult.getSequenceNumber());
                }
                // A device with a parent is also inserted for its group, keyed by its created
                // time, after the flag is stored.
                if (wiseDevice.getParentDevice() != null)
                    storage.insertDeviceForGroup(wiseDevice, wiseDevice.getCreatedTime());

                view.onDeviceAction(wiseDevice);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] wiSeAdvancedOperationResults) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
                // The error path writes nothing to storage.
                ToastUtils.hideProgress(context);
                String errStr = "Firmware version check failed !!!";
                view.showError(errStr);
                Logger.e("FileUtility", "Read firmware version operation failed");
            }
        };

        // Check if wiseDevice is null.
        if (wiseDevice != null) {
            // Execute the scan operation.
            OperationResult operationResult = wiseDevice.toMeshDevice(context).startAdvancedScan(context, 113, advOperation);

            // Check the result.
            if (operationResult.getResultCode() == 0) {
                // Show progress dialog.
                ToastUtils.showProgress(context, context.getString(R.string.pd_msg));
            }
        }
    }


    /**
     * Sends one configuration value chosen by operation through a V2 sync request; all other
     * fields are set to -1.
     */
    public OperationResult applyConfig(final WiSeDevice device, final int operation) {

        if (device.getParentDevice() == null){
            device.setSignalStrength(device.getSignalStrength() + 1);
        }else {
            device.getParentDevice().setSignalStrength(device.getParentDevice().getSignalStrength()+1);
        }
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                if (device.getParentDevice() == null) {
                    storage.insertDeviceWithFlag(device, i);
                }else {
                    storage.insertDeviceWithFlag(device.getParentDevice(), i);
                }
                // As in performCodedOperation, the flag may go to the parent but saveDeviceState
                // runs on the device.
                saveDeviceState(device);
                view.onActionResult(device,i);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                if (advertiseError.getErrorCode() == 1000)
                    return;
                 if (device.getParentDevice() == null) {
                     storage.insertDeviceWithFlag(device, i);
                 }else {
                     storage.insertDeviceWithFlag(device.getParentDevice(), i);
                 }
                // Failures other than code 1000 go to onDeviceError.
                view.onDeviceError(device);
            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };

        OperationResult result = null;

        // The mesh device is taken once, so the setters and the sync call act on the same object.
        WiSeMeshDevice sendConfigMesh = device.toMeshDevice(context);
        if (sendConfigMesh instanceof WiSeMeshDeviceV2) {
            // Only the value for the selected operation is sent; the rest are set to -1.
            switch (operation) {
                // Operation 1 sends the device's max level as the interval.
                case 1:
                    WiSeMeshDeviceV2 sendConfig = (WiSeMeshDeviceV2) sendConfigMesh;
                    sendConfig.setDelay(-1);
                    sendConfig.setInterval(device.getMaxLevel());
                    sendConfig.setWindow(-1);
                    sendConfig.setTimeout(-1);
                    if (sendConfigMesh.getConfigurationSettings() != null)
                        sendConfigMesh.getConfigurationSettings().setFlags(-1);
                    break;
                // Operation 2 sends the min level as the window.
                case 2:
                    WiSeMeshDeviceV2 sendConfig1 = (WiSeMeshDeviceV2) sendConfigMesh;
                    sendConfig1.setDelay(-1);
                    sendConfig1.setInterval(-1);
                    sendConfig1.setWindow(device.getMinLevel());
                    sendConfig1.setTimeout(-1);
                    if (sendConfigMesh.getConfigurationSettings() != null)
                        sendConfigMesh.getConfigurationSettings().setFlags(-1);
                    break;
                // Operation 3 sends fade time as the delay and fade rate as the timeout.
                case 3:
                    WiSeMeshDeviceV2 sendConfig2 = (WiSeMeshDeviceV2) sendConfigMesh;
                    sendConfig2.setDelay(device.getFadeTimeMs());
                    sendConfig2.setInterval(-1);
                    sendConfig2.setWindow(-1);
                    sendConfig2.setTimeout(device.getFadeRate());
                    if (sendConfigMesh.getConfigurationSettings() != null)
                        sendConfigMesh.getConfigurationSettings().setFlags(-1);
                    break;
                // Operation 4 sets exactly the same fields as operation 3.
                case 4:
                    WiSeMeshDeviceV2 sendConfig5 = (WiSeMeshDeviceV2) sendConfigMesh;
                    sendConfig5.setDelay(device.getFadeTimeMs());
                    sendConfig5.setInterval(-1);
                    sendConfig5.setWindow(-1);
                    sendConfig5.setTimeout(device.getFadeRate());

                    if (sendConfigMesh.getConfigurationSettings() != null)
                        sendConfigMesh.getConfigurationSettings().setFlags(-1);
                    break;
                // Operation 5 sends the dimming curve through the configuration flags; when the
                // settings object is null, no curve is set.
                case 5:
                    WiSeMeshDeviceV2 sendConfig4 = (WiSeMeshDeviceV2) sendConfigMesh;
                    sendConfig4.setDelay(-1);
                    sendConfig4.setInterval(-1);
                    sendConfig4.setWindow(-1);
                    sendConfig4.setTimeout(-1);

                    if (sendConfigMesh.getConfigurationSettings() != null)
                        sendConfigMesh.getConfigurationSettings().setFlags(device.getDimmingCurve());
                    break;
                // Any other operation sets nothing, so the sync request carries the fields as
                // toMeshDevice produced them.
                default:
                    break;
            }
            // A non-zero code is shown as an error, and the result is still returned.
            result = ((WiSeMeshDeviceV2) sendConfigMesh).performSyncOperation(context, callback);
            if (result.getResultCode() != 0){
                view.showError(result.getMessage());
            }
            return result;
        }
        return null;
    }


    /**
     * Reads a sensor through opcode 534 or 533 depending on the device's sensor mode, and returns
     * the result, storing it in lastResult as well.
     */
    public OperationResult readSensor(final WiSeDevice wiseDevice) {

        if (wiseDevice.getParentDevice() == null){
            wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        }else {
            wiseDevice.getParentDevice().setSignalStrength(wiseDevice.getParentDevice().getSignalStrength()+1);
        }
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, int i, long l) {
                if (wiseDevice.getParentDevice() == null) {
                    storage.insertDeviceWithFlag(wiseDevice, i);
                }else {
                    storage.insertDeviceWithFlag(wiseDevice.getParentDevice(), i);
                }
                // The device row itself is updated even when the flag went to the parent.
                storage.updateDevice(wiseDevice);
                view.onActionResult(wiseDevice, i);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {

                if (advertiseError.getErrorCode() == 1000)
                    return;
                 if (wiseDevice.getParentDevice() == null) {
                     storage.insertDeviceWithFlag(wiseDevice, i);
                 }else {
                     storage.insertDeviceWithFlag(wiseDevice.getParentDevice(), i);
                 }
                // Failures other than code 1000 go to onSettingsResult.
                view.onSettingsResult(wiseDevice, i);

            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };

        WiSeMeshDevice connectScanDevice = wiseDevice.toMeshDevice(context);
        lastResult = null;
        try {
            // Only micro sensors and multi-sensors are read; any other type just logs and returns
            // null with no view message.
            if (connectScanDevice instanceof WiSeMicroSensor || connectScanDevice instanceof WiSeMeshMultiSensor) {
                // Sensor mode 2 picks opcode 534; every other mode, 0 included, picks 533.
                if (wiseDevice.getSensorMode() == 2) {
                    lastResult = connectScanDevice.operateOpcode534(context, callback);
                }else {
                    lastResult = connectScanDevice.operateOpcode533(context, callback);
                }
            } else {
                Logger.debug("FileUtility", context.getString(R.string.operation_not_supported));
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        // As in connect, only a non-null result with a non-zero code is shown.
        if (lastResult != null && lastResult.getResultCode() != 0){
            view.showError(lastResult.getMessage());
        }
        return lastResult;
    }

    /**
     * Starts generic operation 559 and stores the outcome through the callback.
     */
    public OperationResult disconnect(final WiSeDevice wiseDevice) {
        wiseDevice.setSignalStrength(wiseDevice.getSignalStrength() + 1);
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice wiSeMeshDevice, final int i, long l) {
                // The flag is written before the row is updated and the view is told.
                storage.insertDeviceWithFlag(wiseDevice,i);
                storage.updateDevice(wiseDevice);
                view.onActionResult(wiseDevice,i);
            }

            @Override
            public void onFailure(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, final int i) {
                // Every failure is stored and reported, with no code filtered.
                storage.insertDeviceWithFlag(wiseDevice,i);
                view.onSettingsResult(wiseDevice,i);
                Logger.debug("FileUtility","connectable failed");
            }

            @Override
            public void onStatus(WiSeMeshDevice wiSeMeshDevice, int i) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int i) {
                return new byte[0];
            }

            @Override
            public void onData(WiSeMeshDevice wiSeMeshDevice, Object o, int i, long l) {
            }

            @Override
            public void onComplete(WiSeMeshDevice wiSeMeshDevice, long l) {
            }
        };

        WiSeMeshDevice connectScanDevice = null;
        if (wiseDevice != null) {
            connectScanDevice = wiseDevice.toMeshDevice(context);
        } else {
            ((OperationResult) null).setResultCode(902);
        }
        // The callback is passed as a plain Object to the generic operation call.
        return connectScanDevice.performGenericOperation(context, 559, (Object) callback);
    }
}
