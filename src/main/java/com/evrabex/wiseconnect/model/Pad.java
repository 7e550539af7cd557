package com.evrabex.wiseconnect.model;

/**
 * Puts the control byte in front of an encrypted 16-byte block: its low five bits carry the
 * attempt count the mesh may repeat the frame (BasePacketCreator then ORs the retry count into
 * bits 5 and 6). The result is 17 bytes.
 */
public class Pad {

    private static int maxAttempts = 5;

    public static void setMaxAttempts(int attempts) {
        maxAttempts = attempts;
    }

    public static byte[] pad(byte[] block) {
        if (block == null || block.length != 16) {
            return null;
        }
        byte[] padded = new byte[17];
        padded[0] = (byte) (maxAttempts & 0x1F);
        System.arraycopy(block, 0, padded, 1, 16);
        return padded;
    }
}
