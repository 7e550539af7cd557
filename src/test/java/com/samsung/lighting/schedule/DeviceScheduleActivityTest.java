package com.samsung.lighting.schedule;

import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
import com.samsung.lighting.storage.database2.ScheduleStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        DeviceScheduleActivity activity = fixture.scheduleOnFromTheScreen();

        assertTrue(fixture.air.pumpUntil(activity::isFinishing, 10000));
        assertEquals(1101 & 0xFF, fixture.light.getLastOpCode());
        assertEquals(1, new ScheduleStore(fixture.context).countSchedulesByDevice(901));
    }
}
