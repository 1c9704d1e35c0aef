/*
 * Declares subscription by event type, taking an executor and a consumer for each call.
 */
package app.bus;

import java.util.concurrent.Executor;

import functional.Consumer;

public interface EventBus {
    <T> void subscribe(Class<T> eventType, Executor worker, Consumer<? super T> consumer);
}
