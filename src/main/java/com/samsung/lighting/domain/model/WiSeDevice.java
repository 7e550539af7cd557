/*
 * Holds one lighting-mesh device as the app keeps it, and converts it between three forms: a cloud
 * record, the mesh SDK's configurable device object, and an Android Parcel. The cloud constructor
 * copies a CloudDevice, reads the network key from preferences, and merges signal, priority and
 * grouping data from the locally stored record with the same name. toMeshDevice builds the SDK
 * device for the stored type code and feeds each type's setters from the generic fields, so one
 * field such as brightness can mean speed, threshold or level depending on the type. toCloudDevice
 * runs toMeshDevice first and reads most values back from its result. PIR trigger settings also
 * travel as JSON through toJson and loadPirTriggers, and the parcel constructor must read fields
 * in the order writeToParcel writes them.
 */
package com.samsung.lighting.domain.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.CloudDeviceConfig;
import com.jaldevex.cloud.device.CloudPirTrigger;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.SensorConfigSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.devices.WiseDimmerSwitch;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshPIRTimer;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiSeDevice extends WiSeBaseModel implements Parcelable {
    public static final int DEFAULT_TYPE = 0;
    /**
     * Generic level routed by device type in toMeshDevice: brightness for lamps and tubes,
     * threshold for wind sensors, first PWM for dual-tone dimmers, intensity for micro sensors and
     * CCT tubes, and speed for ceiling fans.
     */
    private int brightness;
    /**
     * For PIR timer types the cloud constructor copies this into motionSensitivity; toMeshDevice
     * sends it to the SDK as the signal level.
     */
    private int channel;
    /**
     * -1 marks no colour chosen, and RGB-capable devices then get white. As an int, Color.rgb(255,
     * 255, 255) is 0xFFFFFFFF, which is also -1.
     */
    private int color = -1;
    /**
     * Sent to the SDK through setDeviceType and read back by toCloudDevice as the cloud device
     * category.
     */
    private int categoryId;
    /**
     * The only field equals compares.
     */
    private long deviceId;
    private int ownerGroup = 0;
    /**
     * Second level routed by type: tone level, white intensity, colour temperature, second PWM or
     * fan light intensity.
     */
    private int intensity;
    private long updateTime;
    private int dimLevel;
    private int colorTemp;
    private int deviceType;
    /**
     * Passed to the SDK as the sequence number; on cloud import the higher of the stored and cloud
     * values is kept.
     */
    private int signalStrength;
    /**
     * Text form of the MAC address; ByteStringCodec turns it into bytes for the SDK.
     */
    private String signature;
    private String modelName;
    private String hardwareVersion;
    private String name;
    private String statusText;
    private String firmwareVersion;
    /**
     * Stored in software_version; not parcelled.
     */
    private String softwareVersion;

    private String productName;
    private String uuid;
    private int sceneId;
    private int modelCode;
    private int sceneCount;
    private long ownerId;
    /**
     * Filled from the cloud last-seen time and written back as last-seen time by toCloudDevice.
     */
    private long organizationId;
    private int deviceState;
    /**
     * Base64 text; toMeshDevice decodes it only when it is non-empty.
     */
    private String networkKey;
    /**
     * Taken from the stored record on cloud import and sent to the SDK as the feedback time.
     */
    private int parentNodeId;
    /**
     * Device mode for V2 devices; toCloudDevice also copies it to the cloud record's mode.
     */
    private int mode;
    private int channelMode;
    private int inputType;
    private int hopCount;
    private int outputType;
    private int fadeTimeMs;
    private int maxLevel;
    private int minLevel;
    /**
     * Ceiling fans receive this as the light level.
     */
    private int fanMode;
    /**
     * Ceiling fans receive this as the direction.
     */
    private int fanSpeed;
    /**
     * Numeric text; toMeshDevice parses it into an int security code.
     */
    private String secCode = "0";
    /**
     * ledMode, ledState and lightMode reach the SDK only for devices passing the 1503 type-code
     * check, as timestamp, sensor type and device type.
     */
    private int ledMode = 0;
    private int ledState = 0;
    private int lightMode = 0;
    private long createdTime;
    /**
     * Sent as the sensor mode of the configuration settings, only for the 1503 type-code check.
     */
    private int flagA = 1;
    private int sceneIndex = 1;
    private int sensorTimeout = 0;
    /**
     * Sent as the version of the configuration settings.
     */
    private int sensorThreshold = 0;
    private String extraInfo1;
    private String extraInfo2;
    /**
     * Converted recursively by toMeshDevice and parcelled as a nested WiSeDevice.
     */
    private WiSeDevice parentDevice = null;
    private int warmth = 0;
    private int rgbMode = 0;
    private int cctMode = 0;
    /**
     * colorTempMax, colorTempMin, warmth and dimmingCurve go to the configuration settings as poll
     * interval, retry count, timeout and flags.
     */
    private int colorTempMin = 0;
    private int colorTempMax = 0;
    /**
     * Holds the cloud config's colour temperature step.
     */
    private int ambientLight = 0;
    /**
     * Holds the cloud device role; V2 devices receive it as the timeout.
     */
    private int fadeRate = 1;
    private int dimmingCurve = 0;
    private boolean enabled = false;
    /**
     * Cloud power config; sent as the extra flags of the configuration settings.
     */
    private int mode2;
    private int groupId;
    private int zoneId;
    private int motionSensitivity;
    /**
     * sensorPower and sensorFlags become the threshold and hysteresis of the sensor config for
     * type ids 1504 and 1502.
     */
    private int sensorPower;
    private int sensorFlags;
    private int colorMode;
    /**
     * Holds the cloud config's battery level.
     */
    private int daylightMax;
    private int powerState;
    private int sensorMode = 1;
    /**
     * Package-private and left out of the parcel, so a device rebuilt from a Parcel has none until
     * setBehaviour is called.
     */
    Behaviour behaviour;
    /**
     * Stays null until a trigger is added by the cloud constructor or by loadPirTriggers.
     */
    private ArrayList<PirTriggerSetting> pirTriggerSettings;

    /**
     * Empty model; every field keeps its declared default, such as color -1, secCode "0" and
     * sensorMode 1.
     */
    public WiSeDevice() {
    }

    /**
     * Copies a cloud record and merges local data into it. The Context serves both the preference
     * store and the device repository.
     */
    public WiSeDevice(Context context, CloudDevice cloudDevice) {
        name = cloudDevice.getName();
        secCode = cloudDevice.getSecCode();
        deviceId = cloudDevice.getDeviceId();
        categoryId = cloudDevice.getCategoryId();
        updateTime = cloudDevice.getUpdateTime();
        modelName = cloudDevice.getModelName();
        // Status is not copied from the cloud record; it starts at a fixed placeholder.
        statusText = "Not available";
        signature = cloudDevice.getSignature();
        signalStrength = cloudDevice.getSignalStrength();
        deviceType = cloudDevice.getDeviceType();
        channel = cloudDevice.getChannel();
        brightness = cloudDevice.getBrightness();
        // organizationId holds the last-seen time; toCloudDevice writes it back the same way.
        organizationId = cloudDevice.getLastSeenTime();
        ownerId = cloudDevice.getOwnerId();
        // The network key comes from local preferences, not from the cloud record, so every
        // imported device gets the key stored under network_key.
        networkKey = new PreferenceStore(context).getString("network_key");
        intensity = cloudDevice.getIntensity();
        colorTemp = cloudDevice.getColorTemp();
        dimLevel = cloudDevice.getDimLevel();
        sceneId = 0;
        firmwareVersion = cloudDevice.getFirmwareVersion();
        productName = cloudDevice.getProductName();
        hardwareVersion = cloudDevice.getHardwareVersion();
        secCode = cloudDevice.getSecCode();
        groupId = cloudDevice.getGroupId();
        zoneId = cloudDevice.getZoneId();
        // PIR timers keep their timer value in the channel field
        motionSensitivity = (DeviceTypes.isPirTimerType(cloudDevice.getDeviceType()) ? channel : cloudDevice.getMotionSensitivity());
        color = cloudDevice.getColor();
        Log.e("RGB from cloud", " " + color);
        modelCode = cloudDevice.getModelCode();

        JSONObject customJson = cloudDevice.getConfigJson();
        if (customJson != null) {
            fadeTimeMs = customJson.optInt("fadeTime", 5);
            maxLevel = customJson.optInt("maxIntensity", 100);
            minLevel = customJson.optInt("minIntensity", 0);
        }

        fadeTimeMs = cloudDevice.getFadeTime();
        maxLevel = cloudDevice.getMaxIntensity();
        minLevel = cloudDevice.getMinIntensity();
        // fadeRate carries the device role from the cloud record.
        fadeRate = cloudDevice.getDeviceRole();
        cloudDevice.getMinIntensity();
        createdTime = cloudDevice.getCreatedTime();

        CloudDeviceConfig cloudDeviceConfig = cloudDevice.getDeviceConfig();

        // Without a config object the config-derived fields keep their declared defaults, for
        // example sensorMode 1 and ledMode 0, and no behaviour is created.
        if (cloudDeviceConfig != null) {
            ledMode = cloudDeviceConfig.getLedMode();
            ledState = cloudDeviceConfig.getLedState();
            lightMode = cloudDeviceConfig.getLightMode();
            sensorTimeout = cloudDeviceConfig.getSensorTimeout();
            sensorThreshold = cloudDeviceConfig.getSensorThreshold();
            colorTempMax = cloudDeviceConfig.getColorTempMax();
            colorTempMin = cloudDeviceConfig.getColorTempMin();
            // ambientLight holds the colour temperature step, and daylightMax below holds the
            // battery level.
            ambientLight = cloudDeviceConfig.getColorTempStep();
            warmth = cloudDeviceConfig.getWarmth();
            rgbMode = cloudDeviceConfig.getRgbMode();
            cctMode = cloudDeviceConfig.getCctMode();
            dimmingCurve = cloudDeviceConfig.getDimmingCurve();
            mode2 = cloudDeviceConfig.getPowerConfig();
            sensorMode = cloudDeviceConfig.getSensorMode();
            sensorPower = cloudDeviceConfig.getSensorPower();
            sensorFlags = cloudDeviceConfig.getSensorFlags();
            colorMode = cloudDeviceConfig.getColorMode();
            daylightMax = cloudDeviceConfig.getBatteryLevel();
            powerState = cloudDeviceConfig.getPowerState();

            // Behaviour is built only for devices passing the firmware check. It uses fixed
            // values, except the enable flag, which mirrors the power config also stored in mode2.
            if(Utility.supportsFirmwareVersion(deviceType,productName)){
                Behaviour behaviour=new Behaviour();
                behaviour.setDelayTime(0);
                behaviour.setLightSensor(1);
                behaviour.setMotionEnabled(1);
                behaviour.setEnableFlag(cloudDeviceConfig.getPowerConfig());
                behaviour.setOffTime(1);
                behaviour.setLowLevel(2);
                behaviour.setOffIntensity(0);
                this.behaviour=behaviour;
            }
        }

        // Default priority; it is replaced below only when the stored record has at least the
        // cloud signal strength.
        priority = 1;
        // sceneCount takes the model code, the same value as modelCode.
        sceneCount = cloudDevice.getModelCode();
        flagA = cloudDevice.getFlagA();
        // Looks up the locally stored record, using the device name as the address key.
        DeviceRepositoryImpl deviceRepository = new DeviceRepositoryImpl(context);
        WiSeDevice temp = deviceRepository.getDeviceByAddress(name);
        // ownerGroup and parentNodeId always come from the stored record when one exists. Signal
        // strength, priority and flags come from it only if its signal is at least the cloud
        // value: stored 5 against cloud 3 keeps 5 and the stored priority; stored 2 against cloud
        // 3 keeps 3 and priority 1.
        if (temp != null) {
            int signalStrengthRate1 = temp.getSignalStrength();
            int signalStrengthRate2 = signalStrength;
            ownerGroup = temp.getOwnerGroup();
            parentNodeId = temp.getParentNodeId();
            boolean isValid = signalStrengthRate1 >= signalStrengthRate2;
            if (isValid) {
                signalStrength = signalStrengthRate1;
                priority = temp.getPriority();
                flags = temp.getFlags();
            }
        }

        // A null or empty trigger list leaves pirTriggerSettings null. Each trigger maps field for
        // field into a PirTriggerSetting.
        ArrayList<CloudPirTrigger> pirTriggers = cloudDevice.getPirTriggers();
        for (int index = 0; pirTriggers != null && index < pirTriggers.size(); index++) {
            PirTriggerSetting pirTriggerSetting = new PirTriggerSetting();
            CloudPirTrigger trigger = pirTriggers.get(index);
            pirTriggerSetting.setMode(trigger.getMode());
            pirTriggerSetting.setSensitivity(trigger.getSensitivity());
            pirTriggerSetting.setEnabled(trigger.getEnabled());
            pirTriggerSetting.setDelay(trigger.getDelay());
            if (pirTriggerSettings == null) {
                pirTriggerSettings = new ArrayList<>();
            }
            pirTriggerSettings.add(pirTriggerSetting);
        }

        extraInfo1 = cloudDevice.getExtraInfo1();
        extraInfo2 = cloudDevice.getExtraInfo2();
        // Marks the model as refreshed at construction time in the base class.
        setLastUpdated(System.currentTimeMillis());
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getFlagA() {
        return flagA;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setDimLevel(int dimLevel) {
        this.dimLevel = dimLevel;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setColorTemp(int colorTemp) {
        this.colorTemp = colorTemp;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setParentNodeId(int i) {
        parentNodeId = i;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class reads its
     * own. Any field added to one method must go at the same position in the other, or every later
     * field is misread. softwareVersion and behaviour are not read and stay null.
     */
    protected WiSeDevice(Parcel parcel) {
        super(parcel);
        deviceId = parcel.readLong();
        categoryId = parcel.readInt();
        updateTime = parcel.readLong();
        modelName = parcel.readString();
        name = parcel.readString();
        statusText = parcel.readString();
        deviceType = parcel.readInt();
        signature = parcel.readString();
        uuid = parcel.readString();
        signalStrength = parcel.readInt();
        channel = parcel.readInt();
        brightness = parcel.readInt();
        intensity = parcel.readInt();
        dimLevel = parcel.readInt();
        colorTemp = parcel.readInt();
        motionSensitivity = parcel.readInt();
        sceneId = parcel.readInt();
        hardwareVersion = parcel.readString();
        productName = parcel.readString();
        firmwareVersion = parcel.readString();
        deviceState = parcel.readInt();
        color = parcel.readInt();
        ownerId = parcel.readLong();
        networkKey = parcel.readString();
        organizationId = parcel.readLong();
        parentNodeId = parcel.readInt();
        sceneCount = parcel.readInt();
        modelCode = parcel.readInt();
        mode = parcel.readInt();
        channelMode = parcel.readInt();
        inputType = parcel.readInt();
        hopCount = parcel.readInt();
        outputType = parcel.readInt();
        fadeTimeMs = parcel.readInt();
        maxLevel = parcel.readInt();
        minLevel = parcel.readInt();
        secCode = parcel.readString();
        ledMode = parcel.readInt();
        ledState = parcel.readInt();
        lightMode = parcel.readInt();
        ownerGroup = parcel.readInt();
        fanMode = parcel.readInt();
        fanSpeed = parcel.readInt();
        flagA = parcel.readInt();
        sceneIndex = parcel.readInt();
        sensorTimeout = parcel.readInt();
        createdTime = parcel.readLong();
        sensorThreshold = parcel.readInt();
        extraInfo1 = parcel.readString();
        extraInfo2 = parcel.readString();
        // Reads the nested parent with this class's loader; a null written by writeParcelable
        // comes back as null.
        parentDevice = parcel.readParcelable(WiSeDevice.class.getClassLoader());
        warmth = parcel.readInt();
        rgbMode = parcel.readInt();
        cctMode = parcel.readInt();
        colorTempMin = parcel.readInt();
        colorTempMax = parcel.readInt();
        ambientLight = parcel.readInt();
        fadeRate = parcel.readInt();
        dimmingCurve = parcel.readInt();
        // enabled travels as one byte, nonzero meaning true.
        enabled = parcel.readByte() != 0;
        mode2 = parcel.readInt();
        groupId = parcel.readInt();
        zoneId = parcel.readInt();
        sensorPower = parcel.readInt();
        sensorFlags = parcel.readInt();
        colorMode = parcel.readInt();
        daylightMax = parcel.readInt();
        powerState = parcel.readInt();
        sensorMode = parcel.readInt();
        // A null list written by writeTypedList comes back as null.
        pirTriggerSettings = parcel.createTypedArrayList(PirTriggerSetting.CREATOR);
    }

    public int getOwnerGroup() {
        return ownerGroup;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    @NonNull
    public String getModelName() {
        return modelName;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @NonNull
    public String getStatusText() {
        return statusText;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public int getDimLevel() {
        return dimLevel;
    }

    public void setLedState(int ledState) {
        this.ledState = ledState;
    }

    public int getColorTemp() {
        return colorTemp;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @NonNull
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    @NonNull
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFadeTimeMs(int fadeTimeMs) {
        this.fadeTimeMs = fadeTimeMs;
    }

    public int getColor() {
        return color;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    @NonNull
    public String getNetworkKey() {
        return networkKey;
    }

    public void setChannelMode(int channelMode) {
        this.channelMode = channelMode;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setHopCount(int hopCount) {
        this.hopCount = hopCount;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public void setSensorTimeout(int sensorTimeout) {
        this.sensorTimeout = sensorTimeout;
    }

    public String getSignature() {
        return signature;
    }

    public void setSensorThreshold(int sensorThreshold) {
        this.sensorThreshold = sensorThreshold;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setSensorPower(int sensorPower) {
        this.sensorPower = sensorPower;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Converts the Model to WiSeMeshDevice Which is Configurable
     *
     * @param context Context
     * @return WiSeMeshDevice
     */
    public WiSeMeshDevice toMeshDevice(Context context) {
        // Picks the SDK subclass from the type code. The casts below rely on it returning the
        // class that matches each type test, or they throw ClassCastException.
        WiSeMeshDevice meshDevice = DeviceTypes.createDevice(deviceType);
        // The MAC address is set here and again at the end, after all type-specific setup.
        meshDevice.setMacAddress(ByteStringCodec.stringToBytes(signature));
        // categoryId goes to the SDK device type, while deviceType goes to the type id;
        // toCloudDevice reads the first back as the device category and the second as the type
        // code.
        meshDevice.setDeviceType(categoryId);
        // Several fields are carried in SDK slots with other names: signalStrength as sequence
        // number, name as uuid as well as name, firmwareVersion as device name and parentNodeId as
        // feedback time.
        meshDevice.setSequenceNumber((long) signalStrength);
        meshDevice.setModel(modelName);
        meshDevice.setName(name);
        meshDevice.setUuid(name);
        meshDevice.setDeviceName(firmwareVersion);
        meshDevice.setHardwareVersion(hardwareVersion);
        meshDevice.setProductName(productName);
        meshDevice.setDeviceTypeId(deviceType);
        meshDevice.setFeedbackTime(parentNodeId);

        // Parents are converted recursively, so a chain of parents is converted up to the first
        // one without a parent.
        if (parentDevice != null) {
            meshDevice.setParentDevice(parentDevice.toMeshDevice(context));
        }

        // A failure to load network info is printed, and the device is returned without network
        // info rather than the call failing.
        WiseNetworkInfo wiseNetworkInfo = null;
        try {
            wiseNetworkInfo = Utility.loadNetworkInfo(context);
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }

        if (wiseNetworkInfo != null) {
            meshDevice.setNetworkInfo(wiseNetworkInfo);
        }
        // The key the device was commissioned with is stored as network_key; the SDK reads it as the pairing key.
        if (!TextUtils.isEmpty(networkKey))
            meshDevice.setPairingKey(Base64Utils.decode(networkKey));

        // An empty or null secCode sets no code. Otherwise the text is parsed: "12" gives 12,
        // while text that is not an integer logs an error and sends 0.
        if (!TextUtils.isEmpty(secCode)) {
            int code = 0;
            try {
                code = Integer.parseInt(secCode);
            } catch (Exception ex) {
                Logger.e("SecCode", "Number format");
            }
            meshDevice.setSecurityCode(code);
        }
        // Only the first matching branch of this chain runs. T5 and fan-range types share the T5
        // tube class, and the branch order decides which setter a device gets.
        if (DeviceTypes.isT5TubeType(meshDevice.getDeviceTypeId())
                || DeviceTypes.isFanRangeType(meshDevice.getDeviceTypeId())) {
            WiSeMeshT5Tube wiSeMeshT5Tube = (WiSeMeshT5Tube) meshDevice;
            wiSeMeshT5Tube.setBrightness(brightness);
        } else if (DeviceTypes.isTwoToneBulbType(meshDevice.getDeviceTypeId())) {
            WiseMeshTwoToneBulb wiseMeshTwoToneBulb = (WiseMeshTwoToneBulb) meshDevice;
            wiseMeshTwoToneBulb.setBrightness(brightness);
            wiseMeshTwoToneBulb.setToneLevel(intensity);
        } else if (DeviceTypes.isWindSensorType(meshDevice.getDeviceTypeId())) {
            WiSeMeshWindSensor wiSeMeshWindSensor = (WiSeMeshWindSensor) meshDevice;
            wiSeMeshWindSensor.setThreshold((long) brightness);
        } else if (meshDevice instanceof DimmerSwitchDualTone) {
            // Negative levels are clamped to 0 before being sent as the two PWM values: brightness
            // -5 and intensity 30 give pwm1 0 and pwm2 30.
            int intensityMin = intensity >= 0 ? intensity : 0;
            int brightnessMin = brightness >= 0 ? brightness : 0;
            DimmerSwitchDualTone dimmerSwitchDualTone = (DimmerSwitchDualTone) meshDevice;
            dimmerSwitchDualTone.setPwm1(brightnessMin);
            dimmerSwitchDualTone.setPwm2(intensityMin);
        } else if (meshDevice instanceof WiseDimmerSwitch) {
            WiseDimmerSwitch wiseDimmerSwitch = (WiseDimmerSwitch) meshDevice;
            wiseDimmerSwitch.setBrightness(brightness);
        } else if (meshDevice instanceof WiSeMicroSensor) {
            // Level and warm/cool, as the control dialog stores them (brightness, intensity).
            ((WiSeMicroSensor) meshDevice).setIntensity(brightness);
            ((WiSeMicroSensor) meshDevice).setColorTemperature(intensity);
        }

        // Checked separately from the chain above, so a CCT tube also receives any setter that
        // chain applied to it.
        if (meshDevice instanceof WiSeCCTTube) {
            WiSeCCTTube wiSeCCTTube = (WiSeCCTTube) meshDevice;
            wiSeCCTTube.setIntensity(brightness);
            wiSeCCTTube.setTemperature(intensity);
        }

        if (DeviceTypes.isMultiSensorType(meshDevice.getDeviceTypeId())) {
            WiSeMeshMultiSensor wiSeMeshMultiSensor = (WiSeMeshMultiSensor) meshDevice;
            wiSeMeshMultiSensor.prepareSettings();
            wiSeMeshMultiSensor.setMotionSensitivity(motionSensitivity);
        }

        // For PIR timers, motionSensitivity holds the channel value copied by the cloud
        // constructor.
        if (DeviceTypes.isPirTimerType(meshDevice.getDeviceTypeId())) {
            WiSeMeshPIRTimer wiseNetworkPirTimer = (WiSeMeshPIRTimer) meshDevice;
            wiseNetworkPirTimer.setMotionSensitivity(motionSensitivity);
        }

        // Only the first matching colour class is configured. A colour of -1 means unset and is
        // sent as white. RGBW LEDs and RGB-CCT lamps also get intensity as white intensity; plain
        // RGB devices get only colour and brightness.
        if (meshDevice instanceof WiSeMeshRGBWLed) {
            WiSeMeshRGBWLed wiSeMeshRGBWLed = (WiSeMeshRGBWLed) meshDevice;
            if (this.color == -1) {
                // Default colour: white
                wiSeMeshRGBWLed.setColor(Color.rgb(255, 255, 255));
            } else {
                wiSeMeshRGBWLed.setColor(this.color);
            }
            wiSeMeshRGBWLed.setBrightness(brightness);
            wiSeMeshRGBWLed.setWhiteIntensity(this.intensity);
        } else if (meshDevice instanceof WiSeRGBCCTLamp) {
            WiSeRGBCCTLamp wiSeRGBCCTLamp = (WiSeRGBCCTLamp) meshDevice;
            if (this.color == -1) {
                // Default colour: white
                wiSeRGBCCTLamp.setColor(Color.rgb(255, 255, 255));
            } else {
                wiSeRGBCCTLamp.setColor(this.color);
            }
            wiSeRGBCCTLamp.setBrightness(brightness);
            wiSeRGBCCTLamp.setWhiteIntensity(this.intensity);
        } else if (meshDevice instanceof WiSeMeshRGB) {
            WiSeMeshRGB wiSeMeshRGB = (WiSeMeshRGB) meshDevice;
            if (this.color == -1) {
                // Default colour: white
                wiSeMeshRGB.setColor(Color.rgb(255, 255, 255));
            } else {
                wiSeMeshRGB.setColor(this.color);
            }
            wiSeMeshRGB.setBrightness(brightness);
        }

        // Vendor info is filled only when the type code is 2018 and the SDK object is a vendor
        // device; the name, the model name and both extra-info strings are copied.
        if (2018 == getDeviceType() && meshDevice instanceof WiSeVendorDevice) {
            WiSeVendorDevice.VendorInfo vendorInfo = new WiSeVendorDevice.VendorInfo();
            vendorInfo.setName(getName());
            vendorInfo.setExtraInfo1(getExtraInfo1());
            vendorInfo.setExtraInfo2(getExtraInfo2());
            vendorInfo.setModelName(getModelName());
            WiSeVendorDevice wiSeVendorDevice = (WiSeVendorDevice) meshDevice;
            wiSeVendorDevice.setVendorInfo(vendorInfo);
        }

        // V2 settings take model fields in fixed pairs. mode goes to device mode, outputType to
        // duration, fadeTimeMs to delay, fadeRate to timeout, maxLevel to interval and minLevel
        // to window.
        if (meshDevice instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 wiSeMeshDeviceV2 = (WiSeMeshDeviceV2) meshDevice;
            wiSeMeshDeviceV2.setDeviceMode(mode);

            wiSeMeshDeviceV2.setOperationType(inputType);

            wiSeMeshDeviceV2.setDuration(outputType);

            wiSeMeshDeviceV2.setDelay(fadeTimeMs);

            wiSeMeshDeviceV2.setTimeout(fadeRate);

            wiSeMeshDeviceV2.setInterval(maxLevel);

            wiSeMeshDeviceV2.setWindow(minLevel);
        }


        // A new settings object is built on every call and attached to the device near the end.
        WiSeDeviceConfigurationSettings configurationSettings = new WiSeDeviceConfigurationSettings();

        // Timestamp, sensor type, device type and sensor mode are set only for devices passing the
        // 1503 type-code check; the six settings after this block are set for every device.
        if (DeviceTypes.isTypeCode1503(meshDevice.getDeviceTypeId())) {
            configurationSettings.setTimestamp((long) ledMode);
            configurationSettings.setSensorType(ledState);
            configurationSettings.setDeviceType(lightMode);
            configurationSettings.setSensorMode(flagA);

        }
        configurationSettings.setVersion(sensorThreshold);
        configurationSettings.setPollInterval(colorTempMax);
        configurationSettings.setRetryCount(colorTempMin);
        configurationSettings.setTimeout(warmth);
        configurationSettings.setFlags(dimmingCurve);
        configurationSettings.setExtraFlags(mode2);
        // Sensor thresholds are attached only for type ids 1504 and 1502, with sensorPower as the
        // threshold and sensorFlags as the hysteresis.
        if (meshDevice.getDeviceTypeId() == 1504 ||
                meshDevice.getDeviceTypeId() == 1502) {
            SensorConfigSettings sensorConfigSettings = new SensorConfigSettings();
            sensorConfigSettings.setThreshold(sensorPower);
            sensorConfigSettings.setHysteresis(sensorFlags);
            configurationSettings.setSensorConfig(sensorConfigSettings);
        }

        // Behaviour settings need both the firmware check and a behaviour object; seven of its
        // fields are copied.
        if(Utility.supportsFirmwareVersion(deviceType,productName)) {
            BehaviourSettings behaviourSettings=new BehaviourSettings();
            if(this.getBehaviour() != null) {
                behaviourSettings.setDelayTime(this.getBehaviour().getDelayTime());
                behaviourSettings.setLightSensor(this.getBehaviour().getLightSensor());
                behaviourSettings.setMotionEnabled(this.getBehaviour().getMotionEnabled());
                behaviourSettings.setEnableFlag(this.getBehaviour().getEnableFlag());
                behaviourSettings.setOffTime(this.getBehaviour().getOffTime());
                behaviourSettings.setLowLevel(this.getBehaviour().getLowLevel());
                behaviourSettings.setOffIntensity(this.getBehaviour().getOffIntensity());

                configurationSettings.setBehaviour(behaviourSettings);
            }

        }

        // Ceiling fans take brightness as speed, fanMode as light level, fanSpeed as direction and
        // intensity as light intensity.
        if (meshDevice instanceof WiSeCeilingFan) {
            WiSeCeilingFan ceilingFan = (WiSeCeilingFan) meshDevice;
            ceilingFan.setSpeed(brightness);
            ceilingFan.setLightLevel(fanMode);
            ceilingFan.setDirection(fanSpeed);
            ceilingFan.setLightIntensity(intensity);
        }

        // Settings are attached after all the steps above, so they include any sensor and
        // behaviour parts.
        meshDevice.setDeviceConfigurationSettings(configurationSettings);
        // channel is sent as the signal level.
        meshDevice.setSignalLevel(channel);
        meshDevice.setMacAddress(ByteStringCodec.stringToBytes(signature));
        return meshDevice;
    }

    public void setBehaviour(Behaviour behaviour) {
        this.behaviour = behaviour;
    }

    public void setParentDevice(WiSeDevice parentDevice) {
        this.parentDevice = parentDevice;
    }

    public void setPirTriggerSettings(ArrayList<PirTriggerSetting> pirTriggerSettings) {
        this.pirTriggerSettings = pirTriggerSettings;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSensorFlags(int sensorFlags) {
        this.sensorFlags = sensorFlags;
    }

    public int getChannel() {
        return channel;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public int getModelCode() {
        return modelCode;
    }

    public int getLedMode() {
        return ledMode;
    }

    public int getLedState() {
        return ledState;
    }

    public int getMode() {
        return mode;
    }

    public int getInputType() {
        return inputType;
    }

    public int getOutputType() {
        return outputType;
    }

    public int getFadeTimeMs() {
        return fadeTimeMs;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getChannelMode() {
        return channelMode;
    }

    public int getHopCount() {
        return hopCount;
    }

    public int getSensorTimeout() {
        return sensorTimeout;
    }

    public ArrayList<PirTriggerSetting> getPirTriggerSettings() {
        return pirTriggerSettings;
    }

    public String getSecCode() {
        return secCode;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    /**
     * Serialises only the PIR trigger list, under pir_trigger_settings, keyed as loadPirTriggers
     * expects: delay as level, sensitivity as turnOffIntensity, enabled as enableStatus, mode as
     * turnOffTime. With no triggers the result is an empty object, "{}".
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (pirTriggerSettings != null && pirTriggerSettings.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (PirTriggerSetting pirTriggerSetting : pirTriggerSettings) {
                    JSONObject json = new JSONObject();
                    json.put("level", pirTriggerSetting.getDelay());
                    json.put("turnOffIntensity", pirTriggerSetting.getSensitivity());
                    json.put("enableStatus", pirTriggerSetting.getEnabled());
                    json.put("turnOffTime", pirTriggerSetting.getMode());
                    jsonArray.put(json);
                }
                jsonObject.put("pir_trigger_settings", jsonArray);
            }
        } catch (JSONException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }

        return jsonObject.toString();
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getSensorThreshold() {
        return sensorThreshold;
    }

    public int getSensorPower() {
        return sensorPower;
    }

    public int getSensorFlags() {
        return sensorFlags;
    }

    /**
     * Builds the cloud record from a fresh toMeshDevice result, so it shares all of that method's
     * field routing and its need for a context.
     */
    public CloudDevice toCloudDevice(Context context) {
        CloudDevice cloudDevice = new CloudDevice();
        WiSeMeshDevice wiSeMeshDevice = toMeshDevice(context);
        if (wiSeMeshDevice == null) {
            return null;
        }
        // The locals brightness and intensity shadow the fields, so the cloud record gets fixed
        // starting levels chosen by class, not the model's current levels. Traces as brightness
        // and intensity: a CCT tube outside the other listed classes 50 and 50; wind sensor 36000
        // and 0; fan or T5 tube 50 and 0; two-tone, RGB or dual-tone dimmer 50 and 127; any other
        // class 0 and 0.
        int defaultBrightness = 0;
        int brightness = 50;
        int intensity;
        if (wiSeMeshDevice instanceof WiSeCCTTube) {
            intensity = 50;
            defaultBrightness = 50;
        } else {
            intensity = 0;
        }
        if (wiSeMeshDevice instanceof WiSeMeshWindSensor) {
            brightness = 36000;
        } else if (!(wiSeMeshDevice instanceof WiseMeshFan) &&
                !(wiSeMeshDevice instanceof WiSeMeshT5Tube)) {
            if (wiSeMeshDevice instanceof WiseMeshTwoToneBulb ||
                    wiSeMeshDevice instanceof WiSeMeshRGB ||
                    wiSeMeshDevice instanceof DimmerSwitchDualTone) {
                intensity = 127;
            } else {
                brightness = defaultBrightness;
            }
        }

        cloudDevice.setName(wiSeMeshDevice.getName());
        cloudDevice.setModelName(wiSeMeshDevice.getModel());
        cloudDevice.setDeviceName(wiSeMeshDevice.getDeviceName());
        cloudDevice.setHardwareVersion(wiSeMeshDevice.getHardwareVersion());
        cloudDevice.setProductName(wiSeMeshDevice.getProductName());
        // updateTime is narrowed to int, keeping only its low 32 bits.
        cloudDevice.setUpdateTime((int) updateTime);
        cloudDevice.setDeviceTypeCode(wiSeMeshDevice.getDeviceTypeId());
        cloudDevice.setBrightness(brightness);
        cloudDevice.setIntensity(intensity);
        cloudDevice.setOwnerGroup(ownerGroup);
        // Colour is always white here; colorTemp and dimLevel are copied unless they are -1.
        cloudDevice.setColor(Color.rgb(255, 255, 255));
        if (colorTemp != -1) {
            cloudDevice.setColorTemp(colorTemp);
        }
        if (dimLevel != -1) {
            cloudDevice.setDimLevel(dimLevel);
        }
        // The category is categoryId and the signal strength is signalStrength, both read back
        // from the slots toMeshDevice filled.
        cloudDevice.setDeviceCategory(wiSeMeshDevice.getDeviceType());
        cloudDevice.setSignalStrength(wiSeMeshDevice.getSequenceNumber());
        cloudDevice.setSecurityCode(wiSeMeshDevice.getSecurityCode());
        // The signature comes from the SDK's blank MAC address; sensors, and devices whose blank
        // address is null, get a fixed text instead.
        cloudDevice.setSignature(ByteStringCodec.bytesToString(wiSeMeshDevice.blankMacAddress()));
        cloudDevice.setDeviceId(deviceId);
        cloudDevice.setOwnerGroup(ownerGroup);
        // Last-seen time is written from organizationId, which the cloud constructor filled from
        // the last-seen time.
        cloudDevice.setLastSeenTime(organizationId);
        cloudDevice.setMode(mode);
        if (wiSeMeshDevice instanceof WiSeMeshSensor ||
                wiSeMeshDevice.blankMacAddress() == null) {
            cloudDevice.setSignature("No Signature for Sensor -By Android");
        }
        return cloudDevice;
    }

    public void setDeviceId2(long deviceId2) {
        this.deviceId = deviceId2;
    }

    public void setModelName(@NonNull String modelName) {
        this.modelName = modelName;
    }

    public void setPowerState(int i) {
        powerState = i;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public void setName(@NonNull String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setColorMode(int i) {
        colorMode = i;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setStatusText(@NonNull String statusText) {
        this.statusText = statusText;
    }

    /**
     * Equality uses only the runtime class and deviceId, so two models with the same id but
     * different names or levels are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WiSeDevice wiSeDevice = (WiSeDevice) o;
        return deviceId == wiSeDevice.getDeviceId();
    }

    public void setDaylightMax(int i) {
        daylightMax = i;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public void setSensorMode(int i) {
        sensorMode = i;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setHardwareVersion(@NonNull String hardware_version) {
        this.hardwareVersion = hardware_version;
    }

    public int getPowerState() {
        return powerState;
    }

    public void setGroupId(int i) {
        groupId = i;
    }

    public void setProductName(@NonNull String productName) {
        this.productName = productName;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setZoneId(int i) {
        zoneId = i;
    }

    public void setFirmwareVersion(@NonNull String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getDaylightMax() {
        return daylightMax;
    }

    public void setMode2(int i) {
        mode2 = i;
    }

    public void setNetworkKey(@NonNull String networkKey) {
        this.networkKey = networkKey;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public void setFadeRate(int i) {
        fadeRate = i;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setDimmingCurve(int i) {
        dimmingCurve = i;
    }

    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setRgbMode(int i) {
        rgbMode = i;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public int getMode2() {
        return mode2;
    }

    public void setCctMode(int i) {
        cctMode = i;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    public void setWarmth(int warmth) {
        this.warmth = warmth;
    }

    /**
     * Parses the JSON made by toJson and appends one PirTriggerSetting per array element, reading
     * the same keys. Entries are added to any list already held, so loading the same text twice
     * doubles the triggers. Missing keys read as 0, a missing array adds nothing, and text that is
     * not valid JSON is printed and leaves the list unchanged.
     */
    public void loadPirTriggers(String pirTriggerSettings) {
        try {
            JSONObject jsonObject = new JSONObject(pirTriggerSettings);
            JSONArray jsonArray = jsonObject.optJSONArray("pir_trigger_settings");
            for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.optJSONObject(index);
                if (this.pirTriggerSettings == null) {
                    this.pirTriggerSettings = new ArrayList<>();
                }
                PirTriggerSetting pirTriggerSetting = new PirTriggerSetting();
                pirTriggerSetting.setDelay(json.optInt("level"));
                pirTriggerSetting.setSensitivity(json.optInt("turnOffIntensity"));
                pirTriggerSetting.setEnabled(json.optInt("enableStatus"));
                pirTriggerSetting.setMode(json.optInt("turnOffTime"));
                this.pirTriggerSettings.add(pirTriggerSetting);
            }
        } catch (JSONException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFadeRate() {
        return fadeRate;
    }

    public void setColorTempMin(int colorTempMin) {
        this.colorTempMin = colorTempMin;
    }

    public int getDimmingCurve() {
        return dimmingCurve;
    }

    public void setColorTempMax(int colorTempMax) {
        this.colorTempMax = colorTempMax;
    }

    public int getRgbMode() {
        return rgbMode;
    }

    public void setAmbientLight(int ambientLight) {
        this.ambientLight = ambientLight;
    }

    public int getCctMode() {
        return cctMode;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getWarmth() {
        return warmth;
    }

    public void setFanMode(int fanMode) {
        this.fanMode = fanMode;
    }

    public int getColorTempMin() {
        return colorTempMin;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getColorTempMax() {
        return colorTempMax;
    }

    public void setFlagA(int flagA) {
        this.flagA = flagA;
    }

    public int getAmbientLight() {
        return ambientLight;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    /**
     * Base class fields go first, then this class's fields in the order the parcel constructor
     * reads them; softwareVersion and behaviour are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(deviceId);
        dest.writeInt(categoryId);
        dest.writeLong(updateTime);
        dest.writeString(modelName);
        dest.writeString(name);
        dest.writeString(statusText);
        dest.writeInt(deviceType);
        dest.writeString(signature);
        dest.writeString(uuid);
        dest.writeInt(signalStrength);
        dest.writeInt(channel);
        dest.writeInt(brightness);
        dest.writeInt(intensity);
        dest.writeInt(dimLevel);
        dest.writeInt(colorTemp);
        dest.writeInt(motionSensitivity);
        dest.writeInt(sceneId);
        dest.writeString(hardwareVersion);
        dest.writeString(productName);
        dest.writeString(firmwareVersion);
        dest.writeInt(deviceState);
        dest.writeInt(color);
        dest.writeLong(ownerId);
        dest.writeString(networkKey);
        dest.writeLong(organizationId);
        dest.writeInt(parentNodeId);
        dest.writeInt(sceneCount);
        dest.writeInt(modelCode);
        dest.writeInt(mode);
        dest.writeInt(channelMode);
        dest.writeInt(inputType);
        dest.writeInt(hopCount);
        dest.writeInt(outputType);
        dest.writeInt(fadeTimeMs);
        dest.writeInt(maxLevel);
        dest.writeInt(minLevel);
        dest.writeString(secCode);
        dest.writeInt(ledMode);
        dest.writeInt(ledState);
        dest.writeInt(lightMode);
        dest.writeInt(ownerGroup);
        dest.writeInt(fanMode);
        dest.writeInt(fanSpeed);
        dest.writeInt(flagA);
        dest.writeInt(sceneIndex);
        dest.writeInt(sensorTimeout);
        dest.writeLong(createdTime);
        dest.writeInt(sensorThreshold);
        dest.writeString(extraInfo1);
        dest.writeString(extraInfo2);
        // Writes the parent recursively; a null parent is written as null.
        dest.writeParcelable(parentDevice, flags);
        dest.writeInt(warmth);
        dest.writeInt(rgbMode);
        dest.writeInt(cctMode);
        dest.writeInt(colorTempMin);
        dest.writeInt(colorTempMax);
        dest.writeInt(ambientLight);
        dest.writeInt(fadeRate);
        dest.writeInt(dimmingCurve);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(mode2);
        dest.writeInt(groupId);
        dest.writeInt(zoneId);
        dest.writeInt(sensorPower);
        dest.writeInt(sensorFlags);
        dest.writeInt(colorMode);
        dest.writeInt(daylightMax);
        dest.writeInt(powerState);
        dest.writeInt(sensorMode);
        dest.writeTypedList(pirTriggerSettings);
    }

    public WiSeDevice getParentDevice() {
        return parentDevice;
    }

    public void setCategoryId(int i) {
        categoryId = i;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setOwnerGroup(int ownerGroup) {
        this.ownerGroup = ownerGroup;
    }

    public int getFanMode() {
        return fanMode;
    }

    public void setDeviceType(int i) {
        deviceType = i;
    }

    /**
     * Holds device behaviour values. toMeshDevice copies delayTime, lightSensor, motionEnabled,
     * enableFlag, offTime, lowLevel and offIntensity into BehaviourSettings. The cloud constructor
     * sets delayTime to 0, although its declared default is 1.
     */
    public static class Behaviour {
        int offIntensity = 0;
        int lowLevel = 0;
        int enableFlag = 0;
        int offTime = 0;
        int motionEnabled = 0;
        int lightSensor = 0;
        int delayTime = 1;
        int independentChannel = 0;
        int channels = 0;
        int mixing = 0;
        int relayPresent = 0;
        int relayLinkToIntensity = 0;
        int zoneIntensity = 0;
        int index = 0;

        public int getIndependentChannel() {
            return independentChannel;
        }

        public void setIndependentChannel(int independentChannel) {
            this.independentChannel = independentChannel;
        }

        public int getChannels() {
            return channels;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public int getMixing() {
            return mixing;
        }

        public void setMixing(int mixing) {
            this.mixing = mixing;
        }

        public int getRelayPresent() {
            return relayPresent;
        }

        public void setRelayPresent(int relayPresent) {
            this.relayPresent = relayPresent;
        }

        public int getRelayLinkToIntensity() {
            return relayLinkToIntensity;
        }

        public void setRelayLinkToIntensity(int relayLinkToIntensity) {
            this.relayLinkToIntensity = relayLinkToIntensity;
        }

        public int getZoneIntensity() {
            return zoneIntensity;
        }

        public void setZoneIntensity(int zoneIntensity) {
            this.zoneIntensity = zoneIntensity;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(int delayTime) {
            this.delayTime = delayTime;
        }

        public int getOffIntensity() {
            return offIntensity;
        }

        public void setOffIntensity(int offIntensity) {
            this.offIntensity = offIntensity;
        }

        public int getLowLevel() {
            return lowLevel;
        }

        public void setLowLevel(int lowLevel) {
            this.lowLevel = lowLevel;
        }

        public int getEnableFlag() {
            return enableFlag;
        }

        public void setEnableFlag(int enableFlag) {
            this.enableFlag = enableFlag;
        }

        public int getOffTime() {
            return offTime;
        }

        public void setOffTime(int offTime) {
            this.offTime = offTime;
        }

        public int getMotionEnabled() {
            return motionEnabled;
        }

        public void setMotionEnabled(int motionEnabled) {
            this.motionEnabled = motionEnabled;
        }

        public int getLightSensor() {
            return lightSensor;
        }

        public void setLightSensor(int lightSensor) {
            this.lightSensor = lightSensor;
        }
    }

    /**
     * Used by Android to rebuild instances through the parcel constructor and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<WiSeDevice> CREATOR = new Parcelable.Creator<WiSeDevice>() {
        @Override
        public WiSeDevice createFromParcel(Parcel data) {
            return new WiSeDevice(data);
        }

        @Override
        public WiSeDevice[] newArray(int size) {
            return new WiSeDevice[size];
        }
    };
}
