package com.samsung.lighting.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed in with a change pending, the More tab's logout (MenuInteractor) syncs it, ends the session
 * on the server and returns to sign-in keeping user_name and my_url.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    private CloudServer server;
    private PreferenceStore preferences;

    @Before
    public void start() throws Exception {
        SignInJobTest.resetSync();
        server = new CloudServer().start(0);
        preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        preferences.putString("my_url", server.baseUrl());
        CloudStore.Organization org = server.store().createOrganization(0, 0, "acme", 0);
        CloudStore.User user = server.store().addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
    }

    @After
    public void stop() {
        SignInJobTest.resetSync();
        server.stop();
    }

    @Test
    public void logoutFromMoreReturnsToSignInKeepingNameAndServer() throws Exception {
        SignInActivity signIn = SignInJobTest.signIn("ann@acme", "Secret123");
        Intent next = SignInJobTest.await(signIn, null);
        String token = preferences.getString("web_token");
        assertNotNull(server.store().session(token));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Let the pull that sign-in starts (first tick after 1 s) finish before signing out.
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 10000
                && (System.currentTimeMillis() - t0 < 2000 || CloudClient.getInstance().getQueueSize() > 0)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A group made offline is pending: logout first offers "sync and log out".
        WiSeGroup porch = new WiSeGroup();
        porch.setName("Porch");
        porch.setIconId(1);
        porch.setFlags(16);
        new GroupStorage(dashboard).insertGroup(porch);
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.vp_dashboard);
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();

        RecyclerView menu = (RecyclerView) dashboard.findViewById(R.id.rv_moreSettings);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1000, 4000);
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, dashboard.getString(R.string.logout), View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no logout row", found.isEmpty());
        View row = found.get(0);
        while (row.getParent() != menu)
            row = (View) row.getParent();
        row.findViewById(R.id.rl_menuSettings).performClick();

        // Confirm each prompt (sync and log out / sign out) until sign-in is started.
        Intent started = null;
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View ok = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.ll_ok);
            if (ok != null)
                ok.performClick();
            started = shadowOf(dashboard).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("sign-in not started", started);
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ann@acme", preferences.getString("user_name"));
        assertEquals(server.baseUrl(), preferences.getString("my_url"));
        assertFalse(preferences.getBoolean("is_logged_in"));
        assertNull("the session ended on the server", server.store().session(token));
    }
}
