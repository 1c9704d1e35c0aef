package util.text;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for hashing (DigestUtil.sha256Text).
 */
public class TextEncoding {
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }
}
