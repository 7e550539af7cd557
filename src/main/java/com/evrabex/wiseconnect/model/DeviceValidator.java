package com.evrabex.wiseconnect.model;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * Checks the targets of an operation before anything is sent. 0 = valid. A device needs a valid
 * mesh id and valid network info (3003 otherwise); a group a valid group id and network info
 * (3501); a sensor a valid mesh id (3005); a beacon must be given (3004), beacon data the fields
 * of its format (3004): a 16-byte uuid, and below Eddystone-UID (mode 3, namespace and instance
 * in the uuid) and Eddystone-URL (4, the encoded URL there) 2-byte major and minor too; operation
 * data a valid target (801).
 */
public class DeviceValidator {

    public static int checkDevice(WiSeMeshDevice device) {
        if (device == null || !MeshIdValidator.isValid(device.getMeshId())
                || !MeshIdValidator.isValidNetworkInfo(device.getNetworkInfo())) {
            return 3003;
        }
        return 0;
    }

    public static OperationResult validateDevice(WiSeMeshDevice device) {
        int code = checkDevice(device);
        return new OperationResult(code, code == 0 ? "Success" : "Invalid WiSe device or network info.");
    }

    public static OperationResult validate(WiSeMeshDevice device) {
        return validateDevice(device);
    }

    public static int validate(WiSeBeaconData data) {
        if (data == null || data.getUuid() == null || data.getUuid().length != 16
                || data.getMode() < 3 && (data.getMajor() == null || data.getMajor().length != 2
                || data.getMinor() == null || data.getMinor().length != 2)) {
            return 3004;
        }
        return 0;
    }

    public static int validate(WiSeMeshBeacon beacon) {
        // The beacon goes out on its device's network (callers set none on the beacon itself)
        if (beacon == null) {
            return 3004;
        }
        return 0;
    }

    public static int validateGroup(WiSeMeshGroup group) {
        if (group == null || !MeshIdValidator.isValidGroupId(group.getId())
                || !MeshIdValidator.isValidNetworkInfo(group.getNetworkInfo())) {
            return 3501;
        }
        return 0;
    }

    public static int validateSensor(WiSeMeshSensor sensor) {
        if (sensor == null || !MeshIdValidator.isValid(sensor.getMeshId())) {
            return 3005;
        }
        return 0;
    }

    public static int validateOperation(OperationData operation) {
        if (operation == null || operation.getOpCode() == -1) {
            return 801;
        }
        return validateGroup(operation.getGroup());
    }

    public static int validateOperationData(DeviceDescriptor descriptor) {
        if (descriptor == null || checkDevice(descriptor.getDevice()) != 0) {
            return 801;
        }
        return 0;
    }

    public static int validateScheduleData(WiSeScheduleOperationData data) {
        if (data == null || checkDevice(data.getDevice()) != 0) {
            return 801;
        }
        return 0;
    }
}
