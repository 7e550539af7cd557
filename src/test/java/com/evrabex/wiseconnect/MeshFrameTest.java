/*
 * Tests the frame rules with fixed keys: one test encrypts a CRC-stamped block, decrypts it and
 * checks that tampering or a different key breaks the CRC; the other checks which network ids and
 * key lengths WiseNetworkInfo refuses.
 */
package com.evrabex.wiseconnect;

import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.WiSeException;
import com.samsung.lighting.util.Base64Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The frame rules the status parsers and pairing reads rest on: a decrypted 16-byte block holds
 * the CRC of its bytes 2..15 in bytes 0..1, under the network key the app stores as Base64.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshFrameTest {

    /**
     * Compares the computed two-byte CRC with the block's first two bytes and gives false on any
     * mismatch.
     */
    private static boolean crcHolds(byte[] block) {
        return Arrays.equals(CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16)), Arrays.copyOfRange(block, 0, 2));
    }

    @Test
    public void blockUnderStoredNetworkKeyChecksBackAndTamperingOrOtherKeyFails() {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            // A fixed nonzero key: byte 0 is 3, and byte 15 is 258 cast to byte, which is 2.
            key[i] = (byte) (i * 17 + 3);
        }
        // Utility.getNetworkInfo turns the stored Base64 key into the network key this way.
        WiseNetworkInfo info = new WiseNetworkInfo(0x123, ByteUtils.stringToBytes(Base64Utils.encode(key)), 5);

        // Bytes 0 and 1 start at zero and are filled with the CRC below, once bytes 2..15 are
        // fixed.
        byte[] block = {0, 0, 0x01, 0x05, 0x01, 0x23, 0x00, 0x2A, 0x14, (byte) 0x80, 0x32, 0, 0, 0, 0, 0};
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];

        // Encrypting under the key recovered from Base64 and decrypting under the raw key match
        // only if that round trip returns the same 16 bytes.
        byte[] sent = new AesDecrypter(info.getNetworkKey()).encrypt(block);
        assertEquals(16, sent.length);
        assertFalse(Arrays.equals(block, sent));
        byte[] received = new AesDecrypter(key).decrypt(sent);
        assertArrayEquals(block, received);
        assertTrue(crcHolds(received));

        byte[] tampered = sent.clone();
        // One flipped ciphertext bit changes the decrypted block, so its CRC no longer matches.
        tampered[9] ^= 0x01;
        assertFalse(crcHolds(new AesDecrypter(key).decrypt(tampered)));
        byte[] otherKey = key.clone();
        otherKey[0] ^= 0x01;
        assertFalse(crcHolds(new AesDecrypter(otherKey).decrypt(sent)));
        // The devices compute the same CRC: CRC-16, polynomial 0x1021, start 0xFFFF.
        assertArrayEquals(new byte[]{0x29, (byte) 0xB1}, CrcCalculator.calculate("123456789".getBytes()));
    }

    @Test
    public void networkInfoRefusesIdsWithAReservedLowByteAndKeysNotOf16Bytes() {
        byte[] key = new byte[16];
        // These ids have low bytes 0x00, 0x7F, 0x80 and 0xFF; 4096 is 0x1000, whose low byte is
        // 0x00.
        for (long id : new long[]{0, 0x100, 0x17F, 0x180, 0x1FF, 4096}) {
            try {
                new WiseNetworkInfo(id, key, 5);
                fail("network id " + id + " accepted");
            } catch (WiSeException expected) {
            }
        }
        try {
            new WiseNetworkInfo(0x123, new byte[15], 5);
            fail("15-byte key accepted");
        } catch (WiSeException expected) {
        }
        // 0x123 has low byte 0x23 and is kept as given.
        assertEquals(0x123, new WiseNetworkInfo(0x123, key, 5).getNetworkId());
    }
}
