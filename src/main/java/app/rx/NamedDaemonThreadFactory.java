/*
 * Creates named daemon threads for executors, and also exposes a shared factory that refuses to
 * create any thread.
 */
package app.rx;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory creating daemon threads named with a prefix and a running counter.
 */
public final class NamedDaemonThreadFactory extends AtomicLong implements ThreadFactory {
    /**
     * Any request for a thread throws AssertionError.
     */
    public static final ThreadFactory noThreadsFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            throw new AssertionError("No threads allowed.");
        }
    };
    final String namePrefix;

    public NamedDaemonThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The count comes from the AtomicLong this class extends, so the first thread made with
        // prefix worker- is named worker-1.
        Thread t = new Thread(r, namePrefix + incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
