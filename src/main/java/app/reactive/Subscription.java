package app.reactive;

/**
 * A handle on running work that can be cancelled: after unsubscribe, the work delivers nothing more.
 */
public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
