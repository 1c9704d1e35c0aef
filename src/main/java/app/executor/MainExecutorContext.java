package app.executor;

import app.network.SerialExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import z4.H_2;
import z4.m0_2;

public class MainExecutorContext implements ExecutorContext {

    private final SerialExecutor serialExecutor;
    private final H_2 coroutineDispatcher;
    /**
     * Bound to the main looper, so every posted task runs on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The given executor only backs the serial executor; getExecutor() ignores it and posts to the
     * main thread.
     */
    public MainExecutorContext(final Executor executor) {
        this.serialExecutor = new SerialExecutor(executor);
        // Built once so every getCoroutineDispatcher() call returns the same object.
        this.coroutineDispatcher = m0_2.b(serialExecutor);
    }

    // Runs tasks on the main thread.
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    @Override
    public Executor getExecutor() {
        return mainExecutor;
    }

    @Override
    public H_2 getCoroutineDispatcher() {
        return this.coroutineDispatcher;
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return this.serialExecutor;
    }
}
