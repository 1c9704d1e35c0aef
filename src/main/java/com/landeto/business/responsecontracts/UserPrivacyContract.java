package com.landeto.business.responsecontracts;

import q3.c_2;

/**
 * All four privacy flags are strings rather than booleans. toString prints every one, and a null
 * prints as "null".
 */
public class UserPrivacyContract {

    @c_2("collectUserInfo")
    public String collectUserInfo;
    @c_2("enablePacketCapture")
    public String enablePacketCapture;
    @c_2("disableCrashlytics")
    public String disableCrashlytics;
    @c_2("collectMachineHostname")
    public String collectMachineHostname;

    @Override
    public String toString() {
        return "collectUserInfo : " + collectUserInfo +
                ", enablePacketCapture : " + enablePacketCapture +
                ", disableCrashlytics : " + disableCrashlytics +
                ", collectMachineHostname : " + collectMachineHostname;
    }
}
