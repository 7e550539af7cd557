/*
 * Reports of associating one sensor with several devices: a completion call that splits the
 * devices into successes and failures, a failure call that carries an error, and a hook that
 * supplies signature bytes.
 */
package com.evrabex.wiseconnect.group;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

/**
 * Result of associating a sensor with a list of devices, one device after another.
 */
public interface SensorListCallback {

    void onAssociationCompleted(WiSeMeshGroup group, WiSeMeshSensor sensor, ArrayList<WiSeMeshDevice> successList,
                                ArrayList<WiSeMeshDevice> failureList);

    void onAssociationFailed(WiSeMeshGroup group, WiSeMeshSensor sensor, ArrayList<WiSeMeshDevice> deviceList,
                             AdvertiseError error);

    /**
     * The same signature hook as StatusCallback: bytes for a device's scanned feedback, keyed by
     * scan time and operation code.
     */
    byte[] getSignature(BluetoothDevice device, long scannedTime, int operationCode);
}
