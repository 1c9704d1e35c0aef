package app.executor;

import java.util.concurrent.Executor;

import z4.H_2;
import z4.m0_2;

public interface ExecutorContext {
    Executor getExecutor();

    SequentialExecutor getSerialExecutor();

    default void executeSerially(final Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    /**
     * Calls m0_2.b on every request; MainExecutorContext overrides this to reuse one instance.
     */
    default H_2 getCoroutineDispatcher() {
        return m0_2.b(getSerialExecutor());
    }
}
