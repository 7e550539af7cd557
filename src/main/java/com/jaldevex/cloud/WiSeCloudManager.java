/*
 * Entry point that holds process-wide state for the cloud library and hands out service objects.
 * initialize checks its arguments, keeps the URL callback when it yields a URL, stores the Context
 * in a static field and creates the singleton. The first creation of the singleton also asks
 * CloudClient to process pending requests. sendRequest validates a WiseRequest and passes it to
 * CloudRequestHandler, while the create methods build a new service instance on every call. The
 * logging flags, the network receiver and the context are static, so every caller shares them and
 * they persist across getInstance calls.
 */
package com.jaldevex.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.RequiresPermission;

import com.jaldevex.cloud.advert.AdService;
import com.jaldevex.cloud.advert.AdServiceImpl;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.ArchiveServiceImpl;
import com.jaldevex.cloud.alerts.AlertManager;
import com.jaldevex.cloud.alerts.AlertService;
import com.jaldevex.cloud.beacon.BeaconService;
import com.jaldevex.cloud.beacon.BeaconServiceImpl;
import com.jaldevex.cloud.cache.CacheService;
import com.jaldevex.cloud.cache.CacheServiceImpl;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.user.RequestVisitor;
import com.jaldevex.cloud.user.UserManager;
import com.jaldevex.cloud.data.DataStore;
import com.jaldevex.cloud.data.DataStoreImpl;
import com.jaldevex.cloud.data.upload.core.DataUploader;
import com.jaldevex.cloud.data.upload.core.DataUploaderImpl;
import com.jaldevex.cloud.firmware.FirmwareService;
import com.jaldevex.cloud.firmware.FirmwareServiceImpl;
import com.jaldevex.cloud.group.GroupService;
import com.jaldevex.cloud.group.GroupServiceImpl;
import com.jaldevex.cloud.groupcommand.GroupCommandService;
import com.jaldevex.cloud.groupcommand.GroupCommandServiceImpl;
import com.jaldevex.cloud.heartbeat.HeartbeatService;
import com.jaldevex.cloud.heartbeat.HeartbeatServiceImpl;
import com.jaldevex.cloud.job.JobService;
import com.jaldevex.cloud.job.JobServiceImpl;
import com.jaldevex.cloud.key.KeyService;
import com.jaldevex.cloud.key.KeyServiceImpl;
import com.jaldevex.cloud.order.BackupApi;
import com.jaldevex.cloud.order.BackupService;
import com.jaldevex.cloud.order.OrderApi;
import com.jaldevex.cloud.order.OrderApiClient;
import com.jaldevex.cloud.message.MessageManager;
import com.jaldevex.cloud.message.MessageService;
import com.jaldevex.cloud.messaging.MessagingService;
import com.jaldevex.cloud.messaging.MessagingServiceImpl;
import com.jaldevex.cloud.organization.OrganizationService;
import com.jaldevex.cloud.organization.OrganizationServiceImpl;
import com.jaldevex.cloud.report.ReportService;
import com.jaldevex.cloud.report.ReportServiceImpl;
import com.jaldevex.cloud.request.CloudRequestHandler;
import com.jaldevex.cloud.schedule.ScheduleService;
import com.jaldevex.cloud.schedule.ScheduleServiceImpl;
import com.jaldevex.cloud.scheduler.SchedulerService;
import com.jaldevex.cloud.scheduler.SchedulerServiceImpl;
import com.jaldevex.cloud.sensor.SensorService;
import com.jaldevex.cloud.sensor.SensorServiceImpl;
import com.jaldevex.cloud.settings.SettingsManager;
import com.jaldevex.cloud.settings.SettingsService;
import com.jaldevex.cloud.storage.LocalStorage;
import com.jaldevex.cloud.sync.SyncService;
import com.jaldevex.cloud.api.Visitor;
import com.jaldevex.cloud.task.TaskService;
import com.jaldevex.cloud.task.TaskServiceImpl;
import com.jaldevex.cloud.telemetry.TelemetryService;
import com.jaldevex.cloud.telemetry.TelemetryServiceImpl;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.NetworkReceiver;
import com.jaldevex.cloud.utils.ServerConfig;
import com.jaldevex.cloud.utils.log.Logger;
import com.jaldevex.cloud.utils.log.WiSeCloudLog;
import com.jaldevex.cloud.zone_loc.ZoneService;
import com.jaldevex.cloud.zone_loc.ZoneServiceImpl;
import com.evrabex.network.http.error.InitializationException;

public class WiSeCloudManager {


    /**
     * Shared by all instances. It is set by initialize or setContext and read by
     * createLocalStorage, the log service methods and sendRequest, which refuses to send while it
     * is null.
     */
    static Context context;
    private static WiSeCloudManager instance;
    private static boolean initialized;
    private static UrlConfigCallback urlConfigCallback;
    /**
     * The defaults come from BuildConfig: level 1, with logging off.
     */
    private static int logLevel = BuildConfig.DEFAULT_LOG_LEVEL;
    private static boolean logEnabled = BuildConfig.DEFAULT_LOG_ENABLED;
    /**
     * Non-null only while registered; registerNetworkReceiver and unregisterNetworkReceiver keep
     * this field and the system registration in step.
     */
    static NetworkReceiver networkReceiver;

    private WiSeCloudManager() {
    }

    /**
     * Creation is lazy: pending CloudClient requests are processed only on the call that creates
     * the instance, not on later calls.
     */
    public static WiSeCloudManager getInstance() {
        if (instance == null) {
            instance = new WiSeCloudManager();
            CloudClient.getInstance().processPending();
        }
        return instance;
    }


    /**
     * Both arguments are required. The callback is stored only if its getUrl returns non-null at
     * this moment; otherwise getServerUrl falls back to the ServerConfig default URL. The method
     * marks the manager initialized and returns the singleton.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    public static WiSeCloudManager initialize(Context ctx, UrlConfigCallback callback) {
        if (ctx == null) {
            throw new InitializationException("Context is null... Please give a valid instance of Context...");
        }
        if (callback == null) {
            throw new InitializationException("WiSeCloudUrlConfigurationCallBack is null... " +
                    "Please provide a valid instance of Callback." +
                    " Otherwise You can use " +
                    " private static WiSeConnectCloudManager initialize(Context ctx) method...");
        }

        if (callback != null) {
            String url = callback.getUrl();
            if (url != null) {
                urlConfigCallback = callback;
            }
        }

        return initializeWith(ctx);
    }

    public static void setLogEnabled(boolean logEnabled) {
        WiSeCloudManager.logEnabled = logEnabled;
    }

    public static void setLogLevel(int logLevel) {

        // Non-positive levels reset to the default, e.g. 0 or -2 become 1, while 3 is kept.
        WiSeCloudManager.logLevel = (logLevel <= 0) ? BuildConfig.DEFAULT_LOG_LEVEL : logLevel;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void registerNetworkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        // Unregistering first means a repeated call replaces the old receiver instead of
        // registering a second one. The new receiver listens for connectivity changes and Wi-Fi
        // state changes.
        unregisterNetworkReceiver(context);

        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    public static void unregisterNetworkReceiver(Context context) {
        if (networkReceiver != null) {
            // Without a context, the receiver stays registered and the field is kept, so a later
            // call with a context can still remove it.
            if (context != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }
    }

    /**
     * Sets the static context and the initialized flag, then returns the singleton, creating it if
     * this is the first access.
     */
    private static WiSeCloudManager initializeWith(Context ctx) {
        WiSeCloudManager.context = ctx;
        initialized = true;
        return getInstance();
    }

    /**
     * True after the first successful initialize; no method shown here resets it.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Uses the static context, which is null until initialize or setContext has run.
     */
    public static LocalStorage createLocalStorage() {
        return new LocalStorage(context);
    }

    /**
     * Each create method builds a new, unshared object on every call, and the methods pass nothing
     * from the manager's state to it.
     */
    public ScheduleService createDeviceService() {
        return new ScheduleServiceImpl();
    }

    public OrganizationService createOrganizationService() {
        return new OrganizationServiceImpl();
    }

    public CacheService createCacheService() {
        return new CacheServiceImpl();
    }

    public Visitor createSyncService() {
        return new SyncService();
    }

    /**
     * Returns the same kind of object as createAlertService: a fresh AlertManager.
     */
    public AlertService createAuthService() {
        return new AlertManager();
    }

    public AlertService createAlertService() {
        return new AlertManager();
    }

    public KeyService createKeyService() {
        return new KeyServiceImpl();
    }

    public JobService createJobService() {
        return new JobServiceImpl();
    }

    public TaskService createTaskService() {
        return new TaskServiceImpl();
    }

    public BackupApi createBackupService() {
        return new BackupService();
    }

    public OrderApi createOrderService() {
        return new OrderApiClient();
    }

    public void startLogService() {

        if (context != null) {
            Intent intent = new Intent(context, WiSeCloudLog.class);
            // startService returns null when the service cannot be found, and that case is logged
            // as a missing manifest entry. With no context, nothing is started.
            ComponentName componentName = context.startService(intent);
            if (componentName == null) {
                Logger.log("WISE CLOUD MANAGER", " manifest declaration missing");
            }
        }
    }

    /**
     * Stops the WiSeCloudLog service that startLogService starts; does nothing without a context.
     */
    public void stopLogService() {
        if (context != null) {
            Intent intent = new Intent(context, WiSeCloudLog.class);
            context.stopService(intent);
        }
    }

    public ApiResult sendRequest(WiseRequest request, ResponseCallback callback)
            throws IllegalArgumentException {

        // A null callback is rejected with an exception rather than an error code.
        if (callback == null || !(callback instanceof ResponseCallback)) {
            throw new IllegalArgumentException("INVALID WISE-CLOUD RESPONSE CALLBACK");
        }

        // The request is not sent when validation returns a code (204 when its organization id is
        // -1) or when no context is stored (103). Only a validation result of 0 lets
        // CloudRequestHandler send it.
        int error = request.validateSubOrganizationId();
        ApiResult apiResult = new ApiResult();
        if (error == 0) {
            if (context != null) {
                return new CloudRequestHandler().send(request, callback);
            } else {
                apiResult.setCode(103);
                return apiResult;
            }
        } else {
            apiResult.setCode(error);
            return apiResult;

        }
    }


    /**
     * Forwards to the shared CloudClient, so the timeout applies to every request that client
     * handles, not only to this manager's requests.
     */
    public void setSessionTimeout(int seconds) {
        CloudClient.getInstance().setSessionTimeout(seconds);
    }

    public void setContext(Context context) {
        // Writes the static field, so every caller of the manager sees the new context.
        this.context = context;
    }

    /**
     * Returns the number pending before processing, e.g. 4 waiting requests give 4. With none
     * pending, processing is skipped and 0 is returned.
     */
    public int flushPending() {
        int count = CloudClient.getInstance().getPendingCount();
        if (count == 0)
            return 0;
        CloudClient.getInstance().processPending();
        return count;
    }

    public int getPendingCount() {
        return CloudClient.getInstance().getPendingCount();
    }

    /**
     * The callback is asked each time, so a URL change it reports takes effect on the next call.
     * Without a stored callback, the ServerConfig default is used.
     */
    public String getServerUrl() {
        if (urlConfigCallback == null)
            return ServerConfig.getDefaultUrl();
        return urlConfigCallback.getUrl();
    }

    public DataStore createDataStore() {
        return new DataStoreImpl();
    }

    public DataUploader createDataUploader() {
        return new DataUploaderImpl();
    }

    public MessagingService createMessageService() {
        return new MessagingServiceImpl();
    }

    public ReportService createReportService() {

        return new ReportServiceImpl();
    }

    public ZoneService createZoneService() {

        return new ZoneServiceImpl();
    }

    public AdService createAdService() {

        return new AdServiceImpl();
    }

    public HeartbeatService createHeartbeatService() {

        return new HeartbeatServiceImpl();
    }

    public RequestVisitor createUserService() {
        return new UserManager();
    }

    public FirmwareService createFirmwareService() {

        return new FirmwareServiceImpl();
    }

    public GroupService createGroupService() {

        return new GroupServiceImpl();
    }

    public GroupCommandService createGroupCommandService() {
        return new GroupCommandServiceImpl();
    }

    public TelemetryService createTelemetryService() {
        return new TelemetryServiceImpl();
    }

    public MessageService createSceneService() {

        return new MessageManager();
    }

    public SensorService createSensorService() {


        return new SensorServiceImpl();
    }

    public BeaconService createBeaconService() {
        return new BeaconServiceImpl();
    }

    public ArchiveRequestHandler createArchiveService() {
        return new ArchiveServiceImpl();
    }

    public SettingsService createSettingsService() {
        return new SettingsManager();
    }

    public SchedulerService createScheduleService() {

        return new SchedulerServiceImpl();
    }
}
