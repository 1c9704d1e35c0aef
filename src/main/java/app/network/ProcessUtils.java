package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;

import q4.l_2;
import x0.u_2;

public final class ProcessUtils {
    private static final String TAG;

    static {
        String tagWithPrefix = u_2.i("ProcessUtils");
        l_2.d(tagWithPrefix, "tagWithPrefix(\"ProcessUtils\")");
        TAG = tagWithPrefix;
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static final String getProcessName(Context context) {
        return ProcessNameProvider.instance.getProcessName();
    }

    /**
     * True when the current process name equals the configuration's c() value, or, when that is
     * null or empty, the application's process name.
     */
    public static final boolean isCurrentProcess(Context context, Configuration configuration) {
        l_2.e(context, "context");
        l_2.e(configuration, "configuration");
        String processName = getProcessName(context);
        CharSequence defaultProcessName = configuration.c();
        // Without a configured process name, the application's main process is the expected one.
        if (defaultProcessName == null || defaultProcessName.length() == 0) {
            return l_2.a(processName, context.getApplicationInfo().processName);
        }
        return l_2.a(processName, configuration.c());
    }
}
