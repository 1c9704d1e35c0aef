/*
 * Carries the proxy-side tunnel settings as immutable values with Gson-fixed JSON keys. These are
 * user and digest credentials, cloud and host names, the SME port, PAC URL, passphrase, local TCP
 * port and a device-trust result. toString prints the host, port and URL values, but shows only
 * HIDDEN or null for the user id, smcaId, both digest credentials and the passphrase.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelProxyObject {
    @SerializedName("deviceTrustResult")
    public final int deviceTrustResult;
    @SerializedName("digestPassword")
    public final String digestPassword;
    @SerializedName("digestUserName")
    public final String digestUserName;
    @SerializedName("maHostName")
    public final String maHostName;
    @SerializedName("msHostname")
    public final String msHostname;
    @SerializedName("passphrase")
    public final String passphrase;
    @SerializedName("pacUrl")
    public final String pacUrl;
    @SerializedName("smcaId")
    public final String smcaId;
    @SerializedName("smePort")
    public final int smePort;
    @SerializedName("tunnelTCPLocalPort")
    public final int tunnelTCPLocalPort;
    /**
     * Serialized under the key user_id, unlike the camel-case keys the other fields use.
     */
    @SerializedName("user_id")
    public final String userId;
    @SerializedName("ziaCloudName")
    public final String ziaCloudName;

    /**
     * Values are stored as passed with no checks, and the ports are plain ints with no range
     * validation.
     */
    public TunnelProxyObject(String userId, String smcaId, String digestUserName, String digestPassword, String ziaCloudName, String maHostName, String msHostname, int smePort, String pacUrl, String passphrase, int tunnelTCPLocalPort, int deviceTrustResult) {
        this.userId = userId;
        this.smcaId = smcaId;
        this.digestUserName = digestUserName;
        this.digestPassword = digestPassword;
        this.ziaCloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.msHostname = msHostname;
        this.smePort = smePort;
        this.pacUrl = pacUrl;
        this.passphrase = passphrase;
        this.tunnelTCPLocalPort = tunnelTCPLocalPort;
        this.deviceTrustResult = deviceTrustResult;
    }

    @Override
    public String toString() {
        return "userId : " + (this.userId != null ? "HIDDEN" : "null") + ", smcaId : " + (this.smcaId != null ? "HIDDEN" : "null") + ", digestUserName : " + (this.digestUserName != null ? "HIDDEN" : "null") + ", digestPassword : " + (this.digestPassword != null ? "HIDDEN" : "null") + ", ziaCloudName : " + this.ziaCloudName + ", maHostName : " + this.maHostName + ", msHostName : " + this.msHostname + ", smePort : " + this.smePort + ", pacUrl : " + this.pacUrl + ", passphrase : " + (this.passphrase != null ? "HIDDEN" : "null") + ", tunnelTCPLocalPort : " + this.tunnelTCPLocalPort + ", deviceTrustResult : " + this.deviceTrustResult;
    }
}
