package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.group.OperationValues;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * One device command as DeviceOperationHandler sends it: the device, the operation code and what
 * goes with it (timing values, query byte, parameters, group, scene, sensor or vendor device,
 * scan filter), and whether the result is saved.
 */
public class DeviceDescriptor {

    private WiSeMeshDevice device;
    private int operationCode = -1;
    private boolean locationEnabled;
    private int onTime;
    private int delay;
    private int sleepTime;
    private int protocolCode;
    private int queryByte;
    private OperationParams parameters;
    private WiSeMeshGroup group;
    private WiSeScene scene;
    private WiSeMeshSensor sensor;
    private WiSeMeshGroup groupTarget;
    private boolean saveToDb;
    private int filterType;
    private int filterValue;
    private int targetType;
    private WiSeVendorDevice vendorDevice;

    /**
     * Parameter set of operations 546/547: parameter type, two values and the bridge flag (1 for
     * bridge-range types).
     */
    public class OperationParams {
        public int paramType;
        public int firstValue;
        public int secondValue;
        public int bridgeFlag;
    }

    public WiSeMeshDevice getDevice() {
        return device;
    }

    public void setDevice(WiSeMeshDevice device) {
        this.device = device;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    /**
     * The type the packet creators switch on: the operation code.
     */
    public int getOperationType() {
        return operationCode;
    }

    /**
     * For operation 554 (indexed status) the packet creators use the query byte as the type.
     */
    public int getDeviceOperationType() {
        return queryByte;
    }

    /**
     * The light values of the scene, else of the group, that the command carries; null when it
     * carries neither.
     */
    public OperationValues getOperationValues() {
        WiSeMeshGroup source = scene != null ? scene : group;
        if (source == null) {
            return null;
        }
        return new OperationData(source, operationCode).getOperationValues();
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public int getOnTime() {
        return onTime;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setProtocolCode(int protocolCode) {
        this.protocolCode = protocolCode;
    }

    public void setQueryByte(int queryByte) {
        this.queryByte = queryByte;
    }

    public OperationParams getParameters() {
        return parameters;
    }

    public void setParameters(OperationParams parameters) {
        this.parameters = parameters;
    }

    public WiSeMeshGroup getGroup() {
        return group;
    }

    public void setGroup(WiSeMeshGroup group) {
        this.group = group;
    }

    public WiSeScene getScene() {
        return scene;
    }

    public void setScene(WiSeScene scene) {
        this.scene = scene;
    }

    public WiSeMeshSensor getSensor() {
        return sensor;
    }

    public void setSensor(WiSeMeshSensor sensor) {
        this.sensor = sensor;
    }

    public void setGroupTarget(WiSeMeshGroup groupTarget) {
        this.groupTarget = groupTarget;
    }

    public void setSaveToDb(boolean saveToDb) {
        this.saveToDb = saveToDb;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public WiSeVendorDevice getVendorDevice() {
        return vendorDevice;
    }

    public void setVendorDevice(WiSeVendorDevice vendorDevice) {
        this.vendorDevice = vendorDevice;
    }
}
