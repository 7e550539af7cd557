/*
 * Builds the shared setup for the schedule tests. The constructor enables Bluetooth LE, GPS and
 * multiple advertisement in Robolectric's shadows, and stores the location preferences. It
 * installs a DeviceStandIn for network 0x0123 with one MeshLight at 0x25 and stores a T5 tube with
 * cloud id 901. scheduleFromTheScreen and saveOnTheScreen drive the schedule screen and its
 * operation chooser as a user does and click save; the caller then pumps air until the screen
 * finishes. uninstall is to run after each test so the DeviceStandIn and the SDK's static
 * subscriber list are cleared.
 */
package com.samsung.lighting.schedule;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Base64;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.jaldevex.cloud.device.CloudDevice;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleSelectOperationActivity;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in location (sub_org 7, network 0x0123) with one T5 tube, mesh id 0x25, on the device stand-in. */
final class ScheduleFixture {

    /**
     * The same array is written to the network_key preference and handed to DeviceStandIn.install,
     * so the app and the mesh share one key.
     */
    static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    static final long ORG = 7;
    static final String UUID = "tube-uuid-1";

    /**
     * Robolectric's application context, used for the preferences, the repositories and the
     * shadows.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final DeviceStandIn air;
    final MeshLight light;
    final WiSeDevice device;

    ScheduleFixture() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // AdvertiseState is a static setting, so it is reset here before each fixture.
        AdvertiseState.setState(0);
        // Leftover status subscriptions are cleared before the new DeviceStandIn starts answering.
        clearSubscribers();
        // The network id 0x0123, key and source id 5 stored here match the DeviceStandIn.install
        // arguments below.
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("sub_org", ORG);
        preferences.put("network_id1", 0x0123L);
        preferences.put("network_key", Base64.encodeToString(KEY, Base64.NO_WRAP));
        preferences.put("source_id", 5);
        air = DeviceStandIn.install(context, 0x0123, KEY, 5);
        // The tube's light uses mesh id 0x25, the category id set on the stored device below.
        light = air.addLight(0x25);

        CloudDevice cloudDevice = new CloudDevice();
        cloudDevice.setName(UUID);
        cloudDevice.setDeviceId(901);
        cloudDevice.setDeviceType(1005);
        cloudDevice.setModelName("T5");
        cloudDevice.setSignalStrength(0x107);
        cloudDevice.setLastSeenTime(ORG);
        cloudDevice.setSignature(Base64.encodeToString(new byte[]{1, 2, 3, 4, 5, 6}, Base64.NO_WRAP));
        WiSeDevice tube = new WiSeDevice(context, cloudDevice);
        tube.setCategoryId(0x25);
        new DeviceRepositoryImpl(context).insertDevice(tube);
        // The device is read back from the repository, so tests use the row as the store keeps it,
        // such as its id in countSchedulesByDevice.
        device = new DeviceRepositoryImpl(context).findFirstByUuid(UUID);
    }

    void uninstall() {
        // The DeviceStandIn is removed first, then any subscriptions it left are cleared.
        air.uninstall();
        clearSubscribers();
    }

    /** Makes an "on" schedule for the tube on its schedule screen, as the user does, and saves it. */
    DeviceScheduleActivity scheduleOnFromTheScreen() {
        // Null start and end skip the pickers, so the screen keeps its own default times.
        return scheduleFromTheScreen(R.id.tv_on, null, null);
    }

    /**
     * Makes a schedule on the tube's schedule screen, as the user does: the operation's button in the
     * chooser, the start and end the pickers hand back, then the repeat radio and the day buttons
     * clicked (views), and saves it.
     */
    DeviceScheduleActivity scheduleFromTheScreen(int operation, Calendar start, Calendar end, int... views) {
        // isFresh with the tube's uuid opens the screen for a new schedule.
        Intent intent = new Intent(context, DeviceScheduleActivity.class)
                .putExtra("deviceUUID", UUID).putExtra("isFresh", true);
        return saveOnTheScreen(intent, operation, start, end, views);
    }

    /** The same on the schedule screen the intent opens, for a new schedule or one to edit. */
    DeviceScheduleActivity saveOnTheScreen(Intent intent, int operation, Calendar start, Calendar end, int... views) {
        // setup takes the screen through create, start and resume, so its views can be clicked.
        DeviceScheduleActivity activity = Robolectric.buildActivity(DeviceScheduleActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_setOperation).performClick();
        // The chooser is started for a result, and its intent is taken from the shadow to build
        // that screen.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<DeviceScheduleSelectOperationActivity> select = Robolectric
                .buildActivity(DeviceScheduleSelectOperationActivity.class, chooser.intent).setup();
        select.get().findViewById(operation).performClick();
        // The back press sets the chosen operation as the chooser's result, and pause then takes
        // the chooser out of the resumed state.
        select.get().onBackPressed();
        select.pause();
        // Robolectric does not pass results between the two activities, so the chooser's result is
        // handed to the schedule screen with the same request intent.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(select.get()).getResultIntent());
        // Only start is tested for null, so callers pass both times or neither.
        if (start != null) {
            activity.onStartSelected(start);
            activity.onEndSelected(end);
        }
        // Views are clicked in the order given, so a repeat radio comes before the day buttons
        // that untick days from it.
        for (int view : views) {
            activity.findViewById(view).performClick();
        }
        // Save returns at once, and sending continues on the mesh, which is why callers pump air
        // afterwards.
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    /** Status subscriptions the SDK left waiting (a static list) would take this test's replies. */
    private static void clearSubscribers() {
        try {
            // mSubscribers is private and static, so it is read by reflection with get(null).
            Field subscribers = ScanSubscriber.class.getDeclaredField("mSubscribers");
            subscribers.setAccessible(true);
            ((List<?>) subscribers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once, rather than leaving old
            // subscribers to take replies.
            throw new AssertionError(e);
        }
    }
}
