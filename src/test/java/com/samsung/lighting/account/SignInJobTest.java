/*
 * Drives SignInActivity under Robolectric against a local CloudServer seeded with organization
 * "acme" and user "ann", whose password is Secret123 and who has permission 1 on acme. The tests
 * check where each sign-in ends: the dashboard with the session stored, a toast on a wrong
 * password, the location screen for a user of several locations, the server dialog, and a return
 * to sign-in after the server ends the session. signIn only fills the fields and taps the button,
 * and await then runs the main looper until an activity is started or the awaited toast appears.
 * resetSync has to run after each test because SyncManager is a singleton whose timer outlives the
 * activities. CloudSyncJobTest and SignOutJobTest reuse these static helpers.
 */
package com.samsung.lighting.account;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.LocationActivity;
import com.samsung.lighting.presentation.ui.fragments.PermissionDeniedFragment;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the sign-in screen against the cloud stand-in: user@org and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private CloudServer server;
    private CloudStore.Organization org;
    private PreferenceStore preferences;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Points the app at this server before any activity reads the preference.
        preferences.putString("my_url", server.baseUrl());
        org = server.store().createOrganization(0, 0, "acme", 0);
        CloudStore.User user = server.store().addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
    }

    @After
    public void stop() {
        resetSync();
        server.stop();
    }

    /** The pull's timer would end with the process the test stands for (FreshProcess puts back the rest). */
    public static void resetSync() {
        SyncManager.getInstance().stop();
    }

    public static SignInActivity signIn(String userName, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_userName)).setText(userName);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The click only starts sign-in; the result arrives later through the main looper, which
        // await drives.
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    /** Runs the looper until the activity starts another one or the toast reads as given (10 s at most). */
    public static Intent await(Activity activity, String toast) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Returns null both when the expected toast appears and on timeout, so a caller that
            // waits for a toast must check the toast again itself.
            if (next != null || (toast != null && toast.equals(ShadowToast.getTextOfLatestToast())))
                return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void signInStoresTheSessionAndOpensTheDashboard() throws Exception {
        SignInActivity activity = signIn("ann@acme", "Secret123");
        Intent next = await(activity, null);
        assertNotNull("dashboard opened; toast: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in is expected to register the app, storing a positive appId, and to keep the
        // token, the root organization and the name exactly as typed, "ann@acme".
        assertTrue(preferences.getInt("appId") > 0);
        assertFalse(preferences.getString("web_token").isEmpty());
        assertEquals(org.id, preferences.getLong("root_org"));
        assertEquals("ann@acme", preferences.getString("user_name"));
        // The organization must also reach the local database, not only the preferences.
        assertNotNull(new OrganizationRepository(activity).getOrganizationById(org.id));
    }

    @Test
    public void aUserOfSeveralLocationsPicksOneAndTheTabsList() throws Exception {
        // north and south both have acme as parent, which gives the user more than one location to
        // choose from.
        CloudStore.Organization north = server.store().createOrganization(org.id, org.id, "north", 1);
        server.store().createOrganization(org.id, org.id, "south", 1);
        // Every privilege of privileges.json (feature 0, all mask bits) on "north".
        server.store().putPrivilege(server.store().findUser("ann").id, north.id, 0, "111111111", 0);
        Intent next = await(signIn("ann@acme", "Secret123"), null);
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting the second tab is expected to start the location screen rather than show a
        // page.
        Intent location = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull("location screen not opened", location);
        // Home is paused while the location screen is in front; home.resume() below brings it
        // back.
        home.pause();
        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class, location).setup().get();
        RecyclerView list = (RecyclerView) locations.findViewById(R.id.rv_locations);
        // Waits for the adapter to hold at least north and south, which arrive asynchronously.
        assertTrue(CloudSyncJobTest.await(() -> list.getAdapter().getItemCount() >= 2));
        // The list is measured and laid out by hand so that it creates row views; without rows,
        // findViewsWithText finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, "north", View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        // The match is the text view inside a row, so the loop climbs to the list's direct child,
        // the row root that holds rl_location.
        while (row.getParent() != list)
            row = (View) row.getParent();
        row.findViewById(R.id.rl_location).performClick();
        // Picking a location closes the screen and stores north's id as sub_org.
        assertTrue(locations.isFinishing());
        assertEquals(north.id, preferences.getLong("sub_org"));
        home.resume();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.vp_dashboard);
        // With north selected, the first page is expected to be a real tab rather than
        // PermissionDeniedFragment; the check is awaited because the pager refreshes after resume.
        assertTrue("tabs list", CloudSyncJobTest.await(() ->
                !(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0) instanceof PermissionDeniedFragment)));
    }

    @Test
    public void wrongPasswordEndsInTheServersMessage() throws Exception {
        SignInActivity activity = signIn("ann@acme", "Wrong1234");
        assertEquals(null, await(activity, "Invalid user name or password"));
        // This check is needed because await also returns null on timeout, and it confirms that
        // the toast really showed the server's message.
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves the logged-in flag false.
        assertFalse(preferences.getBoolean("is_logged_in"));
    }

    @Test
    public void fiveTapsOnTheVersionChooseTheServer() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Five taps on the version label open the server chooser dialog.
        for (int i = 0; i < 5; i++)
            activity.findViewById(R.id.tv_version).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("server dialog", dialog);
        ((EditText) dialog.findViewById(R.id.custom_server)).setText("https://lights.example.org/api/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler finish before my_url is read.
        ShadowLooper.idleMainLooper();
        assertEquals("https://lights.example.org/api/", preferences.getString("my_url"));
    }

    @Test
    public void afterTheServerEndsTheSessionTheUserSignsInAgain() throws Exception {
        CloudStore.User ann = server.store().findUser("ann");
        // The saved selectedOrganization lets sign-in select acme again, so the pull has a
        // location to fill.
        server.store().putSetting(ann.id, org.id, 0, 0, new JSONObject().put("selectedOrganization", org.id));
        String other = server.store().openSession(server.store().phoneFor(ann, server.store().registerApp("d2", "p", null).appId)).token;
        // A group posted through another phone's session gives the pull after the second sign-in
        // something to fetch.
        CloudSyncJobTest.call(server, other, "POST", "group", "[{\"groupId\":0,\"name\":\"Hall\",\"iconId\":1,\"locationId\":5,\"groupAddress\":" + org.id + "}]");
        assertNotNull(await(signIn("ann@acme", "Secret123"), null));
        // Ends the session whose token the app saved, without the app being told.
        server.store().endSession(server.store().session(preferences.getString("web_token")));
        // The next pull (a refresh) meets the ended session: the app goes back to sign-in.
        SyncManager.getInstance().start(RuntimeEnvironment.getApplication());
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The app starts sign-in from the application context, not from an activity, so the
            // application's started activities are polled.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("sign-in not started", started);
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(preferences.getBoolean("is_logged_in"));
        // The forced sign-out still keeps the typed user name, which the new sign-in screen is
        // expected to show.
        assertEquals("ann@acme", preferences.getString("user_name"));

        // The server is put back through the server dialog, then the user signs in again there.
        preferences.putString("my_url", server.baseUrl());
        // Built from the started intent so the screen gets exactly what the app asked for.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        assertEquals("ann@acme", ((EditText) again.findViewById(R.id.et_userName)).getText().toString());
        ((EditText) again.findViewById(R.id.et_password)).setText("Secret123");
        again.findViewById(R.id.btn_sign_in).performClick();
        Intent dashboard = await(again, null);
        assertNotNull("dashboard not opened; toast: " + ShadowToast.getTextOfLatestToast(), dashboard);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        GroupStorage groups = new GroupStorage(again);
        // Exactly one group, the "Hall" group from the other phone, shows that the pull after the
        // second sign-in worked with the new session.
        assertTrue(CloudSyncJobTest.await(() -> groups.countGroupsOfType(0) == 1));
    }
}
