package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Holds four PWM channels. -1 means a channel was never set, since the setters only accept 0–255.
 */
public class WiSeGenericPWMDevice extends WiSeMeshOperatableDevice implements Parcelable {

    protected int pwm1 = -1;
    protected int pwm2 = -1;
    protected int pwm3 = -1;
    protected int pwm4 = -1;

    public WiSeGenericPWMDevice() {

    }

    /**
     * Reads pwm1 to pwm4 in the same order writeToParcel writes them, after the parent fields.
     * Changing either side alone corrupts the fields that follow.
     */
    protected WiSeGenericPWMDevice(Parcel in) {
        super(in);
        pwm1 = in.readInt();
        pwm2 = in.readInt();
        pwm3 = in.readInt();
        pwm4 = in.readInt();
    }

    public static final Creator<WiSeGenericPWMDevice> CREATOR = new Creator<WiSeGenericPWMDevice>() {
        @Override
        public WiSeGenericPWMDevice createFromParcel(Parcel in) {
            return new WiSeGenericPWMDevice(in);
        }

        @Override
        public WiSeGenericPWMDevice[] newArray(int size) {
            return new WiSeGenericPWMDevice[size];
        }
    };

    /**
     * This method is used to get the pwm's first values
     * @return first pwm values
     */
    public int getPwm1() {
        return pwm1;
    }

    /**
     * This method is used to get the pwm's second values
     * @return second pwm values
     */
    public int getPwm2() {
        return pwm2;
    }
    /**
     * This method is used to get the pwm's third values
     * @return third pwm values
     */
    public int getPwm3() {
        return pwm3;
    }

    /**
     * This method is used to get the pwm4 value of the device
     *
     * @return pwm4 value of the device
     */
    public int getPwm4() {
        return pwm4;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * This method is used to set the pwm2 value of the device
     *
     * @param pwm2 level of pwm2 value in the device
     */
    public void setPwm2(int pwm2) throws IllegalArgumentException{
        // Out-of-range input is rejected, not clamped. 255 is accepted, and 256 or -1 throws with
        // the field unchanged.
        if (pwm2 < 0 || pwm2 > 255 ){
            Log.e("WiSeGenericPWMDevice","pwm2 value should be in range 0 - 255");
            throw new IllegalArgumentException("pwm2 value should be in range 0 - 255");
        }
        this.pwm2 = pwm2;
    }

    /**
     * This method is used to set the pwm3 value of the device
     *
     * @param pwm3 level of pwm3 value in the device
     */
    public void setPwm3(int pwm3) throws IllegalArgumentException{
        if (pwm3 < 0 || pwm3 > 255 ){
            Log.e("WiSeGenericPWMDevice","pwm3 value should be in range 0 - 255");
            throw new IllegalArgumentException("pwm3 value should be in range 0 - 255");
        }
        this.pwm3 = pwm3;
    }

    /**
     * This method is used to set the pwm1 value of the device
     *
     * @param pwm1 level of pwm1 value in the device
     */
    public void setPwm1(int pwm1) throws IllegalArgumentException{
        // Same 0–255 rule as pwm2, so -1 cannot be set back once a value is stored.
        if (pwm1 < 0 || pwm1 > 255 ){
            Log.e("WiSeGenericPWMDevice","pwm1 value should be in range 0 - 255");
            throw new IllegalArgumentException("pwm1 value should be in range 0 - 255");
        }
        this.pwm1 = pwm1;
    }

    /**
     * This method is used to set the pwm4 value of the device
     *
     * @param pwm4 level of pwm4 value in the device
     */
    public void setPwm4(int pwm4) throws IllegalArgumentException{
        if (pwm4 < 0 || pwm4 > 255 ){
            Log.e("WiSeGenericPWMDevice","pwm4 value should be in range 0 - 255");
            throw new IllegalArgumentException("pwm4 value should be in range 0 - 255");
        }
        this.pwm4 = pwm4;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pwm1);
        dest.writeInt(pwm2);
        dest.writeInt(pwm3);
        dest.writeInt(pwm4);
    }

    private static final String TAG = "WiSeGenericPWMDevice";

}
