package com.evrabex.wiseconnect.ota;

/**
 * Progress and outcome of a firmware update as the app receives it (see OtaManager, which hands
 * the SDK's OtaUpdateCallback events on to these).
 */
public interface OtaStatusListener {

    void onOtaStarted();

    void onProgress(float progress);

    void onProgress(float progress, int state);

    /** progress in percent; elapsed time as hh:mm:ss, or a message. */
    void onProgressUpdate(float progress, String timeElapsed, String message);

    void onOtaCompleted();

    void onOtaFailed(int errorCode, String message);

    void onOtaStopped();

    void onDeviceDisconnected();
}
