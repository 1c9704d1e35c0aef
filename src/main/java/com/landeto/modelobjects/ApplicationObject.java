/*
 * Holds application settings such as keep-alive, auto-update, logging and notification values.
 * They are passed once to the constructor and read back through getters. toString prints every
 * value through those getters.
 */
package com.landeto.modelobjects;

public class ApplicationObject {

    private final int keepAliveIntSeconds;
    private final int autoUpdateInterval;
    private final int reactivateWebSecurityMinutes;
    private final int logLevel;
    private final boolean enableVerboseLog;
    private final int logFileSize;
    private final int logInterval;
    private final boolean enableClientNotification;
    private final boolean enableNotificationForZPAReauth;
    private int logMode;

    /**
     * The parameter order differs from the field order: logMode comes fourth, before logLevel, and
     * the run of int parameters is easy to swap without a compile error. enableClientNotification
     * arrives as an int.
     */
    public ApplicationObject(int keepAliveIntSeconds, int autoUpdateInterval, int reactivateWebSecurityMinutes, int logMode, int logLevel, boolean enableVerboseLog, int logFileSize, int logInterval, int enableClientNotification, boolean enableNotificationForZPAReauth) {
        this.keepAliveIntSeconds = keepAliveIntSeconds;
        this.autoUpdateInterval = autoUpdateInterval;
        this.reactivateWebSecurityMinutes = reactivateWebSecurityMinutes;
        this.logMode = logMode;
        this.logLevel = logLevel;
        this.enableVerboseLog = enableVerboseLog;
        this.logFileSize = logFileSize;
        this.logInterval = logInterval;
        // Only exactly 1 maps to true; 0, 2 and -1 all give false.
        this.enableClientNotification = (enableClientNotification == 1);
        this.enableNotificationForZPAReauth = enableNotificationForZPAReauth;
    }

    public int getAutoUpdateInterval() {
        return autoUpdateInterval;
    }

    public int getKeepAliveIntSeconds() {
        return keepAliveIntSeconds;
    }

    public int getLogFileSize() {
        return logFileSize;
    }

    public int getLogInterval() {
        return logInterval;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getLogMode() {
        return logMode;
    }

    public int getReactivateWebSecurityMinutes() {
        return reactivateWebSecurityMinutes;
    }

    public boolean isEnableClientNotification() {
        return enableClientNotification;
    }

    public boolean isEnableVerboseLog() {
        return enableVerboseLog;
    }

    public boolean isEnableNotificationForZPAReauth() {
        return enableNotificationForZPAReauth;
    }

    @Override
    public String toString() {
        // Each value is read through its getter, so the log matches what callers see.
        return "keepAliveIntSeconds : " + getKeepAliveIntSeconds() +
                ", autoUpdateInterval : " + getAutoUpdateInterval() +
                ", reactivateWebSecurityMinutes : " + getReactivateWebSecurityMinutes() +
                ", logMode : " + getLogMode() +
                ", logLevel : " + getLogLevel() +
                ", enableVerboseLog : " + isEnableVerboseLog() +
                ", logFileSize : " + getLogFileSize() +
                ", logInterval : " + getLogInterval() +
                ", enableClientNotification : " + isEnableClientNotification() +
                ", enableNotificationForZPAReauth : " + isEnableNotificationForZPAReauth();
    }
}
