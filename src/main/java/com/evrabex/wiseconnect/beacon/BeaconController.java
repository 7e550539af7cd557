/*
 * Beacon commands are turned into calls on the BeaconConfigurator base class, behind the BeaconApi
 * contract. Each public method first copies the device's network info into the inherited
 * networkInfo field, then runs one guard chain: BLE status, Bluetooth enabled, device check,
 * beacon check, callback check. It then calls a base-class method chosen by
 * VersionComparator.compare(context). A failed guard ends the method with an OperationResult
 * holding an error code and message, and in most branches the same error also goes to the
 * callback. The scanner built in the constructor is used only for the Bluetooth-enabled check.
 */
package com.evrabex.wiseconnect.beacon;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BeaconConfigurator;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scan.BleScanner;

/**
 * Inherits context, networkInfo and the Bluetooth operations from BeaconConfigurator. Every method
 * here only validates and dispatches; the beacon work is done by the inherited methods named in
 * each branch.
 */
public class BeaconController extends BeaconConfigurator implements BeaconApi
{

    /*TAG for debugging...*/
    final String logTag = "WiSe SDK : "+getClass().getSimpleName();


    /*Bluetooth scanner instance....*/
    BleScanner scanner;



    /**
     * The networkInfo given here is stored by the base class, and each public method overwrites it
     * from its mesh device (or from the beacon in getCalibratedValue). On one shared instance, the
     * field holds the network of the most recent call.
     */
    public BeaconController(Context context, WiseNetworkInfo networkInfo) {
        super(context, networkInfo);
        // Any exception from BleScanner is swallowed, so construction always completes; in that
        // case scanner stays null.
        try {
            // The scanner is kept only so each method can ask isBluetoothEnabled() before any work
            // is dispatched.
            scanner = new BleScanner(context);         //Initialise Scanner

        } catch (Exception e) {
        }
    }



    /**
     * The int parameter, named type here and position in BeaconApi, is passed through unchanged as
     * the last argument of the chosen base-class call.
     */
    @Override
    public OperationResult configureBeacon(WiSeMeshDevice meshDevice, WiSeBeaconData beaconData, int type, ConfigurationCallback configurationCallback) throws IllegalArgumentException {
        // This runs before any validation, so a null meshDevice throws NullPointerException here
        // rather than producing code 3004.
        super.networkInfo = meshDevice.getNetworkInfo();

        OperationResult operationResult=new OperationResult();

        // This check comes first, so every later branch has a non-null callback and each failure
        // below reaches configurationCallback.onResult as well as the return value.
        if (configurationCallback == null) {
            throw new IllegalArgumentException("WiSeDeviceBeaconEnableDisableCallback should not be null");
        }

        /** check BLE status**/
        if (!(BleMStatusChecker.checkStatus(context) != 0)) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // Code 1000 is returned when the BLE status check passed but the adapter is off;
                // no device or beacon check has run yet.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (configurationCallback != null) {
                    // The caller gets the error twice: once through the callback here, and once in
                    // the returned OperationResult.
                    configurationCallback.onResult(meshDevice, beaconData, operationResult.getError());
                }
                return operationResult;
            }


            // Unlike the other methods, which call DeviceValidator.checkDevice, this one takes the
            // code from the OperationResult returned by DeviceValidator.validate(meshDevice); any
            // non-zero code means rejection.
            if (DeviceValidator.validate(meshDevice).getCode() != 0) {

                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (configurationCallback != null) {
                    configurationCallback.onResult(meshDevice, beaconData, operationResult.getError());
                }
                return operationResult;
            }
            // The double negation means the branch runs only when validate(beaconData) returns
            // exactly 0; any other value falls through to code 3005.
            if (!(DeviceValidator.validate(beaconData) != 0)) {
                if (configurationCallback != null) {
                    // A compare result of 2 selects configureBeaconWithCallback. Any other value,
                    // including 0 or 1, selects configureBeaconSync. Both get the same four
                    // arguments.
                    if (VersionComparator.compare(context) == 2) {
                        super.configureBeaconWithCallback(beaconData, meshDevice, configurationCallback, type);
                    }else{
                        super.configureBeaconSync(beaconData, meshDevice, configurationCallback, type);
                    }

                    // Code 0 records that the base-class call was made with the callback; any
                    // later result reaches the caller only through that callback.
                    operationResult.setCode( 0 );
                    operationResult.setMessage( "Configure beacon   called." );
                    return operationResult;
                } else {
                    throw new IllegalArgumentException("Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance.");
                }
            }
            // Reached when the device passed but validate(beaconData) returned a non-zero value.
            operationResult.setCode( 3005 );
            operationResult.setMessage( "Invalid Beacon." );

            if (configurationCallback != null) {
                configurationCallback.onResult(meshDevice, beaconData, operationResult.getError());
            }
            return operationResult;
        }
        // Code 505 is set when BleMStatusChecker.checkStatus(context) returns non-zero; the
        // Bluetooth, device and beacon checks are then skipped.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (configurationCallback != null) {
            configurationCallback.onResult(meshDevice, beaconData, operationResult.getError());
        }
        return operationResult;
    }


    /**
     * Not part of BeaconApi; this overload takes an explicit position, and the two-argument
     * overload below passes 0xFFFFFFFF instead. The callback null check comes after the device and
     * beacon checks. For example, a null callback with an invalid device returns 3004 without
     * throwing, while a null callback with a valid device and beacon throws.
     */
    public OperationResult calibrateBeacon(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int position, CalibrationCallback calibrationCallback) throws IllegalArgumentException {
        super.networkInfo = meshDevice.getNetworkInfo();
        OperationResult operationResult = new OperationResult();

        /** check BLE status**/
        if (!(BleMStatusChecker.checkStatus(context) != 0)) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (calibrationCallback != null) {
                    calibrationCallback.onResult( meshBeacon, operationResult.getError());
                }
                return operationResult;
            }

            // The device is checked before the beacon, so when both are invalid the result is
            // 3004, not 3005.
            if (DeviceValidator.checkDevice(meshDevice) == 0) {
                if (DeviceValidator.validate(meshBeacon) == 0) {
                    if (calibrationCallback != null) {

                        // setupBeacon receives the callback, and the calibration outcome is
                        // reported through it; the OperationResult only says the call was made.
                        super.setupBeacon( meshBeacon, meshDevice, position, calibrationCallback );
                        operationResult.setCode( 0 );
                        operationResult.setMessage( "Calibrate beacon   called." );

                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconCalibrationCallback.Please implement interface and pass that instance." );
                    }
                }
                // Code 3005 is reached only after checkDevice returned 0 and validate(meshBeacon)
                // returned non-zero.
                operationResult.setCode( 3005 );
                operationResult.setMessage( "Invalid Beacon." );

                if (calibrationCallback != null) {
                    calibrationCallback.onResult(meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            // Any non-zero checkDevice result gives 3004, whatever the beacon's state.
            operationResult.setCode( 3004 );
            operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device..." );

            if (calibrationCallback != null) {
                calibrationCallback.onResult(meshBeacon, operationResult.getError());
            }
            return operationResult;
        }
        // With a failed BLE status the scanner is not consulted, so 505 takes precedence over
        // 1000.
        operationResult.setCode(505);
        operationResult.setMessage( "Ble status check failed" );

        if (calibrationCallback != null) {
            calibrationCallback.onResult(meshBeacon, operationResult.getError());
        }
        return operationResult;
    }


    /**
     * Same flow as configureBeacon, but with a WiSeMeshBeacon and checkDevice. A null callback
     * throws only when device and beacon both pass; on earlier failures it returns the error code
     * without throwing.
     */
    @Override
    public OperationResult reconfigureBeacon (WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int position, ConfigurationCallback configurationCallback) throws IllegalArgumentException {
        // Each call replaces the inherited networkInfo with this device's network, which the
        // base-class call below then uses.
        super.networkInfo = meshDevice.getNetworkInfo();
        OperationResult operationResult = new OperationResult();

        /** check BLE status**/
        if (!(BleMStatusChecker.checkStatus(context) != 0)) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (configurationCallback != null) {
                    // meshBeacon is passed where onResult expects WiSeBeaconData, so
                    // WiSeMeshBeacon must be assignable to WiSeBeaconData for this to compile.
                    configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
                }
                return operationResult;
            }

            if (DeviceValidator.checkDevice(meshDevice) == 0) {
                if (DeviceValidator.validate(meshBeacon) == 0) {
                    if (configurationCallback != null) {

                        // Same version split as configureBeacon; here the beacon is a
                        // WiSeMeshBeacon, and position is passed in the last slot.
                        if (VersionComparator.compare(context) == 2) {
                            super.configureBeaconWithCallback(meshBeacon, meshDevice, configurationCallback, position);
                        }else{
                            super.configureBeaconSync(meshBeacon, meshDevice, configurationCallback, position);
                        }

                        operationResult.setCode( 0 );
                        operationResult.setMessage( "Reconfigure beacon   called." );

                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance." );
                    }
                }
                // The beacon failed validation after the device passed.
                operationResult.setCode( 3005 );
                operationResult.setMessage( "Invalid Beacon." );

                if (configurationCallback != null) {
                    configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            // The device failed checkDevice, so the beacon was not examined.
            operationResult.setCode( 3004 );
            operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device..." );

            if (configurationCallback != null) {
                configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
            }
            return operationResult;
        }
        // The message here ends with a period, unlike the 505 messages in the other methods;
        // callers comparing strings must allow for both forms.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed." );
        if (configurationCallback != null) {
            configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
        }
        return operationResult;
    }


    /**
     * Failure callbacks here carry operation code 21, the same value passed to the base class on
     * the success path. The Bluetooth-off branch returns 1000 without calling the callback.
     */
    @Override
    public OperationResult enableBeacon(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int position, EnableDisableCallback enableDisableCallback) throws IllegalArgumentException{
        super.networkInfo = meshDevice.getNetworkInfo();

        // The status code is held in a local and compared with 0 directly; only 0 lets the method
        // proceed.
        int errorCode = BleMStatusChecker.checkStatus(context);
        OperationResult operationResult=new OperationResult();

        if (errorCode == 0) {

            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // Unlike the configure and calibrate methods, this branch reports only through the
                // return value; the callback is not invoked.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }


            if (DeviceValidator.checkDevice(meshDevice) != 0) {

                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    // The last onResult argument, 21, is the operation code this method uses; the
                    // failure and success paths use the same value.
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
                }
                return operationResult;
            }
            if (DeviceValidator.validate(meshBeacon) != 0) {

                operationResult.setCode( 3005 );
                operationResult.setMessage( "Invalid Beacon.");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
                }
                return operationResult;
            }


            // A null callback reaches the throw below only after device and beacon both passed;
            // earlier failures return a result instead.
            if (enableDisableCallback != null) {
                if (VersionComparator.compare(context) == 2) {
                    // enableBeacon sends the pair 200 and 21. The other enable/disable methods
                    // differ only in this pair: disableBeacon uses 200/22, disableBeaconCode
                    // 200/23, enableListener 201/21, disableListener 201/22, and deleteListener
                    // 201/204.
                    super.doBeaconOperation( meshBeacon, meshDevice, 200, 21, enableDisableCallback, position );
                }else{
                    super.enableOrDisableBeacon( meshBeacon, meshDevice, 200, 21, enableDisableCallback, position );
                }

                operationResult.setCode( 0 );
                operationResult.setMessage("Enable beacon   called.");
                return operationResult;
            }
            throw new IllegalArgumentException("Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance.");
        }

        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
        }
        return operationResult;
    }

    /**
     * Calibration without a caller-chosen position. The guard chain and error codes match the
     * four-argument overload.
     */
    public OperationResult calibrateBeacon(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, CalibrationCallback calibrationCallback) throws IllegalArgumentException {
        super.networkInfo = meshDevice.getNetworkInfo();
        int errorCode = BleMStatusChecker.checkStatus(context);
        OperationResult operationResult = new OperationResult();
        if (errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (calibrationCallback != null) {
                    calibrationCallback.onResult( meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            if (DeviceValidator.checkDevice(meshDevice) == 0) {
                if (DeviceValidator.validate(meshBeacon) == 0) {
                    if (calibrationCallback != null) {

                        // 0xFFFFFFFF is the int value -1, which is passed as the position to
                        // setupBeacon.
                        super.setupBeacon( meshBeacon, meshDevice, 0xFFFFFFFF, calibrationCallback );
                        // Only the message is set on this success path; unlike the other success
                        // paths, setCode(0) is not called.
                        operationResult.setMessage( "Calibrate beacon   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconCalibrationCallback.Please implement interface and pass that instance." );
                    }
                }
                operationResult.setCode( 3005 );
                operationResult.setMessage( "Invalid Beacon." );

                if (calibrationCallback != null) {
                    calibrationCallback.onResult(meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            operationResult.setCode( 3004 );
            operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device..." );
            if (calibrationCallback != null) {
                calibrationCallback.onResult(meshBeacon, operationResult.getError());
            }
            return operationResult;
        }
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (calibrationCallback != null) {
            calibrationCallback.onResult(meshBeacon, operationResult.getError());
        }
        return operationResult;
    }

    /**
     * Sets up the beacon listener; it takes no position argument. Besides passing validation, the
     * beacon must have an id other than 0xFFFFFFFF (-1).
     */
    @Override
    public OperationResult configureBeaconListener(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, ConfigurationCallback configurationCallback)throws IllegalArgumentException {
        // Same per-call overwrite of the inherited networkInfo as in the other methods.
        super.networkInfo = meshDevice.getNetworkInfo();

        OperationResult operationResult=new OperationResult();

        /** check BLE status**/
        if (!(BleMStatusChecker.checkStatus(context) != 0)) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (configurationCallback != null) {
                    configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
                }
                return operationResult;
            }

            // Device failure is checked before the beacon id, so an invalid device with id -1
            // gives 3004 with no log line.
            if (DeviceValidator.checkDevice(meshDevice) != 0) {

                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (configurationCallback != null) {
                    configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            // The branch runs only when validate returns 0 and getBeaconId() is not 0xFFFFFFFF. A
            // valid beacon with id -1 therefore falls through, is logged below, and gets 3005.
            if (!(( DeviceValidator.validate(meshBeacon) != 0 ) || ( meshBeacon.getBeaconId() == 0xFFFFFFFF ))) {
                if (configurationCallback != null) {
                    if (VersionComparator.compare(context) == 2) {
                        // When compare returns 2, the listener setup goes through the inherited
                        // disableBeacon(meshBeacon, meshDevice, callback). Any other value goes
                        // through configureBeaconSigned with the same arguments.
                        super.disableBeacon(meshBeacon, meshDevice, configurationCallback);
                    }else{
                        super.configureBeaconSigned(meshBeacon, meshDevice, configurationCallback);
                    }

                    operationResult.setCode( 0 );
                    operationResult.setMessage( "Configure beacon listener   called." );
                    return operationResult;
                } else {
                    throw new IllegalArgumentException("Invalid WiSeDeviceBeaconConfigurationCallback.Please implement interface and pass that instance.");
                }
            }
            // The log is written only for the id case. A beacon that fails validate with a normal
            // id gets 3005 with no log line.
            if(meshBeacon.getBeaconId() == 0xFFFFFFFF) {
                Logger.e(logTag, "Beacon Id should not be null");
            }
            operationResult.setCode( 3005 );
            operationResult.setMessage( "Invalid Beacon." );

            if (configurationCallback != null) {
                configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
            }
            return operationResult;
        }
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (configurationCallback != null) {
            configurationCallback.onResult(meshDevice, meshBeacon, operationResult.getError());
        }
        return operationResult;
    }

    /**
     * Position is the last parameter here, after the callback, unlike enableBeacon and
     * disableBeacon. Failure callbacks carry operation code 22.
     */
    @Override
    public OperationResult disableListener(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, EnableDisableCallback enableDisableCallback, int position) throws IllegalArgumentException{
        super.networkInfo = meshDevice.getNetworkInfo();
        OperationResult operationResult = new OperationResult();
        int errorCode = BleMStatusChecker.checkStatus(context);
        if(errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // The Bluetooth-off result is returned without a callback, as in the other
                // enable/disable methods.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }

            // A non-zero checkDevice result reports 3004 with operation code 22 and stops before
            // the beacon check.
            if(DeviceValidator.checkDevice(meshDevice) != 0) {
                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22 );
                }
                return operationResult;
            } else {
                // Runs only for a device that passed; a non-zero validate result reports 3005 with
                // operation code 22.
                if(DeviceValidator.validate(meshBeacon) != 0) {
                    operationResult.setCode( 3005 );
                    operationResult.setMessage( "Invalid Beacon.");

                    if (enableDisableCallback != null) {
                        enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22 );
                    }
                    return operationResult;
                } else {
                    if (enableDisableCallback != null) {

                        if (VersionComparator.compare(context) == 2) {
                            // disableListener sends 201 and 22. Operation 22 is also used by
                            // disableBeacon, which sends 200 instead of 201.
                            super.doBeaconOperation(meshBeacon, meshDevice, 201, 22, enableDisableCallback, position);
                        }else{
                            super.enableOrDisableBeacon(meshBeacon, meshDevice, 201, 22, enableDisableCallback, position);
                        }

                        operationResult.setCode( 0 );
                        operationResult.setMessage( "Disable listener   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance." );
                    }
                }
            }
        }
        // Reached only when checkStatus returned non-zero; every other path of this method has
        // already returned or thrown.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22);
        }
        return operationResult;
    }

    /**
     * Takes no mesh device: the network info comes from the beacon itself, and no checkDevice step
     * runs.
     */
    @Override
    public OperationResult getCalibratedValue(WiSeMeshBeacon meshBeacon, CalibratedValueCallback calibratedValueCallback)throws IllegalArgumentException {
        // A null meshBeacon throws NullPointerException here, before the BLE status is read.
        super.networkInfo = meshBeacon.getNetworkInfo();
        int errorCode = BleMStatusChecker.checkStatus(context);
        OperationResult operationResult = new OperationResult();
        // Same gate as the other methods: only a status of 0 continues.
        if (errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );

                if (calibratedValueCallback != null) {
                    calibratedValueCallback.onResult( meshBeacon, operationResult.getError());
                }
                return operationResult;
            }
            // Only the beacon is validated; a non-zero result gives 3005 through the callback and
            // the return value.
            if (DeviceValidator.validate(meshBeacon) == 0) {
                if (calibratedValueCallback != null) {

                    // result is not used here
                    VersionComparator.compare(context);
                    // calibrateRssi runs whatever compare returned and receives the callback,
                    // which is where the calibrated value is delivered.
                    super.calibrateRssi( meshBeacon,calibratedValueCallback );

                    operationResult.setCode( 0 );
                    operationResult.setMessage( "Get calibrated value   called." );
                    return operationResult;
                } else {
                    throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconCalibrationValueCallback.Please implement interface and pass that instance." );
                }
            }
            // Reached when validate(meshBeacon) is non-zero. With a null callback this branch
            // returns without throwing.
            operationResult.setCode( 3005 );
            operationResult.setMessage( "Invalid Beacon." );

            if (calibratedValueCallback != null) {
                calibratedValueCallback.onResult( meshBeacon, operationResult.getError());
            }
            return operationResult;
        }
        // Status failure skips the Bluetooth and beacon checks; the callback, if present, receives
        // the 505 error.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );
        if (calibratedValueCallback != null) {
            calibratedValueCallback.onResult(meshBeacon, operationResult.getError());
        }
        return operationResult;
    }

    /**
     * Failure callbacks carry operation code 22, the same code disableListener uses. Position is
     * passed through to the base class unchanged.
     */
    @Override
    public OperationResult disableBeacon(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int position, EnableDisableCallback enableDisableCallback) throws IllegalArgumentException {
        // Same per-call overwrite of the inherited networkInfo as in the other methods.
        super.networkInfo = meshDevice.getNetworkInfo();

        int errorCode = BleMStatusChecker.checkStatus(context);
        OperationResult operationResult = new OperationResult();
        if (errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // Returned without notifying the callback, like the other enable/disable methods.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }

            // Device first: a non-zero checkDevice result gives 3004 and skips the beacon check.
            if (DeviceValidator.checkDevice(meshDevice) != 0) {
                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22);
                }
                return operationResult;
            } else {
                // A non-zero beacon validation gives 3005 with operation code 22.
                if (DeviceValidator.validate(meshBeacon) != 0) {
                    operationResult.setCode( 3005 );
                    operationResult.setMessage( "Invalid Beacon.");

                    if (enableDisableCallback != null) {
                        enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22);
                    }
                    return operationResult;
                } else {
                    if (enableDisableCallback != null) {

                        if (VersionComparator.compare(context) == 2) {
                            // disableBeacon sends 200 and 22. Only the operation code separates it
                            // from enableBeacon (200, 21) and disableBeaconCode (200, 23).
                            super.doBeaconOperation( meshBeacon, meshDevice, 200, 22, enableDisableCallback, position );
                        }else{
                            super.enableOrDisableBeacon( meshBeacon, meshDevice, 200, 22, enableDisableCallback, position );
                        }

                        operationResult.setCode( 0 );
                        // disableBeaconCode uses this same message, so the operation code in the
                        // callback is what tells the two apart.
                        operationResult.setMessage( "Disable beacon   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance." );
                    }
                }
            }
        }
        // Status failure path; the callback gets operation code 22 when it is non-null.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 22);
        }
        return operationResult;
    }

    /**
     * The callback is checked up front, so a null callback throws before the BLE status or device
     * is examined. Position is the last parameter.
     */
    @Override
    public OperationResult enableListener(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, EnableDisableCallback enableDisableCallback, int position) throws IllegalArgumentException {
        super.networkInfo = meshDevice.getNetworkInfo();
        OperationResult operationResult = new OperationResult();

        // Because of this early throw, the later null checks in this method always find a
        // callback, and each validation failure is reported through it.
        if (enableDisableCallback == null) {
            throw new IllegalArgumentException("WiSeDeviceBeaconEnableDisableCallback should not be null");
        }

        int errorCode = BleMStatusChecker.checkStatus(context);
        if(errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // Even with a callback known to be present, the Bluetooth-off case is reported
                // only through the return value.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }

            // checkDevice runs before validate(meshBeacon); an invalid device gives 3004 with
            // operation code 21.
            if (DeviceValidator.checkDevice(meshDevice) != 0) {
                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
                }
                return operationResult;
            } else {
                // Only a device that passed reaches this check; a non-zero result gives 3005 with
                // operation code 21.
                if (DeviceValidator.validate(meshBeacon) != 0) {
                    operationResult.setCode( 3005 );
                    operationResult.setMessage( "Invalid Beacon.");

                    if (enableDisableCallback != null) {
                        enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
                    }
                    return operationResult;
                } else {
                    if (enableDisableCallback != null) {

                        if (VersionComparator.compare(context) == 2) {
                            // enableListener sends 201 and 21. It shares operation 21 with
                            // enableBeacon but sends 201 instead of 200.
                            super.doBeaconOperation( meshBeacon, meshDevice, 201, 21, enableDisableCallback, position );
                        }else{
                            super.enableOrDisableBeacon( meshBeacon, meshDevice, 201, 21, enableDisableCallback, position );
                        }

                        // Code 0 only records that the base-class call was made; the listener
                        // result arrives through enableDisableCallback.
                        operationResult.setCode( 0 );
                        operationResult.setMessage( "Enable listener   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance." );
                    }
                }
            }
        }
        // Reached only when checkStatus returned non-zero.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 21);
        }
        return operationResult;
    }

    /**
     * Failure callbacks carry operation code 23, which no other method here uses.
     */
    @Override
    public OperationResult disableBeaconCode(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, int position, EnableDisableCallback enableDisableCallback) throws IllegalArgumentException{
        // Same per-call overwrite of the inherited networkInfo as in the other methods.
        super.networkInfo = meshDevice.getNetworkInfo();
        int errorCode = BleMStatusChecker.checkStatus(context);
        OperationResult operationResult = new OperationResult();
        if (errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // Returned without notifying the callback.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }

            // A non-zero checkDevice result gives 3004 with operation code 23.
            if (DeviceValidator.checkDevice(meshDevice) != 0) {
                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 23 );
                }
                return operationResult;
            } else {
                // A non-zero beacon validation gives 3005 with operation code 23.
                if (DeviceValidator.validate(meshBeacon) != 0) {
                    operationResult.setCode( 3005 );
                    operationResult.setMessage( "Invalid Beacon.");

                    if (enableDisableCallback != null) {
                        enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 23 );
                    }
                    return operationResult;
                } else {
                    if (enableDisableCallback != null) {

                        if (VersionComparator.compare(context) == 2) {
                            // disableBeaconCode sends 200 and 23. The version split matches the
                            // other enable/disable methods.
                            super.doBeaconOperation( meshBeacon, meshDevice, 200, 23, enableDisableCallback, position );
                        }else{
                            super.enableOrDisableBeacon( meshBeacon, meshDevice, 200, 23, enableDisableCallback, position );
                        }

                        operationResult.setCode( 0 );
                        // The message is the same as in disableBeacon; callers must rely on
                        // operation code 23 to tell which method ran.
                        operationResult.setMessage( "Disable beacon   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance." );
                    }
                }
            }
        }
        // Status failure path; the callback receives operation code 23.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(),23);
        }
        return operationResult;
    }

    /**
     * Like enableListener, it rejects a null callback before any other check. It uses operation
     * code 204 on every callback path.
     */
    @Override
    public OperationResult deleteListener(WiSeMeshDevice meshDevice, WiSeMeshBeacon meshBeacon, EnableDisableCallback enableDisableCallback,int position) throws IllegalArgumentException {
        super.networkInfo = meshDevice.getNetworkInfo();
        OperationResult operationResult = new OperationResult();

        // Checked first, so the later callback null checks in this method always pass.
        if (enableDisableCallback == null) {
            throw new IllegalArgumentException("WiSeDeviceBeaconEnableDisableCallback should not be null");
        }

        int errorCode = BleMStatusChecker.checkStatus(context);
        if(errorCode == 0) {
            /** check bluetooth is enabled or not**/
            if(!scanner.isBluetoothEnabled()){

                // The Bluetooth-off result is returned without a callback, even though a callback
                // is known to exist here.
                operationResult.setCode( 1000 );
                operationResult.setMessage( "Bluetooth is not enabled. Please turn on Bluetooth" );
                return operationResult;
            }

            // The device is checked first; failure reports 3004 with operation code 204.
            if (DeviceValidator.checkDevice(meshDevice) != 0) {
                operationResult.setCode( 3004 );
                operationResult.setMessage( "Invalid WiSe Device...Invalid WiSe Device...");

                if (enableDisableCallback != null) {
                    enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 204);
                }
                return operationResult;
            } else {
                // Beacon validation failure reports 3005 with operation code 204.
                if (DeviceValidator.validate(meshBeacon) != 0) {
                    operationResult.setCode( 3005 );
                    operationResult.setMessage( "Invalid Beacon.");

                    if (enableDisableCallback != null) {
                        enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 204);
                    }
                    return operationResult;
                } else {
                    if (enableDisableCallback != null) {

                        if (VersionComparator.compare(context) == 2) {
                            // deleteListener sends 201 and 204. The 201 value is shared with
                            // enableListener and disableListener; only the operation code differs.
                            super.doBeaconOperation( meshBeacon, meshDevice, 201, 204, enableDisableCallback, position );
                        }else{
                            super.enableOrDisableBeacon( meshBeacon, meshDevice, 201, 204, enableDisableCallback, position );
                        }

                        operationResult.setCode( 0 );
                        // Code 0 only records that the base-class call was made; the callback
                        // carries the outcome of the delete.
                        operationResult.setMessage( "Delete listener   called." );
                        return operationResult;
                    } else {
                        throw new IllegalArgumentException( "Invalid WiSeDeviceBeaconEnableDisableCallback.Please implement interface and pass that instance." );
                    }
                }
            }
        }
        // Reached only when checkStatus returned non-zero; the callback receives the 505 error
        // with operation code 204.
        operationResult.setCode( 505 );
        operationResult.setMessage( "Ble status check failed" );

        if (enableDisableCallback != null) {
            enableDisableCallback.onResult(meshDevice, meshBeacon, operationResult.getError(), 204);
        }
        return operationResult;
    }
}
