/*
 * Builds a scene holding lights 0x31 and 0x32 through the shared helpers, adds both rows on its
 * details screen, and sets each row's level. Each time it waits until GroupAssociationStore holds
 * a link whose order equals that level, with retry 0. After closing the details screen and setting
 * both lights to 90, it presses recall on the scene's row in the list and expects each light back
 * at its own level.
 */
package com.samsung.lighting.interactor;

import android.support.v4.app.FragmentActivity;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragmentTest;
import com.samsung.lighting.storage.database2.GroupAssociationStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recalling a scene: two lights added to a scene from its details and given their own
 * levels there (55 and 47, from each row's settings) go back to those levels when the scene row's
 * recall button is pressed, after they were set to 90.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRecallTest {

    /**
     * Kept in a field so tearDown can uninstall it even when an assertion fails.
     */
    private DeviceStandIn air;

    @After
    public void tearDown() {
        air.uninstall();
    }

    @Test
    public void aRecalledSceneSetsEachLightToTheLevelStoredForIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        air = GroupDetailsActivityTest.guestWithStandIn(host);
        SceneListFragment scenes = SceneListFragmentTest.showScene(host, air, 0x31, 0x32);
        ActivityController<SceneDetailsActivity> details = SceneListFragmentTest.openFirstScene(host, scenes);
        // Reads -1 if the details intent carries no mesh id.
        int scene = details.getIntent().getIntExtra("GROUP_MESH_ID", -1);
        GroupDetailsActivityTest.addEachRow(details.get(), air, scene, 0, 2);
        GroupAssociationStore links = new GroupAssociationStore(host);
        int[] levels = {55, 47};
        for (int row = 0; row < 2; row++) {
            // The wait uses the level the helper returns, not levels[row], and that value is
            // stored as the link's order.
            final int level = GroupDetailsActivityTest.setLevelFromRow(details.get(), air, row, levels[row]);
            assertTrue("level " + level + " not stored", air.pumpUntil(() -> links.getAssociationsOfType(scene,
                    GroupDetailsActivityTest.ORGANIZATION, 3).stream().anyMatch(l -> l.getOrder() == level && l.getRetry() == 0), 8000));
        }
        // The details screen is closed before the recall, so only the list row's button drives it.
        details.pause().stop().destroy();
        // 90 differs from both 55 and 47, so a recall that does nothing leaves a visible mismatch.
        air.light(0x31).setLevel(90);
        air.light(0x32).setLevel(90);

        SceneListFragmentTest.firstRow(scenes).findViewById(R.id.btn_invokeScene).performClick();

        // The result of pumpUntil is ignored, so the assertions below report the level each light
        // actually has.
        air.pumpUntil(() -> air.light(0x31).getLevel() == 55 && air.light(0x32).getLevel() == 47, 8000);
        assertEquals(55, air.light(0x31).getLevel());
        assertEquals(47, air.light(0x32).getLevel());
    }
}
