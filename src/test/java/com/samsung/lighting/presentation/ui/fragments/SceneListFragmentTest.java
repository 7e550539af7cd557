package com.samsung.lighting.presentation.ui.fragments;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 34, creating a scene: the Scenes tab's add button opens the add-scene dialog, and a name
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
}
