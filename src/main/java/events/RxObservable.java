/*
 * Holds one app-wide PublishSubject of event codes. emit pushes a code, and only observers
 * subscribed at that moment receive it, because a PublishSubject keeps no earlier values.
 */
package events;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Carries the short codes of service events (ServiceEvent2.getShortCode) from the background parts
 * to the screen that shows them.
 */
public class RxObservable {
    private static volatile RxObservable instance;
    /**
     * toSerialized lets emit be called from several threads at once without breaking the
     * observers' ordering contract.
     */
    private final Subject<Short> notificationSubject = PublishSubject.<Short>create().toSerialized();

    private RxObservable() {
    }

    public static RxObservable getInstance() {
        if (instance == null) {
            synchronized (RxObservable.class) {
                if (instance == null) {
                    instance = new RxObservable();
                }
            }
        }
        return instance;
    }

    public void emit(short eventCode) {
        notificationSubject.onNext(eventCode);
    }

    public Observable<Short> getNotificationObservable() {
        return notificationSubject;
    }
}
