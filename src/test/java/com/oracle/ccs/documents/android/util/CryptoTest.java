/*
 * Checks that Crypto's stream encryption round-trips. A key holder built from a passphrase and a
 * fresh IV wrap an output stream, and the stored bytes must differ from the plain content.
 * Decrypting with the same holder and IV must return the content, while a holder from another
 * passphrase must not.
 */
package com.oracle.ccs.documents.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CryptoTest {

    private static final byte[] CONTENT = "offline file content".getBytes(StandardCharsets.UTF_8);

    /** An offline copy is stored encrypted and reads back only with the key and IV it was written with. */
    @Test
    public void encryptedCopyDecryptsWithItsKeyOnly() throws Exception {
        Crypto.CredentialsHolder key = Crypto.constructHolder("private-key");
        String iv = Crypto.generateInitializationVector();

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The try block closes the encryption stream before stored.toByteArray() is read, so any
        // bytes written on close are in the stored copy.
        try (OutputStream out = Crypto.constructEncryptionStream(stored, key, iv)) {
            out.write(CONTENT);
        }
        assertFalse(Arrays.equals(CONTENT, stored.toByteArray()));

        byte[] read = IOUtils.toByteArray(Crypto.constructDecryptionStream(
            new ByteArrayInputStream(stored.toByteArray()), key, iv, Crypto.CipherType.AES_CIPHER));
        assertArrayEquals(CONTENT, read);

        byte[] wrongKey;
        // A wrong key counts as failing either way: an IOException while reading sets wrongKey to
        // null, which Arrays.equals never matches, and a normal read must give other bytes.
        try {
            wrongKey = IOUtils.toByteArray(Crypto.constructDecryptionStream(
                new ByteArrayInputStream(stored.toByteArray()), Crypto.constructHolder("other"), iv,
                Crypto.CipherType.AES_CIPHER));
        } catch (java.io.IOException e) {
            wrongKey = null;
        }
        assertFalse(Arrays.equals(CONTENT, wrongKey));
    }
}
