package com.evrabex.wiseconnect.ota;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;

import java.io.File;

/**
 * <h1>OTA Update Helper Class</h1>
 * This interface will be helping to perform the task of updating the firmware.
 * Once a firmware file is passed to the WiSe SDK, the SDK will take care of upgrading the firmware.
 */

public interface OtaUpdater extends OtaManager {

    /**
     * Every operation returns an int status code and reports progress or failure through the given
     * OtaUpdateCallback.
     */
    int prepareUpdate(WiSeMeshDevice meshDevice, OtaUpdateCallback callback);

    /**
     * Update the firmware from a file object.
     *
     * @param file     Actual file to be updated to BLE chip
     * @param offset   Offset from which it needs to update
     * @param callback OtaUpdateCallback listener to be implemented for receiving updates
     * @throws IllegalArgumentException if the callback is null
     */
    int updateFromFileWithOffset(WiSeMeshDevice meshDevice,
                                 File file, int offset, OtaUpdateCallback callback)
            throws IllegalArgumentException;

    /**
     * Update firmware from a file object. Default offset will be 0
     *
     * @param file     Actual file to be updated to BLE chip
     * @param callback OtaUpdateCallback listener to be implemented for receiving updates
     * @throws IllegalArgumentException if the callback is null
     */
    int updateFromFile(WiSeMeshDevice meshDevice,
                       File file, OtaUpdateCallback callback)
            throws IllegalArgumentException;

    /**
     * Update firmware from a particular file located at defined path
     *
     * @param filePath File path of the firmware file to be updated
     * @param offset   Offset for the update procedure
     * @param callback OtaUpdateCallback listener to be implemented for receiving updates
     * @throws IllegalArgumentException if the callback is null
     */
    int updateFromPathWithOffset(WiSeMeshDevice meshDevice,
                                 String filePath, int offset, OtaUpdateCallback callback)
            throws IllegalArgumentException;

    /**
     * Update firmware from a particular file located at defined path. Default offset will be 0
     *
     * @param filePath File path of the firmware file to be updated
     * @param callback OtaUpdateCallback listener to be implemented for receiving updates
     * @throws IllegalArgumentException if the callback is null
     */
    int updateFromPath(WiSeMeshDevice meshDevice,
                       String filePath, OtaUpdateCallback callback)
            throws IllegalArgumentException;


    /**
     * Works without a device argument, so it refers to the update this updater last handled.
     */
    int resumeUpdate(OtaUpdateCallback callback);

    /**
     * Cancels an OTA update in progress.
     */
    int cancelUpdate(OtaUpdateCallback callback);

    int rollbackUpdate(OtaUpdateCallback callback);

    /**
     * Asks for the OTA-related status of the given device. The answer arrives through
     * otaUpdateCallback.
     */
    int getDeviceStatus(WiSeMeshDevice meshDevice,
                        final OtaUpdateCallback otaUpdateCallback);


}
