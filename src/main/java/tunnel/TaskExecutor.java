/*
 * Shares one process-wide single-thread executor, so tasks passed to execute run one at a time in
 * the order they were submitted.
 */
package tunnel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    /**
     * volatile together with the check inside the synchronized block makes sure concurrent first
     * callers create only one instance and see it fully built.
     */
    private static volatile TaskExecutor instance;
        private ExecutorService executor;

    private TaskExecutor() {
            executor = Executors.newSingleThreadExecutor();
        }

    public static TaskExecutor getInstance() {
            if (instance == null) {
            synchronized (TaskExecutor.class) {
                    if (instance == null) {
                        instance = new TaskExecutor();
                    }
                }
            }
            return instance;
        }

    /**
     * Synchronized together with shutdown, so a task is never handed to an executor that is being
     * cleared. After a shutdown, the next call creates a fresh executor.
     */
    public synchronized void execute(Runnable command) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(command);
        }

        public synchronized void shutdown() {
            if (executor != null) {
                // Tasks already queued still finish, but new ones are refused. Clearing the field
                // lets execute start a new thread later.
                executor.shutdown();
                executor = null;
            }
        }
}
