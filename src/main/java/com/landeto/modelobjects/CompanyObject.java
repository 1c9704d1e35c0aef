/*
 * Holds a company's settings: service switches at company and per-user level, auth details,
 * version counters, support info and acceptable-use info. The two constructors fill different sets
 * of fields and leave the rest at Java defaults. Plain setters then change single values. The
 * posture-based profile flag is the exception: its setter also writes the shared
 * SessionPreferences singleton and can raise that singleton's keep-alive V2 flag, so any instance
 * built or updated through it changes global state. toString prints the org id and cookie blob as
 * HIDDEN.
 */
package com.landeto.modelobjects;

import app.devicemanager.SessionPreferences;

public class CompanyObject {
    private boolean aupEnabled;
    /**
     * Final, so it is fixed at construction: the first constructor takes it from
     * autofillIDPUsername and the second from enableAutofillIDPCredentials.
     */
    private final boolean autofillIDPUsername;
    private String authVersion;
    private String captiveDetectionUrl;
    private long companyConfigVersion;
    private int companyId;
    /**
     * No constructor or setter in this class assigns it, so unless it is set some other way it
     * stays null.
     */
    private String companyName;
    private int companyOrgId;
    /**
     * May be null. getCookieBlob turns null into an empty string, while toString reads the field
     * directly and reports only whether it is set.
     */
    private String cookieBlob;
    private int defaultAuthType;
    /**
     * Only the second constructor overwrites this 0 default.
     */
    private int dropQuicTraffic = 0;
    /**
     * Neither constructor sets it, so it stays 0 until setEntitlementVersion is called.
     */
    private long entitlementVersion;
    private boolean enablePostureBasedProfile;
    private final boolean enableZpaAuthUserName;
    private String externalRedirect;
    private boolean logoutZCCForZDXService;
    private boolean logoutZCCForZIAService;
    private long policyVersion;
    private long postureVersion;
    private final boolean proxyEnabled;
    private int subscriptionStatus;
    private boolean stopVpnWhenServicesOff;
    /**
     * Starts as an empty SupportInfoObject, but the second constructor and setSupportInfo store
     * whatever they are given, including null. Callers of getSupportInfo therefore cannot assume a
     * non-null result.
     */
    private SupportInfoObject supportInfo = new SupportInfoObject();
    private boolean usePostureBasedEntitlement;
    private boolean zdxEnabled;
    private boolean zdxEnabledForUser;
    private boolean zpaEnabledForUser;
    /**
     * Company-level switch fixed at construction. The first constructor also copies it into
     * zpaEnabledForUser, while the second takes a separate per-user value.
     */
    private final boolean zpnEnabled;
    private boolean ziaEnabledForUser;

    private String wbcUserAgentSuffix;

    /**
     * Follows the same pattern as supportInfo: a default instance that the second constructor
     * replaces with its argument, which may be null.
     */
    private AupObject aupInfo = new AupObject();

    /**
     * This constructor never calls setEnablePostureBasedProfile, so it leaves SessionPreferences
     * unchanged. companyId, companyOrgId, subscriptionStatus and every version except
     * postureVersion stay 0.
     */
    public CompanyObject(final boolean aupEnabled, final boolean proxyEnabled, final boolean zpnEnabled,
            final boolean zdxEnabled, final String authVersion, final String externalRedirect, final String cookieBlob,
            final int defaultAuthType, final boolean enableZpaAuthUserName, final boolean autofillIDPUsername,
            final long postureVersion) {
        this.aupEnabled = aupEnabled;
        this.proxyEnabled = proxyEnabled;
        this.zpnEnabled = zpnEnabled;
        // This constructor has no per-user values, so here and for ZDX below each user flag starts
        // equal to its company flag. The matching setters can change the user flags later.
        this.zpaEnabledForUser = zpnEnabled;
        this.zdxEnabled = zdxEnabled;
        this.zdxEnabledForUser = zdxEnabled;
        this.authVersion = authVersion;
        this.externalRedirect = externalRedirect;
        this.cookieBlob = cookieBlob;
        this.defaultAuthType = defaultAuthType;
        this.enableZpaAuthUserName = enableZpaAuthUserName;
        this.autofillIDPUsername = autofillIDPUsername;
        this.postureVersion = postureVersion;
    }

    /**
     * Covers the org, ids, per-user flags, versions and logout options. It does not set
     * aupEnabled, authVersion, externalRedirect, cookieBlob, defaultAuthType, entitlementVersion
     * or companyName, so these keep their defaults of false, null or 0.
     */
    public CompanyObject(final int aCompanyOrgId, final int aCompanyId, final int aSubScriptionStatus,
            final boolean proxyEnabled, final boolean zpnEnabled, final boolean isZpaEnabledForUser,
            final boolean zdxEnabled, final boolean zdxEnabledForUser, final String captiveDetectionUrl,
            final int dropQuicTraffic, final boolean enableZpaAuthUserName, final SupportInfoObject supportInfo,
            final boolean isPostureBasedAppProfileEnabled, final long postureVersion,
            final long companyConfigVersion, final long policyVersion, final boolean enableAutofillIDPCredentials,
            final boolean ziaEnabledForUser, final boolean usePostureBasedEntitlement,
            final boolean logoutZCCForZIAService, final boolean logoutZCCForZDXService, AupObject aupObject) {
        this.companyOrgId = aCompanyOrgId;
        this.companyId = aCompanyId;
        this.subscriptionStatus = aSubScriptionStatus;
        this.proxyEnabled = proxyEnabled;
        this.zpnEnabled = zpnEnabled;
        this.zpaEnabledForUser = isZpaEnabledForUser;
        this.zdxEnabled = zdxEnabled;
        this.zdxEnabledForUser = zdxEnabledForUser;
        this.captiveDetectionUrl = captiveDetectionUrl;
        this.dropQuicTraffic = dropQuicTraffic;
        this.enableZpaAuthUserName = enableZpaAuthUserName;
        // Stored as given, so a null here replaces the default empty instance.
        this.supportInfo = supportInfo;
        // This goes through the setter, so building the object also writes the stored
        // SessionPreferences and may turn on keep-alive V2.
        this.setEnablePostureBasedProfile(isPostureBasedAppProfileEnabled);
        this.postureVersion = postureVersion;
        this.companyConfigVersion = companyConfigVersion;
        this.policyVersion = policyVersion;
        this.autofillIDPUsername = enableAutofillIDPCredentials;
        this.ziaEnabledForUser = ziaEnabledForUser;
        this.usePostureBasedEntitlement = usePostureBasedEntitlement;
        this.logoutZCCForZIAService = logoutZCCForZIAService;
        this.logoutZCCForZDXService = logoutZCCForZDXService;
        this.aupInfo = aupObject;
    }

    /**
     * This flag, logoutZCCForZDXService and usePostureBasedEntitlement are assigned only by the
     * second constructor and have no setters. Within this class only that constructor moves them
     * off false.
     */
    public boolean getLogoutZCCForZIAService() {
        return logoutZCCForZIAService;
    }

    /**
     * The previous value comes from the SessionPreferences singleton, not from this object. A
     * false-to-true change is therefore judged against whichever instance wrote there last.
     */
    public void setEnablePostureBasedProfile(boolean isPostureBasedAppProfileEnabled) {
        // This read must come before the write below. Read afterwards, it would always see the new
        // value and the false-to-true check could never fire.
        boolean prevValue = SessionPreferences.getInstance().isPostureBasedAppProfileEnabled();
        this.enablePostureBasedProfile = isPostureBasedAppProfileEnabled;
        SessionPreferences networkState = SessionPreferences.getInstance();
        // Written even when the value is unchanged, so the stored value always matches the last
        // call from any instance.
        networkState.setPostureBasedAppProfileEnabled(isPostureBasedAppProfileEnabled);

        // If posture was disabled and enabled
        if (!prevValue && isPostureBasedAppProfileEnabled) {
            // The flag is only ever raised here, and a later call with false leaves it true.
            // Traces: stored false with argument true sets it; stored true with argument true, or
            // any call with false, leaves it alone.
            networkState.setKeepAliveV2Required(true);
        }
    }

    public void setAupEnabled(boolean aupEnabled) {
        this.aupEnabled = aupEnabled;
    }

    public void setCompanyConfigVersion(long companyConfigVersion) {
        this.companyConfigVersion = companyConfigVersion;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyOrgId(int companyOrgId) {
        this.companyOrgId = companyOrgId;
    }

    public void setEntitlementVersion(long entitlementVersion) {
        this.entitlementVersion = entitlementVersion;
    }

    public void setPolicyVersion(long policyVersion) {
        this.policyVersion = policyVersion;
    }

    public void setPostureVersion(long postureVersion) {
        this.postureVersion = postureVersion;
    }

    public void setSupportInfo(SupportInfoObject supportInfo) {
        this.supportInfo = supportInfo;
    }

    public void setWbcUserAgentSuffix(String wbcUserAgentSuffix) {
        this.wbcUserAgentSuffix = wbcUserAgentSuffix;
    }

    public void setZdxEnabled(boolean zdxEnabled) {
        this.zdxEnabled = zdxEnabled;
    }

    public void setZdxEnabledForUser(boolean zdxEnabledForUser) {
        this.zdxEnabledForUser = zdxEnabledForUser;
    }

    public void setZiaEnabledForUser(boolean ziaEnabledForUser) {
        this.ziaEnabledForUser = ziaEnabledForUser;
    }

    public void setZpaEnabledForUser(boolean enabledForUser) {
        this.zpaEnabledForUser = enabledForUser;
    }

    public boolean isUsePostureBasedEntitlement() {
        return usePostureBasedEntitlement;
    }

    public AupObject getAupInfo() {
        return aupInfo;
    }

    public String getAuthVersion() {
        return authVersion;
    }

    public String getCaptiveDetectionUrl() {
        return captiveDetectionUrl;
    }

    public long getCompanyConfigVersion() {
        return companyConfigVersion;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getCompanyOrgId() {
        return companyOrgId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCookieBlob() {
        // Null comes back as an empty string, so callers can use the result without a null check.
        // The field itself is not changed.
        return cookieBlob == null ? "" : cookieBlob;
    }

    public int getDropQuicTraffic() {
        return dropQuicTraffic;
    }

    public boolean isEnableZpaAuthUserName() {
        return enableZpaAuthUserName;
    }

    public long getEntitlementVersion() {
        return entitlementVersion;
    }

    public String getExternalRedirect() {
        return externalRedirect;
    }

    public long getPolicyVersion() {
        return policyVersion;
    }

    public long getPostureVersion() {
        return postureVersion;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public SupportInfoObject getSupportInfo() {
        return supportInfo;
    }

    public int getDefaultAuthType() {
        return defaultAuthType;
    }

    public boolean isAupEnabled() {
        return aupEnabled;
    }

    public boolean isAutofillIDPUsername() {
        return autofillIDPUsername;
    }

    public boolean isEnablePostureBasedProfile() {
        return enablePostureBasedProfile;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    @Override
    public String toString() {
        // companyOrgId is always printed as the literal HIDDEN, and cookieBlob as HIDDEN or null.
        // companyId, companyName, every version except postureVersion, the logout flags,
        // usePostureBasedEntitlement, stopVpnWhenServicesOff and wbcUserAgentSuffix are left out.
        // supportInfo and aupInfo are null-checked because the second constructor can store null
        // in them.
        return "companyOrgId : HIDDEN, subscriptionStatus : " + getSubscriptionStatus() + ", aupEnabled : "
                + isAupEnabled() + ", proxyEnabled : " + isProxyEnabled() + ", zpnEnabled : " + isZpnEnabled()
                + ", zpaEnabledForUser : " + isZpaEnabledForUser() + ", zdxEnabled : " + isZdxEnabled()
                + ", zdxEnabledForUser : " + isZdxEnabledForUser() + ", authVersion : " + getAuthVersion()
                + ", externalRedirect : " + getExternalRedirect() + ", cookieBlob : "
                + (cookieBlob != null ? "HIDDEN" : "null") + ", defaultAuthType : "
                + getDefaultAuthType() + ", dropQuicTraffic : " + getDropQuicTraffic() + ", captiveDetectionUrl : "
                + getCaptiveDetectionUrl() + ", enableZpaAuthUserName : " + isEnableZpaAuthUserName()
                + ", supportInfo: " + (getSupportInfo() == null ? "null" : getSupportInfo().toString())
                + ", enablePostureBasedProfile : " + isEnablePostureBasedProfile() + ", postureVersion : "
                + getPostureVersion() + ", ziaEnabledForUser : " + isZiaEnabledForUser() + ", aupInfo : "
                + (aupInfo != null ? aupInfo : "null");
    }

    public boolean isZdxEnabled() {
        return zdxEnabled;
    }

    public boolean isZdxEnabledForUser() {
        return zdxEnabledForUser;
    }

    public boolean isZiaEnabledForUser() {
        return ziaEnabledForUser;
    }

    public boolean isZpaEnabledForUser() {
        return zpaEnabledForUser;
    }

    public boolean isZpnEnabled() {
        return zpnEnabled;
    }

    public boolean isLogoutZCCForZDXService() {
        return logoutZCCForZDXService;
    }

    /**
     * Whether the VPN stops once web security and private access are both off. No policy field
     * sets it, so it keeps its default unless stored application info carries it.
     */
    public boolean stopVpnWhenServicesOff() {
        return stopVpnWhenServicesOff;
    }
}
