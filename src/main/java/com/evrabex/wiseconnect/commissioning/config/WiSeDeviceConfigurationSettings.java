/*
 * Parcelable container for a device's whole commissioning configuration. It holds scalar values
 * such as device and sensor type, transmit power, RSSI threshold, timing values and flag words,
 * plus nested Parcelable groups for behaviour, data rate, keep-alive, motion detection, sensor
 * delta, light, sensor config and PIR trigger. Setters and getters read and write the fields
 * directly, and several methods (the Copy variants, getBehaviourSettings, getBehaviourMode) are
 * second names for the same fields. writeToParcel and the Parcel constructor move every field
 * except the consumption, configFields, descriptionRequired and checksumSettings group, in one
 * fixed order that both sides must keep.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeDeviceConfigurationSettings implements Parcelable {

    BehaviourSettings behaviour;
    DataRateSettings dataRate;
    KeepAliveSettings keepAlive;
    PMDSettings motionDetection;
    SensorDataDeltaSettings sensorDelta;
    boolean enabled;
    LightConfigurationSettings lightConfig;
    int deviceType = 0;
    int sensorType = 0;
    int sensorMode = 0;
    SensorConfigSettings sensorConfig;
    /**
     * Defaults apply when a field is never set: txPower and sampleCount start at 1, while
     * pollInterval, retryCount, delayTime, timeout and interval start at -1. A Parcel round trip
     * carries whatever value is held, defaults included.
     */
    int txPower = 1;
    int rssiThreshold = 0;
    int pollInterval = -1;
    int retryCount = -1;
    int flags = 0;
    /**
     * timestamp is the only long among the scalars and is the first value written and read.
     */
    long timestamp = 0;
    /**
     * mode and extraFlags are private, but the other fields are package-private, so classes in
     * this package can change those directly without going through the setters.
     */
    private int mode = 0;
    int sensorMask = 0;
    int delayTime = -1;
    int timeout = -1;
    int interval = -1;
    int sampleCount = 1;
    int dataFlags = 0;
    int version = 0;
    private int extraFlags;
    PIRTriggerSettings pirTrigger;

    public int getSensorMode() {
        return sensorMode;
    }

    public int getSensorMask() {
        return sensorMask;
    }

    public PIRTriggerSettings getPirTrigger() {
        return pirTrigger;
    }

    public LightConfigurationSettings getLightConfig() {
        return lightConfig;
    }

    public SensorConfigSettings getSensorConfig() {
        return sensorConfig;
    }

    public void setDataFlags(int dataFlags) {
        this.dataFlags = dataFlags;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBehaviour(BehaviourSettings behaviour) {
        this.behaviour = behaviour;
    }

    public void setDataRate(DataRateSettings dataRate) {
        this.dataRate = dataRate;
    }

    public void setKeepAlive(KeepAliveSettings keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setLightConfig(LightConfigurationSettings lightConfig) {
        this.lightConfig = lightConfig;
    }

    public void setPirTrigger(PIRTriggerSettings pirTrigger) {
        this.pirTrigger = pirTrigger;
    }

    public void setMotionDetection(PMDSettings motionDetection) {
        this.motionDetection = motionDetection;
    }

    public void setSensorConfig(SensorConfigSettings sensorConfig) {
        this.sensorConfig = sensorConfig;
    }

    public void setSensorDelta(SensorDataDeltaSettings sensorDelta) {
        this.sensorDelta = sensorDelta;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /**
     * Writes the same pirTrigger field as setPirTrigger and stores the given reference as is, so
     * later changes to the passed object show through both getters.
     */
    public void setPirTriggerCopy(PIRTriggerSettings pirTrigger) {
        this.pirTrigger = pirTrigger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDataFlags() {
        return dataFlags;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public BehaviourSettings getBehaviour() {
        return behaviour;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getInterval() {
        return interval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public DataRateSettings getDataRate() {
        return dataRate;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public KeepAliveSettings getKeepAlive() {
        return keepAlive;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;

    }

    public PMDSettings getMotionDetection() {
        return motionDetection;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public SensorDataDeltaSettings getSensorDelta() {
        return sensorDelta;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getMode() {
        return mode;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    /**
     * Same field as setPollInterval; the Copy setters and getters for poll interval and retry
     * count have no storage of their own.
     */
    public void setPollIntervalCopy(int pollInterval) {
        this.pollInterval = pollInterval;

    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCountCopy(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getVersion() {
        return version;
    }

    public void setSensorMask(int sensorMask) {
        this.sensorMask = sensorMask;
    }

    public PIRTriggerSettings getPirTriggerCopy() {
        return pirTrigger;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRssiThreshold() {
        return rssiThreshold;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSensorType() {
        return sensorType;
    }

    public WiSeDeviceConfigurationSettings() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, which differs from the declaration order:
     * timestamp, then fourteen ints through sampleCount, the enabled byte, seven nested objects,
     * the two flag words, pirTrigger, and version last. A new field needs its read and write
     * inserted at the same position.
     */
    protected WiSeDeviceConfigurationSettings(Parcel in) {
        timestamp = in.readLong();
        deviceType = in.readInt();
        sensorType = in.readInt();
        sensorMode = in.readInt();
        txPower = in.readInt();
        rssiThreshold = in.readInt();
        pollInterval = in.readInt();
        retryCount = in.readInt();
        flags = in.readInt();
        mode = in.readInt();
        sensorMask = in.readInt();
        delayTime = in.readInt();
        timeout = in.readInt();
        interval = in.readInt();
        sampleCount = in.readInt();
        enabled = in.readByte() != 0;
        // Each nested object is read with its own class's loader; a null written by
        // writeParcelable comes back as null, so any of these groups may be absent.
        behaviour = in.readParcelable(BehaviourSettings.class.getClassLoader());
        sensorDelta = in.readParcelable(SensorDataDeltaSettings.class.getClassLoader());
        dataRate = in.readParcelable(DataRateSettings.class.getClassLoader());
        keepAlive = in.readParcelable(KeepAliveSettings.class.getClassLoader());
        motionDetection = in.readParcelable(PMDSettings.class.getClassLoader());
        sensorConfig = in.readParcelable(SensorConfigSettings.class.getClassLoader());
        lightConfig = in.readParcelable(LightConfigurationSettings.class.getClassLoader());
        dataFlags = in.readInt();
        extraFlags = in.readInt();
        // pirTrigger comes after the flag words rather than with the other nested objects,
        // matching its late position in writeToParcel.
        pirTrigger = in.readParcelable(PIRTriggerSettings.class.getClassLoader());
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(deviceType);
        dest.writeInt(sensorType);
        dest.writeInt(sensorMode);
        dest.writeInt(txPower);
        dest.writeInt(rssiThreshold);
        dest.writeInt(pollInterval);
        dest.writeInt(retryCount);
        // The parameter flags shadows the field of the same name, so this.flags is needed to write
        // the stored flag word; a bare flags would write the Parcelable write flags instead.
        dest.writeInt(this.flags);
        dest.writeInt(this.mode);
        dest.writeInt(this.sensorMask);
        dest.writeInt(this.delayTime);
        dest.writeInt(this.timeout);
        dest.writeInt(this.interval);
        dest.writeInt(this.sampleCount);
        dest.writeByte((byte) (enabled ? 1 : 0));
        // Here flags is the parameter: the platform's write flags, passed on to each nested
        // object, not the stored flag word.
        dest.writeParcelable(behaviour, flags);
        dest.writeParcelable(sensorDelta, flags);
        dest.writeParcelable(dataRate, flags);
        dest.writeParcelable(keepAlive, flags);
        dest.writeParcelable(motionDetection, flags);
        dest.writeParcelable(sensorConfig, flags);
        dest.writeParcelable(lightConfig, flags);
        dest.writeInt(dataFlags);
        dest.writeInt(extraFlags);
        dest.writeParcelable(pirTrigger, flags);
        dest.writeInt(version);
    }

    public static final Creator<WiSeDeviceConfigurationSettings> CREATOR = new Creator<WiSeDeviceConfigurationSettings>() {
        @Override
        public WiSeDeviceConfigurationSettings createFromParcel(Parcel in) {
            return new WiSeDeviceConfigurationSettings(in);
        }

        @Override
        public WiSeDeviceConfigurationSettings[] newArray(int size) {
            // Returns an array of the requested size for the platform's array unparcelling, with
            // null elements.
            return new WiSeDeviceConfigurationSettings[size];
        }
    };

    /**
     * Second getter for pollInterval, returning the same value as getPollInterval.
     */
    public int getPollIntervalCopy() {
        return pollInterval;
    }

    public int getRetryCountCopy() {
        return retryCount;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The names the commissioning frames and the app use: behaviour settings are the behaviour,
     * the behaviour mode is the mode, and so on.
     */
    public BehaviourSettings getBehaviourSettings() {
        return behaviour;
    }

    public void setBehaviourSettings(BehaviourSettings behaviour) {
        this.behaviour = behaviour;
    }

    public int getBehaviourMode() {
        return mode;
    }

    public DataRateSettings getDataRateSettings() {
        return dataRate;
    }

    public KeepAliveSettings getKeepAliveSettings() {
        return keepAlive;
    }

    public PMDSettings getMotionSettings() {
        return motionDetection;
    }

    public LightConfigurationSettings getLightConfigurationSettings() {
        return lightConfig;
    }

    /**
     * Values only the commissioning frames read. No caller sets them, so they keep these defaults
     * (-1 and null mean not set) and the frames built from them are left out.
     */
    int consumptionInterval = -1;
    /**
     * None of this group is written by writeToParcel, so an instance rebuilt from a Parcel always
     * has both consumption values at -1, configFields and checksumSettings null, and
     * descriptionRequired false.
     */
    int consumptionThreshold = -1;
    byte[] configFields;
    boolean descriptionRequired;
    SensorConfigSettings checksumSettings;

    public int getConsumptionInterval() {
        return consumptionInterval;
    }

    public int getConsumptionThreshold() {
        return consumptionThreshold;
    }

    /**
     * Returns the array reference itself, so a caller's changes to its contents show in this
     * object.
     */
    public byte[] getConfigFields() {
        return configFields;
    }

    public boolean isDescriptionRequired() {
        return descriptionRequired;
    }

    public SensorConfigSettings getChecksumSettings() {
        return checksumSettings;
    }
}
