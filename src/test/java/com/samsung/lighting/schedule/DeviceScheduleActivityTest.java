/*
 * Exercises the device schedule screens under Robolectric against the light that ScheduleFixture
 * installs. Each test builds schedules through the fixture's screen-driving helpers and pumps the
 * fixture's DeviceStandIn until the screen finishes. It then reads what the MeshLight kept and
 * what ScheduleStore holds for the tube's cloud id 901. The helpers storedScheduleScreen and
 * reopenedLevel walk from the schedule list to a stored schedule's screen and its operation
 * chooser, so reopen checks use the intents the list itself starts. Times are built by tomorrowAt
 * and compared after conversion by deviceTime.
 */
package com.samsung.lighting.schedule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.TimeUtils;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.jaldevex.cloud.device.CloudDevice;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleListActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleSelectOperationActivity;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.ScheduleStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Schedules made on DeviceScheduleActivity, each with its operation chosen in
 * DeviceScheduleSelectOperationActivity, reach the light (the device's clock is set, op code 75,
 * then the schedule record, 1101) with their own times, days and operation, and are stored for the
 * device; an end before the start is refused with its message. A level set on the operation screen
 * shows as set when the saved schedule is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScheduleActivityTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own fixture: a new
     * DeviceStandIn, light and stored tube.
     */
    private final ScheduleFixture fixture = new ScheduleFixture();

    @After
    public void tearDown() {
        // Removes the DeviceStandIn and clears the SDK's static subscriber list, which would
        // otherwise carry over into the next test.
        fixture.uninstall();
    }

    @Test
    public void twoSchedulesReachTheLightWithTheirTimesDaysAndOperation() {
        // Weekly on Mon, Wed and Fri: weekly selects every day, Sun, Tue, Thu and Sat are unticked.
        DeviceScheduleActivity weekly = fixture.scheduleFromTheScreen(R.id.tv_on, tomorrowAt(19, 30), tomorrowAt(21, 0),
                R.id.rb_weekly, R.id.btn_sun, R.id.btn_tue, R.id.btn_thu, R.id.btn_sat);
        // The second schedule is only started once the first screen finishes, so the two saves do
        // not run on the mesh at the same time. 20000 bounds the wait in milliseconds.
        assertTrue(fixture.air.pumpUntil(weekly::isFinishing, 20000));
        DeviceScheduleActivity daily = fixture.scheduleFromTheScreen(R.id.tv_off, tomorrowAt(6, 5), tomorrowAt(6, 50), R.id.rb_daily);
        assertTrue(fixture.air.pumpUntil(daily::isFinishing, 20000));

        // Both schedules must be kept by the light, so the map holds exactly two entries.
        Map<Integer, MeshLight.Schedule> kept = fixture.light.getSchedules();
        assertEquals(2, kept.size());
        // The two schedules are told apart by operation: 1 for the on schedule, 0 for the off one.
        MeshLight.Schedule on = kept.values().stream().filter(s -> s.operation == 1).findFirst().get();
        assertEquals(deviceTime(tomorrowAt(19, 30)), on.start);
        assertEquals(deviceTime(tomorrowAt(21, 0)), on.end);
        // Three bits are set (32 | 8 = 40, plus 2 = 42). They match the three days left ticked
        // after the weekly radio and the four day clicks.
        assertEquals(32 | 8 | 2, on.days);
        // The weekly schedule is kept with state 3, while the daily one below is kept with state
        // 2.
        assertEquals(3, on.state);
        MeshLight.Schedule off = kept.values().stream().filter(s -> s.operation == 0).findFirst().get();
        assertEquals(deviceTime(tomorrowAt(6, 5)), off.start);
        assertEquals(deviceTime(tomorrowAt(6, 50)), off.end);
        assertEquals(2, off.state);
        // Both saves also land in the local store under the tube's cloud id 901.
        assertEquals(2, new ScheduleStore(fixture.context).countSchedulesByDevice(901));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedWithItsMessage() {
        // The end (19:30) falls before the start (21:00) on the same day. The screen refuses on
        // save, so the toast is checked at once without pumping.
        DeviceScheduleActivity activity = fixture.scheduleFromTheScreen(R.id.tv_on, tomorrowAt(21, 0), tomorrowAt(19, 30));

        assertEquals(activity.getString(R.string.err_expTimeShouldBeGreaterStartTime), ShadowToast.getTextOfLatestToast());
        // The refused schedule sends nothing, so the light's heard count stays 0.
        assertEquals(0, fixture.light.getHeardCount());
    }

    @Test
    public void theScheduleScreensOfADeviceNoLongerStoredClose() {
        // No stored device has the uuid "removed-uuid", and both screens are expected to finish
        // during setup.
        Intent intent = new Intent().putExtra("deviceUUID", "removed-uuid").putExtra("isFresh", true);

        assertTrue(Robolectric.buildActivity(DeviceScheduleActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DeviceScheduleSelectOperationActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aSavedScheduleWhoseOperationAloneIsChangedReachesTheLight() {
        // An on schedule is saved first, so the list below has one row to open.
        DeviceScheduleActivity made = fixture.scheduleFromTheScreen(R.id.tv_on, tomorrowAt(19, 30), tomorrowAt(21, 0));
        assertTrue(fixture.air.pumpUntil(made::isFinishing, 20000));
        // Only the operation changes, to off. The null start and end skip the pickers, so the
        // stored times are left as they were.
        DeviceScheduleActivity edited = fixture.saveOnTheScreen(storedScheduleScreen(ScheduleFixture.UUID), R.id.tv_off, null, null);

        assertTrue(fixture.air.pumpUntil(edited::isFinishing, 20000));
        // The light's first kept schedule must now carry operation 0.
        assertEquals(0, fixture.light.getSchedules().values().iterator().next().operation);
    }

    @Test
    public void aNewScheduleSavedOnceTheDeviceHasSixteenIsNotSent() {
        // The chooser round trip is done by hand here rather than through saveOnTheScreen. That
        // lets the 16 rows be stored after the operation is picked but before the save.
        Intent intent = new Intent(fixture.context, DeviceScheduleActivity.class)
                .putExtra("deviceUUID", ScheduleFixture.UUID).putExtra("isFresh", true);
        DeviceScheduleActivity activity = Robolectric.buildActivity(DeviceScheduleActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_setOperation).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        DeviceScheduleSelectOperationActivity select = Robolectric
                .buildActivity(DeviceScheduleSelectOperationActivity.class, chooser.intent).setup().get();
        select.findViewById(R.id.tv_on).performClick();
        select.onBackPressed();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Meanwhile the device has come to hold 16 schedules.
        ScheduleStore store = new ScheduleStore(fixture.context);
        // Zone ids 1 to 16 for cloud id 901 go straight into ScheduleStore, so the light itself
        // holds none of them.
        for (int id = 1; id <= 16; id++) {
            WiSeSchedule kept = new WiSeSchedule();
            kept.setStatus(WiSeSchedule.MODE_ALTERNATE);
            kept.setZoneId(id);
            kept.setName("SCH_T5_" + id);
            kept.setDescription2(ScheduleFixture.UUID);
            kept.setOrganizationId(ScheduleFixture.ORG);
            kept.setDeviceCloudId(901);
            store.insertSchedule(kept);
        }

        // Save is clicked with the store already holding 16 schedules for the device.
        activity.findViewById(R.id.fab).performClick();

        // assertFalse expects the 3000 ms wait to run out with the light's heard count still 0.
        assertFalse(fixture.air.pumpUntil(() -> fixture.light.getHeardCount() > 0, 3000));
        // The refused schedule is not stored either, so the count stays at 16.
        assertEquals(16, store.countSchedulesByDevice(901));
    }

    @Test
    public void theOperationScreenOpenedWithoutAScheduleReturnsTheChosenOperation() {
        // Only the device uuid is passed, with no stored schedule, so the chooser starts with no
        // operation picked.
        Intent intent = new Intent(fixture.context, DeviceScheduleSelectOperationActivity.class)
                .putExtra("deviceUUID", ScheduleFixture.UUID);
        DeviceScheduleSelectOperationActivity select = Robolectric
                .buildActivity(DeviceScheduleSelectOperationActivity.class, intent).setup().get();
        select.findViewById(R.id.tv_on).performClick();

        // The back press is what sets the result that the next lines read.
        select.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The default of -1 makes a missing operationCode fail. The on button yields 1, the same
        // operation value the light keeps for an on schedule.
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("operationCode", -1));
    }

    @Test
    public void aTubeScheduleReopensAtTheIntensityItWasSavedAt() {
        // A new schedule holds level 50 on the tube's 0..255 scale, shown as 20%; one step up saves 21%.
        DeviceScheduleActivity made = fixture.scheduleFromTheScreen(R.id.ivIntensityIncrement, tomorrowAt(19, 30), tomorrowAt(21, 0));
        // The save must finish before the list can show the stored schedule.
        assertTrue(fixture.air.pumpUntil(made::isFinishing, 20000));

        // The reopened seekbar must show the saved 21 rather than the 20 a new schedule starts
        // from.
        assertEquals(21, reopenedLevel(ScheduleFixture.UUID, R.id.sb_intensity));
    }

    @Test
    public void aTwoToneBulbScheduleReopensAtTheIntensityItWasSavedAt() {
        // A second device, cloud id 902, type 1008, model TT, stored the same way the fixture
        // stores its tube.
        CloudDevice cloudDevice = new CloudDevice();
        cloudDevice.setName("bulb-uuid-1");
        cloudDevice.setDeviceId(902);
        cloudDevice.setDeviceType(1008);
        cloudDevice.setModelName("TT");
        cloudDevice.setSignalStrength(0x107);
        cloudDevice.setLastSeenTime(ScheduleFixture.ORG);
        cloudDevice.setSignature(Base64.encodeToString(new byte[]{1, 2, 3, 4, 5, 7}, Base64.NO_WRAP));
        WiSeDevice bulb = new WiSeDevice(fixture.context, cloudDevice);
        bulb.setCategoryId(0x26);
        new DeviceRepositoryImpl(fixture.context).insertDevice(bulb);
        // Adds a light at mesh id 0x26, the bulb's category id, so the bulb's save has a light to
        // reach.
        fixture.air.addLight(0x26);
        Intent intent = new Intent(fixture.context, DeviceScheduleActivity.class)
                .putExtra("deviceUUID", "bulb-uuid-1").putExtra("isFresh", true);

        // The new schedule's level 50 is inverted on the bulb's 0..255 scale, shown as 80%; one step up saves 81%.
        DeviceScheduleActivity made = fixture.saveOnTheScreen(intent, R.id.ivIntensityIncrement, tomorrowAt(19, 30), tomorrowAt(21, 0));
        assertTrue(fixture.air.pumpUntil(made::isFinishing, 20000));

        // 81 here against 21 for the tube shows that the bulb's inverted scale is read back to the
        // same percentage it was saved at.
        assertEquals(81, reopenedLevel("bulb-uuid-1", R.id.sb_intensity));
    }

    /** Opens the device's one stored schedule from its list, then its operation screen, and reads the seekbar. */
    private int reopenedLevel(String uuid, int seekBar) {
        // The stored schedule's screen is built from the intent the list starts, and its chooser
        // is opened without changing anything. The seekbar therefore shows what the stored
        // schedule carries.
        DeviceScheduleActivity edit = Robolectric.buildActivity(DeviceScheduleActivity.class, storedScheduleScreen(uuid)).setup().get();
        edit.findViewById(R.id.tv_setOperation).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        DeviceScheduleSelectOperationActivity select = Robolectric.buildActivity(DeviceScheduleSelectOperationActivity.class, chooser).setup().get();
        return ((SeekBar) select.findViewById(seekBar)).getProgress();
    }

    /** The schedule screen that the device's schedule list opens for its one stored schedule. */
    private Intent storedScheduleScreen(String uuid) {
        Intent intent = new Intent(fixture.context, DeviceScheduleListActivity.class).putExtra("deviceUUID", uuid);
        DeviceScheduleListActivity list = Robolectric.buildActivity(DeviceScheduleListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_scheduledList);
        // The list fills asynchronously, so it is pumped until it shows exactly one row, failing
        // after 5000 ms.
        assertTrue(fixture.air.pumpUntil(() -> rows.getAdapter().getItemCount() == 1, 5000));
        // Measuring and laying out the RecyclerView at 1000 by 1000 binds its rows. Before that,
        // findViewHolderForAdapterPosition has no holder to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_schedulerItem).performClick();
        // The row click starts the schedule screen. That started intent is returned for the caller
        // to build.
        return shadowOf(list).getNextStartedActivity();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // The time is moved one day ahead, so the start and end lie in the future whenever the
        // test runs.
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so that the converted times compare exactly with
        // what the light kept.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static long deviceTime(Calendar time) {
        // Converts epoch seconds to the device-time value that MeshLight.Schedule start and end
        // are kept in.
        return TimeUtils.toDeviceTime(time.getTimeInMillis() / 1000L);
    }
}
