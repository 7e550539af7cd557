/*
 * One test seeds the icon store with three icons and opens SelectImageActivity with type 3 and
 * icon 2 as the current one. It then lays out the grid by hand and taps the third cell. The result
 * must be RESULT_OK, carry that icon's id and resource name as extras, and leave the screen
 * finishing.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.storage.database2.WiSeIconStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group picture from the app's own pictures: the stored pictures are listed, the
 * group's current one selected, and the one tapped is handed back to the group's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    @Test
    public void theTappedPictureIsHandedBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Ids 1 to 3 with resource names group_1 to group_3 under organization -3; the checks
        // below rely on adapter positions 0 to 2 holding ids 1 to 3.
        for (int id = 1; id <= 3; id++) {
            WiSeIcon icon = new WiSeIcon();
            icon.setId(id);
            icon.setResourceName("group_" + id);
            icon.setOrganizationId(-3L);
            new WiSeIconStore(context).insertIcon(icon);
        }
        Intent intent = new Intent(context, SelectImageActivity.class).putExtra("type", 3).putExtra("iconId", 2);
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class, intent).setup();
        SelectImageActivity screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.gv_icons);
        // Without measure and layout the GridView creates no child views, so getChildAt would find
        // nothing to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 holds icon 2, the id passed as current, so its visible flag shows it is the
        // selected one.
        assertTrue(((WiSeIcon) grid.getAdapter().getItem(1)).isVisible());

        // Child 2 is the third cell, icon id 3, which is why the result must carry 3 and
        // "group_3".
        grid.getChildAt(2).findViewById(R.id.ll_image_selector).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("iconId", 0));
        assertEquals("group_3", shadow.getResultIntent().getStringExtra("localUri"));
        assertTrue(screen.isFinishing());
        // Takes the activity through pause, stop and destroy once the result has been checked.
        controller.pause().stop().destroy();
    }
}
