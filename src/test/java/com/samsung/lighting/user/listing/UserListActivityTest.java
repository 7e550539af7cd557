/*
 * Starts a local CloudServer for each test, seeds it with an organization, a location under it, an
 * administrator and two plain users, and points the app at it through the "my_url" preference.
 * openUserList drives the real screens from sign-in through the dashboard's More menu to the user
 * list, then waits for the pulled users to show. rowNames and tapUser read and click rows only
 * after laidOut has forced a layout. Other user tests reuse these static helpers, so startCloud
 * must run before openUserList and stopCloud after it, and the static server and hall fields are
 * shared state.
 */
package com.samsung.lighting.user.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.account.SignInJobTest;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.presentation.association.UserPresenter;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * From the launcher: ann, an administrator of acme (location Hall), signs in and opens
 * More -> User; bob and cid, pulled from the cloud stand-in, are listed by name and the search
 * narrows them. The other user tests start the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    /**
     * Set by startCloud and read by stopCloud, so it holds only the server of the latest start.
     */
    public static CloudServer server;
    /**
     * Id of the Hall location, created under acme in startCloud; the privilege checks of other
     * tests look it up by this id.
     */
    public static long hall;

    /**
     * Runs before each test of this class only; tests in other classes call startCloud themselves.
     */
    @Before
    public void start() throws Exception {
        startCloud();
    }

    @After
    public void stop() {
        stopCloud();
    }

    public static CloudStore startCloud() throws Exception {
        // Cleared before the server starts, as stopCloud also clears it, so no sync state from an
        // earlier test carries into this one.
        SignInJobTest.resetSync();
        server = new CloudServer().start(0);
        // The app reads its server address from this preference, so sign-in and sync talk to the
        // server just started.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("my_url", server.baseUrl());
        CloudStore store = server.store();
        // acme is the top organization, and Hall is created with acme's id in both parent
        // arguments.
        long acme = store.createOrganization(0, 0, "acme", 0).id;
        hall = store.createOrganization(acme, acme, "Hall", 1).id;
        CloudStore.User ann = store.addUser("ann", acme);
        // Stored as a SHA-512 hex hash, so that signing in with "Secret123" matches it.
        ann.passwordHash = CloudStore.sha512Hex("Secret123");
        // Type 1 is the administrator, whose permission 1 on acme lets ann open the user list.
        ann.userType = 1;
        ann.permissions.put(acme, 1);
        // bob and cid are type 2 users with e-mail addresses but no password; they only need to be
        // listed.
        for (String name : new String[]{"bob", "cid"}) {
            CloudStore.User user = store.addUser(name, acme);
            user.userType = 2;
            user.email = name + "@example.com";
        }
        return store;
    }

    public static void stopCloud() {
        SignInJobTest.resetSync();
        server.stop();
    }

    /** Lays a list out at a phone's size so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Under Robolectric a RecyclerView creates no child rows until it is measured and laid
        // out, so getChildCount would otherwise stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The names the user rows show. */
    public static List<String> rowNames(UserListActivity activity) {
        // Only rows laid out in the 1600-pixel height are read, which is room enough for the two
        // users.
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.recyclerview));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_userItemName)).getText().toString());
        return names;
    }

    /** Signs ann in from the sign-in screen, opens More -> User and waits for the two pulled users. */
    public static UserListActivity openUserList() throws Exception {
        // The intent that a successful sign-in starts is the one the dashboard is built with.
        Intent next = SignInJobTest.await(SignInJobTest.signIn("ann@acme", "Secret123"), null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.vp_dashboard)).setCurrentItem(3);
        // Lets the page change and its fragment's views settle before the menu is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView menu = laidOut((RecyclerView) dashboard.findViewById(R.id.rv_moreSettings));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "user", ignoring case, and the
        // first match is taken.
        menu.findViewsWithText(found, "User", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matched text to the row that is a direct child of the menu, since the
        // clickable rl_menuSettings is found inside that row.
        while (row.getParent() != menu)
            row = (View) row.getParent();
        row.findViewById(R.id.rl_menuSettings).performClick();
        // The click only records the intent, because Robolectric starts no activity, so the list
        // is built from the recorded intent.
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Users arrive asynchronously from the cloud sync, so this waits for exactly two rows: bob
        // and cid. The signed-in ann is not among the rows.
        assertTrue(CloudSyncJobTest.await(() -> rowNames(users).size() == 2));
        return users;
    }

    /** Taps the row of the named user and returns the screen it starts. */
    public static Intent tapUser(UserListActivity users, String name) {
        RecyclerView list = laidOut((RecyclerView) users.findViewById(R.id.recyclerview));
        // indexOf returns -1 for a name that is not shown, and getChildAt(-1) returns null, so the
        // click then throws a NullPointerException.
        list.getChildAt(rowNames(users).indexOf(name)).findViewById(R.id.rl_userItem).performClick();
        // The intent recorded by the row's click, or null if the click started nothing.
        return shadowOf((Activity) users).getNextStartedActivity();
    }

    @Test
    public void pulledUsersAreListedByNameAndSearchFindsOne() throws Exception {
        UserListActivity users = openUserList();
        // Both the names and their order, bob before cid, are asserted.
        assertEquals(Arrays.asList("bob", "cid"), rowNames(users));

        ((TextView) users.findViewById(R.id.tvCaption)).setText("ci");
        // Typing into tvCaption filters the list; the filter is applied asynchronously, so this
        // waits for a single row.
        assertTrue(CloudSyncJobTest.await(() -> rowNames(users).size() == 1));
        assertEquals(Arrays.asList("cid"), rowNames(users));
    }

    @Test
    public void aRemovedUserLeavesTheStore() throws Exception {
        UserListActivity users = openUserList();
        // Reads the app's local database, which the sync filled when the list opened.
        UserStorage store = new UserStorage(users);
        WiSeUser bob = null;
        for (WiSeUser user : store.getAllUsers())
            if ("bob".equals(user.getUsername()))
                bob = user;
        // The activity is passed as both constructor arguments.
        new UserPresenter(users, users).removeUser(bob);
        // Only the local store is checked, not the server.
        assertFalse(store.hasUser(bob.getUserId()));
    }
}
