/*
 * Groups subscriptions so that a single unsubscribe tears them all down, and anything added
 * afterwards is unsubscribed at once. The volatile flag is checked without the lock for a fast
 * exit and checked again inside it. The list is touched only under the lock, while the unsubscribe
 * calls themselves run outside it.
 */
package app.rx;

import app.errors.ThrowableUtils;

import app.reactive.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class CompositeSubscription implements Subscription {

    private volatile boolean unsubscribed;
    /**
     * Null until the first add when built with no arguments, and set back to null once the group
     * unsubscribes.
     */
    private List<Subscription> subscriptions;

    public CompositeSubscription() {
    }

    public CompositeSubscription(Subscription... subscriptions) {
        this.subscriptions = new LinkedList<>(Arrays.asList(subscriptions));
    }

    public CompositeSubscription(Subscription subscription) {
        this.subscriptions = new LinkedList<>();
        this.subscriptions.add(subscription);
    }

    /**
     * Every subscription is unsubscribed even if earlier ones throw; the failures are gathered and
     * passed to throwIfAny afterwards.
     */
    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }

        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        ThrowableUtils.throwIfAny(es);
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    public void add(Subscription subscription) {
        // An already unsubscribed subscription is ignored rather than stored.
        if (subscription.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    List<Subscription> subs = subscriptions;
                    if (subs == null) {
                        subs = new LinkedList<>();
                        this.subscriptions = subs;
                    }
                    subs.add(subscription);
                    return;
                }
            }
        }
        // Reached only when this group is already unsubscribed.
        subscription.unsubscribe();
    }

    public void remove(Subscription subscription) {
        if (unsubscribed) {
            return;
        }

        boolean unsubscribe;
        synchronized (this) {
            List<Subscription> subs = subscriptions;
            if (unsubscribed || subs == null) {
                return;
            }

            // A subscription is unsubscribed only if it was actually in the list, and only its
            // first occurrence is removed.
            unsubscribe = subs.remove(subscription);
        }

        if (unsubscribe) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }

        List<Subscription> subs;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            // The list is detached under the lock, so later add or remove calls see no list and
            // the teardown can run unlocked.
            subs = subscriptions;
            subscriptions = null;
        }

        unsubscribeAll(subs);
    }
}
