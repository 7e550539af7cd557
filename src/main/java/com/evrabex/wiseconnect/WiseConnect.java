package com.evrabex.wiseconnect;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrabex.wiseconnect.advertising.Advertiser;
import com.evrabex.wiseconnect.advertising.BleAdvertiser;
import com.evrabex.wiseconnect.beacon.BeaconApi;
import com.evrabex.wiseconnect.beacon.BeaconController;
import com.evrabex.wiseconnect.commissioning.Commissioner;
import com.evrabex.wiseconnect.commissioning.DeviceCommissioner;
import com.evrabex.wiseconnect.devices.DeviceApi;
import com.evrabex.wiseconnect.devices.DeviceOperationHandler;
import com.evrabex.wiseconnect.events.EventScanner;
import com.evrabex.wiseconnect.events.RawDataEventScanner;
import com.evrabex.wiseconnect.group.GroupDeviceOperationManager;
import com.evrabex.wiseconnect.group.SensorGroupOperator;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.SdkNotInitializedException;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.ota.OtaUpdateManager;
import com.evrabex.wiseconnect.ota.OtaUpdater;
import com.evrabex.wiseconnect.scan.common.CommonScanManager;
import com.evrabex.wiseconnect.scan.common.CommonScanner;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusApi;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanner;
import com.evrabex.wiseconnect.scan.thermometer.ScanManager;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanManager;
import com.evrabex.wiseconnect.sensors.SensorApi;
import com.evrabex.wiseconnect.sensors.SensorManager;

/**
 * Entry point for the BLE operations of the SDK.
 *
 * This has to be initialized with {@link WiseNetworkInfo } before trying any operations.
 * If not, the requests to the respective API's throw {@link SdkNotInitializedException}.
 *
 */

public class WiseConnect {

    private static final String TAG = "WiSe SDK : WiSeConnect";
    /**
     * Set by initialize() only when the BLE status check passes, and unconditionally by
     * initializeBle(). Every getter below refuses to run while it is false.
     */
    private static boolean initialized = false;
    /**
     * Handed to the device, group and beacon handlers as-is. It stays null if only initializeBle()
     * was called.
     */
    private static WiseNetworkInfo networkInfo = null;
    private static WiseConnectBleConfigurations bleConfigurations;

    /**
     * Changing this does not update manufacturerIds, and changing the array does not update this.
     * 0x9701 is 0x0197 with its two bytes swapped.
     */
    private static int defaultManufacturerId = 0x0197;
    private static int[] manufacturerIds = {0x0197, 0x9701};

    /**
     *<p>
     * Verifies whether imported SDK is initialized properly or not, before starting any operation.
     * </p>
     * @return True, if initialized
     */
    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * <p>
     * To initialize your WiSe SDK which one should call before proceeding for any operation.
     * </p>
     * @param context Pass related Context here.
     * @param wiseNetworkInfo Pass the network info.
     */

    public static OperationResult initialize(@NonNull Context context , @NonNull WiseNetworkInfo wiseNetworkInfo) {
        OperationResult recvRes = new OperationResult();
        String recvMsg;

        // Null arguments throw instead of producing a result code, because @NonNull is not
        // enforced at runtime.
        if (context == null || wiseNetworkInfo == null) {
            throw new WiSeException("WiseNetworkInfo or Context should not be null.");
        }

        // Result codes: 0 on success, 105 when the BLE status check returns non-zero, 107 when the
        // network info fails validation.
        if (MeshIdValidator.isValidNetworkInfo(wiseNetworkInfo)) {
            // Any non-zero status counts as failure. In that case the stored network info is left
            // unchanged.
            int statusInfo = BleMStatusChecker.checkStatus( context );
            if (statusInfo == 0){
                networkInfo = null;
                networkInfo = wiseNetworkInfo;
                initialized = true;
                recvRes.setResultCode( 0 );
                recvMsg = "SDK initialized.";
            } else {
                // A failed call clears the flag even if an earlier call succeeded.
                initialized = false;
                recvRes.setResultCode( 105 );
                recvMsg = "Ble status check failed.";
            }

        }else {
            initialized = false;
            recvRes.setResultCode( 107 );
            recvMsg = "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info " +
                    "or network id, network id should be a long value in between 1-65025(Max 2 byte), " +
                    "network key should not be null and must be a 16 byte [] ";

        }

        recvRes.setMessage(recvMsg);
        return recvRes;

    }

    /**
     * <p> To initialize Network Info one should call before proceeding for any operation.</p>
     * @param wiseNetworkInfo Pass the Network info.
     */

    public static OperationResult initializeNetwork(WiseNetworkInfo wiseNetworkInfo) {
        OperationResult recvRes = new OperationResult();
        String recvMsg;

        if ( wiseNetworkInfo == null) {
            throw new WiSeException("WiseNetworkInfo should not be null. Check log for more information.");
        }

        // Replaces the network info without touching the initialized flag, so this call alone does
        // not unlock the getters.
        if (MeshIdValidator.isValidNetworkInfo(wiseNetworkInfo)) {
                networkInfo = wiseNetworkInfo;
                recvRes.setResultCode( 0 );
                recvMsg = "WiseNetworkInfo initialized.";
        }else {
            recvRes.setResultCode( 107 );
            recvMsg = "IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info " +
                    "or network id, network id should be a long value in between 1-65025(Max 2 byte), " +
                    "network key should not be null and must be a 16 byte [] ";

        }

        recvRes.setMessage(recvMsg);
        return recvRes;

    }

    /**
     * <p>To initialize your WiSe BLE SDK which one should call before proceeding for any BLE related operation</p>
     * @param connectionConfigurations Ble API configurations.
     */

    public static OperationResult initializeBle(WiseConnectBleConfigurations connectionConfigurations){

        if(connectionConfigurations == null)
            throw new WiSeException("WiSeConnectBleConfigurations should not be null");

        // Marks the SDK usable without any network info, so handlers built afterwards may receive
        // a null networkInfo.
        initialized = true;

        setBleConfigurations( connectionConfigurations );

        OperationResult wiSeRes = new OperationResult();
        wiSeRes.setResultCode(0);
        wiSeRes.setMessage("SDK initialized.");

        return wiSeRes;
    }

    /**
     *
     * @param manufacturerIds Sets the default array of Manufacturer Ids. Useful in scan operations.
     */
    public static void setManufacturerIds( int[] manufacturerIds ) {
        // An empty array passes. Only null and more than 10 entries are rejected.
        if(manufacturerIds == null)
            throw new WiSeException("Invalid manufacture ids. Should pass valid manufacture ids.");

        if(manufacturerIds.length > 10)
            throw new WiSeException("Array length exceeds 10 . Should pass valid manufacture ids a maximum of 10.");


        // Stores the caller's array itself, so later changes the caller makes to it show up
        // through getManufacturerIds().
        WiseConnect.manufacturerIds = manufacturerIds;
    }
    /**
     *
     * @param manufacturerId Sets the default Manufacturer Id. Useful in scan operations.
     */

    public static void setDefaultManufacturerId(int manufacturerId) {
        // No range check; any int is accepted.
        WiseConnect.defaultManufacturerId = manufacturerId;
    }

    /**
     *
     * @return An interface which provides all BLE operations regarding devices.
     */
    @Deprecated
    public static DeviceApi getDevices(Context context) throws WiSeException, SdkNotInitializedException {

        // Every getter checks the context before the initialized flag, so a null context is
        // reported first even before initialization.
        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        // Each call builds a new handler around the network info held at that moment.
        return new DeviceOperationHandler(context,networkInfo);
    }

    /**
     * @param context pass Context;
     * @return An interface to the sensor operations.
     *
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */

    public static SensorApi getSensors(Context context) throws WiSeException, SdkNotInitializedException {
        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return SensorManager.getInstance(context);
    }

    /**
     * <p>
     * To handle BLE related scan operations.
     * </p>
     * @return An interface which provides all operations regarding various scanning methods.
     *
     * @param context  A Context related to the operation.
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */
    public static CommonScanner getScanner(Context context) throws WiSeException, SdkNotInitializedException {

        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new CommonScanManager(context);

    }

    /**
     * @param context pass Context here.
     * @return An Interface which provides all sort of Group Device Operation.
     *
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */

    public static SensorGroupOperator getGroups(Context context ) throws WiSeException, SdkNotInitializedException {

        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new GroupDeviceOperationManager(context,networkInfo);
    }

    /**
     * @param context pass Context here
     * @return returns an instance of OTA functionality {@link OtaUpdater }
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */

    public static OtaUpdater getConnectionManager(Context context ) throws WiSeException, SdkNotInitializedException {

        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new OtaUpdateManager(context);
    }

    /**
     * @param context pass Context here
     * @return An interface for commissioning operations.
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */

    public static Commissioner getCommissioning(Context context ) throws WiSeException, SdkNotInitializedException {

        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new DeviceCommissioner(context);
    }

    /**
     * <p> An instance of this shall provide basic BLE Device status Scan.</p>
     * @return DeviceStatusApi
     * @param context pass Context
     * @throws WiSeException
     * @throws SdkNotInitializedException
     * @see DeviceStatusScanner
     */
    public static DeviceStatusApi getDeviceStatus(Context context ) throws WiSeException, SdkNotInitializedException {

        if(context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new DeviceStatusScanner(context);
    }

    /**
     * @return {@link Advertiser}
     * @throws SdkNotInitializedException
     * @see Advertiser
     */

    public static Advertiser getFirmware() throws WiSeException, SdkNotInitializedException {

        // Takes no Context, so only the initialized flag is checked.
        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new BleAdvertiser();
    }

    /**
     * <p>This returns an instance of {@link EventScanner}</p>
     *
     * @param context pass Context here
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */
    public static EventScanner getEvents(Context context) throws WiSeException, SdkNotInitializedException {

        if (context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new RawDataEventScanner(context);
    }

    /**
     *
     * @param context pass Context
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */
    public static ScanManager getThermometer(Context context) throws WiSeException, SdkNotInitializedException {

        if (context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new ThermometerScanManager(context);
    }

    /**
     *
     * @param context pass Context
     * @throws WiSeException
     * @throws SdkNotInitializedException
     */

    public static BeaconApi getBeacons(Context context) throws WiSeException, SdkNotInitializedException {

        if (context == null)
            throw new WiSeException("Context should not be null.");

        if (!initialized)
            throw new SdkNotInitializedException("SDK should be initialized before calling this method. Refer WiSeConnect.initialize() or WiSeConnect.initialize(Context,WiSeNetworkInfo)");

        return new BeaconController(context,networkInfo);
    }


    /**
     * Uses the configurations set earlier, or a fresh default set that is then kept.
     */
    public static OperationResult initializeDefault() {
       return initializeBle( getBleConfigurations());
    }

    /**
     * Null is rejected. Otherwise the next getBleConfigurations() would quietly replace it with
     * defaults.
     */
    public static void setBleConfigurations( WiseConnectBleConfigurations bleConfigurations ) {
        if(bleConfigurations == null)
            throw new WiSeException("WiSeConnectBleConfigurations should not be null");

        WiseConnect.bleConfigurations = bleConfigurations;
    }

    public static WiseConnectBleConfigurations getBleConfigurations() {
        // Created on first use and stored, so later calls and setters all work on the same
        // instance.
        if(bleConfigurations == null) {
            bleConfigurations = new WiseConnectBleConfigurations();
            return bleConfigurations;
        }
        return bleConfigurations;
    }


    /**
     * Returns the network info set through initialize() or initializeNetwork(); null before either is called.
     */
    public static WiseNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Clears the network info and the BLE configurations, so the next getBleConfigurations()
     * starts from defaults. The initialized flag is kept; initializeNetwork sets new network info.
     */
    public static void reset() {
        networkInfo = null;
        bleConfigurations = null;
    }

    public static int getDefaultManufacturerId() {
        return defaultManufacturerId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public static int[] getManufacturerIds() {
        return manufacturerIds;
    }
}
