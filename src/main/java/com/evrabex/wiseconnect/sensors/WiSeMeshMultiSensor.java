package com.evrabex.wiseconnect.sensors;

import android.content.Context;

import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationHandler;
import com.evrabex.wiseconnect.model.OperationResult;

/**
 * Multi sensor (motion, light level, timer). Its mode, timer and sensitivity are part of the
 * device settings; changing one sends the settings with operation 4, as configureDeviceSettings
 * does.
 */
public class WiSeMeshMultiSensor extends WiSeMeshSensor {

    private int sensorMode;
    private int timerValue;
    private int lightLevel;
    private int motionSensitivity;
    private int sensorMask;

    public WiSeMeshMultiSensor() {
        super();
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public int getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(int timerValue) {
        this.timerValue = timerValue;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public void setSensorMask(int sensorMask) {
        this.sensorMask = sensorMask;
    }

    /**
     * The settings are held in plain fields here, so there is nothing to set up before they are
     * written.
     */
    public void prepareSettings() {
    }

    public OperationResult changeSensorMode(Context context, int sensorMode, DeviceOperationCallback callback) {
        this.sensorMode = sensorMode;
        return configureDeviceSettings(context, callback);
    }

    public OperationResult changeTimer(Context context, int timerValue, DeviceOperationCallback callback) {
        this.timerValue = timerValue;
        return configureDeviceSettings(context, callback);
    }

    /**
     * Sends the operation to the sensor; WiSeMeshDevice's own operation calls refuse sensors.
     */
    public OperationResult performSensorOperation(Context context, int operation, DeviceOperationCallback callback) {
        return new DeviceOperationHandler(context, getNetworkInfo()).sendOperation(null, this, operation, callback);
    }
}
