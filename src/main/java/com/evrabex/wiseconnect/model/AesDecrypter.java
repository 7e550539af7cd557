package com.evrabex.wiseconnect.model;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 on single 16-byte blocks under a 16-byte key (network, pairing, bridge or device key).
 * Despite the name it encrypts as well as decrypts. Every caller passes one block and reads one
 * block back, so no chaining or padding is applied.
 */
public class AesDecrypter {

    private final SecretKeySpec keySpec;

    public AesDecrypter(byte[] key) {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("AES key must be 16 bytes");
        }
        keySpec = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, keySpec);
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("AES failed: " + e.getMessage(), e);
        }
    }
}
