package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconModel;
import com.samsung.lighting.presentation.ui.activities.beacon.BeaconSlotActivity;
import com.samsung.lighting.presentation.ui.activities.beacon.ConfigureBeaconActivity;
import com.samsung.lighting.storage.database2.BeaconRepository;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beacon jobs of a guest over the BLE device stand-in: the beacons home opens its screens, a scanned
 * beacon is added to the library, tracking lists it, a light's slot is configured, and a light is set
 * to listen to a stored beacon and then unlinked.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    private static final int MESH_ID = 0x25;
    private static final String UUID = "5E1F00000000000000000000000000B1";

    private Application app;
    private DeviceStandIn air;
    private MeshLight light;
    private WiSeDevice device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(app);
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("network_id1", 0x0123L);
        new DefaultDataSeeder(app).createDefaultOrganization();
        WiseNetworkInfo network = Utility.loadNetworkInfo(app);
        air = DeviceStandIn.install(app, network.getNetworkId(), network.getNetworkKey(), network.getNetworkType());
        air.setStatusAirTime(10000, 100);
        light = air.addLight(MESH_ID);
        air.addBeacon(UUID, 0x0102, 0x0304, -59);

        device = new WiSeDevice();
        device.setDeviceId2(-MESH_ID);
        device.setCategoryId(MESH_ID);
        device.setDeviceType(1503);
        device.setName("uuid-25");
        device.setModelName("Desk");
        device.setLastSeenTime(preferences.getLong("sub_org"));
        new DeviceRepositoryImpl(app).insertDevice(device);
        device = new DeviceRepositoryImpl(app).getDeviceById(-MESH_ID);
    }

    @After
    public void tearDown() {
        air.uninstall();
        ScanSubscribers.clear();
    }

    private Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Adds the stand-in's beacon through the add screen under the name; returns the stored item. */
    private BeaconLibraryItem addThroughScreen(String name) {
        AddNewBeaconToLibraryActivity add = Robolectric.buildActivity(AddNewBeaconToLibraryActivity.class).setup().get();
        ListView list = add.findViewById(R.id.lv_newBeaconList);
        assertTrue("beacon not listed", air.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.et_beaconName)).getEditText().setText(name);
        dialog.findViewById(R.id.ll_ok).performClick();
        ArrayList<BeaconLibraryItem> items = new BeaconRepository(app).getLibraryBeacons();
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void beaconsHomeOpensTrackingAddAndLibrary() {
        BeaconsHomeActivity home = Robolectric.buildActivity(BeaconsHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_beaconTracking).performClick();
        assertEquals(BeaconTrackingActivityNew.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.tv_add_new_beacon).performClick();
        assertEquals(AddNewBeaconToLibraryActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.tv_storedBeacon).performClick();
        assertEquals(BeaconLibraryActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void aScannedBeaconIsAddedToTheLibrary() {
        BeaconLibraryItem item = addThroughScreen("Door");
        assertEquals("Door", item.getName());
        assertEquals(UUID, item.getUuid().toUpperCase());
        assertEquals(0x0102, item.getMajor());
        assertEquals(0x0304, item.getMinor());
        assertTrue(item.getBeaconId() < 0);
    }

    @Test
    public void trackingListsTheStandInsBeacon() {
        addThroughScreen("Door");
        BeaconTrackingActivityNew tracking = Robolectric.buildActivity(BeaconTrackingActivityNew.class).setup().get();
        ExpandableListView list = tracking.findViewById(R.id.list);
        assertTrue("beacon not tracked", air.pumpUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0, 15000));
        assertEquals("Door", tracking.getBeaconGroups().get(0).getName());
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aLightsSlotIsConfiguredAndEnabledAsABeacon() {
        BeaconModeActivity mode = Robolectric.buildActivity(BeaconModeActivity.class,
                new Intent(app, BeaconModeActivity.class).putExtra("mDevice", device)).setup().get();
        mode.findViewById(R.id.btn_beaconSlots).performClick();
        BeaconSlotActivity slots = Robolectric.buildActivity(BeaconSlotActivity.class, next(mode)).setup().get();
        RecyclerView list = slots.findViewById(R.id.rv_beaconSlots);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ll_beaconSlot).performClick();
        Intent toConfigure = next(slots);
        assertEquals(ConfigureBeaconActivity.class.getName(), toConfigure.getComponent().getClassName());
        ConfigureBeaconActivity configure = Robolectric.buildActivity(ConfigureBeaconActivity.class, toConfigure).setup().get();

        type(configure, R.id.et_configureBeaconUUID, "11223344556677889900AABBCCDDEEFF");
        type(configure, R.id.et_configureBeaconMajor, "0A0B");
        type(configure, R.id.et_configureBeaconMinor, "0C0D");
        type(configure, R.id.et_configureBeaconAdvrtiseIntrvl, "05");
        type(configure, R.id.et_configureBeaconTxRxPower, "04");
        type(configure, R.id.et_ibeacon_calibrate, "C5");
        configure.findViewById(R.id.btn_configure).performClick();
        assertTrue("light not configured", air.pumpUntil(() -> light.getBeacon() != null, 20000));
        assertEquals(0x0A0B, light.getBeacon().getMajor());
        assertEquals(0x0C0D, light.getBeacon().getMinor());

        configure.findViewById(R.id.btn_enable).performClick();
        // the enabled slot is stored for upload
        assertTrue("slot not stored: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> {
            ArrayList<BeaconModel> rows = new BeaconRepository(app).getNonSyncedConfiguredBeacons();
            return rows != null && rows.get(0).getMajor() == 0x0A0B && rows.get(0).getMinor() == 0x0C0D;
        }, 20000));
        assertTrue(light.isBeaconEnabled());
    }

    /** Stored links of the light listening to the library beacon. */
    private int links(BeaconLibraryItem item) {
        Cursor cursor = new BeaconRepository(app).queryListenedBeacons(item.getBeaconId(), device.getDeviceId());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aLightListensToAStoredBeaconAndTheLinkIsDeleted() {
        BeaconLibraryItem item = addThroughScreen("Door");
        ListernBeaconActivity listen = Robolectric.buildActivity(ListernBeaconActivity.class,
                new Intent(app, ListernBeaconActivity.class).putExtra("mDevice", device)).setup().get();
        listen.findViewById(R.id.btn_storedBeacon).performClick();
        BeaconLibraryActivity library = Robolectric.buildActivity(BeaconLibraryActivity.class, next(listen)).setup().get();
        ListView rows = library.findViewById(R.id.list_beacon_library);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        Intent toStored = next(library);
        assertEquals(ConfigureStoredBeaconListenActivity.class.getName(), toStored.getComponent().getClassName());
        assertEquals(item.getBeaconId(), toStored.getLongExtra("beaconCloudId", 0));
        ConfigureStoredBeaconListenActivity stored = Robolectric.buildActivity(ConfigureStoredBeaconListenActivity.class, toStored).setup().get();

        int heard = air.getHeardCommandCount();
        stored.findViewById(R.id.btn_configure).performClick();
        assertTrue("no link: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> links(item) == 1, 20000));
        assertTrue(air.getHeardCommandCount() > heard);

        stored.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("link not deleted: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(
                () -> links(item) == 0 && stored.isFinishing(), 20000));

        // opened from the beacons home (no device), a library row lists the devices listening to it
        library = Robolectric.buildActivity(BeaconLibraryActivity.class).setup().get();
        rows = library.findViewById(R.id.list_beacon_library);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        Intent toDelete = next(library);
        assertEquals(DeleteListeningBeaconActivity.class.getName(), toDelete.getComponent().getClassName());
        assertEquals("Door", toDelete.getStringExtra("name"));
    }
}
