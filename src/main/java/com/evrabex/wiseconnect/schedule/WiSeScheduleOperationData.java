package com.evrabex.wiseconnect.schedule;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.OperationConstants;
import com.evrabex.wiseconnect.scene.WiSeScene;

/**
 * A schedule request for one device: the schedule, the operation code (1101 add, 1103 query or
 * status, 75 time, 519 scheduled scene), the request type and the schedule mode. The operation
 * type is what the packet creator encodes; when it is not set it is the operation code.
 */
public class WiSeScheduleOperationData {

    private final WiSeScheduleData scheduleData;
    private final int scheduleMode;
    private WiSeMeshDevice device;
    private boolean locationEnabled;
    private int operationCode = -1;
    private int operationType = -1;
    private int requestType;
    private WiSeScene scene;

    public WiSeScheduleOperationData(WiSeScheduleData scheduleData) {
        this(scheduleData, OperationConstants.DEFAULT_SCHEDULE_MODE);
    }

    public WiSeScheduleOperationData(WiSeScheduleData scheduleData, int scheduleMode) {
        this.scheduleData = scheduleData;
        this.scheduleMode = scheduleMode;
    }

    public WiSeScheduleData getScheduleData() {
        return scheduleData;
    }

    public WiSeMeshDevice getDevice() {
        return device;
    }

    public void setDevice(WiSeMeshDevice device) {
        this.device = device;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public int getOperationType() {
        return operationType != -1 ? operationType : operationCode;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public WiSeScene getScene() {
        return scene;
    }

    public void setScene(WiSeScene scene) {
        this.scene = scene;
    }
}
