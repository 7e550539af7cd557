package com.evrabex.wiseconnect.ota;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;

import java.io.File;

/**
 * Starts and cancels a firmware update (WiseConnect.getConnectionManager). The forms taking an
 * OtaStatusListener run the OtaUpdateCallback forms and report through the listener.
 */
public interface OtaManager {

    int updateFromFileWithOffset(WiSeMeshDevice meshDevice, File file, int offset, OtaUpdateCallback callback)
            throws IllegalArgumentException;

    int cancelUpdate(OtaUpdateCallback callback);

    default int updateFromFileWithOffset(WiSeMeshDevice meshDevice, File file, int offset, OtaStatusListener listener)
            throws IllegalArgumentException {
        return updateFromFileWithOffset(meshDevice, file, offset, listener == null ? null : new StatusCallback(listener));
    }

    default int cancelUpdate(OtaStatusListener listener) {
        return cancelUpdate(new StatusCallback(listener));
    }

    /** Hands OtaUpdateCallback events on to an OtaStatusListener. */
    class StatusCallback implements OtaUpdateCallback {

        final OtaStatusListener listener;

        StatusCallback(OtaStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScanStarted() {
            listener.onOtaStarted();
        }

        /** The handler reports a device that was not found through onError before this. */
        @Override
        public void onScanTimeout() {
        }

        /** The transfer's progress; the app shows it as the update going on. */
        @Override
        public void onProgress(float progress, String timeElapsed, String message) {
            listener.onProgressUpdate(progress, timeElapsed, message);
        }

        @Override
        public void onError(int errorCode, String message) {
            listener.onOtaFailed(errorCode, message);
        }

        /**
         * The whole image reached the device: the app takes its final progress as the end of the
         * transfer (the device reboots); its onOtaCompleted shows scanning for the device again.
         */
        @Override
        public void onUpdateCompleted(int progress) {
            listener.onProgress(progress);
        }

        @Override
        public void onDisconnected() {
            listener.onDeviceDisconnected();
        }

        @Override
        public void onFailure(int errorCode, String message) {
            listener.onOtaFailed(errorCode, message);
        }

        @Override
        public void onCancelled() {
            listener.onOtaStopped();
        }
    }
}
