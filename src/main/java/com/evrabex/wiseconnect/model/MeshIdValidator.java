package com.evrabex.wiseconnect.model;

import com.evrabex.wiseconnect.WiseNetworkInfo;

/**
 * Id and key rules of the mesh. Network, device and group ids lie in 1 - 4095. The low byte of a
 * network or device id may not be 0, 127, 128 or 255 (the high byte of a 12-bit id is at most 15,
 * so it can only be 0, which marks an id below 256); a group id may be any of 1 - 4095 (WiSeMeshGroup
 * asks no more; the app keeps 127 for the time sync, which addresses every node). Keys are 16 bytes.
 */
public class MeshIdValidator {

    private static int status = 0;

    public static boolean isValid(long id) {
        if (id < 1 || id > 4095) {
            return false;
        }
        int low = (int) (id & 0xFF);
        return low != 0 && low != 127 && low != 128 && low != 255;
    }

    public static boolean isValid(WiseNetworkInfo networkInfo) {
        return isValidNetworkInfo(networkInfo);
    }

    public static boolean isValidNetworkId(long networkId) {
        return isValid(networkId);
    }

    public static boolean isValidMeshId(long meshId) {
        return isValid(meshId);
    }

    public static boolean isValidId(long id) {
        return isValidGroupId(id);
    }

    public static boolean isValidGroupId(long groupId) {
        return groupId >= 1 && groupId <= 4095;
    }

    public static boolean isValidNetworkKey(byte[] networkKey) {
        return networkKey != null && networkKey.length == 16;
    }

    public static boolean isValidNetworkInfo(WiseNetworkInfo networkInfo) {
        return networkInfo != null && isValidNetworkId(networkInfo.getNetworkId())
                && isValidNetworkKey(networkInfo.getNetworkKey());
    }

    /** 0 for valid network info, 105 otherwise. */
    public static OperationResult validate(WiseNetworkInfo networkInfo) {
        if (isValidNetworkInfo(networkInfo)) {
            status = 0;
            return new OperationResult(0, "Success");
        }
        status = 105;
        return new OperationResult(105, "Invalid network info");
    }

    /**
     * The pairing name check: true when the device reported both its model and its product
     * version. The expected type is given for the caller's record only.
     */
    public static boolean validate(String modelName, String productName, int deviceTypeId) {
        boolean valid = modelName != null && !modelName.isEmpty() && productName != null && !productName.isEmpty();
        status = valid ? 0 : 1;
        return valid;
    }

    public static boolean validate(String modelName, String productName, String expectedModel) {
        return validate(modelName, productName, 0);
    }

    /** Result of the last validate call: 0 valid. */
    public static int getStatus() {
        return status;
    }

    /** A device that reported a name and a secret pairs securely. */
    public static boolean isSecureDevice(String name, String secret, int deviceTypeId) {
        return name != null && !name.isEmpty() && secret != null && !secret.isEmpty();
    }

    /** No mesh id in this tree is reserved for controller OTA, so the BLE path is always taken. */
    public static boolean isControllerOtaId(long meshId) {
        return false;
    }

    public static boolean isExtendedControllerOtaId(long meshId) {
        return false;
    }

    public static int compareVersions(String version, String other) {
        return VersionComparator.compare(version, other);
    }
}
