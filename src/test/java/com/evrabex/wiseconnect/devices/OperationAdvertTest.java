package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching and dimming through WiSeMeshDeviceV2, WiSeMeshGroup and WiSeScene each put one
 * advert on air: manufacturer data 0x0197 whose 5-byte header names the network, followed by the
 * padded block that, decrypted under the network key, holds the CRC, the 6-byte header with the
 * target's sequence number, the target id, the operation code and the level. A device's status
 * reply (from the device stand-in) completes its operation.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationAdvertTest {

    private static final byte[] KEY = {43, 94, 87, 33, 95, 20, 101, 86, 60, 101, 61, 42, 99, 0, 87, 96};
    /**
     * block() expects the low five bits of advert[1] to be 0x01 and advert[2] to be 0x23, the two
     * bytes of this id.
     */
    private static final long NETWORK_ID = 0x0123;

    private Context context;
    private WiseNetworkInfo info;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The BLE feature, the GPS provider, the enabled adapter and multi-advertisement support
        // are all set before initialize, whose result code is asserted to be 0 below.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // On the platform, getBluetoothLeAdvertiser returns null when multiple advertisement is
        // unsupported, and advertised() reads that advertiser's shadow.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // AdvertiseState is static; resetting it to 0 keeps an earlier test's advertiser state
        // from leaking into this one.
        AdvertiseState.setState(0);

        // The network type 5 given here is what block() expects in advert[3].
        info = new WiseNetworkInfo(NETWORK_ID, KEY, 5);
        assertEquals(0, WiseConnect.initialize(context, info).getResultCode());
    }

    /** The advertised manufacturer data, once the advert has started. */
    private byte[] advertised() {
        // Advertising is started through posted main-looper work, so the shadow has no data until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Manufacturer data is keyed by manufacturer id; a missing 0x0197 entry gives null, which
        // the next assertion reports.
        byte[] data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0x0197);
        assertNotNull("nothing advertised", data);
        return data;
    }

    /** Checks the network header and returns the decrypted block, whose CRC must hold. */
    private byte[] block(byte[] advert) {
        assertEquals(0x01, advert[1] & 0x1F);
        assertEquals(0x23, advert[2] & 0xFF);
        assertEquals(5, advert[3]);
        // copyOfRange is end-exclusive, so 6 to 22 is exactly the 16-byte AES block after the 6
        // header bytes.
        byte[] block = new AesDecrypter(KEY).decrypt(Arrays.copyOfRange(advert, 6, 22));
        // The CRC covers decrypted bytes 2 to 15 (14 bytes) and must equal bytes 0 and 1.
        assertArrayEquals(CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16)), Arrays.copyOfRange(block, 0, 2));
        assertEquals(0x01, block[2]);
        return block;
    }

    @After
    public void tearDown() {
        if (DeviceStandIn.get() != null) {
            DeviceStandIn.get().uninstall();
        }
    }

    @Test
    public void dimmingADeviceAdvertisesItsCommandAndTheLightsReplyCompletesIt() {
        DeviceStandIn air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        // The light's mesh id 0x25 matches the tube's device type, so the command is addressed to
        // it.
        MeshLight light = air.addLight(0x25);
        WiSeMeshT5Tube tube = new WiSeMeshT5Tube();
        tube.setDeviceType(0x25);
        tube.setNetworkInfo(info);
        // The sequence number 0x0107 is expected as block[6] = 0x01 and block[7] = 0x07.
        tube.setSequenceNumber(0x0107L);
        // Brightness 50 is expected in block[14] as 0x80 | 50 = 0xB2.
        tube.setBrightness(50);
        // The one-element array lets the anonymous callback record the confirmed operation code;
        // -1 means not yet confirmed.
        final int[] confirmed = {-1};
        DeviceOperationCallback callback = new DeviceOperationCallback() {
            @Override
            public void onSuccess(WiSeMeshDevice device, int operationCode, long timeStamp) {
                confirmed[0] = operationCode;
            }

            @Override
            public void onFailure(WiSeMeshDevice device, AdvertiseError error, int operationCode) {
                // A failure or an unexpected status throws, so the test cannot pass quietly when
                // the operation goes wrong.
                throw new AssertionError("failed: " + error.getCode());
            }

            @Override
            public void onComplete(WiSeMeshDevice device, long timeStamp) {
            }

            @Override
            public void onData(WiSeMeshDevice device, Object data, int operationCode, long timeStamp) {
            }

            @Override
            public byte[] onScanRecord(BluetoothDevice device, long scannedTime, int operationCode) {
                return new byte[0];
            }

            @Override
            public void onStatus(WiSeMeshDevice device, int operationCode) {
                throw new AssertionError("status " + operationCode);
            }
        };

        // The byte cast further down keeps the low 8 bits of the operation code 503 (0x1F7),
        // giving 0xF7.
        OperationResult result = tube.performOperationWithFlag(context, 503, false, callback);

        assertEquals(result.getMessage(), 0, result.getCode());
        byte[] advert = advertised();
        // advert[0] is the advert type and advert[4] the target mesh id 0x25.
        assertEquals(0x13, advert[0]);
        assertEquals(0x25, advert[4]);
        byte[] block = block(advert);
        // Header: mesh id 0x025 and the device's sequence number; command: target, code, level.
        assertEquals(0x25, block[5]);
        assertEquals(0x01, block[6]);
        assertEquals(0x07, block[7]);
        assertEquals(0x25, block[9]);
        assertEquals((byte) 503, block[10]);
        assertEquals((byte) (0x80 | 50), block[14]);
        // The light takes the level and its status reply completes the operation.
        assertTrue(air.pumpUntil(() -> confirmed[0] == 503, 5000));
        assertEquals(50, light.getLevel());
    }

    @Test
    public void advertisingATagKeepsItsNetwork() throws Exception {
        WiSeMeshTag tag = new WiSeMeshTag();
        tag.setDeviceType(0x25);
        tag.setNetworkInfo(info);
        tag.setSequenceNumber(0x0107L);

        // The tag advert is started directly through the firmware with no callback, so only the
        // advert itself is checked.
        OperationResult result = WiseConnect.getFirmware().startAdvertising(context, tag, info, null);

        assertEquals(result.getMessage(), 0, result.getCode());
        // info must still carry 0x0123 after advertising; block() below also checks the same id in
        // the advert header.
        assertEquals(NETWORK_ID, info.getNetworkId());
        byte[] block = block(advertised());
        // For a tag, block[9] and block[10] both carry the tag's device type 0x25.
        assertEquals(0x25, block[9]);
        assertEquals(0x25, block[10]);
    }

    /**
     * onGroupFailed is the event that ends a group operation here: it records the code and
     * releases the latch the group test waits on. Feedback errors throw instead.
     */
    private static class GroupDone implements GroupCallback {
        /**
         * A count of 1 means a single end event releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int operationCode = -1;

        @Override
        public void onGroupFailed(WiSeMeshGroup group, int opCode, long currentTime) {
            operationCode = opCode;
            done.countDown();
        }

        @Override
        public void onGroupFeedback(WiSeMeshGroup feedback, AdvertiseError error, int time) {
            throw new AssertionError("failed: " + error.getCode());
        }

        @Override
        public void onGroupDataReceived(WiSeMeshGroup feedback, Object data, int prevFlow, long currentTime) {
        }

        @Override
        public void onGroupStatus(WiSeMeshGroup group, int status) {
        }

        @Override
        public void onOperationFinished(WiSeMeshGroup group, long timeStamp) {
        }

        @Override
        public byte[] getSignature(BluetoothDevice device, long scannedTime, int operationCode) {
            return new byte[0];
        }
    }

    @Test
    public void dimmingAGroupAdvertisesTheGroupCommandUntilItsAdvertsAreDone() throws Exception {
        // Group id 0x0203 is expected as block[8..9] = 0x02, 0x03, and sequence 0x0109 as
        // block[6..7] = 0x01, 0x09.
        WiSeMeshGroup group = new WiSeMeshGroup(0x0203, "hall", 0x0109);
        group.initialize(info);
        group.setBrightness(40);
        GroupDone callback = new GroupDone();

        OperationResult result = group.runOperation(context, 503, callback);

        // The group result reports through getStatusCode, whereas the device result uses getCode.
        assertEquals(result.getMessage(), 0, result.getStatusCode());
        byte[] block = block(advertised());
        assertEquals(0x01, block[6]);
        assertEquals(0x09, block[7]);
        assertEquals(0x02, block[8]);
        assertEquals(0x03, block[9]);
        assertEquals((byte) 503, block[10]);
        assertEquals((byte) (0x80 | 40), block[14]);
        // The retries run on timers; the last one ends the operation.
        for (int i = 0; i < 50 && callback.done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            callback.done.await(100, TimeUnit.MILLISECONDS);
        }
        // The last retry reports through onGroupFailed with the group's operation code.
        assertEquals(503, callback.operationCode);
    }

    @Test
    public void activatingASceneAdvertisesItsActivation() {
        WiSeScene scene = new WiSeScene();
        // Group id 0x0305 is expected in block[8..9], and the low byte 0x0A of sequence 0x010A in
        // block[7].
        scene.setMeshGroupId(0x0305);
        scene.setSequenceNumber(0x010A);
        scene.initialize(info);
        scene.setEnabled(false);

        OperationResult result = scene.activate(context, new GroupDone());

        assertEquals(result.getMessage(), 0, result.getStatusCode());
        byte[] block = block(advertised());
        assertEquals(0x0A, block[7]);
        assertEquals(0x03, block[8]);
        assertEquals(0x05, block[9]);
        // (byte) 527 keeps the low 8 bits: 527 - 512 = 15, that is 0x0F.
        assertEquals((byte) 527, block[10]);
        // Bit 0x10 of block[11] must be set in the activation advert.
        assertTrue((block[11] & 0x10) != 0);
    }
}
