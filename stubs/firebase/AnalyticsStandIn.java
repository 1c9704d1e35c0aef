package firebase;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Google Analytics for Firebase service (a Robolectric shadow of
 * FirebaseAnalytics): getInstance, setUserId and logEvent, the members the app calls. Nothing is
 * sent anywhere: event names and the user id are kept in memory, and each logged event is handed,
 * as an event of the "app" origin, to the listeners of the analytics connector stand-in, as the
 * service does on a device. The state lives as long as the app's process: each Application that
 * Robolectric starts gets a fresh one.
 */
@Implements(FirebaseAnalytics.class)
public class AnalyticsStandIn {
    private static Object process;
    private static FirebaseAnalytics instance;
    private static final List<String> events = new ArrayList<>();
    private static String userId;

    private static void forCurrentProcess() {
        Object current = ActivityThread.currentApplication();
        if (current != process) {
            process = current;
            instance = null;
            events.clear();
            userId = null;
        }
    }

    /** Names of the events logged so far, oldest first. */
    public static synchronized List<String> loggedEvents() {
        forCurrentProcess();
        return new ArrayList<>(events);
    }

    public static synchronized String userId() {
        forCurrentProcess();
        return userId;
    }

    @Implementation
    protected static synchronized FirebaseAnalytics getInstance(Context context) {
        forCurrentProcess();
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseAnalytics.class);
        }
        return instance;
    }

    @Implementation
    protected void setUserId(String id) {
        synchronized (AnalyticsStandIn.class) {
            forCurrentProcess();
            userId = id;
        }
    }

    @Implementation
    protected void logEvent(String name, Bundle params) {
        synchronized (AnalyticsStandIn.class) {
            forCurrentProcess();
            events.add(name);
        }
        AnalyticsConnectorStandIn.getInstance().logEvent("app", name, params);
    }
}
