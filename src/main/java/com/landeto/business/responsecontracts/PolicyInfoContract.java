/*
 * Gson reads a policy response into these public fields, matching each JSON key written in
 * @SerializedName. Keys missing from the JSON leave ints at 0, booleans false and references null.
 * Nested objects carry the forwarding profile, disaster-recovery settings, profile passwords and
 * ZIA posture. toString turns the whole policy into one log line. It masks the profile-pass object
 * and the certificate array as HIDDEN, and prints null for both password-hash fields whatever they
 * hold.
 */
package com.landeto.business.responsecontracts;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class PolicyInfoContract {
    @SerializedName("config_version")
    public String configVersion;
    @SerializedName("custom_text")
    public String customNotificationText;

    /**
     * Several switch-like settings here are ints, so the JSON must carry numbers for them; Gson
     * will not bind a JSON true or false to an int field.
     */
    @SerializedName("billing_day")
    public int billingDay;
    @SerializedName("quota_enforced")
    public int quotaEnforced;
    @SerializedName("quota_in_roaming")
    public int quotaInRoaming;
    /**
     * The Java name quotalimit differs from the key quota_limit_mb. Renaming the field keeps
     * binding intact, but editing the annotation string breaks it.
     */
    @SerializedName("quota_limit_mb")
    public int quotalimit;
    /**
     * Keys here mix camelCase and snake_case; Gson matches each one exactly as written, case
     * included.
     */
    @SerializedName("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;
    @SerializedName("reauth_period")
    public String reauthPeriod;
    @SerializedName("pac_url")
    public String pacUrl;
    /**
     * The list arrives as one raw String, and nothing in this class splits it into separate app
     * entries.
     */
    @SerializedName("allowed_apps")
    public String whiteListedApps;
    @SerializedName("appBypassesForAndroid")
    public String appBypassesForAndroid;
    @SerializedName("ipv6AppBypassesForAndroid")
    public String ipv6AppBypassesForAndroid;
    /**
     * An array of nested contracts; toString prints it with Arrays.toString, so the log shows each
     * element's own toString.
     */
    @SerializedName("bypassCustomApps")
    public BypassCustomAppsContract[] bypassCustomAppsContract;
    @SerializedName("bypass_android_apps")
    public String bypassAndroidApps;
    @SerializedName("bypass_mms_apps")
    public int bypassMmsApps;
    @SerializedName("sendDisableServiceReason")
    public int sendDisableServiceReason;
    @SerializedName("log_file_size")
    public int logFileSize;
    @SerializedName("logInterval")
    public String logInterval;
    @SerializedName("logMode")
    public int logMode;
    @SerializedName("logLevel")
    public int logLevel;

    @SerializedName("enableVerboseLog")
    public boolean enableVerboseLog;
    @SerializedName("policy_name")
    public String policyName;
    /**
     * The certificates never reach the log: toString shows only HIDDEN or null for this array.
     */
    @SerializedName("ssl_cert_array")
    public String[] sslCertArray;
    @SerializedName("disableSystemProxy")
    public int disableSystemProxy;
    @SerializedName("dropQuicTraffic")
    public int dropQuicTraffic;

    /**
     * Bound from the key onNetPolicy, not from a key named after the field.
     */
    @SerializedName("onNetPolicy")
    public ForwardingProfileContract forwardingProfile;
    @SerializedName("disasterRecovery")
    public ZSDRPolicy drPolicyObject;
    @SerializedName("profilePass")
    public AppProfilePassContract profilePass;
    @SerializedName("install_certs")
    public String installCertificates;
    @SerializedName("wifi_ssid")
    public String wifiSSID;
    @SerializedName("suppression_minutes")
    public String suppressionMinutes;
    /**
     * toString appends a literal null for these two hashes, so the log reads null even when a
     * value is present.
     */
    @SerializedName("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;
    @SerializedName("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;
    @SerializedName("ziaPosture")
    public ZIAPostureContract ziaPosture;

    @Override
    public String toString() {
        // Output order differs from field order, and non-null nested objects are wrapped in
        // braces. For example, with profilePass set and sslCertArray null, the line contains
        // appProfilePassContract : HIDDEN and sslCertArray : null. A null drPolicyObject prints as
        // drPolicyObject : null.
        return "policyName : " + policyName +
                ", configVersion : " + configVersion +
                ", customNotificationText : " + customNotificationText +
                ", pacUrl : " + pacUrl +
                ", logMode : " + logMode +
                ", logLevel : " + logLevel +
                ", enableVerboseLog : " + enableVerboseLog +
                ", logFileSize : " + logFileSize +
                ", logInterval : " + logInterval +
                ", forwardingProfile : " +(forwardingProfile!=null?"{"+forwardingProfile+"}":"null")+
                ", disableSystemProxy : " + disableSystemProxy +
                ", dropQuicTraffic : " + dropQuicTraffic +
                ", drPolicyObject : " + (drPolicyObject != null ? "{" + drPolicyObject + "}" : "null") +
                ", installCertificates : " + installCertificates +
                ", billingDay : " + billingDay +
                ", whiteListedApps : " + whiteListedApps +
                ", appBypassesForAndroid :" + appBypassesForAndroid +
                ", ipv6AppBypassesForAndroid :" + ipv6AppBypassesForAndroid +
                ", bypassCustomApps :" + (this.bypassCustomAppsContract != null ? Arrays.toString(bypassCustomAppsContract) : "null") +
                ", bypassAndroidApps : " + bypassAndroidApps +
                ", bypassMmsApps : " + bypassMmsApps +
                ", appProfilePassContract : " + (profilePass != null ? "HIDDEN" : "null")+
                ", quotaEnforced : " + quotaEnforced +
                ", quotaInRoaming : " + quotaInRoaming +
                ", quotalimit : " + quotalimit +
                ", reactivateWebSecurityMinutes : " + reactivateWebSecurityMinutes +
                ", reauthPeriod : " + reauthPeriod +
                ", sendDisableServiceReason : " + sendDisableServiceReason +
                ", sslCertArray : " + (sslCertArray==null?"null":"HIDDEN") +
                ", wifiSSID : " + wifiSSID +
                ", suppressionMinutes : " + suppressionMinutes +
                ", zdxDisablePasswordSha2 : " + null +
                ", zpaDisablePasswordSha2 : " + null +
                ", ziaPosture : " + (ziaPosture != null ? "{" + ziaPosture + "}" : "null");
    }
}
