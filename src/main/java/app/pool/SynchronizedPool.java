package app.pool;

import androidx.core.util.Pools;

/**
 * A synchronized (thread-safe) pool of instances.
 *
 * @param <T> The pooled type.
 */
public class SynchronizedPool<T> extends Pools.SimplePool<T> {

    /**
     * A private lock object means outside code cannot hold this pool's monitor; acquire and
     * release always serialize on it.
     */
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
