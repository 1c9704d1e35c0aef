/*
 * Routes logging through a native library that is loaded when the class initialises, so the first
 * use of any member loads loglibrary and throws UnsatisfiedLinkError if the library is absent.
 * Most members are native; the Java helpers only pick a native method by level or build a message,
 * such as appending Log.getStackTraceString output, before forwarding it.
 */
package com.landeto.Logger;

import app.constants.LogLevel;

import android.util.Log;

public class ZLogger {
    static {
        System.loadLibrary("loglibrary");
    }

    public static native void init(String level, String logLocation);

    public static native boolean isOpen();

    public static native void setMaxLogSize(long maxSize);

    /**
     * Forwards to e, w, i, d or v according to the level; a level outside those five falls to
     * default and the message is dropped.
     */
    public static void logAtLevel(String tag, String msg, LogLevel level) {
        switch (level) {
            case ERROR:
                e(tag, msg);
                break;
            case WARNING:
                w(tag, msg);
                break;
            case INFO:
                i(tag, msg);
                break;
            case DEBUG:
                d(tag, msg);
                break;
            case VERBOSE:
                v(tag, msg);
                break;
            default:
                break;
        }
    }

    public static void errorWithStackTrace(String tag, String msg, Throwable throwable) {
        // Example: msg "boom" produces ": boom : " followed by the stack trace text.
        e(tag, ": " + msg + " : " + Log.getStackTraceString(throwable));
    }

    public static native void e(String tag, String msg);

    public static void debugWithStackTrace(String tag, String msg, Throwable throwable) {
        // Unlike errorWithStackTrace, no separator is placed between msg and the trace.
        d(tag, ":" + msg + Log.getStackTraceString(throwable));
    }

    public static native void d(String tag, String msg);

    public static native void i(String tag, String msg);

    public static void logToast(String tag, String msg) {
        i(tag, "Toast message displayed : " + msg);
    }

    public static native void printLengthyLog(String tag, int logMode);

    public static native void printLengthyLogInfo(String tag, int level);

    public static native void v(String tag, String msg);

    public static native void w(String tag, String msg);
}
