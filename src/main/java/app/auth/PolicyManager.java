/*
 * Turns a policy response JSON into stored application state. execute asks the auth library for a
 * policy using device, company and posture details, then parsePolicyResponse maps the resulting
 * ConfigResponse onto the shared ApplicationInfoObject through the build and update helpers and
 * saves it. For a policy download, sections the chosen download type does not carry are first
 * filled from the previously stored response, and that merged response is stored as the new base.
 * Two flags decide whether SMCA credentials and ZPA certificates are read from the response; both
 * are ignored when the parse is a policy download. Results also reach session preferences,
 * DeviceManager, ZDX configuration, log size limits and a custom root certificate file in the meta
 * directory.
 */
package app.auth;

import app.contracts.ConfigResponse;
import app.contracts.NetworkAction;
import app.contracts.NetworkCondition;
import app.contracts.ProxyConfig;
import app.constants.ForwardingMode;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.devicemanager.DeviceManager;
import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;
import app.device.DeviceInfoRetriever;
import app.dns.CommonUtilities;
import app.dns.JsonManager;
import app.zdx.ZdxWorkManager;
import app.appinfo.AppInfoProvider;
import java.util.Objects;
import app.util.ExceptionFormatter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.responsecontracts.CompanyInfoContract;
import com.landeto.business.responsecontracts.DeviceInfoContract;
import com.landeto.business.responsecontracts.FailOpenPolicyContract;
import com.landeto.business.responsecontracts.ForwardingProfileContract;
import com.landeto.business.responsecontracts.SMCAResponseContract;
import com.landeto.business.responsecontracts.ZIAPostureContract;
import com.landeto.modelobjects.AppProfilePassObject;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ApplicationObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DRPolicyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.DevicePostureObject;
import com.landeto.modelobjects.FailOpenPolicyObject;
import com.landeto.modelobjects.ForwardingProfileActionObject;
import com.landeto.modelobjects.ForwardingProfileObject;
import com.landeto.modelobjects.ForwardingProfileZpaActionObject;
import com.landeto.modelobjects.ForwardingProfileZpnAction;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.ProxyPolicyObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.SupportInfoObject;
import com.landeto.modelobjects.TrustedNetwork;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZDXConfigObject;
import com.landeto.modelobjects.ZDXObject;
import com.landeto.modelobjects.ZIAPostureObject;
import com.landeto.modelobjects.ZpnObject;
import com.landeto.receivers.PostureCheckReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Downloads the device policy and applies the parsed response to the stored application settings
public class PolicyManager extends BaseRequestManager {

    /**
     * Holds the device id, udid and hardware id sent by execute. It is set only by the
     * eight-argument constructor, as are settings and downloadType, so execute needs an instance
     * built that way.
     */
    private com.landeto.business.requestcontracts.DeviceStatusContract deviceRequest;
    private SessionPreferences settings;
    private final Context context;
    /**
     * When true, stored old sections are merged in by downloadType, SMCA credentials and ZPA
     * certificates are not parsed, and the user notification preferences are left untouched.
     */
    private boolean policyDownload = false;
    PolicyDownloadType downloadType;
    /**
     * Also decides whether a OneID response gets its SMCA values copied in from the locally stored
     * SMCA info.
     */
    private boolean parseZiaCreds = true;
    /**
     * Controls only whether the ZPA CA certificate and signed certificate are overwritten in
     * ZpnObject; the second CA certificate is always updated.
     */
    private boolean parseZpaCerts = true;
    /**
     * Passed to downloadPolicy as the version the device currently has.
     */
    private long policyVersion;
    /**
     * Sent to the server only when posture-based app profiles or posture-based entitlement is on;
     * otherwise execute passes null.
     */
    List<DevicePostureObject> devicePostures;


    /**
     * Leaves both parse flags true and does not set deviceRequest, settings or downloadType.
     * handlePolicyResponse sets downloadType itself, and parsePolicyResponse fetches its own
     * SessionPreferences, so this instance can parse responses but not run execute.
     */
    public PolicyManager() {
        context = Application.getAppContext();
    }

    /**
     * Sets only the two parse flags. All other fields keep their defaults, so policyDownload stays
     * false unless handlePolicyResponse is called.
     */
    public PolicyManager(boolean parseZiaCreds, boolean parseZpaCerts) {
        String logger = "parseZIACreds : " + parseZiaCreds
                + ", parseZPACerts : " + parseZpaCerts;
        ZLogger.v("PolicyManager", "PolicyManager Data being send to AuthLib : {" + logger + "}");
        context = Application.getAppContext();
        this.parseZiaCreds = parseZiaCreds;
        this.parseZpaCerts = parseZpaCerts;
    }

    /**
     * deviceObj must not be null, because its toString, getUdid and getHardwareId are called. The
     * cloud name and host name go into the inherited cloudName and maHostName fields, which
     * execute passes to downloadPolicy.
     */
    public PolicyManager(final String mdmPushOTP, final DeviceObject deviceObj, final String landetoCloude,
                         final String maHostName, final boolean policyDownload,
                         final PolicyDownloadType policyDownloadType, long version, List<DevicePostureObject> postureList) {
        String logger = "deviceId : " + mdmPushOTP + ", deviceObject : {" + deviceObj.toString()
                + "}" + ", ziaCloudName : " + landetoCloude +
                ", maHostName : " + maHostName + ", policyDownload : " + policyDownload;
        ZLogger.v("PolicyManager", "PolicyManager Data being send to AuthLib : {" + logger + "}");
        context = Application.getAppContext();
        settings = SessionPreferences.getInstance();
        deviceRequest = new com.landeto.business.requestcontracts.DeviceStatusContract(mdmPushOTP,deviceObj.getUdid(),deviceObj.getHardwareId());
        cloudName = landetoCloude;
        this.maHostName = maHostName;
        this.policyDownload = policyDownload;
        this.downloadType = policyDownloadType;
        policyVersion = version;
        devicePostures = postureList;
    }

    /**
     * Reads both policyInfo and companyInfo, so both must be present. The nested
     * forwarding-profile and fail-open builders return null when their contract is absent. When
     * endpointIntegration is missing, the tunnel TCP local port falls back to 9000.
     */
    private ProxyPolicyObject buildProxyPolicy(ConfigResponse zccConfig) {

        return new ProxyPolicyObject(
                zccConfig.policyInfo.policyName,
                zccConfig.policyInfo.pacUrl,
                zccConfig.companyInfo.proxyPort,
                zccConfig.policyInfo.appBypassesForAndroid,
                zccConfig.policyInfo.ipv6AppBypassesForAndroid,
                zccConfig.policyInfo.bypassCustomAppsContract,
                zccConfig.policyInfo.wifiSSID,
                zccConfig.policyInfo.suppressionMinutes,
                zccConfig.policyInfo.installCertificates,
                zccConfig.companyInfo.customSslCert,
                zccConfig.policyInfo.quotaEnforced,
                zccConfig.policyInfo.quotaInRoaming,
                zccConfig.policyInfo.quotalimit,
                zccConfig.policyInfo.billingDay,
                zccConfig.policyInfo.whiteListedApps,
                zccConfig.policyInfo.customNotificationText,
                zccConfig.policyInfo.sslCertArray,
                zccConfig.policyInfo.disableSystemProxy,
                zccConfig.companyInfo.authHeaderPassphrase,
                zccConfig.policyInfo.bypassMmsApps,
                zccConfig.policyInfo.bypassAndroidApps,
                buildForwardingProfile(zccConfig.policyInfo.forwardingProfile),
                buildFailOpenPolicy(zccConfig.companyInfo.failOpenPolicy),
        		zccConfig.companyInfo.endpointIntegration != null ? zccConfig.companyInfo.endpointIntegration.tunnelTCPLocalPort : 9000,
                new AppProfilePassObject(zccConfig.policyInfo.profilePass),
                new DRPolicyObject(zccConfig.policyInfo.drPolicyObject),
                zccConfig.policyInfo.sendDisableServiceReason);
    }

    /**
     * Three values arrive as strings and go through Integer.parseInt: keep-alive seconds,
     * auto-update interval and log interval. For example, "30" becomes 30, but an empty or
     * non-numeric string throws NumberFormatException. parsePolicyResponse catches that and
     * returns its default failure response.
     */
    private ApplicationObject buildApplication(ConfigResponse zccConfig) {
        return new ApplicationObject(Integer.parseInt(zccConfig.companyInfo.keepAliveIntSeconds),
                Integer.parseInt(zccConfig.companyInfo.autoUpdateInterval),
                zccConfig.policyInfo.reactivateWebSecurityMinutes,
                zccConfig.policyInfo.logMode,
                zccConfig.policyInfo.logLevel,
                zccConfig.policyInfo.enableVerboseLog,
                zccConfig.policyInfo.logFileSize,
                Integer.parseInt(zccConfig.policyInfo.logInterval),
                zccConfig.companyInfo.enableClientNotification,
                zccConfig.companyInfo.enableNotificationForZPAReauth);
    }


    /**
     * aupEnabled counts as enabled only when it equals "1", ignoring case, so "true" gives false.
     * The fourth argument is always FALSE, whatever the response holds.
     */
    private AupObject buildAup(ConfigResponse zccConfig) {
        return new AupObject(zccConfig.companyInfo.aupResponseContract.aupEnabled.equalsIgnoreCase("1"),
                zccConfig.companyInfo.aupResponseContract.aupType,
                zccConfig.companyInfo.aupResponseContract.aupDays,
                Boolean.FALSE,
                zccConfig.companyInfo.aupResponseContract.aupData,
                zccConfig.companyInfo.aupResponseContract.companyId);
    }


    /**
     * String flags count as enabled only when they equal "true", ignoring case; "1" counts as
     * false. The OneID branch in parsePolicyResponse rewrites proxyEnabled, zpnEnabled and
     * upmEnabled with String.valueOf, which produces exactly "true" or "false" and so matches this
     * check.
     */
    private CompanyObject buildCompany(ConfigResponse zccConfig) {
        return new CompanyObject(zccConfig.companyInfo.companyOrgId,
                zccConfig.companyInfo.companyId,
                zccConfig.companyInfo.subscriptionStatus,
                zccConfig.companyInfo.proxyEnabled.equalsIgnoreCase("true"),
                zccConfig.companyInfo.zpnEnabled.equalsIgnoreCase("true"),
                zccConfig.companyInfo.zpaEnabledForUser,
                zccConfig.companyInfo.upmEnabled.equalsIgnoreCase("true"),
                zccConfig.companyInfo.upmEnabledForUser,
                zccConfig.companyInfo.captiveDetectionUrl,
                zccConfig.policyInfo.dropQuicTraffic,
                zccConfig.companyInfo.enableZpaAuthUserName.equalsIgnoreCase("true"),
                buildSupportInfo(zccConfig),
                zccConfig.companyInfo.enablePostureBasedProfile,
                zccConfig.postureVersion,
                zccConfig.companyConfigVersion,
                zccConfig.policyVersion,
                zccConfig.companyInfo.autofillIDPUsername,
                zccConfig.companyInfo.ziaEnabledForUser,
                zccConfig.companyInfo.usePostureBasedEntitlement,
                zccConfig.companyInfo.logoutZCCForZIAService,
                zccConfig.companyInfo.logoutZCCForZDXService,
                buildAup(zccConfig));
    }

    /**
     * Both enable flags count as set only for "1", ignoring case. A null contract returns null,
     * which buildProxyPolicy passes on as is.
     */
    private FailOpenPolicyObject buildFailOpenPolicy(FailOpenPolicyContract policy) {
        if (policy != null) {
            return new FailOpenPolicyObject(
                    policy.captivePortalWebSecDisableMinutes, policy.enableWebSecOnProxyUnreachable.equalsIgnoreCase("1"),
                    policy.tunnelFailureRetryCount, policy.enableWebSecOnTunnelFailure.equalsIgnoreCase("1")
            );
        } else {
            return null;
        }
    }

    /**
     * Copies the contract into a ForwardingProfileObject and returns null when there is no
     * profile. Null action entries are skipped. Trusted networks are copied only when
     * predefinedTrustedNetworks is set, so otherwise an empty list is passed.
     */
    private ForwardingProfileObject buildForwardingProfile(ForwardingProfileContract profile) {
        if (profile != null) {
            List<ForwardingProfileActionObject> newForwardingProfileActionObject = new ArrayList<>();

            if (profile.forwardingProfileActions != null) {
                for (int i = 0; i < profile.forwardingProfileActions.size(); i++) {
                    ProxyConfig proxyActionContract = profile.forwardingProfileActions.get(i);
                    if (proxyActionContract != null) {
                        // Every action type other than NONE is rewritten to TUNNEL's code on the
                        // contract itself, so any non-NONE mode leaves here as TUNNEL and the
                        // caller's ConfigResponse sees the changed value too.
                        if (ForwardingMode.fromCode(proxyActionContract.actionType)
                                != ForwardingMode.NONE) {
                            proxyActionContract.actionType =
                                    (byte) ForwardingMode.TUNNEL.getCode();
                        }
                        newForwardingProfileActionObject.add(new ForwardingProfileActionObject(
                                proxyActionContract.networkType, proxyActionContract.actionType,
                                proxyActionContract.systemProxy, proxyActionContract.customPac,
                                proxyActionContract.dropIpv6Traffic));
                    }
                }
            }

            List<TrustedNetwork> newTrustedNetwork = new ArrayList<>();
            // Without the predefined flag, any trustedNetworks in the response are ignored.
            if (profile.predefinedTrustedNetworks && profile.trustedNetworks != null) {
                for (NetworkCondition networkCondition : profile.trustedNetworks) {
                    newTrustedNetwork.add(new TrustedNetwork(networkCondition.guid,
                            networkCondition.networkName, networkCondition.conditionType,
                            networkCondition.dnsServers, networkCondition.dnsSearchDomains,
                            networkCondition.hostnames, networkCondition.resolvedIpsForHostname,
                            networkCondition.ssids));
                }
            }

            List<ForwardingProfileZpaActionObject> newForwardingProfileZpaActionObject = new ArrayList<>();
            // The constructor is chosen by whether the ZPA action list is present. With the list,
            // the ZPA-action form with trusted networks is used. Without it, the ZPN action is
            // read instead, so forwardingProfileZPNAction must then be non-null, and trusted
            // networks are not passed on.
            if (profile.forwardingProfileZpaActions != null) {
                for (int i = 0; i < profile.forwardingProfileZpaActions.size(); i++) {
                    NetworkAction zpaActionContract = profile.forwardingProfileZpaActions.get(i);
                    if (zpaActionContract != null) {
                        // Same normalisation as for proxy actions: any non-NONE ZPA action becomes
                        // TUNNEL on the contract.
                        if (ForwardingMode.fromCode(zpaActionContract.actionType) != ForwardingMode.NONE) {
                            zpaActionContract.actionType =
                                    (byte) ForwardingMode.TUNNEL.getCode();
                        }
                        newForwardingProfileZpaActionObject.add(new ForwardingProfileZpaActionObject(zpaActionContract.actionType, zpaActionContract.networkType));
                    }
                }

                return new ForwardingProfileObject(profile.name, profile.conditionType, profile.dnsServers, profile.dnsSearchDomains,
                        profile.hostname, profile.resolvedIpsForHostname, newForwardingProfileActionObject, newForwardingProfileZpaActionObject,
                        profile.predefinedTrustedNetworks, newTrustedNetwork);
            } else {
                ForwardingProfileZpnAction newForwardingProfileZpnAction = new ForwardingProfileZpnAction(
                        profile.forwardingProfileZPNAction.actionTypeTrusted,
                        profile.forwardingProfileZPNAction.actionTypeVPN,
                        profile.forwardingProfileZPNAction.actionTypeNonTrusted);
                return new ForwardingProfileObject(profile.name, profile.conditionType, profile.dnsServers, profile.dnsSearchDomains,
                        profile.hostname, profile.resolvedIpsForHostname, newForwardingProfileActionObject, newForwardingProfileZpnAction);
            }
        } else {
            return null;
        }
    }

    /**
     * Overwrites only the fields that arrive non-empty. A null or empty value keeps the value
     * already stored and logs an error, and a null contract returns the object unchanged. When the
     * contract is present, smcaInfoObject must be non-null, since its setters are called.
     */
    private SmcaInfoObject updateSmcaInfo(final SMCAResponseContract smcaResponseContract, final SmcaInfoObject smcaInfoObject) {
        if (smcaResponseContract != null) {
            if (!TextUtils.isEmpty(smcaResponseContract.smcaId)) {
                smcaInfoObject.setSmcaId(smcaResponseContract.smcaId);
            } else {
                ZLogger.e("PolicyManager", "smcaId is empty");
            }
            if (!TextUtils.isEmpty(smcaResponseContract.proxyUserName)) {
                smcaInfoObject.setProxyUserName(smcaResponseContract.proxyUserName);
            } else {
                ZLogger.e("PolicyManager", "proxyUserName is empty");
            }
            if (!TextUtils.isEmpty(smcaResponseContract.proxyPassword)) {
                smcaInfoObject.setProxyPassword(smcaResponseContract.proxyPassword);
            } else {
                ZLogger.e("PolicyManager", "proxyPassword is empty");
            }
            if (!TextUtils.isEmpty(smcaResponseContract.userId)) {
                smcaInfoObject.setUserId(smcaResponseContract.userId);
            } else {
                ZLogger.e("PolicyManager", "smcaUserId is empty");
            }
        } else {
            ZLogger.e("PolicyManager", "smcaResponseContract is null");
        }
        return smcaInfoObject;
    }

    /**
     * Straight copy of support and log-upload settings from companyInfo; no field is converted.
     */
    private SupportInfoObject buildSupportInfo(ConfigResponse cfg) {
        return new SupportInfoObject(cfg.companyInfo.enableRectifyUtils, cfg.companyInfo.disableSupportability, cfg.companyInfo.supportEnabled, cfg.companyInfo.supportTicketEnabled,
                cfg.companyInfo.supportAdminEmail, cfg.companyInfo.mobileSupportPublicKey,
                cfg.companyInfo.mobileSupportApiKey, cfg.companyInfo.msHostname, cfg.companyInfo.zappLogsPublicKey, cfg.companyInfo.zappLogsFileExtension, cfg.companyInfo.companyName);
    }

    /**
     * Creates a ZDXObject when none is stored yet. Only the disable-password hash is taken from
     * the response; every other field keeps its stored value.
     */
    private ZDXObject updateZdx(final ConfigResponse configResponse, ZDXObject zdxObject) {

        if (zdxObject == null) {
            zdxObject = new ZDXObject();
        }

        zdxObject.setZdxDisablePassword(configResponse.policyInfo.zdxDisablePasswordSha2);
        return zdxObject;
    }

    /**
     * Unlike updateZdx, a missing ZpnObject is not created: null goes in and null comes back, and
     * no ZPN field is applied.
     */
    private ZpnObject updateZpn(final ConfigResponse configResponse, ZpnObject zpnObject, final boolean parseZpaCerts) {

        if (zpnObject != null) {
            zpnObject.setZpnServerV2(configResponse.companyInfo.zpnServerV2);
            zpnObject.setZpnServer(configResponse.companyInfo.zpnServer);
            zpnObject.setReauthPeriod(configResponse.policyInfo.reauthPeriod);
            if (parseZpaCerts) {
                zpnObject.setZpnCACert(configResponse.companyInfo.zpnCACert);
                zpnObject.setZpnSignedCert(configResponse.companyInfo.zpnSignedCert);
            }

            zpnObject.setZpnCACert2(configResponse.companyInfo.zpnCACert2);
            zpnObject.setZpnBroker(configResponse.companyInfo.zpnBroker);
            zpnObject.setZpnCloud(configResponse.companyInfo.zpnCloud);
            // zpnPort arrives as a string; a non-numeric value throws here and aborts the whole
            // parse into the caller's catch.
            zpnObject.setZpnPort(Integer.parseInt(configResponse.companyInfo.zpnPort));

            zpnObject.setZpaReauthNotificationTime(configResponse.companyInfo.zpaReauthNotificationTime);
        }
        return zpnObject;
    }

    /**
     * Decodes the Base64 certificate and writes it to the meta directory as ZCustomRootCert.cer,
     * replacing the contents given to writeFile. Decode and write failures are only logged, so the
     * caller carries on with the rest of the policy.
     */
    private void storeCustomRootCert(String customSslCert) {
        try {
            // new String without a charset uses the platform default charset to turn the decoded
            // bytes into text.
            String decodedCert = new String(Base64.decode(customSslCert, Base64.DEFAULT));

            final boolean isCertWritten = new FileManager(context).writeFile(Application.getMetaDir(), "ZCustomRootCert.cer", decodedCert);
            if (!isCertWritten) {
                ZLogger.e("PolicyManager", "Failed to store custom root certs");
            }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("PolicyManager", "Failed to store custom root certs", e);
        }
    }

    /**
     * Removes ZCustomRootCert.cer from the meta directory if both the directory and the file
     * exist; otherwise nothing happens. A failed delete is neither logged nor thrown, and
     * exceptions are only logged.
     */
    private void deleteCustomRootCert() {
        try {
            DeviceManager.getInstance();
            File customFileRoot;
            File dir = new File(Application.getMetaDir());
            if (dir.exists()) {
                customFileRoot = new File(dir, "ZCustomRootCert.cer");
                if (customFileRoot.exists()) {
                    boolean clearedFile = customFileRoot.delete();
                    if (clearedFile) {
                        ZLogger.d("PolicyManager", "Custom cert file successfully deleted");
                    }
                }
            }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("PolicyManager", "Failed to uninstall custom root certs", e);
        }
    }


    /**
     * Collects what the server needs and hands the raw JSON to parsePolicyResponse. When nothing
     * is stored, createdBy stays "", the company org id "0" and the company id 0.
     */
    @Override
    public ServerResponseObject execute() {
        final ServerResponseObject serverResponse;
        final ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();

        String createdBy = "";
        String companyOGId = "0";
        int companyId = 0;
        if (settings.getUserObject() != null)
            createdBy = settings.getUserObject().getEmail();
        if (applicationInfoObject != null && applicationInfoObject.companyObject != null) {
            companyOGId = String.valueOf(applicationInfoObject.companyObject.getCompanyOrgId());
            companyId = applicationInfoObject.companyObject.getCompanyId();
        }
        DevicePostureObject[] devicePosturelist = null;

        // Posture-based app profile in settings takes precedence. Posture-based entitlement on the
        // stored company is the fallback, and otherwise the array stays null.
        if (devicePostures != null) {
            if (settings.isPostureBasedAppProfileEnabled()) {
                devicePosturelist = devicePostures.toArray(new DevicePostureObject[0]);
            } else if(applicationInfoObject != null && applicationInfoObject.companyObject != null && applicationInfoObject.companyObject.isUsePostureBasedEntitlement()) {
                devicePosturelist = devicePostures.toArray(new DevicePostureObject[0]);
            }
        }

        final String timestamp = currentTimestamp();
        // downloadType must be set, as its getCode result is sent together with the current policy
        // version and the force-keep-alive flag.
        final String json = AuthLibraryInterface.downloadPolicy(timestamp, deviceRequest.deviceId, deviceType,
                deviceRequest.udid, deviceRequest.hardwareFingerprint, cloudName, maHostName, createdBy, companyOGId, companyId, downloadType.getCode(), policyVersion, settings.isForceKeepAlive(), devicePosturelist);
        serverResponse = parsePolicyResponse(json);
        return serverResponse;
    }

    /**
     * Parses an already received policy response as a policy download of the given type.
     */
    public ServerResponseObject handlePolicyResponse(final String jsonString, PolicyDownloadType policyDownloadType) {
        // Setting policyDownload is permanent for this instance, so later parses by it also merge
        // old sections and skip SMCA and ZPA certificate parsing.
        this.downloadType = policyDownloadType;
        policyDownload = true;
        return parsePolicyResponse(jsonString);
    }

    protected ServerResponseObject parsePolicyResponse(final String jsonString) {
        // Starts as a failure with UNKNOWN_ERROR. It is returned unchanged when success is not
        // "true" or when any step throws.
        final ServerResponseObject serverResponse = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");

        // Example: with policyDownload false and parseZiaCreds true, SMCA settings are parsed;
        // once policyDownload is true, they are skipped whatever parseZiaCreds holds.
        final boolean parseSmcaSettings = (!policyDownload && parseZiaCreds);

        // This local shadows the field, and updateZpn receives this combined value rather than the
        // constructor flag.
        final boolean parseZpaCerts = !policyDownload && this.parseZpaCerts;

        try {
            // Malformed JSON, or any field read later on a null section, ends in the catch below
            // with the default failure response.
            final ConfigResponse cfg = super.fromJson(jsonString, ConfigResponse.class);

            ZLogger.d("PolicyManager", "response status " + cfg.success);

            // success is a string and is compared with "true" ignoring case.
            if (cfg.success.equalsIgnoreCase("true")) {
                String zccPolicyStr = "AndroidPolicyResponse being received from MA : {" + cfg + "}";
                ZLogger.printLengthyLog(zccPolicyStr, zccPolicyStr.length());
                final ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
                final SessionPreferences settings = SessionPreferences.getInstance();
                // For OneID, entitlement flags and the entitlement version come from the locally
                // stored company object rather than the response. Device info is rebuilt from
                // local state, so applicationInfoObject.companyObject must already exist.
                if(applicationInfoObject.oneIdDataObject != null && applicationInfoObject.oneIdDataObject.isOneIdEnabled()){
                    if(cfg.companyInfo == null) {
                       cfg.companyInfo = new CompanyInfoContract();
                    }
                    cfg.companyInfo.zpaEnabledForUser = applicationInfoObject.companyObject.isZpaEnabledForUser();
                    cfg.companyInfo.ziaEnabledForUser = applicationInfoObject.companyObject.isZiaEnabledForUser();
                    cfg.companyInfo.upmEnabledForUser = applicationInfoObject.companyObject.isZdxEnabledForUser();

                    cfg.companyInfo.proxyEnabled = String.valueOf(applicationInfoObject.companyObject.isProxyEnabled());
                    cfg.companyInfo.zpnEnabled = String.valueOf(applicationInfoObject.companyObject.isZpnEnabled());
                    cfg.companyInfo.upmEnabled = String.valueOf(applicationInfoObject.companyObject.isZdxEnabled());
                    cfg.entitlementVersion = applicationInfoObject.companyObject.getEntitlementVersion();

                    ZLogger.i("PolicyManager","One::ID::ZIAEnrolledForUser: " + cfg.companyInfo.ziaEnabledForUser + ", ZPAEnrolledForUser: " + cfg.companyInfo.zpaEnabledForUser + ", ZDXEnrolledForUser: " + cfg.companyInfo.upmEnabledForUser);
                    ZLogger.i("PolicyManager", "One::ID::policy_name = " +cfg.policyInfo.policyName);
                    // Login name (the stored e-mail) and device id come from local state. A stored
                    // user object is required here.
                    cfg.deviceInfo = new DeviceInfoContract();
                    cfg.deviceInfo.loginName = settings.getUserObject().getEmail();
                    cfg.deviceInfo.deviceId = String.valueOf(applicationInfoObject.oneIdDataObject.getMaDeviceId());
                    // Local SMCA values are copied in so that the response saved through
                    // setOldAndroidPolicy carries them. The OneID path never calls updateSmcaInfo
                    // later.
                    if (parseZiaCreds) {
                        cfg.deviceInfo.smcaResponse = new SMCAResponseContract();
                        cfg.deviceInfo.smcaResponse.smcaId = applicationInfoObject.smcaInfoObject.getSmcaId();
                        cfg.deviceInfo.smcaResponse.userId = applicationInfoObject.smcaInfoObject.getUserId();
                        cfg.deviceInfo.smcaResponse.proxyUserName = applicationInfoObject.smcaInfoObject.getProxyUserName();
                        cfg.deviceInfo.smcaResponse.proxyPassword = applicationInfoObject.smcaInfoObject.getProxyPassword();
                    }
                }
                String oldZccPolicy = settings.getOldAndroidPolicy();

                ZLogger.d("PolicyManager", "policyDownloadType: " + downloadType);

                // Merging happens only for policy downloads with a stored previous response. Each
                // type keeps its own new section and restores the others. POLICY keeps new
                // policyInfo, COMPANY keeps new companyInfo, and POSTURE keeps new postureInfo and
                // postureVersion while restoring both older version numbers.
                if (oldZccPolicy != null && !oldZccPolicy.isEmpty() && policyDownload) {
                    final ConfigResponse oldCfg = super.fromJson(oldZccPolicy, ConfigResponse.class);
                    switch (downloadType)
                    {
                        case POLICY:
                                cfg.postureInfo = oldCfg.postureInfo;
                                cfg.companyInfo = oldCfg.companyInfo;
                            break;
                        case COMPANY:
                                cfg.policyInfo = oldCfg.policyInfo;
                                cfg.postureInfo = oldCfg.postureInfo;
                            break;
                        case POSTURE:
                                cfg.policyInfo = oldCfg.policyInfo;
                                cfg.companyInfo = oldCfg.companyInfo;
                                cfg.companyConfigVersion = oldCfg.companyConfigVersion;
                                cfg.policyVersion = oldCfg.policyVersion;
                                // Pushes the new posture version into the stored company object at
                                // once, because the POSTURE path may return before buildCompany
                                // runs.
                                applicationInfoObject.companyObject.setPostureVersion(cfg.postureVersion); // update posture version
                        break;
                    }
                }

                SessionPreferences.getInstance().setDeviceId(cfg.deviceInfo.deviceId);
                // The periodic posture check is cancelled before the posture profiles are rebuilt
                // from the new postureInfo.
                PostureCheckReceiver.cancelPeriodicCheck();
                // A response without ZIA posture clears any stored posture object rather than
                // keeping the old one.
                if(cfg.policyInfo.ziaPosture != null) {
                    ZIAPostureContract ziaPostureContract = cfg.policyInfo.ziaPosture;
                    applicationInfoObject.ziaPostureObject = new ZIAPostureObject(ziaPostureContract.high, ziaPostureContract.medium, ziaPostureContract.low);
                } else {
                    applicationInfoObject.ziaPostureObject = null;
                }
                applicationInfoObject.postureProfileTunnelObjects = Application.buildPostureProfiles(cfg.postureInfo.devicePosture);

                // A posture-only download without OneID stops here. Posture changes stay on the
                // in-memory object only: application info is not saved, the merged response is not
                // stored, and the error code keeps its initial value even when success is set.
                if(downloadType == PolicyDownloadType.POSTURE && (applicationInfoObject.oneIdDataObject == null || !applicationInfoObject.oneIdDataObject.isOneIdEnabled())) {
                    serverResponse.setSuccess(cfg.success.equalsIgnoreCase("true"));
                    serverResponse.setData(applicationInfoObject);
                    return serverResponse;
                }

                // The merged response becomes the base for the next partial download, so every
                // later POLICY, COMPANY or POSTURE merge reads from this stored JSON.
                settings.setOldAndroidPolicy(JsonManager.toJson(cfg));
                final DeviceManager deviceManager = DeviceManager.getInstance();
                deviceManager.setReactivateWebsecurityMinutes(cfg.policyInfo.reactivateWebSecurityMinutes);

                applicationInfoObject.proxyPolicyObject = buildProxyPolicy(cfg);

                ZLogger.d("PolicyManager", "Login-name in response is " + cfg.deviceInfo.loginName);
                final UserObject userObject = settings.getUserObject();
                // Objects.equals makes the comparison null-safe. The stored e-mail is replaced
                // only when the server's login name differs.
                if (!Objects.equals(userObject.getLoginName(), cfg.deviceInfo.loginName)) {
                    settings.setUserEmail(cfg.deviceInfo.loginName);
                    ZLogger.i("PolicyManager", "changing the email ID of the user from " + userObject.getLoginName() + " to new one : " + cfg.deviceInfo.loginName);
                }
                applicationInfoObject.applicationObject = buildApplication(cfg);
                applicationInfoObject.companyObject = buildCompany(cfg);
                applicationInfoObject.zpnObject = updateZpn(cfg, applicationInfoObject.zpnObject, parseZpaCerts);
                applicationInfoObject.userPrivacyObject = toUserPrivacyObject(cfg.companyInfo.userPrivacy);

                // Notification preferences come from the new application settings only outside
                // policy downloads.
                if (!policyDownload) {
                    settings.setShowNotificationsForUser(applicationInfoObject.applicationObject.isEnableClientNotification());
                    settings.setShowZpaReauthNotifications(applicationInfoObject.applicationObject.isEnableNotificationForZPAReauth());
                }

                // OneID is excluded, because its SMCA values were already copied from local state
                // above. Example: with policyDownload false, parseZiaCreds true and OneID off, the
                // SMCA id, user id and password are stored in settings.
                if (parseSmcaSettings && (applicationInfoObject.oneIdDataObject == null || !applicationInfoObject.oneIdDataObject.isOneIdEnabled())) {
                    applicationInfoObject.smcaInfoObject = updateSmcaInfo(cfg.deviceInfo.smcaResponse, applicationInfoObject.smcaInfoObject);
                    ZLogger.d("PolicyManager", "Digest Username is " + (applicationInfoObject.smcaInfoObject.getProxyUserName().isEmpty() ? "empty" : "not empty"));
                    settings.setSmcaId(applicationInfoObject.smcaInfoObject.getSmcaId());
                    settings.setSmcaUserId(applicationInfoObject.smcaInfoObject.getUserId());
                    settings.setSmcaPin(applicationInfoObject.smcaInfoObject.getProxyPassword());
                }

                serverResponse.setData(new PolicyInfoObject(cfg.deviceInfo.loginName, cfg.deviceInfo.deviceId));
                // Success reflects only whether saving application info worked; the ZDX, log size
                // and certificate steps below do not change it.
                serverResponse.setSuccess(AppInfoProvider.getInstance().saveApplicationInfo(applicationInfoObject));
                serverResponse.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                final int logFileSizeMbForZdx = CommonUtilities.getAllowedLogSizeMb(cfg.policyInfo.logFileSize);
                // Without a ZDX entitlement and without a ZDX cloud name, ZCC logs get the whole
                // allowance. In every other case the branch below runs, and on a supported ABI the
                // allowance is shared.
                if (!cfg.companyInfo.upmEnabledForUser && (cfg.companyInfo.upmCloudName == null || cfg.companyInfo.upmCloudName.isEmpty())) {
                    ZLogger.d("PolicyManager", "ZDX not entitled for user, giving logFileSize 100% weightage to ZCC logs");
                    ZLogger.setMaxLogSize(logFileSizeMbForZdx);
                } else {
                    if (Application.isSupportedAbi()) {
                        ZLogger.d("PolicyManager", "ZDX enabled for user. upmCloudName: " + cfg.companyInfo.upmCloudName);
                        settings.setZdxCloud(cfg.companyInfo.upmCloudName);
                        // The device name takes the domain of the stored e-mail as its suffix.
                        final ZDXConfigObject zdxConfigObject = new ZDXConfigObject(cfg.companyInfo.upmCloudName,
                                null,
                                applicationInfoObject.companyObject.isProxyEnabled(),
                                applicationInfoObject.companyObject.isZpnEnabled(),
                                applicationInfoObject.companyObject.isZdxEnabled(),
                                deviceManager.isPrivateAccessTurnedOff(),
                                deviceManager.isWebsecurityTurnedOff(),
                                deviceManager.isZdxTurnedOff(),
                                cfg.deviceInfo.loginName,
                                cfg.companyInfo.cloudName,
                                cfg.companyInfo.companyOrgId,
                                applicationInfoObject.smcaInfoObject.getUserId(),
                                applicationInfoObject.smcaInfoObject.getSmcaId(),
                                applicationInfoObject.smcaInfoObject.getProxyUserName(),
                                applicationInfoObject.smcaInfoObject.getProxyPassword(),
                                logFileSizeMbForZdx,
                                cfg.companyInfo.proxyPort,
                                Application.getAppVersion(),
                                cfg.policyInfo.logMode,
                                deviceManager.isAdHocCloudFips(),
                                Application.getAppVersionName(),
                                "",
                                "",
                                applicationInfoObject.userPrivacyObject.isCollectUserInfo(),
                                applicationInfoObject.userPrivacyObject.isCollectMachineHostname(),
                                cfg.companyInfo.authHeaderPassphrase,
                                DeviceInfoRetriever.getInstance().getDeviceName() + "@" + settings.getUserObject().getEmail().split("@")[1],
                                deviceManager.getGpuInfo(),
                                DeviceInfoRetriever.getInstance().getDeviceName(),
                                deviceManager.getUserAgent());
                        // The serialized config reaches DeviceManager before
                        // updateZdxConfigIfChanged runs, so the change check sees the new values.
                        deviceManager.setZdxConfig(JsonManager.toJson(zdxConfigObject));
                        applicationInfoObject.zdxObject = updateZdx(cfg, applicationInfoObject.zdxObject);
                        ZdxWorkManager.updateZdxConfigIfChanged();
                        // Integer division rounds down: an allowance of 25 MB gives ZCC logs 12
                        // MB.
                        ZLogger.setMaxLogSize(logFileSizeMbForZdx / 2); // 50 % weightage for ZDX logs
                    } else {
                        ZLogger.d("PolicyManager", "ZDX not supported on ABI, giving logFileSize 100% weightage to ZCC logs");
                        ZLogger.setMaxLogSize(logFileSizeMbForZdx);
                        // On an unsupported ABI, ZDX is turned off in both the company object and
                        // DeviceManager, overriding the server's setting. The company object was
                        // saved above, so this change is not in what was persisted.
                        applicationInfoObject.companyObject.setZdxEnabled(false);
                        deviceManager.setZdxEnabled(false);
                        ZLogger.d("PolicyManager", "No Supported ABI, setting zdx enabled to false");
                    }
                }

                // The custom certificate is written when present and deleted when absent. It is
                // then deleted again when installCertificates is 0 or less. Example: a non-empty
                // certificate with installCertificates 0 is written and then removed, so the file
                // survives only when the certificate is non-empty and the value is above 0.
                final int installCert = applicationInfoObject.proxyPolicyObject.getInstallCertificates();
                final String customSslCert = applicationInfoObject.proxyPolicyObject.getCustomSslCert();
                if (customSslCert != null && !customSslCert.isEmpty()) {
                    ZLogger.e("PolicyManager", "storing customSslCert");
                    storeCustomRootCert(customSslCert);
                } else {
                    ZLogger.d("PolicyManager", "Custom CA certificate not configured");
                    deleteCustomRootCert();
                }

                if (installCert > 0) {
                    ZLogger.d("PolicyManager", "installCert > 0");
                } else {
                    deleteCustomRootCert();
                }
            } else {
                // The raw response is logged, and the default failure with UNKNOWN_ERROR is
                // returned.
                ZLogger.e("PolicyManager", "Failed downloading policy. Response: " + jsonString);
            }
        } catch (final Exception e) {
            // Changes made before the exception, such as preferences, the stored old policy or a
            // saved application info, are not rolled back.
            ZLogger.e("PolicyManager", "Error processing policy download response : " + e.getLocalizedMessage());
            Log.e("PolicyManager","Exception: " + ExceptionFormatter.format(e));
        }
        return serverResponse;
    }
}
