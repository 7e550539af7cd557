package com.evrabex.wiseconnect.beacon;

/**
 * Eddystone-UID slot: the 10-byte namespace and 6-byte instance id make up the 16-byte uuid of
 * the packets; the two reserved bytes go out as the major field.
 */
public class WiSeEddystoneBeacon extends WiSeMeshBeacon {

    public WiSeEddystoneBeacon() {
        mode = 3;
        uuid = new byte[16];
    }

    public void setNamespaceId(byte[] namespaceId) {
        System.arraycopy(namespaceId, 0, uuid, 0, Math.min(10, namespaceId.length));
    }

    public void setInstanceId(byte[] instanceId) {
        System.arraycopy(instanceId, 0, uuid, 10, Math.min(6, instanceId.length));
    }

    public void setReservedForFutureUse(byte[] reserved) {
        major = reserved;
    }

    public void setCalibrateValue(int calibrateValue) {
        setCalibration(calibrateValue);
    }
}
