package encoding;

import java.io.IOException;

/**
 * An encoder taking a value and a context.
 *
 */
public interface ObjectEncoderContext<T> {
  /**
   * Same shape as ObjectEncoder: value and ctx stay untyped whatever T is.
   */
  public void encode(Object value, Object ctx) throws IOException;
}
