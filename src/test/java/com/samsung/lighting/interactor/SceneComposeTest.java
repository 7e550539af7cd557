package com.samsung.lighting.interactor;

import android.support.v4.app.FragmentActivity;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/**
 * Composing a scene: a light added from its row of the scene screen (opened from the
 * Scenes tab) holds the scene once its link is stored, and leaves it when removed from that row.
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
}
