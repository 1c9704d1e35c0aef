package callbacks;

import app.reactive.Observer;

/**
 * Callback of a server request. onStart is called when the request starts, then the result
 * (onNext) and completion (onCompleted), or onError instead of both. Callers override the names
 * they use: the result names forward onNext to onSuccess to onResult to onResponse, and
 * onCompleted forwards to onComplete.
 */
public abstract class ResponseCallback<T> implements Observer<T> {

    public void onStart() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
        onResult(t);
    }

    public void onResult(T t) {
        onResponse(t);
    }

    public void onResponse(T t) {
    }

    @Override
    public void onCompleted() {
        onComplete();
    }

    public void onComplete() {
    }

    @Override
    public abstract void onError(Throwable e);
}
