package com.landeto.business.responsecontracts;

import app.contracts.SupportConfig;

import json.FieldName;

@SuppressWarnings("DanglingJavadoc")
public class CompanyInfoContract extends SupportConfig {

    @FieldName("autoUpdateInterval")
    public String autoUpdateInterval;

    @FieldName("captiveDetectionUrl")
    public String captiveDetectionUrl;

    @FieldName("cloud_name")
    public String cloudName;

    @FieldName("companyId")
    public int companyId;

    @FieldName("companyOrgId")
    public int companyOrgId;

    @FieldName("customSslCert")
    public String customSslCert;

    @FieldName("enableClientNotification")
    public int enableClientNotification;

    @FieldName("enableNotificationForZPAReauth")
    public boolean enableNotificationForZPAReauth;

    @FieldName("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    @FieldName("enablePostureBasedProfile")
    public boolean enablePostureBasedProfile;

    @FieldName("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @FieldName("endpointIntegration")
    public EndPointIntegration endpointIntegration;

    @FieldName("failOpenPolicy")
    public FailOpenPolicyContract failOpenPolicy;

    @FieldName("keepAliveIntSeconds")
    public String keepAliveIntSeconds;

    @FieldName("subscriptionStatus")
    public short subscriptionStatus;

    /**
     * Wire key "passphrase" maps to authHeaderPassphrase. toString shows only HIDDEN or null for
     * it.
     */
    @FieldName("passphrase")
    public String authHeaderPassphrase;

    @FieldName("proxy_enabled")
    public String proxyEnabled;

    @FieldName("proxy_port")
    public String proxyPort;

    @FieldName("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @FieldName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    @FieldName("upmEnabledForUser")
    public boolean upmEnabledForUser;

    @FieldName("upm_enabled")
    public String upmEnabled;

    @FieldName("upmCloudName")
    public String upmCloudName;

    @FieldName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @FieldName("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @FieldName("zpnServerV2")
    public String zpnServerV2;

    @FieldName("zpn_broker")
    public String zpnBroker;

    @FieldName("zpn_ca_cert")
    public String zpnCACert;

    @FieldName("zpn_ca_cert2")
    public String zpnCACert2;

    @FieldName("zpn_server")
    public String zpnServer;

    @FieldName("zpn_port")
    public String zpnPort;

    @FieldName("zpn_cloud")
    public String zpnCloud;

    @FieldName("zpn_enabled")
    public String zpnEnabled;

    @FieldName("zpn_signedCert")
    public String zpnSignedCert;

    @FieldName("logoutZCCForZIAService")
    public boolean logoutZCCForZIAService;

    @FieldName("logoutZCCForZDXService")
    public boolean logoutZCCForZDXService;

    /**
     * Nested AUP data arrives under "aupInfo". toString omits it, together with ziaEnabledForUser,
     * autofillIDPUsername, both logoutZCC flags and usePostureBasedEntitlement.
     */
    @FieldName("aupInfo")
    public AupResponseContract aupResponseContract;

    @FieldName("usePostureBasedEntitlement")
    public boolean usePostureBasedEntitlement;


    /**
     * Static, so an instance can be created without an enclosing CompanyInfoContract.
     */
    public static class EndPointIntegration {
        @FieldName("tunnelTCPLocalPort")
        public int tunnelTCPLocalPort;

        @Override
        public String toString() {
            return "tunnelTCPLocalPort : "+tunnelTCPLocalPort;
        }
    }

    @Override
    public String toString() {
        // Text begins with ", ". companyOrgId always prints HIDDEN, even when zero. customSslCert,
        // the passphrase, both CA certificates and the signed certificate print HIDDEN when set
        // and "null" otherwise. Any field added to the class must be added here by hand to appear.
        return ", autoUpdateInterval : "+autoUpdateInterval+", captiveDetectionUrl : "+captiveDetectionUrl+", cloudName : "+cloudName+", companyID : "+companyId+", companyOrgId : HIDDEN"+", customSslCert : "+(customSslCert != null ? "HIDDEN" : "null")+", enableClientNotification : "+enableClientNotification+", enableNotificationForZPAReauth : "+enableNotificationForZPAReauth+", zpaReauthNotificationTime : "+zpaReauthNotificationTime+", enablePostureBasedProfile : "+enablePostureBasedProfile+", enableZpaAuthUserName : "+(enableZpaAuthUserName != null ? "{"+enableZpaAuthUserName+"}" : "null")+", endpointIntegration : "+(endpointIntegration != null ? "{"+endpointIntegration+"}" : "null")+", failOpenPolicy : "+( failOpenPolicy != null ? "{"+failOpenPolicy+"}" : "null")+", keepAliveIntSeconds : "+keepAliveIntSeconds+", authHeaderPassphrase : "+(authHeaderPassphrase != null ? "HIDDEN" : "null")+", proxyEnabled : "+proxyEnabled+", proxyPort : "+proxyPort+", subscriptionStatus : "+subscriptionStatus+", userPrivacy : "+(userPrivacy != null ? "{"+userPrivacy+"}" : "null")+", upmEnabledForUser : "+upmEnabledForUser+", upmEnabled : "+upmEnabled+", upmCloudName : "+upmCloudName+", zpaEnabledForUser : "+zpaEnabledForUser+", zpnServerV2 : "+zpnServerV2+", zpnBroker : "+zpnBroker+", zpnCACert : "+(zpnCACert != null ? "HIDDEN" : "null") +", zpnCACert2 : "+(zpnCACert2 != null ? "HIDDEN" : "null") +", zpnServer : "+zpnServer+", zpnPort : "+zpnPort+", zpnCloud : "+zpnCloud+", zpnEnabled : "+zpnEnabled+", zpnSignedCert : "+(zpnSignedCert != null ? "HIDDEN" : "null");
    }
}
