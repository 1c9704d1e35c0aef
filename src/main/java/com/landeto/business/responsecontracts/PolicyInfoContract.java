package com.landeto.business.responsecontracts;

import java.util.Arrays;

import q3.c_2;

/**
 * Policy settings. Many on/off values are ints rather than booleans. Nested objects and arrays are
 * null when absent.
 */
public class PolicyInfoContract {
    @c_2("config_version")
    public String configVersion;
    @c_2("custom_text")
    public String customNotificationText;

    /**
     * Int fields read 0 when unset, so a 0 cannot be told apart from a missing value.
     */
    @c_2("billing_day")
    public int billingDay;
    @c_2("quota_enforced")
    public int quotaEnforced;
    @c_2("quota_in_roaming")
    public int quotaInRoaming;
    @c_2("quota_limit_mb")
    public int quotalimit;
    @c_2("reactivateWebSecurityMinutes")
    public int reactivateWebSecurityMinutes;
    @c_2("reauth_period")
    public String reauthPeriod;
    @c_2("pac_url")
    public String pacUrl;
    @c_2("allowed_apps")
    public String whiteListedApps;
    @c_2("appBypassesForAndroid")
    public String appBypassesForAndroid;
    @c_2("ipv6AppBypassesForAndroid")
    public String ipv6AppBypassesForAndroid;
    @c_2("bypassCustomApps")
    public BypassCustomAppsContract[] bypassCustomAppsContract;
    @c_2("bypass_android_apps")
    public String bypassAndroidApps;
    @c_2("bypass_mms_apps")
    public int bypassMmsApps;
    @c_2("sendDisableServiceReason")
    public int sendDisableServiceReason;
    @c_2("log_file_size")
    public int logFileSize;
    @c_2("logInterval")
    public String logInterval;
    @c_2("logMode")
    public int logMode;
    @c_2("logLevel")
    public int logLevel;

    @c_2("enableVerboseLog")
    public boolean enableVerboseLog;
    @c_2("policy_name")
    public String policyName;
    @c_2("ssl_cert_array")
    public String[] sslCertArray;
    @c_2("disableSystemProxy")
    public int disableSystemProxy;
    @c_2("dropQuicTraffic")
    public int dropQuicTraffic;

    @c_2("onNetPolicy")
    public ForwardingProfileContract forwardingProfile;
    @c_2("disasterRecovery")
    public ZSDRPolicy drPolicyObject;
    @c_2("profilePass")
    public AppProfilePassContract profilePass;
    @c_2("install_certs")
    public String installCertificates;
    @c_2("wifi_ssid")
    public String wifiSSID;
    @c_2("suppression_minutes")
    public String suppressionMinutes;
    @c_2("zdxDisablePasswordSha2")
    public String zdxDisablePasswordSha2;
    @c_2("zpaDisablePasswordSha2")
    public String zpaDisablePasswordSha2;
    @c_2("ziaPosture")
    public ZIAPostureContract ziaPosture;

    /**
     * Builds a one-line summary. Nested objects print in braces or as "null". profilePass and
     * sslCertArray print only as HIDDEN or null. Both DisablePasswordSha2 fields always print
     * null, whatever they hold. bypassCustomApps prints each element through Arrays.toString.
     */
    @Override
    public String toString() {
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
