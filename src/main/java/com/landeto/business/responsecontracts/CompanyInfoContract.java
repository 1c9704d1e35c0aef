/*
 * Company-wide settings that Gson reads into this class, including any serialized fields it
 * inherits from SupportConfig. The class nests EndPointIntegration, FailOpenPolicyContract,
 * UserPrivacyContract and a full AupResponseContract, so one parse fills the whole tree. Switches
 * come in two shapes: per-user booleans such as ziaEnabledForUser, and string flags such as
 * proxy_enabled or zpn_enabled, which are kept as sent. toString renders this class's own fields
 * on one line and hides the certificates, the passphrase and companyOrgId.
 */
package com.landeto.business.responsecontracts;

import app.contracts.SupportConfig;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("DanglingJavadoc")
public class CompanyInfoContract extends SupportConfig {

    @SerializedName("autoUpdateInterval")
    public String autoUpdateInterval;

    @SerializedName("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @SerializedName("cloud_name")
    public String cloudName;

    @SerializedName("companyId")
    public int companyId;

    @SerializedName("companyOrgId")
    public int companyOrgId;

    @SerializedName("customSslCert")
    public String customSslCert;

    @SerializedName("enableClientNotification")
    public int enableClientNotification;

    @SerializedName("enableNotificationForZPAReauth")
    public boolean enableNotificationForZPAReauth;

    @SerializedName("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    @SerializedName("enablePostureBasedProfile")
    public boolean enablePostureBasedProfile;

    @SerializedName("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @SerializedName("endpointIntegration")
    public EndPointIntegration endpointIntegration;

    @SerializedName("failOpenPolicy")
    public FailOpenPolicyContract failOpenPolicy;

    @SerializedName("keepAliveIntSeconds")
    public String keepAliveIntSeconds;

    /**
     * Declared as a short, so it holds only values within the short range.
     */
    @SerializedName("subscriptionStatus")
    public short subscriptionStatus;

    /**
     * The JSON key "passphrase" maps to authHeaderPassphrase, and toString shows only whether it
     * is set.
     */
    @SerializedName("passphrase")
    public String authHeaderPassphrase;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    @SerializedName("proxy_port")
    public String proxyPort;

    @SerializedName("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @SerializedName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    @SerializedName("upmEnabledForUser")
    public boolean upmEnabledForUser;

    @SerializedName("upm_enabled")
    public String upmEnabled;

    @SerializedName("upmCloudName")
    public String upmCloudName;

    @SerializedName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @SerializedName("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @SerializedName("zpnServerV2")
    public String zpnServerV2;

    @SerializedName("zpn_broker")
    public String zpnBroker;

    @SerializedName("zpn_ca_cert")
    public String zpnCACert;

    @SerializedName("zpn_ca_cert2")
    public String zpnCACert2;

    @SerializedName("zpn_server")
    public String zpnServer;

    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("zpn_cloud")
    public String zpnCloud;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("zpn_signedCert")
    public String zpnSignedCert;

    @SerializedName("logoutZCCForZIAService")
    public boolean logoutZCCForZIAService;

    @SerializedName("logoutZCCForZDXService")
    public boolean logoutZCCForZDXService;

    /**
     * The nested "aupInfo" object is parsed into a full AupResponseContract, so that class's
     * constructor defaults apply here too: enablePkce false and oneidDomain empty.
     */
    @SerializedName("aupInfo")
    public AupResponseContract aupResponseContract;

    @SerializedName("usePostureBasedEntitlement")
    public boolean usePostureBasedEntitlement;


    /**
     * Because the class is static, Gson can build it without an enclosing CompanyInfoContract
     * instance. tunnelTCPLocalPort reads as 0 when its key is absent.
     */
    public static class EndPointIntegration {
        @SerializedName("tunnelTCPLocalPort")
        public int tunnelTCPLocalPort;

        @Override
        public String toString() {
            return "tunnelTCPLocalPort : "+tunnelTCPLocalPort;
        }
    }

    @Override
    public String toString() {
        // Each masked field prints HIDDEN when set and null otherwise, except companyOrgId, an int
        // that always prints HIDDEN. Nested objects and enableZpaAuthUserName appear in braces,
        // for example "failOpenPolicy : {captivePortalWebSecDisableMinutes : 5, ...}".
        return ", autoUpdateInterval : "+autoUpdateInterval+", captiveDetectionUrl : "+captiveDetectionUrl+", cloudName : "+cloudName+", companyID : "+companyId+", companyOrgId : HIDDEN"+", customSslCert : "+(customSslCert != null ? "HIDDEN" : "null")+", enableClientNotification : "+enableClientNotification+", enableNotificationForZPAReauth : "+enableNotificationForZPAReauth+", zpaReauthNotificationTime : "+zpaReauthNotificationTime+", enablePostureBasedProfile : "+enablePostureBasedProfile+", enableZpaAuthUserName : "+(enableZpaAuthUserName != null ? "{"+enableZpaAuthUserName+"}" : "null")+", endpointIntegration : "+(endpointIntegration != null ? "{"+endpointIntegration+"}" : "null")+", failOpenPolicy : "+( failOpenPolicy != null ? "{"+failOpenPolicy+"}" : "null")+", keepAliveIntSeconds : "+keepAliveIntSeconds+", authHeaderPassphrase : "+(authHeaderPassphrase != null ? "HIDDEN" : "null")+", proxyEnabled : "+proxyEnabled+", proxyPort : "+proxyPort+", subscriptionStatus : "+subscriptionStatus+", userPrivacy : "+(userPrivacy != null ? "{"+userPrivacy+"}" : "null")+", upmEnabledForUser : "+upmEnabledForUser+", upmEnabled : "+upmEnabled+", upmCloudName : "+upmCloudName+", zpaEnabledForUser : "+zpaEnabledForUser+", zpnServerV2 : "+zpnServerV2+", zpnBroker : "+zpnBroker+", zpnCACert : "+(zpnCACert != null ? "HIDDEN" : "null") +", zpnCACert2 : "+(zpnCACert2 != null ? "HIDDEN" : "null") +", zpnServer : "+zpnServer+", zpnPort : "+zpnPort+", zpnCloud : "+zpnCloud+", zpnEnabled : "+zpnEnabled+", zpnSignedCert : "+(zpnSignedCert != null ? "HIDDEN" : "null");
    }
}
