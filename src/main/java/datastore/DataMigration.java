/*
 * Migration contract in Kotlin continuation form: shouldMigrate decides for a value, migrate maps
 * it to a new value, and cleanUp completes with Unit.
 */
package datastore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DataMigration<T> {
    Object cleanUp(Continuation<? super Unit> continuation);

    Object migrate(T t, Continuation<? super T> continuation);

    Object shouldMigrate(T t, Continuation<? super Boolean> continuation);
}
