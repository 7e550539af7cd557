/*
 * setUp reports a phone with Bluetooth LE and GPS available but the Bluetooth adapter switched
 * off. It then starts a local CloudServer, stores a signed-in session for the user ann, and seeds
 * the default organization while the skip flag is still set. Each test stores a child device or a
 * group locally, clicks its on or off control, and waits with waitFor, which idles the main looper
 * while polling. It then checks what the server recorded in operations() and which channel the
 * local DeviceRepositoryImpl holds. post sends JSON to the server as the signed-in user, and row
 * opens ChildDeviceListActivity for the stored parent.
 */
package com.samsung.lighting.list;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.stub.OperationRoutes;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.fragments.GroupsFragment;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OperationStore;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On/off from a (child) device row or a group row of a signed-in user with Bluetooth off goes
 * through RemoteOperationsInteractor to the cloud stand-in, which keeps a light's state for the next
 * pull; an operation the cloud refuses leaves the stored state as it was and tells the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvraBexApp.class)
public class RemoteOnOffTest {

    /**
     * Set anew for every test in setUp.
     */
    private Application app;
    private CloudServer server;
    /**
     * Its token is also sent by post, so helper requests count as the signed-in user's.
     */
    private CloudStore.Session session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the adapter is off; the Bluetooth LE feature and location stay available, so
        // Bluetooth being off is the one condition that differs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);

        server = new CloudServer().start(0);
        CloudStore store = server.store();
        PreferenceStore preferences = new PreferenceStore(app);
        preferences.putString("my_url", server.baseUrl());
        WiSeCloudManager.initialize(app, () -> preferences.getString("my_url"));
        // The root organization's id is saved as "root_org", and ann is created inside it.
        long root = store.createOrganization(0, 0, "acme", 0).id;
        CloudStore.User ann = store.addUser("ann", root);
        CloudStore.App phone = store.registerApp("d1", "p", null);
        session = store.openSession(store.phoneFor(ann, phone.appId));
        preferences.putInt("appId", (int) phone.appId);
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root);
        preferences.putLong("user_id", ann.id);
        preferences.put("is_logged_in", true);
        // The skip flag is set only while the seeder runs and is cleared after it. "sub_org" is
        // not written here, so storeChild and the group test read the value the seeding leaves.
        preferences.put("is_skipped_log_in", true);
        preferences.put("network_id1", 0x0123L);
        UserSession.getPreferences(app).put("user_type", 1);
        // The location as the guest seed makes it; then the user is signed in.
        new DefaultDataSeeder(app).createDefaultOrganization();
        preferences.put("is_skipped_log_in", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A DALI light with one child whose id is the cloud's (or one the cloud does not know); the
     * child list's row is where its on/off is.
     */
    private long storeChild(boolean onTheCloud) throws Exception {
        // 7777 is used when onTheCloud is false: an id the server never issued, which the refusal
        // test relies on.
        long cloudId = 7777;
        if (onTheCloud) {
            // The posted name and createdTime (-48, the same as -0x30) match the child stored
            // below, and the server assigns the id that is returned.
            cloudId = post("device", "[{\"deviceId\":0,\"name\":\"uuid-30-1\",\"categoryId\":49,\"createdTime\":-48}]").getLong("deviceId");
        }
        long org = new PreferenceStore(app).getLong("sub_org");
        WiSeDevice parent = new WiSeDevice();
        // This id, -0x30, is the EXTRA_PARENT_DEVICE_ID that row() opens the child list with. The
        // child's createdTime of -0x30 ties the child to this parent.
        parent.setDeviceId2(-0x30);
        parent.setCategoryId(0x30);
        parent.setDeviceType(1502);
        parent.setName("uuid-30");
        parent.setModelName("Hall");
        parent.setSensorThreshold(3);
        parent.setOrganizationId(org);
        new DeviceRepositoryImpl(app).insertDevice(parent);
        WiSeDevice child = new WiSeDevice();
        // The child's deviceId2 is the cloud id, and storedChannel looks the device up by that
        // same id.
        child.setDeviceId2(cloudId);
        child.setCategoryId(0x31);
        child.setDeviceType(1502);
        child.setName("uuid-30-1");
        child.setModelName("Ballast");
        child.setCreatedTime(-0x30);
        child.setOrganizationId(org);
        new DeviceRepositoryImpl(app).insertDevice(child);
        return cloudId;
    }

    /** The first item the cloud stand-in answers a POST of the signed-in user with. */
    private JSONObject post(String path, String body) throws Exception {
        // The path is appended straight to baseUrl(), for example "device" or "group".
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.setRequestProperty("token", session.token);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token.
        String reply = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the first element of Response.Data is returned, which holds the id the server
        // assigned.
        return new JSONObject(reply).getJSONObject("Response").getJSONArray("Data").getJSONObject(0);
    }

    private View row() {
        Intent intent = new Intent(app, ChildDeviceListActivity.class)
                .putExtra(ChildDeviceListActivity.EXTRA_PARENT_DEVICE_ID, (long) -0x30)
                .putExtra(ChildDeviceListActivity.EXTRA_PARENT_DEVICE_NAME, "Hall");
        // The activity is fully set up, so the child list starts loading.
        ChildDeviceListActivity screen = Robolectric.buildActivity(ChildDeviceListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.childDevicesRecyclerView);
        // The list is measured and laid out by hand on every pass so it binds rows once its
        // adapter has data. If the wait runs out, getChildAt(0) below returns null.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }

    /**
     * Returns true at the first pass that meets the condition, and false if the thread is
     * interrupted. After 10 s it returns one last check of the condition.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The operations relayed to the lights; the operation log (DeviceEventLogger) is synced beside them. */
    private List<OperationRoutes.Operation> remoteOperations() {
        List<OperationRoutes.Operation> relayed = new ArrayList<>();
        // The count skips entries without an "operation" key, so the log entries synced alongside
        // never count as relayed commands.
        for (OperationRoutes.Operation operation : server.operations().operations())
            if (operation.json.has("operation")) relayed.add(operation);
        return relayed;
    }

    private int storedChannel(long id) {
        // In these tests, 1 is read as on and 0 as off.
        return new DeviceRepositoryImpl(app).getDeviceById(id).getChannel();
    }

    @Test
    public void onAndOffGoThroughTheCloudWithBluetoothOffAndARefusedOneChangesNothing() throws Exception {
        long id = storeChild(true);
        View row = row();

        row.findViewById(R.id.tv_on).performClick();
        assertTrue("store not on", waitFor(() -> storedChannel(id) == 1));
        List<OperationRoutes.Operation> sent = remoteOperations();
        // The on is relayed exactly once, and it carries the cloud id of the child.
        assertEquals(1, sent.size());
        assertEquals(id, sent.get(0).json.getLong("id"));
        // The device list's refresh pulls the devices (230): the cloud holds the light on.
        SyncManager.getInstance().startSync(app, 230, null);
        // The wait ends once the sync store's setting 20 no longer reads "0", after the pull has
        // run.
        assertTrue("no device pull", waitFor(() -> !"0".equals(new ApiSyncStore(app).getSetting(20))));
        // The channel is still 1 after the pull, so the cloud kept the on state it was sent.
        assertEquals(1, storedChannel(id));
        row.findViewById(R.id.tv_off).performClick();
        assertTrue("store not off", waitFor(() -> storedChannel(id) == 0));
        // 2 relayed operations in total: the earlier on and this off.
        assertEquals(2, remoteOperations().size());
    }

    @Test
    public void aGroupRowsOnGoesThroughTheCloudWithBluetoothOff() throws Exception {
        // The group is created on the cloud first, so the local group carries a cloud id the
        // server knows.
        long cloudId = post("group", "[{\"groupId\":0,\"name\":\"Hall\"}]").getLong("groupId");
        WiSeGroup group = new WiSeGroup();
        group.setName("Hall");
        group.setCloudId(cloudId);
        group.setLocationId(0x0306);
        group.setOrganizationId(new PreferenceStore(app).getLong("sub_org"));
        new GroupStorage(app).insertGroup(group);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupsFragment fragment = new GroupsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        View[] hall = new View[1];
        // Rows are scanned by their name text until the one showing Hall is bound, so other groups
        // in the list do not matter.
        assertTrue("no row of the group", waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++)
                if ("Hall".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_groupName)).getText().toString()))
                    hall[0] = list.getChildAt(i);
            return hall[0] != null;
        }));

        hall[0].findViewById(R.id.tv_on).performClick();
        assertTrue("nothing relayed", waitFor(() -> remoteOperations().size() == 1));
        // The relayed operation must name the group's cloud id.
        assertEquals(cloudId, remoteOperations().get(0).json.getLong("id"));
        assertEquals(0, remoteOperations().get(0).json.getInt("type"));
    }

    @Test
    public void aQueuedOperationWhosePayloadIsNotJsonDoesNotHoldBackTheOthers() throws Exception {
        long id = storeChild(true);
        // A row an older app version left in the operation queue, its payload not JSON.
        new OperationStore(app).insertOperation(4242, 1, "intensity=50;cool=20", 1, (int) new PreferenceStore(app).getLong("sub_org"));
        // The bad row is already queued when the child list opens and the on is clicked.
        View row = row();

        row.findViewById(R.id.tv_on).performClick();
        // Success is a synced entry without "operation" for this device's id. It shows the on
        // reached the cloud although the unreadable row was queued before it.
        assertTrue("the on was not synced", waitFor(() -> {
            for (OperationRoutes.Operation operation : server.operations().operations())
                if (!operation.json.has("operation") && operation.json.optLong("deviceId") == id) return true;
            return false;
        }));
    }

    @Test
    public void anOperationTheCloudRefusesLeavesTheStoreAsItWas() throws Exception {
        // The child gets id 7777, which the server does not know, so the server refuses the on.
        long id = storeChild(false);
        View row = row();
        row.findViewById(R.id.tv_on).performClick();
        // The refusal reaches the user as a toast containing "No device".
        assertTrue("no refusal shown", waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("No device")));
        // The channel is still 0 and nothing was relayed, so a refused on changes neither the
        // local store nor the lights.
        assertEquals(0, storedChannel(id));
        assertEquals(0, remoteOperations().size());
    }
}
