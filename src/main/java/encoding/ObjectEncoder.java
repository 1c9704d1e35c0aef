package encoding;

import java.io.IOException;

/**
 * An encoder for an object.
 *
 */
public interface ObjectEncoder<T> {
  /**
   * Encodes value using ctx. T does not appear in the signature, so any object is accepted.
   */
  public void encode(Object value, Object ctx) throws IOException;
}
