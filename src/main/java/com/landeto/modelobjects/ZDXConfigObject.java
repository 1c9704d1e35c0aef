package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Immutable configuration whose field names on the wire come from SerializedKey. Every field is
 * final and public, so it is set once here and read directly.
 */
public class ZDXConfigObject {
    @SerializedKey("upmCloudName") public final String upmCloudName;
    /**
     * The array reference is stored as passed and not copied, so later changes the caller makes to
     * it show through this object.
     */
    @SerializedKey("externalProxyList") public final String[] externalProxyList;
    @SerializedKey("ziaEnabled") public final boolean ziaEnabled;
    @SerializedKey("zpaEnabled") public final boolean zpaEnabled;
    @SerializedKey("upmEnabled") public final boolean upmEnabled;
    @SerializedKey("zpnTurnedOff") public final boolean zpnTurnedOff;
    @SerializedKey("ziaTurnedOff") public final boolean ziaTurnedOff;
    @SerializedKey("upmTurnedOff") public final boolean upmTurnedOff;
    @SerializedKey("loginName") public final String loginName;
    @SerializedKey("cloudName") public final String cloudName;
    /**
     * The org id is an int while the user id and the listening port below are Strings. The types
     * must stay as they are so the serialized values keep the same shape.
     */
    @SerializedKey("orgId") public final int orgId;
    @SerializedKey("userId") public final String userId;
    @SerializedKey("deviceId") public final String deviceId;
    @SerializedKey("digestUsername") public final String digestUsername;
    @SerializedKey("digestPassword") public final String digestPassword;
    @SerializedKey("logSizeLimitInMB") public final int logSizeLimitInMB;
    @SerializedKey("tcpProxyListeningPort") public final String tcpProxyListeningPort;
    @SerializedKey("upmProtocolVersionZApp") public final String upmProtocolVersionZApp;
    @SerializedKey("logMode") public final int logMode;
    /**
     * Stored as an int even though the constructor takes a boolean. The serialized value is 1 or
     * 0, never true or false.
     */
    @SerializedKey("enableFips") public final int enableFips;
    @SerializedKey("appVersion") public final String appVersion;
    @SerializedKey("geoLatitude") public final String geoLatitude;
    @SerializedKey("geoLongitude") public final String geoLongitude;
    @SerializedKey("collectUserInfo") public final boolean collectUserInfo;
    @SerializedKey("collectMachineInfo") public final boolean collectMachineInfo;
    /**
     * This and digestPassword are held in clear text. The class has no toString that masks them.
     */
    @SerializedKey("passphrase") public final String passphrase;
    @SerializedKey("hostName") public final String hostName;
    @SerializedKey("gpuInfo") public final String gpuInfo;
    @SerializedKey("hardwareSN") public final String hardwareSN;
    @SerializedKey("userAgent") public final String userAgent;

    /**
     * Thirty positional parameters, many of them String or boolean next to each other. A swapped
     * pair still compiles, so callers must follow this exact order.
     */
    public ZDXConfigObject(String upmCloudName, String[] externalProxyList, boolean ziaEnabled, boolean zpaEnabled, boolean upmEnabled, boolean zpnTurnedOff, boolean ziaTurnedOff, boolean upmTurnedOff, String loginName, String cloudName, int orgId, String userId, String deviceId, String digestUsername, String digestPassword, int logSizeLimitInMB, String tcpProxyListeningPort, String upmProtocolVersionZApp, int logMode, boolean enableFips, String appVersion, String geoLatitude, String geoLongitude, boolean collectUserInfo, boolean collectMachineInfo, String passphrase, String hostName, String gpuInfo, String hardwareSN, String userAgent) {
        this.upmCloudName = upmCloudName;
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
        // Converts the flag to its int form: true gives 1 and false gives 0.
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
