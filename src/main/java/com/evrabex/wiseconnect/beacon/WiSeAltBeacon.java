package com.evrabex.wiseconnect.beacon;

/**
 * AltBeacon slot: the 16-byte beacon id (uuid), manufacturer id and data, reserved byte and ad
 * type. The manufacturer id and data go out in the major and minor fields of the packets.
 */
public class WiSeAltBeacon extends WiSeMeshBeacon {

    int adType;
    int reservedData;

    public WiSeAltBeacon() {
        mode = 2;
    }

    public void setManufacturerId(byte[] manufacturerId) {
        major = manufacturerId;
    }

    public void setManufacturerData(byte[] manufacturerData) {
        minor = manufacturerData;
    }

    public void setReservedData(int reservedData) {
        this.reservedData = reservedData;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
