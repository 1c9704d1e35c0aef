package schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The schedulers the app observes its event streams on.
 */
public class SchedulerProvider {
    private SchedulerProvider() {
    }

    /**
     * The main (UI) thread.
     */
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * A background thread, for work that must not run on the main thread.
     */
    public static Scheduler getScheduler() {
        return Schedulers.io();
    }
}
