package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.evrabex.wiseconnect.stub.MeshSensor;
import com.samsung.lighting.domain.model.DeviceOption;
import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.ScanItem;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device details' more-options menu over the device stand-in: the listener mode and connectable
 * mode (whose message closes the progress), the daylight range, a PIR trigger level and the
 * sensor-off time are written to the light over the mesh and, on the light's answer, stored,
 * and the range and off time read back from it; the sensor log lists the light's and a
 * thermometer's live readings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMoreOptionsJobsTest {

    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;

    private Context context;
    private DeviceStandIn air;
    private MeshLight light;
    private DeviceRepositoryImpl devices;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ScanSubscribers.clear();
        AdvertiseState.setState(0);
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("sub_org", 7L);
        preferences.put("network_id1", NETWORK_ID);
        preferences.put("network_key", Base64.encodeToString(KEY, Base64.DEFAULT));
        preferences.put("source_id", 5);
        air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        // One light at mesh address 0x25. The stored device uses 0x25 as its category id and -0x25
        // as its cloud id.
        light = air.addLight(0x25);
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(-0x25);
        device.setCategoryId(0x25);
        device.setDeviceType(1502);
        device.setName("uuid-25");
        device.setModelName("Desk");
        device.setOrganizationId(7L);
        device.setDaylightMax(50);
        // Daylight max is 50 and color mode is 20. The daylight test expects a minimum write to
        // land in color mode, so 20 acts as the stored minimum.
        device.setColorMode(20);
        // Firmware 2.2.80 affects which options the menu offers. Tests that need a different list
        // store another version first.
        device.setFirmwareVersion("2.2.80");
        PirTriggerSetting trigger = new PirTriggerSetting();
        trigger.setMode(1);
        trigger.setSensitivity(3);
        trigger.setDelay(10);
        // One PIR trigger entry, wrapped in an ArrayList because Collections.singletonList cannot
        // be changed. The PIR test expects this entry to be updated.
        device.setPirTriggerSettings(new ArrayList<>(Collections.singletonList(trigger)));
        devices = new DeviceRepositoryImpl(context);
        devices.insertDevice(device);
    }

    /** Device details' more-options menu: taps the entry with the option id, returns the screen it opens. */
    private Intent openMoreOption(int optionId) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class)
                .putExtra("DEVICE_UUID", "uuid-25").putExtra("DEVICE_CLOUD_ID", (long) -0x25);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreOptions));
        assertTrue("no more-options list", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_deviceMoreOptions) != null;
        }, 5000));
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_deviceMoreOptions);
        // Entries are matched by DeviceOption id, not by position, because which entries appear
        // depends on the stored firmware.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (((DeviceOption) options.getAdapter().getItem(i)).getId() == optionId) {
                shadowOf(options).performItemClick(i);
                // This is null when the entry opens a dialog instead of an activity. Callers that
                // use such entries ignore the result.
                return shadowOf(details).getNextStartedActivity();
            }
        }
        // An option id the list does not offer fails the test.
        throw new AssertionError("no option " + optionId);
    }

    @After
    public void tearDown() {
        if (DeviceStandIn.get() != null) {
            DeviceStandIn.get().uninstall();
        }
        ScanSubscribers.clear();
    }

    @Test
    public void aDayMaximumIsWrittenToTheLightAndStored() {
        DaylightSensorRangeActivity activity = Robolectric.buildActivity(DaylightSensorRangeActivity.class, openMoreOption(10)).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekBar_max)).setProgress(70);
        // Option 10 opens the daylight range screen, and a max of 70 is set with the day-max
        // button.
        activity.findViewById(R.id.bt_set_day_max).performClick();

        // Waits up to 10 s for the stored daylight max to reach 70. It then checks that the light
        // heard a message and that color mode kept its 20.
        assertTrue("not written", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return devices.getDeviceById(-0x25).getDaylightMax() == 70;
        }, 10000));
        assertTrue(light.getHeardCount() > 0);
        assertEquals(20, devices.getDeviceById(-0x25).getColorMode());

        // The light keeps both bounds; each read answers under its own label.
        ((SeekBar) activity.findViewById(R.id.seekBar_min)).setProgress(30);
        activity.findViewById(R.id.bt_set_day_min).performClick();
        // The minimum of 30 is expected to show up in color mode.
        assertTrue("min not written", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return devices.getDeviceById(-0x25).getColorMode() == 30;
        }, 10000));
        assertEquals("Daylight Maximum Value : 70", readValue(activity, R.id.bt_read_day_max));
        assertEquals("Daylight Minimum Value : 30", readValue(activity, R.id.bt_read_day_min));
    }

    /**
     * Presses a read button and pumps for up to 10 s until the latest dialog has a message view.
     * It then returns that message's text.
     */
    private String readValue(DaylightSensorRangeActivity activity, int readButton) {
        activity.findViewById(readButton).performClick();
        assertTrue("not read", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null;
        }, 10000));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void theConnectableEntryShowsItsMessageAndClosesTheProgress() {
        // Option 0 shows a dialog, and its ll_ok view confirms.
        openMoreOption(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
        assertTrue("no message", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            // Success is the enable_connectable_success toast. The light's last opcode must then
            // be 4, and the progress dialog must be absent or hidden.
            return context.getString(R.string.enable_connectable_success).equals(ShadowToast.getTextOfLatestToast());
        }, 10000));
        assertEquals(4, light.getLastOpCode());
        assertTrue(DialogHelper.getProgressDialog() == null || !DialogHelper.getProgressDialog().isShowing());
    }

    @Test
    public void theSensorOffTimeSetIsReadBack() {
        // Below the PIR/daylight firmware the menu offers set and read sensor-off time.
        WiSeDevice stored = devices.getDeviceById(-0x25);
        // Firmware 2.2.79 is stored before opening, so options 7 and 8 are offered.
        stored.setFirmwareVersion("2.2.79");
        devices.updateDevice(stored);
        ChangePirTimerStopTimeActivity screen = Robolectric.buildActivity(ChangePirTimerStopTimeActivity.class, openMoreOption(7)).setup().get();
        // offTimeEdit and saveButton are read directly as fields of the activity.
        screen.offTimeEdit.setText("5");
        screen.saveButton.performClick();
        assertTrue("not saved", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            // A set value of 5 is expected in the store as sensor timeout 5. Reading it back
            // through option 8 must give a message ending in " 2.5 minute(s)".
            return devices.getDeviceById(-0x25).getSensorTimeout() == 5;
        }, 10000));

        openMoreOption(8);
        assertTrue("not read", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
            return message != null && message.getText().toString().endsWith(" 2.5 minute(s)");
        }, 10000));
    }

    @Test
    public void aPirTriggerLevelIsSentToTheLightAndStored() {
        PirTriggerLevelConfigActivity activity = Robolectric.buildActivity(PirTriggerLevelConfigActivity.class, openMoreOption(6)).setup().get();
        // Sensitivity 7 and delay 30 replace the stored entry's 3 and 10.
        activity.sensitivityEdit.setText("7");
        activity.delayEdit.setText("30");
        int heard = light.getHeardCount();
        activity.saveButton.performClick();

        // Saved only on the light's answer.
        assertTrue("not saved", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return "PIR trigger saved".equals(ShadowToast.getTextOfLatestToast());
        }, 10000));
        assertTrue(light.getHeardCount() > heard);
        // 535 is 0x217, so the low byte compared is 0x17, which is 23.
        assertEquals(535 & 0xFF, light.getLastOpCode());
        PirTriggerSetting stored = devices.getDeviceById(-0x25).getPirTriggerSettings().get(0);
        assertEquals(7, stored.getSensitivity());
        assertEquals(30, stored.getDelay());
    }

    @Test
    public void theListenerEntryTurnsTheLightsListenerOn() {
        int heard = light.getHeardCount();
        // Option 2 sends the listener write at once, with no screen to drive. The light's answer
        // must set the stored scene count to 1 and leave opcode 95 last.
        openMoreOption(2);
        assertTrue("not stored", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return devices.getDeviceById(-0x25).getSceneCount() == 1;
        }, 10000));
        assertTrue(light.getHeardCount() > heard);
        assertEquals(95, light.getLastOpCode());
    }

    @Test
    public void aFirmwarePastTheScheduleMinimumOffersSchedules() {
        // 1.3.100 is past 1.3.73, though it sorts below it as text.
        new PreferenceStore(context).put("is_skipped_log_in", true);
        WiSeDevice stored = devices.getDeviceById(-0x25);
        stored.setFirmwareVersion("1.3.100");
        devices.updateDevice(stored);
        // After a guest login is marked and firmware 1.3.100 is stored, option 5 must start
        // DeviceScheduleListActivity with the UUID under the deviceUUID key.
        Intent schedules = openMoreOption(5);
        assertEquals(DeviceScheduleListActivity.class.getName(), schedules.getComponent().getClassName());
        assertEquals("uuid-25", schedules.getStringExtra("deviceUUID"));
    }

    @Test
    public void theLightsSensorReadingsAreListedLive() {
        // A sensor added at the light's address 0x25 carries these eight bytes, and the first row
        // must hold the same bytes.
        MeshSensor sensor = air.addSensor(0x25).setData(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        ActivityController<SensorScanActivity> screen = Robolectric.buildActivity(SensorScanActivity.class, openMoreOption(11)).setup();
        ListView rows = screen.get().findViewById(R.id.sensor_data);
        assertTrue("no live reading", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            // Row 0's scan result holds no sensor data until a reading arrives.
            return ((ScanItem) rows.getAdapter().getItem(0)).getScanResult().getSensorData() != null;
        }, 10000));
        byte[] reading = ((ScanItem) rows.getAdapter().getItem(0)).getScanResult().getSensorData();
        assertEquals(java.util.Arrays.toString(sensor.getData()), java.util.Arrays.toString(reading));
        // A thermometer tag's readings are listed beside the sensor's.
        air.addThermometer().setPayload((byte) 0x11, (byte) 0x22);
        assertTrue("no thermometer reading", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return rows.getAdapter().getCount() == 2;
        }, 10000));
        // Index 1 of the second row's data must hold the thermometer's 0x22.
        assertEquals(0x22, ((ScanItem) rows.getAdapter().getItem(1)).getScanResult().getSensorData()[1]);
        // Leaving the screen stops the scan (the SDK's SensorManager is a singleton other tests scan with).
        screen.pause().stop().destroy();
    }
}
