package datastore;

import java.io.File;
import java.util.List;

import handlers.CorruptionPolicy;
import handlers.NoOpCorruptionPolicy;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class DataStoreFactory {
    public static final DataStoreFactory instance = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final <T> DataStore<T> create(Serializer<T> serializer, CorruptionPolicy<T> corruptionPolicy, List<? extends DataMigration<T>> migrations, CoroutineScope scope, Function0<? extends File> function0) {
        // A null policy becomes a no-op handler, so the store always has one.
        CorruptionHandler corruptionHandler = corruptionPolicy == null ? new NoOpCorruptionPolicy<>() : corruptionPolicy;
        List list = c4.n_2.d(MigrationUtils.instance.toList(migrations));
        // The file supplier is passed on without being called here.
        return new SingleProcessDataStore<>(function0, serializer, list, corruptionHandler, scope);
    }
}
