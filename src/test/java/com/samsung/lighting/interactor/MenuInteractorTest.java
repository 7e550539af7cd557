/*
 * Checks with Robolectric that, once sign-in has been skipped, MenuInteractor gives its
 * ModelListView items that open LocationActivity and SignInActivity, and none titled with the
 * logout string.
 */
package com.samsung.lighting.interactor;

import org.robolectric.RuntimeEnvironment;

import com.samsung.lighting.callback.ModelListView;
import com.samsung.lighting.domain.model.MoreMenuItem;
import com.samsung.lighting.presentation.ui.activities.LocationActivity;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MenuInteractorTest {

    @Test
    public void skippedSignInMenuOffersLocationsAndSignInButNoLogout() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The flag is stored before loadMenu, which is what reads it.
        new PreferenceStore(context).put("is_skipped_log_in", true);
        final ArrayList<MoreMenuItem> shown = new ArrayList<>();
        ModelListView view = new ModelListView() {
            // Only this callback records anything. The checks run right after loadMenu without
            // idling the looper, so they see only the items delivered by the time it returns.
            public void showMenuItems(ArrayList<MoreMenuItem> menuItems) { shown.addAll(menuItems); }
            public void hideProgress() { }
            public void onLogoutComplete() { }
            public void showMessage(String message) { }
            public void showError(String message) { }
            public void finishView() { }
        };
        new MenuInteractor(context, view).loadMenu();

        ArrayList<Class<?>> screens = new ArrayList<>();
        for (MoreMenuItem item : shown) {
            screens.add(item.getActivityClass());
            // The title is compared with the logout string while ignoring case, so any casing of
            // that string fails the test.
            assertFalse(item.getTitle().equalsIgnoreCase(context.getString(com.bridgelux.lighting.android.R.string.logout)));
        }
        assertEquals(true, screens.contains(LocationActivity.class));
        assertEquals(true, screens.contains(SignInActivity.class));
    }
}
