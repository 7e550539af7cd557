/*
 * Stores a scene directly: a scene group with cloud id 555 and mesh id 0x0305, a link from it to
 * the fixture's tube, and a schedule pointing at that scene. ScheduleActivity is then opened, its
 * one listed row is tapped, and the test waits for the schedule_updated toast. The last op code
 * the light heard must equal the low byte of 1101, which shows the tap sent the schedule to the
 * tube through the scene link.
 */
package com.samsung.lighting.schedule;

import android.support.v7.widget.RecyclerView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.presentation.ui.activities.ScheduleActivity;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.ScheduleStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * More, "Scene Schedule" lists the location's scene schedules; tapping one sends it to the
 * devices of its scene as the SDK's add-schedule packet (1101) through sendScheduleToDevicesInGroup.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private final ScheduleFixture fixture = new ScheduleFixture();

    @After
    public void tearDown() {
        fixture.uninstall();
    }

    @Test
    public void aSceneScheduleReachesTheDevicesOfItsScene() {
        WiSeGroup scene = new WiSeGroup();
        scene.setCloudId(555);
        scene.setLocationId(0x0305);
        scene.setOrganizationId(ScheduleFixture.ORG);
        scene.setGroupType(WiSeGroup.TYPE_SCENE);
        scene.setName("Evening");
        new GroupStorage(fixture.context).insertGroup(scene);
        WiSeGroupAssociation link = new WiSeGroupAssociation();
        // The link joins group 555 and mesh id 0x0305 to the tube's cloud id. Its channel of 0x25
        // is the tube's mesh id from the fixture.
        link.setGroupCloudId(555);
        link.setGroupMeshId(0x0305);
        link.setDeviceCloudId(fixture.device.getDeviceId());
        link.setChannel(0x25);
        link.setValue(WiSeGroup.TYPE_SCENE);
        link.setOrganizationId(ScheduleFixture.ORG);
        new GroupAssociationStore(fixture.context).saveGroupLink(link);
        WiSeSchedule schedule = new WiSeSchedule();
        schedule.setZoneId(3);
        schedule.setOrganizationId(ScheduleFixture.ORG);
        // The scene's mesh and cloud ids must match the group stored above for the tap to find its
        // devices.
        schedule.setSceneMeshId(0x0305);
        schedule.setSceneCloudId(555);
        schedule.setCloudId(-7);
        schedule.setName("Evening at seven");
        // The schedule starts one minute from now and ends two minutes from now, so it lies in the
        // future when tapped.
        schedule.setStartDate(System.currentTimeMillis() + 60000);
        schedule.setEndDate(System.currentTimeMillis() + 120000);
        new ScheduleStore(fixture.context).insertSchedule(schedule);

        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_schedules);
        // The list fills asynchronously, so it is pumped until the stored schedule is its only
        // row.
        assertTrue(fixture.air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        // Layout binds the row holder, so the row's ll_main view can be found and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_main).performClick();

        // The test waits for the schedule_updated toast before reading the light.
        assertTrue(fixture.air.pumpUntil(() -> activity.getString(R.string.schedule_updated).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The light's op code is compared as a low byte: 1101 is 0x44D, so 1101 & 0xFF is 0x4D, or
        // 77.
        assertEquals(1101 & 0xFF, fixture.light.getLastOpCode());
    }
}
