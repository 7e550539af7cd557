/*
 * Holds a device configuration as plain int fields with no checks, plus a nested Behaviour object
 * for power-on and power-loss settings. Most fields have a getter and setter; flagA and behaviour
 * can only be set, and Behaviour offers setters only, so nothing in this file reads its values
 * back. powerConfig exists twice, on the config and on Behaviour, and the two are independent.
 */
package com.jaldevex.cloud.device;

/**
 * A device's configuration as the cloud keeps it: LED and light modes, sensor settings, colour
 * temperature range, dimming, power config and, for users allowed to change it, the power-on
 * behaviour.
 */
public class CloudDeviceConfig {

    private int ledMode;
    private int lightMode;
    private int ledState;
    /**
     * Write-only: setFlagA has no matching getter, and this field is separate from CloudDevice's
     * flagA.
     */
    private int flagA;
    private int sensorTimeout;
    private int sensorThreshold;
    /**
     * colorTempMax and colorTempMin are stored as given; nothing here keeps min at or below max or
     * checks the step.
     */
    private int colorTempMax;
    private int colorTempMin;
    private int colorTempStep;
    private int warmth;
    private int dimmingCurve;
    private int rgbMode;
    private int cctMode;
    private int sensorMode;
    private int sensorPower;
    private int sensorFlags;
    /**
     * Stored as any int; nothing here limits it to a percentage range.
     */
    private int batteryLevel;
    private int colorMode;
    private int powerState;
    /**
     * Independent of Behaviour.powerConfig: setting one leaves the other unchanged.
     */
    private int powerConfig;
    /**
     * Null until setBehaviour is called, and no getter returns it.
     */
    private Behaviour behaviour;

    public int getLedMode() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int getLedState() {
        return ledState;
    }

    public void setLedState(int ledState) {
        this.ledState = ledState;
    }

    public void setFlagA(int flagA) {
        this.flagA = flagA;
    }

    public int getSensorTimeout() {
        return sensorTimeout;
    }

    public void setSensorTimeout(int sensorTimeout) {
        this.sensorTimeout = sensorTimeout;
    }

    public int getSensorThreshold() {
        return sensorThreshold;
    }

    public void setSensorThreshold(int sensorThreshold) {
        this.sensorThreshold = sensorThreshold;
    }

    public int getColorTempMax() {
        return colorTempMax;
    }

    public void setColorTempMax(int colorTempMax) {
        this.colorTempMax = colorTempMax;
    }

    public int getColorTempMin() {
        return colorTempMin;
    }

    public void setColorTempMin(int colorTempMin) {
        this.colorTempMin = colorTempMin;
    }

    public int getColorTempStep() {
        return colorTempStep;
    }

    public void setColorTempStep(int colorTempStep) {
        this.colorTempStep = colorTempStep;
    }

    public int getWarmth() {
        return warmth;
    }

    public void setWarmth(int warmth) {
        this.warmth = warmth;
    }

    public int getDimmingCurve() {
        return dimmingCurve;
    }

    public void setDimmingCurve(int dimmingCurve) {
        this.dimmingCurve = dimmingCurve;
    }

    public int getRgbMode() {
        return rgbMode;
    }

    public void setRgbMode(int rgbMode) {
        this.rgbMode = rgbMode;
    }

    public int getCctMode() {
        return cctMode;
    }

    public void setCctMode(int cctMode) {
        this.cctMode = cctMode;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public int getSensorPower() {
        return sensorPower;
    }

    public void setSensorPower(int sensorPower) {
        this.sensorPower = sensorPower;
    }

    public int getSensorFlags() {
        return sensorFlags;
    }

    public void setSensorFlags(int sensorFlags) {
        this.sensorFlags = sensorFlags;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * powerState is separate from powerConfig; setting one does not change the other.
     */
    public int getPowerState() {
        return powerState;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    /**
     * The power config, which the app keeps as its mode2 value.
     */
    public int getPowerConfig() {
        return powerConfig;
    }

    public void setPowerConfig(int powerConfig) {
        this.powerConfig = powerConfig;
    }

    /**
     * Keeps the caller's object, so later changes to it show in this config; null is accepted.
     */
    public void setBehaviour(Behaviour behaviour) {
        this.behaviour = behaviour;
    }

    /**
     * What the device does at power-on and after a power loss.
     */
    public static class Behaviour {

        private int powerOnState;
        private int powerOnLevel;
        private int defaultLevel;
        /**
         * A second powerConfig, unrelated to the outer config's field of the same name.
         */
        private int powerConfig;
        /**
         * noRestore, restoreLevel and restoreDelay are plain ints with no link between them;
         * nothing here makes restoreLevel ignored when noRestore is set.
         */
        private int noRestore;
        private int restoreLevel;
        private int restoreDelay;

        /**
         * Behaviour's setters store the value unchanged, and Behaviour has no getters, so nothing
         * in this class reads its fields back.
         */
        public void setPowerOnState(int powerOnState) {
            this.powerOnState = powerOnState;
        }

        public void setPowerOnLevel(int powerOnLevel) {
            this.powerOnLevel = powerOnLevel;
        }

        public void setDefaultLevel(int defaultLevel) {
            this.defaultLevel = defaultLevel;
        }

        public void setPowerConfig(int powerConfig) {
            this.powerConfig = powerConfig;
        }

        public void setNoRestore(int noRestore) {
            this.noRestore = noRestore;
        }

        public void setRestoreLevel(int restoreLevel) {
            this.restoreLevel = restoreLevel;
        }

        public void setRestoreDelay(int restoreDelay) {
            this.restoreDelay = restoreDelay;
        }
    }
}
