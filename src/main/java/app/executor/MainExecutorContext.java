/*
 * ExecutorContext with a split: getExecutor posts work to the Android main thread, while the
 * serial executor and dispatcher run on the executor passed to the constructor. Field initializers
 * create the handler and main executor before the constructor body runs. That body then wraps the
 * given executor once and builds a single dispatcher over that wrapper.
 */
package app.executor;

import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class MainExecutorContext implements ExecutorContext {

    private final SerialExecutor serialExecutor;
    private final CoroutineDispatcher coroutineDispatcher;
    /**
     * Bound to the main looper, so anything posted here runs on the main thread whichever thread
     * calls execute.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainExecutorContext(final Executor executor) {
        // Wraps the caller's executor so submitted tasks run one after another rather than
        // concurrently.
        this.serialExecutor = new SerialExecutorImpl(executor);
        // Built once over the same serial executor, so coroutine work and executeSerially tasks
        // are ordered together.
        this.coroutineDispatcher = ExecutorsKt.from(serialExecutor);
    }

    // Runs tasks on the main thread.
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * Returns the main-thread executor, not the executor given to the constructor.
     */
    @Override
    public Executor getExecutor() {
        return mainExecutor;
    }

    @Override
    public CoroutineDispatcher getCoroutineDispatcher() {
        return this.coroutineDispatcher;
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return this.serialExecutor;
    }
}
