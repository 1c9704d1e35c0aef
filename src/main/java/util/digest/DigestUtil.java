/*
 * Creates MessageDigest instances by algorithm name, turning an unknown algorithm into an
 * unchecked IllegalArgumentException, and hashes text or bytes with SHA-256. Each hash call uses a
 * new digest, so no digest state is shared between calls.
 */
package util.digest;

import util.text.TextEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
  public static MessageDigest newDigest(String algorithm) {
    try {
      return MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static MessageDigest newSha256Digest() {
    return newDigest("SHA-256");
  }

  public static byte[] sha256Text(String text) {
    return sha256Bytes(TextEncoding.toBytes(text));
  }

  public static byte[] sha256Bytes(byte[] data) {
    MessageDigest digest = newSha256Digest();
    return digest.digest(data);
  }
}
