/*
 * Keeps the phone and the lighting mesh in step with the cloud's clock. scheduleTimeSync asks the
 * server for its time in seconds and compares it with the phone clock. When they differ, it
 * prompts the user once and sends the server time to the mesh through a group operation in
 * sendTimeSync; on the first in-sync answer it sends the phone time instead. Each call then arms a
 * one-shot Timer that calls scheduleTimeSync again after the configured interval, so the requests
 * repeat. The activity used for the prompt sits in a static field shared by all instances and set
 * through setCurrentActivity.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceCommissioningActivity;
import com.samsung.lighting.presentation.ui.activities.NavigationViewActivity;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.time.TimeSyncClient;
import com.jaldevex.cloud.app.time.TimeSyncRequest;
import com.jaldevex.cloud.app.time.TimeSyncResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class TimeSyncInteractor
{

    private static final int requestCode = 1;
    private static long oneMinuteMillis = 1 * 60 * 1000;
    private static long twelveHoursMillis = 12 * 60 * 60 * 1000;
    /**
     * Thirty minutes until scheduleTimeSync overwrites it from TIME_SYNC_INTERVAL. Example: an
     * interval of 15 gives 15 * 60 * 1000 = 900000 ms.
     */
    private static long syncIntervalMillis = 30 * 60 * 1000;
    /**
     * Static, so the activity set by setCurrentActivity is seen by every instance; isActivityAlive
     * guards its use.
     */
    private static BaseActivity currentActivity;
    Context context;
    private CustomAlertDialog timeSyncHelper;
    private PreferenceStore preferences;
    private WiSeGroupDao groupStorage;
    private String logTag = TimeSyncInteractor.class.getName();
    /**
     * isTimeOutOfSync writes the server-minus-phone difference here in whole minutes.
     */
    private long sensorDiffMinutes = 0;

    public TimeSyncInteractor(Context context)
    {
        this.context = context;
        groupStorage = new GroupStorage(context);
        preferences = new PreferenceStore(context);

        // Initialization failures are printed and ignored, so the instance is still built.
        try
        {
            WiseConnect.initialize(this.context, Utility.loadNetworkInfo(this.context));
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stores the group's changed fields. For a signed-in user with a status of 0 or more, it also
     * logs the operation as a device event; guest sessions and negative statuses are only saved
     * locally.
     */
    private void saveGroupOperation(WiSeGroup group, int status)
    {
        WiSeGroupDao groupDao = new GroupStorage(context);
        if (groupDao != null)
            groupDao.updateGroup(group);


        if (!new PreferenceStore(context).getBoolean("is_skipped_log_in") && status >= 0)
        {
            DeviceEventLogger logger = DeviceEventLogger.getInstance(context);
            try
            {
                logger.logGroupOperation(group, status);
            } catch (JSONException e)
            {
                Logger.error(logTag, "EXCEPTION OCCURRED WHILE ADDING GROUP OPERATION STATUS TO DB : " + e.getLocalizedMessage());
            }
        }
    }

    public static void setCurrentActivity(NavigationViewActivity activity)
    {
        currentActivity = activity;
    }

    private void promptPhoneDateTimeUpdate(long serverTime)
    {

        // isActivityAlive is checked first, so the one-time flag in isFirstTimeAlert is not used
        // up while no activity can show the dialog.
        if (isActivityAlive() && isFirstTimeAlert())
        {
            final long timestamp = serverTime;
            currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the stored activity's UI thread; the millisecond timestamp is
                    // formatted there in the phone's default time zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(timestamp);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    String currentDateAndTime = sdf.format(cal.getTime());

                    Logger.debug(logTag, "Date month year "+currentDateAndTime);
                    Utility.showUpdateTimeDialog(context, currentDateAndTime);
                }
            });

        }

    }

    /**
     * The first call stores the flag and returns true, and every later call returns false, so the
     * date dialog appears at most once while the preference keeps its value.
     */
    private boolean isFirstTimeAlert()
    {
        boolean isAlertShown = preferences.getBoolean("first_time_alert");
        Logger.debug(logTag,"isAlertShown"+isAlertShown);
        if(!isAlertShown)
        {
            preferences.put("first_time_alert",true);
            return true;
        }

        return false;
    }

    private boolean isTimeOutOfSync(long serverTime)
    {
        boolean isOutOfSync = false;

        // Both sides are in seconds: the server time arrives in seconds, and the phone's
        // milliseconds are divided by 1000.
        long phoneTime = System.currentTimeMillis() / 1000;

        long timeDiff = serverTime - phoneTime;


        TimeUnit.SECONDS.toMinutes(60);

        // toMinutes truncates toward zero. Example: a difference of 60 s gives 1 and counts as out
        // of sync, 59 s gives 0 and counts as in sync, -30 s also gives 0 and counts as in sync,
        // and -60 s gives -1 and is out of sync. Either clock may therefore lead by up to 59
        // seconds.
        sensorDiffMinutes = TimeUnit.SECONDS.toMinutes(timeDiff);



        Logger.debug(logTag, "time in server : " + serverTime + " time in phone : " + phoneTime + " time diff :" + timeDiff + "time diff in sensor : " + sensorDiffMinutes);

        if (sensorDiffMinutes >= 1 || sensorDiffMinutes < 0)
            isOutOfSync = true;

        return isOutOfSync;
    }

    /**
     * Fills in the token, phone id and root organization stored at login, and always sends 0 as
     * the sub-organization. The same request is returned, so the caller can cast it back.
     */
    protected WiseRequest addAuthHeaders(WiseRequest request)
    {
        request.setToken(preferences.getString("web_token"));
        request.setPhoneId(preferences.getLong("phone_long_id"));
        request.setOrganizationId(preferences.getLong("root_org"));
        request.setSubOrganizationId(0L);
        return request;
    }

    public OperationResult sendTimeSync(long time)
    {
        // The group is looked up from sub_org, which SignInInteractor.saveSelectedOrganization
        // stores. With no matching group, nothing is sent and null is returned.
        WiSeGroup timeSyncGroup = groupStorage.getGroupByOrg(0, preferences.getLong("sub_org"), 0);

        if (timeSyncGroup != null)
        {
            // The network id is incremented on every send, before the operation runs.
            timeSyncGroup.setNetworkId(timeSyncGroup.getNetworkId() + 1);

            GroupCallback groupCallback = new GroupCallback()
            {
                @Override
                public void onGroupStatus(WiSeMeshGroup wiSeGroup, int status)
                {

                }

                @Override
                public void onGroupFailed(WiSeMeshGroup wiSeGroup, int status, long sequenceId)
                {
                    // On failure, the location id set to 127 below is reset to 0 before the group
                    // is saved with the failure status.
                    timeSyncGroup.setLocationId(0);
                    saveGroupOperation(timeSyncGroup, status);
                    Log.e(logTag, "Time sync operation success");
                }

                @Override
                public void onOperationFinished(WiSeMeshGroup wiSeGroup, long sequenceId)
                {

                }

                @Override
                public void onGroupFeedback(WiSeMeshGroup wiSeGroup, AdvertiseError advertiseError, int status)
                {
                    Log.e(logTag, "Time sync operation success");
                }


                @Override
                public void onGroupDataReceived(WiSeMeshGroup wiSeGroup, Object data, int status, long sequenceId)
                {

                }

                @Override
                public byte[] getSignature(BluetoothDevice bluetoothDevice, long currentTimeStamp, int opCode)
                {
                    return new byte[0];
                }
            };

            timeSyncGroup.setLocationId(127);

            Log.e("Time", "Server Time " + time + " Sys Time " + System.currentTimeMillis());

            // Holds the time in milliseconds; callers pass the server seconds times 1000 or the
            // phone's current milliseconds.
            timeSyncGroup.setTimestamp2(time);


            //sending time stamp with  operation code as 75
            if (timeSyncGroup != null && context != null)
            {
               // The operation starts only when the mesh group has network information; otherwise
               // the method falls through and returns null.
               if(timeSyncGroup.toMeshGroup(context).getNetworkInfo() != null)
               {
                   OperationResult result = timeSyncGroup.toMeshGroup(context).runOperation
                           (
                                   context,
                                   75,
                                   groupCallback
                           );

                   Log.e(logTag, result.getCode() == 0 ? "OPeration started" : "OPeration failed " + result.getMessage());

                   return result;
               }
            }
        }
        return null;
    }

    public void scheduleTimeSync()
    {
        // Records when the request was made, before it is sent.
        preferences.put("sync_api_call_time", System.currentTimeMillis());

        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                TimeSyncResponse syncResponse = (TimeSyncResponse) response;
                // The raw string is stored even when empty; only a non-empty value is parsed and
                // compared.
                preferences.put("TIME_FROM_SERVER", syncResponse.getServerTime());

                if (!TextUtils.isEmpty(syncResponse.getServerTime()))
                {
                    // Example: a server time of 1000 with the phone at 940 s gives a 60 s
                    // difference. The prompt then gets 1000000 ms, and the mesh is sent the same
                    // value.
                    long serverTime = Long.parseLong(syncResponse.getServerTime());
                    boolean isSynced = preferences.getBoolean("first_time_server_sync");

                    if (isTimeOutOfSync(serverTime))
                    {
                        promptPhoneDateTimeUpdate(serverTime * 1000);
                        sendTimeSync(serverTime * 1000);
                    } else if (!isSynced)
                    {
                        preferences.put("first_time_server_sync", true);
                        sendTimeSync(System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {

            }
        };

        TimeSyncRequest syncRequest = (TimeSyncRequest) addAuthHeaders(new TimeSyncRequest());
        new TimeSyncClient().send(syncRequest, responseCallback);

        // The interval is in minutes. A value of 0 or less keeps the current one, which is static
        // and so survives across instances, starting at 30 minutes.
        int timeSyncInterval = preferences.getInt("TIME_SYNC_INTERVAL");

        if (timeSyncInterval > 0)
            syncIntervalMillis = timeSyncInterval * 60 * 1000;

        // Each call makes a new one-shot Timer. When it fires, it calls scheduleTimeSync, which
        // arms the next Timer, and then cancels itself, so each chain has one pending timer at a
        // time.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                scheduleTimeSync();
                timer.cancel();
                timer.purge();
            }
        }, syncIntervalMillis);

    }

    public boolean isActivityAlive()
    {
        // Also false while the stored activity is a DeviceCommissioningActivity, so no date dialog
        // is shown during commissioning.
        return currentActivity != null && !currentActivity.isDestroyed() && !(currentActivity instanceof DeviceCommissioningActivity);
    }
}
