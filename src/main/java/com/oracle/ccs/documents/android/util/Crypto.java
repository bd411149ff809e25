package com.oracle.ccs.documents.android.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of offline and temporary file copies. A key is kept as characters in a
 * {@link CredentialsHolder}; the AES key is the SHA-256 digest of those characters. An
 * initialization vector travels as a hex string (it is stored with the offline file record).
 */
public final class Crypto {

    /**
     * Stored by ordinal with each offline file record: new constants go at the end.
     */
    public enum CipherType {
        AES_CIPHER("AES/CBC/PKCS5Padding");

        private final String transformation;

        CipherType(String transformation) {
            this.transformation = transformation;
        }
    }

    /**
     * Holds key or passcode characters so they can be wiped after use.
     */
    public static final class CredentialsHolder {
        private final char[] chars;

        CredentialsHolder(char[] chars) {
            this.chars = chars;
        }

        public int length() {
            return chars.length;
        }

        /**
         * Overwrites the held characters; the holder is useless afterwards.
         */
        public void obfuscate() {
            Arrays.fill(chars, '\0');
        }

        public char[] getChars() {
            return chars.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CredentialsHolder)) {
                return false;
            }
            return MessageDigest.isEqual(toBytes(chars), toBytes(((CredentialsHolder) o).chars));
        }

        @Override
        public int hashCode() {
            return chars.length;
        }
    }

    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /**
     * Copies the characters; a null value gives an empty holder.
     */
    public static CredentialsHolder constructHolder(CharSequence value) {
        final int length = value == null ? 0 : value.length();
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = value.charAt(i);
        }
        return new CredentialsHolder(chars);
    }

    /**
     * @return 16 random bytes as 32 hex characters
     */
    public static String generateInitializationVector() {
        final byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        return Hex.encodeHexString(iv);
    }

    public static OutputStream constructEncryptionStream(OutputStream out, CredentialsHolder key, String iv)
        throws GeneralSecurityException {
        return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE, key, iv, CipherType.AES_CIPHER));
    }

    public static InputStream constructDecryptionStream(InputStream in, CredentialsHolder key, String iv,
                                                        CipherType cipherType) throws GeneralSecurityException {
        return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key, iv, cipherType));
    }

    /**
     * SHA-256 of the UTF-8 form of the characters: used for AES keys and for stored passcode hashes.
     */
    public static byte[] digest(CredentialsHolder holder, byte[] salt) throws GeneralSecurityException {
        final MessageDigest sha = MessageDigest.getInstance("SHA-256");
        if (salt != null) {
            sha.update(salt);
        }
        final byte[] bytes = toBytes(holder.chars);
        try {
            return sha.digest(bytes);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    private static Cipher createCipher(int mode, CredentialsHolder key, String iv, CipherType cipherType)
        throws GeneralSecurityException {
        final byte[] ivBytes;
        try {
            ivBytes = Hex.decodeHex(iv);
        } catch (DecoderException e) {
            throw new GeneralSecurityException("Invalid initialization vector", e);
        }
        final Cipher cipher = Cipher.getInstance(cipherType.transformation);
        cipher.init(mode, new SecretKeySpec(digest(key, null), "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    private static byte[] toBytes(char[] chars) {
        final ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        if (buffer.hasArray()) {
            Arrays.fill(buffer.array(), (byte) 0);
        }
        return bytes;
    }
}
