/*
 * Runs the SDK's device, group, scene, remote-operation, telemetry sync and firmware calls against
 * an in-process CloudServer, with each test signed in as one user. signIn starts the server,
 * points WiSeCloudManager at its base URL, and creates an organization, user, app registration and
 * session in the server's CloudStore. signed copies that session's token, phone id and root
 * organization into a request. Each call gets an Outcome as callback, and await polls the main
 * looper until a response or an error is stored.
 */
package com.jaldevex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.DeviceCloudServiceImpl;
import com.jaldevex.cloud.device.common.DeviceRequest;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import com.jaldevex.cloud.device.level.DeviceLevelRequest;
import com.jaldevex.cloud.device.list.DeviceResponse;
import com.jaldevex.cloud.device.response.CloudDeviceResponse;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.group.brightness.GroupBrightnessRequest;
import com.jaldevex.cloud.group.create.GroupCreateResponse;
import com.jaldevex.cloud.group.list.GroupListRequest;
import com.jaldevex.cloud.groupsync.create.GroupSyncCreateRequest;
import com.jaldevex.cloud.operation.request.RemoteOperationRequest;
import com.jaldevex.cloud.response.firmware.VersionCheckResponse;
import com.jaldevex.cloud.scene.add.SceneAddResponse;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.telemetry.sync.SyncRequest;
import com.jaldevex.cloud.telemetry.sync.SyncResponse;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.zone.list.GroupItemResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Device, group, scene, remote-operation and firmware calls of the SDK services, against the
 * cloud stand-in, signed in as one user.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupCloudTest {

    /**
     * Created fresh before each test and stopped after it, so no stored data carries over between
     * tests.
     */
    private CloudServer server;
    private CloudStore.Session session;
    /**
     * The user supplies rootOrgId for signed and for requests that set the organization
     * themselves.
     */
    private CloudStore.User user;

    /** What a callback received. */
    static class Outcome implements ResponseCallback {
        /**
         * A timeout leaves both fields null. The casts in the tests then yield null, and the next
         * dereference fails.
         */
        ApiResponse response;
        CloudError error;

        @Override
        public void onResponse(WiseRequest request, ApiResponse response) {
            this.response = response;
        }

        @Override
        public void onError(WiseRequest request, CloudError error) {
            this.error = error;
        }

        /**
         * Returns this so a test can chain await().response. It waits up to 10000 ms, idling the
         * main looper every 10 ms so callbacks posted there run, and does not fail on timeout.
         */
        Outcome await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void signIn() throws Exception {
        server = new CloudServer().start(0);
        // The base URL is captured in a final local so the anonymous callback can return it
        // whenever the manager asks.
        final String url = server.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        // initialize runs before every test, so getInstance in the tests talks to this test's
        // server.
        WiSeCloudManager.initialize(context, new UrlConfigCallback() {
            @Override
            public String getUrl() {
                return url;
            }
        });
        CloudStore store = server.store();
        CloudStore.Organization root = store.createOrganization(0, 0, "home", 0);
        user = store.addUser("ann", root.id);
        // The session ties the user to a phone made for a registered app; its token and
        // phoneLongId are what signed sends.
        session = store.openSession(store.phoneFor(user, store.registerApp("d1", "p", null).appId));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the three values the server reads to identify the caller. The generic type hands back
     * the concrete request type, so callers need no cast.
     */
    private <T extends WiseRequest> T signed(T request) {
        request.setToken(session.token);
        request.setPhoneId(session.phoneLongId);
        request.setOrganizationId(user.rootOrgId);
        return request;
    }

    /**
     * Device type 7 is also the type the firmware test registers its image under, so checkVersion
     * compares against that image.
     */
    private CloudDevice device(long id, String firmwareVersion) {
        CloudDevice device = new CloudDevice();
        device.setDeviceId(id);
        device.setDeviceType(7);
        device.setFirmwareVersion(firmwareVersion);
        return device;
    }

    @Test
    public void registeredDeviceGetsPairingKeyAndIsPulledOnceByCursor() throws Exception {
        DeviceRequest update = signed(new DeviceRequest());
        update.setDevice(device(41, "1.0"));
        Outcome registered = new Outcome();
        // Code 0 only confirms dispatch; the device as stored comes back in the asynchronous
        // CloudDeviceResponse.
        assertEquals(0, new DeviceCloudServiceImpl().updateDevice(update, registered).getCode());
        CloudDevice stored = ((CloudDeviceResponse) registered.await().response).getDevices().get(0);
        // The pairing key is Base64 text that must decode to 16 bytes, and the mesh id must be
        // positive, so both were filled in by the server.
        assertEquals(16, Base64.decode(stored.getPairingKey(), Base64.DEFAULT).length);
        assertTrue(stored.getDeviceMeshId() > 0);

        // Target id 0 starts the pull from the beginning; level 100 is the other filter this
        // request carries.
        DeviceLevelRequest pull = signed(new DeviceLevelRequest());
        pull.setLevel(100);
        pull.setTargetId(0);
        // Double-brace initialisation: an anonymous Outcome subclass whose initializer starts the
        // call with itself as callback, so the same instance can be awaited in one expression.
        // pull must be effectively final for the initializer to read it.
        DeviceResponse first = (DeviceResponse) new Outcome() {{
            new DeviceCloudServiceImpl().fetchDevices(pull, this);
        }}.await().response;
        // Only the one registered device exists, so the first pull returns exactly device 41.
        assertEquals(1, first.getTotalCount());
        assertEquals(41, first.getItems().get(0).getDeviceId());

        // The returned device's version becomes the next target id, acting as a cursor, so the
        // second pull sees nothing newer and counts 0.
        pull.setTargetId(first.getItems().get(0).getVersion());
        DeviceResponse next = (DeviceResponse) new Outcome() {{
            new DeviceCloudServiceImpl().fetchDevices(pull, this);
        }}.await().response;
        assertEquals(0, next.getTotalCount());
    }

    @Test
    public void sceneListsTheDevicesLinkedToIt() throws Exception {
        GroupListRequest groups = signed(new GroupListRequest());
        GroupCommand group = new GroupCommand();
        group.setName("Kitchen");
        // A negative id marks a group created on the client. The reply reports it back as oldId,
        // beside the positive id the server assigned and status 1.
        group.setGroupId(-5L);
        groups.getGroups().add(group);
        GroupCreateResponse created = (GroupCreateResponse) new Outcome() {{
            WiSeCloudManager.getInstance().createGroupCommandService().createGroups(groups, this);
        }}.await().response;
        assertEquals("Kitchen", created.getItems().get(0).getName());
        assertTrue(created.getItems().get(0).getGroupId() > 0);
        assertEquals(1, created.getItems().get(0).getStatus());
        assertEquals(-5, created.getItems().get(0).getOldId());

        GroupSyncCreateRequest scenes = signed(new GroupSyncCreateRequest());
        GroupItem scene = new GroupItem();
        scene.setName("Evening");
        scene.setSceneId(4);
        scenes.getGroups().add(scene);
        GroupItem createdScene = ((SceneAddResponse) new Outcome() {{
            // Scenes go through createGroupService, while the group above used
            // createGroupCommandService; the created scene's server id is what the device mapping
            // below uses.
            WiSeCloudManager.getInstance().createGroupService().createGroups(scenes, this);
        }}.await().response).getItems().get(0);

        DeviceRequest link = signed(new DeviceRequest());
        CloudDevice member = device(9, "1.0");
        // The mapping links device 9 to the scene by its server-assigned group id, and repeat 2
        // later comes back as the device's repeatMode.
        CloudDeviceGroup mapping = new CloudDeviceGroup(createdScene.getGroupId());
        mapping.setRepeat(2);
        ArrayList<CloudDeviceGroup> mappings = new ArrayList<>();
        mappings.add(mapping);
        member.setGroupMappings(mappings);
        link.setDevice(member);
        // addDevices only has to reply; the link itself is checked through fetchScenes.
        assertNotNull(new Outcome() {{
            new DeviceCloudServiceImpl().addDevices(link, this);
        }}.await().response);

        GroupBrightnessRequest pull = signed(new GroupBrightnessRequest());
        pull.setLimit(100);
        GroupItemResponse pulled = (GroupItemResponse) new Outcome() {{
            WiSeCloudManager.getInstance().createGroupService().fetchScenes(pull, this);
        }}.await().response;
        // The scene must come back once, carrying its name, scene id 4, and the linked device with
        // its repeat mode.
        assertEquals(1, pulled.getTotalCount());
        GroupItem item = pulled.getItems().get(0);
        assertEquals("Evening", item.getName());
        assertEquals(4, item.getSceneId());
        assertEquals(9, item.getDevices().get(0).getDeviceId());
        assertEquals(2, item.getDevices().get(0).getRepeatMode());
    }

    @Test
    public void remoteOperationIsRefusedUnsignedAndForUnknownTarget() throws Exception {
        // With only a token set, the request is refused synchronously with code 204, so the
        // Outcome passed in is never awaited.
        RemoteOperationRequest unsigned = new RemoteOperationRequest();
        unsigned.setToken(session.token);
        assertEquals(204, WiSeCloudManager.getInstance().createTelemetryService()
                .sendRemoteOperation(unsigned, new Outcome()).getCode());

        RemoteOperationRequest request = new RemoteOperationRequest();
        request.setToken(session.token);
        request.setPhoneId(session.phoneLongId);
        request.setRootOrganizationId(user.rootOrgId);
        // Target id 77 with type 0 was never created, so the server answers status 20004 through
        // onError and not onResponse.
        request.setType(0);
        request.setId(77);
        request.setOperation(505);
        Outcome outcome = new Outcome();
        assertEquals(0, WiSeCloudManager.getInstance().createTelemetryService().sendRemoteOperation(request, outcome).getCode());
        assertEquals(20004, outcome.await().error.getCode());
    }

    @Test
    public void syncedOperationsComeBackToReleaseTheQueue() throws Exception {
        // A sync request sets the root organization through setRootOrg and fills its fields by
        // hand rather than through signed.
        CloudOperation operation = new CloudOperation();
        operation.setDeviceId(41);
        operation.setGroupDevice(3);
        // A millisecond timestamp whose last digits are non-zero, checked exactly on return so any
        // precision loss would show.
        operation.setTimeStamp(1700000000123L);
        operation.setCustomData(new org.json.JSONObject().put("intensity", 40));
        ArrayList<CloudOperation> operations = new ArrayList<>();
        operations.add(operation);
        SyncRequest request = new SyncRequest();
        request.setToken(session.token);
        request.setPhoneId(session.phoneLongId);
        request.setRootOrg(user.rootOrgId);
        request.setOperations(operations);
        SyncResponse response = (SyncResponse) new Outcome() {{
            WiSeCloudManager.getInstance().createTelemetryService().syncOperations(request, this);
        }}.await().response;
        // 20001 is the success status, the same one the transport test's reply envelope carries.
        assertEquals(20001, response.getStatus());
        CloudOperation taken = response.getOperations().get(0);
        assertEquals(41, taken.getDeviceId());
        assertEquals(3, taken.getGroupDevice());
        assertEquals(1700000000123L, taken.getTimeStamp());
    }

    @Test
    public void newerFirmwareIsOfferedWithADownloadableUrl() throws Exception {
        byte[] image = {1, 2, 3, 4};
        // Registers image 1.2 for device type 7, the type device() sets.
        server.devices().addFirmware(7, "1.2", "light-1.2.bin", image);

        DeviceRequest check = signed(new DeviceRequest());
        // The test expects 1.10 to rank above 1.2, which holds when version parts compare as
        // numbers (10 > 2); a text comparison would rank it below and offer the update.
        check.setDevice(device(41, "1.10"));
        VersionCheckResponse upToDate = (VersionCheckResponse) new Outcome() {{
            WiSeCloudManager.getInstance().createFirmwareService().checkVersion(check, this);
        }}.await().response;
        assertEquals(0, upToDate.getUpdateFlag());

        // 1.1 is older than 1.2, so the image is offered with its file name and a download URL.
        check.setDevice(device(41, "1.1"));
        VersionCheckResponse offered = (VersionCheckResponse) new Outcome() {{
            WiSeCloudManager.getInstance().createFirmwareService().checkVersion(check, this);
        }}.await().response;
        assertEquals(1, offered.getUpdateFlag());
        assertEquals("light-1.2.bin", offered.getFileName());
        // The download URL arrives URL-encoded and is decoded before opening; the bytes read must
        // equal the registered image.
        try (InputStream in = new URL(URLDecoder.decode(offered.getDownloadUrl(), "UTF-8")).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                bytes.write(b);
            assertArrayEquals(image, bytes.toByteArray());
        }
    }
}
