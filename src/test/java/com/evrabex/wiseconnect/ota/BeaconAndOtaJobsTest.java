package com.evrabex.wiseconnect.ota;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.BeaconController;
import com.evrabex.wiseconnect.beacon.CalibrationCallback;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.Beacon;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.evrabex.wiseconnect.stub.OtaTarget;
import com.samsung.lighting.ota.OtaFromCloudActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the device stand-in: a light's beacon slot is configured with the five beacon packets,
 * each confirmed by the light's status, after which the light keeps the iBeacon in the slot; a firmware
 * image is streamed to an OTA target over GATT to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAndOtaJobsTest {

    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;
    private static final int MESH_ID = 0x105;

    private Context context;
    private DeviceStandIn air;
    private WiseNetworkInfo info;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The SDK's scan subscribers and advertiser state are static: start with none of an earlier test's.
        ScanSubscribers.clear();
        air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        AdvertiseState.setState(0);
        info = new WiseNetworkInfo(NETWORK_ID, KEY, 5);
        assertEquals(0, WiseConnect.initialize(context, info).getResultCode());
    }

    @After
    public void tearDown() {
        air.uninstall();
    }

    /**
     * Each call builds a fresh device with the same mesh id, network info and sequence number 42,
     * so the two calibrations in one test never share an instance.
     */
    private WiSeMeshDevice device() {
        WiSeMeshDevice device = new WiSeMeshDevice();
        device.setDeviceType(MESH_ID);
        device.setNetworkInfo(info);
        device.setSequenceNumber(42);
        return device;
    }

    @Test
    public void beaconSlotIsConfiguredPacketByPacket() {
        MeshLight light = air.addLight(MESH_ID);
        // UUID bytes run 0xA0 to 0xAF.
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++)
            uuid[i] = (byte) (0xA0 + i);
        // The major {0x01, 0x02} and minor {0x03, 0x04} are expected back from the light's slot as
        // 0x0102 and 0x0304.
        WiSeBeaconData data = new WiSeBeaconData(-4, 0x100, uuid, new byte[]{0x01, 0x02}, new byte[]{0x03, 0x04});
        data.setCalibration(-59);
        final AtomicReference<WiSeMeshBeacon> configured = new AtomicReference<>();
        final AtomicReference<AdvertiseError> failed = new AtomicReference<>();
        ConfigurationCallback callback = new ConfigurationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice result, WiSeMeshBeacon beacon) {
                configured.set(beacon);
            }

            @Override
            public void onResult(WiSeMeshDevice result, WiSeBeaconData beaconData, AdvertiseError error) {
                failed.set(error);
            }
        };

        // Slot 1 is requested here, and light.getSlot(1) is read further down.
        assertEquals(0, WiseConnect.getBeacons(context).configureBeacon(device(), data, 1, callback).getCode());
        // Pumps for up to 20000 ms until either success or a result error arrives, since all five
        // packets need the light's confirmation.
        assertTrue("not configured", air.pumpUntil(() -> configured.get() != null || failed.get() != null, 20000));
        // The message carries the error code and text, so a failure shows why; the assertion holds
        // only when onResult never fired.
        assertNull(failed.get() == null ? null : failed.get().getCode() + " " + failed.get().getMessage(), failed.get());
        Beacon beacon = light.getSlot(1);
        assertNotNull("the light keeps no beacon", beacon);
        assertEquals(0x0102, beacon.getMajor());
        assertEquals(0x0304, beacon.getMinor());
    }

    /** Configures a beacon of the major with a calibration value through the controller; returns what its callback heard. */
    private String calibrate(BeaconController beacons, int major) {
        // The major is split high byte first, for example 0x0506 gives {0x05, 0x06}; minor and
        // calibration are fixed.
        WiSeMeshBeacon beacon = new WiSeMeshBeacon(1, 1, 0, 0x100, -4, new byte[16],
                new byte[]{(byte) (major >> 8), (byte) major}, new byte[]{0x03, 0x04}, -59);
        final AtomicReference<String> result = new AtomicReference<>();
        CalibrationCallback callback = new CalibrationCallback() {
            @Override
            public void onSuccess(WiSeMeshBeacon configured) {
                result.set("configured");
            }

            @Override
            public void onError(WiSeMeshBeacon failed, int error) {
                result.set("error " + error);
            }

            @Override
            public void onResult(WiSeMeshBeacon failed, AdvertiseError error) {
                result.set("result " + error.getCode());
            }
        };
        // The callback sets exactly one string, which calibrate() returns once pumpUntil sees it.
        assertEquals(0, beacons.calibrateBeacon(device(), beacon, -59, callback).getCode());
        assertTrue("no result", air.pumpUntil(() -> result.get() != null, 20000));
        return result.get();
    }

    @Test
    public void aCalibratedBeaconIsConfiguredAgainByTheSameController() {
        MeshLight light = air.addLight(MESH_ID);
        BeaconController beacons = new BeaconController(context, info);
        // The same controller is used twice, so the second calibration must succeed after the
        // first.
        assertEquals("configured", calibrate(beacons, 0x0102));
        assertEquals("configured", calibrate(beacons, 0x0506));
        // The second major, 0x0506, must be the one in slot 0.
        assertEquals(0x0506, light.getSlot(0).getMajor());
    }

    @Test
    public void aCalibratedBeaconNoLightConfirmsIsReportedAsFailed() {
        // No light is added, so no status confirms the packets, and the callback is expected to
        // report error 555.
        assertEquals("error 555", calibrate(new BeaconController(context, info), 0x0102));
    }

    @Test
    public void firmwareImageIsStreamedToTheEnd() throws Exception {
        // 32 hex characters, 16 bytes; the same string identifies both the OTA target and the
        // device.
        String uuidHex = "0102030405060708090a0b0c0d0e0f10";
        OtaTarget target = air.addOtaTarget(MESH_ID, uuidHex, 1001);
        WiSeMeshDevice device = device();
        device.setUuid(uuidHex);
        device.setPairingKey(KEY);

        // 32 zero bytes form the image; hexImage turns them into the file content that the manager
        // reads.
        byte[] expected = new byte[32];
        byte[] image = OtaFromCloudActivityTest.hexImage(expected);
        File file = File.createTempFile("image", ".hex");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        final AtomicBoolean completed = new AtomicBoolean();
        final AtomicReference<String> failed = new AtomicReference<>();
        OtaStatusListener listener = new OtaStatusListener() {
            @Override
            public void onOtaStarted() {
            }

            // The end of the transfer comes as the final progress (what the app shows as done).
            @Override
            public void onProgress(float progress) {
                // Set on every call, so it ends true only if the latest progress is exactly 100.
                completed.set(progress == 100);
            }

            @Override
            public void onProgress(float progress, int state) {
            }

            @Override
            public void onProgressUpdate(float progress, String timeElapsed, String message) {
            }

            @Override
            public void onOtaCompleted() {
            }

            @Override
            public void onOtaFailed(int errorCode, String message) {
                failed.set(errorCode + " " + message);
            }

            @Override
            public void onOtaStopped() {
            }

            @Override
            public void onDeviceDisconnected() {
            }
        };

        OtaManager manager = WiseConnect.getConnectionManager(context);
        // Offset 0 streams the image from its start; the return value 0 means the update was
        // started.
        assertEquals(0, manager.updateFromFileWithOffset(device, file, 0, listener));
        // A failure message, if any, is included so a timeout shows what went wrong.
        assertTrue("not completed: " + failed.get(), air.pumpUntil(() -> completed.get() || failed.get() != null, 20000));
        assertNull(failed.get());
        byte[] taken = target.getImageBytes();
        // 16-byte session header, then the blocks; the decoded image is the start of the blocks.
        assertArrayEquals(expected, Arrays.copyOfRange(taken, 16, 16 + expected.length));
    }
}
