package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessUtils {
    private static final String TAG;

    static {
        String tagWithPrefix = Logger.tagWithPrefix("ProcessUtils");
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"ProcessUtils\")");
        TAG = tagWithPrefix;
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static final String getProcessName(Context context) {
        return ProcessNameProvider.instance.getProcessName();
    }

    /**
     * True when the current process name equals the configuration's default process name, or, when that is
     * null or empty, the application's process name.
     */
    public static final boolean isCurrentProcess(Context context, Configuration configuration) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        String processName = getProcessName(context);
        CharSequence defaultProcessName = configuration.getDefaultProcessName();
        // Without a configured process name, the application's main process is the expected one.
        if (defaultProcessName == null || defaultProcessName.length() == 0) {
            return Intrinsics.areEqual(processName, context.getApplicationInfo().processName);
        }
        return Intrinsics.areEqual(processName, configuration.getDefaultProcessName());
    }
}
