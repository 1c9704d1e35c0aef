/*
 * Connects Crashlytics breadcrumb handling and event logging to a Firebase Analytics connector
 * that may only become available later. Until the deferred connector resolves, events go to the
 * initial logger. Breadcrumb handlers registered while the delegate is a DisabledBreadcrumbSource
 * are queued in pendingListeners. When the connector arrives, onConnectorAvailable registers an
 * AnalyticsListenerImpl, replays the queued handlers into a new BreadcrumbAnalyticsListener, and
 * swaps delegate and logger under the object lock. The handlers returned by getLogEventHandler and
 * getListenerHandler read the current fields on every call, so callers can keep them across that
 * swap.
 */
package analytics.bridge;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import app.analytics.BreadcrumbAnalyticsListener;

import com.google.firebase.crashlytics.internal.Logger;

import android.os.Bundle;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {
    private final Deferred<AnalyticsConnector> connectorProvider;
    /**
     * Volatile so that the replacement written inside the synchronized swap is seen by readers on
     * other threads.
     */
    private volatile BreadcrumbSource delegate;
    /**
     * Guarded by the object lock in both addListener and onConnectorAvailable; handlers collected
     * here are replayed once into the new breadcrumb source.
     */
    private final List<BreadcrumbHandler> pendingListeners;
    /**
     * Volatile because forwardEvent reads it without taking the lock, yet it is replaced inside
     * onConnectorAvailable.
     */
    private volatile AnalyticsEventLogger logger;

    public AnalyticsBridge(Deferred<AnalyticsConnector> connectorProvider) {
         // Starts with placeholder implementations, which stay in use until a connector registers
         // successfully.
         this(connectorProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());

    }
    public AnalyticsBridge(
            Deferred<AnalyticsConnector> connectorProvider,
            BreadcrumbSource delegate,
            AnalyticsEventLogger logger) {
        this.connectorProvider = connectorProvider;
        this.delegate = delegate;
        this.pendingListeners = new ArrayList<>();
        this.logger = logger;

        // All fields are assigned before subscribing, because the availability callback reads
        // pendingListeners, delegate and logger.
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.connectorProvider.whenAvailable(connectorHandle -> onConnectorAvailable(connectorHandle));


    }

    private void forwardEvent(String name, Bundle params) {
        // The logger is read fresh on each call, so events logged after the swap reach the
        // blocking logger.
        this.logger.logEvent(name, params);

    }

    private void addListener(BreadcrumbHandler toBeAdded) {
        // The lock makes the disabled-check and add atomic with respect to the swap, so a handler
        // cannot be queued after the replay loop has already run.
        synchronized (this) {
            if (this.delegate instanceof DisabledBreadcrumbSource) {
                // While the connector is absent, the handler is both queued here and passed to the
                // disabled source below; after the swap, it goes only to the new source.
                this.pendingListeners.add(toBeAdded);

            }
            this.delegate.registerBreadcrumbHandler(toBeAdded);

        }
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> connectorHandle) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        // The adapter and listener are built before registration, because registration needs the
        // listener instance.
        AnalyticsConnector connector = (AnalyticsConnector)connectorHandle.get();
        CrashlyticsOriginAnalyticsEventLogger connectorAdapter = new CrashlyticsOriginAnalyticsEventLogger(connector);
        AnalyticsListenerImpl concreteListener = new AnalyticsListenerImpl();
        // A null handle means both origins refused the listener; in that case delegate and logger
        // keep their placeholders.
        if (registerCrashlyticsListener(connector, concreteListener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsListener breadcrumbHandler = new BreadcrumbAnalyticsListener();
            // Wraps the origin-tagging adapter with a 500 millisecond timeout; this becomes the
            // logger for all later forwardEvent calls.
            BlockingAnalyticsEventLogger timeoutHandler = new BlockingAnalyticsEventLogger(connectorAdapter, 500, TimeUnit.MILLISECONDS);
            // The replay and both field swaps happen under one lock, so addListener sees either
            // the old disabled delegate or the fully populated new one.
            synchronized (this) {
                Iterator iterator = this.pendingListeners.iterator();

                while (iterator.hasNext()) {
                    BreadcrumbHandler listener = (BreadcrumbHandler)iterator.next();
                    breadcrumbHandler.registerBreadcrumbHandler(listener);
                }

                // Wires routing so that events whose origin is "clx" go to the blocking logger and
                // all others go to the breadcrumb listener.
                concreteListener.setDefaultDelegate(breadcrumbHandler);
                concreteListener.setClxDelegate(timeoutHandler);
                this.delegate = breadcrumbHandler;
                this.logger = timeoutHandler;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }

    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector, AnalyticsListenerImpl concreteListener) {
        // Tries the "clx" origin first and falls back to "crash". The method returns null only
        // when both registrations return null.
        AnalyticsConnector.AnalyticsConnectorHandle registration = connector.registerAnalyticsConnectorListener("clx", concreteListener);
        if (registration == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerAnalyticsConnectorListener("crash", concreteListener);
            if (registration != null) {
                Logger.getLogger().w("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    public AnalyticsEventLogger getLogEventHandler() {
        // The method references capture this bridge, so the returned objects follow the later
        // field swaps.
        return this::forwardEvent;
    }

    public BreadcrumbSource getListenerHandler() {
        return this::addListener;
    }

}
