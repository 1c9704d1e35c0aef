/*
 * Switches an app component on or off through the PackageManager and skips the write when the
 * component already has the wanted state. The current setting is read first, and a DEFAULT setting
 * counts as disabled, so enabling such a component always writes ENABLED. Each outcome is logged.
 */
package app.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

public class ComponentEnabler {
    private static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    private static int getComponentEnabledSetting2(Context context, String className) {
        return context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, className));
    }

    private static boolean isEnabledState(int state, boolean defaultEnabled) {
        // DEFAULT maps to the caller's fallback; any other value except ENABLED, such as DISABLED
        // or DISABLED_USER, counts as off.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return defaultEnabled;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            boolean isEnabledState = isEnabledState(
                    getComponentEnabledSetting2(context, cls.getName()), false);
            if (enabled == isEnabledState) {
                Logger.get().debug(TAG, "Skipping component enablement for " + cls.getName());
                return;
            }
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, cls.getName()),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Logger logger = Logger.get();
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append(cls.getName());
            sb.append(" ");
            sb.append(enabled ? "enabled" : "disabled");
            logger.debug(tag, sb.toString());
        } catch (Exception e) {
            Logger logger = Logger.get();
            String tag = TAG;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(cls.getName());
            sb2.append("could not be ");
            sb2.append(enabled ? "enabled" : "disabled");
            logger.error(tag, sb2.toString(), e);
        }
    }
}
