/*
 * Drives a firmware update for one device in stages and reports each stage to an
 * OtaContract.OtaCallback. checkForUpdate asks the cloud for the latest version and stores the
 * file name and offset sequence. downloadFirmware then queues the file with the system
 * DownloadManager, and DownloadObserver relays its status through progressHandler, which unzips
 * the archive and hands the result to the listener. startOta configures the device over BLE, waits
 * through timed delays, then starts the transfer through OtaManager, whose events otaListener
 * forwards. stopOta sets otaStopped, which each stage checks, so pending timers and callbacks
 * return before starting a transfer.
 */
package com.samsung.lighting.domain.ota;

import android.app.DownloadManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.domain.firmware.FirmwareVersionChecker;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.StateFileWriter;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.response.firmware.VersionCheckResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.PacketLogger;
import com.evrabex.wiseconnect.ota.OtaManager;
import com.evrabex.wiseconnect.ota.OtaStatusListener;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class OtaUpdater implements OtaContract.OtaController {


    /**
     * tag name
     */
    String tag = OtaUpdater.class.getSimpleName();
    Context context;
    /**
     * Handlers call this without null checks, so it must be non-null.
     */
    OtaContract.OtaCallback listener;
    /**
     * The device being updated. startOta and connectDevice use its signal-strength field as a
     * running sequence counter.
     */
    WiSeDevice device;
    /**
     * Set from the version-check response in checkForUpdate. downloadFirmware and unzipFirmware
     * both build paths from it, so it must be set first.
     */
    String fileName;
    WiSeDeviceDao deviceStorage;
    DownloadManager downloadManager;
    ContentObserver downloadObserver;
    /**
     * Id returned by DownloadManager.enqueue. DownloadObserver filters its query by it, and
     * cancelDownload removes it.
     */
    long downloadId;
    /**
     * Folder under the public Downloads directory, named after the app. downloadFirmware sets it
     * and unzipFirmware reads it.
     */
    File otaDir;
    String deviceAddress = null;
    /**
     * Holds the 7 s delay timer from the configure callbacks so that otaListener.onOtaStopped can
     * cancel it.
     */
    Timer timer;
    long retryCount = 0;

    /**
     * The no-argument Handler runs on the Looper of the thread that built this object and receives
     * the bundles DownloadObserver posts. Bundle.getInt returns 0 when downloadPercentage is
     * absent.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return;
            }

            int downloadPercentage = msg.getData().getInt("downloadPercentage");

            listener.onDownloadPercentage(downloadPercentage);

            String downloadComplete = msg.getData().getString("downloadComplete");
            String downloadFailed = msg.getData().getString("downloadFailed");

            // A completed download is unzipped on this thread before onFileReady. The file passed
            // is null if unzipping threw, otherwise the last archive entry's File.
            if (downloadComplete != null) {
                listener.onDownloadComplete();
                File file = unzipFirmware();
                listener.onFileReady(file);
            } else if (downloadFailed != null) {
                listener.onDownloadFailed(downloadFailed);
            }
        }
    };
    /**
     * Volatile because stopOta sets it while Timer threads and device callbacks read it.
     */
    volatile boolean otaStopped = false;
    boolean versionChecking = false;
    /**
     * Forwards OtaManager events to the listener with fixed state codes. The same instance is
     * passed both to updateFromFileWithOffset and to cancelUpdate.
     */
    OtaStatusListener otaListener = new OtaStatusListener() {
        @Override
        public void onOtaStopped() {
            Logger.debug(getClass().getName(), "OTA...onOtaStopped..." + otaStopped + " :: " + versionChecking);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Only a stop requested through stopOta reaches the listener; any other stop event is
            // just logged.
            if (otaStopped)
                listener.onOtaStopped(2);
        }

        @Override
        public void onProgress(float v, int i) {

        }

        // Single-value progress goes out with state 8, and named progress updates with state 1.
        @Override
        public void onProgress(float v) {
            listener.onProgress(v, 8);
        }

        @Override
        public void onProgressUpdate(float percentage, String type, String name) {
            listener.onProgressUpdate(percentage, type, name, 1);
        }

        @Override
        public void onOtaFailed(int i, String s) {
            Logger.debug(getClass().getName(), "OTA...onOtaFailed..." + otaStopped + " :: " + versionChecking);
            Logger.debug(getClass().getName(), "OTA...onOtaFailed..." + i + " :: " + s);
            listener.onStatusError(i, s, 2);
        }

        @Override
        public void onOtaCompleted() {
            listener.onStateChanged(5);
        }

        @Override
        public void onOtaStarted() {

        }

        @Override
        public void onDeviceDisconnected() {

        }
    };
    /**
     * Obtained from the connection manager in startOta, or lazily in stopOta when stop comes
     * first.
     */
    OtaManager otaSession;
    /**
     * Offset passed to updateFromFileWithOffset. It is set from the version-check response or by
     * setSequence, and is 0 by default.
     */
    private int sequence = 0;

    /**
     * constructor.
     *
     * @param context  :AppContext.
     * @param listener : callback object.
     * @param device   : device which need to be updated.
     */
    public OtaUpdater(Context context, OtaContract.OtaCallback listener, WiSeDevice device) {
        this.context = context;
        this.listener = listener;
        this.deviceAddress = device.getName();
        this.device = device;

        deviceStorage = new DeviceRepositoryImpl(this.context);

    }

    /**
     * Deletes children depth-first, then the node itself: for a folder holding one file, the file
     * goes first, then the folder. It returns false at the first child that cannot be deleted and
     * leaves the rest in place.
     */
    public static boolean deleteRecursive(File mFile) {
        if (mFile.isDirectory())
            for (String child : mFile.list()) {
                if (deleteRecursive(new File(mFile, child))) ;
                else {
                    return false;
                }
            }
        return mFile.delete();
    }

    /**
     * Fetches the system service on each call and caches it in downloadManager, which
     * DownloadObserver reads.
     */
    private DownloadManager getDownloadManager() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager;
    }

    /**
     * Waits 3 s on a one-shot Timer, then starts the transfer from the offset in sequence. A
     * nonzero result from updateFromFileWithOffset is reported as a status error with state 4.
     */
    private void scheduleOtaStart(final WiSeMeshDevice meshDevice, final File firmwareFile) {


        if (otaStopped)
            return;
        final Timer startTimer = new Timer();
        startTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the Timer thread after this single execution.
                startTimer.cancel();
                // Checked again after the delay because stopOta may run while the timer waits.
                if (otaStopped)
                    return;

                int resultCode = otaSession.updateFromFileWithOffset(meshDevice, firmwareFile, sequence, otaListener);
                if (resultCode == 0) {
                    otaStopped = false;
                } else {
                    listener.onStatusError(1, "Something went wrong." , 4);
                }
            }
        }, 3000);
    }

    /**
     * Extracts fileName from otaDir into its FW_Unzipped subfolder and returns what
     * FirmwareUnzipper.unzip returns, or null on IOException. It needs otaDir set by
     * downloadFirmware and fileName set by checkForUpdate.
     */
    private File unzipFirmware() {

        File zipFile = new File(otaDir.getAbsolutePath() + "/" + fileName);
        File unzipTargetDirectory = new File(otaDir.getAbsolutePath() + "/" + "FW_Unzipped");

        if (zipFile != null) {

            // mkdir creates only this last level. otaDir was already created by downloadFirmware,
            // and unzip creates deeper folders itself.
            if (!unzipTargetDirectory.exists()) {
                unzipTargetDirectory.mkdir();
            }
            try {
                return FirmwareUnzipper.unzip(zipFile, unzipTargetDirectory);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Sets the stop flag before cancelling so that timers and callbacks already in flight see it.
     * Returns the result of cancelUpdate.
     */
    @Override
    public int stopOta(boolean factoryReset) {
        otaStopped = true;
        Logger.debug(getClass().getName(), "OTA...stopOta..." + otaStopped + " :: " + versionChecking);
        // Lets stop be called before startOta has obtained a session.
        if (otaSession == null) otaSession = WiseConnect.getConnectionManager(context);
        return otaSession.cancelUpdate(otaListener);
    }

    /**
     * Returns code 2 at once when stopped, or 3004 when there is no device. Otherwise it pauses
     * both sync managers and returns the result of starting device configuration. The transfer
     * starts later: either configure callback waits 7 s, copies the counter into the mesh device's
     * sequence number, and calls scheduleOtaStart, which waits 3 s more, so about 10 s in all.
     */
    @Override
    public OperationResult startOta(WiSeMeshDevice meshDevice, File firmwareFile) {

        if (otaStopped) {
            return new OperationResult(2, context.getString(R.string.ota_stopped) );
        }

        otaSession = WiseConnect.getConnectionManager(context);

        if (device == null) {
            return new OperationResult(3004, "Invalid WiSe Device..." + "Invalid WiSe Device...");
        }

        // Signal strength serves as the sequence counter: a stored 41 becomes 42 and is written
        // back, and the delayed task later sets the mesh device's sequence number to it.
        long mSequenceId = (long) device.getSignalStrength();
        mSequenceId++;
        Logger.debug(tag, "SEQUENCE NUMBER FOR SCENE OPERATION...." + meshDevice.getDeviceType() + ":" + meshDevice.getFullSequenceNumber());
        device.setSignalStrength(((int) mSequenceId));

        DeviceOperationCallback deviceOperationCallback = new DeviceOperationCallback() {
            @Override
            public void onStatus(WiSeMeshDevice callbackDevice, int i) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice callbackDevice, int status, long seqNum) {
                if (otaStopped)
                    return;
                // The device is stored with flag -1 in both outcomes, before the delayed start.
                deviceStorage.insertDeviceWithFlag(device, -1);
                // Kept in the field so otaListener.onOtaStopped can cancel it; a later callback
                // would replace the reference.
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        meshDevice.setSequenceNumber((long) device.getSignalStrength());
                        scheduleOtaStart(meshDevice, firmwareFile);
                    }
                };

                timer.schedule(timerTask, 7000);

                Logger.info(tag, "connectable success");
            }

            @Override
            public void onComplete(WiSeMeshDevice callbackDevice, long seqNum) {

            }

            @Override
            public void onFailure(WiSeMeshDevice callbackDevice, AdvertiseError errorResult, int status) {
                if (otaStopped)
                    return;
                deviceStorage.insertDeviceWithFlag(device, -1);
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        meshDevice.setSequenceNumber((long) device.getSignalStrength());
                        scheduleOtaStart(meshDevice, firmwareFile);
                    }
                };

                timer.schedule(timerTask, 7000);
                Logger.info(tag, "connectable failed");
            }

            @Override
            public void onData(WiSeMeshDevice callbackDevice, Object object, int status, long seqNum) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long seqNum, int timeout) {
                return new byte[0];
            }
        };

        // Both sync managers are paused before the device is configured.
        OfflineSyncManager.getInstance().pauseSync();
        SyncManager.getInstance().pause();

        return this.device.toMeshDevice(context).configureDeviceSettings(context, deviceOperationCallback);
    }

    @Override
    public void cancelDownload() {
        downloadManager = getDownloadManager();
        if (downloadObserver != null) {
            context.getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
        if (downloadManager.remove(downloadId) > 0) {
            listener.onCancelled();
        }
    }

    /**
     * Overrides the offset taken from the version-check response, so call it after checkForUpdate
     * and before the transfer starts.
     */
    public void setSequence(int val) {
        this.sequence = val;
    }

    /**
     * Reads the version the device reports over BLE and logs each step to a state file named from
     * the device name and address. It reports the dotted version with state 11, or a failure with
     * state 10.
     */
    @Override
    public void checkFirmwareVersion(WiSeDevice wiseDevice, String fileName) {
        versionChecking = true;

        new DeviceRepositoryImpl(context);
        String logFileName = "OTA_" + wiseDevice.toMeshDevice(context).getDeviceName() + "_" + wiseDevice.toMeshDevice(context).getDeviceAddress();
        AdvancedOperationCallback advancedOperationCallback = new AdvancedOperationCallback() {
            @Override
            public void onAdvancedResult(
                    WiSeMeshDevice meshDevice,
                    WiSeAdvancedOperationResult result, long currenttimeMillis) {
                // The device is stored with flag 4 as soon as a reply arrives, before the payload
                // is parsed.
                deviceStorage.insertDeviceWithFlag(wiseDevice, 4);
                PacketLogger.logPacket(result.getPayloadChunk());
                byte[] payloadRecv = result.getPayloadChunk();
                // each version byte is read as the number its two hex digits spell
                int byteOne = Integer.parseInt(String.format("%02X", payloadRecv[5] & 0xff));
                int byteSecond = Integer.parseInt(String.format("%02X", payloadRecv[6] & 0xff));
                int byteThird = Integer.parseInt(String.format("%02X", payloadRecv[7] & 0xff));


                // Bytes 0x01, 0x02 and 0x10 at offsets 5 to 7 give 1, 2 and 10, so the version
                // string is 1.2.10.
                String version = byteOne + "." + byteSecond + "." + byteThird;

                meshDevice.setFirmwareVersion(version);

                StateFileWriter.writeStateFile(logFileName, "Software version check success :"
                        + Utility.formatTimestamp(currenttimeMillis) + "\n"
                        + "Version first byte " + byteOne + "\n"
                        + "Version second byte " + byteSecond + "\n"
                        + "Version third byte " + byteThird + "\n"
                        + "Complete version " + version + "\n"
                        + "==============================================================");
                listener.onVersionChecked(version, 11);
            }

            @Override
            public void onAdvancedResults(WiSeMeshDevice meshDevice,
                                  WiSeAdvancedOperationResult[] result) {

            }

            @Override
            public void onDeviceResult(WiSeMeshDevice meshDevice, AdvertiseError error, long currenttimeMillis) {
                StateFileWriter.writeStateFile(logFileName, " Software version check failed at " + Utility.formatTimestamp(currenttimeMillis) + ": " + "\n==============================================================");
                listener.onCheckFailed(10);
            }

            @Override
            public void onAdvancedUpdate(WiSeMeshDevice meshDevice, WiSeAdvancedOperationResult result, long currenttimeMillis) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long seqNum, int timeout) {
                return new byte[0];
            }
        };

        // Outcomes arrive only through the callback above.
        wiseDevice.toMeshDevice(context).performBleDeviceOperation(context, advancedOperationCallback).getCode();
    }

    /**
     * Queries the cloud for the stored device's latest firmware. The response fills fileName and
     * sequence for later stages and reports either an available update with the decoded URL, or
     * none. A nonzero code from starting the request is reported as an error message.
     */
    @Override
    public void checkForUpdate(WiSeMeshDevice device) {
        FirmwareVersionChecker firmwareVersionChecker = new FirmwareVersionChecker(context);
        ResponseCallback callback = new ResponseCallback() {

            // These fields live in the callback instance. A response that is not a
            // VersionCheckResponse therefore reuses whatever an earlier response set, or null and
            // 0 on the first.
            String downloadUrl;
            String url;
            int updatedFlag;

            @Override
            public void onResponse(WiseRequest request, ApiResponse response) {
                VersionCheckResponse versionResponse;
                if (response instanceof VersionCheckResponse) {
                    versionResponse = (VersionCheckResponse) response;
                    downloadUrl = versionResponse.getDownloadUrl();
                    fileName = versionResponse.getFileName();
                    sequence = versionResponse.getSequence();
                    updatedFlag = versionResponse.getUpdateFlag();
                }

                if (downloadUrl != null && downloadUrl.length() > 0) {
                    // Decodes percent-escapes, so %2F becomes a slash. url stays null when no
                    // download URL came back.
                    url = URLDecoder.decode(downloadUrl);
                }
                // Only flag 1 means an update; any other value, including the default 0, reports
                // none.
                if (updatedFlag == 1) {
                    listener.onUpdateAvailable(fileName,
                            "New Firmware available",
                            url);
                } else {
                    listener.onNoUpdateAvailable();
                }
            }

            @Override
            public void onError(WiseRequest request, CloudError error) {
                listener.onErrorMessage(error.getMessage());
            }
        };
        new DeviceRepositoryImpl(context);
        if (firmwareVersionChecker.checkLatestVersion(this.device, callback).getCode() != 0) {
            listener.onErrorMessage("Something went wrong.");
        }
    }

    /**
     * Queues the download into Downloads/<app name>/<fileName>, deleting any earlier copy first,
     * and registers DownloadObserver to track it. A null URL or empty fileName fails at once with
     * onDownloadFailed.
     */
    @Override
    public void downloadFirmware(String downloadUrl) {
        String dirpath = context.getString(R.string.app_name);

        downloadManager = getDownloadManager();
        otaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dirpath);

        if (!otaDir.exists()) otaDir.mkdirs();

        String filePath = otaDir.getPath() + "/" + fileName;

        File otaFile = new File(filePath);
        if (otaFile.exists()) otaFile.delete();

        if (downloadUrl != null && !TextUtils.isEmpty(fileName)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            Logger.debug(getClass().getName(), "URL :: " + "URL " + downloadUrl);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dirpath + "/" + fileName);
            request.setTitle(fileName);
            downloadId = downloadManager.enqueue(request);
            // The observer watches this URI and its descendants because notifyForDescendants is
            // true; onChange then filters by downloadId.
            Uri uri = Uri.parse("content://downloads/my_downloads");
            downloadObserver = new DownloadObserver(progressHandler);
            context.getContentResolver().registerContentObserver(uri, true, downloadObserver);
        } else {
            listener.onDownloadFailed("Unsupported Url.");

        }
    }

    /**
     * Bumps the same sequence counter as startOta and runs a BLE device operation. Both outcomes
     * store the device with flag 4 and only log, so the listener hears nothing.
     */
    public void connectDevice(WiSeMeshDevice meshDevice) {
        long mSequenceId = (long) this.device.getSignalStrength();
        mSequenceId++;
        Logger.debug(tag, "SEQUENCE NUMBER FOR SCENE OPERATION...." + meshDevice.getDeviceType() + ":" + meshDevice.getFullSequenceNumber());
        this.device.setSignalStrength(((int) mSequenceId));
        DeviceOperationCallback deviceOperationCallback = new DeviceOperationCallback() {
            @Override
            public void onStatus(WiSeMeshDevice meshDevice, int i) {

            }

            @Override
            public void onSuccess(WiSeMeshDevice meshDevice, int status, long seqNum) {
                deviceStorage.insertDeviceWithFlag(device, 4);
                Logger.info(tag, "connectable success");
            }

            @Override
            public void onComplete(WiSeMeshDevice meshDevice, long seqNum) {

            }

            @Override
            public void onFailure(WiSeMeshDevice meshDevice, AdvertiseError errorResult, int status) {
                deviceStorage.insertDeviceWithFlag(device, 4);
                Logger.info(tag, "connectable failed");
            }

            @Override
            public void onData(WiSeMeshDevice meshDevice, Object object, int status, long seqNum) {

            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long seqNum, int timeout) {
                return new byte[0];
            }
        };

        this.device.toMeshDevice(context).performBleDeviceOperation(context, (ConfigCallback) deviceOperationCallback);
    }


    /**
     * Checks the download's status on each provider change. On success or failure it posts one
     * message to progressHandler and unregisters itself; other statuses, such as running or
     * paused, are ignored.
     */
    public class DownloadObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange(boolean, Uri)} on, or null if none.
         */
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor downloadCursor = downloadManager.query(query);
            try {
                if (downloadCursor != null && downloadCursor.getCount() > 0) {
                    downloadCursor.moveToFirst();
                    // Only the first row is read; the id check repeats the query filter.
                    if (downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID)) == downloadId) {
                        if (downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            // A change notification that arrives after the observer is cleared
                            // posts nothing, so completion is reported once.
                            if (downloadObserver != null) {
                                Log.d("DownloadObserver", "DownloadManager.STATUS_SUCCESSFUL");
                                Message message = progressHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("downloadComplete", "Download Completed.");
                                message.setData(bundle);
                                progressHandler.sendMessage(message);
                                if (downloadObserver != null) {
                                    context.getContentResolver().unregisterContentObserver(downloadObserver);
                                    downloadObserver = null;
                                }
                            }
                        } else if (downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {

                            Log.d("DownloadObserver", "DownloadManager.STATUS_FAILED");
                            Message message = progressHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("downloadFailed", "Download Failed.");
                            message.setData(bundle);
                            progressHandler.sendMessage(message);
                            if (downloadObserver != null) {
                                context.getContentResolver().unregisterContentObserver(downloadObserver);
                                downloadObserver = null;
                            }

                        }
                    }
                }
            } finally {
                // The cursor is closed on every path, including when a column lookup throws.
                if (downloadCursor != null) {
                    downloadCursor.close();
                }
            }

        }
    }
}
