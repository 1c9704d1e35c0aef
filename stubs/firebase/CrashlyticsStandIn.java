package firebase;

import android.app.ActivityThread;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Firebase Crashlytics service (a Robolectric shadow of FirebaseCrashlytics),
 * which needs a FirebaseApp set up from google-services values that the build doesn't have:
 * getInstance, log, recordException, setUserId and setCrashlyticsCollectionEnabled, the members
 * the app calls. Nothing is sent anywhere: what the app reports is kept in memory for as long as
 * the app's process lives; each Application that Robolectric starts gets a fresh state.
 */
@Implements(FirebaseCrashlytics.class)
public class CrashlyticsStandIn {
    private static Object process;
    private static FirebaseCrashlytics instance;
    private static final List<String> logLines = new ArrayList<>();
    private static final List<Throwable> recorded = new ArrayList<>();
    private static String userId;
    private static Boolean collectionEnabled;

    private static void forCurrentProcess() {
        Object current = ActivityThread.currentApplication();
        if (current != process) {
            process = current;
            instance = null;
            logLines.clear();
            recorded.clear();
            userId = null;
            collectionEnabled = null;
        }
    }

    /** The lines logged so far, oldest first. */
    public static synchronized List<String> logLines() {
        forCurrentProcess();
        return new ArrayList<>(logLines);
    }

    public static synchronized List<Throwable> recordedExceptions() {
        forCurrentProcess();
        return new ArrayList<>(recorded);
    }

    public static synchronized Boolean collectionEnabled() {
        forCurrentProcess();
        return collectionEnabled;
    }

    @Implementation
    protected static synchronized FirebaseCrashlytics getInstance() {
        forCurrentProcess();
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }
        return instance;
    }

    @Implementation
    protected void log(String message) {
        synchronized (CrashlyticsStandIn.class) {
            forCurrentProcess();
            logLines.add(message);
        }
    }

    @Implementation
    protected void recordException(Throwable throwable) {
        synchronized (CrashlyticsStandIn.class) {
            forCurrentProcess();
            recorded.add(throwable);
        }
    }

    @Implementation
    protected void setUserId(String id) {
        synchronized (CrashlyticsStandIn.class) {
            forCurrentProcess();
            userId = id;
        }
    }

    @Implementation
    protected void setCrashlyticsCollectionEnabled(boolean enabled) {
        synchronized (CrashlyticsStandIn.class) {
            forCurrentProcess();
            collectionEnabled = enabled;
        }
    }
}
