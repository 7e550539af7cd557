package com.evrabex.wiseconnect.callbacks;

/** Progress and outcome of a firmware update (OtaUpdateHandler over BLE, OtaUpdateManager). */
public interface OtaUpdateCallback {

    void onScanStarted();

    void onScanTimeout();

    /** progress in percent; elapsed time as hh:mm:ss, or a message instead. */
    void onProgress(float progress, String timeElapsed, String message);

    void onError(int errorCode, String message);

    void onUpdateCompleted(int progress);

    void onDisconnected();

    void onFailure(int errorCode, String message);

    void onCancelled();
}
