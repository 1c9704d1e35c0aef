/*
 * Bundles the tunnel configuration into one Gson-annotated object. It holds on and off states for
 * the proxy and ZPN paths, captive-portal and QUIC handling, the nested proxy, ZPN, forwarding,
 * fail-open and DR objects, and identity and timing values. The constructor copies its arguments
 * and converts only the QUIC setting from int to boolean. The nested objects, the device-trust
 * result and the always-on VPN flag stay non-final, so they can be swapped after construction,
 * while the other settings are fixed. toString gives a one-line summary that masks the login name
 * and relies on the nested objects' own toString output.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelConfigurationObject {
    @SerializedName("captiveDetectionUrl")
    public final String captiveDetectionUrl;
    /**
     * Non-final, so it can be updated after construction. It is separate from the
     * deviceTrustResult in TunnelProxyObject, and nothing here keeps the two in step.
     */
    @SerializedName("deviceTrustResult")
    public int deviceTrustResult;
    @SerializedName("dropQuicTraffic")
    public final boolean dropQuicTraffic;
    @SerializedName("drPolicyObject")
    public DRPolicyObject drPolicyObject;
    @SerializedName("failOpenPolicyObject")
    public FailOpenPolicyObject failOpenPolicyObject;
    @SerializedName("forwardingProfileObject")
    public ForwardingProfileObject forwardingProfileObject;
    @SerializedName("isAlwaysOnVpn")
    public boolean isAlwaysOnVpn;
    @SerializedName("localCaptive")
    public final boolean localCaptive;
    @SerializedName("loginName")
    public final String loginName;
    @SerializedName("postureProfiles")
    public final String postureProfiles;
    @SerializedName("proxyEnabled")
    public final boolean proxyEnabled;
    @SerializedName("proxyTurnedOffUTCTimestamp")
    public final long proxyTurnedOffUTCTimestamp;
    @SerializedName("reactivateWebSecurityMinutes")
    public final int reactivateWebSecurityMinutes;
    @SerializedName("tunnelProxyObject")
    public TunnelProxyObject tunnelProxyObject;
    @SerializedName("tunnelZpnObject")
    public TunnelZpnObject tunnelZpnObject;
    @SerializedName("upmCloudName")
    public final String upmCloudName;
    @SerializedName("useAndroidFdProtect")
    public final boolean useAndroidFdProtect;
    @SerializedName("webSecurityOff")
    public final boolean webSecurityOff;
    @SerializedName("zpnEnabled")
    public final boolean zpnEnabled;
    /**
     * zpnOff and webSecurityOff are stored independently of zpnEnabled and proxyEnabled; nothing
     * here checks each pair against the other.
     */
    @SerializedName("zpnOff")
    public final boolean zpnOff;
    @SerializedName("supportEnabled")
    public final boolean supportEnabled;

    /**
     * Argument order differs from the field and JSON order. dropQuicTraffic arrives as an int
     * while every other flag arrives as a boolean. No argument is validated or defaulted, so
     * nested objects and strings may be null.
     */
    public TunnelConfigurationObject(boolean proxyEnabled, boolean zpnEnabled, boolean webSecurityOff, boolean zpnOff, boolean localCaptive, String loginName, TunnelProxyObject tunnelProxyObject, TunnelZpnObject tunnelZpnObject, ForwardingProfileObject forwardingProfileObject, FailOpenPolicyObject failOpenPolicyObject, String postureProfiles, int reactivateWebSecurityMinutes, int dropQuicTraffic, long proxyTurnedOffUTCTimestamp, boolean useAndroidFdProtect, String captiveDetectionUrl, DRPolicyObject drPolicyObject, boolean supportEnabled, int deviceTrustResult, boolean isAlwaysOnVpn, String upmCloudName) {
        this.proxyEnabled = proxyEnabled;
        this.zpnEnabled = zpnEnabled;
        this.webSecurityOff = webSecurityOff;
        this.zpnOff = zpnOff;
        this.localCaptive = localCaptive;
        this.loginName = loginName;
        this.tunnelProxyObject = tunnelProxyObject;
        this.tunnelZpnObject = tunnelZpnObject;
        this.forwardingProfileObject = forwardingProfileObject;
        this.failOpenPolicyObject = failOpenPolicyObject;
        this.postureProfiles = postureProfiles;
        this.reactivateWebSecurityMinutes = reactivateWebSecurityMinutes;
        this.proxyTurnedOffUTCTimestamp = proxyTurnedOffUTCTimestamp;
        this.useAndroidFdProtect = useAndroidFdProtect;
        this.captiveDetectionUrl = captiveDetectionUrl;
        // Only exactly 1 becomes true; 0, 2 and -1 all give false.
        this.dropQuicTraffic = dropQuicTraffic == 1;
        this.drPolicyObject = drPolicyObject;
        this.supportEnabled = supportEnabled;
        this.deviceTrustResult = deviceTrustResult;
        this.isAlwaysOnVpn = isAlwaysOnVpn;
        this.upmCloudName = upmCloudName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("proxyEnabled : ");
        sb.append(this.proxyEnabled);
        sb.append(", zpnEnabled : ");
        sb.append(this.zpnEnabled);
        sb.append(", webSecurityOff : ");
        sb.append(this.webSecurityOff);
        sb.append(", zpnOff : ");
        sb.append(this.zpnOff);
        sb.append(", localCaptive : ");
        sb.append(this.localCaptive);
        sb.append(", useAndroidFdProtect : ");
        sb.append(this.useAndroidFdProtect);
        sb.append(", dropQuicTraffic : ");
        sb.append(this.dropQuicTraffic);
        sb.append(", loginName : ");
        // The login name itself never appears in the output, only whether it is set.
        sb.append(this.loginName != null ? "HIDDEN" : "null");
        sb.append(", tunnelProxyObject : ");
        // Nested objects print in braces through their own toString, so TunnelProxyObject's
        // masking of credentials carries into this output.
        sb.append(this.tunnelProxyObject != null ? "{" + this.tunnelProxyObject + "}" : "null");
        sb.append(", tunnelZpnObject : ");
        sb.append(this.tunnelZpnObject != null ? "{" + this.tunnelZpnObject + "}" : "null");
        sb.append(", forwardingProfileObject : ");
        sb.append(this.forwardingProfileObject != null ? "{" + this.forwardingProfileObject + "}" : "null");
        sb.append(", failOpenPolicyObject : ");
        sb.append(this.failOpenPolicyObject != null ? "{" + this.failOpenPolicyObject + "}" : "null");
        sb.append(", postureProfiles : ");
        sb.append(this.postureProfiles);
        sb.append(", reactivateWebSecurityMinutes : ");
        sb.append(this.reactivateWebSecurityMinutes);
        sb.append(", proxyTurnedOffUTCTimestamp : ");
        sb.append(this.proxyTurnedOffUTCTimestamp);
        sb.append(", captiveDetectionUrl : ");
        sb.append(this.captiveDetectionUrl);
        sb.append(", supportEnabled : ");
        sb.append(this.supportEnabled);
        sb.append(", drPolicyObject : ");
        sb.append(this.drPolicyObject != null ? "{" + this.drPolicyObject + "}" : "null");
        sb.append(", deviceTrustResult : ");
        sb.append(this.deviceTrustResult);
        sb.append(", isAlwaysOnVpn : ");
        sb.append(this.isAlwaysOnVpn);
        sb.append(", upmCloudName : ");
        // A null cloud name prints as an empty string rather than the text null, unlike the other
        // string fields.
        String cloudName = this.upmCloudName;
        if (cloudName == null) {
            cloudName = "";
        }
        sb.append(cloudName);
        return sb.toString();
    }
}
