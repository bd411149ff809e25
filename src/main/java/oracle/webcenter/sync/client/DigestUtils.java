/*
 * Computes hashes with java.security.MessageDigest: SHA-1 of bytes or of UTF-8 text, returned raw
 * or as hex through Hex, and streaming digests of any named algorithm into a Digest that also
 * records the byte count. Each call gets a fresh MessageDigest, so no state is shared between
 * calls.
 */
package oracle.webcenter.sync.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.webcenter.sync.data.Digest;

import org.apache.commons.io.Charsets;

public final class DigestUtils {

  public static final String SHA_1 = "SHA-1";
  public static final String SHA_256 = "SHA-256";

  private static MessageDigest getDigest(String algorithm) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name surfaces as an unchecked IllegalArgumentException rather than
      // the checked exception.
      throw new IllegalArgumentException(e);
    }
    return digest;
  }

  public static byte[] sha1(byte[] bytes) {
    MessageDigest digest = getDigest(SHA_1);
    return digest.digest(bytes);
  }

  public static byte[] sha1(String str) {
    MessageDigest digest = getDigest(SHA_1);
    // Encodes as UTF-8, so the same text always hashes the same regardless of the platform
    // charset.
    return digest.digest(str.getBytes(Charsets.UTF_8));
  }

  public static String sha1Hex(byte[] bytes) {
    byte[] hash = sha1(bytes);
    return Hex.toHexString(hash);
  }

  public static String sha1Hex(String str) {
    byte[] hash = sha1(str);
    return Hex.toHexString(hash);
  }

  public static Digest createDigest(InputStream inputStream, String algorithm) throws IOException {
    final MessageDigest digest = getDigest(algorithm);
    final byte[] buffer = new byte[32768];
    int read;
    long size = 0;
    // read returns -1 at end of stream, which ends the loop. For example, a 40000-byte stream
    // reads 32768 then 7232 bytes, so size is 40000. This method leaves the stream open.
    while ((read = inputStream.read(buffer)) > 0) {
      digest.update(buffer, 0, read);
      size += read;
    }

    return new Digest(algorithm, digest.digest(), size);
  }

  public static Digest createDigest(File file, String algorithm) throws IOException {
    // try-with-resources closes the file stream even when reading throws.
    try (final FileInputStream fileInputStream = new FileInputStream(file)) {
      return createDigest(fileInputStream, algorithm);
    }
  }

}
