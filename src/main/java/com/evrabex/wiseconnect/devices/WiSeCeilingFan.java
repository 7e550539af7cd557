package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Ceiling Fan extends {@link WiSeMeshDeviceV2} and has all the properties defined in the parent class.
 */

public class WiSeCeilingFan extends WiSeMeshDeviceV2 implements Parcelable {

    final String logTag = getClass().getSimpleName();
    /**
     * Speed is 0–100. The SPEED_ constants are points on that scale, and the starting 50 is not
     * one of them.
     */
    int speed = 50;
    int direction = 0;
    int lightLevel = 75;
    int lightIntensity = 50;

    public static final int SPEED_LOW = 35;
    public static final int SPEED_MEDIUM = 75;
    public static final int SPEED_HIGH = 100;

    public static final int DIRECTION_MIN = 0;
    public static final int DIRECTION_MAX = 1;

    public WiSeCeilingFan() {

    }

    /**
     * Reads speed, direction, lightLevel and lightIntensity in the order writeToParcel writes them, after the
     * parent fields.
     */
    protected WiSeCeilingFan(Parcel in) {
        super(in);
        speed = in.readInt();
        direction = in.readInt();
        lightLevel = in.readInt();
        lightIntensity = in.readInt();
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public int getLightIntensity() {
        return lightIntensity;
    }

    public static final Creator<WiSeCeilingFan> CREATOR = new Creator<WiSeCeilingFan>() {
        @Override
        public WiSeCeilingFan createFromParcel(Parcel in) {
            return new WiSeCeilingFan(in);
        }

        @Override
        public WiSeCeilingFan[] newArray(int size) {
            return new WiSeCeilingFan[size];
        }
    };

    /**
     * Returns Speed of the Ceiling Fan
     *
     * @return Speed of fan
     */
    public int getFanSpeed() {
        return speed;
    }

    /**
     * Returns direction of the Ceiling Fan
     *
     * @return Direction
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Returns the light level of the Ceiling Fan
     *
     * @return Light level
     */
    public int getLightLevel() {
        return lightLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This method is used to set the speed in fan
     *
     * @param speed speed of fan
     */
    public void setSpeed(int speed) {

        // Clamped, not rejected: 140 is stored as 100 and -3 as 0.
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 0) {
            speed = 0;
        }

        this.speed = speed;
    }

    /**
     * This method is used to set the direction of fan
     *
     * @param direction rotation of fan
     */
    public void setDirection(int direction) {

        // Any value of 1 or more is stored as DIRECTION_MAX. For example, 5 becomes 1.
        if (direction >= 1) {
            direction = 1;
        }

        this.direction = direction;
    }

    /**
     * This method is used to set the brightness of the light in fan
     *
     * @param lightLevel level of light in fan
     */
    public void setLightLevel(int lightLevel) {
        // Stored without any range check, unlike speed.
        this.lightLevel = lightLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(speed);
        dest.writeInt(direction);
        dest.writeInt(lightLevel);
        dest.writeInt(lightIntensity);
    }
}
