/*
 * Tests the SDK's advertising path under Robolectric: one test builds a group command packet,
 * advertises it and reads the manufacturer data back from the shadow advertiser to check the
 * header bytes and the decrypted block; the other checks that a GATT server carries a service
 * added before the server is fetched.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.CrcCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group command built by the SDK's own packet code is advertised as manufacturer data and, read
 * back from the advert, decrypts under the network key into a block whose CRC holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandAdvertRoundTripTest {

    @Test
    public void groupCommandAdvertDecryptsAndChecksBackUnderTheNetworkKey() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is switched on through its shadow before any advertising or server call.
        shadowOf(manager.getAdapter()).setEnabled(true);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (0x30 + i);
        }
        WiseNetworkInfo info = new WiseNetworkInfo(0x123, key, 5);
        WiSeMeshGroup group = new WiSeMeshGroup(0x205, "hall", 42);
        // The group is initialized with the network info before its packet is built.
        group.initialize(info);

        byte[] packet = new AdvertisementPacket(context, info).buildPacket(new OperationData(group, 500), 1);
        BluetoothAdvertisementUtility advertiser = new BluetoothAdvertisementUtility(context);
        advertiser.setStartCallback(new AdvertiseCallback() {
        });
        advertiser.startAdvertising(packet);
        // The shadow keeps the last advertised data, and the payload is read under the default
        // manufacturer id.
        byte[] sent = shadowOf(manager.getAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(WiseConnect.getDefaultManufacturerId());

        // The 24 bytes hold a header in bytes 0..5, the encrypted 16-byte block in bytes 6..21 and
        // two trailing bytes that this test does not check.
        assertEquals(24, sent.length);
        assertEquals(0x13, sent[0]);
        assertEquals(0x20 | 0x01, sent[1] & 0xFF);   // retry 1 in bits 5-7 over network id 0x123
        // Network id 0x123 is split: its high bits, 0x01, share byte 1 with the retry, and its low
        // byte, 0x23, is byte 2.
        assertEquals(0x23, sent[2] & 0xFF);
        // 5 is the third WiseNetworkInfo argument.
        assertEquals(5, sent[3]);
        assertEquals(0x20 | 5, sent[5] & 0xFF);      // retry 1 in bits 5-6 over 5 attempts
        byte[] block = new AesDecrypter(key).decrypt(Arrays.copyOfRange(sent, 6, 22));
        assertArrayEquals(CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16)), Arrays.copyOfRange(block, 0, 2));
        assertEquals(0x01, block[2]);
        assertEquals(127, block[5]);                 // broadcast destination
        assertEquals(42, block[7]);                  // group sequence number
        // Group id 0x205 goes high byte first: 0x02, then 0x05.
        assertEquals(0x02, block[8]);                // group id 0x205
        assertEquals(0x05, block[9]);
        // Only the low byte of 500 fits: (byte) 500 is 500 - 512 = -12, which is 0xF4.
        assertTrue(block[10] == (byte) 500);
    }

    @Test
    public void gattServerIsOpenedWithTheAddedService() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        BluetoothAdvertisementUtility advertiser = new BluetoothAdvertisementUtility(context);
        UUID uuid = UUID.fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0");
        // The service is added and the callback set before getGattServer, and the fetched server
        // is expected to hold that service.
        advertiser.addService(new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        advertiser.setServerCallback(new BluetoothGattServerCallback() {
        });

        BluetoothGattServer server = advertiser.getGattServer();

        assertNotNull("no GATT server", server);
        assertNotNull(server.getService(uuid));
    }
}
