package playupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the Play Store's in-app update service behind AppUpdateManagerFactory.create (a
 * Robolectric shadow). The app gets the update library's own FakeAppUpdateManager, one per run,
 * which answers that no update is available until a test sets one through manager(context)
 * (setUpdateAvailable, userAcceptsUpdate, downloadCompletes...).
 */
@Implements(AppUpdateManagerFactory.class)
public class AppUpdateStandIn {

    private static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return manager(context);
    }

    /** The update service the app sees; a test sets an available update on it. */
    public static synchronized FakeAppUpdateManager manager(Context context) {
        if (manager == null) {
            manager = new FakeAppUpdateManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return manager;
    }

    @Resetter
    public static synchronized void reset() {
        manager = null;
    }
}
