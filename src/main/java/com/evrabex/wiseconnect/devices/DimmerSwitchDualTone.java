/*
 * Models a dual-tone dimmer switch on top of the generic PWM device, sending operations either
 * through its own descriptor path or to the parent class. Each public operation method first
 * requires network info. Without it, the int-returning method logs an error and returns 100, and
 * the OperationResult method returns a result with code 100 and no log. With it, the context is
 * stored, operation 16 is wrapped in a DeviceDescriptor holding this device, the code and the
 * location flag, and every other code goes to the superclass. The parcel holds the parent's fields
 * followed by logTag.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;

public class DimmerSwitchDualTone extends WiSeGenericPWMDevice implements Parcelable {

    /**
     * An instance field rather than a constant, because it is written to and read back from the
     * parcel.
     */
    String logTag = "DimmerSwitchDualTone";
    public DimmerSwitchDualTone(){

    }

    /**
     * Reads the parent's fields first, then logTag, in the order writeToParcel writes them;
     * changing either order would read the wrong values.
     */
    protected DimmerSwitchDualTone(Parcel in) {
        super(in);
        logTag = in.readString();
    }

    public static final Creator<DimmerSwitchDualTone> CREATOR = new Creator<DimmerSwitchDualTone>() {
        @Override
        public DimmerSwitchDualTone createFromParcel(Parcel in) {
            return new DimmerSwitchDualTone(in);
        }

        @Override
        public DimmerSwitchDualTone[] newArray(int size) {
            return new DimmerSwitchDualTone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Deprecated
    private int performDualToneOperation(boolean isLocationNeeded, int operationTypeId, ConfigCallback configCallback){
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        deviceDescriptor.setDevice(this);
        deviceDescriptor.setOperationCode(operationTypeId);
        deviceDescriptor.setLocationEnabled(isLocationNeeded);
        return executeOperationResult(deviceDescriptor, configCallback);
    }

    /**
     * Same descriptor as the int path, but executed through executeDeviceOperation so the caller
     * receives an OperationResult.
     */
    private OperationResult performDualToneDeviceOperation(boolean isLocationNeeded, int operationTypeId, DeviceOperationCallback configCallback){
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        deviceDescriptor.setDevice(this);
        deviceDescriptor.setOperationCode(operationTypeId);
        deviceDescriptor.setLocationEnabled(isLocationNeeded);
        return executeDeviceOperation(deviceDescriptor, configCallback);
    }

    /**
     * Fixes the location flag to false.
     */
    @Override
    public int performOperationResult(Context context, int operationTypeId, ConfigCallback configCallback) {
        return performOperationResultLocation(context, operationTypeId, false, configCallback);
    }

    @Override
    public int performOperationResultLocation(Context context, int operationTypeId, boolean isLocationNeeded, ConfigCallback configCallback) {
        // setContext runs only once network info is present. Without it the call returns code
        // 100 and does nothing.
        if(getNetworkInfo()!=null) {
            setContext(context);
            Logger.log(logTag,"Operation called on DimmerSwitchDualTone... >"+operationTypeId);
            // operation 16 is handled by this device itself
            if (operationTypeId == 16) {
                return performDualToneOperation(isLocationNeeded, operationTypeId, configCallback);
            }
            return super.performOperationResultLocation(context, operationTypeId, isLocationNeeded, configCallback);
        }
        Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return 100;
    }

    /**
     * Fixes the location flag to false.
     */
    @Override
    public OperationResult performDeviceOperation(Context context, int operationTypeId, DeviceOperationCallback operationCallback) {
        return performDeviceOperationLocation(context, operationTypeId, false, operationCallback);
    }

    @Override
    public OperationResult performDeviceOperationLocation(Context context, int operationTypeId, boolean isLocationNeeded, DeviceOperationCallback operationCallback) {
        if(getNetworkInfo()!=null) {
            setContext(context);
            Logger.log(logTag,"Operation called on DimmerSwitchDualTone... >"+operationTypeId);
            // operation 16 is handled by this device itself
            if (operationTypeId == 16) {
                return performDualToneDeviceOperation(isLocationNeeded, operationTypeId, operationCallback);
            }
            return super.performDeviceOperationLocation(context, operationTypeId, isLocationNeeded, operationCallback);
        }
        // Unlike the int path, this branch returns the error as a result object with code 100 and
        // logs nothing.
        OperationResult result = new OperationResult();
        result.setCode(100);
        result.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return  result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logTag);
    }

    /**
     * Only delegates, so the parent's 0–255 check still applies: setPwm2(300) throws
     * IllegalArgumentException and leaves pwm2 unchanged.
     */
    @Override
    public void setPwm2(int pwm2) throws IllegalArgumentException {
        super.setPwm2(pwm2);
    }

    /**
     * Only delegates to the parent's 0–255 check; setPwm3(-1) throws and leaves pwm3 unchanged.
     */
    @Override
    public void setPwm3(int pwm3) throws IllegalArgumentException {
        super.setPwm3(pwm3);
    }
}
