/*
 * Builds a JSON snapshot of a device's or group's state after an operation, stores it in the local
 * operation queue through syncDao, and makes sure a repeating timer is running. Each timer tick
 * calls syncWithCloud unless an earlier request is still pending. syncWithCloud sends every queued
 * operation in one request, with the phone id, token and organization ids read from preferences.
 * On a response it asks the store to delete the entries each returned operation reports. When it
 * finds the queue empty it stops the timer, so the timer runs only while there is queued work. The
 * requestPending flag is shared by the timer task, the response callbacks and the exception path,
 * and the single instance keeps the Context from the first getInstance call.
 */
package com.samsung.lighting.domain.cloud;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.storage.repository.WiSeCloudSyncDao;
import com.samsung.lighting.storage.database2.OperationStore;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.CloudOperation;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.telemetry.sync.SyncRequest;
import com.jaldevex.cloud.telemetry.sync.SyncResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDimmableBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshShutter;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *   Queues device and group operations and periodically syncs them with the cloud.
 **/

public class DeviceEventLogger {


    private static final String TAG = "CloudStatusManagement";
    /**
     * Period of the repeating sync task: 30000 ms, or one tick every 30 seconds. The first tick
     * runs at once because the schedule delay is 0.
     */
    private static final int UPDATE_INTERVAL_MS = 30000;
    /**
     * Created lazily by getInstance and then reused. A Context passed on any later call is
     * ignored.
     */
    private static DeviceEventLogger instance = null;
    /**
     * Local queue of pending operations. Every insert, read and delete in this class goes through
     * it.
     */
    WiSeCloudSyncDao syncDao;
    private Context context = null;
    private PreferenceStore prefs = null;
    private Timer timer = null;
    /**
     * Set just before a request is sent and cleared in both callbacks and in the exception path.
     * While it is true, timer ticks skip syncing. Direct calls to syncWithCloud do not check it.
     */
    private boolean requestPending = false;

    private DeviceEventLogger(Context context) {
        this.context = context;
        this.prefs = new PreferenceStore(context);
        this.syncDao = new OperationStore(context);
    }

    /**
     * Not synchronized. The first caller's context is stored, and it also backs the
     * PreferenceStore and OperationStore.
     */
    public static DeviceEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceEventLogger(context);
        }
        return instance;
    }

    /**
     * Creates and schedules a timer only when none exists, so repeated log calls never stack
     * timers. It shares this object's lock with stopTimer and with the empty-queue check in
     * syncWithCloud. Callers insert into the queue before calling this, so if a stop saw an empty
     * queue just before an insert, this call starts a fresh timer for that insert.
     */
    private synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A pending request makes the tick do nothing. The next tick, 30 s later,
                    // tries again with a null callback.
                    if (!requestPending) {
                        syncWithCloud(null);
                    }
                }
            };

            // Delay 0 and period UPDATE_INTERVAL_MS: a sync runs immediately, then every 30 s.
            timer.schedule(task, 0, UPDATE_INTERVAL_MS);
        }
    }

    /**
     * Cancels the timer and sets the field to null. A cancelled java.util.Timer cannot be
     * scheduled again, so the next startTimer must build a new one.
     */
    private synchronized void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

            Logger.e(TAG, "EXCEPTION OCCURRED WHILE STOPPING OR CANCELING A TIMER THREAD!!! " + e.getLocalizedMessage());
            stopTimer();

        }

    }


    /**
     * The first three PWM values are formatted as strings with pattern "#.00000", so 0.5 becomes
     * ".50000" with no leading zero. pwm4 to pwm7 and rgb are stored as raw values. On a
     * JSONException the trace is printed and the partly filled object is returned.
     */
    public JSONObject buildPwmJson(GroupCommand command) {
        JSONObject json = new JSONObject();
        try {
            DecimalFormat decim = new DecimalFormat("#.00000");
            json.put("pwm1", decim.format(command.getPwm1()));
            json.put("pwm2", decim.format(command.getPwm2()));
            json.put("pwm3", decim.format(command.getPwm3()));
            json.put("pwm4", command.getPwm4());
            json.put("pwm5", command.getPwm5());
            json.put("pwm6", command.getPwm6());
            json.put("pwm7", command.getPwm7());
            json.put("rgb", command.getRgb());


        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return json;
    }

    /**
     * This method logs any operation to queue so that it can be synced with server
     *
     * @param device      the device object for which the operation is logged.
     * @param operationId the id of the operation to be logged.
     * @throws JSONException
     */
    public void logDeviceOperation(WiSeDevice device, int operationId) throws JSONException {

        // The mesh form supplies the type-specific readings below and the sequence number used to
        // key the queued entry.
        WiSeMeshDevice meshDevice = device.toMeshDevice(context);

        JSONObject obj = new JSONObject();
        // The same full sequence number, cast to int, is passed as the queue's sequence argument
        // at the insert below.
        obj.put("phoneOperationId", meshDevice.getFullSequenceNumber());
        obj.put("operationId", operationId);
        // Wall-clock milliseconds at the time of logging, not when the device acted.
        obj.put("timeStamp", System.currentTimeMillis());
        // Only the first matching branch of this chain runs. Each branch adds only the fields its
        // device type exposes.
        if (meshDevice instanceof WiseMeshTwoToneBulb || meshDevice instanceof WiSeMeshRGBWLed) {
            // the CCT tube is checked first as it is handled separately from the other two-tone devices
            if (meshDevice instanceof WiSeCCTTube) {
                obj.put("cool", ((WiSeCCTTube) meshDevice).getTemperature());
                obj.put("intensity", ((WiSeCCTTube) meshDevice).getIntensity());
            } else if (meshDevice instanceof WiseMeshTwoToneBulb) {
                obj.put("cool", ((WiseMeshTwoToneBulb) meshDevice).getColorTemperature());
                obj.put("intensity", ((WiseMeshTwoToneBulb) meshDevice).getIntensity());

            } else {
                // An RGBW LED reports its white level under "cool", and its colour is also sent as
                // a string from Utility.rgbToString.
                obj.put("cool", ((WiSeMeshRGBWLed) meshDevice).getWhiteLevel());
                obj.put("intensity", ((WiSeMeshRGBWLed) meshDevice).getIntensity());
                int color = ((WiSeMeshRGBWLed) meshDevice).getRgb();
                Logger.d(TAG, "COLOR  :   : " + color);
                obj.put("rgb", Utility.rgbToString(color));
            }
        } else if (meshDevice instanceof WiSeDimmableBulb || meshDevice instanceof WiseMeshFan || meshDevice instanceof WiSeMeshT5Tube || meshDevice instanceof WiSeMeshWindSensor) {

            // Each inner test repeats one type from the outer condition, so exactly one intensity
            // value is added.
            if (meshDevice instanceof WiSeDimmableBulb)
                obj.put("intensity", ((WiSeDimmableBulb) meshDevice).getIntensity());
            else if (meshDevice instanceof WiseMeshFan)
                obj.put("intensity", ((WiseMeshFan) meshDevice).getIntensity());

            else if (meshDevice instanceof WiSeMeshT5Tube)
                obj.put("intensity", ((WiSeMeshT5Tube) meshDevice).getIntensity());

            else if (meshDevice instanceof WiSeMeshWindSensor)
                obj.put("intensity", ((WiSeMeshWindSensor) meshDevice).getIntensity());


        } else if (meshDevice instanceof WiSeMeshRGB) {
            // Colour is sent as the string form of the packed RGB int.
            obj.put("rgb", Utility.rgbToString(meshDevice instanceof WiSeMeshRGB ? ((WiSeMeshRGB) meshDevice).getRgb() : 0));

        } else if (meshDevice instanceof WiSeMeshMultiSensor) {

            // The timer value is added only for operation id 34. Any other operation on a
            // multi-sensor adds no extra field.
            if (operationId == 34)
                obj.put("timer", ((WiSeMeshMultiSensor) meshDevice).getTimerValue());

        } else if (meshDevice instanceof WiSeMeshShutter) {
            // For a shutter the position is sent as "status", read from the device's signal level.
            obj.put("status", meshDevice.getSignalLevel());
        } else if (meshDevice instanceof DimmerSwitchDualTone) {
            DimmerSwitchDualTone tone = (DimmerSwitchDualTone) meshDevice;

            // The dual-tone dimmer switch maps pwm2 to "cool" and pwm1 to "intensity".
            obj.put("cool", tone.getPwm2());
            obj.put("intensity", tone.getPwm1());

        }


        // Runs after the type chain, so for a ceiling fan these two puts replace any "cool" or
        // "intensity" the chain added. Light intensity goes under "cool" and fan speed under
        // "intensity".
        if (meshDevice instanceof WiSeCeilingFan) {
            WiSeCeilingFan dimmableFan = (WiSeCeilingFan) meshDevice;
            obj.put("cool", dimmableFan.getLightIntensity());
            obj.put("intensity", dimmableFan.getFanSpeed());
        }

        // Only devices with a positive id are queued, and they are queued with type 1. The timer
        // is started either way. The sequence number and organization id are cast to int, which
        // keeps only their low 32 bits.
        if (device.getDeviceId() > 0) {
            syncDao.insertOperation(device.getDeviceId(), (int) meshDevice.getFullSequenceNumber(), obj.toString(), 1, (int) device.getOrganizationId());
        }
        startTimer();

    }

    /**
     * This methods logs the group operation to the cloud queue
     *
     * @param group       the meshGroup object for which the operation is to be logged.
     * @param operationId the id of the operation to be logged.
     * @throws JSONException
     */
    public void logGroupOperation(WiSeGroup group, int operationId) throws JSONException {
        // The mesh group supplies the sequence number, brightness and the two index values written
        // below.
        WiSeMeshGroup meshGroup = group.toMeshGroup(context);

        JSONObject obj = new JSONObject();
        obj.put("groupType", group.getGroupType());
        // The sequence number is both the JSON phoneOperationId and, cast to int, the queue
        // sequence at the insert.
        obj.put("phoneOperationId", meshGroup.getSequenceNumber());
        obj.put("status", meshGroup.getBrightness());
        obj.put("operationId", operationId);
        obj.put("timeStamp", System.currentTimeMillis());
        // "intensity" takes the group's first index. "cool" and "warm" both take the second index.
        obj.put("intensity", meshGroup.getIndex());
        obj.put("cool", meshGroup.getSecondIndex());
        obj.put("warm", meshGroup.getSecondIndex());
        obj.put("rgb", Utility.rgbToString(group.getColor()));

        String simplifiedData = obj.toString();

        int type;

        // Queue type code: 3 for scene groups, 0 for other groups. Device operations use 1.
        if (group.getGroupType() == WiSeGroup.TYPE_SCENE) {
            type = 3;
        } else {
            type = 0;
        }

        // Queued only when the cloud id is positive. The cloud id goes in the id slot, and the
        // organization id is cast to int.
        if (group.getCloudId() > 0) {
            syncDao.insertOperation(group.getCloudId(), (int) meshGroup.getSequenceNumber(), simplifiedData, type, (int) group.getOrganizationId());
        }
        startTimer();

    }

    /**
     * This methods syncs current operations (from operation queue) with server.
     * It will also clean the queue for operations that have been synced with server.
     *
     * @param callback to get notified of result.
     */
    public void syncWithCloud(final ResponseCallback callback) {
        try {
            // When the "is_skipped_log_in" preference is true nothing is sent. The callback gets
            // an error and the timer keeps running.
            if (!prefs.getBoolean("is_skipped_log_in")) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    final SyncRequest request = new SyncRequest();
                    // The whole queue goes out in one request. Entries added after this read wait
                    // for a later sync.
                    ArrayList<CloudOperation> operations = syncDao.getAllOperations();
                    if (operations != null && operations.size() > 0) {
                        // Phone id, token and the root and sub organization ids all come from
                        // stored preferences.
                        request.setPhoneId(prefs.getLong("phone_long_id"));
                        request.setToken(prefs.getString("web_token"));
                        request.setRootOrg(prefs.getLong("root_org"));
                        request.setSubOrg(prefs.getLong("sub_org"));
                        request.setOperations(operations);

                        ResponseCallback mCallback = new ResponseCallback() {
                            @Override
                            public void onResponse(WiseRequest req, ApiResponse response) {
                                // Cleared first so the next timer tick may send again, whatever
                                // the response holds.
                                requestPending = false;
                                // A null response deletes nothing, and the caller's callback is
                                // not invoked.
                                SyncResponse resp = (SyncResponse) response;
                                if (resp != null) {
                                    Logger.i(TAG,
                                            "RESPONSE STATUS : " + resp.getStatus() + "RESPONSE MESSAGE : " + resp.getStatus());
                                    // Each returned operation's device id, timestamp and group
                                    // flag are passed to the store's deleteOperationsUpTo. Null
                                    // entries are skipped.
                                    for (CloudOperation operation : resp.getOperations()) {
                                        if (operation != null) {
                                            Logger.i(TAG,
                                                    "RESPONSE STATUS : " + operation.getStatus());
                                            // clear this entry from the queue.
                                            syncDao.deleteOperationsUpTo(operation.getDeviceId(), operation.getTimeStamp(), operation.getGroupDevice());
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onResponse(req, response);
                                    }
                                }
                            }

                            @Override
                            public void onError(WiseRequest req, CloudError error) {
                                requestPending = false;
                                if (callback != null) {
                                    callback.onError(req, error);
                                }
                            }
                        };

                        requestPending = true;// set a flag for any unresolved request so that new requests launch
                        // only after the previous one completes.
                        WiSeCloudManager.getInstance().createTelemetryService().syncOperations(request, mCallback);
                    } else {
                        // With an empty queue the callback gets the unsent request and a null
                        // response, so the caller sees success with nothing sent.
                        if (callback != null) {
                            callback.onResponse(request, null);
                        }

                        // The queue is read again under the same lock as startTimer, and the timer
                        // stops only if it is still empty.
                        synchronized (this) {
                            ArrayList<CloudOperation> remaining = syncDao.getAllOperations();
                            if (remaining == null || remaining.isEmpty()) {
                                stopTimer();
                            }
                        }
                    }


                } else {
                    // Offline: the callback gets code 406, the queue is kept and the timer is not
                    // stopped, so the next tick retries.
                    if (callback != null) {
                        callback.onError(null, new CloudError(
                                406,
                                "The application was unable to connect to network." +
                                        "Please establish a network connection."));
                    }
                    Logger.e(TAG, "No INTERNET CONNECTION UPDATING IS PENDING...");
                }


            } else {
                // Not logged in: the same code and message as the offline case are sent to the
                // callback. The queue and timer are left as they are.
                if (callback != null) {
                    callback.onError(null, new CloudError(
                            406,
                            "The application was unable to connect to network." +
                                    "Please establish a network connection."));
                }
                Logger.e(TAG, "UNEXPECTED CALL .USER IS NOT LOGGED IN. NO NEED TO UPDATE DATA WITH SERVER...");

            }
        } catch (Exception e) {

            // The pending flag is cleared so that later ticks can send again, and the callback
            // gets the exception's message as an error.
            requestPending = false;
            // The error is built without a code and carries only the exception's message.
            if (callback != null) {
                callback.onError(null, new CloudError().setErrorMessage(e.getMessage()));
            }
            Logger.e(TAG, "EXCEPTION CAUGHT : " + e.getMessage());

        }
    }
}
