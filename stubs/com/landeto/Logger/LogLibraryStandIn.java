package com.landeto.Logger;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for the native log library (loglibrary) behind com.landeto.Logger.ZLogger (a
 * Robolectric shadow of its natives). init names the log file: "<prefix>.log" in the given
 * folder. Each line is written there with its time, level and tag while the file is open; a file
 * that grows past the size set by setMaxLogSize (in MB) is moved to "<prefix>.log.1" and started
 * again. Every line also goes to android.util.Log at its level.
 */
@Implements(ZLogger.class)
public class LogLibraryStandIn {
    private static final int CHUNK = 4000;

    private static File logFile;
    private static long maxSizeBytes = 0;

    /** The native library is not on this host: its load is skipped, the natives below stand in. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static synchronized void reset() {
        logFile = null;
        maxSizeBytes = 0;
    }

    @Implementation
    protected static synchronized void init(String prefix, String logLocation) {
        File dir = new File(logLocation);
        dir.mkdirs();
        logFile = new File(dir, prefix + ".log");
    }

    @Implementation
    protected static synchronized boolean isOpen() {
        return logFile != null;
    }

    @Implementation
    protected static synchronized void setMaxLogSize(long maxSize) {
        maxSizeBytes = maxSize * 1024 * 1024;
    }

    @Implementation
    protected static void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    @Implementation
    protected static void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    @Implementation
    protected static void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    @Implementation
    protected static void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    @Implementation
    protected static void v(String tag, String msg) {
        write(Log.VERBOSE, "V", tag, msg);
    }

    /** Writes a long text in pieces at debug level; the second argument is its length. */
    @Implementation
    protected static void printLengthyLog(String msg, int length) {
        writeChunks(Log.DEBUG, "D", msg, length);
    }

    /** Writes a long text in pieces at info level; the second argument is its length. */
    @Implementation
    protected static void printLengthyLogInfo(String msg, int length) {
        writeChunks(Log.INFO, "I", msg, length);
    }

    private static void writeChunks(int priority, String level, String msg, int length) {
        if (msg == null) {
            return;
        }
        int end = Math.min(length, msg.length());
        for (int start = 0; start < end; start += CHUNK) {
            write(priority, level, "ZLogger", msg.substring(start, Math.min(end, start + CHUNK)));
        }
    }

    private static synchronized void write(int priority, String level, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        if (logFile == null) {
            return;
        }
        if (maxSizeBytes > 0 && logFile.length() > maxSizeBytes) {
            File old = new File(logFile.getPath() + ".1");
            old.delete();
            logFile.renameTo(old);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // A line that can't be written is dropped.
        }
    }
}
