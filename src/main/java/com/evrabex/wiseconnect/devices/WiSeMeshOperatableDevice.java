package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.commissioning.config.SensorConfigSettings;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * A device that takes operations as descriptors. Every request goes through the checks of
 * WiSeMeshDevice (Location, descriptor, BLE status, Bluetooth) and then to DeviceOperationHandler.
 * Subclasses (WiSeMeshDeviceV2, the PWM devices) override the operations with their own codes;
 * the versions here are the plain device path: sensor operations 27/28 and schedule 1101.
 */
public class WiSeMeshOperatableDevice extends WiSeMeshDevice {

    /**
     * Group a request is aimed at along with the device; no caller sets it, so requests carry
     * none.
     */
    private WiSeMeshGroup groupTarget;

    public WiSeMeshOperatableDevice() {
    }

    protected WiSeMeshOperatableDevice(Parcel in) {
        super(in);
    }

    /**
     * Keeps the context the next request reads.
     */
    protected void prepareContext(Context context) {
        setContext(context);
    }

    protected WiSeMeshGroup getGroupTarget() {
        return groupTarget;
    }

    /**
     * Code 0 when the device is valid; anything else is the validation failure.
     */
    protected OperationResult checkState() {
        return validateDevice();
    }

    /**
     * Sends the descriptor with the context last kept.
     */
    protected OperationResult performRequest(DeviceDescriptor descriptor, DeviceOperationCallback callback) {
        return executeDeviceOperation(descriptor, callback);
    }

    protected OperationResult performRequestWithContext(Context context, DeviceDescriptor descriptor, DeviceOperationCallback callback) {
        prepareContext(context);
        return performRequest(descriptor, callback);
    }

    /**
     * Sends one operation code for this device, tagged with the protocol code and saved.
     */
    protected OperationResult performCodedOperation(Context context, int operationCode, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = new DeviceDescriptor();
        descriptor.setProtocolCode(20140417);
        descriptor.setDevice(this);
        descriptor.setOperationCode(operationCode);
        descriptor.setSaveToDb(true);
        return performRequestWithContext(context, descriptor, callback);
    }

    public OperationResult performOperation(Context context, int operationType, DeviceOperationCallback callback) {
        return performOperationWithFlag(context, operationType, false, callback);
    }

    public OperationResult performOperationWithFlag(Context context, int operationType, boolean saveToDb, DeviceOperationCallback callback) {
        DeviceDescriptor descriptor = new DeviceDescriptor();
        descriptor.setDevice(this);
        descriptor.setOperationCode(operationType);
        descriptor.setSaveToDb(saveToDb);
        return performRequestWithContext(context, descriptor, callback);
    }

    /**
     * Plain sensor configuration (operation 27).
     */
    public OperationResult performSensorAction(Context context, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        return operateSensor(context, sensor, callback);
    }

    /**
     * Sensor configuration with feedback (operation 28).
     */
    public OperationResult performSensorSecondary(Context context, WiSeMeshSensor sensor, DeviceOperationCallback callback) {
        return operateSensorAlt(context, sensor, callback);
    }

    /**
     * Adds the schedule (operation 1101) in the default schedule mode.
     */
    public OperationResult performScheduleOperation(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback) {
        return addSchedule(context, scheduleData, callback);
    }

    /**
     * Sends a prepared schedule request for this device.
     */
    protected OperationResult performScheduleOperation(WiSeScheduleOperationData operationData, AdvancedOperationCallback callback) {
        operationData.setDevice(this);
        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Sends the schedule (operation 1101) in the given schedule mode.
     */
    protected OperationResult performStatusScan(Context context, WiSeScheduleData scheduleData, int scheduleMode, AdvancedOperationCallback callback) {
        return sendSchedule(context, scheduleData, scheduleMode, callback);
    }

    /**
     * A null context or callback throws WiSeException; otherwise the context is kept.
     */
    protected boolean performStatusScanPrecheck(Context context, AdvancedOperationCallback callback) {
        validateParameters(context, callback);
        prepareContext(context);
        return true;
    }

    /**
     * Sensor configuration of the device's configuration settings (a fresh one is attached when
     * they carry none, as the sync and range operations write into it), or null without settings.
     */
    public SensorConfigSettings getSensorConfig() {
        if (getDeviceConfigurationSettings() != null && getDeviceConfigurationSettings().getSensorConfig() == null) {
            getDeviceConfigurationSettings().setSensorConfig(new SensorConfigSettings());
        }
        return getDeviceConfigurationSettings() != null ? getDeviceConfigurationSettings().getSensorConfig() : null;
    }

    /**
     * Starts the default advanced status scan (stage 111) and returns its code, 0 when started.
     */
    public int startOperation(Context context, AdvancedOperationCallback callback) {
        return startAdvancedScanDefault(context, callback).getCode();
    }
}
