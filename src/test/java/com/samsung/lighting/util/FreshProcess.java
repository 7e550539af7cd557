package com.samsung.lighting.util;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.sensors.SensorManager;
import com.jaldevex.cloud.client.CloudClient;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.loader.PrivilegeRepository;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric runs all tests in one process, where the app starts each run in a new one. Before each
 * test this puts back what a new process would have: the sync timers stopped and the singletons that
 * hold an earlier test's context, preferences, privileges, listeners or broadcasts dropped, the SDK's scan and
 * advert state cleared and the SDK not initialized, and toasts on (DeviceScheduleSelectOperationActivity turns them off).
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SyncManager.getInstance().stop();
        CloudClient.getInstance().reset();
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        // Without a main looper yet this is the first test, and ToastUtils (whose handler needs one) is unused.
        if (Looper.getMainLooper() != null) ToastUtils.setEnabled(true);
        UserSession.prefs = null;
        clear(SyncManager.class, "instance");
        clear(OfflineSyncManager.class, "instance");
        clear(PrivilegeRepository.class, "instance");
        clear(DeviceEventLogger.class, "instance");
        clear(SyncTimePrefs.class, "store");
        clear(SensorManager.class, "instance");
        // Its receivers and undelivered broadcasts (a second sign-out of an ended session) are an earlier test's.
        clear(LocalBroadcastManager.class, "mInstance");
        // A new process has an SDK nobody initialized yet.
        set(WiseConnect.class, "initialized", false);
        clear(WiseConnect.class, "networkInfo");
    }

    private static void clear(Class<?> type, String name) {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
