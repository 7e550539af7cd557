/*
 * Robolectric tests that build raw advertising records, hand them to each scan callback registered
 * on the shadowed LE scanner, and check what the status, sensor, thermometer and beacon
 * subscribers receive. block() builds the plaintext 16-byte block with its CRC, record() encrypts
 * it under the network key and wraps it in flags and manufacturer AD, and air() parses the bytes
 * into a ScanRecord and delivers it. Subscribing alone only records a service start, so delivery
 * tests create and start the scanner service through runScannerService and destroy it at the end.
 * Other tests check receiver registration, pause and resume, and a start refused in the
 * background. The static subscriber registry is cleared both before and after each test.
 */
package com.evrabex.wiseconnect.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.scan.beacon.BeaconScanCallback;
import com.evrabex.wiseconnect.scan.common.CommonScanManager;
import com.evrabex.wiseconnect.scan.statusscan.StatusScanCallback;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerListener;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanManager;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanResult;
import com.evrabex.wiseconnect.sensors.SensorListener;
import com.evrabex.wiseconnect.sensors.SensorManager;
import com.evrabex.wiseconnect.sensors.SensorScanCallback;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Records built as a device puts them on the air (manufacturer data 0x0197, a 16-byte block
 * AES-encrypted under the network key with its CRC in front) are scanned by the SDK's LE scanner,
 * decrypted, CRC-checked and handed to the subscriber of each scan kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDeliveryTest {

    /**
     * 0x123 goes into the device, into the block's destination id and, masked, into record byte
     * 10, so records match the subscribed device.
     */
    private static final int MESH_ID = 0x123;
    private Context context;
    private WiseNetworkInfo info;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ScanSubscriber.mSubscribers.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Key bytes are i * 31 + 7 truncated to a byte; for example, i = 9 gives 286, which
        // becomes 30.
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++)
            key[i] = (byte) (i * 31 + 7);
        // Network id 0x234 with type 5; record() reads both back from info.
        info = new WiseNetworkInfo(0x234, key, 5);
    }

    /** The registry is static: a subscription left here would keep the next test's scan from starting. */
    @After
    public void tearDown() {
        ScanSubscriber.mSubscribers.clear();
    }

    /**
     * Takes the instance from the caller so a WiSeMeshSensor gets the same mesh id, network and
     * sequence number 42.
     */
    private WiSeMeshDevice device(WiSeMeshDevice device) {
        device.setDeviceType(MESH_ID);
        device.setNetworkInfo(info);
        device.setSequenceNumber(42);
        return device;
    }

    /** Decrypted block: CRC(2) | 0 | destination id (12 bits over bytes 3-4) | source | sequence(2) | data(8). */
    private static byte[] block(long sequence, byte[] data) {
        byte[] block = new byte[16];
        // With 0x123, block[3] = 0x23 and block[4] = (0x1 & 0x0F) << 4 = 0x10: the low byte first,
        // then the top nibble in the high half of byte 4.
        block[3] = (byte) (MESH_ID & 0xFF);
        block[4] = (byte) (((MESH_ID >> 8) & 0x0F) << 4);
        block[5] = 0x01;
        // The sequence is written as the two bytes from ByteUtils.toBytes, in the order that
        // helper returns them.
        byte[] seq = ByteUtils.toBytes(sequence, 2);
        block[6] = seq[0];
        block[7] = seq[1];
        System.arraycopy(data, 0, block, 8, 8);
        // The CRC is computed last because it covers bytes 2 to 15, all of which must already be
        // set.
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        return block;
    }

    /** Flags AD, then manufacturer AD: type, network id, mesh id, network type, counter, AES block. */
    private byte[] record(int type, byte[] block) {
        byte[] record = new byte[32];
        // Flags AD: length 2, type 0x01, value 0x06.
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        // Length 28 counts the 0xFF type byte plus indices 5 to 31; the AES block ends at index
        // 28, leaving three zero bytes of padding.
        record[3] = 28;
        record[4] = (byte) 0xFF;
        // Manufacturer id 0x0197 goes low byte first.
        record[5] = (byte) 0x97;
        record[6] = 0x01;
        record[7] = (byte) type;
        byte[] networkId = ByteUtils.toBytes(info.getNetworkId(), 2);
        record[8] = networkId[0];
        record[9] = networkId[1];
        // Only 7 bits of the mesh id fit here: 0x123 & 0x7F = 0x23.
        record[10] = (byte) (MESH_ID & 0x7F);
        record[11] = (byte) (info.getNetworkType() & 0x7F);
        record[12] = 1;
        // The block is encrypted under the network key into indices 13 to 28, where the scanner is
        // expected to decrypt it.
        System.arraycopy(new AesDecrypter(info.getNetworkKey()).encrypt(block), 0, record, 13, 16);
        return record;
    }

    private void air(byte[] record) throws Exception {
        // ScanRecord.parseFromBytes is hidden from the public API, so it is reached by reflection
        // to build a real ScanRecord from raw bytes.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // RSSI -60 and timestamp 0; the peer address is fixed.
        ScanResult result = new ScanResult(peer, (ScanRecord) parse.invoke(null, record), -60, 0L);
        // Iterates a copy so that callbacks registered or removed during delivery do not disturb
        // the loop.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        // Idled twice so that work posted while the first idle runs is also executed before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ScanSubscriber only records the service start; run it as the system would. */
    private ServiceController<WiSeBleScannerService> runScannerService() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(WiSeBleScannerService.class).create().startCommand(0, 1);
    }

    @Test
    public void statusPacketIsDeliveredOnlyWhenItsCrcHolds() throws Exception {
        final WiSeMeshDevice device = device(new WiSeMeshDevice());
        final List<byte[]> received = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        StatusScanCallback callback = new StatusScanCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice d, long referenceId, int expiryTime) {
                return null;
            }

            @Override
            public void onStatusReceived(WiSeMeshDevice d, byte[] status, long referenceId) {
                received.add(status);
            }

            @Override
            public void onError(WiSeMeshDevice d, int errorCode) {
                errors.add(errorCode);
            }
        };
        assertEquals(0, new ScanCoordinator(context).startScan(device, callback));
        ServiceController<WiSeBleScannerService> service = runScannerService();

        // The sequence comes from the device's full sequence number, so this is the status the
        // scan awaits.
        byte[] status = block(device.getFullSequenceNumber(), new byte[]{0x14, 0x01, 0x32, 0, 0, 0, 0, 0});
        byte[] broken = record(0x09, status);
        // Byte 20 lies inside the encrypted block (13 to 28), so flipping one bit breaks the
        // decrypted CRC: neither the status nor an error may be reported.
        broken[20] ^= 0x01;
        air(broken);
        assertTrue(received.isEmpty());
        assertTrue(errors.isEmpty());

        // The unaltered record is then delivered exactly once, with its decrypted block unchanged.
        air(record(0x09, status));
        assertEquals(1, received.size());
        assertArrayEquals(status, received.get(0));
        service.destroy();
    }

    /** A record that is not the awaited status leaves the status timeout armed (OTA waits on it). */
    @Test
    public void statusScanStillTimesOutAfterAnotherRecord() throws Exception {
        final WiSeMeshDevice device = device(new WiSeMeshDevice());
        final List<Integer> errors = new ArrayList<>();
        StatusScanCallback callback = new StatusScanCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice d, long referenceId, int expiryTime) {
                return null;
            }

            @Override
            public void onStatusReceived(WiSeMeshDevice d, byte[] status, long referenceId) {
            }

            @Override
            public void onError(WiSeMeshDevice d, int errorCode) {
                synchronized (errors) {
                    errors.add(errorCode);
                }
            }
        };
        assertEquals(0, new ScanCoordinator(context).startScan(device, callback));
        ServiceController<WiSeBleScannerService> service = runScannerService();

        // Sequence plus one is not the awaited status, so it must neither satisfy the scan nor
        // cancel its timeout.
        air(record(0x09, block(device.getFullSequenceNumber() + 1, new byte[8])));
        // The timeout runs on real time, so the test sleeps past it with 1500 ms of slack; errors
        // is locked because onError may come from another thread.
        Thread.sleep(StatusConstants.STATUS_SCAN_TIMEOUT + 1500);
        synchronized (errors) {
            // Exactly one error, code 555, is expected.
            assertEquals(Arrays.asList(555), errors);
        }
        service.destroy();
    }

    /** A second status scan of the same manager leaves its receiver registered once, so each record reaches it once. */
    @Test
    public void aSecondStatusScanKeepsOneReceiverRegistration() {
        StatusScanCallback callback = new StatusScanCallback() {
            @Override
            public byte[] onScanRecord(BluetoothDevice d, long referenceId, int expiryTime) {
                return null;
            }

            @Override
            public void onStatusReceived(WiSeMeshDevice d, byte[] status, long referenceId) {
            }

            @Override
            public void onError(WiSeMeshDevice d, int errorCode) {
            }
        };
        WiSeMeshDevice other = device(new WiSeMeshDevice());
        // Mesh id 0x124 makes the second scan a distinct device on the same coordinator.
        other.setDeviceType(MESH_ID + 1);
        ScanCoordinator coordinator = new ScanCoordinator(context);
        // Counted first because receivers from the application or from other code may already be
        // registered.
        int before = statusReceivers();

        assertEquals(0, coordinator.startScan(device(new WiSeMeshDevice()), callback));
        assertEquals(0, coordinator.startScan(other, callback));

        // Two starts on one coordinator must add exactly one registration.
        assertEquals(before + 1, statusReceivers());
    }

    private int statusReceivers() {
        int count = 0;
        // Counts the application's registered receivers whose filter includes the
        // "BleScanResultFailed" action.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction("BleScanResultFailed"))
                count++;
        return count;
    }

    @Test
    public void sensorRecordGivesItsEightDataBytes() throws Exception {
        WiSeMeshDevice sensor = device(new WiSeMeshSensor());
        final List<WiSeSensorScanResult> results = new ArrayList<>();
        SensorScanCallback callback = new SensorScanCallback() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanFailed(int status) {
            }

            @Override
            public void onDeviceDiscovered(WiSeMeshDevice device) {
            }

            @Override
            public void onScanResult(WiSeSensorScanResult result) {
                results.add(result);
            }

            @Override
            public void onBatchScanResults(List<WiSeSensorScanResult> list) {
            }
        };
        ArrayList<WiSeMeshDevice> sensors = new ArrayList<>();
        sensors.add(sensor);
        assertEquals(0, SensorManager.getInstance(context).startScan(sensors, callback));
        ServiceController<WiSeBleScannerService> service = runScannerService();

        // Arbitrary eight bytes that must come back unchanged from getSensorData.
        byte[] data = {(byte) 0x81, 0x02, 0x00, (byte) 0x80, 0x34, 0x12, 0x00, 0x01};
        // Type 0x15 marks a sensor record; the sequence is 7.
        air(record(0x15, block(7, data)));

        assertEquals(1, results.size());
        assertArrayEquals(data, results.get(0).getSensorData());
        // assertSame: the result carries the very device instance that was subscribed.
        assertSame(sensor, results.get(0).getMeshDevice());
        // The manager is a singleton, so the callback is removed to keep it out of later tests.
        SensorManager.getInstance(context).stopScan(callback);
        service.destroy();
    }

    @Test
    public void resumingAPausedSensorScanStartsTheScannerAgain() {
        SensorScanSubscriber scan = SensorScanSubscriber.getSensorInstance(context);
        assertEquals(0, scan.addSensorSubscription(device(new WiSeMeshSensor()), new SensorListener() {
            @Override
            public void onScanResult(WiSeSensorScanResult result) {
            }

            @Override
            public void onScanStopped(WiSeMeshDevice device) {
            }
        }));
        // Takes the first recorded start, so the getNextStartedService call after resuming sees
        // only a new start.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        assertEquals(0, scan.pauseSensorScan());
        assertEquals(0, scan.resumeSensorScan());

        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("scanner not started again", restarted);
        assertEquals(WiSeBleScannerService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void scanResultBroadcastSaysTheDeviceIsConnectible() throws Exception {
        assertEquals(0, SensorScanSubscriber.getSensorInstance(context).addSensorSubscription(device(new WiSeMeshSensor()), new SensorListener() {
            @Override
            public void onScanResult(WiSeSensorScanResult result) {
            }

            @Override
            public void onScanStopped(WiSeMeshDevice device) {
            }
        }));
        ServiceController<WiSeBleScannerService> service = runScannerService();
        final List<Intent> broadcasts = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("BleScanResult"));

        // A sensor record with zero data is enough to trigger the scan-result broadcast.
        air(record(0x15, block(7, new byte[8])));

        assertEquals(1, broadcasts.size());
        assertTrue(broadcasts.get(0).getBooleanExtra("isConnectible", false));
        service.destroy();
    }

    /** A start refused in the background leaves no open scan window behind: the next subscription starts the scanner. */
    @Test
    public void subscriptionAfterAFailedScannerStartStartsTheScanner() {
        // Throws the same IllegalStateException the platform raises when a background app starts a
        // service.
        Context background = new ContextWrapper(context) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        };
        SensorListener listener = new SensorListener() {
            @Override
            public void onScanResult(WiSeSensorScanResult result) {
            }

            @Override
            public void onScanStopped(WiSeMeshDevice device) {
            }
        };
        assertEquals(0, SensorScanSubscriber.getSensorInstance(background).addSensorSubscription(device(new WiSeMeshSensor()), listener));
        // The refused start leaves no recorded start on the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        WiSeMeshDevice other = device(new WiSeMeshSensor());
        other.setDeviceType(MESH_ID + 1);
        // A second mesh id makes this a new subscription; the real context lets the start succeed.
        assertEquals(0, SensorScanSubscriber.getSensorInstance(context).addSensorSubscription(other, listener));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("scanner not started", started);
        assertEquals(WiSeBleScannerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void thermometerRecordReachesItsListener() throws Exception {
        final List<ThermometerScanResult> results = new ArrayList<>();
        ThermometerListener listener = new ThermometerListener() {
            @Override
            public void onScanResult(ThermometerScanResult result) {
                results.add(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanFinished(long time) {
            }

            @Override
            public void onScanStopped() {
            }

            @Override
            public void onScanStopped(long time) {
            }
        };
        ThermometerScanManager manager = new ThermometerScanManager(context);
        assertEquals(0, manager.startScan(listener));
        ServiceController<WiSeBleScannerService> service = runScannerService();

        // A 31-byte record: flags, then an AD of length 0x1B = 27 covering 0xFF and indices 5 to
        // 30, holding manufacturer id 0x0197, then 0x25, 0x00, 0x05 and zeros, with no encrypted
        // block.
        byte[] record = new byte[31];
        System.arraycopy(new byte[]{0x02, 0x01, 0x06, 0x1B, (byte) 0xFF, (byte) 0x97, 0x01, 0x25, 0x00, 0x05}, 0, record, 0, 10);
        air(record);

        // The listener must get exactly one result for the single record.
        assertEquals(1, results.size());
        manager.stopScan(listener);
        service.destroy();
    }

    @Test
    public void iBeaconOfAStoredBeaconIsReportedUnderItsMeshId() throws Exception {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++)
            uuid[i] = (byte) (0xA0 + i);
        WiSeMeshBeacon beacon = new WiSeMeshBeacon();
        beacon.setUuid(uuid);
        beacon.setMajor(new byte[]{0x00, 0x07});
        beacon.setMinor(new byte[]{0x01, 0x02});
        beacon.setMeshId(77);
        ArrayList<WiSeMeshBeacon> beacons = new ArrayList<>();
        beacons.add(beacon);
        final List<WiSeBeaconScanResult> found = new ArrayList<>();
        BeaconScanCallback callback = new BeaconScanCallback() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onBeaconFound(WiSeBeaconScanResult scanResult) {
                found.add(scanResult);
            }
        };
        CommonScanManager scanner = new CommonScanManager(context);
        // The scan matches only against the stored beacon list passed in.
        assertEquals(0, scanner.startScan(beacons, callback));

        byte[] record = new byte[30];
        // 30 bytes: flags, then an AD of length 0x1A = 26 covering 0xFF and indices 5 to 29; 0x4C
        // 0x00 is the company id low byte first, followed by the 0x02 0x15 prefix.
        System.arraycopy(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15}, 0, record, 0, 9);
        // The UUID occupies indices 9 to 24.
        System.arraycopy(uuid, 0, record, 9, 16);
        // Major 0x0007 at 25-26, minor 0x0103 at 27-28 (one off from the stored 0x0102), and 0xC5
        // at 29.
        System.arraycopy(new byte[]{0x00, 0x07, 0x01, 0x03, (byte) 0xC5}, 0, record, 25, 5);
        air(record);
        // The minor does not match the stored beacon, so nothing is reported.
        assertTrue(found.isEmpty());

        // Minor becomes 0x0102, so UUID, major and minor all match the stored beacon.
        record[28] = 0x02;
        air(record);
        assertEquals(1, found.size());
        // The reported id is the stored beacon's mesh id 77, not a value taken from the record.
        assertEquals(77, found.get(0).getBeaconId());
        assertEquals(7, found.get(0).getMajor());
        assertEquals(0x0102, found.get(0).getMinor());
        assertNull(found.get(0).getMeshDetails());
        scanner.stopScan(callback);
    }
}
