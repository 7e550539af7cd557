/*
 * Represents one scanned mesh node and turns requests on it into mesh operations: single-device
 * opcodes, group and sensor pairing, schedules, clock setting and status scans. Each public entry
 * point stores the caller's Context in the shared context field. It then runs a chain of gates
 * (SDK initialised, context and callback present, Location on, device valid, Bluetooth enabled)
 * that differs a little by path. After that it builds a DeviceDescriptor or
 * WiSeScheduleOperationData and hands it to a freshly created DeviceOperationHandler. Failures
 * come back as an OperationResult code, and on many paths they are also pushed to the callback,
 * chosen by its runtime type.
 */
package com.evrabex.wiseconnect;

import com.evrabex.wiseconnect.model.ByteStringCodec;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationHandler;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.devices.config.ConfigurationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.LocationChecker;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationConstants;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.TimeUtils;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.group.SensorListCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanCallback;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanner;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends WiSeScanResult, whose inherited fields (nodeId, model, uuid, bluetoothDevice,
 * advertisementData, networkInfo and others) the constructors fill and the getters below read;
 * also Parcelable, layering its own fields after the superclass's.
 */
public class WiSeMeshDevice extends  WiSeScanResult implements Parcelable
{
    private static final String TAG = "WiSe SDK : WiSeMeshDevice";

    /**
     * Delivery modes for performGroupOperation: MODE_SINGLE goes to the handler's
     * operateSingleGroup, MODE_MULTI to operateMultipleGroups and MODE_ALL to operateGroups, the
     * only mode that also passes a source group.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI 	= 2;
    public static final int MODE_ALL 	= 3;


    /**
     * Set only through setPairingKey, which demands exactly 16 bytes; never written to a Parcel,
     * so a device rebuilt from one has no key.
     */
    private byte[]  pairingKey;
    private int signalLevel;
    private boolean active = false;
    /**
     * -1 until a constructor or setDeviceType assigns it; the three-argument constructor leaves it
     * at -1. It is parceled and copied into the scan data of a status scan.
     */
    private int deviceType 	= -1;
    /**
     * Shared by every operation: entry points overwrite it first, and private helpers such as
     * dispatchOperationData read this.context instead of taking a parameter, so a helper reached
     * without a prior setContext uses whatever the last call left.
     */
    protected Context context;
    /**
     * Starts at 1; setSequenceNumber keeps it at or below 0xFFFF by wrapping larger values to 1,
     * and a status scan sends this value plus one without storing it.
     */
    private long sequenceNumber = 1;
    /**
     * Six-byte buffer by default; it doubles as the signature returned by getRawSignature and
     * getSignature. The Parcel constructor replaces it only when the parcel holds exactly 6 bytes.
     */
    private byte[] macAddress = new byte[6];

    /**
     * Updated by dispatchConfigOperation before any of its checks run, so it keeps the new value
     * even when that operation is then refused.
     */
    private int feedbackTime	=	0;
    /**
     * Reset to 0 each time startDeviceStatusScan begins.
     */
    private int scanStep=0;
    /**
     * One field backs both the device name and the firmware version: getFirmwareVersion and
     * setFirmwareVersion read and write it too.
     */
    private String deviceName;
    private long timestamp;
    /**
     * Package-visible links forming a parent/child device tree; setChildDevices swaps in the
     * caller's list object itself instead of copying into this one.
     */
    List<WiSeMeshDevice> childDevices= new ArrayList<WiSeMeshDevice>();
    WiSeMeshDevice parentDevice=null;
    /**
     * -1 until setLastResultCode stores a code; nothing else in this class writes it.
     */
    int lastResultCode = -1;
    /**
     * Address a status scan is filtered on; null until set, and then the packet creators send no
     * device flags.
     */
    private String deviceAddress;
    private String productName;
    private String hardwareVersion;
    private int securityCode;
    /**
     * Handle of the connection a beacon configuration keeps open for this device.
     */
    private long connectedHandle;

    /**
     * Leaves every field at its initialiser: deviceType -1, sequenceNumber 1 and a six-byte
     * macAddress.
     */
    public WiSeMeshDevice()
    {
        super();
    }
    /**
     * Creates a device for a scanned advertisement.
     */
    public WiSeMeshDevice(int nodeId,int deviceTypeId,int deviceType , String bleName, String bleMac,
                          Boolean secured, BluetoothDevice bluetoothDevice, byte[] advertisementData)
    {
        // Every field assigned here is inherited; the BLE name is kept as model and the BLE MAC
        // string as uuid, while sequenceNumber and macAddress keep their defaults.
        this.nodeId = nodeId;
        this.deviceTypeId = deviceTypeId;
        this.deviceType = deviceType;
        this.model = bleName;
        this.uuid = bleMac;
        this.bluetoothDevice = bluetoothDevice;
        this.advertisementData = advertisementData;
        this.secured = secured;

    }

    /**
     * Same as the public scan constructor, but also keeps an already open BluetoothGatt in the
     * inherited gatt field.
     */
    private WiSeMeshDevice(int nodeId,int deviceTypeId, int deviceType , String bleName, String bleMac,
                           Boolean secured, BluetoothDevice bluetoothDevice, byte[] advertisementData, BluetoothGatt gatt)
    {
        this.nodeId = nodeId;
        this.deviceTypeId = deviceTypeId;
        this.deviceType = deviceType;
        this.model = bleName;
        this.uuid = bleMac;
        this.bluetoothDevice = bluetoothDevice;
        this.advertisementData = advertisementData;
        this.gatt 		= gatt;
        this.secured 	= secured;
    }

    /**
     * This constructor is used create an object from a parcel
     * @param in
     */
    public WiSeMeshDevice(Parcel in)
    {
        // The reads must mirror writeToParcel exactly: superclass part first, then deviceType,
        // sequenceNumber, deviceName and a length-prefixed MAC.
        super(in);
        this.deviceType 		= in.readInt();
        this.sequenceNumber 	= in.readLong();
        this.deviceName			= in.readString();

        // A size of 0 (written when macAddress was null) skips the array and leaves the six-byte
        // default from the field initialiser, which runs after super(in) and before this body.
        int size = in.readInt();
        Logger.log(TAG,"Signature length >>"+size+":"+this.uuid);
        if(size == 6)
        {
            this.macAddress = new byte[size];
            in.readByteArray(this.macAddress);
        }

    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only deviceType, sequenceNumber, deviceName and the MAC are added after the superclass
        // fields; the rest of this class's fields (pairingKey, signalLevel, active, feedbackTime,
        // deviceAddress, the parent/child links, lastResultCode, product, hardware, security and
        // handle) are not written and come back at their defaults.
        super.writeToParcel(dest,flags);
        dest.writeInt(deviceType);
        dest.writeLong(sequenceNumber);
        dest.writeString(deviceName);

        // A null MAC is written as length 0 with no bytes, which the Parcel constructor reads as
        // no address to copy.
        if(macAddress != null)
        {
            dest.writeInt(macAddress.length);
            dest.writeByteArray(macAddress);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; it rebuilds a plain WiSeMeshDevice
     * through the Parcel constructor, and newArray only allocates an empty array of the requested
     * size.
     */
    public static final Parcelable.Creator<WiSeMeshDevice> CREATOR
            = new Parcelable.Creator<WiSeMeshDevice>()
    {
        public WiSeMeshDevice createFromParcel(Parcel in) {return new WiSeMeshDevice(in);}
        public WiSeMeshDevice[] newArray(int size) {return new WiSeMeshDevice[size];}
    };


    /**
     * Lightweight constructor from a BLE name, MAC string and type id; deviceType stays -1 and no
     * BluetoothDevice or advertisement data is kept.
     */
    public WiSeMeshDevice(String bleName, String bleMac, int deviceTypeId)
    {
        this.model 			= bleName;
        this.uuid 			= bleMac;
        this.deviceTypeId 	= deviceTypeId;
    }

    /**
     * Routes a numbered operation. Opcode 0 goes to performBasicOperation and 1 to
     * performLocationOperation, and both end in dispatchOperationData. Opcodes 45 and 93 go
     * straight to executeOperation, without the device validity or Bluetooth checks. Every other
     * code, and any call on a sensor, yields 111. For example, 93 keeps the caller's location flag
     * while 45 forces it to false.
     */
    public  <T> OperationResult dispatchOperation(Context context, int operationCode, boolean withLocation, T callback)
    {
        // Stored before anything else because dispatchOperationData and the handler read
        // this.context.
        setContext(context);

        OperationResult operationResult = new OperationResult();

        // Sensors do not support these operations
        if(this instanceof WiSeMeshSensor)
        {
            operationResult.setCode(111);
            operationResult.setMessage("Operation not supported");

            // The refusal goes out by callback type: a DeviceOperationCallback gets onFailure with
            // the opcode, a ConfigCallback gets onConfigCompleted with the error code, and any
            // other callback only sees the returned result.
            if(callback != null && callback instanceof DeviceOperationCallback)
            {
                DeviceOperationCallback callbackDevice = (DeviceOperationCallback) callback;
                callbackDevice.onFailure(this,operationResult.getError(),operationCode);
                return operationResult;
            }

            if(callback != null && callback instanceof ConfigCallback)
            {
                ConfigCallback  callbackConfig = (ConfigCallback) callback;
                callbackConfig.onConfigCompleted(this,operationResult.getError().getCode());
                return operationResult;
            }

            return operationResult;
        }

        // Checked here only when asked; opcodes 0 and 1 check Location again in
        // dispatchOperationData whatever withLocation is, so false does not skip it on those
        // paths.
        if(withLocation)
        {
            if(!LocationChecker.isLocationEnabled(this.context))
            {
                operationResult.setCode(20006);
                operationResult.setMessage("Please enable Location, and retry performed operation.");
                return operationResult;
            }
        }

        if(operationCode == 0)
        {
            return performBasicOperation(context,withLocation,callback);

        }else  if(operationCode == 1){

            return performLocationOperation(context,withLocation,callback);

        }else {

            if(operationCode == 45 || operationCode == 93)
            {

                // A fresh handler is built per call from the current context and the inherited
                // network info.
                DeviceOperationHandler operationHandler = new DeviceOperationHandler(this.context,getNetworkInfo());
                DeviceDescriptor deviceConfigData = new DeviceDescriptor();
                deviceConfigData.setDevice(this);

                if(operationCode == 93)
                {
                    deviceConfigData.setOperationCode(operationCode);
                    deviceConfigData.setLocationEnabled(withLocation);

                    // For the light subtype matched by its type id, opcode 93 also carries the
                    // night-ride timeout as the on-time and the idle level as the delay; the cast
                    // requires the instance to really be that subclass.
                    if(DeviceTypes.isOsramType(this.getDeviceTypeId()))
                    {
                        WiSeMeshOsramLight li = (WiSeMeshOsramLight) this;
                        deviceConfigData.setOnTime(li.getNightRideTimeout());
                        deviceConfigData.setDelay(li.getIdleLevel());
                    }

                }
                else
                {
                    deviceConfigData.setOperationCode(operationCode);
                    deviceConfigData.setLocationEnabled(false);
                }

                return operationHandler.executeOperation(deviceConfigData, callback);
            }

            else
            {
                operationResult.setCode(111);
                operationResult.setMessage("Operation not supported");

                if(callback != null && callback instanceof DeviceOperationCallback)
                {
                    DeviceOperationCallback callbackDevice = (DeviceOperationCallback) callback;
                    callbackDevice.onFailure(this,operationResult.getError(),operationCode);
                    return operationResult;
                }
                if(callback != null && callback instanceof ConfigCallback)
                {
                    ConfigCallback  callbackConfig = (ConfigCallback) callback;
                    callbackConfig.onConfigCompleted(this,operationResult.getError().getCode());
                }


                return operationResult;

            }

        }

    }

    /**
     * Wraps one destination group in a single-element list so the single-group public methods
     * share performGroupOperation's checks.
     */
    private <T> OperationResult sendToGroup(Context context,
                                            WiSeMeshGroup sourceGroup, WiSeMeshGroup destinationGroup, int mode,T callback)

    {

        ArrayList<WiSeMeshGroup> destinationGroups  =   new ArrayList<>();

        destinationGroups.add( destinationGroup);

        return performGroupOperation(context, sourceGroup,destinationGroups,mode,callback );
    }



    /**
     * Gate order: SDK initialised (else 100), context and callback present (else a
     * NullPointerException naming the missing one), Location (20006), device valid (3004), source
     * group valid when given or in MODE_ALL (3501), each destination group valid (3501), Bluetooth
     * enabled (1000), then the mode picks the handler call.
     */
    private <T> OperationResult performGroupOperation(Context context,
                                                      WiSeMeshGroup sourceGroup, ArrayList<WiSeMeshGroup> destinationGroups,int mode, T callback)
    {

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            if(context!=null  &&    callback != null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }

                // result is reused from stage to stage; once a validation returns non-zero, the
                // later stages are skipped and that stage's else branch sets the error code.
                int result = validateDevice().getCode();

                if(result==0)
                {
                    if(sourceGroup != null || mode==MODE_ALL)
                    {
                        result= DeviceValidator.validateGroup(sourceGroup);
                    }

                    if(result == 0)
                    {
                        this.context = context;

                        // Stops at the first invalid group: with three groups where the second
                        // fails, the third is never checked.
                        for(int i =0  ; i<destinationGroups.size(); i++)
                        {
                            result = DeviceValidator.validateGroup(destinationGroups.get(i));
                            if(result != 0)
                            {
                                break;
                            }
                        }

                        if(result == 0)
                        {
                            BluetoothAdvertisementUtility deviceRegistration = new BluetoothAdvertisementUtility(this.context);


                            if(deviceRegistration.ensureEnabled())
                            {
                                DeviceOperationHandler operationHanlder	= new DeviceOperationHandler(this.context,getNetworkInfo());

                                // MODE_ALL passes the whole list and the source group; MODE_SINGLE
                                // and MODE_MULTI hand over only destinationGroups.get(0) and cast
                                // the callback to DeviceOperationCallback.
                                if(mode==MODE_ALL)
                                {
                                    return operationHanlder.operateGroups(this,sourceGroup,destinationGroups,mode, callback);

                                }
                                else if(mode == MODE_SINGLE)
                                {
                                    return operationHanlder.operateSingleGroup(this,destinationGroups.get(0), (DeviceOperationCallback) callback );

                                }
                                else if(mode ==MODE_MULTI)
                                {
                                    return operationHanlder.operateMultipleGroups(this,destinationGroups.get(0), (DeviceOperationCallback) callback );

                                }
                                return null;

                            }
                            else
                            {
                                operationResult.setCode(1000);
                                operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                            }
                        }
                        else
                        {
                            Logger.e(TAG,"Invalid Dest Group Group");
                            operationResult.setCode(3501);
                            operationResult.setMessage("Invalid WiSe Group...Invalid WiSe Group...");
                        }

                    }
                    else
                    {
                        Logger.e(TAG,"Invalid Source Group");
                        operationResult.setCode(3501);
                        operationResult.setMessage("Invalid WiSe Group...Invalid WiSe Group...");
                    }

                }
                else
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }


            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");

                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceOperationCallBack ");
                }
            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }


    /**
     * Pairs a sensor with this device using opcode 27. The sensor is validated before this device,
     * so an invalid sensor returns 3004 without the device being looked at, and both failures
     * share that code. The context field is only updated after the Location check passes.
     */
    private <T> OperationResult configureSensor(Context context,WiSeMeshSensor sensor,  T callback)
    {
        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            if(callback != null &&  context!=null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }

                if(DeviceValidator.validateSensor(sensor)!= 0 )
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    return operationResult;
                }

                OperationResult netResult = validateDevice();

                this.context =  context;


                // Built before the validity result is examined, but consulted only when the device
                // is valid.
                BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

                if(netResult.getCode()!=0)
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    return operationResult;
                }
                else if(deviceRegistration.ensureEnabled())
                {
                    DeviceOperationHandler operationHanlder	= new DeviceOperationHandler(this.context,getNetworkInfo());
                    return operationHanlder.sendOperation(sensor, this , 27 , callback );
                }
                else
                {
                    operationResult.setCode(1000);
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                }
            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");

                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                }

            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }


    /**
     * Sends opcode 4 to this device alone, with no sensor, after the same initialisation, null,
     * Location, validity and Bluetooth gates as configureSensor; here the context field is stored
     * before the Location check.
     */
    private
    <T> OperationResult configureDevice(Context context, T callback)
    {

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            if(callback != null &&  context != null)
            {
                this.context =  context;
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }
                OperationResult netResult = validateDevice();


                BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

                if(netResult.getCode()!=0)
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }
                else if(deviceRegistration.ensureEnabled())
                {
                    DeviceOperationHandler operationHanlder	= new DeviceOperationHandler(this.context,getNetworkInfo());
                    return operationHanlder.sendOperation(  null, this, 4 , callback );
                }
                else
                {
                    operationResult.setCode(1000);
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                }
            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");

                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                }

            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }

    /**
     * Opcode 5 through the same gates. The context field is assigned before the null check, so a
     * null context is stored just before the NullPointerException is thrown.
     */
    private <T> OperationResult queryDeviceConfiguration(Context context, T callback)
    {

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            this.context =  context;
            if(callback != null &&  context != null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }

                if(validateDevice().getCode()!=0)
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }
                else if(new BluetoothAdvertisementUtility(this.context).ensureEnabled())
                {
                    return new DeviceOperationHandler(this.context,getNetworkInfo()).sendOperation(null, this, 5, callback);
                }
                else
                {
                    operationResult.setCode(1000);
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                }
            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");
                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                }
            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }

    /**
     * Only the first sensor is used: an empty list throws IndexOutOfBoundsException from get(0),
     * and a null list a NullPointerException.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    private synchronized OperationResult operateSensorsAlt(Context context,
                                                           List<WiSeMeshSensor> sensors, DeviceOperationCallback deviceOperationCallBack)
    {

        return configureSensorFeedback(context,sensors.get(0),deviceOperationCallBack);

    }

    /**
     * Feedback variant of operateSensor: it goes through configureSensorFeedback, which sends
     * opcode 28 instead of 27.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateSensorAlt(Context context,
                                                         WiSeMeshSensor sensor, DeviceOperationCallback deviceOperationCallBack)
    {


        return configureSensorFeedback(context,sensor,deviceOperationCallBack  );

    }

    /**
     * One group in MODE_MULTI, so the handler's operateMultipleGroups path is used.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateGroupAlt(Context context,
                                                        WiSeMeshGroup destinationGroup, DeviceOperationCallback deviceOperationCallBack)
    {
        return sendToGroup(context, null, destinationGroup, MODE_MULTI, deviceOperationCallBack);

    }


    /**
     * Every group in the list is validated, then MODE_MULTI passes the first one to
     * operateMultipleGroups.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateGroups(Context context,
                                                      ArrayList<WiSeMeshGroup> destinationGroups, DeviceOperationCallback deviceOperationCallBack)
    {
        return performGroupOperation(context, null, destinationGroups, MODE_MULTI, deviceOperationCallBack );

    }

    /**
     * Same list handling in MODE_SINGLE; on that path performGroupOperation casts the callback to
     * DeviceOperationCallback.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateGroupsAdvanced(Context context,
                                                              ArrayList<WiSeMeshGroup> destinationGroups, AdvancedOperationCallback advancedOperationCallback)
    {
        return performGroupOperation(context, null, destinationGroups, MODE_SINGLE, advancedOperationCallback );

    }

    /**
     * One group in MODE_SINGLE, reaching the handler's operateSingleGroup.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateGroup(Context context,
                                                     WiSeMeshGroup destinationGroup, DeviceOperationCallback deviceOperationCallBack)
    {
        return sendToGroup(context, null, destinationGroup, MODE_SINGLE, deviceOperationCallBack);

    }

    /**
     * The only caller of MODE_ALL: the source group is validated as well, and both go to the
     * handler's operateGroups.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateGroupPair(Context context,
                                                         WiSeMeshGroup sourceGroup,WiSeMeshGroup destinationGroup, DeviceOperationCallback deviceOperationCallBack)
    {

        return sendToGroup(context, sourceGroup,destinationGroup,MODE_ALL, deviceOperationCallBack);

    }

    /**
     * Opcode 27 pairing through configureSensor; a null context or callback throws
     * NullPointerException.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult operateSensor(Context context, WiSeMeshSensor sensor, DeviceOperationCallback deviceOperationCallBack)
    {

        return configureSensor(context, sensor, deviceOperationCallBack );
    }

    /**
     * Operates up to 5 sensors; a null, empty or larger list is rejected.
     */
    public OperationResult operateSensorList(Context context, ArrayList<WiSeMeshSensor> sensorList,  final SensorListCallback sensorListCallback)
    {
        this.context = context;

        // The handler is created before the size check, but nothing is sent for a rejected list;
        // for example, six sensors return 20008. This method does no initialisation, Location or
        // Bluetooth check of its own.
        DeviceOperationHandler handler 				= new DeviceOperationHandler(this.context, getNetworkInfo());

        if(sensorList!=null  &&  sensorList.size()>0  &&    sensorList.size()<=5 )
        {
            // 27 is the same pairing opcode configureSensor sends, here passed to the handler
            // together with the whole list.
            return handler.operateSensorList(this, sensorList,   27, sensorListCallback );

        }
        else
        {
            return new OperationResult(20008,"Invalid sensor array");
        }

    }

    /**
     * Operates up to 5 sensors; a null, empty or larger list is rejected.
     */
    public OperationResult operateSensorListFeedback(Context context, ArrayList<WiSeMeshSensor> sensorList,  final SensorListCallback sensorListCallback)
    {
        this.context = context;

        DeviceOperationHandler handler 				= new DeviceOperationHandler(this.context, getNetworkInfo());

        if(sensorList!=null  &&  sensorList.size()>0  &&    sensorList.size()<=5 )
        {
            // 28 is the feedback opcode configureSensorFeedback also sends; otherwise the same as
            // operateSensorList.
            return handler.operateSensorList(this, sensorList,   28, sensorListCallback );

        }
        else
        {
            return new OperationResult(20008,"Invalid sensor array");
        }

    }

    /**
     * Only the first sensor in the list is configured, with opcode 27 through configureSensor; an
     * empty list throws IndexOutOfBoundsException.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    private synchronized OperationResult operateOnFirstSensor(Context context,
                                                 List<WiSeMeshSensor> sensorList, final DeviceOperationCallback deviceOperationCallBack)
    {
        return configureSensor(context,sensorList.get(0)	,deviceOperationCallBack);
    }

    /**
     * Sets no context: dispatchOperationData reads this.context, so an earlier call or setContext
     * must have set it. A null descriptor throws IllegalArgumentException.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    protected OperationResult executeDeviceOperation(DeviceDescriptor deviceOperationData, DeviceOperationCallback deviceOperationCallBack) throws IllegalArgumentException
    {
        return dispatchOperationData( deviceOperationData,  deviceOperationCallBack);
    }


    /**
     * Deprecated form that keeps only the result code; Location is not demanded up front, though
     * opcodes 0 and 1 still check it later in dispatchOperationData.
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public int performOperationResult(Context context, int operationCode, ConfigCallback callback)
    {

        return dispatchOperation(context,operationCode,false,callback).getCode();
    }

    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public int performOperationResultLocation(Context context, int operationCode, boolean location, ConfigCallback callback)
    {

        return dispatchOperation(context,operationCode,location,callback).getCode();

    }

    /**
     * Deprecated int form of executeDeviceOperation taking a ConfigCallback, which
     * dispatchOperationData notifies through onConfigCompleted when Bluetooth is off.
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    protected int executeOperationResult(DeviceDescriptor deviceOperationData, ConfigCallback callback) throws IllegalArgumentException
    {
        return dispatchOperationData( deviceOperationData, callback).getCode();
    }

    /**
     * Opcode 95 through handleExtendedOperation, returning only the code.
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public int performBleOperationResult(Context context, ConfigCallback callback)
    {

        setContext(context);

        return  handleExtendedOperation(context,95,callback).getCode();

    }


    /**
     * Sends opcode 546 with parameter type 1 and the two values. bridgeFlag is 1 when the type id
     * is in the bridge range and 0 otherwise. There is no null or initialisation check here;
     * submitOperationData runs the Location, validity and Bluetooth gates.
     */
    public OperationResult sendParameterizedOperation(final Context context, final int parameterList1,
                                                      final int parameterList2, final ConfigurationCallback configurationCallback)
    {
        DeviceDescriptor descriptor = new DeviceDescriptor();


        descriptor.setProtocolCode(20140417);
        descriptor.setDevice(this);
        descriptor.setOperationCode(546);
        descriptor.setLocationEnabled(true);
        // OperationParams is an inner class, so it is created through the descriptor instance it
        // belongs to.
        DeviceDescriptor.OperationParams operationParams 				= descriptor.new OperationParams();
        operationParams.paramType 	= 1;
        operationParams.firstValue = parameterList1;
        operationParams.secondValue = parameterList2;

        if( DeviceTypes.isBridgeRangeType(this.getDeviceTypeId())   )
            operationParams.bridgeFlag = 1;
        else
            operationParams.bridgeFlag = 0;

        descriptor.setParameters(operationParams);

        return submitOperationData( context,descriptor  ,  configurationCallback);

    }

    /**
     * Opcode 547 with parameter type 1 and neither value set.
     */
    public OperationResult sendParameterQuery(final Context context, final ConfigurationCallback configurationCallback)
    {
        DeviceDescriptor descriptor = new DeviceDescriptor();

        descriptor.setProtocolCode(20140417);
        descriptor.setDevice(this);
        descriptor.setOperationCode(547);
        descriptor.setLocationEnabled(true);
        DeviceDescriptor.OperationParams operationParams 				= descriptor.new OperationParams();
        operationParams.paramType 	= 1;
        descriptor.setParameters(operationParams);

        return submitOperationData( context,descriptor  ,  configurationCallback);
    }


    /**
     * Runs dispatchOperation without the up-front Location check.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult performDeviceOperation(final Context context, int operation ,
                                                  final  DeviceOperationCallback deviceOperationCallBack)
    {
        return dispatchOperation(context,operation, false, deviceOperationCallBack);

    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult performDeviceOperationLocation(final Context context, int operation , boolean withLocation,
                                                              final  DeviceOperationCallback deviceOperationCallBack)
    {
        return dispatchOperation(context,operation, withLocation, deviceOperationCallBack);

    }

    /**
     * Asks for one schedule by id: opcode 1103, request type 2, with the status-request flag set.
     * It goes through dispatchScheduleRequest, which reports every failure to the callback, and
     * unlike setDeviceTime it leaves the location flag unset.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult requestScheduleById(Context context, int scheduleId, AdvancedOperationCallback callback)
    {
        // Throws WiSeException for a null context or callback; its boolean result is always true
        // and is ignored.
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleData scheduleData = new WiSeScheduleData();
        scheduleData.setStatusRequest(true);
        scheduleData.setDevice(this);
        scheduleData.setScheduleId(scheduleId);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setOperationCode(1103);
        operationData.setRequestType(2);
        operationData.setDevice(this);

        return dispatchScheduleRequest(operationData, callback);
    }

    /**
     * Sets the device clock; the time must not be before 1st Jan 2016.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult setDeviceTime(Context context, long time, AdvancedOperationCallback callback)
    {
        // The null checks and the lower bound on time all throw WiSeException before the context
        // is stored or anything is sent.
        if(context == null)
        {
            throw new WiSeException("Invalid context.");
        }
        if(callback == null)
        {
            throw new WiSeException("WiSeAdvancedOperationCallback should not be null.");
        }
        if(time < 1451606400L)
        {
            throw new WiSeException("The time should be grater of 1st Jan 2016, 00:00:00 am");
        }

        setContext(context);

        WiSeScheduleData scheduleData = new WiSeScheduleData();
        // The caller's time is converted by TimeUtils.toDeviceTime and sent as the schedule start
        // time under opcode 75.
        scheduleData.setStartTime(TimeUtils.toDeviceTime(time));

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setDevice(this);
        operationData.setLocationEnabled(true);
        operationData.setOperationCode(75);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Opcode 95 through handleExtendedOperation, which skips the initialisation and device
     * validity checks.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult performBleOperation(Context context, DeviceOperationCallback callback)
    {

        setContext(context);

        return handleExtendedOperation( context	,	95	, callback);

    }

    /**
     * Deprecated int form of performOpcode96.
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public int performOpcode96Result(Context context ,  ConfigCallback  callback)
    {

        setContext(context);

        return handleExtendedOperation( context	,	96	, callback).getCode();

    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult performOpcode96(Context context,	 DeviceOperationCallback callback)
    {

        setContext(context);

        return handleExtendedOperation( context	,	96		,callback );
    }

    /**
     * The int argument is sent as the operation code itself, through performGenericOperation.
     */
    public OperationResult performIndexedOperation(Context context,int feedback, DeviceOperationCallback callback)
    {
        return performGenericOperation(context,	feedback, callback);

    }

    /**
     * Sends opcode 554 with the argument as the query byte and the location flag set.
     */
    public OperationResult performIndexedStatusOperation(Context context,int feedback, AdvancedOperationCallback advancedOperationCallback)
    {

        DeviceDescriptor deviceConfigData = new DeviceDescriptor();

        deviceConfigData.setProtocolCode(20140417);

        deviceConfigData.setDevice(this);
        deviceConfigData.setOperationCode(554);

        deviceConfigData.setLocationEnabled(true);

        deviceConfigData.setQueryByte(feedback);

        return submitOperationData( context,deviceConfigData, advancedOperationCallback);
    }

    /**
     * Builds the descriptor every generic opcode shares (the fixed protocol code, this device, the
     * opcode and location true) and lets submitOperationData gate and send it; the callback's
     * runtime type decides how failures are reported.
     */
    public <T> OperationResult performGenericOperation(Context context, int operationCode, T callback)
    {
        DeviceDescriptor deviceConfigData = new DeviceDescriptor();

        deviceConfigData.setProtocolCode(20140417);
        deviceConfigData.setDevice(this);
        deviceConfigData.setOperationCode(operationCode);
        deviceConfigData.setLocationEnabled(true);
        return submitOperationData(context,deviceConfigData, callback);

    }

    /**
     * Fixed opcode 555 through performGenericOperation.
     */
    public OperationResult performOpcode555(Context context,
                                            AdvancedOperationCallback callback)
    {
        return performGenericOperation(context, 555, callback);


    }

    /**
     * Any opcode with an advanced callback, which submitOperationData notifies through
     * onDeviceResult on failure.
     */
    public OperationResult performAdvancedOperation(Context context, int operationCode, AdvancedOperationCallback callback)
    {
        return performGenericOperation(context, operationCode, callback);

    }

    /**
     * Deprecated fixed-opcode form of operateOpcodeRange.
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateOpcode535(Context context, DeviceOperationCallback feedbackListener) throws Exception
    {

        return operateOpcodeRange( context,  535,  feedbackListener);

    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateOpcode536(Context context, DeviceOperationCallback deviceOperationCallback) throws Exception
    {

        return operateOpcodeRange( context,  536,  deviceOperationCallback);

    }

    /**
     * Requires the PIR trigger configuration to be set on the device.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateOpcodeRange(Context context, int operatioCode, DeviceOperationCallback feedbackListener) throws Exception
    {
        // This check runs before the context, initialisation and callback checks, so an
        // unconfigured device throws even when the context is null.
        if(this.getDeviceConfigurationSettings() ==null    || this.getDeviceConfigurationSettings().getPirTrigger() == null    )
        {
            throw new Exception("Invalid PIR Trigger configuration values");
        }

        return dispatchCallbackOperation( context,  operatioCode,  feedbackListener);

    }


    /**
     * Goes through performCallbackOperationInternal, which, unlike operateOpcodeRange, needs no
     * PIR configuration.
     */
    public OperationResult operateOpcode534(Context context,
                                            DeviceOperationCallback feedbackListener)
    {
        return performCallbackOperationInternal( context, 534, feedbackListener);

    }

    public OperationResult operateOpcode533(Context context,
                                            DeviceOperationCallback deviceOperationCallback)
    {
        return performCallbackOperationInternal( context, 533, deviceOperationCallback);

    }

    /**
     * Sends opcode 6 after the null, initialisation and Location gates; it skips the device
     * validity and Bluetooth checks the other senders make. A null argument makes checkNotNull
     * throw WiSeException at the start.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateOperation6(Context context,
                                             DeviceOperationCallback deviceOperationCallback)
    {
        checkNotNull(context);
        checkNotNull(deviceOperationCallback);
        setContext(context);

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized())
        {
            if(context!=null	&&	deviceOperationCallback != null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }
                this.context 	= context;
                return	new DeviceOperationHandler(this.context,getNetworkInfo()).sendOperation(null, this,6,deviceOperationCallback);
            }
            else
            {
                operationResult.setCode(0);
                operationResult.setMessage("Invalid parameters.");
                return operationResult;
            }
        }
        // Reached only when the SDK is not initialised; the error is also logged.
        operationResult.setCode(100);
        operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        Logger.e(TAG, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return operationResult;
    }

    /**
     * Same gates and flow as operateOperation6, with opcode 77.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateOperation77(Context context,
                                              DeviceOperationCallback deviceOperationCallback)
    {
        checkNotNull(context);
        checkNotNull(deviceOperationCallback);
        setContext(context);

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized())
        {
            if(context!=null	&&	deviceOperationCallback != null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }
                this.context 	= context;
                return	new DeviceOperationHandler(this.context,getNetworkInfo()).sendOperation(null, this,77,deviceOperationCallback);
            }
            else
            {
                operationResult.setCode(0);
                operationResult.setMessage("Invalid parameters.");
                return operationResult;
            }
        }
        operationResult.setCode(100);
        operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        Logger.e(TAG, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        return operationResult;
    }

    /**
     * Shared path for opcodes 95 and 96: Location (20006), then Bluetooth (1000, reported to the
     * callback), then sendOperation with this device; any other opcode yields 111. It checks
     * neither initialisation nor device validity.
     */
    private <T> OperationResult handleExtendedOperation(Context context, int operationCode, T callback)
    {
        setContext(context);

        OperationResult operationResult = new OperationResult();

        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setCode(20006);
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            return operationResult;
        }

        BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

        if(!bleHandler.ensureEnabled())
        {
            operationResult.setCode(1000);
            operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
            // A DeviceOperationCallback gets onFailure with the opcode, a ConfigCallback gets
            // onConfigCompleted with the code, and a null or other callback learns only from the
            // return value.
            if(callback != null)
            {
                if(callback instanceof DeviceOperationCallback)
                {
                    DeviceOperationCallback dCallBack = (DeviceOperationCallback) callback;

                    dCallBack.onFailure(this, operationResult.getError(),operationCode);
                    return operationResult;
                }else if(callback  instanceof ConfigCallback)
                {
                    ConfigCallback configCall = (ConfigCallback) callback;
                    configCall.onConfigCompleted(this, operationResult.getCode());
                }

            }

            return operationResult;

        }
        else if(operationCode==95)
        {
            // The descriptor here only carries the device back out; sendOperation receives the
            // opcode directly, so the descriptor's location flag is not passed on.
            DeviceOperationHandler deviceOperationHandler = new DeviceOperationHandler(this.context,getNetworkInfo());
            DeviceDescriptor deviceOperationData = new DeviceDescriptor();
            deviceOperationData.setDevice(this);

            deviceOperationData.setOperationCode(operationCode);
            deviceOperationData.setLocationEnabled(false);
            return deviceOperationHandler.sendOperation(null,deviceOperationData.getDevice(), operationCode, callback);
        }
        else if (operationCode == 96)
        {
            DeviceOperationHandler deviceOperationHandler = new DeviceOperationHandler(this.context,getNetworkInfo());
            DeviceDescriptor deviceOperationData = new DeviceDescriptor();
            deviceOperationData.setDevice(this);

            deviceOperationData.setOperationCode(operationCode);
            deviceOperationData.setLocationEnabled(false);
            return deviceOperationHandler.sendOperation(null,deviceOperationData.getDevice(), operationCode, callback);
        }

        else
        {
            operationResult.setCode(111);
            operationResult.setMessage("Operation not supported");
            if(callback != null)
            {
                if(callback instanceof DeviceOperationCallback)
                {
                    DeviceOperationCallback dCallBack = (DeviceOperationCallback) callback;
                    new AdvertiseError().setCode(111);
                    dCallBack.onFailure(this, operationResult.getError(),operationCode);
                    return operationResult;

                }else if(callback  instanceof ConfigCallback)
                {
                    ConfigCallback configCall = (ConfigCallback) callback;
                    configCall.onConfigCompleted(this, operationResult.getCode());
                }

            }

            return operationResult;
        }

    }
    /**
     * Reached from operateSensorAlt and operateSensorsAlt.
     */
    private <T>OperationResult configureSensorFeedback(Context context,WiSeMeshSensor sensor,  T callback)
    {
        // Same checks as configureSensor, but with opcode 28. this.context comes from
        // setContext here rather than after the Location check.
        setContext(context);

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            if(callback != null  && context!=null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }

                if(DeviceValidator.validateSensor(sensor)!= 0 )
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    return operationResult;
                }

                OperationResult netResult = validateDevice();

                if(netResult.getCode()!=0)
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                    return operationResult;
                }
                else if(new BluetoothAdvertisementUtility(this.context).ensureEnabled())
                {
                    DeviceOperationHandler operationHanlder	= new DeviceOperationHandler(this.context,getNetworkInfo());
                    return operationHanlder.sendOperation(  sensor, this, 28 , callback);
                }
                else
                {
                    operationResult.setCode(1000);
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                }
            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");

                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                }

            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }


    /**
     * Final gate for descriptor-based operations: a null descriptor throws
     * IllegalArgumentException, then come Location (20006), descriptor validation (801), Bluetooth
     * stack status (505), adapter state (1000) and finally executeOperation. It reads
     * this.context, so callers set the context first.
     */
    private  <T> OperationResult dispatchOperationData(  DeviceDescriptor deviceOperationData, T callback)
    {
        if(deviceOperationData==null)
        {
            throw new IllegalArgumentException("WiSeOperationData Should not be null");
        }

        OperationResult operationResult = new OperationResult();


        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setCode(20006);
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            return operationResult;
        }


        int i = DeviceValidator.validateOperationData(deviceOperationData);

        if(i==0)
        {
            Logger.log(TAG,"SEQUENCE NUMBER INPUT>>>"+deviceOperationData.getDevice().getSequenceNumber());

            i = BleMStatusChecker.checkStatus(this.context);

            if(i==0)
            {

                BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

                // With no callback only the adapter state is read; with a callback ensureEnabled
                // is asked instead, and its refusal is reported to the callback.
                if(	callback  ==null  && !BleMStatusChecker.isAdapterEnabled())
                {
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    operationResult.setCode(1000);
                    return operationResult;
                }
                else if (

                        ( callback != null  && !bleHandler.ensureEnabled())
                        )
                {
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    operationResult.setCode(1000);

                    if(callback != null)
                    {
                        if(callback instanceof DeviceOperationCallback)
                        {
                            DeviceOperationCallback dCallBack = (DeviceOperationCallback) callback;
                            dCallBack.onFailure(this, operationResult.getError(),deviceOperationData.getOperationCode());
                            return operationResult;

                        }else if(callback  instanceof ConfigCallback)
                        {
                            ConfigCallback configCall = (ConfigCallback) callback;
                            configCall.onConfigCompleted(this, operationResult.getError().getCode());
                        }

                    }

                    return operationResult;
                }
                else
                {
                    DeviceOperationHandler deviceOperationHandler = new DeviceOperationHandler(this.context,getNetworkInfo());

                    return deviceOperationHandler.executeOperation( deviceOperationData, callback);
                }
            }
            else
            {
                operationResult = new OperationResult();
                operationResult.setCode(505);
                operationResult.setMessage("Ble mStatus check failed");

                return operationResult;
            }
        }
        else
        {
            // Descriptor validation failures use code 801, distinct from the 505 of a failed
            // status check although both carry the same message.
            operationResult = new OperationResult();
            operationResult.setCode(801);
            operationResult.setMessage("Ble mStatus check failed");
            return operationResult;

        }

    }

    /**
     * Gate-and-send path for the generic, parameter and indexed operations. It stores the context
     * and checks Location, returning 20006 without notifying the callback. It then validates the
     * device, checks Bluetooth (1000) and calls sendOperationData with no sensor.
     */
    protected <T> OperationResult submitOperationData(Context context, DeviceDescriptor deviceOperationData,	T callback)
    {

        setContext(context);

        OperationResult operationResult = new OperationResult();

        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setCode(20006);
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            return operationResult;
        }

        OperationResult netResult =	validateDevice();

        if(netResult.getCode()==0)
        {

            BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

            // Report a disabled Bluetooth adapter to the callback
            if( !bleHandler.ensureEnabled() )
            {
                // The validation result object is reused and overwritten with the Bluetooth error.
                netResult.setCode(1000);
                netResult.setMessage("Please enable Bluetooth, and retry performed operation.");

                if(callback != null )
                {
                    // A ConfigurationCallback gets onError with 547 as the operation code,
                    // whatever the descriptor held; an AdvancedOperationCallback gets
                    // onDeviceResult stamped with the current time. Other callback types learn
                    // only from the return.
                    if(callback instanceof ConfigurationCallback)
                    {
                        ConfigurationCallback  oCallBack = (ConfigurationCallback) callback;
                        oCallBack.onError(this, netResult.getError(), 547);
                        return netResult;
                    }
                    else if (callback instanceof  AdvancedOperationCallback)
                    {
                        AdvancedOperationCallback  oCallBack = (AdvancedOperationCallback) callback;
                        oCallBack.onDeviceResult(this, netResult.getError(), System.currentTimeMillis());
                    }
                }

                return netResult;
            }
            else
            {

                DeviceOperationHandler deviceOperationHandler = new DeviceOperationHandler(this.context,getNetworkInfo());

                return deviceOperationHandler.sendOperationData( null,deviceOperationData, callback);
            }

        }
        else
        {
            // A failed device validation is reported the same way, carrying validateDevice's own
            // error.
            if(  callback != null  )
            {

                if(callback instanceof ConfigurationCallback)
                {
                    ConfigurationCallback  oCallBack = (ConfigurationCallback) callback;
                    oCallBack.onError(this, netResult.getError(), 547);
                    return netResult;
                }
                else if (callback instanceof  AdvancedOperationCallback)
                {
                    AdvancedOperationCallback  oCallBack = (AdvancedOperationCallback) callback;
                    oCallBack.onDeviceResult(this, netResult.getError(), System.currentTimeMillis());
                }
            }
        }

        return netResult;

    }

    /**
     * Opcode 1 carrying type-specific timing; the first matching branch wins, and other types send
     * no timing.
     */
    private <T> OperationResult performLocationOperation(Context context, boolean withLocation,T	callback)
    {

        setContext(context);


        DeviceDescriptor deviceConfigData 	= new DeviceDescriptor();

        deviceConfigData.setDevice(this);

        deviceConfigData.setOperationCode(1);
        deviceConfigData.setLocationEnabled(withLocation);


        // T5 tubes and fan-range types send their on-time. This branch and the bulb branch test
        // getDeviceType, while the light branch below tests getDeviceTypeId. The cast requires the
        // instance to be a WiSeMeshT5Tube.
        if((this instanceof WiSeMeshT5Tube)      || DeviceTypes.isT5TubeType(this.getDeviceType()) || DeviceTypes.isFanRangeType(this.getDeviceType()))

        {
            WiSeMeshT5Tube		tube =  (WiSeMeshT5Tube) this;
            deviceConfigData.setOnTime(tube.getOnTime());
        }
        else if(DeviceTypes.isTwoToneBulbType(this.getDeviceType()))
        {
            // Two-tone bulbs send their sleep time and delay.
            WiseMeshTwoToneBulb bulb = (WiseMeshTwoToneBulb) this;

            int delay 		= 	bulb.getDelay();

            deviceConfigData.setSleepTime(bulb.getSleepTime());
            deviceConfigData.setDelay(delay);
        }

        else if(DeviceTypes.isOsramType(this.getDeviceTypeId()))
        {
            // The light subclass sends its night-ride timeout in the on-time slot and its idle
            // level in the delay slot, as opcode 93 does in dispatchOperation.
            WiSeMeshOsramLight li = (WiSeMeshOsramLight) this;

            int nightRideTimeOut = 	li.getNightRideTimeout();
            int idleLevel 		 = li.getIdleLevel();

            deviceConfigData.setOnTime(nightRideTimeOut);
            deviceConfigData.setDelay(idleLevel);

        }

        return dispatchOperationData(deviceConfigData,callback);
    }


    /**
     * Sends a bare opcode after the initialisation, null, Location, validity and Bluetooth gates;
     * validity and Bluetooth failures go to onFailure with the opcode and the same result is
     * returned. The context field is assigned before the null check.
     */
    private	OperationResult	dispatchCallbackOperation(Context context, int operationCode , DeviceOperationCallback callback)
    {
        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized())
        {
            this.context = context;

            if(  callback != null    &&     context!=null )
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }


                OperationResult netResult = validateDevice();

                if(netResult.getCode()!=0)
                {

                    if(callback != null)
                    {
                        callback.onFailure(this, netResult.getError(),operationCode);
                    }

                    return netResult;
                }
                else
                {

                    BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

                    if(deviceRegistration.ensureEnabled())
                    {
                        DeviceOperationHandler deviceOperationHandler 				= new DeviceOperationHandler(this.context,getNetworkInfo());
                        return deviceOperationHandler.sendOperation( null, this,operationCode,callback);

                    }
                    else
                    {
                        netResult.setCode(1000);
                        netResult.setMessage("Please enable Bluetooth, and retry performed operation.");

                        if(callback != null)
                        {
                            callback.onFailure(this, netResult.getError(),operationCode);
                        }

                        return netResult;
                    }

                }
            }
            else
            {
                if(context==null)
                {
                    throw new NullPointerException("Context null... Context null");
                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeOperationListener ");
                }

            }

        }
        else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;
    }

    /**
     * Same sequence as dispatchCallbackOperation but protected, so subclasses can send their own
     * opcodes; operateOpcode533 and operateOpcode534 use it.
     */
    protected	OperationResult	performCallbackOperationInternal(Context context, int operationCode , DeviceOperationCallback callback)
    {
        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized())
        {
            this.context = context;

            if(  callback != null    &&     context!=null )
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }


                OperationResult netResult = validateDevice();



                if(netResult.getCode()!=0)
                {

                    if(callback != null)
                    {
                        callback.onFailure(this, netResult.getError(),operationCode);
                    }

                    return netResult;
                }
                else
                {

                    BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

                    if(deviceRegistration.ensureEnabled())
                    {
                        DeviceOperationHandler deviceOperationHandler 				= new DeviceOperationHandler(this.context,getNetworkInfo());
                        return deviceOperationHandler.sendOperation( null, this,operationCode,callback);

                    }
                    else
                    {
                        netResult.setCode(1000);
                        netResult.setMessage("Please enable Bluetooth, and retry performed operation.");

                        if(callback != null)
                        {
                            callback.onFailure(this, netResult.getError(),operationCode);
                        }

                        return netResult;
                    }

                }
            }
            else
            {
                if(context==null)
                {
                    throw new NullPointerException("Context null... Context null");
                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeOperationListener ");
                }

            }

        }
        else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;
    }

    /**
     * Opcode 0 with the caller's location flag, gated and sent by dispatchOperationData.
     */
    private <T> OperationResult performBasicOperation(Context context, boolean withLocation, T callback)
    {

        setContext(context);


        DeviceDescriptor deviceConfigData 	= new DeviceDescriptor();

        deviceConfigData.setDevice(this);

        deviceConfigData.setOperationCode(0);
        deviceConfigData.setLocationEnabled(withLocation);

        return dispatchOperationData(deviceConfigData,callback);
    }

    /**
     * Read path for schedules, ending in requestScheduleStatus. Every failure after the null check
     * is also reported to onDeviceResult: Location 20006, Bluetooth 1000, status check 105 and
     * invalid data 1105.
     */
    private OperationResult dispatchScheduleRequest(WiSeScheduleOperationData operationData, AdvancedOperationCallback callback)
    {
        OperationResult operationResult = new OperationResult();

        if(operationData == null)
        {
            throw new IllegalArgumentException("WiSeOperationData Should not be null");
        }

        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            operationResult.setCode(20006);
            if(callback != null)
            {
                callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
            }
            return operationResult;
        }

        if(DeviceValidator.validateScheduleData(operationData) == 0)
        {
            Logger.log(TAG, "SEQUENCE NUMBER INPUT>>>" + operationData.getDevice().getSequenceNumber());

            if(BleMStatusChecker.checkStatus(this.context) == 0)
            {
                BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

                if(callback == null && !BleMStatusChecker.isAdapterEnabled())
                {
                    operationResult.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    operationResult.setCode(1000);
                    if(callback != null)
                    {
                        callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
                    }
                    return operationResult;
                }
                if(callback != null && !bleHandler.ensureEnabled())
                {
                    operationResult.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    operationResult.setCode(1000);
                    if(callback != null)
                    {
                        callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
                    }
                    return operationResult;
                }
                return new DeviceOperationHandler(this.context, getNetworkInfo()).requestScheduleStatus(operationData, callback);
            }

            operationResult.setMessage("Fatal Error");
            operationResult.setCode(105);
            if(callback != null)
            {
                callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
            }
            return operationResult;
        }

        operationResult.setMessage("Invalid schedule data.. Check log for more information.");
        operationResult.setCode(1105);
        if(callback != null)
        {
            callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
        }
        return operationResult;
    }

    /**
     * Write and bulk-read path for schedules, ending in sendScheduleOperation. Location and
     * Bluetooth failures reach the callback, but a failed status check (505) or invalid data
     * (1105) is only returned.
     */
    protected OperationResult dispatchScheduleOperation(WiSeScheduleOperationData operationData, AdvancedOperationCallback callback)
    {
        OperationResult operationResult = new OperationResult();

        if(operationData == null)
        {
            throw new IllegalArgumentException("WiSeOperationData Should not be null");
        }
        if(operationData == null)
        {
            throw new IllegalArgumentException("WiSeOperationData Should not be null");
        }

        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            operationResult.setCode(20006);
            if(callback != null)
            {
                callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
            }
            return operationResult;
        }

        if(DeviceValidator.validateScheduleData(operationData) == 0)
        {
            Logger.log(TAG, "SEQUENCE NUMBER INPUT>>>" + operationData.getDevice().getSequenceNumber());

            if(BleMStatusChecker.checkStatus(this.context) == 0)
            {
                BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

                if(callback == null && !BleMStatusChecker.isAdapterEnabled())
                {
                    operationResult.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    operationResult.setCode(1000);
                    if(callback != null)
                    {
                        callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
                    }
                    return operationResult;
                }
                if(callback != null && !bleHandler.ensureEnabled())
                {
                    operationResult.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                    operationResult.setCode(1000);
                    if(callback != null)
                    {
                        callback.onDeviceResult(this, operationResult.getError(), System.currentTimeMillis());
                    }
                    return operationResult;
                }
                return new DeviceOperationHandler(this.context, getNetworkInfo()).sendScheduleOperation(operationData, callback);
            }

            OperationResult statusResult = new OperationResult();
            statusResult.setCode(505);
            statusResult.setMessage("Ble mStatus check failed");
            return statusResult;
        }

        OperationResult invalidResult = new OperationResult();
        invalidResult.setCode(1105);
        invalidResult.setMessage("Invalid schedule data. Check log for more information.");
        return invalidResult;
    }

    /**
     * Requests every schedule with opcode 1103 and request type 3; because it goes through
     * dispatchScheduleOperation, a validation failure is only returned, not reported to the
     * callback.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult requestAllSchedules(Context context, AdvancedOperationCallback callback)
    {
        if(context == null)
        {
            throw new WiSeException("Invalid context.");
        }
        if(callback == null)
        {
            throw new WiSeException("WiSeAdvancedOperationCallback should not be null.");
        }

        setContext(context);

        WiSeScheduleData scheduleData = new WiSeScheduleData();
        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setDevice(this);
        operationData.setRequestType(3);
        operationData.setLocationEnabled(true);
        operationData.setOperationCode(1103);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Starts a status scan for this device. The callback is required up front. Location and
     * Bluetooth failures are delivered to onDeviceStatusScanComplete, with null scan data for
     * Location and the prepared data for Bluetooth.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult startDeviceStatusScan(Context context, DeviceStatusScanCallback scanCallback)
    {
        if(scanCallback == null)
        {
            throw new WiSeException("Invalid WiSeDeviceStatusScanCallback. It should not be null ");
        }

        OperationResult operationResult = new OperationResult();
        setContext(context);

        if(!LocationChecker.isLocationEnabled(this.context))
        {
            operationResult.setMessage("Please enable Location, and retry performed operation.");
            operationResult.setCode(20006);
            scanCallback.onDeviceStatusScanComplete(null, operationResult.getError());
            return operationResult;
        }

        scanStep = 0;

        WiSeDeviceStatusScanData scanData = new WiSeDeviceStatusScanData();
        scanData.setDeviceType(deviceType);
        // The next sequence number is sent without being stored: with sequenceNumber 5 the scan
        // uses 6 and the field stays 5. The long is narrowed to int before the addition.
        scanData.setSequenceNumber((int) sequenceNumber + 1);
        scanData.setDeviceAddress(deviceAddress);
        scanData.setScanType(StatusConstants.DEFAULT_SCAN_TYPE);

        BluetoothAdvertisementUtility bleHandler = new BluetoothAdvertisementUtility(this.context);

        if(scanCallback != null && !bleHandler.ensureEnabled())
        {
            AdvertiseError error = new AdvertiseError(1000, "Bluetooth is not enabled. Please turn on Bluetooth");
            scanCallback.onDeviceStatusScanComplete(scanData, error);
            Logger.log(TAG, "Please enable Bluetooth, and retry performed operation.");
            return error.toResult();
        }

        return new DeviceStatusScanner(context).startScan(scanData, scanCallback);
    }

    /**
     * Writes a schedule with opcode 1101 under the given mode; addSchedule passes the default
     * mode.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    protected OperationResult sendSchedule(Context context, WiSeScheduleData scheduleData, int scheduleMode, AdvancedOperationCallback callback)
    {
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData, scheduleMode);
        operationData.setDevice(this);
        operationData.setOperationCode(1101);

        return dispatchScheduleOperation(operationData, callback);
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult addSchedule(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback)
    {
        return sendSchedule(context, scheduleData, OperationConstants.DEFAULT_SCHEDULE_MODE, callback);
    }

    /**
     * Removes the schedule of the data's id (zone id) from the device: opcode 1101 with request
     * type 18, the scheduler's DELETE record.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult deleteSchedule(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback)
    {
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setOperationCode(1101);
        operationData.setRequestType(18);
        operationData.setDevice(this);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Opcode 1103, request type 1, with status 0; the status is written into the caller's
     * WiSeScheduleData, so that object stays changed after the call.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult disableSchedule(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback)
    {
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setOperationCode(1103);
        operationData.setRequestType(1);
        operationData.setDevice(this);
        scheduleData.setStatus(0);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Same request with status 1, also set on the caller's object.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult enableSchedule(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback)
    {
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setOperationCode(1103);
        operationData.setRequestType(1);
        scheduleData.setStatus(1);
        operationData.setDevice(this);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Same opcode and request type as enable and disable, but the schedule's status is sent as the
     * caller left it.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult querySchedule(Context context, WiSeScheduleData scheduleData, AdvancedOperationCallback callback)
    {
        validateParameters(context, callback);
        setContext(context);

        WiSeScheduleOperationData operationData = new WiSeScheduleOperationData(scheduleData);
        operationData.setOperationCode(1103);
        operationData.setRequestType(1);
        operationData.setDevice(this);

        return dispatchScheduleOperation(operationData, callback);
    }

    /**
     * Either returns true or throws WiSeException; it never returns false.
     */
    public boolean validateParameters(Context context, AdvancedOperationCallback callback)
    {
        checkNotNull(context);
        checkNotNull(callback);
        return true;
    }

    public int getLastResultCode()
    {
        return lastResultCode;
    }

    public void setLastResultCode(int errorCode)
    {
        this.lastResultCode = errorCode;
    }




    public boolean isActive()
    {
        return active;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Public so callers can prime the shared context before protected entry points such as
     * executeDeviceOperation, which read it without setting it.
     */
    public void setContext(Context context)
    {

        this.context 	= 	context;
    }
    public void setParentDevice(WiSeMeshDevice parentDevice)
    {
        this.parentDevice = parentDevice;
    }

    public WiSeMeshDevice getParentDevice()
    {
        return parentDevice;
    }

    public void setDeviceName(String device)
    {
        this.deviceName = device;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setChildDevices(List<WiSeMeshDevice> childDevice)
    {
        this.childDevices= childDevice;
    }

    public List<WiSeMeshDevice> getChildDevices()
    {
        return childDevices;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Exactly 16 bytes: null or any other length throws WiSeException and leaves the old key. The
     * array is kept as given, so later changes by the caller show through.
     */
    public void setPairingKey(byte[] key)
    {
        if(key == null || key.length != 16)
        {
            throw new WiSeException("Pairing key should not be null and must be 16 bytes  !!!");
        }
        pairingKey = key;
    }

    /**
     * Returns true or throws WiSeException; callers use it for the throw and ignore the value.
     */
    public boolean checkNotNull(Object obj)
    {
        if(obj == null)
        {
            throw new WiSeException("Parameter should not be null.");
        }
        return true;

    }

    /**
     * Writes obj with Java object serialization into an in-memory buffer; obj must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    private  byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }
    public   int getFeedbackTime()
    {
        return feedbackTime;
    }


    /**
     * Accepts 80 to 250 inclusive: 79 and 251 throw WiSeException, while 80 goes through. The
     * value is then stored and sent with opcode 304.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public OperationResult operateWithFeedbackTime(Context context,int feedbackTime,  DeviceOperationCallback deviceOperationCallBack)
    {
        if(feedbackTime < 80 || feedbackTime > 250)
        {
            throw new WiSeException("Invalid feed back time. It should be an integer in between 80-250");
        }

        return dispatchConfigOperation(context,feedbackTime, deviceOperationCallBack );

    }

    /**
     * Stores the feedback time first, then runs the initialisation, null, Location, validity and
     * Bluetooth gates before sending opcode 304 with no sensor; the time is not passed to the
     * handler separately, only through this device's field.
     */
    private <T> OperationResult dispatchConfigOperation(Context context,  int feedbackTime, T callback)
    {
        setFeedbackTime(feedbackTime);

        OperationResult operationResult = new OperationResult();

        if(WiseConnect.isInitialized()){

            if(callback != null  && context!=null)
            {
                if(!LocationChecker.isLocationEnabled(context))
                {
                    operationResult.setMessage("Please enable Location, and retry performed operation.");
                    operationResult.setCode(20006);
                    return operationResult;
                }

                this.context 		= context;
                OperationResult netResult = validateDevice();

                BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

                if(netResult.getCode()!=0)
                {
                    operationResult.setCode(3004);
                    operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
                }
                else if(deviceRegistration.ensureEnabled())
                {
                    DeviceOperationHandler operationHanlder	= new DeviceOperationHandler(this.context,getNetworkInfo());
                    return operationHanlder.sendOperation(  null,this, 304 , callback );
                }
                else
                {
                    operationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    operationResult.setCode(1000);
                }
            }
            else
            {
                if(context == null)
                {
                    throw new NullPointerException("Context null... Context null");
                }
                else
                {
                    throw new NullPointerException("Please pass a valid WiSeDeviceConfigurationCallback ");
                }

            }

        }else
        {
            operationResult.setCode(100);
            operationResult.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return operationResult;

    }

    public void setFeedbackTime(int feedbackTime)
    {
        if(feedbackTime < 85  && feedbackTime > 200)
        {
            throw new IllegalArgumentException("Invalid feed back time. Should be in between 85 to 200");
        }
        this.feedbackTime = feedbackTime;
    }



    /**
     * Used for internal operations; values above 0xFFFF wrap back to 1.
     * @param vSeNumber
     */
    public void setSequenceNumber(long vSeNumber)
    {

        // Only the upper bound is enforced: 0xFFFF stays 0xFFFF and 0x10000 becomes 1, while 0 or
        // a negative value is stored unchanged.
        if( vSeNumber > 0xFFFF)
        {
            vSeNumber  = 1;
        }

        this.sequenceNumber = vSeNumber;
    }


    /**
     * The narrowing to int is lossless for anything setSequenceNumber stored, since that stays at
     * or below 0xFFFF; the value is logged on every call.
     */
    public int getSequenceNumber()
    {
        Logger.d(TAG, "Sequence Number >>"+sequenceNumber );

        return (int) sequenceNumber;
    }


    public void setMacAddress(byte[] macAddress)
    {
        this.macAddress = macAddress;
    }


    public byte[] getPairingKey()
    {
        return pairingKey;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }


    /**
     * Opcode 5 query through queryDeviceConfiguration.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized <T> OperationResult performBleDeviceOperation(Context context, T callback)
    {

        return queryDeviceConfiguration( context,  callback);
    }

    /**
     * Opcode 4 through configureDevice.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public synchronized OperationResult configureDeviceSettings(Context context, DeviceOperationCallback callback)
    {

        return configureDevice( context,  callback);
    }

    /**
     * Delegates to DeviceValidator, where code 0 means valid; the sending paths above check it
     * before they touch Bluetooth.
     */
    public  OperationResult 	validateDevice(){
        return DeviceValidator.validateDevice(this);

    }


    /**
     * Starts an advanced status scan at the given stage: 111 from startAdvancedScanDefault and 113
     * from startAdvancedScanExtended. The returned code is the handler's own, while the message
     * says started whatever that code is. No initialisation check is made here.
     */
    public synchronized OperationResult	startAdvancedScan(Context context,int stageValue,  AdvancedOperationCallback deviceOperationCallBack)
            throws IllegalArgumentException {

        OperationResult operationResult = new OperationResult();

        if( deviceOperationCallBack!=null    &&  context != null )
        {

            if(!LocationChecker.isLocationEnabled(context))
            {
                String msg	=	"Please enable Location, and retry performed operation.";

                Logger.e(TAG, msg);
                operationResult.setCode(20006);
                operationResult.setMessage(msg);

                return operationResult;
            }

            this.context = context;
            int errorCode = validateDevice().getCode();


            BluetoothAdvertisementUtility	deviceRegistration = new BluetoothAdvertisementUtility(this.context);

            if(errorCode ==0)
            {
                if (!deviceRegistration.ensureEnabled())
                {

                    String msg	=	"Please enable Bluetooth, and retry performed operation.";

                    Logger.log(TAG, msg);

                    operationResult.setCode(1000);
                    operationResult.setMessage(msg);

                }
                else
                {

                    errorCode =	new DeviceOperationHandler(this.context,getNetworkInfo()).startAdvancedScan(WiSeMeshDevice.this,stageValue,deviceOperationCallBack);


                    operationResult.setMessage("Operation started !!!");
                    operationResult.setCode(errorCode);
                }

            }
            else
            {
                operationResult.setCode(3004);
                operationResult.setMessage("Invalid WiSe Device...Invalid WiSe Device...");
            }

        }
        else
        {
            if(context==null)
            {
                throw new NullPointerException("Context null... Context null");
            }
            else
            {
                throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
            }

        }

        return operationResult;
    }

    public synchronized OperationResult	startAdvancedScanDefault(Context context, AdvancedOperationCallback deviceOperationCallBack)
            throws IllegalArgumentException
    {
        return startAdvancedScan( context,111,deviceOperationCallBack);
    }

    public synchronized OperationResult	startAdvancedScanExtended(Context context, AdvancedOperationCallback deviceOperationCallBack)
            throws IllegalArgumentException
    {
        return startAdvancedScan( context,113,deviceOperationCallBack);
    }



    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Used for sdk's internal implementation
     * @param signalLevel
     */
    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }


    /**
     * A new six-byte array on each call, the same length the Parcel constructor accepts for a MAC.
     */
    public byte[] blankMacAddress()
    {
        return new byte[6];
    }

    /**
     * The device's node id in the mesh. The SDK keeps it in the device type slot: status replies
     * are matched against getDeviceType, and the app stores its category id there.
     */
    public int getMeshId()
    {
        return deviceType;
    }

    /**
     * The full sequence number; getSequenceNumber gives it narrowed to int.
     */
    public long getFullSequenceNumber()
    {
        return sequenceNumber;
    }

    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    public byte[] getMacAddress()
    {
        return macAddress;
    }

    /**
     * Fields of the app's cloud record read from a mesh device. The signature is the device's MAC
     * (WiSeDevice.toMeshDevice sets it from the stored signature); the SDK keeps no subnet, product,
     * model, group, preset or day id for a plain device, so those read 0.
     */
    public long getDeviceId()
    {
        return getMeshId();
    }

    public byte[] getRawSignature()
    {
        return macAddress;
    }

    public String getSignature()
    {
        return ByteStringCodec.bytesToString(macAddress);
    }

    /**
     * networkInfo is the inherited network setting. With none set the id reads 0; otherwise the
     * long id is narrowed to int, keeping its low 32 bits.
     */
    public int getNetworkId()
    {
        return networkInfo == null ? 0 : (int) networkInfo.getNetworkId();
    }

    public int getSubnetId()
    {
        return 0;
    }

    public int getProductId()
    {
        return 0;
    }

    public int getVendorId()
    {
        return 0;
    }

    public int getModelId()
    {
        return 0;
    }

    public int getGroupId()
    {
        return 0;
    }

    public long getPresetId()
    {
        return 0;
    }

    public int getDayId()
    {
        return 0;
    }

    /**
     * The firmware version travels in the device name slot (see WiSeDevice.toMeshDevice).
     */
    public String getFirmwareVersion()
    {
        return deviceName;
    }

    /**
     * Overwrites deviceName, so this setter and setDeviceName replace each other's value.
     */
    public void setFirmwareVersion(String firmwareVersion)
    {
        this.deviceName = firmwareVersion;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getHardwareVersion()
    {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion)
    {
        this.hardwareVersion = hardwareVersion;
    }

    public int getSecurityCode()
    {
        return securityCode;
    }

    public void setSecurityCode(int securityCode)
    {
        this.securityCode = securityCode;
    }

    public long getConnectedHandle()
    {
        return connectedHandle;
    }

    public void setConnectedHandle(long connectedHandle)
    {
        this.connectedHandle = connectedHandle;
    }

}
