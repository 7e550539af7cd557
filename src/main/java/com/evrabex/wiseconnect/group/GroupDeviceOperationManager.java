/*
 * Sends a sensor's device list to a group. Each call checks its callback, validates sensor and
 * group with DeviceValidator, confirms Bluetooth through a BluetoothAdvertisementUtility built in
 * the constructor, and only then hands off to associateSensor, whose result becomes the return
 * value. A nonzero validation code is returned unchanged and nothing is sent.
 */
package com.evrabex.wiseconnect.group;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.GroupOperationHandler;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

/**
 * Validates the sensor, then the group, then Bluetooth, before passing the device list to
 * associateSensor. The two entry points differ only in the mode value they pass (100 or 101).
 */
public class GroupDeviceOperationManager extends GroupOperationHandler implements SensorGroupOperator {

    final String logTag = "WiSe SDK : WiSeDeviceOperationManager";

    /**
     * Built once per manager and used here only to check that Bluetooth is on before a send.
     */
    BluetoothAdvertisementUtility bleHelper;

    public GroupDeviceOperationManager(Context context, WiseNetworkInfo WiseNetworkInfo) {
        super(context, WiseNetworkInfo);
        // context and networkInfo are fields this class inherits, written again after the super
        // call.
        this.context = context;
        this.networkInfo = WiseNetworkInfo;
        bleHelper = new BluetoothAdvertisementUtility(context);
    }


    @Override
    public int sendToAll(WiSeMeshSensor senSendingnor, WiSeMeshGroup destindGroup, ArrayList<WiSeMeshDevice> payload, SensorListCallback callback)
            throws IllegalArgumentException {

        // The null check comes before validation, so a null callback throws even when the sensor
        // or group would also fail validation.
        if (callback == null) {
            throw new IllegalArgumentException(
                    "WiSeDeviceConfigurationCallback Should not be null");
        }

        int status = DeviceValidator.validateSensor(senSendingnor);

        if (status == 0) {
            status = DeviceValidator.validateGroup(destindGroup);

            if (status == 0) {

                // 1000 is returned when Bluetooth is off; by this point the sensor and group have
                // already passed validation.
                if (!bleHelper.ensureEnabled()) {
                    Logger.info(logTag,"Please enable Bluetooth, and retry performed operation.");
                    return 1000;
                }
                return associateSensor(senSendingnor, destindGroup, payload, 100, callback);
            }
        }

        return status;
    }

    @Override
    public int sendToMembers(WiSeMeshSensor senSendingnor, WiSeMeshGroup destindGroup, ArrayList<WiSeMeshDevice> payload, SensorListCallback callback)
            throws IllegalArgumentException {

        if (callback == null) {
            throw new IllegalArgumentException(
                    "WiSeDeviceConfigurationCallback Should not be null");
        }

        int status = DeviceValidator.validateSensor(senSendingnor);

        if (status == 0) {
            status = DeviceValidator.validateGroup(destindGroup);

            if (status == 0) {

                if (!bleHelper.ensureEnabled()) {
                    Logger.info(logTag,"Please enable Bluetooth, and retry performed operation.");
                    return 1000;
                }

                // Returns the result of associateSensor directly.
                return associateSensor(senSendingnor, destindGroup, payload, 101, callback);
            }
        }
        return status;
    }
}
