/*
 * Holds one proxy policy. A single constructor turns raw settings, many of them strings, into
 * typed fields, and the getters hand those fields out unchanged. Numeric strings are parsed once
 * during construction. The certificate-install setting is folded into a small bit value, and the
 * comma-separated bypass list becomes a sorted set. The Android bypass strings, the
 * bypass-contract array and the bypass set are public and non-final, so callers can read or
 * replace them directly. toString builds a one-line description that prints most settings but
 * shows certificate, passphrase and app-profile data only as HIDDEN or null.
 */
package com.landeto.modelobjects;

import com.landeto.Logger.ZLogger;
import com.landeto.business.responsecontracts.BypassCustomAppsContract;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class ProxyPolicyObject {
    public String appBypassesForAndroid;
    public BypassCustomAppsContract[] bypassCustomAppsContractArr;
    public String ipv6AppBypassesForAndroid;
    public final int bypassMmsApps;
    private String config_version;
    private final String custom_notification_text;
    private final String custom_ssl_cert;
    private final int disable_system_proxy;
    private final ForwardingProfileObject forwardingProfileObject;
    private final String pac_url;
    private final String policy_name;
    private int proxy_port;
    private final String[] ssl_cert_array;
    private int suppression_minutes;
    private final String whitelisted_apps;
    private final String wifiSSID;
    private final String auth_passphrase;
    private final int quota_enforced;
    private final int quota_in_roaming;
    private final long quotalimit;
    private final int billing_day;
    private final FailOpenPolicyObject failOpenPolicyObject;
    private final int tunnelTCPLocalPort;
    public Set<String> appsToBypass;
    private final AppProfilePassObject appProfilePassObject;
    private final DRPolicyObject zsdrPolicy;
    private final int send_disable_service_reason;
    private int install_certificates;

    /**
     * If the port or suppression-minutes string is null or empty, that field stays at 0. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException, so no object is built.
     * Apart from the normalisations below, arguments are stored as given, so the arrays and nested
     * objects are the caller's own instances.
     */
    public ProxyPolicyObject(String policyName, String pacURL, String proxyPort, String appBypassesForAndroid, String ipv6AppBypassesForAndroid, BypassCustomAppsContract[] bypassCustomAppsContractArr, String wifiSSID, String suppressionMinutes, String installCertificates, String customSslCert, int quotaEnforced, int quotaInRoaming, int quotaLimit, int billingDay, String whiteListedApps, String customNotificationText, String[] sslCertArray, int disableSystemProxy, String authHeaderPassphrase, int bypassMmsApps, String appsToBypassList, ForwardingProfileObject forwardingProfileObject, FailOpenPolicyObject failOpenPolicyObject, int tunnelTCPLocalPort, AppProfilePassObject appProfilePassObject, DRPolicyObject zsdrPolicy, int sendDisableServiceReason) {
        this.policy_name = policyName;
        this.pac_url = pacURL;
        if (proxyPort != null && !proxyPort.isEmpty()) {
            this.proxy_port = Integer.parseInt(proxyPort);
        }
        this.appBypassesForAndroid = appBypassesForAndroid;
        this.ipv6AppBypassesForAndroid = ipv6AppBypassesForAndroid;
        this.bypassCustomAppsContractArr = bypassCustomAppsContractArr;
        this.wifiSSID = wifiSSID;
        if (suppressionMinutes != null && !suppressionMinutes.isEmpty()) {
            this.suppression_minutes = Integer.parseInt(suppressionMinutes);
        }
        // bit 0: install certificates, bit 1: a custom certificate is also present
        if (installCertificates != null && !installCertificates.isEmpty() && (this.install_certificates = Integer.parseInt(installCertificates)) > 0) {
            this.install_certificates = 1;
            if (customSslCert != null && !customSslCert.isEmpty()) {
                int current = this.install_certificates;
                this.install_certificates = current | (current << 1);
            }
        }
        // A null certificate is normalised to an empty string, so getCustomSslCert never returns
        // null. The flag logic above checks the raw argument, not this normalised value.
        this.custom_ssl_cert = customSslCert == null ? "" : customSslCert;
        this.quota_enforced = quotaEnforced;
        this.quota_in_roaming = quotaInRoaming;
        // The int quota limit is widened to long here, and getQuotalimit returns that long.
        this.quotalimit = quotaLimit;
        this.billing_day = billingDay;
        this.whitelisted_apps = whiteListedApps;
        this.custom_notification_text = customNotificationText;
        this.ssl_cert_array = sslCertArray;
        this.disable_system_proxy = disableSystemProxy;
        this.auth_passphrase = authHeaderPassphrase;
        this.bypassMmsApps = bypassMmsApps;
        this.forwardingProfileObject = forwardingProfileObject;
        this.failOpenPolicyObject = failOpenPolicyObject;
        this.tunnelTCPLocalPort = tunnelTCPLocalPort;
        // A TreeSet keeps entries sorted and collapses duplicates. Each comma-separated piece is
        // trimmed and blank pieces are dropped. Example: " b, a,,a" yields {a, b}. A non-empty
        // input made only of commas or spaces still yields an empty set, not null.
        if (appsToBypassList != null && !appsToBypassList.isEmpty()) {
            this.appsToBypass = new TreeSet();
            for (String entry : appsToBypassList.split(",")) {
                String app = entry.trim();
                if (!app.isEmpty()) {
                    this.appsToBypass.add(app);
                }
            }
        } else {
            // A null or empty list is logged as an error and leaves appsToBypass null, so anyone
            // reading the field or its getter must handle null.
            ZLogger.e("ProxyObject", "No Whitelist provided for app exclusion from FW/VPN");
            this.appsToBypass = null;
        }
        this.appProfilePassObject = appProfilePassObject;
        this.zsdrPolicy = zsdrPolicy;
        this.send_disable_service_reason = sendDisableServiceReason;
    }

    /**
     * Only the exact value 1 counts as true; 0, 2 or any other value reads as false.
     */
    public boolean isSendDisableServiceReason() {
        return this.send_disable_service_reason == 1;
    }

    public AppProfilePassObject getAppProfilePassObject() {
        return this.appProfilePassObject;
    }

    /**
     * Returns the set itself, not a copy, and null when no bypass list was given. Changes made
     * through the returned set affect this object.
     */
    public Set<String> getAppsToBypass() {
        return this.appsToBypass;
    }

    public String getAuthHeaderPassphrase() {
        return this.auth_passphrase;
    }

    public int getBillingDay() {
        return this.billing_day;
    }

    public BypassCustomAppsContract[] getBypassCustomAppsContractArr() {
        return this.bypassCustomAppsContractArr;
    }

    public int getBypassMmsApps() {
        return this.bypassMmsApps;
    }

    public String getCustomNotificationText() {
        return this.custom_notification_text;
    }

    public String getCustomSslCert() {
        return this.custom_ssl_cert;
    }

    public DRPolicyObject getZsdrPolicy() {
        return this.zsdrPolicy;
    }

    public int getDisableSystemProxy() {
        return this.disable_system_proxy;
    }

    public FailOpenPolicyObject getFailOpenPolicyObject() {
        return this.failOpenPolicyObject;
    }

    public ForwardingProfileObject getForwardingProfileObject() {
        return this.forwardingProfileObject;
    }

    /**
     * Returns the value derived in the constructor: 0 when unset, 1 for install only, 3 when a
     * custom certificate was also supplied, or a non-positive parsed value as given.
     */
    public int getInstallCertificates() {
        return this.install_certificates;
    }

    public String getPacURL() {
        return this.pac_url;
    }

    /**
     * Maps a null policy name to an empty string, so callers and toString never see null here.
     */
    public String getPolicyName() {
        String name = this.policy_name;
        return name == null ? "" : name;
    }

    public String getAppBypassesForAndroid() {
        return this.appBypassesForAndroid;
    }

    public String getIpv6AppBypassesForAndroid() {
        return this.ipv6AppBypassesForAndroid;
    }

    public int getProxyPort() {
        return this.proxy_port;
    }

    public int getQuotaEnforced() {
        return this.quota_enforced;
    }

    public int getQuotaInRoaming() {
        return this.quota_in_roaming;
    }

    /**
     * Masked fields print only HIDDEN or null, never their value. The nested forwarding, fail-open
     * and DR objects print in braces through their own toString. The bypass-contract array prints
     * through Arrays.toString, which gives "null" for a null array.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("appsToBypass : ");
        sb.append(getAppsToBypass() != null ? "{" + getAppsToBypass() + "}" : "null");
        sb.append(", bypassMmsApps : ");
        sb.append(getBypassMmsApps());
        sb.append(", policyName : ");
        sb.append(getPolicyName());
        sb.append(", pacURL : ");
        sb.append(getPacURL());
        sb.append(", wifiSSID : ");
        sb.append(getWifiSSID());
        sb.append(", whiteListedApps : ");
        sb.append(getWhiteListedApps());
        sb.append(", customNotificationText : ");
        sb.append(getCustomNotificationText());
        sb.append(", customSslCert : ");
        sb.append(this.custom_ssl_cert != null ? "HIDDEN" : "null");
        sb.append(", authHeaderPassphrase : ");
        sb.append(getAuthHeaderPassphrase() != null ? "HIDDEN" : "null");
        sb.append(", sslCertArray : ");
        sb.append(getSslCertArray() != null ? "HIDDEN" : "null");
        sb.append(", proxyPort : ");
        sb.append(getProxyPort());
        sb.append(", suppressionMinutes : ");
        sb.append(getSuppressionMinutes());
        sb.append(", installCertificates : ");
        sb.append(getInstallCertificates());
        sb.append(", quotaEnforced : ");
        sb.append(getQuotaEnforced());
        sb.append(", quotaInRoaming : ");
        sb.append(getQuotaInRoaming());
        sb.append(", billingDay : ");
        sb.append(getBillingDay());
        sb.append(", disableSystemProxy : ");
        sb.append(getDisableSystemProxy());
        sb.append(", quotalimit : ");
        sb.append(getQuotalimit());
        sb.append(", bypassCustomAppsContractArr : ");
        sb.append(Arrays.toString(this.bypassCustomAppsContractArr));
        sb.append(", tunnelTCPLocalPort : ");
        sb.append(getTunnelTCPLocalPort());
        sb.append(", forwardingProfileObject : ");
        sb.append(getForwardingProfileObject() != null ? "{" + getForwardingProfileObject().toString() + "}" : "null");
        sb.append(", failOpenPolicyObject : ");
        sb.append(getFailOpenPolicyObject() != null ? "{" + getFailOpenPolicyObject().toString() + "}" : "null");
        sb.append(", appProfilePassObject : ");
        sb.append(getAppProfilePassObject() == null ? "null" : "HIDDEN");
        sb.append(", zsdrPolicy : ");
        sb.append(getZsdrPolicy() != null ? "{" + getZsdrPolicy().toString() + "}" : "null");
        return sb.toString();
    }

    public long getQuotalimit() {
        return this.quotalimit;
    }

    public String[] getSslCertArray() {
        return this.ssl_cert_array;
    }

    public int getSuppressionMinutes() {
        return this.suppression_minutes;
    }

    public String getWhiteListedApps() {
        return this.whitelisted_apps;
    }

    public String getWifiSSID() {
        return this.wifiSSID;
    }

    public int getTunnelTCPLocalPort() {
        return this.tunnelTCPLocalPort;
    }
}
