/*
 * Receives raw messages from the analytics connector, pulls out the event name and its parameter
 * bundle, and routes each event by its "_o" origin value to one of two delegates that the bridge
 * installs. Events that arrive before a delegate is set are dropped.
 */
package analytics.bridge;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import app.analytics.FirebaseEventListener;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import android.os.Bundle;

import java.util.Locale;

class AnalyticsListenerImpl implements AnalyticsConnector.AnalyticsConnectorListener {
    private FirebaseEventListener defaultDelegate;
    private AnalyticsEventReceiver clxDelegate;

    private static void dispatchEvent(AnalyticsEventReceiver delegate, String name, Bundle params) {
        // A null delegate means the setters have not run yet, so the event is silently discarded.
        if (delegate != null) {
            delegate.onEvent(name, params);
        }

    }

    private void routeEvent(String name, Bundle params) {
        // Routes by origin. For example, params with "_o" set to "clx" go to clxDelegate. A
        // missing "_o" yields null, and "clx".equals(null) is false, so the event goes to
        // defaultDelegate.
        AnalyticsEventReceiver delegate = "clx".equals(params.getString("_o")) ? this.clxDelegate : this.defaultDelegate;
        dispatchEvent(delegate, name, params);
    }

    @Override
    public void onMessageTriggered(int messageCode, Bundle params) {
        Logger.getLogger().v(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageCode, params));
        // Messages with null extras or with no "name" are ignored.
        if (params != null) {
            String name;
            if ((name = params.getString("name")) != null) {
                Bundle message = params.getBundle("params");
                // A missing "params" bundle is replaced with an empty one, so routeEvent can call
                // getString on it without a null check.
                if (message == null) {
                    message = new Bundle();
                }

                this.routeEvent(name, message);
            }

        }
    }

    public void setDefaultDelegate(FirebaseEventListener defaultDelegate) {
        this.defaultDelegate = defaultDelegate;
    }

    public void setClxDelegate(AnalyticsEventReceiver clxDelegate) {
        this.clxDelegate = clxDelegate;
    }
}
