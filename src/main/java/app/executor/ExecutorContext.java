/*
 * Abstraction over a general executor and a serial executor, plus a coroutine dispatcher. By
 * default the dispatcher is built on the serial executor, so coroutines and executeSerially share
 * one ordered queue.
 */
package app.executor;

import java.util.concurrent.Executor;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public interface ExecutorContext {
    Executor getExecutor();

    SerialExecutor getSerialExecutor();

    /**
     * Delegates to getSerialExecutor, so tasks run one at a time in submission order on whatever
     * executor backs it.
     */
    default void executeSerially(final Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    /**
     * Calls ExecutorsKt.from on every request; MainExecutorContext overrides this to reuse one instance.
     */
    default CoroutineDispatcher getCoroutineDispatcher() {
        return ExecutorsKt.from(getSerialExecutor());
    }
}
