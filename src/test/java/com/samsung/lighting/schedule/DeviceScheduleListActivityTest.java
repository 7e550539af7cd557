/*
 * Checks deleting a schedule from the device's schedule list. The fixture saves an on schedule for
 * the tube, then the list is opened for its uuid and pumped until its one row shows. The row's
 * delete icon and the confirm dialog's positive button are clicked. The test then waits for the
 * list to empty and checks that neither the light nor ScheduleStore holds a schedule for the
 * device.
 */
package com.samsung.lighting.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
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
 * A schedule made for the device is listed; deleting it from its card removes it from the
 * device (the 1101 DELETE record) and, once the device answers, removes it from the store and the list.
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
        DeviceScheduleActivity made = fixture.scheduleOnFromTheScreen();
        assertTrue(fixture.air.pumpUntil(made::isFinishing, 20000));
        // The save must have reached the light before deletion is tried, or the final count of 0
        // would prove nothing.
        assertEquals(1, fixture.light.getSchedules().size());
        ScheduleStore store = new ScheduleStore(fixture.context);

        Intent intent = new Intent(fixture.context, DeviceScheduleListActivity.class).putExtra("deviceUUID", ScheduleFixture.UUID);
        DeviceScheduleListActivity activity = Robolectric.buildActivity(DeviceScheduleListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_scheduledList);
        // Rows load asynchronously, so the wait ends once the saved schedule appears.
        assertTrue(fixture.air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 5000));

        // Layout binds the row holders; without it findViewHolderForAdapterPosition has none to
        // return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row is removed once the device answers the delete, so the wait here allows up to
        // 10000 ms.
        assertTrue(fixture.air.pumpUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
        assertEquals(0, fixture.light.getSchedules().size());
        assertEquals(0, store.countSchedulesByDevice(fixture.device.getDeviceId()));
    }
}
