package firebase;

import android.app.ActivityThread;
import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for Google Analytics for Firebase's analytics connector (a Robolectric shadow of
 * AnalyticsConnectorImpl.getInstance()), which on a device hands every logged analytics event to
 * the listeners that other Firebase SDKs registered (the app's AnalyticsBridge registers one for
 * the "clx" origin, else "crash"). One listener per origin; each logged event reaches every
 * registered listener as a message holding "name" and "params", the params carrying the logging
 * origin under "_o". Delivery is on the caller's thread. The connector lives as long as the app's
 * process: each Application that Robolectric starts gets a fresh one.
 */
@Implements(AnalyticsConnectorImpl.class)
public class AnalyticsConnectorStandIn {
    /** Message code of a logged event; the app's listener only logs it. */
    public static final int EVENT_LOGGED = 2;

    private static Object process;
    private static Connector connector;

    @Implementation
    protected static synchronized AnalyticsConnector getInstance() {
        Object current = ActivityThread.currentApplication();
        if (connector == null || current != process) {
            connector = new Connector();
            process = current;
        }
        return connector;
    }

    static final class Connector implements AnalyticsConnector {
        final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            synchronized (listeners) {
                if (origin == null || listener == null || listeners.containsKey(origin)) {
                    return null;
                }
                listeners.put(origin, listener);
            }
            return new AnalyticsConnectorHandle() {
                @Override
                public void unregister() {
                    synchronized (listeners) {
                        listeners.remove(origin, listener);
                    }
                }

                @Override
                public void registerEventNames(Set<String> eventNames) {
                    throw new UnsupportedOperationException("not used by the app");
                }

                @Override
                public void unregisterEventNames() {
                    throw new UnsupportedOperationException("not used by the app");
                }
            };
        }

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            Bundle eventParams = params == null ? new Bundle() : new Bundle(params);
            eventParams.putString("_o", origin);
            List<AnalyticsConnectorListener> targets;
            synchronized (listeners) {
                targets = new ArrayList<>(listeners.values());
            }
            for (AnalyticsConnectorListener listener : targets) {
                Bundle message = new Bundle();
                message.putString("name", name);
                message.putBundle("params", new Bundle(eventParams));
                listener.onMessageTriggered(EVENT_LOGGED, message);
            }
        }

        @Override
        public void setUserProperty(String origin, String name, Object value) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public Map<String, Object> getUserProperties(boolean includeInternal) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void setConditionalUserProperty(ConditionalUserProperty property) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public int getMaxUserProperties(String origin) {
            throw new UnsupportedOperationException("not used by the app");
        }
    }
}
