/*
 * Robolectric tests drive the app's beacon screens and the add-beacon interactor against a
 * simulated BLE air (DeviceStandIn) that holds one mesh light and one beacon, with more of each
 * added by some tests. setUp resets the static advertise and scan state, writes a guest session to
 * preferences, seeds the default organization, installs the air on the app's network and stores a
 * device row for the light; tearDown uninstalls the air. Helpers chain the screens:
 * addThroughScreen stores a scanned beacon, listenThroughScreen links the light to a library
 * beacon, and configureAndEnable sets up a slot. Every wait pumps the air until a condition holds
 * or a timeout passes.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeEddystoneUrlBeacon;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.Beacon;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.callback.BeaconView;
import com.samsung.lighting.domain.model.AddNewBeaconModel;
import com.samsung.lighting.domain.model.BeaconLibraryItem;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.AddBeaconInteractor;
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
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beacon jobs of a guest over the BLE device stand-in: the beacons home opens its screens, a scanned
 * beacon is added to the library and listed there, the add-beacon interactor lists a beacon heard five times,
 * tracking lists the library beacons on air (heard by the
 * phone and by a light listening to them, and again once Bluetooth is back on), two slots of a light are configured and enabled, and a light is
 * set to listen to a custom beacon, and to a stored beacon, which is turned off and on and then unlinked.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    /**
     * Used as the light's mesh address and category id, and negated as the id of its device row,
     * so the device stored in setUp matches the light on air.
     */
    private static final int MESH_ID = 0x25;
    /**
     * Kept upper-case; the tests upper-case the stored uuid before comparing, so the letter case
     * the app stores does not matter.
     */
    private static final String UUID = "5E1F00000000000000000000000000B1";

    private Application app;
    /**
     * Rebuilt in every setUp and uninstalled in tearDown, so no test sees another test's lights or
     * beacons.
     */
    private DeviceStandIn air;
    private MeshLight light;
    /**
     * Kept so a test can change this beacon's signal strength while it is on air.
     */
    private Beacon tag;
    /**
     * Reloaded from the repository after insert so it carries the stored id that links() and the
     * intent extras use; one test points it at a second light.
     */
    private WiSeDevice device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are called statically, so their state outlives a test; they are reset here and in
        // tearDown so one test's advertising or scan listeners cannot leak into the next.
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(app);
        // Marks a skipped login (a guest session) and a network id before the seeder and the
        // network lookup below run.
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("network_id1", 0x0123L);
        new DefaultDataSeeder(app).createDefaultOrganization();
        WiseNetworkInfo network = Utility.loadNetworkInfo(app);
        // Installed with the id, key and type the app itself loaded, so the app's commands and
        // scans reach this air.
        air = DeviceStandIn.install(app, network.getNetworkId(), network.getNetworkKey(), network.getNetworkType());
        air.setStatusAirTime(10000, 100);
        light = air.addLight(MESH_ID);
        // Major 0x0102 and minor 0x0304 come back as the strings "0102" and "0304" in the library
        // row checks.
        tag = air.addBeacon(UUID, 0x0102, 0x0304, -59);

        device = new WiSeDevice();
        // A negative id, the same form the beacon library gives a guest's beacons.
        device.setDeviceId2(-MESH_ID);
        device.setCategoryId(MESH_ID);
        device.setDeviceType(1503);
        device.setName("uuid-25");
        device.setModelName("Desk");
        device.setFirmwareVersion("2.2.85");
        // Ties the device to the organization id stored under "sub_org".
        device.setOrganizationId(preferences.getLong("sub_org"));
        new DeviceRepositoryImpl(app).insertDevice(device);
        device = new DeviceRepositoryImpl(app).getDeviceById(-MESH_ID);
    }

    @After
    public void tearDown() {
        air.uninstall();
        ScanSubscribers.clear();
    }

    private Intent next(Activity from) {
        // Robolectric pops the next started intent from a queue, so successive calls return
        // successive intents; callers check each one right after the click that started it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Adds a beacon on air not yet in the library through the add screen under the name; returns the stored item. */
    private BeaconLibraryItem addThroughScreen(String name) {
        // The count before the add is the index the new item must take, assuming the repository
        // lists beacons in the order they were stored.
        int stored = new BeaconRepository(app).getLibraryBeacons().size();
        AddNewBeaconToLibraryActivity add = Robolectric.buildActivity(AddNewBeaconToLibraryActivity.class).setup().get();
        ListView list = add.findViewById(R.id.lv_newBeaconList);
        // pumpUntil advances the air until the check is true or the timeout passes, and returns
        // whether it held; the scan needs this time before any row appears.
        assertTrue("beacon not listed", air.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        // Row 0 is the new beacon only because the screen lists beacons on air that are not yet in
        // the library.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.et_beaconName)).getEditText().setText(name);
        // Confirming the name dialog stores the beacon; the size check below proves exactly one
        // row was added.
        dialog.findViewById(R.id.ll_ok).performClick();
        ArrayList<BeaconLibraryItem> items = new BeaconRepository(app).getLibraryBeacons();
        assertEquals(stored + 1, items.size());
        return items.get(stored);
    }

    @Test
    public void beaconsHomeOpensTrackingAddAndLibrary() {
        // setup() runs the activity through create, start and resume, so its click listeners are
        // bound.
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
        // Upper-cased because only the value, not the letter case, is being checked.
        assertEquals(UUID, item.getUuid().toUpperCase());
        assertEquals(0x0102, item.getMajor());
        assertEquals(0x0304, item.getMinor());
        // Guest-stored library items get negative ids, like guest device rows.
        assertTrue(item.getBeaconId() < 0);

        BeaconLibraryActivity library = Robolectric.buildActivity(BeaconLibraryActivity.class).setup().get();
        // getView with no convert view builds the row directly, so no layout pass is needed.
        View row = ((ListView) library.findViewById(R.id.list_beacon_library)).getAdapter().getView(0, null, null);
        // The major is shown as four hex digits: 0x0102 becomes "0102", and the minor 0x0304
        // becomes "0304".
        assertEquals("Major     : 0102", ((TextView) row.findViewById(R.id.tv_major)).getText().toString());
        assertEquals("Minor     : 0304", ((TextView) row.findViewById(R.id.tv_minor)).getText().toString());
    }

    /** What the add-beacon interactor shows: the scanning state and the beacons heard often enough. */
    private static class AddBeaconScreen implements BeaconView {
        /**
         * Replaced wholesale on each callback, so its size is the size of the latest list.
         */
        final ArrayList<AddNewBeaconModel> shown = new ArrayList<>();
        /**
         * Boxed so it stays null until showScanning is called; unboxing null in assertFalse would
         * throw.
         */
        Boolean scanning;

        @Override
        public void showScanning(boolean loading) {
            scanning = loading;
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showStableBeacons(ArrayList<AddNewBeaconModel> beacons) {
            shown.clear();
            shown.addAll(beacons);
        }

        @Override
        public boolean isReverseSort() {
            // Always false, so the interactor's sort is never reversed here.
            return false;
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showError(String message) {
        }

        @Override
        public void finishView() {
        }
    }

    @Test
    public void theAddBeaconInteractorListsABeaconHeardFiveTimes() {
        AddBeaconScreen screen = new AddBeaconScreen();
        new AddBeaconInteractor(app, screen).startScanning();
        // Exactly one row, since only one beacon is on air.
        assertTrue("beacon not listed", air.pumpUntil(() -> screen.shown.size() == 1, 15000));
        assertEquals(UUID, screen.shown.get(0).getUuid().toUpperCase());
    }

    @Test
    public void theAddBeaconInteractorStopsBeforeItHasScanned() {
        AddBeaconScreen screen = new AddBeaconScreen();
        new AddBeaconInteractor(app, screen).stopScanning();
        // Passes only if stopScanning itself reports showScanning(false) without a prior start;
        // otherwise unboxing the null field throws.
        assertFalse(screen.scanning);
    }

    @Test
    public void trackingListsTheLibraryBeaconsOnAirHeardByTheLightAndThePhone() {
        BeaconLibraryItem door = addThroughScreen("Door");
        // A second beacon, on air after Door was stored, so the next add screen lists only this
        // one and stores it as Hall.
        air.addBeacon("5E1F00000000000000000000000000B2", 0x0506, 0x0708, -59);
        BeaconLibraryItem hall = addThroughScreen("Hall");
        // Door is row 0 and Hall row 1 of the library, the order they were stored.
        listenThroughScreen(door, 0);
        listenThroughScreen(hall, 1);
        // On air but never stored, so tracking must leave it out: the wait below expects two
        // groups.
        air.addBeacon("5E1F00000000000000000000000000B3", 0x0909, 0x0A0A, -59);
        BeaconTrackingActivityNew tracking = Robolectric.buildActivity(BeaconTrackingActivityNew.class).setup().get();
        ExpandableListView list = tracking.findViewById(R.id.list);
        // Two detections per group: one reported by the light and one heard by the phone.
        assertTrue("beacons not tracked", air.pumpUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2
                && tracking.getBeaconGroups().get(0).getDetections().size() == 2
                && tracking.getBeaconGroups().get(1).getDetections().size() == 2, 15000));
        // More air time after the wait confirms the unstored beacon still does not make a third
        // group.
        air.pumpFor(2000);
        assertEquals(2, tracking.getBeaconGroups().size());
        assertTrue(tracking.getBeaconGroups().get(0).getName().matches("Door|Hall"));
        assertTrue(tracking.getBeaconGroups().get(1).getName().matches("Door|Hall"));
        // each detected beacon's rows under its group: heard by the light, and by the phone
        list.expandGroup(0);
        list.expandGroup(1);
        // Expanded rows get child views only after measure and layout; without them getChildCount
        // would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ArrayList<String> sources = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView source = list.getChildAt(i).findViewById(R.id.tv_deviceName);
            // Only detection rows have this view; group header rows are skipped.
            if (source != null) {
                sources.add(source.getText().toString());
            }
        }
        // Natural sort removes any dependence on group and row order; "Via phone." sorts before
        // "Via uuid-25" because 'p' comes before 'u'.
        sources.sort(null);
        // uuid-25 is the name given to the light's device row in setUp.
        assertEquals(Arrays.asList("Via phone.", "Via phone.", "Via uuid-25", "Via uuid-25"), sources);
    }

    @Test
    public void trackingScansAgainWhenBluetoothComesBackOn() {
        addThroughScreen("Door");
        BeaconTrackingActivityNew tracking = Robolectric.buildActivity(BeaconTrackingActivityNew.class).setup().get();
        assertTrue("beacon not tracked", air.pumpUntil(() -> tracking.getBeaconGroups().size() == 1, 15000));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is turned off and the matching state broadcast sent, since the screen
        // reacts to the broadcast rather than polling the adapter.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // One pump lets the screen handle the broadcast and show its dialog.
        air.pump();
        Dialog enableBle = ShadowDialog.getLatestDialog();
        assertTrue(enableBle.isShowing());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // A reading of -40 can only come from a scan after this change, so it proves scanning
        // restarted.
        tag.setRssi(-40);

        assertTrue("not scanning again", air.pumpUntil(
                () -> tracking.getBeaconGroups().get(0).getDetections().get(0).getRssi() == -40, 15000));
        // Bluetooth being back on must also dismiss the enable prompt.
        assertFalse(enableBle.isShowing());
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the light's slot list from its beacon screen. */
    private RecyclerView slotList() {
        BeaconModeActivity mode = Robolectric.buildActivity(BeaconModeActivity.class,
                new Intent(app, BeaconModeActivity.class).putExtra("mDevice", device)).setup().get();
        mode.findViewById(R.id.btn_beaconSlots).performClick();
        // The slot screen is built from the intent the beacon-slots button started.
        RecyclerView list = Robolectric.buildActivity(BeaconSlotActivity.class, next(mode)).setup().get().findViewById(R.id.rv_beaconSlots);
        // Laying out with a full-screen size makes the RecyclerView bind its rows so getChildAt
        // can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Configures slot (0-based) of the type at the spinner position with the form's fill entry, then enables it. */
    private ConfigureBeaconActivity configureAndEnable(int slot, int type, String url) {
        RecyclerView list = slotList();
        // Child index equals slot index only because every slot row fits within the laid-out
        // height.
        list.getChildAt(slot).findViewById(R.id.ll_beaconSlot).performClick();
        // The list's context is the slot activity, which started the configure screen.
        Intent toConfigure = next((Activity) list.getContext());
        assertEquals(ConfigureBeaconActivity.class.getName(), toConfigure.getComponent().getClassName());
        ConfigureBeaconActivity configure = Robolectric.buildActivity(ConfigureBeaconActivity.class, toConfigure).setup().get();
        ((Spinner) configure.findViewById(R.id.sp_beacon_list)).setSelection(type);
        // Idling the main looper delivers the spinner selection before the menu click and the form
        // entry that follow.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(configure).clickMenuItem(R.id.iBeacon);
        // Only URL beacons take a typed value; the other types are configured without one.
        if (url != null) {
            type(configure, R.id.et_edistone_url, url);
        }
        configure.findViewById(R.id.btn_configure).performClick();
        // Waits both for the slot to reach the light and for the enable button to unlock; the
        // message carries the latest toast to explain a timeout.
        assertTrue("light not configured: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> light.getSlot(slot) != null
                && configure.findViewById(R.id.btn_enable).isEnabled(), 20000));
        // Configuring alone must not start advertising; only the enable click does.
        assertFalse("configured slot on the air", light.isAdvertising(slot));
        configure.findViewById(R.id.btn_enable).performClick();
        assertTrue("slot not enabled: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> light.isAdvertising(slot), 20000));
        return configure;
    }

    @Test
    public void aLightsSlotsAreConfiguredAndEnabledAsBeacons() {
        ConfigureBeaconActivity configure = configureAndEnable(0, 0, null);
        assertEquals(0x2D2D, light.getSlot(0).getMajor());
        assertEquals(0x002D, light.getSlot(0).getMinor());
        // The toggle label turns to "Disable" once the slot advertises.
        assertTrue(air.pumpUntil(() -> "Disable".equals(((Button) configure.findViewById(R.id.btn_enable)).getText().toString()), 5000));
        // A fresh slot list reads the saved status back for slot 0.
        assertEquals("Enabled", ((TextView) slotList().getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

        String url = "https://lights.example.org";
        // The expected bytes come from the library's own encoder for the same url, so no encoding
        // is written out here.
        WiSeEddystoneUrlBeacon encoded = new WiSeEddystoneUrlBeacon();
        encoded.setUrl(url);
        ConfigureBeaconActivity second = configureAndEnable(1, 3, url);
        assertArrayEquals(encoded.getEncodedUrl(), light.getSlot(1).getUrl());
        // Enabling slot 1 leaves slot 0 advertising: the slots are switched independently.
        assertTrue(light.isAdvertising(0));
        air.pumpUntil(() -> "Disable".equals(((Button) second.findViewById(R.id.btn_enable)).getText().toString()), 5000);
        // Once the label reads "Disable", the same button turns the slot off.
        second.findViewById(R.id.btn_enable).performClick();
        assertTrue("slot not disabled", air.pumpUntil(() -> !light.isAdvertising(1), 20000));
    }

    @Test
    public void aConfiguredSlotShowsAndOpensWithItsBeaconType() {
        configureAndEnable(1, 3, "https://lights.example.org");
        RecyclerView list = slotList();
        ImageView icon = list.getChildAt(1).findViewById(R.id.iv_beaconIcon);
        // The icon must be the resource for the slot's stored type, here URL.
        assertEquals(R.drawable.eddystone_url, shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.getChildAt(1).findViewById(R.id.ll_beaconSlot).performClick();
        ConfigureBeaconActivity again = Robolectric.buildActivity(ConfigureBeaconActivity.class, next((Activity) list.getContext())).setup().get();
        // Reopening the slot restores spinner position 3, the type it was configured with.
        assertEquals(3, ((Spinner) again.findViewById(R.id.sp_beacon_list)).getSelectedItemPosition());
    }

    @Test
    public void aLightListensToACustomBeacon() {
        ListernBeaconActivity listen = Robolectric.buildActivity(ListernBeaconActivity.class,
                new Intent(app, ListernBeaconActivity.class).putExtra("mDevice", device)).setup().get();
        listen.findViewById(R.id.btn_customBeacon).performClick();
        ConfigureCustomListenBeaconActivity custom = Robolectric.buildActivity(ConfigureCustomListenBeaconActivity.class, next(listen)).setup().get();
        // Every field is typed as hex text; the major "0A0B" is checked below as 0x0A0B on the
        // light.
        type(custom, R.id.et_configureBeaconPrefix, "4c000215");
        type(custom, R.id.et_configureBeaconUUID, "11223344556677889900AABBCCDDEEFF");
        type(custom, R.id.et_configureBeaconMajor, "0A0B");
        type(custom, R.id.et_configureBeaconMinor, "0C0D");
        type(custom, R.id.et_configureBeaconAdvrtiseIntrvl, "02");
        type(custom, R.id.et_configureBeaconTxRxPower, "06");
        custom.findViewById(R.id.btn_configure).performClick();
        // The rename dialog appears only after the light answers, so its field is what the wait
        // checks.
        assertTrue("not configured: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.til_rename) != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.til_rename)).getEditText().setText("Desk tag");
        dialog.findViewById(R.id.ll_ok).performClick();
        Button enable = custom.findViewById(R.id.btn_enable);
        // The button unlocks after the name is confirmed and listening has started.
        assertTrue("no confirmation", air.pumpUntil(() -> enable.isEnabled(), 5000));
        assertEquals(app.getString(R.string.msg_listeningStarted), ShadowToast.getTextOfLatestToast());
        assertEquals("Disable", enable.getText().toString());
        // The map holds each listened beacon and whether listening to it is on; this light has
        // only one entry.
        Beacon heard = light.getListenedBeacons().keySet().iterator().next();
        assertEquals(0x0A0B, heard.getMajor());
        assertTrue(light.getListenedBeacons().get(heard));
        // Listening must not put slot 0 on air; the wait is expected to time out after 1000.
        assertFalse("a listened beacon on the air", air.pumpUntil(() -> light.isAdvertising(0), 1000));

        enable.performClick();
        assertTrue("not disabled", air.pumpUntil(() -> "Enable".equals(enable.getText().toString()), 20000));
        // Disabling keeps the beacon in the map but sets its flag to false.
        assertFalse(light.getListenedBeacons().get(heard));
    }

    /** Stored links of the light listening to the library beacon. */
    private int links(BeaconLibraryItem item) {
        // The cursor is counted and closed before returning, so repeated polling leaves no cursor
        // open.
        Cursor cursor = new BeaconRepository(app).queryListenedBeacons(item.getBeaconId(), device.getDeviceId());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Opens the stored-beacon screen of the library row through the light's listen screens. */
    private ConfigureStoredBeaconListenActivity openStored(BeaconLibraryItem item, int row) {
        ListernBeaconActivity listen = Robolectric.buildActivity(ListernBeaconActivity.class,
                new Intent(app, ListernBeaconActivity.class).putExtra("mDevice", device)).setup().get();
        listen.findViewById(R.id.btn_storedBeacon).performClick();
        BeaconLibraryActivity library = Robolectric.buildActivity(BeaconLibraryActivity.class, next(listen)).setup().get();
        ListView rows = library.findViewById(R.id.list_beacon_library);
        // Creates the row views so the item click can be performed.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(row);
        Intent toStored = next(library);
        assertEquals(ConfigureStoredBeaconListenActivity.class.getName(), toStored.getComponent().getClassName());
        // The default 0 cannot match, since library ids are negative, so a missing extra fails
        // here.
        assertEquals(item.getBeaconId(), toStored.getLongExtra("beaconCloudId", 0));
        return Robolectric.buildActivity(ConfigureStoredBeaconListenActivity.class, toStored).setup().get();
    }

    /** Sets the light to listen to the library beacon of the row through the light's listen screens. */
    private ConfigureStoredBeaconListenActivity listenThroughScreen(BeaconLibraryItem item, int row) {
        ConfigureStoredBeaconListenActivity stored = openStored(item, row);
        // Taken before the click so the check below proves at least one new command reached the
        // air.
        int heard = air.getHeardCommandCount();
        stored.findViewById(R.id.btn_configure).performClick();
        // Polls the database until exactly one link row exists for this beacon and device.
        assertTrue("no link: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> links(item) == 1, 20000));
        assertTrue(air.getHeardCommandCount() > heard);
        return stored;
    }

    @Test
    public void aLightListensToAStoredBeaconIsToggledAndTheLinkIsDeleted() {
        BeaconLibraryItem item = addThroughScreen("Door");
        ConfigureStoredBeaconListenActivity configured = listenThroughScreen(item, 0);
        // Configuring flips the toggle label to "Disable".
        assertTrue(air.pumpUntil(() -> "Disable".equals(((Button) configured.findViewById(R.id.btn_enable)).getText().toString()), 5000));
        // a guest's configure relabels the toggle but leaves it off (onBeaconEnabled); the screen opened again offers it
        configured.finish();
        // Reopened from the library so the screen rebuilds its state from the stored link.
        ConfigureStoredBeaconListenActivity stored = openStored(item, 0);
        Button enable = stored.findViewById(R.id.btn_enable);
        assertTrue(enable.isEnabled() && "Disable".equals(enable.getText().toString()));
        assertEquals(View.VISIBLE, stored.findViewById(R.id.btn_delete).getVisibility());
        // The light's only listened beacon, which the toggles below switch.
        Beacon door = light.getListenedBeacons().keySet().iterator().next();

        // Each click must flip both the label and the light's listening flag, first off and then
        // back on.
        enable.performClick();
        assertTrue("not disabled: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(
                () -> "Enable".equals(enable.getText().toString()) && !light.getListenedBeacons().get(door), 20000));
        enable.performClick();
        assertTrue("not enabled: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(
                () -> "Disable".equals(enable.getText().toString()) && light.getListenedBeacons().get(door), 20000));

        stored.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("link not deleted: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(
                () -> links(item) == 0 && stored.isFinishing(), 20000));

        // opened from the beacons home (no device), a library row lists the devices listening to it
        BeaconLibraryActivity library = Robolectric.buildActivity(BeaconLibraryActivity.class).setup().get();
        ListView rows = library.findViewById(R.id.list_beacon_library);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        Intent toDelete = next(library);
        assertEquals(DeleteListeningBeaconActivity.class.getName(), toDelete.getComponent().getClassName());
        assertEquals("Door", toDelete.getStringExtra("name"));
    }

    @Test
    public void eachRowOfTheDevicesListeningToABeaconOpensItsOwnDevice() {
        BeaconLibraryItem item = addThroughScreen("Door");
        listenThroughScreen(item, 0);
        // Saved before device is pointed at the second light.
        long desk = device.getDeviceId();
        air.addLight(0x26);
        WiSeDevice hall = new WiSeDevice();
        hall.setDeviceId2(-0x26);
        hall.setCategoryId(0x26);
        hall.setDeviceType(1503);
        hall.setName("uuid-26");
        hall.setModelName("Hall");
        hall.setFirmwareVersion("2.2.85");
        hall.setOrganizationId(new PreferenceStore(app).getLong("sub_org"));
        new DeviceRepositoryImpl(app).insertDevice(hall);
        // From here links() and listenThroughScreen use the second light's row.
        device = new DeviceRepositoryImpl(app).getDeviceById(-0x26);
        listenThroughScreen(item, 0);
        // guests' lights have negative ids, for which links() counts the links of every light
        assertTrue("second light not linked", air.pumpUntil(() -> links(item) == 2, 20000));

        // the library row lists both lights; each row opens the stored-beacon screen of its own light
        ArrayList<Long> opened = new ArrayList<>();
        // A new library screen each pass, since next() consumed the previous intent.
        for (int row = 0; row < 2; row++) {
            BeaconLibraryActivity library = Robolectric.buildActivity(BeaconLibraryActivity.class).setup().get();
            ListView rows = library.findViewById(R.id.list_beacon_library);
            shadowOf(rows).populateItems();
            shadowOf(rows).performItemClick(0);
            DeleteListeningBeaconActivity listening = Robolectric.buildActivity(DeleteListeningBeaconActivity.class, next(library)).setup().get();
            ListView devices = listening.findViewById(R.id.lv_lbeacon_saved);
            shadowOf(devices).populateItems();
            shadowOf(devices).performItemClick(row);
            // Each device row passes its device id under "deviceCloudId".
            opened.add(next(listening).getLongExtra("deviceCloudId", 0));
        }
        opened.sort(null);
        // Sorted, so row order does not matter; the expected order holds only if the second
        // light's stored id is the smaller one.
        assertEquals(Arrays.asList(device.getDeviceId(), desk), opened);
    }
}
