/*
 * Round-trips a 64-byte key through Base64Utils, checking that the text has no line break and
 * decodes to the same bytes. It also checks that an empty array encodes to null and that null
 * decodes to null.
 */
package com.samsung.lighting.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilsTest {
    @Test
    public void networkKeyRoundTripsOnOneLineAndEmptyGivesNull() {
        byte[] key = new byte[64];
        for (int i = 0; i < key.length; i++) {
            // i*7 reaches 441 at i = 63, so the cast wraps values above 127 and the key holds
            // bytes of both signs; 441, for example, becomes -71.
            key[i] = (byte) (i * 7);
        }
        String encoded = Base64Utils.encode(key);
        // An indexOf of -1 means there is no newline anywhere in the text.
        assertEquals(-1, encoded.indexOf('\n'));
        assertArrayEquals(key, Base64Utils.decode(encoded));
        assertNull(Base64Utils.encode(new byte[0]));
        assertNull(Base64Utils.decode(null));
    }
}
