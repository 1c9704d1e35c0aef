package com.landeto.modelobjects;

/**
 * Immutable set of privacy flags fixed at construction. The getters return them unchanged.
 */
public class UserPrivacyObject {

    /**
     * Flag for whether we should collect user info
     */
    private final boolean collectUserInfo;

    /**
     * Flag for whether we should enable packet capture
     */
    private final boolean enablePacketCapture;

    /**
     * Flag for whether we should disable crashlytics
     */
    private final boolean disableCrashlytics;

    /**
     * Flag for whether we should collect the machine hostname
     */
    private final boolean collectMachineHostname;

    /**
     * All four arguments are booleans in a fixed order, so swapping two of them still compiles and
     * silently flips a setting.
     */
    public UserPrivacyObject(boolean collectUserInfo, boolean enablePacketCapture, boolean disableCrashlytics, boolean collectMachineHostname) {
        this.collectUserInfo = collectUserInfo;
        this.enablePacketCapture = enablePacketCapture;
        this.disableCrashlytics = disableCrashlytics;
        this.collectMachineHostname = collectMachineHostname;
    }

    public boolean isCollectMachineHostname() {
        return collectMachineHostname;
    }

    public boolean isCollectUserInfo() {
        return collectUserInfo;
    }

    public boolean isDisableCrashlytics() {
        return disableCrashlytics;
    }

    public boolean isEnablePacketCapture() {
        return enablePacketCapture;
    }

    /**
     * Built through the getters, so a getter that later adds logic is reflected in the log output.
     */
    @Override
    public String toString() {
        return "collectUserInfo : " + isCollectUserInfo() +
                ", enablePacketCapture : " + isEnablePacketCapture() +
                ", disableCrashlytics : " + isDisableCrashlytics() +
                ", collectMachineHostname : " +isCollectMachineHostname();
    }
}
