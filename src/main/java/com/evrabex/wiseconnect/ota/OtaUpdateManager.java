package com.evrabex.wiseconnect.ota;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;
import com.evrabex.wiseconnect.ble.BleHelper;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.OtaController;
import com.evrabex.wiseconnect.ble.OtaUpdateHandler;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;

import java.io.File;

/**
 * Routes an update either to the OtaController or to BLE, depending on the device's mesh id.
 * otaInProgress records that the controller path was taken, and cancelUpdate reads it.
 */
public class OtaUpdateManager extends BleHelper implements OtaUpdater {

    final String tag = "WiSeOtaUpdateManager";
    BleHelper bleHelper;
    OtaController otaController;
    /**
     * Set to true only on the controller path. cancelUpdate and the BLE path clear it.
     */
    public boolean otaInProgress = false;

    public OtaUpdateManager(Context context) {
        super(context);
        this.otaController = new OtaController(context);
    }


    /**
     * Does nothing and always reports 0.
     */
    @Override
    public int prepareUpdate(final WiSeMeshDevice meshDevice, final OtaUpdateCallback callback) {
        return 0;
    }

    /**
     * Update firmware for a WiSeMeshDevice by providing the {@link WiSeMeshDevice} and file imaage as a {@link java.io.File}.
     * Initializes the OTA update process.
     *
     * @param file     File Image in byte format to be transferred
     * @param offset   Offset in the file from which the file needs to be transferred
     * @param callback {@link OtaUpdateCallback} listener
     * @throws IllegalArgumentException if the callback is null
     */
    @Override
    public int updateFromFileWithOffset(final WiSeMeshDevice meshDevice, final File file,
                                        final int offset, final OtaUpdateCallback callback)
            throws IllegalArgumentException {
        // This check runs before anything else, so a null callback throws even when the file or
        // device is invalid.
        if (callback == null) {
            throw new IllegalArgumentException(
                    "Invalid WiSeDeviceOtaUpdateCallback." +
                            "Please implement interface and pass that instance.");
        }
        // A missing file returns 2222 and only logs. The callback is not called on this path.
        if (file.exists()) {

            // Any non-zero validation code goes back to the caller unchanged, before Bluetooth is
            // touched.
            int isReady = DeviceValidator.validate(meshDevice).getCode();
            if (isReady != 0) {
                return isReady;
            }
            BluetoothAdvertisementUtility utility = new BluetoothAdvertisementUtility(context);
            // With Bluetooth off, failure is reported through the callback with code 1000, yet the
            // method returns 0.
            if (!utility.ensureEnabled()) {
                if (callback != null)
                    callback.onFailure(1000, "Please enable Bluetooth, and retry performed operation.");
                return 0;
            }

            if (MeshIdValidator.isControllerOtaId(meshDevice.getMeshId()) || MeshIdValidator.isExtendedControllerOtaId(meshDevice.getMeshId())) {
                otaInProgress = true;
                // The offset has to be set before startUpdate so the transfer begins there. The
                // BLE path takes no offset.
                otaController.setOffset(offset);
                return otaController.startUpdate(file, meshDevice, callback);
            } else {
                otaInProgress = false;
                return startBleUpdate(file, meshDevice, callback);
            }
        } else {
            Logger.e(tag, "Please pass an existing file");
            return 2222;
        }

    }

    /**
     * Update firmware for a WiSeMeshDevice by providing the {@link WiSeMeshDevice} and file imaage as a {@link java.io.File}.
     * Initializes the OTA update process.
     *
     * @param file     File Image in byte format to be transferred
     * @param callback {@link OtaUpdateCallback} listener
     * @throws IllegalArgumentException if the callback is null
     */
    @Override
    public int updateFromFile(final WiSeMeshDevice meshDevice, final File file,
                              final OtaUpdateCallback callback)
            throws IllegalArgumentException {
        return updateFromFileWithOffset(meshDevice, file, 0, callback);
    }

    /**
     * The File constructor throws NullPointerException for a null filePath, before the callback
     * check.
     */
    @Override
    public int updateFromPathWithOffset(final WiSeMeshDevice meshDevice, final String filePath,
                                        final int offset, final OtaUpdateCallback callback)
            throws IllegalArgumentException {

        File fileToBeUpdated = new File(filePath);
        return updateFromFileWithOffset(meshDevice, fileToBeUpdated, offset, callback);
    }

    /**
     * Update firmware for a WiSeMeshDevice by providing the MeshDevice and the path of file imaage.
     * Initializes the OTA update process.
     *
     * @param filePath Path of the file image
     * @param callback {@link OtaUpdateCallback} listener
     * @throws IllegalArgumentException if the callback is null
     */
    @Override
    public int updateFromPath(final WiSeMeshDevice meshDevice, final String filePath,
                              final OtaUpdateCallback callback)
            throws IllegalArgumentException {

        File fileToBeUpdated = new File(filePath);
        return updateFromFileWithOffset(meshDevice, fileToBeUpdated, 0, callback);
    }
    /**
     * If a controller update is running, the callback gets onCancelled before the controller
     * stops. Otherwise a fresh OtaUpdateHandler's onGattDisconnected result is returned and the
     * callback is not used.
     */
    @Override
    public int cancelUpdate(final OtaUpdateCallback callback) {
        if (otaInProgress) {
            otaInProgress = false;
            callback.onCancelled();
            return otaController.stopUpdate();
        } else {
            OtaUpdateHandler otaUpdateHandler = new OtaUpdateHandler(context);
            return otaUpdateHandler.onGattDisconnected();
        }
    }

    @Override
    public int getDeviceStatus(WiSeMeshDevice meshDevice, OtaUpdateCallback callback) {
        return 0;
    }

    @Override
    public int resumeUpdate(OtaUpdateCallback callback) {
        return 0;
    }

    @Override
    public int rollbackUpdate(OtaUpdateCallback callback) {
        return 0;
    }
}
