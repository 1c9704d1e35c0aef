package analytics.bridge;

import app.connector.AnalyticsConnector;

import app.breadcrumbs.AnalyticsListener;
import app.breadcrumbs.ListenerHandler;
import app.breadcrumbs.PendingListenerHandler;

import app.analytics.AnalyticsConnectorAdapter;
import app.analytics.AnalyticsEventHandler;
import app.analytics.BreadcrumbAnalyticsListener;
import app.analytics.DefaultAnalyticsLogger;
import app.analytics.TimeoutAnalyticsLogger;

import app.logging.AnalyticsLog;

import android.os.Bundle;

import app.deferred.ConnectorHandle;
import app.deferred.ConnectorProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects listeners and events before the analytics connector exists. Once it becomes available,
 * the delegate and logger are swapped for connector-backed ones.
 */
public class AnalyticsBridge {
    private final ConnectorProvider<AnalyticsConnector> connectorProvider;
    /**
     * Volatile because onConnectorAvailable replaces it from the provider callback, while the
     * handlers read it outside that code.
     */
    private volatile ListenerHandler delegate;
    private final List<AnalyticsListener> pendingListeners;
    /**
     * Read by forwardEvent without a lock, so volatile makes the swapped-in logger visible.
     */
    private volatile AnalyticsEventHandler logger;

    public AnalyticsBridge(ConnectorProvider<AnalyticsConnector> connectorProvider) {
         this(connectorProvider, new PendingListenerHandler(), new DefaultAnalyticsLogger());

    }
    public AnalyticsBridge(
            ConnectorProvider<AnalyticsConnector> connectorProvider,
            ListenerHandler delegate,
            AnalyticsEventHandler logger) {
        this.connectorProvider = connectorProvider;
        this.delegate = delegate;
        this.pendingListeners = new ArrayList<>();
        this.logger = logger;

        // Subscribes last, after every field is assigned, so a callback that runs immediately sees
        // a fully built bridge.
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.connectorProvider.whenAvailable(connectorHandle -> onConnectorAvailable(connectorHandle));


    }

    private void forwardEvent(String name, Bundle params) {
        this.logger.logEvent(name, params);

    }

    private void addListener(AnalyticsListener toBeAdded) {
        synchronized (this) {
            // While the initial pending handler is in place, the listener is also remembered so it
            // can be replayed onto the breadcrumb handler later. In both cases it is registered on
            // the current delegate.
            if (this.delegate instanceof PendingListenerHandler) {
                this.pendingListeners.add(toBeAdded);

            }
            this.delegate.register(toBeAdded);

        }
    }

    private void onConnectorAvailable(ConnectorHandle connectorHandle) {
        AnalyticsLog.getInstance().debug("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector)connectorHandle.get();
        AnalyticsConnectorAdapter connectorAdapter = new AnalyticsConnectorAdapter(connector);
        AnalyticsListenerImpl concreteListener = new AnalyticsListenerImpl();
        // If neither origin registers, delegate and logger stay unchanged and listeners keep
        // accumulating in pendingListeners.
        if (registerCrashlyticsListener(connector, concreteListener) != null) {
            AnalyticsLog.getInstance().debug("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsListener breadcrumbHandler = new BreadcrumbAnalyticsListener();
            TimeoutAnalyticsLogger timeoutHandler = new TimeoutAnalyticsLogger(connectorAdapter, 500, TimeUnit.MILLISECONDS);
            // Same monitor as addListener, so a listener added during the swap lands either in the
            // list before the replay or on the new delegate.
            synchronized (this) {
                Iterator iterator = this.pendingListeners.iterator();

                while (iterator.hasNext()) {
                    AnalyticsListener listener = (AnalyticsListener)iterator.next();
                    breadcrumbHandler.register(listener);
                }

                concreteListener.setDefaultDelegate(breadcrumbHandler);
                concreteListener.setClxDelegate(timeoutHandler);
                this.delegate = breadcrumbHandler;
                this.logger = timeoutHandler;
            }
        } else {
            AnalyticsLog.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }

    }

    private static AnalyticsConnector.ListenerRegistration registerCrashlyticsListener(AnalyticsConnector connector, AnalyticsListenerImpl concreteListener) {
        // Tries the "clx" origin first and falls back to "crash". Returns null only when both are
        // refused.
        AnalyticsConnector.ListenerRegistration registration = connector.registerListener("clx", concreteListener);
        if (registration == null) {
            AnalyticsLog.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerListener("crash", concreteListener);
            if (registration != null) {
                AnalyticsLog.getInstance().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    public AnalyticsEventHandler getLogEventHandler() {
        // Method references read the fields on every call, so handlers handed out early follow the
        // later swap.
        return this::forwardEvent;
    }

    public ListenerHandler getListenerHandler() {
        return this::addListener;
    }

}
