package app.bus;

import java.util.concurrent.Executor;

/**
 * Registers consumer for events of eventType, to be run on the given worker executor.
 */
public interface EventBus {
    <T> void subscribe(Class<T> eventType, Executor worker, AppSettings<? super T> consumer);
}
