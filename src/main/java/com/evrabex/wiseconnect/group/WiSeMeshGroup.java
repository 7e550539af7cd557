/*
 * Holds one mesh group's identity, sequence number and light, colour and fan settings, and sends
 * operations to the group over Bluetooth. Every runOperation overload goes through dispatch, which
 * accepts only a fixed list of op codes, packs the group into an OperationData whose ack flag
 * comes from enabled, and calls execute. execute checks the data with DeviceValidator, then BLE
 * status, then that Bluetooth is on, and only then resets AdvertiseState and starts a
 * GroupOperationHandler built with the network info stored by initialize. Each rejection is
 * reported both as a returned OperationResult and through whichever of GroupCallback or
 * StatusCallback was passed.
 */
package com.evrabex.wiseconnect.group;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.GroupOperationHandler;
import com.evrabex.wiseconnect.model.AddressUtils;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.BleMStatusChecker;
import com.evrabex.wiseconnect.model.ColorConverter;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.WiSeException;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

public class WiSeMeshGroup implements Parcelable {

    private final String logTag = "WiSeMeshGroup";
    /**
     * Set from the caller's context by every runOperation path before execute reads it for the BLE
     * status check, the Bluetooth helper and the operation handler.
     */
    protected Context context;
    private WiseNetworkInfo networkInfo;
    private int id;
    private String name;
    private long sequenceNumber;
    /**
     * Starts at -1, as does secondIndex, until a setter stores a value; OperationData passes index
     * on as one of the operation values.
     */
    private int index = -1;
    private int secondIndex = -1;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int brightness;
    private int warmLevel;
    private int coolLevel;
    private int dimLevel;
    /**
     * Kept within 0 to 100 by setLevel; OperationData passes it on with the other operation
     * values.
     */
    private int level;
    private int repeatCount;
    private int delay;
    private long interval;
    /**
     * dispatch copies this into each operation's ack-required flag; it is not written to the
     * parcel, so a group read back from a Parcel has it true.
     */
    private boolean enabled = true;
    /**
     * Taken from defaultTimeout when the object is built, so changing defaultTimeout later leaves
     * the timeout of existing groups unchanged.
     */
    private int timeout = defaultTimeout;
    private int flags = 0;

    /**
     * Static and mutable; in this class it is read only by the timeout field initializer.
     */
    public static int defaultTimeout = 1;

    public WiSeMeshGroup(int id, String name, long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        this.id = id;
        this.name = name;
    }

    public WiSeMeshGroup() {
    }

    public static int groupCount;

    @Deprecated
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    public int runOperation(Context context, int opCode, StatusCallback statusCallback) throws WiSeException {
        // Passes 0 as the attempt count and keeps only the status code of the result; on rejection
        // a StatusCallback receives the group and that same numeric code.
        return dispatch(context, opCode, 0, statusCallback).getStatusCode();
    }

    public int sendSensorMessageWithGroup(Context context, WiSeMeshSensor sensor, WiSeMeshGroup targetGroup, ArrayList<WiSeMeshDevice> deviceList, SensorListCallback sensorCallBack) throws IllegalArgumentException {
        // Builds a fresh GroupDeviceOperationManager per call with this group's network info, but
        // the group handed on is targetGroup rather than this one.
        return new GroupDeviceOperationManager(context, this.getNetworkInfo()).sendToMembers(sensor, targetGroup, deviceList, sensorCallBack);
    }

    public int sendSensorMessage(Context context, WiSeMeshSensor sensor, ArrayList<WiSeMeshDevice> deviceList, SensorListCallback sensorCallBack) throws IllegalArgumentException {
        // Same as above, except that this group itself is handed to sendToAll.
        return new GroupDeviceOperationManager(context, this.getNetworkInfo()).sendToAll(sensor, this, deviceList, sensorCallBack);
    }

    @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION"})
    public OperationResult runOperation(Context context, int OpCode, GroupCallback callback) {
        // Same path as the deprecated overload with attempt 0, but the whole OperationResult is
        // returned and rejections go to the GroupCallback.
        return dispatch(context, OpCode, 0, callback);
    }

    public OperationResult runOperation(Context context, int OpCode, int delay, GroupCallback callback) {
        this.setContext(context);
        // Both 0 and 255 are accepted, while 256 or -1 throws before anything is sent. The delay
        // is passed as dispatch's third argument, so it becomes the OperationData attempt count;
        // it is not stored through setDelay.
        if (delay >= 0 && delay <= 255) {
            return this.dispatch(context, OpCode, delay, callback);
        }
        throw new IllegalArgumentException("Operation delay time should be in between 1-255");
    }

    /**
     * The type parameter lets GroupCallback and StatusCallback share this path; the instanceof
     * checks choose how a rejection is reported, and a callback of neither type, or null, is not
     * called at all.
     */
    private <T> OperationResult dispatch(Context context, int OpCode, int attempt, T callback) throws WiSeException {
        this.setContext(context);
        // Only these operation codes are supported on groups.
        switch (OpCode) {
            case 10:
            case 11:
            case 75:
            case 114:
            case 115:
            case 116:
            case 119:
            case 120:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 500:
            case 501:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 523:
            case 524: {
                // A new OperationData is built on each call; its attempts value is the third
                // argument unchanged.
                OperationData data = new OperationData();
                data.setGroup(this);
                data.setOpCode(OpCode);
                data.setAttempts(attempt);
                // Ack is requested exactly when the group is enabled, so after setEnabled(false)
                // operations go out with ack-required false.
                data.setAckRequired(this.enabled);
                this.setContext(context);
                OperationResult operationResult = this.execute(data, callback);
                return operationResult;
            }

            default:

                // Any code outside the list, e.g. 12, is rejected with status 105 without touching
                // Bluetooth; GroupCallback gets the result's error and the op code, StatusCallback
                // the bare 105.
                OperationResult result = new OperationResult();
                result.setMessage("Operation not supported.");
                result.setStatusCode(105);
                if (callback instanceof GroupCallback) {
                    ((GroupCallback) callback).onGroupFeedback(this, result.getError(), OpCode);
                } else if (callback instanceof StatusCallback) {
                    ((StatusCallback) callback).onGroupStatus(this, 105);
                }
                return result;
        }
    }

    /**
     * A null info throws, whereas an invalid one only returns status 107; in the invalid case any
     * networkInfo stored earlier stays in place.
     */
    public OperationResult initialize(WiseNetworkInfo info) {
        OperationResult result = new OperationResult();
        if (info == null) {
            throw new WiSeException("WiseNetworkInfo should not be null. Check log for more information.");
        }

        if (MeshIdValidator.isValidNetworkInfo(info)) {
            this.networkInfo = info;
            result.setStatusCode(0);
            result.setMessage("WiseNetworkInfo initialized.");
        } else {
            result.setStatusCode(107);
            result.setMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
        }

        return result;
    }

    /**
     * Checks run in a fixed order and the first failure ends the call: DeviceValidator must return
     * 0 (else 105), the BLE status must be 0 (else 105), and Bluetooth must be enabled (else
     * 1000). context must already be set, which every runOperation path does first.
     */
    protected <T> OperationResult execute(OperationData operation, T callback) throws WiSeException {
        OperationResult validationResult = new OperationResult();
        if (operation == null) {
            throw new WiSeException("WiSeOperationData Should not be null");
        }

        int validationCode = DeviceValidator.validateOperation(operation);
        if (validationCode == 0) {
            Logger.debug("WiSeMeshGroup", "SEQUENCE NUMBER INPUT>>>" + operation.getGroup().getSequenceNumber());

            int statusCode = BleMStatusChecker.checkStatus(context);
            if (statusCode == 0) {
                // The helper is made per call from the stored context; when ensureEnabled returns
                // false the call ends with status 1000 and no operation is started.
                BluetoothAdvertisementUtility advertisementManager = new BluetoothAdvertisementUtility(context);
                if (!advertisementManager.ensureEnabled()) {
                    validationResult.setMessage("Please enable Bluetooth, and retry performed operation.");
                    validationResult.setStatusCode(1000);
                    if (callback instanceof GroupCallback) {
                        ((GroupCallback) callback).onGroupFeedback(operation.getGroup(), validationResult.getError(), operation.getOpCode());
                    } else if (callback instanceof StatusCallback) {
                        ((StatusCallback) callback).onGroupStatus(operation.getGroup(), 1000);
                    }
                    return validationResult;
                }

                // The shared advertising state is reset before a new handler starts the operation,
                // and the handler's result becomes this method's result.
                AdvertiseState.reset();
                GroupOperationHandler<T> opHandler = new GroupOperationHandler<T>(context, this.getNetworkInfo());
                return opHandler.startGroupOperation(operation, callback);
            } else {
                validationResult.setMessage("Ble status check failed.");
                validationResult.setStatusCode(105);
                if (callback instanceof GroupCallback) {
                    ((GroupCallback) callback).onGroupFeedback(operation.getGroup(), validationResult.getError(), operation.getOpCode());
                } else if (callback instanceof StatusCallback) {
                    ((StatusCallback) callback).onGroupStatus(operation.getGroup(), 105);
                }
                return validationResult;
            }
        } else {
            validationResult.setMessage("Invalid group operation data.");
            validationResult.setStatusCode(105);
            if (callback instanceof GroupCallback) {
                ((GroupCallback) callback).onGroupFeedback(operation.getGroup(), validationResult.getError(), operation.getOpCode());
            } else if (callback instanceof StatusCallback) {
                ((StatusCallback) callback).onGroupStatus(operation.getGroup(), 105);
            }
            return validationResult;
        }
    }

    /**
     * Stores red, then blue, then green, so a bad component leaves earlier ones stored: (10, 20,
     * 300) keeps red 10 and throws at blue, with green unchanged. The returned int is Color.rgb's
     * opaque packed colour.
     */
    public int setRgbColor(int red, int green, int blue) {
        this.setRed(red);
        this.setBlue(blue);
        this.setGreen(green);
        return Color.rgb(red, green, blue);
    }

    public void setDelay(int delay) throws WiSeException {
        // Both 0 and 255 pass; 256 throws and the old delay stays.
        if (delay < 0 || delay > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.delay = delay;
    }

    public void setSequenceNumber(long sequenceNumber) throws WiSeException {
        // For example 65535 is stored as is, 65536 becomes 1, and 0 throws.
        if (sequenceNumber < 1) {
            throw new WiSeException("Sequence number should be grater than 0");
        }
        // Values above the 16-bit range wrap back to 1.
        if (sequenceNumber > 65535) {
            this.sequenceNumber = 1;
        } else {
            this.sequenceNumber = sequenceNumber;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInterval(long interval) {
        // AddressUtils.normalize runs first and any negative result is stored as 0, so a value set
        // here is never below 0.
        long validInterval = AddressUtils.normalize(interval);
        if (validInterval < 0) {
            validInterval = 0;
        }
        this.interval = validInterval;
    }

    public long getInterval() {
        return this.interval;
    }

    public int getDelay() {
        return this.delay;
    }

    public void setDimLevel(int dimLevel) throws WiSeException {
        // Only values above 255 are rejected; warm level, cool level, index and second index use
        // the same one-sided check.
        if (dimLevel > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.dimLevel = dimLevel;
    }

    public int getDimLevel() {
        return this.dimLevel;
    }

    public void setWarmLevel(int warmLevel) throws WiSeException {
        if (warmLevel > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.warmLevel = warmLevel;
    }

    public int getCoolLevel() {
        return this.coolLevel;
    }

    public void setCoolLevel(int coolLevel) throws WiSeException {
        if (coolLevel > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.coolLevel = coolLevel;
    }

    public int getWarmLevel() {
        return this.warmLevel;
    }

    public void setRed(int red) throws WiSeException {
        // A value above 255 logs an error under logTag and throws, leaving the stored red
        // unchanged; green and blue behave the same way.
        if (red > 255) {
            Logger.e(logTag, "Invalid hex color input ....");
            throw new WiSeException("Invalid red color  value.");
        }
        this.red = red;
    }

    public int getRed() {
        return this.red;
    }

    public void setGreen(int green) throws WiSeException {
        if (green > 255) {
            Logger.e(logTag, "Invalid hex color input ....");
            throw new WiSeException("Invalid green color  value.");
        }
        this.green = green;
    }

    public int getGreen() {
        return this.green;
    }

    public void setBlue(int blue) throws WiSeException {
        if (blue > 255) {
            Logger.e(logTag, "Invalid hex color input ....");
            throw new WiSeException("Invalid blue color  value.");
        }
        this.blue = blue;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getRgb() {
        // Packs the stored components with full alpha; getHue and getSaturation both start from
        // this value.
        return Color.rgb(this.red, this.green, this.blue);
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public int setArgbColor(int argb) throws WiSeException {
        // Only the RGB channels are kept and the alpha of argb is dropped, e.g. 0x80FF0000 stores
        // 255, 0, 0 and returns 0xFFFF0000.
        return this.setRgbColor(Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    public float getHue() {
        int rgb = this.getRgb();
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        float[] rgbValue = ColorConverter.rgbToHsv(rgb);
        Color.RGBToHSV(r, g, b, new float[3]);
        // The value returned is ColorConverter.rgbToHsv's first element multiplied by 360.
        return rgbValue[0] * 360.0F;
    }

    public float getSaturation() {
        int rgb = this.getRgb();
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        float[] rgbValue = new float[3];
        Color.RGBToHSV(r, g, b, rgbValue);
        rgbValue = ColorConverter.rgbToHsv(rgb);
        // The value returned is ColorConverter.rgbToHsv's second element multiplied by 100, since
        // the array is replaced on the line before.
        return rgbValue[1] * 100.0F;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    public void setSecondIndex(int secondIndex) throws WiSeException {
        if (secondIndex > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.secondIndex = secondIndex;
    }

    public int getSecondIndex() {
        return this.secondIndex;
    }

    public void setIndex(int index) throws WiSeException {
        if (index > 255) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setRepeatCount(int repeatCount) {
        // Values of 1 or more are stored as 1.
        if (repeatCount >= 1) {
            repeatCount = 1;
        }

        // Zero and negative values are stored as given.
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setLevel(int level) {
        // Negatives become 35 and values over 100 become 100, e.g. -5 stores 35 and 150 stores
        // 100; 0 through 100 are kept.
        if (level < 0) {
            level = 35;
        }
        if (level > 100) {
            level = 100;
        }
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public WiseNetworkInfo getNetworkInfo() {
        return this.networkInfo;
    }

    public void setId(int id) throws WiSeException {
        // The accepted range is decided by MeshIdValidator.isValidGroupId; an invalid id throws
        // and the old id stays.
        if (!MeshIdValidator.isValidGroupId(id)) {
            throw new WiSeException("should be an integer value in between 1-4096");
        }
        this.id = id;
    }

    @Deprecated
    public void setLegacyId(int id) throws WiSeException {
        // Uses the same validator as setId and writes the same id field, so the legacy id and the
        // current id are one value.
        if (!MeshIdValidator.isValidGroupId(id)) {
            throw new WiSeException("should be an integer value in between 0-255");
        }
        this.id = id;
    }

    @Deprecated
    public int getLegacyId() {
        return this.id;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    private WiSeMeshGroup(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
        // needs the same change on both sides. context and enabled are not in the parcel, so the
        // copy has a null context until runOperation sets one and enabled back at true.
        this.id = in.readInt();
        this.name = in.readString();
        this.sequenceNumber = in.readLong();
        this.networkInfo = in.readParcelable(WiseNetworkInfo.class.getClassLoader());
        this.red = in.readInt();
        this.green = in.readInt();
        this.blue = in.readInt();
        this.secondIndex = in.readInt();
        this.index = in.readInt();
        this.brightness = in.readInt();
        this.warmLevel = in.readInt();
        this.coolLevel = in.readInt();
        this.dimLevel = in.readInt();
        this.delay = in.readInt();
        this.repeatCount = in.readInt();
        this.level = in.readInt();
        this.interval = in.readLong();
        this.timeout = in.readInt();
        this.flags = in.readInt();
    }

    /**
     * Required by Parcelable; rebuilds groups through the private Parcel constructor.
     */
    public static final Creator<WiSeMeshGroup> CREATOR = new Creator<WiSeMeshGroup>() {

        public WiSeMeshGroup createFromParcel(Parcel in) {
            return new WiSeMeshGroup(in);
        }

        public WiSeMeshGroup[] newArray(int size) {
            return new WiSeMeshGroup[size];
        }
    };

    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.sequenceNumber);
        // A null networkInfo is written with flags 0; otherwise its own describeContents supplies
        // the flags.
        int networkDataFlags = 0;
        if (this.networkInfo != null) {
            networkDataFlags = this.networkInfo.describeContents();
        }

        dest.writeParcelable(this.networkInfo, networkDataFlags);
        dest.writeInt(this.red);
        dest.writeInt(this.green);
        dest.writeInt(this.blue);
        dest.writeInt(this.secondIndex);
        dest.writeInt(this.index);
        dest.writeInt(this.brightness);
        dest.writeInt(this.warmLevel);
        dest.writeInt(this.coolLevel);
        dest.writeInt(this.dimLevel);
        dest.writeInt(this.delay);
        dest.writeInt(this.repeatCount);
        dest.writeInt(this.level);
        dest.writeLong(this.interval);
        dest.writeInt(this.timeout);
        dest.writeInt(this.flags);
    }

    public void setTimeout(int timeout) {
        // Stored as given with no range check, and carried through the parcel.
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return this.flags;
    }

    public OperationResult verify() {
        // Wraps DeviceValidator.validateGroup's code in a result; unlike execute, nothing is sent
        // and no callback runs.
        return new OperationResult(DeviceValidator.validateGroup(this), "Group validation");
    }
}
