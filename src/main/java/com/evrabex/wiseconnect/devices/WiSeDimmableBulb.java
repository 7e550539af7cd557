/*
 * Wraps the T5 tube's operations in a network-info guard and a device-type branch. Each operation
 * entry stores the given context first. Without network info, the int path logs and returns 100,
 * and the OperationResult path logs and returns a result with code 100. When the device type id is
 * 1024, the OperationResult path builds a DeviceDescriptor with protocol code 20140417 and
 * executes it through the superclass's executeDeviceOperation; any other type goes to the
 * superclass's performDeviceOperationLocation. The int path has no type branch, and the class
 * parcels no fields of its own.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;

/**
 *  The WiseDimmableBulb class extends the {@link WiSeMeshT5Tube}; device operations are performed using
 *  {@link #performOperationResult(Context, int, ConfigCallback)} and
 *  {@link #performDeviceOperation(Context, int, DeviceOperationCallback)}.
 */

public class WiSeDimmableBulb extends WiSeMeshT5Tube implements Parcelable {

    /**
     * Not written to the parcel, so a restored object keeps this default tag.
     */
    String logTag = "WiSe SDK: WiSeDimmableBulb";
    public WiSeDimmableBulb(){

    }

    /**
     * Reads only the parent's fields, matching writeToParcel, which adds nothing of its own.
     */
    protected WiSeDimmableBulb(Parcel in) {
        super(in);
    }

    public static final Creator<WiSeDimmableBulb> CREATOR = new Creator<WiSeDimmableBulb>() {
        @Override
        public WiSeDimmableBulb createFromParcel(Parcel in) {
            return new WiSeDimmableBulb(in);
        }

        @Override
        public WiSeDimmableBulb[] newArray(int size) {
            return new WiSeDimmableBulb[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Fixes the location flag to false.
     */
    @Deprecated
    @Override
    public int performOperationResult(Context context, int operationTypeId, ConfigCallback configCallback) {
        return performOperationResultLocation(context, operationTypeId, false, configCallback);
    }
    @Deprecated
    @Override
    public int performOperationResultLocation(Context context, int operationTypeId, boolean isLocationNeeded, ConfigCallback configCallback) {
        // Unlike DimmerSwitchDualTone, setContext runs before the network-info check, so it
        // runs even when the call ends in code 100.
        setContext(context);
        if(getNetworkInfo()!=null) {
            Logger.log(logTag, "Operation called on parent class WiSe Dimmable Bulb... >" + operationTypeId);
            // The int path passes every device type to the parent, including type 1024.
            return super.performOperationResultLocation(context,operationTypeId,isLocationNeeded,configCallback);
        }
        Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return  100;
    }

    @Override
    public OperationResult performDeviceOperation(Context context, int operationTypeId, DeviceOperationCallback configCallback) {
        // devices of type 1024 are sent directly with a fixed request code
        if (getDeviceTypeId() == 1024) {
            // This branch always sends with isLocationNeeded false; without network info the
            // call goes to performDeviceOperationLocation, which returns code 100.
            setContext(context);
            if (getNetworkInfo() == null) {
                return performDeviceOperationLocation(context, operationTypeId, false, configCallback);
            }
            // Builds the same descriptor as the type-1024 branch of
            // performDeviceOperationLocation, but with the location flag fixed to false.
            DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
            deviceDescriptor.setProtocolCode(20140417);
            deviceDescriptor.setDevice(this);
            deviceDescriptor.setOperationCode(operationTypeId);
            deviceDescriptor.setLocationEnabled(false);
            // The result of executeDeviceOperation is returned unchanged.
            return super.executeDeviceOperation(deviceDescriptor, configCallback);
        }
        // For other types, the location flag is false, and setContext and the network check run
        // inside performDeviceOperationLocation.
        return performDeviceOperationLocation(context, operationTypeId, false, configCallback);
    }

    @Override
    public OperationResult performDeviceOperationLocation(Context context, int operationTypeId, boolean isLocationNeeded, DeviceOperationCallback configCallback) {
        setContext(context);
        if (getNetworkInfo() != null) {
            Logger.log(logTag, "Operation called on parent class WiSe Dimmable Bulb... >" + operationTypeId);
            // Example: type 1024, operation 5 and isLocationNeeded true give a descriptor with
            // protocol code 20140417, operation 5 and location enabled, which skips the parent's
            // performDeviceOperationLocation.
            if (getDeviceTypeId() == 1024) {
                DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
                deviceDescriptor.setProtocolCode(20140417);
                deviceDescriptor.setDevice(this);
                deviceDescriptor.setOperationCode(operationTypeId);
                deviceDescriptor.setLocationEnabled(isLocationNeeded);
                return super.executeDeviceOperation(deviceDescriptor, configCallback);
            }
            // Other device types keep the caller's location flag and go through the parent's
            // handling.
            return super.performDeviceOperationLocation(context, operationTypeId, isLocationNeeded, configCallback);
        }
        // Unlike DimmerSwitchDualTone, this path both sets the message and logs it.
        OperationResult result = new OperationResult();
        result.setCode(100);
        result.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        Logger.e(logTag,"IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return  result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
