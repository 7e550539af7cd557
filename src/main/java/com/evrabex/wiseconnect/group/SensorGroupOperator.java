/*
 * Declares the two sensor-message sends to a group; WiSeMeshGroup's sendSensorMessage and
 * sendSensorMessageWithGroup call the same-named methods on GroupDeviceOperationManager and return
 * their int.
 */
package com.evrabex.wiseconnect.group;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

public interface SensorGroupOperator {
   int sendToAll(WiSeMeshSensor sensor, WiSeMeshGroup group, ArrayList<WiSeMeshDevice> deviceList, SensorListCallback sensorListCallback) throws IllegalArgumentException;

   int sendToMembers(WiSeMeshSensor sensor, WiSeMeshGroup group, ArrayList<WiSeMeshDevice> deviceList, SensorListCallback sensorListCallback) throws IllegalArgumentException;
}
