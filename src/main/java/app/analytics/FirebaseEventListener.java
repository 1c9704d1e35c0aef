package app.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * BreadcrumbAnalyticsListener implements this to turn each event into a breadcrumb.
 */
public interface FirebaseEventListener extends AnalyticsEventReceiver {
    /**
     * Reply to a Firebase Analytics event.
     *
     * @param eventName The event's name
     * @param params The event's parameters
     */
    void onEvent(String eventName, Bundle params);
}
