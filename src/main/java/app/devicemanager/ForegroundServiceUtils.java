/*
 * Reports whether an object is a ForegroundServiceStartNotAllowedException; any other object,
 * including null, yields false.
 */
package app.devicemanager;

import android.app.ForegroundServiceStartNotAllowedException;

public final class ForegroundServiceUtils {
    public static boolean isForegroundServiceStartNotAllowed(Object o) {
        return o instanceof ForegroundServiceStartNotAllowedException;
    }
}
