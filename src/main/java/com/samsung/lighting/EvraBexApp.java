/*
 * Application class that starts the app's libraries and keeps a static context for the static
 * helpers. onCreate sets up crash reporting, stores the context, then sets up debugging, logging
 * and the cloud manager with itself as the URL callback. It also registers a local receiver for
 * ACTION_INVALID_AUTH that calls logout. logout stops caching and sync work, clears the cloud
 * session and every stored preference except the user name, and opens the sign-in screen. The
 * static helpers read preferences through the stored context, so they need onCreate to have run.
 */
package com.samsung.lighting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import io.fabric.sdk.android.Fabric;

import com.bridgelux.lighting.android.R;
import com.facebook.stetho.Stetho;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.storage.database2.SyncDataCleaner;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ServerUrls;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.UrlConfigCallback;
import com.jaldevex.cloud.client.CloudClient;
import com.evrabex.wiseconnect.model.Logger;


public class EvraBexApp extends Application implements UrlConfigCallback {
    public static int activeSessions = 0;
    /**
     * Set in onCreate; until then getAppContext returns null and the preference helpers have no
     * context to use.
     */
    private static Context appContext;
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a signed-in user is signed out: the ended session's other replies, which come
            // after logout() cleared is_logged_in, would sign out again (and cancel the calls of a
            // sign-in begun meanwhile).
            if ("ACTION_INVALID_AUTH".equals(intent.getAction()) && getPreferences().getBoolean("is_logged_in")) {
                logout();
            }

        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static PreferenceStore getPreferences() {
        // Builds a new PreferenceStore on each call; nothing is cached here.
        return new PreferenceStore(appContext);
    }

    // Not named getUserId: android.content.Context has an instance getUserId() of its own.
    public static long getSignedInUserId() {
        long userId = getPreferences().getLong("user_id");
        return userId;
    }

    public static String getUserIdAndClause() {
        // Fragment for appending to an existing WHERE clause: user id 42 gives " AND user_id=42".
        // The id is a long, so no quoting is needed.
        return " AND user_id=" + getSignedInUserId();
    }

    public static String getUserIdClause() {
        return "user_id=" + getSignedInUserId();
    }

    public static String getBaseUrl() {
        PreferenceStore preferenceStore = new PreferenceStore(getAppContext());
        String baseUrl = preferenceStore.getString("my_url");
        // TextUtils.isEmpty covers both a null and an empty stored value, and either falls back to
        // the production URL.
        if (TextUtils.isEmpty(baseUrl))
            baseUrl = AppConfig.PRODUCTION_URL;
        // Runs on every call, so ServerUrls always holds whichever URL was returned last.
        ServerUrls.setBaseUrl(getAppContext(), baseUrl);
        return baseUrl;
    }

    private void init() {
    }

    private void shutdownService() {
        IconCache.getInstance().clearAll();
    }

    @Override
    public String getUrl() {
        // onCreate hands this object to the cloud manager as its URL callback, so each call
        // re-reads the stored URL and refreshes ServerUrls.
        return getBaseUrl();
    }

    // Ends the session but keeps the user name, then opens the sign-in screen in a new task.
    public void logout() {
        PreferenceStore store = new PreferenceStore(EvraBexApp.this);
        SyncDataCleaner cleaner = new SyncDataCleaner(EvraBexApp.this);
        shutdownService();
        OfflineSyncManager.getInstance().setSyncPending(false);
        SyncManager.getInstance().stop();
        CloudClient.getInstance().clearSession();
        // The user name is read before clear and written back after it, so it survives the clear.
        String user = store.getString("user_name");
        store.clear();
        store.putString("user_name", user);
        cleaner.onStatus(1);
        Intent newIntent = new Intent(EvraBexApp.this, SignInActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, which a start from the Application
        // context needs anyway; together they drop the existing back stack.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        ToastUtils.showToast(EvraBexApp.this, getString(R.string.login_session_invalid));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load once
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Must come before WiSeCloudManager.initialize, which gets this object as its URL
        // callback, because getUrl reads preferences through appContext.
        appContext = this;
        Utility.resetSettings();
        Stetho.initializeWithDefaults(appContext);
        Logger.initialize();
        WiSeCloudManager.initialize(this, this);
        Logger.initialize();
        com.jaldevex.cloud.utils.log.Logger.initialize();
        com.evrabex.logging.Logger.enable();

        // A local broadcast is only delivered from senders within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver,
                new IntentFilter("ACTION_INVALID_AUTH"));

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }
}
