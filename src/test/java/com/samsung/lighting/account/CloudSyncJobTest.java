/*
 * Checks both directions of group sync between the app and a local CloudServer. Setup points the
 * app's my_url preference at the server and seeds an organization and a user. Through a second
 * phone's session it posts 101 groups, so the pull must fetch more than one page of 100. The test
 * signs in through SignInJobTest and waits with await until the local GroupStorage holds all 101
 * groups. It then stores one group locally and waits for OfflineSyncManager to push it; the static
 * call and await helpers are shared with the other account tests.
 */
package com.samsung.lighting.account;

import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After sign-in the pull (SyncManager) stores the stand-in's groups, paging past one page of 100;
 * a group made offline is pushed by OfflineSyncManager and is then on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobTest {

    private CloudServer server;
    private String token;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        // Written before any activity starts, so every request the app makes in this test goes to
        // this server.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("my_url", server.baseUrl());
        CloudStore store = server.store();
        CloudStore.Organization org = store.createOrganization(0, 0, "acme", 0);
        CloudStore.User user = store.addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
        // The location the user chose before, which sign-in selects again.
        store.putSetting(user.id, org.id, 0, 0, new JSONObject().put("selectedOrganization", org.id));
        // Another phone of the same user puts 101 groups on the stand-in.
        token = store.openSession(store.phoneFor(user, store.registerApp("other", "other", new JSONObject()).appId)).token;
        // The groups go in as one JSON array; locationId runs from 1 to 101 so each group is
        // distinct, and groupAddress carries the organization id.
        JSONArray groups = new JSONArray();
        for (int i = 1; i <= 101; i++)
            groups.put(new JSONObject().put("groupId", 0).put("name", "Room " + i).put("iconId", 1).put("locationId", i).put("groupAddress", org.id));
        call("POST", "group", groups.toString());
    }

    @After
    public void stop() {
        // Stops the pull's timer that sign-in started, so it does not keep running into the next
        // test.
        SignInJobTest.resetSync();
        server.stop();
    }

    private JSONObject call(String method, String path, String body) throws Exception {
        return call(server, token, method, path, body);
    }

    /** The stand-in's "Response" to a request of this session. */
    public static JSONObject call(CloudServer server, String token, String method, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("token", token);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes next() return the whole body as one token; getInputStream throws
        // on a reply of 400 or above, so this helper suits only calls expected to succeed.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("Response");
        }
    }

    /** Runs the looper until done holds (15 s at most). */
    public static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The condition is evaluated once more after the loop, so one that turns true at the
        // deadline still passes; on timeout the result is false rather than an exception.
        return done.call();
    }

    @Test
    public void pullStoresTheServersGroupsAndAnOfflineGroupIsPushed() throws Exception {
        android.app.Activity signIn = SignInJobTest.signIn("ann@acme", "Secret123");
        assertEquals(DashboardActivity.class.getName(), SignInJobTest.await(signIn, null).getComponent().getClassName());
        GroupStorage groups = new GroupStorage(signIn);
        // Equality with 101 means the pull went past the first page of 100; the message shows how
        // many arrived if it stops short.
        assertTrue("pulled " + groups.countGroupsOfType(0), await(() -> groups.countGroupsOfType(0) == 101));

        WiSeGroup porch = new WiSeGroup();
        porch.setName("Porch");
        porch.setIconId(1);
        porch.setGroupType(0);
        porch.setPriority(0);
        porch.setFlags(16);
        // locationId 102 follows the 101 pulled groups, so the new group shares a location with
        // none of them.
        porch.setLocationId(102);
        // The group belongs to the location that sign-in selected, read back from the sub_org
        // preference.
        porch.setOrganizationId(new PreferenceStore(signIn).getLong("sub_org"));
        groups.insertGroup(porch);
        OfflineSyncManager.getInstance().startSync(signIn);
        // limit=200 lets one page hold all 102 groups, so finding "Porch" does not depend on
        // paging.
        assertTrue(await(() -> call("GET", "group/1?start=0&limit=200", null)
                .getJSONObject("Data").toString().contains("\"Porch\"")));
    }
}
