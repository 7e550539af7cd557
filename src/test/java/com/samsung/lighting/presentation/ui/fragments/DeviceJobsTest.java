package com.samsung.lighting.presentation.ui.fragments;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.DeviceControlActivity;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device jobs of a guest user over the BLE device stand-in: the Devices tab lists the stored
 * lights; a row's on/off, and its control dialog, reach the light and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The light on air and the stored device share this mesh id. The device's id is its negative,
     * -0x25 = -37, and storedChannel reads the device by that id.
     */
    private static final int MESH_ID = 0x25;

    /**
     * These fields are set in setUp and read by the helpers: app for stores, air to pump mesh
     * traffic, light to read what was heard.
     */
    private Application app;
    private DeviceStandIn air;
    private MeshLight light;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The BLE feature, GPS provider and adapter flags are set on the shadows so the app's
        // checks for Bluetooth LE, location and advertising find them enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // The SDK's advertiser state is static too, so it is reset to 0 and no earlier test's
        // state carries over.
        AdvertiseState.setState(0);
        // The SDK's scan subscribers are static: a test starts with none of an earlier test's.
        ScanSubscribers.clear();

        // Guest sign-in's settings and default organization.
        PreferenceStore preferences = new PreferenceStore(app);
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("network_id1", 0x0123L);
        new DefaultDataSeeder(app).createDefaultOrganization();
        WiseNetworkInfo network = Utility.loadNetworkInfo(app);
        air = DeviceStandIn.install(app, network.getNetworkId(), network.getNetworkKey(), network.getNetworkType());
        light = air.addLight(MESH_ID);
        // Status replies stay on air long enough for the SDK's scan on a busy machine.
        air.setStatusAirTime(10000, 100);

        // A commissioned micro sensor light as the commissioning screen stores it (id = -mesh id).
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(-MESH_ID);
        device.setCategoryId(MESH_ID);
        device.setDeviceType(1503);
        device.setName("uuid-25");
        device.setModelName("Desk");
        // The organization comes from the sub_org preference rather than a constant, so it follows
        // whatever value the stored preferences hold.
        device.setOrganizationId(preferences.getLong("sub_org"));
        // Brightness 60 matches the level the warm/cool test gives the light and then checks is
        // unchanged.
        device.setBrightness(60);
        new DeviceRepositoryImpl(app).insertDevice(device);
    }

    @After
    public void tearDown() {
        if (air != null) {
            air.uninstall();
        }
        // Cleared again after uninstalling, so subscribers the dashboard registered during the
        // test do not reach later tests.
        ScanSubscribers.clear();
    }

    /**
     * Page 2 of the pager is the Devices tab. Idling the looper lets its fragment be created, and
     * then the fragment manager is searched for a DeviceListFragment by type. The test fails if
     * none is attached.
     */
    private DeviceListFragment devicesTab(DashboardActivity dashboard) {
        ((ViewPager) dashboard.findViewById(R.id.vp_dashboard)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceListFragment) {
                return (DeviceListFragment) fragment;
            }
        }
        throw new AssertionError("no Devices tab");
    }

    private View row(DeviceListFragment tab) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            air.pump();
            ShadowLooper.idleMainLooper();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }
        assertTrue("no device row", list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * The device is reread from a new repository after idling, so writes posted to the main thread
     * are seen. In these tests channel 1 goes with the light on and 0 with it off.
     */
    private int storedChannel() {
        ShadowLooper.idleMainLooper();
        return new DeviceRepositoryImpl(app).getDeviceById(-MESH_ID).getChannel();
    }

    @Test
    public void onAndOffFromADeviceRowReachTheLightAndTheStore() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DeviceListFragment tab = devicesTab(dashboard);
        View row = row(tab);

        // The row's on/off controls must be visible before they are clicked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_operationView).getVisibility());
        row.findViewById(R.id.tv_on).performClick();
        // The light's state and the stored channel change asynchronously, so both are polled
        // together for up to 15 s.
        assertTrue("light or store not on", air.pumpUntil(() -> light.isOn() && storedChannel() == 1, 15000));

        row.findViewById(R.id.tv_off).performClick();
        assertTrue("light or store not off", air.pumpUntil(() -> !light.isOn() && storedChannel() == 0, 15000));
    }

    @Test
    public void theRowsControlDialogSwitchesTheLight() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View row = row(devicesTab(dashboard));

        row.findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The settings icon opens a DeviceControlActivity, which is a Dialog here, titled with the
        // stored model name.
        assertTrue(dialog instanceof DeviceControlActivity);
        assertEquals("Desk", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_on).performClick();
        assertTrue("light or store not on", air.pumpUntil(() -> light.isOn() && storedChannel() == 1, 15000));
    }

    @Test
    public void warmCoolOfTheControlDialogReachesASensorLight() {
        // The light starts on at level 60, so the test can later prove that a warm/cool step left
        // the level alone.
        light.setOn(true).setLevel(60);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        row(devicesTab(dashboard)).findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar warmCool = dialog.findViewById(R.id.sb_warmCool);
        assertEquals(View.VISIBLE, warmCool.getVisibility());
        // From progress 69, one increment step must give colour temperature 70 on the light.
        warmCool.setProgress(69);
        dialog.findViewById(R.id.ivWCIncrement).performClick();
        assertTrue("warm/cool not heard", air.pumpUntil(() -> light.getColorTemperature() == 70, 15000));
        assertEquals(60, light.getLevel());
        // After another 500 ms of pumping the seek bar must still read 70, so later updates have
        // not moved it.
        air.pumpFor(500);
        assertEquals(70, warmCool.getProgress());
    }
}
