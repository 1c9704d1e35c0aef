package app.reactive;

/**
 * Receives the values of a request: any number of onNext calls, then onCompleted, or onError instead.
 */
public interface Observer<T> {

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}
