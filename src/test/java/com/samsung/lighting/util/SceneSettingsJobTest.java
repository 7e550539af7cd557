/*
 * DeviceStandIn plays lights 0x31 and 0x32, and a plain FragmentActivity hosts the Scenes list.
 * Helpers from GroupDetailsActivityTest and SceneListFragmentTest set up a guest, show a scene,
 * open its details and add both lights to it. After the details screen has been destroyed, the
 * test clicks the row's settings icon and taps the dialog's intensity increment. It then pumps the
 * devices until both lights report the new level.
 */
package com.samsung.lighting.util;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A scene's settings: the settings icon of a Scenes-tab row shows for a scene holding two
 * lights (added from its details) and opens the control dialog for the scene, whose intensity
 * control shows and sets the level of both lights.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingsJobTest {

    /**
     * Set by the test and uninstalled in tearDown, so the radio thread and queued records don't
     * outlive the test.
     */
    private DeviceStandIn air;

    @After
    public void tearDown() {
        air.uninstall();
    }

    @Test
    public void theSceneRowsSettingsIconOpensTheDialogWhoseIntensityReachesTheScenesLights() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        air = GroupDetailsActivityTest.guestWithStandIn(host);
        SceneListFragment scenes = SceneListFragmentTest.showScene(host, air, 0x31, 0x32);
        ActivityController<SceneDetailsActivity> details = SceneListFragmentTest.openFirstScene(host, scenes);
        // The scene's group mesh id is read from the details intent, with -1 when the extra is
        // absent.
        GroupDetailsActivityTest.addEachRow(details.get(), air, details.getIntent().getIntExtra("GROUP_MESH_ID", -1), 0, 2);
        // Takes the details screen through pause, stop and destroy before the list row is used.
        details.pause().stop().destroy();

        View settings = SceneListFragmentTest.firstRow(scenes).findViewById(R.id.iv_settings);
        assertEquals("no settings icon on the scene's row", View.VISIBLE, settings.getVisibility());
        settings.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar intensity = dialog.findViewById(R.id.sb_intensity);
        assertEquals("no intensity control for the scene", View.VISIBLE, intensity.getVisibility());
        // The expected level is one above the slider's progress before the tap; a progress of 50,
        // for example, expects 51 on both lights.
        final int level = intensity.getProgress() + 1;
        dialog.findViewById(R.id.ivIntensityIncrement).performClick();

        // pumpUntil runs the radio cycle and the main looper every few milliseconds for up to 8000
        // ms, and returns whether both lights reached the level.
        assertTrue(air.pumpUntil(() -> air.light(0x31).getLevel() == level && air.light(0x32).getLevel() == level, 8000));
    }
}
