package app.analytics;

import android.os.Bundle;

/**
 * BreadcrumbAnalyticsListener implements this to turn each event into a breadcrumb.
 */
public interface FirebaseEventListener {
    /**
     * Reply to a Firebase Analytics event.
     *
     * @param eventName The event's name
     * @param params The event's parameters
     */
    void onEvent(String eventName, Bundle params);
}
