package com.samsung.lighting.presentation.ui.activities;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.list.ChildDeviceListActivity;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device settings of a guest's stored light over the BLE device stand-in: an edit is saved through
 * DeviceOperations to the light and the store; a delete goes over the mesh first, then locally, and a
 * light that refuses it leaves the force-delete path; a DALI light opens its child list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsJobsTest {

    /**
     * The light's mesh address is 0x25, or 37. It is also stored as the device's category id, and
     * its negation, -37, is the device's cloud id.
     */
    private static final int MESH_ID = 0x25;

    private Application app;
    private DeviceStandIn air;
    private MeshLight light;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the platform state the BLE path is run with: the BLE feature, an enabled GPS
        // provider, and an enabled adapter that supports multiple advertisement.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // Advertiser state and scan subscribers are static in the SDK, so each test starts from
        // state 0 with no subscribers.
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(app);
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("network_id1", 0x0123L);
        new DefaultDataSeeder(app).createDefaultOrganization();
        WiseNetworkInfo network = Utility.loadNetworkInfo(app);
        air = DeviceStandIn.install(app, network.getNetworkId(), network.getNetworkKey(), network.getNetworkType());
        light = air.addLight(MESH_ID);
        air.setStatusAirTime(10000, 100);

        // The device under test has cloud id -37, category id 37 and type 1502. Its name equals
        // the DEVICE_UUID extra that details() sends, and its model name "Desk" is what the name
        // field shows. Levels run from 10 to 100, with a 20 ms fade.
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(-MESH_ID);
        device.setCategoryId(MESH_ID);
        device.setDeviceType(1502);
        device.setName("uuid-25");
        device.setModelName("Desk");
        device.setOrganizationId(preferences.getLong("sub_org"));
        device.setMaxLevel(100);
        device.setMinLevel(10);
        device.setFadeTimeMs(20);
        device.setLedMode(65);
        new DeviceRepositoryImpl(app).insertDevice(device);
    }

    @After
    public void tearDown() {
        if (air != null) {
            air.uninstall();
        }
        ScanSubscribers.clear();
    }

    /**
     * Builds the screen for the stored device and runs setup, so create, start and resume have all
     * happened when it returns.
     */
    private ActivityController<DeviceDetailsActivity> details() {
        Intent intent = new Intent(app, DeviceDetailsActivity.class)
                .putExtra("DEVICE_UUID", "uuid-25").putExtra("DEVICE_CLOUD_ID", (long) -MESH_ID);
        return Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup();
    }

    private WiSeDevice stored() {
        // Pending main-thread work runs first. The result is null once the device is deleted,
        // which the delete tests wait for.
        ShadowLooper.idleMainLooper();
        return new DeviceRepositoryImpl(app).getDeviceById(-MESH_ID);
    }

    @Test
    public void editedLevelsAndFadeOfASensorLightReachTheLightAndTheStore() {
        WiSeDevice sensorLight = stored();
        // Type 1503 is stored before the screen opens, so the screen is built for that type.
        sensorLight.setDeviceType(1503);
        new DeviceRepositoryImpl(app).updateDevice(sensorLight);
        DeviceDetailsActivity activity = details().get();
        assertEquals("Desk", ((EditText) activity.findViewById(R.id.edt_deviceName)).getText().toString());

        // Edit mode is entered through the menu before any field is changed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        ((EditText) activity.findViewById(R.id.edt_deviceName)).setText("Desk lamp");
        EditText min = activity.findViewById(R.id.edtMinLevel);
        min.setText("70");
        ((EditText) activity.findViewById(R.id.edtMaxLevel)).setText("30");
        // A min of 70 above a max of 30 must be refused with an error on the min field.
        activity.findViewById(R.id.btn_ok).performClick();
        assertNotNull("min above max taken", min.getError());

        min.setText("30");
        ((EditText) activity.findViewById(R.id.edtMaxLevel)).setText("70");
        ((EditText) activity.findViewById(R.id.edtFadeTime)).setText("1");
        // The heard count is taken just before the save, so any increase comes from it.
        int heard = light.getHeardCount();
        activity.findViewById(R.id.btn_ok).performClick();

        assertTrue("not stored", air.pumpUntil(() -> stored().getMaxLevel() == 70, 15000));
        WiSeDevice device = stored();
        assertTrue("light heard nothing", light.getHeardCount() > heard);
        assertEquals(30, device.getMinLevel());
        assertEquals(10, device.getFadeTimeMs());
        assertEquals("Desk lamp", device.getModelName());
    }

    @Test
    public void aBulbWithoutLevelRowsIsRenamedWhateverItsStoredFadeTime() {
        // Type 1001 with a zero fade hides the fade row, and a rename must still be stored.
        WiSeDevice device = stored();
        device.setDeviceType(1001);
        device.setFadeTimeMs(0);
        new DeviceRepositoryImpl(app).updateDevice(device);
        DeviceDetailsActivity activity = details().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fadeTime).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        ((EditText) activity.findViewById(R.id.edt_deviceName)).setText("Desk lamp");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("Desk lamp", stored().getModelName());
    }

    /**
     * Chooses delete from the menu and presses the positive button of the confirmation dialog,
     * which is the latest dialog shown.
     */
    private void confirmDelete(DeviceDetailsActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteGoesOverTheMeshThenLocally() {
        DeviceDetailsActivity activity = details().get();
        int heard = light.getHeardCount();
        confirmDelete(activity);
        // The device must leave the store within 15 s, the light must have heard at least one new
        // message, and the screen must be finishing.
        assertTrue("not deleted", air.pumpUntil(() -> stored() == null, 15000));
        assertTrue(light.getHeardCount() > heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLightThatRefusesTheDeleteIsForceDeleted() {
        light.setRefuseCommands(true);
        forceDeleted(15000);
    }

    @Test
    public void aLightThatNeverAnswersTheDeleteIsForceDeleted() {
        // A silent light gets 30 s, twice the limit given to the refusing one.
        light.setSilent(true);
        forceDeleted(30000);
    }

    /**
     * Waits for a showing AlertDialog that has a neutral button, the force-delete choice. The
     * device must still be stored at that point, and pressing that button must remove it.
     */
    private void forceDeleted(long withinMs) {
        DeviceDetailsActivity activity = details().get();
        confirmDelete(activity);
        assertTrue("no delete-failed dialog", air.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL) != null, withinMs));
        assertNotNull(stored());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(stored());
    }

    @Test
    public void aDaliLightListsItsChildDevicesAndOpensOne() {
        WiSeDevice parent = stored();
        // The parent gets sensor threshold 3, and the child's created time holds the parent's
        // cloud id, -37. With these rows the capability entry must open the child list with
        // exactly one row.
        parent.setSensorThreshold(3);
        new DeviceRepositoryImpl(app).updateDevice(parent);
        WiSeDevice child = new WiSeDevice();
        child.setDeviceId2(-0x26);
        child.setCategoryId(0x26);
        child.setDeviceType(1502);
        child.setName("uuid-25-1");
        child.setModelName("Ballast 1");
        child.setOrganizationId(new PreferenceStore(app).getLong("sub_org"));
        child.setCreatedTime(-MESH_ID);
        new DeviceRepositoryImpl(app).insertDevice(child);

        DeviceDetailsActivity details = details().get();
        details.findViewById(R.id.tv_capability).performClick();
        // The started intent is replayed into ChildDeviceListActivity so the list itself can be
        // checked.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertNotNull("no child list opened", next);
        ChildDeviceListActivity list = Robolectric.buildActivity(
                ChildDeviceListActivity.class, next).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.childDevicesRecyclerView);
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            air.pump();
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
        }
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Ballast 1", ((TextView) row.findViewById(R.id.tv_deviceName)).getText().toString());
        // Tapping the row must open device details for the child's UUID.
        row.findViewById(R.id.rl_device).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("uuid-25-1", opened.getStringExtra("DEVICE_UUID"));
    }

    @Test
    public void lightStatusTimersReachTheLightAndTheStore() {
        WiSeDevice device = stored();
        // Firmware 2.2.71 is stored before opening, and the light status link must then be
        // visible.
        device.setSoftwareVersion("2.2.71");
        new DeviceRepositoryImpl(app).updateDevice(device);
        DeviceDetailsActivity details = details().get();
        View link = details.findViewById(R.id.device_light_status);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        DeviceLightStatusActivity status = Robolectric.buildActivity(
                DeviceLightStatusActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) status.findViewById(R.id.edt_pir_value)).setText("12");
        ((EditText) status.findViewById(R.id.edt_ldr_value)).setText("30");
        int heard = light.getHeardCount();
        // The PIR entry 12 and the LDR entry 30 are expected in the store as color temperature max
        // and min.
        status.findViewById(R.id.txt_update).performClick();

        assertTrue("not stored", air.pumpUntil(() -> stored().getColorTempMax() == 12, 15000));
        assertEquals(30, stored().getColorTempMin());
        assertTrue("light heard nothing", light.getHeardCount() > heard);
        // Only the low byte of 548 is compared: 548 is 0x224, so the light's last opcode must be
        // 0x24, which is 36.
        assertEquals(548 & 0xFF, light.getLastOpCode());
    }
}
