/*
 * Process-wide relay for ZDX state JSON: publish on the single instance hands the string to each
 * observer subscribed through getObservable at that moment. A PublishSubject keeps no past value.
 */
package app.status;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Hands each ZDX state JSON that the ZDX library reports to the screens that observe it.
 */
public class ZdxStatusStream {
    private static volatile ZdxStatusStream instance;
    private final Subject<String> statusSubject = PublishSubject.<String>create().toSerialized();

    private ZdxStatusStream() {
    }

    public static ZdxStatusStream getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (ZdxStatusStream.class) {
                if (instance == null) {
                    instance = new ZdxStatusStream();
                }
            }
        }
        return instance;
    }

    public void publish(String statusJson) {
        statusSubject.onNext(statusJson);
    }

    public Observable<String> getObservable() {
        return statusSubject;
    }
}
