/*
 * Declares the two sides of a firmware update. A controller checks versions, downloads firmware,
 * and starts or stops the update on a mesh device. A callback receives the results. OtaUpdater
 * implements the controller and reports download progress, version results, update state and
 * errors to the callback it is given, often tagged with an integer state.
 */
package com.samsung.lighting.domain.ota;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.OperationResult;

import java.io.File;

public interface OtaContract {


    /**
     * In OtaUpdater, checkForUpdate must run before downloadFirmware, because it supplies the file
     * name that the download path is built from.
     */
    interface OtaController {

        void downloadFirmware(String url);

        void checkForUpdate(WiSeMeshDevice device);

        void cancelDownload();

        void checkFirmwareVersion(WiSeDevice device, String url);

        OperationResult startOta(WiSeMeshDevice meshDevice, File file);

        int stopOta(boolean stopTrue);

    }

    interface OtaCallback {

        void onDownloadPercentage(int value);

        void onIdle();

        void onDownloadComplete();

        void onCancelled();

        void onDownloadFailed(String failureMsg);

        void onFileReady(File file);

        void onProgress(float updatePercentage, int state);

        void onProgressUpdate(float mUpdatePercentage, String mTypeOfUpdate, String mFirmwareName, int state);

        void onUpdateAvailable(String updatedVersion, String release, String url);

        void onStatusError(int code, String message, int state);

        void onPhaseChanged(int phase);

        void onVersionChecked(String version, int state);

        void onNoUpdateAvailable();

        void onOtaStopped(int state);

        void onStateChanged(int state);

        void onErrorMessage(String failureMsg);

        void onCheckFailed(int state);
    }
}
