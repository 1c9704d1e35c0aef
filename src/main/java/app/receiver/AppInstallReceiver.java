/*
 * Asks for a VPN configuration update when a new app is installed, a session is logged in, and the
 * proxy policy lists that app as one to bypass. One shared receiver instance is registered and
 * unregistered through the static methods, so unregister removes exactly what register added.
 * Updates of apps that are already installed are ignored.
 */
package app.receiver;

import app.appinfo.AppInfoProvider;

import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import java.util.Set;

/**
 * Receiver to handle PACKAGE_ADDED events.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "AppInstallReceiver";

    private static AppInstallReceiver instance = new AppInstallReceiver();

    /**
     * True only when the bypass set exists and contains the package, so a null set counts as not
     * listed.
     */
    private boolean isInProxyPolicy(String pkg) {
        Set<String> bypasses = AppInfoProvider.getInstance().getApplicationInfoObject().proxyPolicyObject.getAppsToBypass();
        return (bypasses != null && bypasses.contains(pkg));
    }

    public static void unregister() {
        ZLogger.d(TAG, "Unregistering app install receiver");
        Application.getInstance().unregisterReceiver(instance);
    }

    public static void register() {
        ZLogger.d(TAG, "Registering app install receiver");

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry the app as a "package:" URI, and a filter without this data
        // scheme would not match them.
        intentFilter.addDataScheme("package");
        // Android 13 and later require runtime registrations to state whether the receiver is
        // exported, so the flag is passed only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Application.getInstance().registerReceiver(instance, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            Application.getInstance().registerReceiver(instance, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.d(TAG,"onReceive");
        if(intent == null || intent.getAction() == null || intent.getData() == null) {
            return;
        }
        // For the data "package:com.example.app", the scheme-specific part is "com.example.app".
        final String pkgName = intent.getData().getSchemeSpecificPart();
        // EXTRA_REPLACING is true when an installed app is updated; those events fall through to
        // the else branch.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !isReplacing) {

            if (SessionPreferences.getInstance().isLogged()
                    && isInProxyPolicy(pkgName)) {
                ZLogger.d(TAG, "Updating VPN config");
                ServiceIntentManager.getInstance().updateVpnConfig();
            }
        }
        else {
            ZLogger.d(TAG,"Unknown intent action or existing app replaced");
        }
    }
}
