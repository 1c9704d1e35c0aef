package app.util;

import android.util.Log;

/**
 * Turns an exception into the text of its stack trace, for the log.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    public static String format(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
