/*
 * Adapts an Observer to the ResponseCallback type by passing each completion, item and error
 * straight to the wrapped observer, unchanged and on the calling thread.
 */
package app.rx;

import callbacks.ResponseCallback;

import app.reactive.Observer;

public final class ForwardingSubscriber<T> extends ResponseCallback<T> {

    final Observer<? super T> downstream;

    public ForwardingSubscriber(Observer<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onCompleted() {
        downstream.onCompleted();
    }

    @Override
    public void onNext(T t) {
        downstream.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }
}
