package com.samsung.lighting.interactor;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragmentTest;
import com.samsung.lighting.storage.database2.GroupAssociationStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * Composing a scene: a light added from its row of the scene screen (opened from the
 * Scenes tab) holds the scene once its link is stored, and leaves it when removed from that row.
 * When the scene is deleted, the link of a light that refuses to leave it stays stored, marked for
 * retry, whether that light comes first or last.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneComposeTest {

    private DeviceStandIn air;

    @After
    public void tearDown() {
        air.uninstall();
    }

    @Test
    public void aLightAddedFromTheSceneScreenHoldsTheSceneAndLeavesItWhenRemoved() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        air = GroupDetailsActivityTest.guestWithStandIn(host);
        ActivityController<SceneDetailsActivity> details = SceneListFragmentTest.openFirstScene(host,
                SceneListFragmentTest.showScene(host, air, 0x31));
        int scene = details.getIntent().getIntExtra("GROUP_MESH_ID", -1);
        MeshLight light = air.light(0x31);

        GroupDetailsActivityTest.addEachRow(details.get(), air, scene, 0, 1);
        assertTrue("the light does not hold the scene", light.isInGroup(scene));

        GroupDetailsActivityTest.clickInRow(details.get(), 0, R.id.iv_deviceDetails);
        assertTrue("the light did not leave the scene", air.pumpUntil(() -> !light.isInGroup(scene), 8000));
        details.pause().stop().destroy();
    }

    @Test
    public void aLightThatRefusesToLeaveADeletedSceneBeforeTheLastLeavesKeepsItsLinkForRetry() {
        assertTheRefusingLightKeepsItsLinkForRetry(0);
    }

    @Test
    public void theLastLightRefusingToLeaveADeletedSceneKeepsItsLinkForRetry() {
        assertTheRefusingLightKeepsItsLinkForRetry(1);
    }

    /** Deletes a scene of two lights from its screen while the one the delete reaches at the index refuses. */
    private void assertTheRefusingLightKeepsItsLinkForRetry(int refusingIndex) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        air = GroupDetailsActivityTest.guestWithStandIn(host);
        ActivityController<SceneDetailsActivity> details = SceneListFragmentTest.openFirstScene(host,
                SceneListFragmentTest.showScene(host, air, 0x31, 0x32));
        int scene = details.getIntent().getIntExtra("GROUP_MESH_ID", -1);
        GroupDetailsActivityTest.addEachRow(details.get(), air, scene, 0, 2);
        GroupAssociationStore links = new GroupAssociationStore(host);
        WiSeDevice refusing = links.getDevicesOfGroup(scene, GroupDetailsActivityTest.ORGANIZATION, 3).get(refusingIndex);
        air.light(refusing.getCategoryId()).setRefuseCommands(true);

        details.get().findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the refused link is not stored for retry", air.pumpUntil(() -> links.getAssociationsOfType(scene,
                GroupDetailsActivityTest.ORGANIZATION, 3).stream().anyMatch(l -> l.getDeviceCloudId() == refusing.getDeviceId()
                && l.getRetry() == 1), 8000));
        details.pause().stop().destroy();
    }
}
