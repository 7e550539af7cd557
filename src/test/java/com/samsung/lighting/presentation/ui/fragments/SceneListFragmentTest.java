package com.samsung.lighting.presentation.ui.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.presentation.ui.activities.SceneDetailsActivity;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a scene: the Scenes tab's add button opens the add-scene dialog, and a name
 * typed there is stored as a scene (group type 3) with a mesh id of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneListFragmentTest {

    @Test
    public void aSceneNamedInTheAddDialogIsStored() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PreferenceStore(activity).put("is_skipped_log_in", true);
        new PreferenceStore(activity).put("network_id1", 0x0123L);
        SceneListFragment fragment = SceneListFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.fabAdd).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edtNewItem)).setText("Evening");
        dialog.findViewById(R.id.ll_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new GroupStorage(activity).hasGroupNamed("Evening", 3));
    }

    /** The Scenes tab in the host, listing a new scene "Evening", with CCT tubes stored (not in it) at the mesh ids. */
    public static SceneListFragment showScene(FragmentActivity host, DeviceStandIn air, int... meshIds) {
        WiSeGroup scene = new WiSeGroup();
        scene.setName("Evening");
        scene.setGroupType(WiSeGroup.TYPE_SCENE);
        new GroupPresenter(host, new GroupDetailsActivityTest.NoList()).addGroup(scene);
        for (int meshId : meshIds) {
            air.addLight(meshId);
            GroupDetailsActivityTest.storeDevice(host, meshId, 1022);
        }
        SceneListFragment fragment = SceneListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        air.pumpFor(300);
        return fragment;
    }

    /** The scene screen the first row of the Scenes tab opens. */
    public static ActivityController<SceneDetailsActivity> openFirstScene(FragmentActivity host, SceneListFragment fragment) {
        firstRow(fragment).findViewById(R.id.rl_group).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SceneDetailsActivity.class, started).setup();
    }

    /** The first row of the Scenes tab, laid out once the list holds it. */
    public static View firstRow(SceneListFragment fragment) {
        fragment.refreshScenes();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }
}
