package com.samsung.lighting.schedule;

import android.app.Activity;
import android.content.Intent;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleSelectOperationActivity;
import com.samsung.lighting.storage.database2.ScheduleStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 39: a new schedule, its operation chosen in DeviceScheduleSelectOperationActivity, is saved
 * from DeviceScheduleActivity: the device's clock is set (op code 75) and the schedule goes out as
 * the SDK's add-schedule packet (1101), then the schedule is stored for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScheduleActivityTest {

    private final ScheduleFixture fixture = new ScheduleFixture();

    @After
    public void tearDown() {
        fixture.uninstall();
    }

    @Test
    public void aNewScheduleReachesTheDeviceAndIsStored() {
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

        activity.findViewById(R.id.fab).performClick();

        assertTrue(fixture.air.pumpUntil(activity::isFinishing, 10000));
        assertEquals(1101 & 0xFF, fixture.light.getLastOpCode());
        assertEquals(1, new ScheduleStore(fixture.context).countSchedulesByDevice(901));
    }
}
