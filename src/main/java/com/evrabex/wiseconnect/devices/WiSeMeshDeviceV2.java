/*
 * Holds the per-device settings of a mesh node (mode, intensity, duration, delay, timeout,
 * interval, window, operation type) and turns each public call into a request for that node. Most
 * calls check SDK or network state, Location, Bluetooth and checkState in a fixed order. They then
 * fill a DeviceDescriptor with the shared protocol code, this device, an operation code and an
 * optional group, scene, sensor or vendor device, and pass it to performRequest,
 * DeviceOperationHandler or BleOperationExecutor. Failures come back as an OperationResult code
 * and, when a callback is given, usually through onFailure or onDeviceResult. The settings are
 * parceled after the superclass state.
 */
package com.evrabex.wiseconnect.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.ble.BleOperationExecutor;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.LocationChecker;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationConstants;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scene.SceneOperatable;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * Stores, Performs device level operations and configurations.
 */
@SuppressLint("MissingPermission")
public class WiSeMeshDeviceV2 extends WiSeMeshOperatableDevice implements Parcelable, SceneOperatable {

    /**
     * MODE_OFF and MODE_ON also serve as the target-type values 0 and 1 that
     * createOperationRequest and performDeviceOperation receive: 0 for a device-only request, 1
     * when a group is attached.
     */
    public static final int MODE_OFF = 0;

    public static final int MODE_ON = 1;

    // Operation modes accepted by performModeOperation
    public static final int MODE_LOW_INTENSITY = 30;

    public static final int MODE_DIM = 29;

    public static final int MODE_MEDIUM_INTENSITY = 31;

    public static final int MODE_MAX_INTENSITY = 32;

    public static final int MODE_MIN_INTENSITY = 33;

    /**
     * MODE_COLOR is not among the modes performModeOperation accepts, so passing it there gives
     * code 111.
     */
    public static final int MODE_COLOR = 34;

    public static final int MODE_TEMPERATURE = 36;

    public static final int MODE_WHITE = 35;

    public static final int MODE_CUSTOM = 82;

    /**
     * Device-level mode values 16 to 21, plus 8 for idle. performModeOperation rejects all of them
     * with code 111, and no method in this class passes them anywhere else.
     */
    public static final int MODE_DEVICE_RETRY = 16;

    public static final int MODE_DEVICE_SCAN = 17;

    public static final int MODE_DEVICE_PAIR = 18;

    public static final int MODE_DEVICE_RESET = 19;

    public static final int MODE_DEVICE_BLINK = 20;

    public static final int MODE_DEVICE_NIGHT = 21;

    public static final int MODE_DEVICE_IDLE = 8;

    /**
     * Defaults mean a fresh device starts in mode 0 with intensity 16 and an interval and window
     * of 1, while delay is 0 by Java default. All eight settings are parceled in this declaration
     * order.
     */
    int deviceMode = 0;
    int intensity = 16;
    int duration = 0;
    int delay;
    int timeout = 0;
    int interval = 1;
    int window = 1;
    int operationType = 0;
    /**
     * Computed per instance from the runtime class, so a subclass logs under its own simple name.
     */
    final String logTag = getClass().getSimpleName();

    public int getOperationType() {
        return operationType;
    }

    public int getDuration() {
        return duration;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Sends the given mode as the operation code with a delay attached. Any delay from 0 through
     * 255 inclusive is accepted, while -1 or 256 throws IllegalArgumentException before a
     * descriptor is built. Unlike performOperationWithFlag, this method always sets the protocol
     * code, attaches no group target and does not check network info itself.
     */
    public OperationResult performDelayedOperation(Context context, int mode, int delay, boolean saveToDb, DeviceOperationCallback callback) {

        prepareContext(context);

        if (delay < 0 || delay > 255) {
            throw new IllegalArgumentException("Operation delay time should be in between 1-255");
        }

        DeviceDescriptor descriptor = new DeviceDescriptor();
        descriptor.setProtocolCode(20140417);
        descriptor.setDevice(this);
        descriptor.setOperationCode(mode);
        descriptor.setDelay(delay);
        descriptor.setSaveToDb(saveToDb);

        return performRequest(descriptor, callback);
    }


    /**
     * Shorthand that never saves to the database; all of the logic is in performOperationWithFlag.
     */
    @Override
    public OperationResult performOperation(Context context, int operationType, DeviceOperationCallback callback) {
        return performOperationWithFlag(context, operationType, false, callback);
    }

    @Override
    public OperationResult performOperationWithFlag(Context context, int operation_type, boolean saveToDb, DeviceOperationCallback callback) {
        prepareContext(context);
        if (getNetworkInfo() != null) {
            Logger.logInfo(logTag, "Operation called on parent class WiSe lfi device ... >" + operation_type);
            DeviceDescriptor request = new DeviceDescriptor();
            if (isOperationSupported()) {
                request.setProtocolCode(20140417);
            }
            request.setDevice(this);
            request.setGroupTarget(getGroupTarget() != null ? getGroupTarget() : null);
            request.setOperationCode(operation_type);
            request.setSaveToDb(saveToDb);

            // Calls the superclass version directly, so a subclass override of performRequest is
            // not used on this path.
            return super.performRequest(request, callback);
        } else {
            OperationResult mResult = new OperationResult();
            mResult.setCode(100);
            mResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            Logger.logError(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return mResult;
        }
    }

    /**
     * Vendor operations use code 544 for the primary action and 545 for the secondary one. The
     * target type is MODE_OFF (0) with no group and MODE_ON (1) with a group;
     * performDeviceOperation does the checks.
     */
    public OperationResult performVendorOperation(Context context, WiSeVendorDevice viseVendorDevice, DeviceOperationCallback callback) {
        return performDeviceOperation(context, viseVendorDevice, null, MODE_OFF, 544, callback);
    }

    public OperationResult performGroupVendorOperation(Context context, WiSeVendorDevice viseVendorDevice, WiSeMeshGroup group, DeviceOperationCallback callback) {
        return performDeviceOperation(context, viseVendorDevice, group, MODE_ON, 544, callback);
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performGroupSensorOperation(Context context, WiSeMeshGroup group, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        if (group.verify().getCode() != 0) {
            throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
        }

        DeviceDescriptor descriptor = createOperationRequest(MODE_ON,
                520);
        descriptor.setGroup(group);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @Override
    public OperationResult performSceneOperation(Context context, WiSeScene scene, DeviceOperationCallback callback) {
        return performSceneSecondary(context, scene, callback);
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult performScheduledSceneOperation(Context context, WiSeScene scene, WiSeScheduleData scheduling, AdvancedOperationCallback statusCallback) {
        // Runs performStatusScanPrecheck first, whatever the device type. For supported types the
        // scene must verify with code 0 or a WiSeException is thrown. The schedule data is then
        // wrapped with the scene and operation type 519 and passed to the two-argument
        // performScheduleOperation. Unsupported types get code 111, reported through
        // onDeviceResult with the current time when a callback is given.
        performStatusScanPrecheck(context, statusCallback);

        if (this.isOperationSupported()) {
            if (scene.verify().getCode() != 0) {
                throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
            }

            this.prepareContext(context);
            WiSeScheduleOperationData scheduleOperationData = new WiSeScheduleOperationData(scheduling);
            scheduleOperationData.setScene(scene);
            scheduleOperationData.setOperationType(519);
            return this.performScheduleOperation(scheduleOperationData, statusCallback);
        } else {
            OperationResult result = new OperationResult();
            result.setCode(111);
            result.setMessage("Operation not supported");
            if (statusCallback != null) {
                statusCallback.onDeviceResult(this, result.getError(), System.currentTimeMillis());
            }

            return result;
        }
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performSceneSensorOperation(Context context, WiSeScene scene, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        if (scene.verify().getCode() != 0) {
            throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
        }

        DeviceDescriptor descriptor = createOperationRequest(2,
                520);
        descriptor.setScene(scene);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @Override
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult performScheduleOperation(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback operationCallback) {
        // Picks the mode for performStatusScan: OperationConstants.UNSUPPORTED_MODE for device
        // types outside isOperationSupported, otherwise the shared protocol code.
        return performStatusScan(context, scheduleData, !isOperationSupported() ? OperationConstants.UNSUPPORTED_MODE
                : 20140417, operationCallback);
    }

    @Override
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performSensorAction(Context context, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = createOperationRequest(MODE_OFF,
                520);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performGroupSensorConfig(Context context, WiSeMeshSensor sensor, WiSeMeshGroup group, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = createOperationRequest(MODE_OFF,
                573);
        if (group != null)
            group.setTimeout(WiSeMeshGroup.groupCount);
        descriptor.setGroup(group);
        descriptor.setSensor(sensor);
        return this.performRequestWithContext(context, descriptor, callback);
    }


    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getWindow() {
        return this.window;
    }

    public void setWindow(int window) {
        this.window = window;
    }

    /**
     * Returns true for any type id from 1021 through 1999 and for 5005; every id listed in the
     * 1021 to 1503 span also falls inside that range. For example, 1700 passes through the range
     * test, 1020 and 2000 fail, and 5005 passes only through its own test.
     */
    public boolean isOperationSupported() {
        int i = this.getDeviceTypeId();
        return i == 1021
                || i == 1022
                || i == 1023
                || i == 1029
                || i == 1030
                || i == 1501
                || i == 1502
                || i == 1503
                || i == 1026
                || i == 1025
                || i == 1024
                || i == 1027
                || i == 5005
                || (i >= 1021
                && i < 2000);
    }

    /**
     * Secondary vendor action, code 545 with target type 0 and no group.
     */
    public OperationResult performVendorSecondaryOperation(Context context, WiSeVendorDevice wiseVendorDevice, DeviceOperationCallback callback) {
        return performDeviceOperation(context, wiseVendorDevice, null, MODE_OFF, 545, callback);
    }

    public OperationResult performGroupVendorSecondary(Context context, WiSeVendorDevice wiseVendorDevice, WiSeMeshGroup group, DeviceOperationCallback callback) {
        return performDeviceOperation(context, wiseVendorDevice, group, MODE_ON, 545, callback);
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performGroupSensorSecondary(Context context, WiSeMeshGroup group, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        if (group.verify().getCode() != 0) {
            throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
        }

        DeviceDescriptor descriptor = createOperationRequest(MODE_ON,
                521);
        descriptor.setGroup(group);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @Override
    public OperationResult performSceneSecondary(Context context, WiSeScene scene, DeviceOperationCallback callback)
    {
        if (!isOperationSupported()) {
            OperationResult res = new OperationResult();
            res.setCode(111);
            res.setMessage("Operation not supported");
            if (callback != null)
                callback.onFailure(this, res.getError(), scene.getSceneType());
            return res;
        }

        prepareContext(context);
        if (getNetworkInfo() != null) {
            if (scene.verify().getCode() != 0) {
                throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
            }

            if (scene.isValidSceneType()) {
                DeviceDescriptor request = new DeviceDescriptor();
                request.setProtocolCode(20140417);
                request.setDevice(this);
                request.setOperationCode(scene.getSceneType());


                request.setSaveToDb(true);
                request.setScene(scene);
                request.setGroupTarget(getGroupTarget());
                return performRequest(request, callback);
            } else {
                OperationResult mResult = new OperationResult();
                mResult.setCode(105);
                mResult.setMessage("The operation type should be related to scene. Check WiSeDeviceOperationTypes\"");
                Logger.logError(logTag, mResult.getMessage());
                if (callback != null)
                    callback.onFailure(this, mResult.getError(), scene.getSceneType());
                return mResult;
            }
        }else {

            OperationResult mResult = new OperationResult();
            mResult.setCode(107);
            mResult.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            Logger.logError(logTag, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            if (callback != null)
                callback.onFailure(this, mResult.getError(), scene.getSceneType());
            return mResult;
        }
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performSceneSensorSecondary(Context context, WiSeScene scene, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        if (scene.verify().getCode() != 0) {
            throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
        }

        DeviceDescriptor descriptor = createOperationRequest(2,
                521);
        descriptor.setScene(scene);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @Override
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performSensorSecondary(Context context, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = createOperationRequest(MODE_OFF,
                521);
        return performSensorOperation(context, descriptor, sensor, callback);
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public synchronized OperationResult performGroupSensorTertiary(Context context, WiSeMeshSensor sensor, WiSeMeshGroup group, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = createOperationRequest(MODE_OFF,
                573);
        if (group != null)
            group.setTimeout(WiSeMeshGroup.defaultTimeout);
        descriptor.setGroup(group);
        descriptor.setSensor(sensor);
        return this.performRequestWithContext(context, descriptor, callback);
    }

    @Override
    public OperationResult performSceneStatusOperation(Context context, WiSeScene scene, DeviceOperationCallback callback)
    {
        if (!isOperationSupported()) {
            OperationResult res = new OperationResult();
            res.setCode(111);
            res.setMessage("Operation not supported");
            if (callback != null)
                callback.onFailure(this, res.getError(), scene.getSceneType());
            return res;
        }

        prepareContext(context);
        if (getNetworkInfo() != null) {
            if (scene.verify().getCode() != 0) {
                throw new WiSeException("Should be passed a valid WiSeScene. Please validate WiSeScene using WiSeScene#validate().");
            }

            if (scene.isValidSceneType()) {
                DeviceDescriptor request = new DeviceDescriptor();
                request.setProtocolCode(20140417);
                request.setDevice(this);
                request.setOperationCode(518);

                request.setSaveToDb(true);
                request.setGroupTarget(getGroupTarget());
                request.setScene(scene);
                return performRequest(request, callback);
            } else {

                OperationResult mResult = new OperationResult();
                mResult.setCode(105);
                mResult.setMessage("The operation type should be related to scene. Check WiSeDeviceOperationTypes\"");
                Logger.logError(logTag, mResult.getMessage());
                if (callback != null)
                    callback.onFailure(this, mResult.getError(), scene.getSceneType());
                return mResult;
            }

        }else {

            OperationResult mResult = new OperationResult();
            mResult.setCode(107);
            mResult.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            Logger.logError(logTag, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            if (callback != null)
                callback.onFailure(this, mResult.getError(), scene.getSceneType());
            return mResult;
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deviceMode);
        dest.writeInt(this.intensity);
        dest.writeInt(this.duration);
        dest.writeInt(this.delay);
        dest.writeInt(this.timeout);
        dest.writeInt(this.interval);
        dest.writeInt(this.window);
        dest.writeInt(this.operationType);
    }

    /**
     * Leaves every setting at its field default.
     */
    public WiSeMeshDeviceV2() {

    }

    protected WiSeMeshDeviceV2(Parcel in) {
        // super(in) must run first so the Parcel position is at the first int that writeToParcel
        // wrote after the superclass state.
        super(in);
        this.deviceMode = in.readInt();
        this.intensity = in.readInt();
        this.duration = in.readInt();
        this.delay = in.readInt();
        this.timeout = in.readInt();
        this.interval = in.readInt();
        this.window = in.readInt();
        this.operationType = in.readInt();
    }

    /**
     * The Parcelable contract requires this field, and Android finds it by name to rebuild
     * instances, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<WiSeMeshDeviceV2> CREATOR = new Parcelable.Creator<WiSeMeshDeviceV2>() {
        public WiSeMeshDeviceV2 createFromParcel(Parcel source) {
            return new WiSeMeshDeviceV2(source);
        }

        public WiSeMeshDeviceV2[] newArray(int size) {
            return new WiSeMeshDeviceV2[size];
        }
    };

    /**
     * Starts a mode scan through DeviceOperationHandler and reports progress to the advanced
     * callback, so both callback and context are required. Location is checked first (20006,
     * callback not called). Next comes checkState: a non-zero result is sent to onDeviceResult and
     * returned. Bluetooth is checked last (1000, callback not called).
     */
    public synchronized OperationResult performScanOperation(Context context, int mode, AdvancedOperationCallback callback) throws IllegalArgumentException {
        OperationResult mResult = new OperationResult();
        if (callback != null && context != null) {
            if (!LocationChecker.isLocationEnabled(context)) {
                Logger.logError(logTag, "Please enable Location, and retry performed operation.");
                mResult.setCode(20006);
                mResult.setMessage("Please enable Location, and retry performed operation.");
                return mResult;
            } else {
                // The context is stored on the instance before checkState runs, and the Bluetooth
                // helper and handler are both built from it.
                this.context = context;
                OperationResult state = checkState();
                int stateCode = state.getCode();
                BluetoothAdvertisementUtility mBluetoothUtil = new BluetoothAdvertisementUtility(this.context);
                if (stateCode == 0) {
                    if (!mBluetoothUtil.ensureEnabled()) {
                        Logger.logInfo(logTag, "Please enable Bluetooth, and retry performed operation.");
                        mResult.setCode(1000);
                        mResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                        return mResult;
                    }

                    DeviceOperationHandler handler = new DeviceOperationHandler(this.context, this.getNetworkInfo());
                    // On success the result code holds the id returned by handler.execute rather
                    // than a fixed success value.
                    int operationId = handler.execute(this, mode, callback);
                    mResult.setMessage("Operation started !!!");
                    mResult.setCode(operationId);
                } else {
                    // A failed state check is both reported through onDeviceResult with the
                    // current time and returned as the checkState result itself.
                    callback.onDeviceResult(this, state.getError(), System.currentTimeMillis());
                    return state;
                }

                return mResult;
            }
        } else {
            // Reached when either argument is null. A null context is reported first, even if the
            // callback is null too.
            if (context == null) {
                throw new NullPointerException("Context null... Context null");
            } else {
                throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
            }
        }
    }

    /**
     * To start device interval operation
     */
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult startIntervalOperation(Context context, int interval, DeviceOperationCallback operationCallback) {
        // The field is set first so it is in place when coded operation 6525 runs, and the value
        // stays on the device afterwards.
        this.setInterval(interval);
        return performCodedOperation(context, 6525, operationCallback);
    }

    // Status scan using filter type 1 with the given filter value
    public OperationResult performScanWithType(Context context, int type, AdvancedOperationCallback callback) {

        // Shares operation code 580 with performScanWithTypeAlt; the only difference is filter
        // type 1 here against 2 there. The type argument becomes the filter value, not the filter
        // type. performFilteredScan runs the same checks as performScanOperation.
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        deviceDescriptor.setDevice(this);
        deviceDescriptor.setOperationCode(580);
        deviceDescriptor.setFilterType(1);
        deviceDescriptor.setFilterValue(type);
        return performFilteredScan(context, deviceDescriptor, callback);
    }

    /**
     * To start device window operation
     */
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult startWindowOperation(Context context, int window, DeviceOperationCallback operationCallback) {
        // Same pattern as startIntervalOperation: the window is stored first, then coded operation
        // 6524 is sent.
        this.setWindow(window);
        return performCodedOperation(context, 6524, operationCallback);
    }

    // Status scan using filter type 2 with the given filter value
    public OperationResult performScanWithTypeAlt(Context context, int type, AdvancedOperationCallback callback) {

        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        deviceDescriptor.setDevice(this);
        deviceDescriptor.setOperationCode(580);
        deviceDescriptor.setFilterType(2);
        deviceDescriptor.setFilterValue(type);
        return performFilteredScan(context, deviceDescriptor, callback);
    }

    /**
     * To start device delay operation
     */
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult startTimeoutOperation(Context context, int timeout, DeviceOperationCallback operationCallback) {
        // The timeout argument is stored with setDelay, into the delay field, before coded
        // operation 6523 is sent.
        this.setDelay(timeout);
        return performCodedOperation(context, 6523, operationCallback);
    }


    /**
     * Applies an intensity, white, temperature or custom mode through BleOperationExecutor.
     * checkPreconditions runs first, and any non-zero result is returned without calling the
     * callback. A null context there throws once the SDK is initialized. After that the mode must
     * be one of the eight accepted values, and the callback must be non-null or
     * IllegalArgumentException is thrown.
     */
    public OperationResult performModeOperation(final Context context, final int devMode, DeviceOperationCallback callback) {
        OperationResult result = checkPreconditions(context);
        if (result != null && result.getCode() == 0) {
            if (devMode == MODE_MEDIUM_INTENSITY || devMode == MODE_DIM || devMode == MODE_LOW_INTENSITY || devMode == MODE_MAX_INTENSITY || devMode == MODE_MIN_INTENSITY
                    || devMode == MODE_WHITE || devMode == MODE_TEMPERATURE || devMode == MODE_CUSTOM) {
                this.prepareContext(context);
                if (callback == null) {
                    throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
                } else if ((devMode == MODE_MAX_INTENSITY || devMode == MODE_MIN_INTENSITY)
                        && DeviceTypes.isRelayType(this.getDeviceType())) {
                    result.setCode(111);
                    result.setMessage("MODE_MAX_INTENSITY,MODE_MAX_INTENSITY only supports in WiSe LDR Sensors.....");
                    return result;
                } else {
                    // Accepted modes go straight to the executor with no DeviceDescriptor; the
                    // device and the mode value are its inputs.
                    BleOperationExecutor<WiSeMeshDeviceV2> operationExecutor = new BleOperationExecutor<>(context, this.getNetworkInfo());
                    return operationExecutor.execute(null, this, devMode, callback);
                }
            } else {
                // Any other value, including MODE_ON, MODE_OFF, MODE_COLOR and the device modes 8
                // and 16 to 21, gives code 111. The callback is optional on this branch, unlike
                // the accepted-mode path.
                result.setCode(111);
                result.setMessage("Invalid operation mode.....");
                if (callback != null)
                    callback.onFailure(this, result.getError(), devMode);
                return result;
            }
        }

        return result;
    }

    /**
     * Shared by the four vendor methods. Checks run in this order: device support (111, onFailure
     * with -1), network info after prepareContext (107, logged, onFailure with -1), then Bluetooth
     * (1000, onFailure with the operation code). On success the descriptor carries the vendor
     * device, the optional group and the target type, is saved to the database, and is executed
     * with a null first argument. For example, performGroupVendorSecondary sends target type 1,
     * code 545 and its group.
     */
    private OperationResult performDeviceOperation(Context context, WiSeVendorDevice viseVendorDevice, WiSeMeshGroup group, int active, int operationMode, DeviceOperationCallback callback) {
        OperationResult mResult = new OperationResult();
        if (!this.isOperationSupported()) {
            mResult.setCode(111);
            mResult.setMessage("Operation not supported");
            if (callback != null)
                callback.onFailure(this, mResult.getError(), -1);
            return mResult;
        } else {
            this.prepareContext(context);
            if (this.getNetworkInfo() != null) {
                BluetoothAdvertisementUtility mBluetoothUtil = new BluetoothAdvertisementUtility(context);
                if (!mBluetoothUtil.ensureEnabled()) {
                    mResult.setCode(1000);
                    mResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    if (callback != null)
                        callback.onFailure(this, mResult.getError(), operationMode);
                    return mResult;
                } else {
                    DeviceDescriptor request = new DeviceDescriptor();
                    request.setProtocolCode(20140417);
                    request.setDevice(this);
                    request.setTargetType(active);
                    request.setOperationCode(operationMode);
                    request.setSaveToDb(true);
                    request.setVendorDevice(viseVendorDevice);
                    request.setGroup(group);

                    // The handler is built from this.context, not from the context argument.
                    return new DeviceOperationHandler(this.context, this.getNetworkInfo()).execute(null, request, callback);
                }
            } else {
                mResult = new OperationResult();
                mResult.setCode(107);
                mResult.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
                Logger.logError(logTag, "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
                if (callback != null)
                    callback.onFailure(this, mResult.getError(), -1);
                return mResult;
            }
        }
    }

    // Starts a status scan for the given descriptor
    private OperationResult performFilteredScan(Context context, DeviceDescriptor descriptor, AdvancedOperationCallback callback) {
        // Same checks, codes and exceptions as performScanOperation: callback and context required
        // (NullPointerException), Location (20006), checkState (sent to onDeviceResult and
        // returned), and Bluetooth (1000). The difference is that the prepared descriptor, not a
        // mode, goes to the handler, and the handler's id becomes the result code.
        OperationResult mResult = new OperationResult();
        if (callback != null && context != null) {
            if (!LocationChecker.isLocationEnabled(context)) {
                Logger.logError(logTag, "Please enable Location, and retry performed operation.");
                mResult.setCode(20006);
                mResult.setMessage("Please enable Location, and retry performed operation.");
                return mResult;
            }
            this.context = context;
            OperationResult state = checkState();
            int stateCode = state.getCode();
            BluetoothAdvertisementUtility mBluetoothUtil = new BluetoothAdvertisementUtility(this.context);
            if (stateCode == 0) {
                if (!mBluetoothUtil.ensureEnabled()) {
                    Logger.logInfo(logTag, "Please enable Bluetooth, and retry performed operation.");
                    mResult.setCode(1000);
                    mResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    return mResult;
                }
                int operationId = new DeviceOperationHandler(this.context, this.getNetworkInfo()).execute(this, descriptor, callback);
                mResult.setMessage("Operation started !!!");
                mResult.setCode(operationId);
            } else {
                callback.onDeviceResult(this, state.getError(), System.currentTimeMillis());
                return state;
            }
            return mResult;
        }
        if (context == null) {
            throw new NullPointerException("Context null... Context null");
        }
        throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
    }

    /**
     * Common base for the sensor requests. The scanType parameter becomes the target type; callers
     * pass 0 for device-only, 1 with a group and 2 with a scene. For example,
     * performSceneSensorSecondary calls this with (2, 521). Every request gets the shared protocol
     * code, this device, and saveToDb set to true.
     */
    private DeviceDescriptor createOperationRequest(int scanType, int operationType) {
        DeviceDescriptor request = new DeviceDescriptor();
        request.setProtocolCode(20140417);
        request.setDevice(this);
        request.setTargetType(scanType);
        request.setOperationCode(operationType);
        request.setSaveToDb(true);
        return request;
    }

    /**
     * Central path for the 520 and 521 sensor actions. Unsupported device types are routed to the
     * superclass sensor method chosen by operation code; any other code gets 111 and
     * onFailure(-1). Supported types pass in order through SDK initialization (100), non-null
     * callback and context (NullPointerException otherwise), Location (20006), sensor validation,
     * checkState and Bluetooth (1000) before DeviceOperationHandler runs.
     */
    private OperationResult performSensorOperation(Context context, DeviceDescriptor descriptor, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        if (!this.isOperationSupported()) {
            // Only the choice between the two superclass methods depends on the descriptor; its
            // group, scene and target type are not passed to them.
            if (descriptor.getOperationCode() == 520) {
                return super.performSensorAction(context, sensor, callback);
            } else if (descriptor.getOperationCode() == 521) {
                return super.performSensorSecondary(context, sensor, callback);
            } else {
                OperationResult mResult = new OperationResult();
                mResult.setCode(111);
                mResult.setMessage("Operation not supported");
                if (callback != null)
                    callback.onFailure(this, mResult.getError(), -1);
                return mResult;
            }
        } else {
            OperationResult mResult = new OperationResult();
            if (WiseConnect.isInitialized()) {
                if (callback != null && context != null) {
                    if (!LocationChecker.isLocationEnabled(context)) {
                        mResult.setMessage("Please enable Location, and retry performed operation.");
                        mResult.setCode(20006);
                        return mResult;
                    }
                    // DeviceValidator's return value becomes the result code, with the message
                    // fixed to "Invalid sensor". A non-zero code stops the request, and onFailure
                    // receives the descriptor's device and operation code.
                    OperationResult sensorVerification = new OperationResult(DeviceValidator.validateSensor(sensor), "Invalid sensor");
                    if (sensorVerification.getCode() != 0) {
                        if (callback != null && (callback instanceof DeviceOperationCallback))
                            callback.onFailure(descriptor.getDevice(), sensorVerification.getError(), descriptor.getOperationCode());
                        return sensorVerification;
                    } else {
                        OperationResult state = checkState();
                        this.context = context;
                        BluetoothAdvertisementUtility mBluetoothUtil = new BluetoothAdvertisementUtility(this.context);
                        if (state.getCode() == 0) {
                            if (!mBluetoothUtil.ensureEnabled()) {
                                mResult.setCode(1000);
                                mResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                                return mResult;
                            } else {
                                DeviceOperationHandler handler = new DeviceOperationHandler(this.context, this.getNetworkInfo());
                                // The sensor goes to the handler alongside the descriptor, and the
                                // handler's result is returned as is.
                                return handler.execute(sensor, descriptor, callback);
                            }
                        } else if (callback != null && callback instanceof DeviceOperationCallback) {
                            callback.onFailure(descriptor.getDevice(), state.getError(), descriptor.getOperationCode());
                        }

                        return state;
                    }
                } else {
                    if (context == null) {
                        throw new NullPointerException("Context null... Context null");
                    } else {
                        throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                    }
                }
            } else {
                mResult.setCode(100);
                mResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
                return mResult;
            }
        }
    }

    /**
     * Returns a result with code 0 when the device may operate, otherwise the first check that
     * fails: SDK not initialized (100), Location off (20006), a non-zero checkState result
     * returned as is, or Bluetooth off (1000). The initialization check comes first, so a null
     * context throws IllegalArgumentException only after the SDK is initialized. The method also
     * stores the context on the instance.
     */
    private OperationResult checkPreconditions(Context context) {
        String mErrorReport = null;
        OperationResult result = new OperationResult();
        result.setCode(0);
        if (!WiseConnect.isInitialized()) {
            mErrorReport = "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);";
            result.setCode(100);
        } else if (context == null) {
            throw new IllegalArgumentException("Context Should not be null");
        } else {
            this.context = context;
            if (!LocationChecker.isLocationEnabled(context)) {
                result.setMessage("Please enable Location, and retry performed operation.");
                result.setCode(20006);
                return result;
            }
            result = checkState();
            if (result.getCode() != 0) {
                return result;
            }
            BluetoothAdvertisementUtility mBluetoothUtil = new BluetoothAdvertisementUtility(this.context);
            if (mBluetoothUtil.ensureEnabled()) {
                return result;
            }
            mErrorReport = "Please enable Bluetooth, and retry performed operation.";
            result.setCode(1000);
        }

        // Reached only in the uninitialized-SDK and Bluetooth-off cases; the success path returns
        // earlier with the checkState result.
        result.setMessage(mErrorReport);
        return result;
    }

    /**
     * Coded operation 532, after a configuration check. It throws only when the sensor config is
     * null or all three values are -1. For example, rangeMin -1, rangeMax -1 and syncTime -1L
     * throws, while rangeMin -1, rangeMax 10 and syncTime -1L passes.
     */
    public OperationResult performCalibrateOperation(Context context, DeviceOperationCallback callback) throws Exception {
        if (getSensorConfig() == null
                || (getSensorConfig().getRangeMin() == -1
                && getSensorConfig().getRangeMax() == -1
                && getSensorConfig().getSyncTime() == -1L)) {
            throw new Exception("Invalid UWB sensor configuration values");
        }
        return performCodedOperation(context, 532, callback);
    }

    /**
     * These coded operations have no checks of their own: 548 and 549 here, 550 and 575 in the
     * calibrate start and stop methods below.
     */
    public OperationResult performUwbRangeOperation(Context context, DeviceOperationCallback callback) throws Exception {
        return performCodedOperation(context, 548, callback);
    }

    public OperationResult performUwbStopOperation(Context context, DeviceOperationCallback callback) throws Exception {
        return performCodedOperation(context, 549, callback);
    }

    public OperationResult performCalibrateStart(Context context, DeviceOperationCallback callback) throws Exception {
        return performCodedOperation(context, 550, callback);
    }

    public OperationResult performCalibrateStop(Context context, DeviceOperationCallback callback) throws Exception {
        return performCodedOperation(context, 575, callback);
    }

    /**
     * Also sends code 532, but checks differently: the config must exist with a mode of 0 or more,
     * so a mode of -1 throws.
     */
    public OperationResult performCalibrateChecked(Context context, DeviceOperationCallback callback) throws Exception {
        if (getSensorConfig() == null
                || (getSensorConfig().getMode() < 0)) {
            throw new Exception("Invalid UWB sensor configuration values");
        }
        // Only device type 1503 proceeds. Every other type returns 111 without calling the
        // callback.
        if (getDeviceType() == 1503) {
            return performCodedOperation(context, 532, callback);
        } else {
            OperationResult result = new OperationResult();
            result.setCode(111);
            result.setMessage("Operation not supported");
            return result;
        }
    }

    /**
     * Stored and parceled; apart from its getter, nothing in this class reads operationType.
     */
    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    /**
     * To start device Sync operation
     */
    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult performSyncOperation(Context context, DeviceOperationCallback operationCallback) {
        // Sends coded operation 522 with the settings currently on the device. getSensorConfig()
        // must be non-null, or a NullPointerException is thrown before anything is sent.
        this.setInterval(this.getInterval());
        this.setWindow(this.getWindow());
        this.setDelay(this.getDelay());
        this.setTimeout(this.getTimeout());
        getSensorConfig().setCalibration(getSensorConfig().getCalibration());
        return performCodedOperation(context, 522, operationCallback);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @RequiresPermission(allOf={"android.permission.BLUETOOTH_ADMIN","android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult performRetrieveOperation(Context context, DeviceOperationCallback operationCallback) {
        // Coded operation 530 with no checks in this class.
        return performCodedOperation(context, 530, operationCallback);
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * No range check here; performDelayedOperation's 0 to 255 limit applies only to its own
     * argument.
     */
    public void setDelay(int delay) throws WiSeException {
        this.delay = delay;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
