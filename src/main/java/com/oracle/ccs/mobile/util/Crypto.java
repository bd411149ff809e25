package com.oracle.ccs.mobile.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored secrets. The sealed form is a random 12-byte nonce followed by the
 * AES/GCM cipher text, so sealing the same data twice gives different bytes and any change to
 * them is detected on opening.
 */
public final class Crypto {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom s_random = new SecureRandom();

    private Crypto() {
    }

    /** A new random 256-bit AES key. */
    public static SecretKey generateKey() {
        try {
            final KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(256, s_random);
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        final byte[] nonce = new byte[NONCE_LENGTH];
        s_random.nextBytes(nonce);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new GCMParameterSpec(TAG_BITS, nonce));
        final byte[] sealed = cipher.doFinal(data);
        final byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, result, NONCE_LENGTH, sealed.length);
        return result;
    }

    /** Throws when the data was not sealed with this key or was changed. */
    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        if (data.length < NONCE_LENGTH) {
            throw new GeneralSecurityException("The data is too short");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM),
                new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
        return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
    }
}
