/*
 * An IOException with a message and an optional cause; Serializer.readFrom declares it and
 * CorruptionHandler receives it.
 */
package datastore;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CorruptionException extends IOException {
    // Default-argument constructor: bit 2 of the mask drops the cause.
    public CorruptionException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        this(message, (mask & 2) != 0 ? null : cause);
    }

    public CorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
