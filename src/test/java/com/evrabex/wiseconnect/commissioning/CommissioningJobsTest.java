/*
 * Drives commissioning end to end against the DeviceStandIn installed as air. setUp installs it
 * with the network id, the key and 5, then initializes WiseConnect. Each test adds a device to air
 * and finds it with scan, then connects and pairs it or runs a bridge step, waiting on callbacks
 * through air.pumpUntil with time limits. The helpers collect callback results in lists and atomic
 * references and assert after each wait, so a missed callback fails with a message. tearDown
 * uninstalls air, so the next test starts with a fresh one.
 */
package com.evrabex.wiseconnect.commissioning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.PairingDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Commissioning against the device stand-in: the commissioning scan finds a light in pairing mode,
 * connecting and pairing it over GATT gives it the network and its mesh id; a bridge takes its
 * Wi-Fi configuration records before its mesh node is paired.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissioningJobsTest {

    /**
     * setUp and the tests share the key, network id and UUID, and the light must later report the
     * same key and network id back.
     */
    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;
    private static final String UUID_HEX = "00112233445566778899aabbccddeeff";

    private Context context;
    private DeviceStandIn air;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        // AdvertiseState is set through a static call, so it is put back to 0 before each test
        // rather than kept from an earlier one.
        AdvertiseState.setState(0);
        // The test asserts result code 0 from initialize before anything else runs.
        assertEquals(0, WiseConnect.initialize(context, new WiseNetworkInfo(NETWORK_ID, KEY, 5)).getResultCode());
    }

    @After
    public void tearDown() {
        air.uninstall();
    }

    /** Runs the commissioning scan until the device shows up. */
    private WiSeScanResult scan() {
        // Only onDeviceFound records anything; the other callbacks are left empty.
        final List<WiSeScanResult> found = new ArrayList<>();
        CommissioningCallback callback = new CommissioningCallback() {
            @Override
            public void onDeviceFound(WiSeScanResult scanResult) {
                found.add(scanResult);
            }

            @Override
            public void onConfigReceived(AdvertiseError error) {
            }

            @Override
            public void onConfigReceivedWithKey(AdvertiseError error, byte[] data) {
            }

            @Override
            public void onErrorCode(int code) {
            }

            @Override
            public void onErrorData(int code, byte[] error) {
            }

            @Override
            public void onTimestamp(long timestamp) {
            }
        };
        Commissioner commissioner = WiseConnect.getCommissioning(context);
        assertEquals(0, commissioner.commission(callback).getCode());
        // Waits up to 5000 ms for the first result, then calls toggleCommissioning with the same
        // callback and returns the first device found.
        assertTrue("device not found", air.pumpUntil(() -> !found.isEmpty(), 5000));
        commissioner.toggleCommissioning(callback);
        return found.get(0);
    }

    /** Connects, then pairs under the mesh id once connected; returns the paired device. */
    private WiSeMeshDevice connectAndPair(WiSeScanResult result, int meshId) {
        final AtomicReference<WiSeScanResult> connected = new AtomicReference<>();
        final AtomicReference<WiSeMeshDevice> paired = new AtomicReference<>();
        final AtomicReference<AdvertiseError> failed = new AtomicReference<>();
        CommissioningListener listener = new CommissioningListener() {
            @Override
            public void onConnected(WiSeScanResult scanResult) {
                connected.set(scanResult);
            }

            @Override
            public void onPaired(WiSeScanResult scanResult, WiSeMeshDevice device) {
                paired.set(device);
            }

            @Override
            public void onPairingFailed(WiSeScanResult scanResult, AdvertiseError error) {
                failed.set(error);
            }
        };
        assertEquals(0, result.connectToDevice(context, listener).getCode());
        // Pairing starts only after onConnected or a failure arrives, and a failure stops the test
        // here.
        assertTrue("not connected", air.pumpUntil(() -> connected.get() != null || failed.get() != null, 5000));
        assertNull(failed.get());
        assertEquals(0, result.pairWiSeDevice(context, meshId, false, null, listener).getCode());
        // Pairing gets 8000 ms, longer than the connect wait.
        assertTrue("not paired", air.pumpUntil(() -> paired.get() != null || failed.get() != null, 8000));
        // The assertion message carries the failure code and text only when a failure was
        // reported.
        assertNull(failed.get() == null ? null : failed.get().getCode() + " " + failed.get().getMessage(), failed.get());
        return paired.get();
    }

    @Test
    public void unprovisionedLightIsFoundAndPaired() {
        PairingDevice light = air.addUnprovisionedLight(UUID_HEX, 1001, "WiSe Lamp");

        WiSeScanResult result = scan();
        // The values given to addUnprovisionedLight come back in the scan result.
        assertEquals(UUID_HEX, result.getUuid());
        assertEquals(1001, result.getDeviceTypeId());
        assertEquals("WiSe Lamp", result.getModel());

        WiSeMeshDevice device = connectAndPair(result, 0x105);
        assertNotNull(device);
        // The light itself must hold the mesh id, network id and key it was sent; the key arrays
        // are compared through Arrays.toString.
        assertTrue(light.isProvisioned());
        assertEquals(0x105, light.getLearnedMeshId());
        assertEquals((int) NETWORK_ID, light.getLearnedNetworkId());
        assertEquals(java.util.Arrays.toString(KEY), java.util.Arrays.toString(light.getLearnedKey()));
    }

    /**
     * The bridge drops the link while it is still scanning for Wi-Fi networks (its radio is held
     * until then): the SSID scan's notification timeout goes with the connection, so no "ssid scan
     * time out" follows later.
     */
    @Test
    public void aLinkLostDuringTheSsidScanReportsNoLaterTimeout() throws Exception {
        PairingDevice bridge = air.addBridge(UUID_HEX, 13001, "WiSe Bridge").addSsid("HomeWiFi", 3);
        WiSeScanResult result = scan();
        final AtomicReference<WiSeScanResult> connected = new AtomicReference<>();
        final List<AdvertiseError> lost = java.util.Collections.synchronizedList(new ArrayList<AdvertiseError>());
        CommissioningListener listener = new CommissioningListener() {
            @Override
            public void onConnected(WiSeScanResult scanResult) {
                connected.set(scanResult);
            }

            @Override
            public void onConnectionFailed(WiSeScanResult scanResult, AdvertiseError error) {
                lost.add(error);
            }

            @Override
            public void onError(WiSeScanResult scanResult, AdvertiseError error) {
                lost.add(error);
            }
        };
        assertEquals(0, result.connectToDevice(context, listener).getCode());
        assertTrue("not connected", air.pumpUntil(() -> connected.get() != null, 5000));
        final List<AdvertiseError> scanErrors = java.util.Collections.synchronizedList(new ArrayList<AdvertiseError>());
        ScanResultListener ssids = new ScanResultListener() {
            @Override
            public void onConfigResult(WiSeScanResult scanResult, AdvertiseError error) {
                scanErrors.add(error);
            }

            @Override
            public void onNodesResult(WiSeScanResult scanResult, List<com.evrabex.wiseconnect.WiseMetadata> nodes) {
            }
        };
        byte[] ssidPattern = {16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19};
        // The connection timeout is lowered to 2 for this test and restored in the finally block,
        // because the setting is shared through WiseConnect.
        int connectionTimeout = WiseConnect.getBleConfigurations().getConnectionTimeout();
        WiseConnect.getBleConfigurations().setConnectionTimeout(2);
        try {
            // Holding air's cycleLock, read by reflection, keeps air's cycle from taking that lock
            // while the scan is started, the bridge's receipt of ssidPattern is awaited and the
            // link is dropped.
            synchronized (org.robolectric.util.ReflectionHelpers.<Object>getField(air, "cycleLock")) {
                assertEquals(0, result.startSsidScan(context, null, 12, ssids).getCode());
                long end = System.currentTimeMillis() + 3000;
                // Polls every 5 ms, for up to 3000 ms, until the bridge has received a write equal
                // to ssidPattern.
                while (bridge.getWrites().stream().noneMatch(w -> java.util.Arrays.equals(w, ssidPattern)) && System.currentTimeMillis() < end)
                    Thread.sleep(5);
                // A further 200 ms passes before the bridge disconnects, so the drop comes after
                // that write.
                Thread.sleep(200);
                bridge.disconnect();
            }
            // The drop must reach the listener as onConnectionFailed or onError within 3000 ms.
            assertTrue("link loss not reported", air.pumpUntil(() -> !lost.isEmpty(), 3000));

            // The pump result is not asserted: with no scan error it runs the full 36000 ms, and
            // any error that arrives in that window fails the next line with its code and message.
            air.pumpUntil(() -> !scanErrors.isEmpty(), 36000);
            assertTrue(scanErrors.isEmpty() ? "" : scanErrors.get(0).getCode() + " " + scanErrors.get(0).getMessage(), scanErrors.isEmpty());
        } finally {
            WiseConnect.getBleConfigurations().setConnectionTimeout(connectionTimeout);
        }
    }

    @Test
    public void bridgeReceivesItsConfigurationBeforePairing() throws Exception {
        PairingDevice bridge = air.addBridge(UUID_HEX, 13001, "WiSe Bridge");
        WiSeScanResult result = scan();
        // userName and password are set by reflection, through getDeclaredField and setAccessible,
        // on the result's bridge data, so the bridge has Wi-Fi values to receive.
        java.lang.reflect.Field userName = com.evrabex.wiseconnect.bridge.BridgeCommissioningData.class.getDeclaredField("userName");
        java.lang.reflect.Field password = com.evrabex.wiseconnect.bridge.BridgeCommissioningData.class.getDeclaredField("password");
        userName.setAccessible(true);
        password.setAccessible(true);
        userName.set(result.getBridgeData(), "HomeWiFi");
        password.set(result.getBridgeData(), "secret-password-1");

        WiSeMeshDevice device = connectAndPair(result, 0x106);
        assertNotNull(device);
        assertTrue(bridge.isProvisioned());
        // Command 11 (user name), 13 (password), 39 (node configuration), each followed by its
        // header frame and 12-byte chunks; the Wi-Fi values travel in the chunks.
        List<Integer> commands = bridge.getCommands();
        // indexOf finds first occurrences, so 11 must appear, 13 must come after it and 39 after
        // that; a missing 13 or 39 gives -1 and fails.
        assertTrue(commands.toString(), commands.indexOf(11) >= 0 && commands.indexOf(13) > commands.indexOf(11)
                && commands.indexOf(39) > commands.indexOf(13));
        StringBuilder text = new StringBuilder();
        for (byte[] frame : bridge.getCheckedFrames())
            text.append(new String(frame, 4, 12, "ISO-8859-1"));
        // Only the first 12 characters of the password are searched for.
        assertTrue(text.toString(), text.indexOf("HomeWiFi") >= 0 && text.indexOf("secret-passw") >= 0);
    }
}
