/*
 * Three Robolectric tests drive the drawer's activities end to end. Two of them sign in before
 * building GroupListActivity: one by skipping sign-in on SignInActivity, the other through
 * SignInJobTest. The cloud test points the app at a local CloudServer through the "my_url"
 * preference and seeds the server's store with an organization, a user and a group. The tear-down
 * reads the server field and the DeviceStandIn singleton, and only the time-sync test sets up
 * either of them.
 */
package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.account.SignInJobTest;
import com.samsung.lighting.notification.FirebaseMessageReceiver;
import com.samsung.lighting.presentation.ui.fragments.DeviceListFragment;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer screens (from GroupListActivity): the scene screen shows the scene list in the
 * drawer's content frame, "Device setting" opens the device list, and after a pull the time sync reaches
 * the lights of the location's group of mesh id 0 (sent to group 127, which every light hears).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private CloudServer server;

    @After
    public void stop() {
        if (DeviceStandIn.get() != null) DeviceStandIn.get().uninstall();
        if (server != null) server.stop();
    }

    @Test
    public void sceneScreenHostsTheSceneList() {
        // setup() takes the activity through create, start and resume, so the fragment placed in
        // content_frame can be looked up straight away.
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SceneListFragment);
    }

    @Test
    public void deviceSettingOpensTheDeviceList() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btn_skip_sign_in).performClick();
        // Blocks until the sign-in work started by the skip has finished, so GroupListActivity is
        // built only after it.
        SignInJobTest.await(signIn, null);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ((NavigationView) groups.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_device_setting, 0);
        // The drawer item starts an activity rather than swapping a fragment; Robolectric records
        // the intent instead of launching it, so the test builds DeviceListActivity itself from
        // that intent.
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        // The tabs are filled in asynchronously, so this polls until all four exist before the
        // third one (index 2) is selected.
        assertTrue(CloudSyncJobTest.await(() -> ((TabLayout) devices.findViewById(R.id.tabs)).getTabCount() == 4));
        ((TabLayout) devices.findViewById(R.id.tabs)).getTabAt(2).select();
        // Drains the main looper so the selected tab's fragment transaction runs and its view is
        // created before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(devices.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeviceListFragment && f.getView() != null));
    }

    @Test
    public void timeSyncReachesTheLightsOfTheLocationsGroup() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() then gives the address the app is
        // pointed at.
        server = new CloudServer().start(0);
        PreferenceStore preferences = new PreferenceStore(RuntimeEnvironment.getApplication());
        preferences.putString("my_url", server.baseUrl());
        CloudStore store = server.store();
        CloudStore.Organization acme = store.createOrganization(0, 0, "acme", 0);
        CloudStore.User ann = store.addUser("ann", acme.id);
        ann.passwordHash = CloudStore.sha512Hex("Secret123");
        // Gives ann permission 1 in acme, keyed by the organization's id.
        ann.permissions.put(acme.id, 1);
        // Stores a setting for ann that names acme as the selected organization, so the sign-in
        // below lands in it.
        store.putSetting(ann.id, acme.id, 0, 0, new JSONObject().put("selectedOrganization", acme.id));
        // The location's group of mesh id 0, as the cloud holds it (no app screen makes one).
        String token = store.openSession(store.phoneFor(ann, store.registerApp("d2", "p", null).appId)).token;
        // The group is posted with groupId 0 and acme's id as its groupAddress, through a session
        // opened for ann on a registered app.
        CloudSyncJobTest.call(server, token, "POST", "group", "[{\"groupId\":0,\"name\":\"All\",\"iconId\":1,\"locationId\":0,\"groupAddress\":" + acme.id + "}]");
        DeviceStandIn air = DeviceStandIn.install(RuntimeEnvironment.getApplication());
        MeshLight light = air.addLight(0x31);

        // Signs in as ann with the password whose hash was stored above.
        SignInJobTest.await(SignInJobTest.signIn("ann@acme", "Secret123"), null);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The cloud's push (type 64) starts a full pull; its end, on a drawer screen, starts the time sync.
        Robolectric.buildService(FirebaseMessageReceiver.class, new Intent(groups, FirebaseMessageReceiver.class)
                .putExtra("message", "{\"type\":64}")).create().startCommand(0, 1);
        assertTrue(air.pumpUntil(() -> light.getLastOpCode() == 75, 15000));
        // The pulled group has reached local storage, found by mesh id 0 and acme's id.
        assertTrue(new GroupStorage(groups).getGroupByOrg(0, acme.id, 0) != null);
    }
}
