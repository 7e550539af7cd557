package com.samsung.lighting.ota;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.evrabex.wiseconnect.stub.OtaTarget;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.activities.DeviceDetailsActivity;
import com.samsung.lighting.presentation.ui.activities.OtaFromCloudActivity;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update from the cloud: the screen checks the version with the cloud stand-in, asks the
 * download manager for the image the cloud serves, and unzips it for the BLE transfer. Robolectric's
 * download manager only records requests, so the test plays its part: it fetches the requested URL
 * into the requested file and reports success. The image is then streamed over BLE to the OTA target,
 * its session header carrying the key the device is stored with.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaFromCloudActivityTest {

    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;
    private static final int MESH_ID = 0x105;
    private static final String UUID_HEX = "0102030405060708090a0b0c0d0e0f10";

    private Context context;
    private CloudServer server;
    private DeviceStandIn air;
    private MeshLight lamp;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ScanSubscribers.clear();
        AdvertiseState.setState(0);
        OfflineSyncManager.getInstance().resumeSync();
        SyncManager.getInstance().resume();
        server = new CloudServer().start(0);
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.putString("my_url", server.baseUrl());
        WiSeCloudManager.initialize(context, () -> preferences.getString("my_url"));
        CloudStore store = server.store();
        CloudStore.Organization root = store.createOrganization(0, 0, "home", 0);
        CloudStore.User user = store.addUser("ann", root.id);
        CloudStore.Session session = store.openSession(store.phoneFor(user, store.registerApp("d1", "p", null).appId));
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root.id);
        preferences.putLong("sub_org", root.id);
        preferences.put("network_id1", NETWORK_ID);
        preferences.put("network_key", Base64.encodeToString(KEY, Base64.DEFAULT));
        preferences.put("source_id", 5);
        air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
    }

    @After
    public void tearDown() {
        air.uninstall();
        server.stop();
        ScanSubscribers.clear();
        // The transfer pauses both syncs; leave them running for the next test.
        OfflineSyncManager.getInstance().resumeSync();
        SyncManager.getInstance().resume();
    }

    @Test
    public void aNewerCloudImageIsDownloadedAndStreamedToTheLight() throws Exception {
        OtaTarget target = air.addOtaTarget(MESH_ID, UUID_HEX, 1001);
        byte[] expected = new byte[32];
        byte[] image = hexImage(expected);
        // Zipped as the cloud serves it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("lamp.hex"));
            out.write(image);
        }
        server.devices().addFirmware(1001, "2.0.0", "lamp.zip", zip.toByteArray());

        ActivityController<OtaFromCloudActivity> screen = openFirmwareUpdate(R.id.ll_ok);
        OtaFromCloudActivity activity = screen.get();

        DownloadManager.Request request = awaitDownloadRequest();
        Uri uri = shadowOf(request).getUri();
        assertTrue(uri.toString(), uri.toString().endsWith("firmware-file/lamp.zip"));

        // The download manager's part: the served bytes into the file asked for, then success.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.app_name)), "lamp.zip");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(uri.toString()).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);

        // Unzipped and handed to the screen, which schedules the BLE transfer.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.downloading_completed), ((TextView) activity.findViewById(R.id.tv_dataWrite)).getText().toString());
        File unzipped = new File(file.getParentFile(), "FW_Unzipped/lamp.hex");
        assertArrayEquals(image, java.nio.file.Files.readAllBytes(unzipped.toPath()));

        assertStreamedAndDone(screen, target, expected);
    }

    @Test
    public void aFailedCloudDownloadIsReportedAndRetryIsOffered() {
        server.devices().addFirmware(1001, "2.0.0", "lamp.zip", new byte[]{1, 2, 3});
        ActivityController<OtaFromCloudActivity> screen = openFirmwareUpdate(R.id.ll_ok);
        DownloadManager.Request request = awaitDownloadRequest();

        // The download manager's part: the download fails.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        ShadowLooper.idleMainLooper();
        assertEquals("Download Failed.", ((TextView) screen.get().findViewById(R.id.tv_dataWrite)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.txt_retry).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void aLocalImageIsStreamedToTheLightAndTheScreenReportsCompletion() throws Exception {
        OtaTarget target = air.addOtaTarget(MESH_ID, UUID_HEX, 1001);
        byte[] expected = new byte[32];
        ActivityController<OtaFromCloudActivity> screen = updateFromLocalImage(hexImage(expected));
        assertStreamedAndDone(screen, target, expected);
    }

    @Test
    public void aLightThatLeavesUpdateModeBeforeTheNextSessionEndsTheUpdateWithItsMessage() throws Exception {
        OtaTarget target = air.addOtaTarget(MESH_ID, UUID_HEX, 1001);
        // 600 groups give 1200 image bytes, more than the 1024 of one session.
        byte[] image = new byte[29 + 16 * 600];
        Arrays.fill(image, (byte) '0');
        ActivityController<OtaFromCloudActivity> screen = updateFromLocalImage(image);
        assertTrue("not streamed", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return target.getImageLength() > 0;
        }, 30000));
        // Gone from the air during the first session: the scan for the second one runs out.
        target.setAdvertising(false);
        awaitStatus(screen, "Unable to connect to device. Please put the device in pairing mode.", 40000);
        assertEquals(1, target.getSessionCount());
        screen.pause().stop().destroy();
    }

    @Test
    public void aLightThatNeverConfirmsASessionEndsTheUpdateWithAnErrorAfterThreeRetries() throws Exception {
        OtaTarget target = air.addOtaTarget(MESH_ID, UUID_HEX, 1001);
        // Its session status carries a sequence number the phone never sent, so no session is confirmed.
        target.setStatusSequence(0x7ABC);
        byte[] image = new byte[29 + 16 * 600];
        Arrays.fill(image, (byte) '0');
        ActivityController<OtaFromCloudActivity> screen = updateFromLocalImage(image);
        awaitStatus(screen, "Device did not confirm the firmware update.", 60000);
        // The first session and its three retries.
        assertEquals(4, target.getSessionCount());
        screen.pause().stop().destroy();
    }

    @Test
    public void anImageWithAByteThatIsNotHexIsReportedAndNothingIsSent() throws Exception {
        OtaTarget target = air.addOtaTarget(MESH_ID, UUID_HEX, 1001);
        byte[] image = hexImage(new byte[32]);
        image[29] = (byte) 0xC3;
        ActivityController<OtaFromCloudActivity> screen = updateFromLocalImage(image);
        awaitStatus(screen, "Ota file is corrupted. Please select a valid image file.", 20000);
        assertFalse(air.pumpUntil(() -> target.getImageLength() > 0, 2000));
        screen.pause().stop().destroy();
    }

    /**
     * ASCII hex image as the SDK reads it: after the 29-byte header, each 16-byte group carries 2 bytes
     * (4 hex digits) and 12 bytes skipped; 16 groups give 2 blocks of 16 bytes, which go to expected.
     */
    public static byte[] hexImage(byte[] expected) {
        byte[] image = new byte[29 + 16 * 16];
        Arrays.fill(image, (byte) '0');
        for (int group = 0; group < 16; group++) {
            for (int k = 0; k < 2; k++) {
                int value = (group * 2 + k) * 7 + 3;
                expected[group * 2 + k] = (byte) value;
                String hex = String.format("%02X", value & 0xFF);
                image[29 + group * 16 + 2 * k] = (byte) hex.charAt(0);
                image[29 + group * 16 + 2 * k + 1] = (byte) hex.charAt(1);
            }
        }
        return image;
    }

    /** Waits for the screen's one download request to the download manager and returns it. */
    private DownloadManager.Request awaitDownloadRequest() {
        ShadowDownloadManager shadowDownloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue("no download asked for", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return shadowDownloads.getRequestCount() == 1;
        }, 10000));
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++)
            request = shadowDownloads.getRequest(id);
        return request;
    }

    /**
     * The stored lamp's details, firmware update button, source Cloud (ll_ok) or Local File (ll_cancel).
     * As a mesh node the lamp answers the configuration before the update and the reconnect after it.
     */
    private ActivityController<OtaFromCloudActivity> openFirmwareUpdate(int source) {
        lamp = air.addLight(MESH_ID);
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(-MESH_ID);
        device.setCategoryId(MESH_ID);
        device.setDeviceType(1001);
        device.setName(UUID_HEX);
        device.setModelName("Lamp");
        device.setFirmwareVersion("1.0.0");
        device.setNetworkKey(Base64.encodeToString(KEY, Base64.DEFAULT));
        new DeviceRepositoryImpl(context).insertDevice(device);

        Intent intent = new Intent(context, DeviceDetailsActivity.class).putExtra("DEVICE_CLOUD_ID", (long) -MESH_ID)
                .putExtra("DEVICE_UUID", UUID_HEX);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.btn_otaUpdate).performClick();
        // The lamp is not an operatable device: a power-cycle warning first, then the source choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(OtaFromCloudActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(OtaFromCloudActivity.class, opened).setup();
    }

    /** Streamed over BLE (the session header carries the stored key, then the decoded image); the screen reports the end. */
    /** Opens the update without a cloud image and picks lamp.hex, holding the image, where the file picker lists shared storage. */
    private ActivityController<OtaFromCloudActivity> updateFromLocalImage(byte[] image) throws Exception {
        java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "lamp.hex").toPath(), image);
        ActivityController<OtaFromCloudActivity> screen = openFirmwareUpdate(R.id.ll_cancel);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("lamp.hex"));
        return screen;
    }

    private void awaitStatus(ActivityController<OtaFromCloudActivity> screen, String expected, long timeout) {
        TextView status = screen.get().findViewById(R.id.tv_dataWrite);
        assertTrue(status.getText().toString(), air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return expected.equals(status.getText().toString());
        }, timeout));
    }

    private void assertStreamedAndDone(ActivityController<OtaFromCloudActivity> screen, OtaTarget target, byte[] expected) {
        OtaFromCloudActivity activity = screen.get();
        assertTrue("not streamed", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return target.getImageLength() >= 16 + expected.length;
        }, 30000));
        byte[] taken = target.getImageBytes();
        assertArrayEquals(Arrays.copyOf(KEY, 8), Arrays.copyOfRange(taken, 8, 16));
        assertArrayEquals(expected, Arrays.copyOfRange(taken, 16, 16 + expected.length));
        // The end of the transfer (the last session's status asked for): the screen reports the
        // device rebooting with the new image, and stays there until its reboot timer runs.
        TextView status = activity.findViewById(R.id.tv_dataWrite);
        String rebooting = "Device is rebooting. Please hold on...";
        assertTrue("no completion", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return !target.getStatusWrites().isEmpty() && rebooting.equals(status.getText().toString());
        }, 15000));
        assertFalse(status.getText().toString(), air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return !rebooting.equals(status.getText().toString());
        }, 1500));
        // Then it reconnects the lamp (5), whose answer is stored with the sequence it echoes, reports
        // completion and closes.
        assertTrue("not closed", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            List<byte[]> heard = lamp.getHeardBlocks();
            byte[] last = heard.get(heard.size() - 1);
            return activity.isFinishing() && lamp.getLastOpCode() == 5 && new DeviceRepositoryImpl(context)
                    .getDeviceById(-MESH_ID).getSignalStrength() == (((last[6] & 0xFF) << 8) | (last[7] & 0xFF));
        }, 10000));
        assertEquals(context.getString(R.string.ota_completed), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }
}
