package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.adapter.FragmentTitleAdapter;
import com.samsung.lighting.presentation.ui.fragments.MoreSettingsFragment;
import com.samsung.lighting.presentation.ui.fragments.PermissionDeniedFragment;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user without stored privileges gets the four tabs, the three lists denied. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void tabsWithoutPrivilegesShowPermissionDenied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("user_id", 1L);
        preferences.put("sub_org", 3L);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_dashboard);
        long end = System.currentTimeMillis() + 5000;
        while (pager.getAdapter().getCount() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        FragmentTitleAdapter tabs = (FragmentTitleAdapter) pager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof PermissionDeniedFragment);
        assertTrue(tabs.getItem(2) instanceof PermissionDeniedFragment);
        assertTrue(tabs.getItem(3) instanceof MoreSettingsFragment);
    }
}
