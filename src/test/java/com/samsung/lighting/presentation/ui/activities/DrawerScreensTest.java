package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertTrue;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the drawer's scene screen shows the scene list in the drawer's content frame. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void sceneScreenHostsTheSceneList() {
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SceneListFragment);
    }
}
