/*
 * Bundles a ZDX configuration as one immutable object: every field is public final, set once by
 * the single constructor, and named for JSON by its @SerializedName key for Gson serialization.
 * The constructor copies its thirty arguments straight into the fields in declaration order, with
 * one conversion for enableFips. Nothing is validated or defaulted, so null strings and null
 * arrays pass through as given.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXConfigObject {
    @SerializedName("upmCloudName") public final String upmCloudName;
    @SerializedName("externalProxyList") public final String[] externalProxyList;
    @SerializedName("ziaEnabled") public final boolean ziaEnabled;
    @SerializedName("zpaEnabled") public final boolean zpaEnabled;
    @SerializedName("upmEnabled") public final boolean upmEnabled;
    /**
     * The turned-off flags are independent of the enabled flags above; the constructor sets each
     * of them without relating one to another.
     */
    @SerializedName("zpnTurnedOff") public final boolean zpnTurnedOff;
    @SerializedName("ziaTurnedOff") public final boolean ziaTurnedOff;
    @SerializedName("upmTurnedOff") public final boolean upmTurnedOff;
    @SerializedName("loginName") public final String loginName;
    @SerializedName("cloudName") public final String cloudName;
    /**
     * orgId is an int while userId, deviceId and tcpProxyListeningPort are strings, so each
     * serializes with its own JSON type.
     */
    @SerializedName("orgId") public final int orgId;
    @SerializedName("userId") public final String userId;
    @SerializedName("deviceId") public final String deviceId;
    @SerializedName("digestUsername") public final String digestUsername;
    @SerializedName("digestPassword") public final String digestPassword;
    @SerializedName("logSizeLimitInMB") public final int logSizeLimitInMB;
    @SerializedName("tcpProxyListeningPort") public final String tcpProxyListeningPort;
    @SerializedName("upmProtocolVersionZApp") public final String upmProtocolVersionZApp;
    @SerializedName("logMode") public final int logMode;
    @SerializedName("enableFips") public final int enableFips;
    @SerializedName("appVersion") public final String appVersion;
    @SerializedName("geoLatitude") public final String geoLatitude;
    @SerializedName("geoLongitude") public final String geoLongitude;
    @SerializedName("collectUserInfo") public final boolean collectUserInfo;
    @SerializedName("collectMachineInfo") public final boolean collectMachineInfo;
    @SerializedName("passphrase") public final String passphrase;
    @SerializedName("hostName") public final String hostName;
    @SerializedName("gpuInfo") public final String gpuInfo;
    @SerializedName("hardwareSN") public final String hardwareSN;
    @SerializedName("userAgent") public final String userAgent;

    /**
     * Arguments are positional and include runs of same-typed values, such as six booleans in a
     * row and several adjacent strings, so swapping two of them compiles without error and
     * silently moves a value into the wrong key.
     */
    public ZDXConfigObject(String upmCloudName, String[] externalProxyList, boolean ziaEnabled, boolean zpaEnabled, boolean upmEnabled, boolean zpnTurnedOff, boolean ziaTurnedOff, boolean upmTurnedOff, String loginName, String cloudName, int orgId, String userId, String deviceId, String digestUsername, String digestPassword, int logSizeLimitInMB, String tcpProxyListeningPort, String upmProtocolVersionZApp, int logMode, boolean enableFips, String appVersion, String geoLatitude, String geoLongitude, boolean collectUserInfo, boolean collectMachineInfo, String passphrase, String hostName, String gpuInfo, String hardwareSN, String userAgent) {
        this.upmCloudName = upmCloudName;
        // The caller's array is stored, not copied, and final fixes only the reference, so later
        // edits to its elements show up in this object.
        this.externalProxyList = externalProxyList;
        this.ziaEnabled = ziaEnabled;
        this.zpaEnabled = zpaEnabled;
        this.upmEnabled = upmEnabled;
        this.zpnTurnedOff = zpnTurnedOff;
        this.ziaTurnedOff = ziaTurnedOff;
        this.upmTurnedOff = upmTurnedOff;
        this.loginName = loginName;
        this.cloudName = cloudName;
        this.orgId = orgId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.digestUsername = digestUsername;
        this.digestPassword = digestPassword;
        this.logSizeLimitInMB = logSizeLimitInMB;
        this.tcpProxyListeningPort = tcpProxyListeningPort;
        this.upmProtocolVersionZApp = upmProtocolVersionZApp;
        this.logMode = logMode;
        // The boolean argument is stored as 1 for true and 0 for false, so the serialized
        // enableFips is a number, such as "enableFips":1, not a JSON boolean.
        this.enableFips = enableFips ? 1 : 0;
        this.appVersion = appVersion;
        this.geoLatitude = geoLatitude;
        this.geoLongitude = geoLongitude;
        this.collectUserInfo = collectUserInfo;
        this.collectMachineInfo = collectMachineInfo;
        this.passphrase = passphrase;
        this.hostName = hostName;
        this.gpuInfo = gpuInfo;
        this.hardwareSN = hardwareSN;
        this.userAgent = userAgent;
    }
}
