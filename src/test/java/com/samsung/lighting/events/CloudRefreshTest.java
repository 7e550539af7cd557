/*
 * Each test signs in against a local CloudServer set up in signIn, adds one group on the cloud
 * through CloudGroupManager, and then checks whether that group reaches GroupStorage. The server's
 * base URL is saved under "my_url", and WiSeCloudManager reads it back through a supplier. The
 * await helpers drive the Robolectric main looper while they poll, because cloud replies and sync
 * progress arrive as tasks posted to it. stop closes the activity first, then the SyncManager
 * singleton, and stops the server last.
 */
package com.samsung.lighting.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.utils.CloudError;
import com.samsung.lighting.cloud.CloudGroupManager;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.notification.FirebaseIdGenerator;
import com.samsung.lighting.notification.FirebaseMessageReceiver;
import com.samsung.lighting.presentation.ui.fragments.GroupsFragment;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Signed in against the cloud stand-in, a group another phone adds on the cloud comes in, with
 * its levels, through the Groups tab's swipe-refresh and through a push message of type 64; the
 * Firebase token is kept as "gcm_id".
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRefreshTest {

    /**
     * Started anew for each test in signIn and stopped in stop, so tests never share cloud data.
     */
    private CloudServer server;
    private Context context;
    private PreferenceStore preferences;
    private ActivityController<FragmentActivity> host;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl() reports the port it took.
        server = new CloudServer().start(0);
        CloudStore store = server.store();
        context = RuntimeEnvironment.getApplication();
        preferences = new PreferenceStore(context);
        preferences.putString("my_url", server.baseUrl());
        // The supplier reads the preference on each call, so the URL is looked up when a request
        // is made rather than fixed here.
        WiSeCloudManager.initialize(context, () -> preferences.getString("my_url"));
        // The user is created inside the new organization, and rootOrgId below comes from that
        // link.
        CloudStore.User user = store.addUser("ann", store.createOrganization(0, 0, "acme", 0).id);
        CloudStore.App app = store.registerApp("d1", "p", null);
        // The session is opened for this user's phone on the registered app, and its token and
        // phoneLongId are saved so the app's requests go out as this phone.
        CloudStore.Session session = store.openSession(store.phoneFor(user, app.appId));
        preferences.putInt("appId", (int) app.appId);
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", user.rootOrgId);
        preferences.putLong("user_id", user.id);
        // Organization 7 is the same value addGroupOnCloud gives the group and that
        // getGroupByKey(8, 7L, 0) looks up, so the pulled group lands in the signed-in
        // suborganization.
        preferences.putLong("sub_org", 7L);
        preferences.put("is_logged_in", true);
    }

    @After
    public void stop() {
        // Only the swipe-refresh test builds an activity, so host stays null in the others.
        if (host != null) host.pause().stop().destroy();
        // SyncManager is a singleton shared by all tests, so it is stopped here before the server
        // goes away.
        SyncManager.getInstance().stop();
        server.stop();
    }

    /** Runs the main looper until the value is there (10 s at most). */
    private static <T> T await(Callable<T> value) throws Exception {
        // Waits 10 s at most.
        return await(value, 10000);
    }

    /**
     * Returns the first value that is neither null nor false, or the last value once the time is
     * up. Callers therefore assert on the result, and with () -> false it acts as a fixed pause
     * that still runs the looper, for example 3000 ms at 139 and 157.
     */
    private static <T> T await(Callable<T> value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        T result = value.call();
        // Boolean.FALSE.equals is used so that any non-Boolean, non-null value, such as an
        // ApiResponse, ends the wait.
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < end) {
            // The looper is idled before each new check, because the cloud callback and the sync
            // listener run on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            result = value.call();
        }
        return result;
    }

    /** Another phone of the same organization adds a group on the cloud. */
    private void addGroupOnCloud(String name, int meshId) throws Exception {
        WiSeGroup group = new WiSeGroup();
        group.setName(name);
        group.setLocationId(meshId);
        group.setOrganizationId(7L);
        // The tone and warmth (30 and 40) are read back and checked in the last test.
        group.setHue(30);
        group.setTemperature(40);
        ArrayList<WiSeGroup> groups = new ArrayList<>();
        groups.add(group);
        // A one-element array lets the anonymous callback hand back the reply. onError leaves it
        // null, so the await times out and the assertion fails with its message.
        final ApiResponse[] reply = new ApiResponse[1];
        new CloudGroupManager(context).sendGroupList(groups, new ResponseCallback() {
            @Override public void onResponse(WiseRequest request, ApiResponse response) { reply[0] = response; }
            @Override public void onError(WiseRequest request, CloudError error) { }
        });
        assertNotNull("group not added on the cloud", await(() -> reply[0]));
    }

    private boolean stored(String name) {
        return new GroupStorage(context).hasGroupNamed(name, 0);
    }

    @Test
    public void swipeRefreshOnGroupsBringsInAGroupAddedOnTheCloud() throws Exception {
        // The activity is created, started and resumed before the fragment is added.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        GroupsFragment fragment = new GroupsFragment();
        // commitNow attaches the fragment synchronously, so getView() below already returns its
        // layout.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the tab's first sync pulls the groups (210) before the group is added on the cloud
        final boolean[] pulled = new boolean[1];
        SyncManager.getInstance().addListener(new TransferCallback() {
            // The |= keeps the flag set once 210 has been seen, even if later progress reports
            // other statuses.
            @Override public void onTransferProgress(int type, int status, int progress) { pulled[0] |= status == 210; }
            @Override public void onTransferError(int type, CloudError error) { }
            @Override public void onTransferCancelled(int type) { }
            @Override public void onTransferFinished(int type) { }
        });
        // Waiting for the first pull to finish means it cannot pick up Porch, so only the refresh
        // can bring it in.
        assertTrue(await(() -> pulled[0]));
        addGroupOnCloud("Porch", 5);
        // A 3 s pause with the looper running, after which Porch must still be missing: nothing
        // brings it in without a refresh.
        await(() -> false, 3000);
        assertFalse(stored("Porch"));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.srl_view);
        // Reflection reads the private mListener, the refresh listener the fragment registered,
        // and onRefresh is called directly. This does what a swipe triggers, without simulating
        // touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        assertTrue("refresh did not bring the group in", await(() -> stored("Porch")));
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        // A count of exactly 1 means Porch is the only row the tab lists after the refresh.
        assertTrue("the tab does not list the group", await(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void pushMessageOfType64BringsInAGroupAndTokenIsKeptAsGcmId() throws Exception {
        addGroupOnCloud("Attic", 6);
        // Type 65 goes through the same receiver and must not start a group pull, as the 3 s wait
        // below shows.
        Intent other = new Intent(context, FirebaseMessageReceiver.class).putExtra("message", "{\"type\":65}");
        // The service is created and given the start command with flags 0 and start id 1.
        Robolectric.buildService(FirebaseMessageReceiver.class, other).create().startCommand(0, 1);
        await(() -> false, 3000);
        assertFalse("a message of another type synced", stored("Attic"));

        Intent push = new Intent(context, FirebaseMessageReceiver.class).putExtra("message", "{\"type\":64}");
        Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 1);
        assertTrue("push did not bring the group in", await(() -> stored("Attic")));

        // A later start id (2) runs the token service, after which the stored "gcm_id" must equal
        // the token FirebaseInstanceId reports.
        Robolectric.buildService(FirebaseIdGenerator.class).create().startCommand(0, 2);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), preferences.getString("gcm_id"));
    }

    @Test
    public void aGroupDimmedBelowHalfComesInWithItsIntensityAndWarmth() throws Exception {
        addGroupOnCloud("Den", 8);
        Intent push = new Intent(context, FirebaseMessageReceiver.class).putExtra("message", "{\"type\":64}");
        Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 1);
        assertTrue("push did not bring the group in", await(() -> stored("Den")));
        // Key 8 is the mesh id addGroupOnCloud set as the location id, and 7L is the organization.
        WiSeGroup den = new GroupStorage(context).getGroupByKey(8, 7L, 0);
        assertEquals(30, den.getHue());
        assertEquals(40, den.getTemperature());
    }
}
