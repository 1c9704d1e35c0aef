/*
 * Process-wide relay for tunnel status JSON: notifyStatus on the single instance hands a string to
 * every observer subscribed through getObservable at that moment. There is no buffering, so a late
 * subscriber misses earlier statuses.
 */
package app.status;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Hands each tunnel status JSON read from the tunnel library to the screens that observe it.
 */
public class TunnelStatusNotifier {
    private static volatile TunnelStatusNotifier instance;
    /**
     * toSerialized lets notifyStatus be called from several threads at once without onNext calls
     * overlapping.
     */
    private final Subject<String> statusSubject = PublishSubject.<String>create().toSerialized();

    private TunnelStatusNotifier() {
    }

    public static TunnelStatusNotifier getInstance() {
        if (instance == null) {
            synchronized (TunnelStatusNotifier.class) {
                if (instance == null) {
                    instance = new TunnelStatusNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyStatus(String statusJson) {
        statusSubject.onNext(statusJson);
    }

    public Observable<String> getObservable() {
        return statusSubject;
    }
}
