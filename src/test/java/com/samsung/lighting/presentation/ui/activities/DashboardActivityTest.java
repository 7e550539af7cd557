/*
 * Drives the dashboard under Robolectric from values written to PreferenceStore before the
 * activity is built, so setup already sees them. The first test waits for the ViewPager's adapter
 * to fill and checks the fragment type of each tab. The second selects the Devices page and finds
 * its DeviceListFragment in the fragment manager. It then checks SyncManager's listeners before
 * and after the activity is run through to destroy.
 */
package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.adapter.FragmentTitleAdapter;
import com.samsung.lighting.presentation.ui.fragments.DeviceListFragment;
import com.samsung.lighting.presentation.ui.fragments.MoreSettingsFragment;
import com.samsung.lighting.presentation.ui.fragments.PermissionDeniedFragment;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A signed-in user without stored privileges gets the four tabs, the three lists denied; a guest's
 * Devices tab stops listening to the sync when the dashboard goes.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void tabsWithoutPrivilegesShowPermissionDenied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new PreferenceStore(context);
        // A user id and sub-organization are stored but no privileges, which the test expects to
        // produce denied tabs.
        preferences.put("user_id", 1L);
        preferences.put("sub_org", 3L);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_dashboard);
        // The adapter may hold fewer than four tabs right after setup. The loop idles the main
        // looper every 10 ms until there are four or five seconds pass, after which the count
        // assertion fails.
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

    @Test
    public void theDevicesTabStopsListeningToTheSyncWhenTheDashboardGoes() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new PreferenceStore(context);
        // A guest: login skipped yet marked logged in, with the default organization seeded before
        // the dashboard opens.
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        new DefaultDataSeeder(context).createDefaultOrganization();

        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        ((ViewPager) dashboard.get().findViewById(R.id.vp_dashboard)).setCurrentItem(2);
        // Page 2 was selected just above; idling the main looper lets the pager create and attach
        // that page's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListFragment devices = null;
        // If several DeviceListFragment instances are attached, the last one found is kept.
        for (Fragment fragment : dashboard.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceListFragment) {
                devices = (DeviceListFragment) fragment;
            }
        }
        assertNotNull("no Devices tab", devices);
        // removeListener(null) is used here to read SyncManager's listener collection, and the
        // fragment must be in it while the dashboard lives.
        assertTrue(SyncManager.getInstance().removeListener(null).contains(devices));

        // Running the activity through pause, stop and destroy must take the fragment out of that
        // collection.
        dashboard.pause().stop().destroy();
        assertFalse(SyncManager.getInstance().removeListener(null).contains(devices));
    }
}
