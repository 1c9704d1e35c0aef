/*
 * Gson target for privacy switches. Each one is kept as a String, so callers compare the text
 * themselves rather than reading a parsed boolean.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class UserPrivacyContract {

    @SerializedName("collectUserInfo")
    public String collectUserInfo;
    @SerializedName("enablePacketCapture")
    public String enablePacketCapture;
    @SerializedName("disableCrashlytics")
    public String disableCrashlytics;
    @SerializedName("collectMachineHostname")
    public String collectMachineHostname;

    @Override
    public String toString() {
        // All four values are printed as received, and a missing key shows as null.
        return "collectUserInfo : " + collectUserInfo +
                ", enablePacketCapture : " + enablePacketCapture +
                ", disableCrashlytics : " + disableCrashlytics +
                ", collectMachineHostname : " + collectMachineHostname;
    }
}
