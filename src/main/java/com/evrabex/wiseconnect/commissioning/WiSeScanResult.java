/*
 * Holds one scanned Bluetooth LE device (address, advertisement bytes, type id, mesh and
 * configuration data) and drives its connection and commissioning through a
 * WiSeSecuredPairingService, while Parcelable lets the record cross component boundaries. The
 * expected order is connectToDevice first, which starts the service with the MAC address and UUID;
 * then gatt must be supplied through setGatt before pairWiSeDevice, pairWiSeDeviceWithList,
 * commissionBridgeDevice, startSsidScan or toggleTestMode can get past their checks. Each of these
 * operations first calls initializeSdk, which replaces the static context shared by all instances
 * and builds a fresh pairing service and scanner. Failures come back as an OperationResult code
 * and are also passed to the given listener, except in prepareCommissioning and connectToDevice,
 * which only return the code.
 */
package com.evrabex.wiseconnect.commissioning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.bridge.BridgeCommissioningData;
import com.evrabex.wiseconnect.ble.WiSeSecuredPairingService;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.model.WiSeSdkException;
import com.evrabex.wiseconnect.scan.BleScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WiSeScanResult implements Parcelable {
    /**
     * Shared by every instance and overwritten by each initializeSdk and startSsidScan call.
     * pairSecured and toggleTestMode reuse whatever was stored last; if nothing was stored yet,
     * initializeSdk(null) fails at ctx.getSystemService with a NullPointerException.
     */
    static Context context;
    private static final String TAG = "WiSe SDK : WiSeScanResult";
    /**
     * Rebuilds an instance through the Parcel constructor, so that constructor's read order must
     * stay in step with writeToParcel.
     */
    public static final Creator<WiSeScanResult> CREATOR = new Creator<WiSeScanResult>() {
        @Override
        public WiSeScanResult createFromParcel(Parcel in) {
            return new WiSeScanResult(in);
        }

        @Override
        public WiSeScanResult[] newArray(int size) {
            return new WiSeScanResult[size];
        }
    };
    /**
     * Not reassigned anywhere in this class; each pairing start passes it to setFeedbackTime just
     * before the pairing call.
     */
    private static int pairingMode = StatusConstants.DEFAULT_PAIRING_MODE;
    /**
     * Created by initializeSdk and used only for isBluetoothEnabled, so it is null on a fresh or
     * unparcelled instance until some operation has run.
     */
    BleScanner bleScanner;
    /**
     * Created lazily by getBridgeData and reset to null by pairWiSeDevice for non-bridge types; it
     * is not parcelled.
     */
    BridgeCommissioningData bridgeData;
    WiSeMeshGroup meshGroup;
    WiSeMeshTag meshTag;
    WiSeMeshMotherTag motherTag;
    WiSeDeviceConfigurationSettings deviceConfigurationSettings;
    long firstSeenTime;
    long lastSeenTime;
    long pairedTime;
    /**
     * Starts at 1 in both constructors and is parcelled; getSequenceNumber logs it on every read.
     */
    int sequenceNumber;
    public String name;
    public String uuid;
    public boolean secured;
    public String model;
    public String label;
    public int rssi;
    /**
     * Drives routing: 2018 goes to commissionPlainDevice, bridge-range types and 1505 go to the
     * bridge path, and -1 fails validation with code 3002.
     */
    public int deviceTypeId;
    public int nodeId;
    /**
     * deviceStatus and pairingStatus both start at 0 and are only changed through their setters or
     * by unparcelling.
     */
    protected int deviceStatus;
    protected int pairingStatus;
    /**
     * connectToDevice reads its address without a null check, so it must be set before connecting.
     */
    public BluetoothDevice bluetoothDevice;
    public byte[] advertisementData;
    /**
     * A non-null value is what isConnected and the pairing checks treat as connected. It is
     * assigned only through setGatt and is not parcelled, so an unparcelled copy starts with null.
     */
    public BluetoothGatt gatt;
    public String secret;
    /**
     * Starts as an empty HashMap and getKeys hands out this same map; it is not written to the
     * parcel.
     */
    Map<Long, byte[]> keys;
    /**
     * When null, getNetworkInfo falls back to the global WiseConnect info; initializeSdk then
     * copies that fallback into this field.
     */
    protected WiseNetworkInfo networkInfo;
    /**
     * Replaced by a new service on every initializeSdk call, so listeners and scan results set on
     * an older service do not carry over.
     */
    private WiSeSecuredPairingService pairingService;
    /**
     * Starts at 2 and is switched between 1 and 2 by toggleTestMode; it is written last in the
     * parcel.
     */
    int testMode;

    /**
     * Sets the same defaults that the Parcel constructor sets first; the two blocks must stay
     * identical.
     */
    public WiSeScanResult() {
        deviceStatus = 0;
        pairingStatus = 0;
        deviceConfigurationSettings = new WiSeDeviceConfigurationSettings();
        keys = new HashMap<>();
        sequenceNumber = 1;
        testMode = 2;
    }

    /**
     * Applies the defaults first, then overwrites fields in exactly the order writeToParcel writes
     * them. A field read out of order shifts every later value. gatt, keys, bridgeData, the
     * service, the scanner and the three command fields are not restored.
     */
    protected WiSeScanResult(Parcel in) {
        deviceStatus = 0;
        pairingStatus = 0;
        deviceConfigurationSettings = new WiSeDeviceConfigurationSettings();
        keys = new HashMap<>();
        sequenceNumber = 1;
        testMode = 2;
        networkInfo = in.readParcelable(WiseNetworkInfo.class.getClassLoader());
        meshGroup = in.readParcelable(WiSeMeshGroup.class.getClassLoader());
        meshTag = in.readParcelable(WiSeMeshTag.class.getClassLoader());
        motherTag = in.readParcelable(WiSeMeshMotherTag.class.getClassLoader());
        deviceStatus = in.readInt();
        pairingStatus = in.readInt();
        // If a null settings object was written, readParcelable returns null here and replaces the
        // default created above.
        deviceConfigurationSettings = in.readParcelable(WiSeDeviceConfigurationSettings.class.getClassLoader());
        firstSeenTime = in.readLong();
        lastSeenTime = in.readLong();
        pairedTime = in.readLong();
        sequenceNumber = in.readInt();
        nodeId = in.readInt();
        name = in.readString();
        secret = in.readString();
        deviceTypeId = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        secured = in.readByte() != 0;
        label = in.readString();
        model = in.readString();
        uuid = in.readString();
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // Pairs with writeByteArray; a null array comes back as null.
        advertisementData = in.createByteArray();
        rssi = in.readInt();
        testMode=in.readInt();
    }

    /**
     * Validation shared by pairWiSeDeviceWithList. It returns code 0 when ready, or an error code
     * without calling the listener. The order is: network info, service setup, a null listener
     * (which throws WiSeException), Bluetooth enabled (1000), type and mesh id (3003 or 3002),
     * service present (1009), and gatt present (105).
     */
    private OperationResult prepareCommissioning(Context ctx, int newDeviceMeshId, CommissioningListener pairingListener) {
        OperationResult result = new OperationResult();
        // isNetworkInfoSet either returns true or throws WiSeException, so missing network info
        // ends in an exception, not a 107 result.
        if (!isNetworkInfoSet()) {
            result.setCode(107);
            result.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            return result;
        }
        // Must run before bleScanner and pairingService are used, since both are null until it has
        // run on this instance.
        initializeSdk(ctx);

        if (this == null || pairingListener == null) {
            if (this == null) {
                result.setCode(3001);
                result.setMessage("IMPORTANT : WiSeMeshDevice instance should not be null.");
            } else {
                throw new WiSeException("Invalid WiSeDeviceCommissioningCallback");
            }
            // Each failure branch passes the current gatt to forceCloseGatt before returning, so a
            // rejected call also hands the connection over for closing.
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            return result;
        }

        if (!bleScanner.isBluetoothEnabled()) {
            result.setCode(1000);
            result.setMessage("Please enable Bluetooth, and retry performed operation.");
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            return result;
        }

        // An invalid mesh id is reported before the type id. For example, with type -1 and mesh id
        // 5000 (outside 1 - 4096 per the message) the result is 3003; with type -1 and a valid id
        // it is 3002.
        if (deviceTypeId == -1 || !MeshIdValidator.isValidMeshId(newDeviceMeshId)) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (!MeshIdValidator.isValidMeshId(newDeviceMeshId)) {
                result.setCode(3003);
                result.setMessage("Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
            } else {
                result.setCode(3002);
                result.setMessage("WiSe device type id should not  -1 it should be an integer greater than 0");
            }
            return result;
        }
        if (pairingListener == null) {
            throw new IllegalArgumentException("Invalid WiSeDevicePairingCallBack.Please implement interface and pass that instance.");
        }
        if (pairingService == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(1009);
            result.setMessage("IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                    "Please Add these lines \n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");
            return result;
        }
        // The listener is registered before the gatt check, so it stays set on the service even
        // when 105 is returned.
        pairingService.setPairingListener(pairingListener);
        if (gatt == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("Device not connected ... please try to connect to device and try agian...please call connectToDevice(Context ctx,WiSeDeviceCommissioningCallBack cb) before calling this method.");
            return result;
        }
        result.setCode(0);
        result.setMessage("pairing validation success");
        return result;
    }

    /**
     * Handles type 2018 with no network, Bluetooth or connection checks. It builds a vendor device
     * from the type id, UUID and model and calls onCommissioningStarted synchronously. A null
     * callback throws NullPointerException here.
     */
    private OperationResult commissionPlainDevice(CommissioningListener pairingCallback) {
        WiSeVendorDevice vendorDevice = new WiSeVendorDevice();
        vendorDevice.setDeviceTypeId(getDeviceTypeId());
        vendorDevice.setUuid(getUuid());
        vendorDevice.setModel(getModel());
        pairingCallback.onCommissioningStarted(this, vendorDevice);
        OperationResult result = new OperationResult();
        result.setCode(0);
        result.setMessage("Device commissioning started.");
        return result;
    }

    /**
     * Stores ctx in the static field, so the last caller's context is shared by all instances. It
     * copies the resolved network info into the instance field, which pins any global fallback to
     * this instance from then on. It then builds a new pairing service from the system Bluetooth
     * adapter and a new scanner.
     */
    private void initializeSdk(Context ctx) {
        context = ctx;
        networkInfo = getNetworkInfo();
        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        pairingService = new WiSeSecuredPairingService(ctx, bluetoothAdapter);
        if (networkInfo != null) {
            Logger.info(TAG, "WiSe Network Info ::::::::: " + networkInfo.getNetworkId());
        } else {
            // Only reached when both the instance and the global network info are null; it logs
            // the null value.
            Logger.error(TAG, "WiSe Network Info ::::::::: " + networkInfo);
        }
        bleScanner = new BleScanner(ctx);
    }

    /**
     * Returns true or throws; it has no false path, so callers never see a false result from it.
     */
    private boolean isNetworkInfoSet() {
        if (getNetworkInfo() == null) {
            throw new WiSeException("Set network information. Call WiSeScanResult#setNetworkInfo(WiseNetworkInfo)");
        } else {
            return true;
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public byte[] getAdvertisementData() {
        return advertisementData;
    }

    /**
     * Prefers the instance value; otherwise it returns the global WiseConnect info, which may
     * itself be null.
     */
    public WiseNetworkInfo getNetworkInfo() {
        if (networkInfo == null) {
            return WiseConnect.getNetworkInfo();
        } else {
            return networkInfo;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSecured() {
        return secured;
    }

    public String getModel() {
        return model;
    }

    public String getLabel() {
        return label;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    @Deprecated
    public int getDeviceTypeIdLegacy() {
        return deviceTypeId;
    }

    public int getNodeId() {
        return nodeId;
    }

    /**
     * Never returns null: the first call creates an empty BridgeCommissioningData and later calls
     * return that same object until setBridgeData replaces it.
     */
    public BridgeCommissioningData getBridgeData() {
        if (bridgeData == null) {
            bridgeData = new BridgeCommissioningData();
        }
        return bridgeData;
    }

    /**
     * this method is being used to force disconnect the gatt connection.
     */
    public int pair() {
        // Identical to pairSecured; it starts no pairing of its own.
        return this.pairSecured();
    }

    /**
     * this method is being used to force disconnect the gatt connection.
     */
    public int pairSecured() {
        // Uses the static context from an earlier call. It returns 999 if no service exists and
        // otherwise 0 after passing gatt, which may be null, to forceCloseGatt.
        initializeSdk(context);
        if (pairingService != null) {
            pairingService.forceCloseGatt(gatt);
        } else {
            return 999;
        }
        return 0;
    }

    /**
     * Only checks whether a gatt has been supplied through setGatt; it does not query the link
     * state.
     */
    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * Routes by device type. Type 2018 goes straight to commissionPlainDevice, bridge-range types
     * and 1505 go to commissionBridgeDevice, and all others get mesh pairing via
     * startPairingWithCommands. Every error after setup is passed to onCommissioningError as well
     * as returned. Code 0 means pairing was started, not finished; the outcome arrives through the
     * listener.
     */
    public OperationResult pairWiSeDevice(Context ctx, int newDeviceId, boolean sendEndCommand, byte[] deviceLabel, CommissioningListener pairingCallback) throws IllegalArgumentException {
        OperationResult result = new OperationResult();
        // Checked before network info and Bluetooth, so plain devices skip all validation below.
        if (getDeviceTypeId() == 2018) {
            return commissionPlainDevice(pairingCallback);
        }
        if (!isNetworkInfoSet()) {
            result.setCode(107);
            result.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            return result;
        }
        initializeSdk(ctx);

        // A null callback throws WiSeException here, so the later branches always have a callback
        // to notify.
        if (this == null || pairingCallback == null) {
            if (this == null) {
                result.setCode(3001);
                result.setMessage("IMPORTANT : WiSeMeshDevice instance should not be null.");
            } else {
                throw new WiSeException("Invalid WiSeDeviceCommissioningCallback");
            }
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }

        if (!bleScanner.isBluetoothEnabled()) {
            result.setCode(1000);
            result.setMessage("Please enable Bluetooth, and retry performed operation.");
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }

        // The deviceLabel argument doubles as the bridge network key. In mode 14 a key that is not
        // exactly 16 bytes fails with 20001. In any other mode a 16-byte key switches to mode 12
        // with encryption; anything else switches to mode 11 without it. For example, mode 0 with
        // an 8-byte label becomes mode 11, encrypted false, and the 8-byte array is still stored
        // as the key.
        if (DeviceTypes.isBridgeRangeType(deviceTypeId) || deviceTypeId == 1505) {
            BridgeCommissioningData bridgeData = getBridgeData();
            if (bridgeData == null) {
                throw new IllegalArgumentException("Set the bridge commissioning data before calling pairWiSeDevice(), scanResult#setBridgeCommissioningData(WiSeBridgeCommissioningData data)");
            }
            bridgeData.setDeviceId(newDeviceId);
            bridgeData.setReconfigure(sendEndCommand);
            int mode = bridgeData.getMode();
            boolean encrypt;
            if (mode == 14) {
                if (deviceLabel == null || deviceLabel.length != 16) {
                    result.setCode(20001);
                    result.setMessage("Invalid bridge network key for reconfiguration");
                    if (pairingService != null) {
                        pairingService.forceCloseGatt(getGatt());
                    }
                    if (pairingCallback != null) {
                        pairingCallback.onCommissioningError(this, result.getError());
                    }
                    return result;
                }
                encrypt = true;
            } else {
                if (deviceLabel == null || deviceLabel.length != 16) {
                    encrypt = false;
                    bridgeData.setMode(11);
                } else {
                    bridgeData.setMode(12);
                    encrypt = true;
                }
            }
            bridgeData.setEncrypted(encrypt);
            bridgeData.setNetworkKey(deviceLabel);
            // commissionBridgeDevice repeats the network check and initializeSdk, so the service
            // and scanner built above are replaced before the bridge start.
            return commissionBridgeDevice(ctx, bridgeData, pairingCallback);
        } else {
            // Clearing here means a later getBridgeData call on a non-bridge device starts from a
            // fresh object.
            setBridgeData(null);
        }

        // Mesh id validation for bridges happens later, in commissionBridgeDevice on
        // data.getMeshId(); this check only covers the mesh path.
        if (deviceTypeId == -1 || !MeshIdValidator.isValidMeshId(newDeviceId)) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (!MeshIdValidator.isValidMeshId(newDeviceId)) {
                result.setCode(3003);
                result.setMessage("Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
            } else {
                result.setCode(3002);
                result.setMessage("WiSe device type id should not  -1 it should be an integer greater than 0");
            }
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }
        if (pairingCallback == null) {
            throw new IllegalArgumentException("Invalid WiSeDevicePairingCallBack.Please implement interface and pass that instance.");
        }
        if (pairingService == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(1009);
            result.setMessage("IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                    "Please Add these lines \n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }
        // The listener is registered before the gatt check, as in prepareCommissioning, so it
        // stays set on the service after a 105 failure.
        pairingService.setPairingListener(pairingCallback);
        if (gatt == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("Device not connected ... please try to connect to device and try agian...please call connectToDevice(Context ctx,WiSeDeviceCommissioningCallBack cb) before calling this method.");
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }
        // The feedback time must be set before the start call so this pairing uses the current
        // pairingMode.
        pairingService.setFeedbackTime(pairingMode);
        pairingService.startPairingWithCommands(newDeviceId, this, gatt, sendEndCommand, deviceLabel);
        result.setCode(0);
        result.setMessage("pairing   called.");
        return result;
    }

    public OperationResult pairWiSeDeviceWithList(Context ctx, int newDeviceId,
                                                  boolean sendEndCommand, byte[] networkKey, ArrayList<CommandFrame> commands,
                                                  CommissioningListener pairingCallback) throws IllegalArgumentException {
        // prepareCommissioning reports errors only through the result, so the error callback is
        // raised here. Unlike pairWiSeDevice, this path has no plain-device or bridge routing.
        OperationResult result = prepareCommissioning(ctx, newDeviceId, pairingCallback);
        // prepareCommissioning does not call the listener, so any non-zero code is forwarded to
        // onCommissioningError in the else branch.
        if (result != null && result.getCode()==0) {
            pairingService.setFeedbackTime(pairingMode);
            // Same start as pairWiSeDevice, but the caller's command frame list is sent along with
            // the key.
            pairingService.startPairingWithList(newDeviceId, this, gatt, sendEndCommand, networkKey, commands);
            result.setCode(0);
            result.setMessage("pairing   called.");
            return result;
        } else {
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }
    }

    /**
     * Same as pairWiSeDevice with sendEndCommand false; the key travels in the deviceLabel slot,
     * so for bridge types it selects the mode described there.
     */
    public OperationResult pairWiSeDeviceWithKey(Context ctx, int newDeviceId, byte[] networkKey, CommissioningListener pairingCallback) throws IllegalArgumentException {
        return this.pairWiSeDevice(ctx, newDeviceId, false, networkKey, pairingCallback);
    }

    /**
     * Can be called directly or from pairWiSeDevice's bridge branch. Unlike the mesh path, a
     * missing service throws WiSeSdkException instead of returning 1009. A null data argument
     * throws NullPointerException at getStatus.
     */
    public OperationResult commissionBridgeDevice(Context ctx, final BridgeCommissioningData data, final CommissioningListener pairingCallback) {
        OperationResult result = new OperationResult();
        if (!isNetworkInfoSet()) {
            result.setCode(107);
            result.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            return result;
        }
        initializeSdk(ctx);

        // Any non-zero status on the data is rejected with 20001 before Bluetooth or connection
        // are checked.
        if (data.getStatus() != 0) {
            result.setCode(20001);
            result.setMessage("Invalid bridge commissioning data");
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }

        if (this == null || pairingCallback == null) {
            if (this == null) {
                if (pairingService != null) {
                    pairingService.forceCloseGatt(getGatt());
                }
                result.setCode(3001);
                result.setMessage("IMPORTANT : WiSeMeshDevice instance should not be null.");
                if (pairingCallback != null) {
                    pairingCallback.onCommissioningError(this, result.getError());
                }
            } else {
                throw new WiSeException("WiSeDeviceCommissioningCallback should not be null.");
            }
            return result;
        }

        if (!bleScanner.isBluetoothEnabled()) {
            result.setCode(1000);
            result.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }

        // The mesh id comes from data.getMeshId(), not from a separate argument, and an invalid id
        // takes precedence over a -1 type id.
        if (deviceTypeId == -1 || !MeshIdValidator.isValidMeshId(data.getMeshId())) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            if (!MeshIdValidator.isValidMeshId(data.getMeshId())) {
                result.setCode(3003);
                result.setMessage("Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
                if (pairingCallback != null) {
                    pairingCallback.onCommissioningError(this, result.getError());
                }
            } else {
                result.setCode(3002);
                result.setMessage("WiSe device type id should not  -1 it should be an integer greater than 0");
                if (pairingCallback != null) {
                    pairingCallback.onCommissioningError(this, result.getError());
                }
            }
            return result;
        }
        if (pairingCallback == null) {
            throw new IllegalArgumentException("Invalid WiSeDeviceCommissioningCallback.Please implement interface and pass that instance.");
        }
        if (pairingService == null) {
            throw new WiSeSdkException("IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                    "Please Add these lines \n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n" +
                    "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");
        }
        pairingService.setPairingListener(pairingCallback);
        // The returned message is short, while the longer hint about connectToDevice goes only to
        // the log.
        if (gatt == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("Device disconnected");
            Logger.error(TAG, "Device not connected, please call connectToDevice(Context ctx,WiSeDeviceCommissioningCallBack cb) before calling this method.");
            if (pairingCallback != null) {
                pairingCallback.onCommissioningError(this, result.getError());
            }
            return result;
        }
        pairingService.setFeedbackTime(pairingMode);
        // Starts bridge commissioning with the data object as configured by the caller or by
        // pairWiSeDevice.
        pairingService.startPairingWithCommandsAlt(this, data, pairingCallback);
        result.setCode(0);
        result.setMessage("Bridge commissioning   started.");
        return result;
    }

    /**
     * Checks the UUID and MAC, then registers this instance and the listener on the fresh service
     * and starts the service through an Intent carrying macAddress and uuid extras. Code 0 means
     * the service was started; gatt is not set here. A missing UUID (2001) is reported before a
     * missing MAC (2002). A malformed address such as lowercase "00:11:22:33:aa:bb" fails
     * checkBluetoothAddress and gives 2003.
     */
    @RequiresPermission(allOf = "android.permission.BLUETOOTH_ADMIN")
    public OperationResult connectToDevice(Context ctx, CommissioningListener commissioningCallback) throws IllegalArgumentException {
        OperationResult result=new OperationResult();
        if (!isNetworkInfoSet()) {
            result.setCode(107);
            result.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
            return result;
        }
        initializeSdk(ctx);
        if (this != null) {
            // bluetoothDevice is dereferenced without a check, so a null device throws
            // NullPointerException before any result is built.
            final String macAddress = bluetoothDevice.getAddress();
            String uuid = this.uuid;
            if (uuid == null || macAddress == null) {
                if (uuid == null) {
                    result.setCode(2001);
                    result.setMessage("WiSe Device UUID should not be Null");
                } else if (macAddress == null) {
                    result.setCode(2002);
                    result.setMessage("Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
                } else {
                    result.setCode(505);
                    result.setMessage("Unknown error .....");
                }
            } else if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                if (bleScanner.isBluetoothEnabled()) {
                    if (pairingService == null) {
                        throw new WiSeSdkException("IMPORTANT :  Did you forget to declare  Bluetooth Admin permission in AndroidManifest.xml\n" +
                                "Please Add these lines \n" +
                                "<uses-permission android:name=\"android.permission.BLUETOOTH\" />\n" +
                                "<uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />");
                    }
                    if (commissioningCallback == null) {
                        throw new IllegalArgumentException("Invalid WiSeDeviceCommissioningCallback.Please implement interface and pass that instance.");
                    }
                    pairingService.setScanResult(this);
                    pairingService.setPairingListener(commissioningCallback);
                    Intent intent = new Intent(ctx, pairingService.getClass());
                    intent.putExtra("macAddress", macAddress);
                    intent.putExtra("uuid", uuid);
                    // startService returns null when the service component cannot be found, which
                    // is turned into an exception instead of a result code.
                    if (ctx.startService(intent) == null) {
                        throw new WiSeSdkException("IMPORTANT: Did you forget to declare the service class in AndroidManifest.xml ?\n" +
                                "please add \n" +
                                "<service android:name=\"com.evrabex.wiseconnect.ble.WiSeSecuredPairingService\" />");
                    }
                    result.setCode(0);
                    result.setMessage("Connecting to device...");
                } else {
                    result.setCode(1000);
                    result.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
                }
            } else {
                result.setCode(2003);
                result.setMessage("Invalid Bluetooth MacAddress : Bluetooth hardware addresses must be upper case, in a format such as \"00:11:22:33:AA:BB\".");
            }
        } else {
            result.setCode(3001);
            result.setMessage("IMPORTANT : WiSeMeshDevice instance should not be null.");
        }
        return result;
    }

    /**
     * Stores ctx in the static field directly, then initializes. It does not check network info.
     * Errors go to onConfigResult, and networkkey and connectionTimeOutSec are passed on
     * unchecked.
     */
    public OperationResult startSsidScan(Context ctx, byte[] networkkey, int connectionTimeOutSec, final ScanResultListener onTest) {
        context = ctx;
        OperationResult result = new OperationResult();
        initializeSdk(context);

        if (!bleScanner.isBluetoothEnabled()) {
            result.setCode(1000);
            result.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
            if (onTest != null) {
                onTest.onConfigResult(this, result.getError());
            }
            return result;
        }
        // A service always exists after initializeSdk, so this branch is decided by gatt.
        if (gatt == null || pairingService == null) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("Device not connected, please call connectToDevice(Context ctx,WiSeDeviceCommissioningCallBack cb) before calling this method.");
            if (onTest != null) {
                onTest.onConfigResult(this, result.getError());
            }
            return result;
        }


        // Only bridge-range types may scan. Other types get code 105, the same code as not
        // connected, so callers must read the message to tell the two apart.
        if (!DeviceTypes.isBridgeRangeType(deviceTypeId)) {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("This operation not supported for non bridge devices.");
            if (onTest != null) {
                onTest.onConfigResult(this, result.getError());
            }
            return result;
        }

        Logger.info(TAG, "ON TEST CALLED");
        pairingService.startSsidScan(this, networkkey, connectionTimeOutSec, onTest);
        result.setCode(0);
        result.setMessage("SSID Scan Started.");
        return result;
    }

    /**
     * toggles the test mode between 1 and 2 and sends it to the connected device
     */
    public OperationResult toggleTestMode(CommissioningListener onTest, byte[] networkKey) {
        // Uses the static context from an earlier call, and errors go to onTestError.
        OperationResult result = new OperationResult();
        initializeSdk(context);

        if (!bleScanner.isBluetoothEnabled()) {
            result.setCode(1000);
            result.setMessage("Bluetooth is not enabled. Please turn on Bluetooth");
            if (onTest != null) {
                onTest.onTestError(this, result.getError());
            }
            return result;
        }
        // The toggle happens after the Bluetooth check but before the gatt check, so a
        // not-connected call still flips the mode: from 2 it becomes 1 and returns 105, and the
        // next connected call sends 2.
        if (testMode == 1) {
            testMode = 2;
        } else {
            testMode = 1;
        }
        if (gatt != null) {
            if (pairingService != null) {
                Logger.info(TAG, "ON TEST CALLED");
            }
            // Sends the newly toggled testMode with the given key.
            pairingService.startSecuredPairing(this, testMode, networkKey, onTest);
            result.setCode(0);
            result.setMessage("Test   called.");
            return result;
        } else {
            if (pairingService != null) {
                pairingService.forceCloseGatt(getGatt());
            }
            result.setCode(105);
            result.setMessage("Device not connected, please call connectToDevice(Context ctx,WiSeDeviceCommissioningCallBack cb) before calling this method.");
            if (onTest != null) {
                onTest.onTestError(this, result.getError());
            }
        }
        return result;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Runs no validation. After initializing, it passes the current gatt, possibly null, to
     * startDeviceCommissioning, and the outcome arrives only through CommissioningCallback.
     */
    public void commissionDevice(Context context, byte[] networkKey, final CommissioningCallback callback) {
        initializeSdk(context);
        pairingService.startDeviceCommissioning(this, networkKey, callback,getGatt());
    }

    /**
     * Null is rejected, so once set the instance cannot be switched back to the global fallback
     * through this setter.
     */
    public void setNetworkInfo(WiseNetworkInfo networkInfo) {
        if (networkInfo == null) {
            throw new IllegalArgumentException("WiSeNetworkInfo should not be null !!!");
        }
        this.networkInfo = networkInfo;
    }

    public void setBridgeData(BridgeCommissioningData bridgeData) {
        this.bridgeData = bridgeData;
    }

    public void setDeviceConfigurationSettings(WiSeDeviceConfigurationSettings deviceConfigurationSettings) {
        this.deviceConfigurationSettings = deviceConfigurationSettings;
    }

    public void setMotherTag(WiSeMeshMotherTag motherTag) {
        this.motherTag = motherTag;
    }

    public void setMeshTag(WiSeMeshTag meshTag) {
        this.meshTag = meshTag;
    }

    public void setMeshGroup(WiSeMeshGroup meshGroup) {
        this.meshGroup = meshGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setPairedTime(long pairedTime) {
        this.pairedTime = pairedTime;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setAdvertisementData(byte[] advertisementData) {
        this.advertisementData = advertisementData;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public void setPairingStatus(int pairingStatus) {
        this.pairingStatus = pairingStatus;
    }

    public void setFirstSeenTime(long firstSeenTime) {
        this.firstSeenTime = firstSeenTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * The value set here decides the routing in pairWiSeDevice and whether startSsidScan is
     * allowed.
     */
    public void setDeviceTypeId(int deviceType) {
        deviceTypeId = deviceType;
    }

    /**
     * Same effect as setDeviceTypeId.
     */
    @Deprecated
    public void setDeviceTypeIdLegacy(int deviceType) {
        deviceTypeId = deviceType;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public long getPairedTime() {
        return pairedTime;
    }

    public WiSeMeshGroup getMeshGroup() {
        return meshGroup;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public long getFirstSeenTime() {
        return firstSeenTime;
    }

    /**
     * Returns the live map, so changes by the caller are seen by this instance.
     */
    public Map<Long, byte[]> getKeys() {
        return keys;
    }

    public WiSeDeviceConfigurationSettings getDeviceConfigurationSettings() {
        return deviceConfigurationSettings;
    }

    public int getPairingStatus() {
        return pairingStatus;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public WiSeMeshMotherTag getMotherTag() {
        return motherTag;
    }

    public WiSeMeshTag getMeshTag() {
        return meshTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order field for field; a new field
     * has to go at the same position in both. Objects that are not Parcelable, such as gatt and
     * keys, are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(networkInfo, flags);
        dest.writeParcelable(meshGroup, flags);
        dest.writeParcelable(meshTag, flags);
        dest.writeParcelable(motherTag, flags);
        dest.writeInt(deviceStatus);
        dest.writeInt(pairingStatus);
        dest.writeParcelable(deviceConfigurationSettings, flags);
        dest.writeLong(firstSeenTime);
        dest.writeLong(lastSeenTime);
        dest.writeLong(pairedTime);
        dest.writeInt(sequenceNumber);
        dest.writeInt(nodeId);
        dest.writeString(name);
        dest.writeString(secret);
        dest.writeInt(deviceTypeId);
        // One byte, 1 for true and 0 for false, read back as non-zero means true.
        dest.writeByte((byte) (secured ? 1 : 0));
        dest.writeString(label);
        dest.writeString(model);
        dest.writeString(uuid);
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeByteArray(advertisementData);
        dest.writeInt(rssi);
        dest.writeInt(testMode);
    }

    /**
     * Logs at debug level on every call, including reads made during pairing.
     */
    public int getSequenceNumber() {
        Logger.debug(TAG, "GET SEQUENCE NUMBER FOR PAIRING >> " + sequenceNumber);
        return sequenceNumber;
    }

    public String getName() {
        return name;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Callback type for commissionDevice, which reports either a status code or an AdvertiseError.
     */
    public interface CommissioningCallback {

        public void onFailure(int status, WiSeScanResult scanResult);

        public void onSuccess(WiSeScanResult scanResult, AdvertiseError advertiseError);

    }

    /**
     * The commissioning frames read these. No caller sets the time setting or the commission
     * command, so their frames are left out (0 means not set).
     */
    int timeSetting;
    int commandValue;
    /**
     * commandParameter is likewise never assigned in this class and is not parcelled, so it reads
     * 0 on every instance.
     */
    int commandParameter;

    public int getTimeSetting() {
        return timeSetting;
    }

    public int getCommandValue() {
        return commandValue;
    }

    public int getCommandParameter() {
        return commandParameter;
    }

    /** The device type id; a WiSeMeshDevice answers its mesh id here instead. */
    public int getDeviceType() {
        return deviceTypeId;
    }

    /**
     * Returns the same object as getDeviceConfigurationSettings.
     */
    public WiSeDeviceConfigurationSettings getConfigurationSettings() {
        return deviceConfigurationSettings;
    }

    /**
     * Returns the same object as getMeshGroup.
     */
    public WiSeMeshGroup getGroup() {
        return meshGroup;
    }

}
