/*
 * Builds a file-backed SingleProcessDataStore from a serializer, an optional corruption policy,
 * migrations and a scope. The single-type imports mean that androidx.datastore.core types, not
 * this package's same-named interfaces, are the ones used here.
 */
package datastore;

import java.io.File;
import java.util.List;

import androidx.datastore.core.CorruptionHandler;
import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataMigrationInitializer;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.Serializer;
import androidx.datastore.core.SingleProcessDataStore;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class DataStoreFactory {
    public static final DataStoreFactory instance = new DataStoreFactory();

    private DataStoreFactory() {
    }

    /**
     * function0 is handed to the store as its file producer, so the file is not resolved here.
     */
    public final <T> DataStore<T> create(Serializer<T> serializer, ReplaceFileCorruptionHandler<T> corruptionPolicy, List<? extends DataMigration<T>> migrations, CoroutineScope scope, Function0<? extends File> function0) {
        // A null policy becomes NoOpCorruptionHandler, which lets corruption errors propagate
        // rather than replacing the data.
        CorruptionHandler corruptionHandler = corruptionPolicy == null ? new NoOpCorruptionHandler<>() : corruptionPolicy;
        // All migrations fold into one initializer, so the list always has exactly one element,
        // even when migrations is empty.
        List list = CollectionsKt.listOf(DataMigrationInitializer.Companion.getInitializer(migrations));
        return new SingleProcessDataStore<>(function0, serializer, list, corruptionHandler, scope);
    }
}
