package initializer;

import android.content.Context;

import app.receiver.AppInstallReceiver;
import app.receiver.DeviceStateReceiver;
import app.receiver.RestrictionsReceiver;

import com.landeto.Logger.ZLogger;

/**
 * Registers the receivers that the app keeps at run time: package installs, device state (screen
 * on, user present, idle mode) and managed-configuration changes. Application.onCreate runs it, and
 * so does AppReplaceReceiver for a process started by an update; the registration happens once per
 * application instance.
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";

    private static Context initializedFor;

    public AppInitializer(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (AppInitializer.class) {
            if (initializedFor == appContext) {
                return;
            }
            initializedFor = appContext;
        }
        ZLogger.d(TAG, "Registering runtime receivers");
        new RestrictionsReceiver(appContext);
        AppInstallReceiver.register();
        DeviceStateReceiver.register();
    }
}
