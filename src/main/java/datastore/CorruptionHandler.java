/*
 * Callback in Kotlin continuation form that takes a CorruptionException and produces a T.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface CorruptionHandler<T> {
    Object handle(CorruptionException corruptionException, Continuation<? super T> continuation);
}
