package datasource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Tells the observers of network updates that the tracked network state was reset, so that they
 * start watching the networks again.
 */
public class DataSource {
    private static volatile DataSource instance;
    private final Subject<Boolean> networkUpdates = PublishSubject.<Boolean>create().toSerialized();

    private DataSource() {
    }

    public static DataSource getInstance() {
        if (instance == null) {
            synchronized (DataSource.class) {
                if (instance == null) {
                    instance = new DataSource();
                }
            }
        }
        return instance;
    }

    public void reset() {
        networkUpdates.onNext(Boolean.TRUE);
    }

    public Observable<Boolean> getNetworkUpdates() {
        return networkUpdates;
    }
}
