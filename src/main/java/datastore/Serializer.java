/*
 * Converts values to and from streams in Kotlin continuation form: getDefaultValue supplies a
 * value, readFrom may throw CorruptionException, and writeTo may throw IOException.
 */
package datastore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer<T> {
    T getDefaultValue();

    Object readFrom(InputStream inputStream, Continuation<? super T> continuation) throws CorruptionException;

    Object writeTo(T t, OutputStream outputStream, Continuation<? super Unit> continuation) throws IOException;
}
