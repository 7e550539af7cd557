/*
 * Signs in through SignInJobTest, opens the dashboard and taps Logout on the More tab, confirming
 * every prompt until SignInActivity starts. logoutFromMore holds the tapping and the checks both
 * tests share: the server session is gone, is_logged_in is false, and user_name and my_url
 * survive. It returns the first prompt's text, which shows whether pending data was found. Setup
 * gives the user a privilege and a selected organization on acme, so the dashboard shows real
 * tabs. One test leaves a new group and an icon with a missing file unsynced and expects the
 * pending-sync prompt, while the other pauses sync before sign-in and expects the plain sign-out
 * prompt.
 */
package com.samsung.lighting.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.presentation.ui.fragments.GroupsFragment;
import com.samsung.lighting.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed in, the More tab's logout (MenuInteractor) syncs what is pending (if anything), ends the session
 * on the server and returns to sign-in keeping user_name and my_url.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    private CloudServer server;
    private PreferenceStore preferences;
    private CloudStore.User user;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        preferences.putString("my_url", server.baseUrl());
        CloudStore.Organization org = server.store().createOrganization(0, 0, "acme", 0);
        user = server.store().addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
        server.store().putPrivilege(user.id, org.id, 0, "111111111", 0);
        server.store().putSetting(user.id, org.id, 0, 0, new JSONObject().put("selectedOrganization", org.id));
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
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Let the pull that sign-in starts (first tick after 1 s) finish before signing out.
        long t0 = System.currentTimeMillis();
        // Waits at least 2 s, so the first tick after 1 s has begun, then until the CloudClient
        // queue is empty, giving up after 10 s.
        while (System.currentTimeMillis() - t0 < 10000
                && (System.currentTimeMillis() - t0 < 2000 || CloudClient.getInstance().getQueueSize() > 0)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A group added on the Groups tab and an icon whose file is gone wait while the sync is
        // paused (as commissioning pauses it): logout first offers "sync and log out"; the icon's
        // failed upload does not stop the group reaching the cloud.
        OfflineSyncManager.getInstance().pauseSync();
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) dashboard.findViewById(R.id.vp_dashboard)).getAdapter();
        // The Groups fragment and its view appear only once the pager settles, so both are awaited
        // before the add button is used.
        assertTrue(CloudSyncJobTest.await(() -> tabs.getItem(0) instanceof GroupsFragment && tabs.getItem(0).getView() != null));
        tabs.getItem(0).getView().findViewById(R.id.fabAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNewItem)).setText("Porch");
        // Confirming the dialog adds "Porch" as a new local group while sync is paused.
        add.findViewById(R.id.ll_ok).performClick();
        WiSeIcon gone = new WiSeIcon();
        gone.setId(40);
        // The file is never created in the cache directory, so uploading this icon fails.
        gone.setUrl(new File(dashboard.getCacheDir(), "gone.png").getPath());
        new WiSeIconStore(dashboard).insertIcon(gone);
        assertEquals(dashboard.getString(R.string.alert_pending_data_sync), logoutFromMore(dashboard));
        // A separate session of the same user reads the server's groups, independent of the app's
        // session that logout ended.
        String other = server.store().openSession(server.store().phoneFor(user, server.store().registerApp("d2", "p", null).appId)).token;
        // "Porch" on the server shows that the sync-and-log-out path pushed the group despite the
        // icon's failed upload.
        assertTrue(CloudSyncJobTest.call(server, other, "GET", "group/1?start=0&limit=10", null).toString().contains("\"Porch\""));
    }

    @Test
    public void logoutWithNothingPendingAsksOnlyToSignOut() throws Exception {
        // No pass runs before the logout (as while a light is commissioned): it sees what sign-in stored.
        OfflineSyncManager.getInstance().pauseSync();
        Intent next = SignInJobTest.await(SignInJobTest.signIn("ann@acme", "Secret123"), null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Nothing was added while sync was paused, so the first prompt is the plain sign-out
        // message.
        assertEquals(dashboard.getString(R.string.sign_out_alert_msg), logoutFromMore(dashboard));
    }

    /** Logout from the More tab, confirming each prompt until sign-in starts; answers the first prompt's message. */
    private String logoutFromMore(DashboardActivity dashboard) throws Exception {
        // The token is read before logout so the server can be checked afterwards for its removal.
        String token = preferences.getString("web_token");
        // The session must exist on the server before logout, or the final null check would prove
        // nothing.
        assertNotNull(server.store().session(token));
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.vp_dashboard);
        // Page 3 is the More tab.
        pager.setCurrentItem(3);
        // Lets the pager create the More page before its list is searched.
        ShadowLooper.idleMainLooper();

        RecyclerView menu = (RecyclerView) dashboard.findViewById(R.id.rv_moreSettings);
        // A height of 4000 pixels leaves room for every menu row, so the logout row gets bound
        // even near the end of the list.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1000, 4000);
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, dashboard.getString(R.string.logout), View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no logout row", found.isEmpty());
        View row = found.get(0);
        // The match is a view inside the row, so the loop climbs to the row root that holds
        // rl_menuSettings.
        while (row.getParent() != menu)
            row = (View) row.getParent();
        row.findViewById(R.id.rl_menuSettings).performClick();

        // Confirm each prompt (sync and log out / sign out) until sign-in is started.
        String first = null;
        Intent started = null;
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog is still returned after it closes, so only a showing one is
            // confirmed; otherwise the same closed dialog would be clicked on every pass.
            View ok = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.ll_ok);
            if (ok != null && first == null)
                first = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
            if (ok != null)
                ok.performClick();
            // Sign-in is started from the dashboard, so the dashboard's started activities are
            // polled.
            started = shadowOf(dashboard).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("sign-in not started", started);
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ann@acme", preferences.getString("user_name"));
        assertEquals(server.baseUrl(), preferences.getString("my_url"));
        assertFalse(preferences.getBoolean("is_logged_in"));
        // null shows that the server no longer knows the token saved before logout.
        assertNull("the session ended on the server", server.store().session(token));
        return first;
    }
}
