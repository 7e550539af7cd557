package com.samsung.lighting.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleListActivity;
import com.samsung.lighting.storage.database2.ScheduleStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 38: the device's stored schedule is listed; deleting it from its card sends it to the device
 * (1101) and, once the device answers, removes it from the store and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScheduleListActivityTest {

    private final ScheduleFixture fixture = new ScheduleFixture();

    @After
    public void tearDown() {
        fixture.uninstall();
    }

    @Test
    public void aListedScheduleIsDeletedThroughTheDevice() {
        WiSeSchedule schedule = new WiSeSchedule();
        schedule.setStatus(WiSeSchedule.MODE_ALTERNATE);
        schedule.setZoneId(17);
        schedule.setDescription2(ScheduleFixture.UUID);
        schedule.setOnTime(ScheduleFixture.ORG);
        schedule.setEndTime(fixture.device.getDeviceId());
        schedule.setUpdatedTime(-42);
        schedule.setName("SCH_T5_1");
        schedule.setSequence3(1);
        schedule.setStartDate(System.currentTimeMillis() + 60000);
        schedule.setEndDate(System.currentTimeMillis() + 120000);
        ScheduleStore store = new ScheduleStore(fixture.context);
        store.insertSchedule(schedule);

        Intent intent = new Intent(fixture.context, DeviceScheduleListActivity.class).putExtra("deviceUUID", ScheduleFixture.UUID);
        DeviceScheduleListActivity activity = Robolectric.buildActivity(DeviceScheduleListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_scheduledList);
        assertTrue(fixture.air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 5000));

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(fixture.air.pumpUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
        assertEquals(1101 & 0xFF, fixture.light.getLastOpCode());
        assertEquals(0, store.countSchedulesByDevice(fixture.device.getDeviceId()));
    }
}
