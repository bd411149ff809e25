/*
 * Checks Crypto's seal-and-open cycle on one UTF-8 secret under a key from generateKey. A round
 * trip must return the same bytes, and two seals of the same input must differ. decrypt must throw
 * GeneralSecurityException both for a copy with one bit flipped and for a fresh seal opened with a
 * second generated key.
 */
package com.oracle.ccs.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Stored account secrets: sealed with the app key they open again; sealed twice they differ; a
 * changed byte or another key is refused.
 */
public class CryptoTest {

    @Test
    public void sealedSecretsOpenOnlyUnchangedAndWithTheirKey() throws Exception {
        final byte[] key = Crypto.generateKey().getEncoded();
        final byte[] secret = "p4ssw0rd".getBytes(StandardCharsets.UTF_8);

        final byte[] sealed = Crypto.encrypt(key, secret);
        assertArrayEquals(secret, Crypto.decrypt(key, sealed));
        // The second seal of the same secret is compared with the first, and equal bytes fail the
        // test, so encryption must not be a fixed function of key and input.
        assertFalse(Arrays.equals(sealed, Crypto.encrypt(key, secret)));

        // Flipping the lowest bit of the last byte keeps the length, so decrypt must notice the
        // change itself rather than fail on size.
        sealed[sealed.length - 1] ^= 1;
        try {
            Crypto.decrypt(key, sealed);
            fail("a changed secret was opened");
        } catch (GeneralSecurityException expected) {
            // refused
        }
        try {
            // A fresh seal is needed because sealed was altered above, and a second generateKey
            // call supplies the wrong key.
            Crypto.decrypt(Crypto.generateKey().getEncoded(), Crypto.encrypt(key, secret));
            fail("a secret was opened with another key");
        } catch (GeneralSecurityException expected) {
            // refused
        }
    }
}
