/*
 * Drives the commissioning screens under Robolectric while DeviceStandIn answers their Bluetooth
 * traffic. Lights and a bridge are scanned, paired from their list row, renamed and grouped, then
 * checked in DeviceRepositoryImpl and GroupAssociationStore. setUp enables the shadowed Bluetooth
 * LE, GPS and advertising support, resets static scan state, seeds the default organization and
 * groups, and installs DeviceStandIn with the network values the app itself loads. Every wait goes
 * through air.pumpUntil with a timeout, idling the main looper until a condition holds. The bridge
 * tests read back the configuration frames the bridge received, and one expects reconfiguration to
 * fail until the bridge is power-cycled.
 */
package com.samsung.lighting.commissioning;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.PairingDevice;
import com.samsung.lighting.domain.bridgeManagement.BridgeCommissioningActivity;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.storage.contract.WiSeGroupContract.WiSeGroupTable;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceCommissioningActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceDetailsActivity;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Commissioning screen over the BLE device stand-in, as a guest: a light in pairing mode is
 * listed, paired from its row, stored, renamed and put in a group; a malformed security code for
 * a secured light is refused; leaving the screen resumes the sync it paused.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissioningScreenTest {

    /**
     * 32 hex digits; the second light test swaps the final digit to give each light a distinct
     * value.
     */
    private static final String UUID_HEX = "00112233445566778899aabbccddeeff";

    private Application app;
    /**
     * Installed in setUp and uninstalled in tearDown, so each test starts with only the devices it
     * adds.
     */
    private DeviceStandIn air;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shadowed system state is set so Bluetooth LE, the GPS provider, the adapter and multiple
        // advertisement all report as available before any screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // AdvertiseState and ScanSubscribers hold static state, which survives between tests in
        // the same JVM, so both are reset here and the subscribers again in tearDown.
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(app);
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("network_id1", 0x0123L);
        preferences.put("twelve_bit_support", 0xffe);
        // The default organization and groups are seeded, so the group spinner and the "Group 2"
        // lookup in linksOf have rows to find.
        new DefaultDataSeeder(app).createDefaultOrganization();
        new DefaultDataSeeder(app).createDefaultGroups();
        WiseNetworkInfo network = Utility.loadNetworkInfo(app);
        // DeviceStandIn is given the same network id, key and type the app loads, so both sides
        // agree on the mesh parameters.
        air = DeviceStandIn.install(app, network.getNetworkId(), network.getNetworkKey(), network.getNetworkType());
    }

    @After
    public void tearDown() {
        // Guards against setUp having failed before the install happened.
        if (air != null) {
            air.uninstall();
        }
        ScanSubscribers.clear();
    }

    /**
     * Taps btnOpeartionItem and then waits up to 10 seconds for the list to show a row; it returns
     * the first row.
     */
    private View scannedRow(DeviceCommissioningActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnOpeartionItem).performClick();
        assertTrue("nothing listed", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            // Robolectric does not lay out views on its own, so the list is measured and laid out
            // by hand at 1080x1920 before child views exist to count.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        }, 10000));
        return list.getChildAt(0);
    }

    /**
     * Tells dialogs apart by their content, not their title. "Rename" matches a showing dialog
     * that has til_rename. Any other title matches a dialog with no til_rename but with sp_group.
     */
    private Dialog dialogTitled(String title) {
        assertTrue("no dialog " + title, air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            // The != null result is compared with "Rename".equals(title) using ==. For "Select
            // Group", that requires til_rename to be absent.
            return d != null && d.isShowing() && d.findViewById(R.id.til_rename) != null == "Rename".equals(title)
                    && (title.equals("Rename") || d.findViewById(R.id.sp_group) != null);
        }, 15000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewLightIsPairedNamedGroupedAndStored() {
        // 1001 is the device type; it is checked against the stored device later in the test.
        PairingDevice light = air.addUnprovisionedLight(UUID_HEX, 1001, "WiSe Lamp");
        DeviceCommissioningActivity activity = Robolectric.buildActivity(DeviceCommissioningActivity.class).setup().get();

        scannedRow(activity).findViewById(R.id.btn_addDevice).performClick();

        Dialog rename = dialogTitled("Rename");
        // By the time the rename dialog shows, pairing has already finished.
        assertTrue(light.isProvisioned());
        TextInputLayout nameField = rename.findViewById(R.id.til_rename);
        nameField.getEditText().setText("Porch");
        rename.findViewById(R.id.ll_ok).performClick();
        ShadowLooper.idleMainLooper();
        // A null error on the field means the name was accepted.
        assertEquals(null, nameField.getError());

        // Devices are stored under the negated mesh id the light learned, so the lookup uses
        // -getLearnedMeshId().
        WiSeDevice stored = new DeviceRepositoryImpl(app).getDeviceById(-light.getLearnedMeshId());
        assertNotNull(stored);
        assertEquals("Porch", stored.getModelName());
        assertEquals(1001, stored.getDeviceType());
        // The UUID is stored as the name, while the typed name is stored as the model name.
        assertEquals(UUID_HEX, stored.getName());

        Dialog groups = dialogTitled("Select Group");
        ((Spinner) groups.findViewById(R.id.sp_group)).setSelection(1);
        ShadowLooper.idleMainLooper();
        groups.findViewById(R.id.ll_ok).performClick();
        assertTrue("not linked to a group", linksOf("Group 2", 1));
        // A heard count above zero shows the light received traffic after grouping.
        assertTrue(air.light(light.getLearnedMeshId()).getHeardCount() > 0);
    }

    /** Whether the group named holds this many stored device links (within 15 s). */
    private boolean linksOf(String groupName, int count) {
        // Group links are counted within the organization stored as sub_org.
        long org = new PreferenceStore(app).getLong("sub_org");
        int groupMeshId;
        // Looks up the group's mesh id by name through the content provider; try-with-resources
        // closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(WiSeGroupTable.CONTENT_URI, null, "name=?", new String[]{groupName}, null)) {
            // Fails at once if no group has that name.
            assertTrue(cursor.moveToFirst());
            groupMeshId = cursor.getInt(cursor.getColumnIndexOrThrow("mesh_id"));
        }
        GroupAssociationStore links = new GroupAssociationStore(app);
        return air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            // Needs an exact match, so with count 1 an extra link also returns false, until the 15
            // seconds run out.
            return links.getAssociationsOfType(groupMeshId, org, 0).size() == count;
        }, 15000);
    }

    /** Devices tab + opens the commissioning screen. */
    private DeviceCommissioningActivity fromDevicesTab() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.vp_dashboard)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        dashboard.findViewById(R.id.fabAdd).performClick();
        // Builds the commissioning activity from the intent the dashboard started, so it receives
        // whatever extras the dashboard supplied.
        return Robolectric.buildActivity(DeviceCommissioningActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    @Test
    public void twoSensorLightsArePairedOneAfterTheOtherIntoAGroup() {
        for (int i = 1; i <= 2; i++) {
            // substring(0, 31) plus i replaces the last hex digit, giving ...eef1 and ...eef2 as
            // two distinct lights.
            PairingDevice light = air.addUnprovisionedLight(UUID_HEX.substring(0, 31) + i, 1503, "WiSe Sensor Light");
            scannedRow(fromDevicesTab()).findViewById(R.id.btn_addDevice).performClick();
            Dialog rename = dialogTitled("Rename");
            assertTrue(light.isProvisioned());
            ((TextInputLayout) rename.findViewById(R.id.til_rename)).getEditText().setText("Hall " + i);
            rename.findViewById(R.id.ll_ok).performClick();
            Dialog groups = dialogTitled("Select Group");
            ((Spinner) groups.findViewById(R.id.sp_group)).setSelection(1);
            ShadowLooper.idleMainLooper();
            groups.findViewById(R.id.ll_ok).performClick();
            // The expected count is i, so after the second pass both lights are linked to the same
            // group.
            assertTrue("not linked to its group", linksOf("Group 2", i));
            assertEquals("Hall " + i, new DeviceRepositoryImpl(app).getDeviceById(-light.getLearnedMeshId()).getModelName());
            assertTrue(air.light(light.getLearnedMeshId()).getHeardCount() > 0);
        }
    }

    /** Fills the bridge screen's Wi-Fi (WPA2 at spinner position 3) and cloud values and taps its button. */
    private void configureThroughScreen(BridgeCommissioningActivity screen, String ssid, String password) {
        ((CheckBox) screen.findViewById(R.id.cb_wifi)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.sp_encryption)).setSelection(3);
        ((EditText) screen.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_base_url)).setText("https://cloud.example");
        ((EditText) screen.findViewById(R.id.et_cloud_path)).setText("/bridge");
        ((EditText) screen.findViewById(R.id.et_bridgeUserList)).setText("bridgeuser1");
        ((EditText) screen.findViewById(R.id.et_cloud_password)).setText("Secret#123");
        // Every field must be filled before this tap, since the tap submits what the screen holds.
        screen.findViewById(R.id.btn_configure_bridge).performClick();
    }

    /** The text the bridge read from the configuration frames from the index on (12 data bytes each). */
    private String frameText(PairingDevice bridge, int from) throws Exception {
        StringBuilder text = new StringBuilder();
        List<byte[]> frames = bridge.getCheckedFrames();
        // from lets a caller skip frames heard before a later attempt, as the reconfigure test
        // does.
        for (byte[] frame : frames.subList(from, frames.size()))
            text.append(new String(frame, 4, 12, "ISO-8859-1"));
        return text.toString();
    }

    /** Sets the bridge up from the Devices tab with the Wi-Fi and names it; returns the stored bridge. */
    private WiSeDevice setUpBridge(PairingDevice bridge, String ssid, String password, String name) throws Exception {
        DeviceCommissioningActivity activity = fromDevicesTab();
        scannedRow(activity).findViewById(R.id.btn_addDevice).performClick();
        // Tapping a bridge row hands off to another activity instead of opening a dialog; the wait
        // ends when that start is queued.
        assertTrue("no hand-off", air.pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals(BridgeCommissioningActivity.class.getName(), handOff.getComponent().getClassName());

        // No Wi-Fi scan has run on this phone yet.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        configureThroughScreen(Robolectric.buildActivity(BridgeCommissioningActivity.class, handOff).setup().get(), ssid, password);

        assertTrue("bridge not configured", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return bridge.isProvisioned();
        }, 15000));
        String text = frameText(bridge, 0);
        // Only the first 12 password characters must appear together; for "secret-password-1" that
        // is "secret-passw".
        assertTrue(text, text.contains(ssid) && text.contains(password.substring(0, 12)));

        Dialog rename = dialogTitled("Rename");
        ((TextInputLayout) rename.findViewById(R.id.til_rename)).getEditText().setText(name);
        rename.findViewById(R.id.ll_ok).performClick();
        // Returns the bridge as stored under its negated learned mesh id.
        return new DeviceRepositoryImpl(app).getDeviceById(-bridge.getLearnedMeshId());
    }

    @Test
    public void aBridgeIsHandedToItsScreenAndTakesTheTypedValues() throws Exception {
        PairingDevice bridge = air.addBridge(UUID_HEX, 13001, "WiSe Bridge");
        WiSeDevice stored = setUpBridge(bridge, "HomeWiFi", "secret-password-1", "Roof Bridge 1");
        assertEquals(UUID_HEX, stored.getName());
        // As with lights, the UUID is kept as the name and the typed name as the model name.
        assertEquals("Roof Bridge 1", stored.getModelName());
    }

    /** Reconfigure from the bridge's details (opened as a Devices-tab row opens them), past the power-cycle prompt. */
    private BridgeCommissioningActivity reconfigureScreen(WiSeDevice bridge) {
        // Opens the details screen with the bridge's UUID and cloud id, the extras a Devices-tab
        // row supplies.
        Intent intent = new Intent(app, DeviceDetailsActivity.class)
                .putExtra("DEVICE_UUID", bridge.getName()).putExtra("DEVICE_CLOUD_ID", bridge.getDeviceId());
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        // clickMenuItem returns whether the menu item was handled; a false result fails the test
        // here.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_action_bridge_reconfigure));
        BridgeCommissioningActivity screen = Robolectric.buildActivity(BridgeCommissioningActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Dismisses the power-cycle prompt by tapping its OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void aStoredBridgeIsReconfiguredAfterItsPowerCycle() throws Exception {
        PairingDevice bridge = air.addBridge(UUID_HEX, 13001, "WiSe Bridge");
        WiSeDevice stored = setUpBridge(bridge, "Atelier-5G", "first-field-01", "Roof Bridge");

        BridgeCommissioningActivity unplugged = reconfigureScreen(stored);
        configureThroughScreen(unplugged, "Atelier-2G", "amber-field-77");
        // Without a power cycle, the screen is expected to finish on its own within 40 seconds and
        // show the failure toast.
        assertTrue("no end without the power cycle", air.pumpUntil(unplugged::isFinishing, 40000));
        assertEquals(app.getString(R.string.bridge_reconfiguration_failed), ShadowToast.getTextOfLatestToast());

        // The frame count is taken after the power cycle and before the second attempt, so
        // frameText reads only the frames from that attempt.
        bridge.powerCycle();
        int heard = bridge.getCheckedFrames().size();
        BridgeCommissioningActivity screen = reconfigureScreen(stored);
        configureThroughScreen(screen, "Atelier-2G", "amber-field-77");
        assertTrue("not reconfigured: " + ShadowToast.getTextOfLatestToast(), air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return screen.isFinishing();
        }, 20000));
        // Pumps for 2 more seconds after finishing, so the result toast is posted before it is
        // read.
        air.pumpFor(2000);
        assertEquals(app.getString(R.string.bridge_reconfiguration_success), ShadowToast.getTextOfLatestToast());
        String text = frameText(bridge, heard);
        // The new SSID and password must appear in the frames from the second attempt.
        assertTrue(text, text.contains("Atelier-2G") && text.contains("amber-field-77"));
    }

    @Test
    public void leavingTheScreenResumesSyncAndLetsTheScreenGo() {
        // Runs the full lifecycle through destroy, so whatever pausing the screen did must be
        // undone on the way out.
        DeviceCommissioningActivity activity = Robolectric.buildActivity(DeviceCommissioningActivity.class)
                .setup().pause().stop().destroy().get();

        // removeListener(null) is used to get the listener collection back; the destroyed activity
        // must not be in it.
        assertFalse(OfflineSyncManager.getInstance().removeListener(null).contains(activity));
        assertFalse(SyncManager.getInstance().removeListener(null).contains(activity));
        // Reflection reads the private pause flags; both false means sync was resumed.
        assertFalse((Boolean) ReflectionHelpers.getField(OfflineSyncManager.getInstance(), "syncPaused"));
        assertFalse((Boolean) ReflectionHelpers.getField(SyncManager.getInstance(), "paused"));
    }

    @Test
    public void aMalformedSecurityCodeIsRefused() {
        PairingDevice light = air.addUnprovisionedLight(UUID_HEX, 1001, "WiSe Lamp");
        // Giving the light a 16-byte secure key makes tapping add open the security-code dialog
        // rather than pairing at once.
        light.setSecureKey(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        DeviceCommissioningActivity activity = Robolectric.buildActivity(DeviceCommissioningActivity.class).setup().get();

        scannedRow(activity).findViewById(R.id.btn_addDevice).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        TextInputLayout field = code.findViewById(R.id.til_security_code);
        assertNotNull("no security-code dialog", field);
        // A two-character code is typed as the malformed input.
        field.getEditText().setText("12");
        code.findViewById(R.id.ll_ok).performClick();

        // The refused code leaves an error on the field, keeps the dialog open, and after a second
        // of pumping the light is still unpaired.
        assertNotNull(field.getError());
        assertTrue(code.isShowing());
        air.pumpFor(1000);
        assertFalse(light.isProvisioned());
    }
}
