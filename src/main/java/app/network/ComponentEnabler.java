package app.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import x0.u_2;

public class ComponentEnabler {
    private static final String TAG = u_2.i("PackageManagerHelper");

    private static int getComponentEnabledSetting2(Context context, String className) {
        return context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, className));
    }

    /**
     * A component still in the default state reports defaultEnabled; otherwise only the explicit
     * enabled state counts as enabled.
     */
    private static boolean isEnabledState(int state, boolean defaultEnabled) {
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return defaultEnabled;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            // The default state counts as disabled here, so disabling a default-state component is
            // skipped while enabling it always writes.
            boolean isEnabledState = isEnabledState(
                    getComponentEnabledSetting2(context, cls.getName()), false);
            if (enabled == isEnabledState) {
                u_2.e().a(TAG, "Skipping component enablement for " + cls.getName());
                return;
            }
            // DONT_KILL_APP keeps the app process running after the change.
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, cls.getName()),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            u_2 logger = u_2.e();
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append(cls.getName());
            sb.append(" ");
            sb.append(enabled ? "enabled" : "disabled");
            logger.a(tag, sb.toString());
        } catch (Exception e) {
            u_2 logger = u_2.e();
            String tag = TAG;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(cls.getName());
            sb2.append("could not be ");
            sb2.append(enabled ? "enabled" : "disabled");
            logger.b(tag, sb2.toString(), e);
        }
    }
}
