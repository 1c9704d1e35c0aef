/*
 * Builds and sends the periodic device status report, and decides from the versions the server
 * returns what policy data must be downloaded. The constructor first refreshes the ZIA, ZPA and
 * ZDX health flags in SessionPreferences from the stored tunnel and ZDX status. It then packs
 * those flags with device, network and version data into a DeviceStatusContract. execute adjusts
 * the contract, may download postures first when the keep-alive is forced, and sends it through
 * either the OneId library or the auth library; only the auth library reply is parsed here.
 * parseKeepAliveResponse compares the returned versions with the stored company object to pick a
 * PolicyDownloadType, and on a posture version mismatch it reruns execute.
 */
package app.auth;

import app.constants.ConnectionState;
import app.constants.LogLevel;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.constants.TunnelState;
import app.contracts.CompanySettingsResponse;
import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.dns.JsonManager;

import app.appinfo.AppInfoProvider;
import app.util.ExceptionFormatter;

import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceStatusContract;
import com.landeto.business.requestcontracts.LogFetchInfoContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZDXStatusObject;
import com.landeto.oneidentity.interfaceimpl.IOneIdKeepAliveCompletionImpl;
import com.landeto.tuninterface.TunnelLibraryInterface;

public class KeepAliveManager extends BaseRequestManager {
    /**
     * Shared by the constructor, execute and downloadPostures. Posture fields are updated in
     * place, so a retried send carries the refreshed values.
     */
    private final DeviceStatusContract deviceStatus;
    private final SessionPreferences sessionPreferences;

    public KeepAliveManager(String deviceId, DeviceObject deviceObject, String appVersion, String upmVersion, String ziaCloudName, String maHostName,
                            String osInfo, String loggedInUser, String ziaEnable, String zpaEnable, String zdxEnable, long postureVersion,
                            long companyVersion, String policyVersion, int abstractMaType) {
        String strRequestKeepAlive = "deviceId : " + deviceId + ", deviceObject : {" + deviceObject.toString() + "}, appVersion : " + appVersion
                + ", upmVersion : " + upmVersion + ", cloudName : " + ziaCloudName + ", maHostName : " + maHostName
                + ", osInfo : " + osInfo + ", loginName : " + loggedInUser + ", ziaEnabled : " + ziaEnable
                + ", zpaEnabled : " + zpaEnable + ", zdxEnabled : " + zdxEnable;
        sessionPreferences = SessionPreferences.getInstance();
        CompanyObject companyObject = AppInfoProvider.getInstance().getAppInfo().companyObject;
        // Runs before the health values are read, so the contract carries the flags just computed
        // from the stored tunnel and ZDX status.
        updateForwardingFlags(companyObject);
        String healthZia = sessionPreferences.getZiaHealth();
        String healthZpa = sessionPreferences.getZpaHealth();
        String healthZdx = sessionPreferences.getZdxHealth();
        ZLogger.v("KeepAliveManager", "KeepAlive Data being send to AuthLib : {" + strRequestKeepAlive + ", health : " + healthZia
                + ", zpaHealth : " + healthZpa + ", zdxHealth : " + healthZdx + ", postureVersion : " + postureVersion
                + ", companyConfigVersion : " + companyVersion + ", policyVersion : " + policyVersion + "}");
        DeviceManager deviceManager = DeviceManager.getInstance();
        NetworkConfigUtil networkInfo = NetworkConfigUtil.getInstance();
        deviceStatus = new DeviceStatusContract(deviceId, deviceObject.getUdid(), deviceObject.getHardwareId(), healthZia,
                osInfo, loggedInUser, appVersion, upmVersion, deviceObject.getDeviceHostname(), networkInfo.getCarrierName(),
                networkInfo.isEnabled() ? "1" : "0", ziaEnable, zpaEnable, zdxEnable, healthZpa, healthZdx,
                postureVersion, companyVersion, policyVersion, (byte) abstractMaType);
        // The log fetch outcome recorded by LogFetchManager after an upload is attached to each
        // keep-alive while the called flag is set.
        if (deviceManager.isLogFetchCalled()) {
            deviceStatus.logFetchInfoContract = new LogFetchInfoContract(deviceManager.getLogFetchUrl(), deviceManager.getLogFetchError());
        }
        // Posture results are sent only when posture based app profiles are enabled.
        if (sessionPreferences.isPostureBasedAppProfileEnabled()) {
            ZLogger.i("KeepAliveManager", "sending posture results in keepAlive as posture based app profile is enabled.");
            deviceStatus.devicePostureResult = AppInfoProvider.getInstance().getAppInfo().getDevicePostures();
        }
        cloudName = ziaCloudName;
        this.maHostName = maHostName;
    }

    // return true if downloaded successfully, else false
    private boolean downloadPostures(long postureVersion) {
        // Runs a posture-only PolicyManager download for the given version, using the stored
        // user's device id, cloud and host. On success the contract's posture version takes the
        // newly stored value and the posture results are refreshed, so the next send reports them.
        ZLogger.i("KeepAliveManager", "Downloading latest postures from MA");
        UserObject userObject = sessionPreferences.getUserObject();
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        ServerResponseObject obj = new PolicyManager(userObject.getDeviceId(), deviceObject,
                userObject.getZiaCloudName(), userObject.getMaHostName(), true,
                PolicyDownloadType.POSTURE, postureVersion, null).execute();
        ApplicationInfoObject responseObject = (ApplicationInfoObject) obj.getData();
        if (obj.isSuccess()) {
            deviceStatus.postureVersion = responseObject.companyObject.getPostureVersion();
            if (sessionPreferences.isPostureBasedAppProfileEnabled()) {
                deviceStatus.devicePostureResult = AppInfoProvider.getInstance().getAppInfo().getDevicePostures();
            }
        }
        return obj.isSuccess();
    }

    /**
     * Returns the version reported by the tunnel library. It returns an empty string when there is
     * no state, when the state does not parse, or when it has no version field.
     */
    private String getTunnelVersion() {
        String tunnelVersion = "";
        String tunnelStateStr = TunnelLibraryInterface.getTunnelState();
        if (tunnelStateStr != null) {
            TunnelStatusObject tunnelState = JsonManager.fromJson(tunnelStateStr, TunnelStatusObject.class);
            if ((tunnelState != null) && (tunnelState.tunnelVersion != null)) {
                tunnelVersion = tunnelState.tunnelVersion;
            }
        }
        return tunnelVersion;
    }

    /**
     * Health flags are the strings "1" or "0". Each starts at "0" and becomes "1" only if the
     * service is enabled for the user and its state is one of the listed forwarding states; ZIA
     * accepts six states and ZPA four. With no stored tunnel status, the ZIA and ZPA flags keep
     * their previous values. ZDX is always reset first and is set to "1" only when ZDX is enabled
     * and its service state is ON.
     */
    private void updateForwardingFlags(CompanyObject companyObject) {
        SessionPreferences sessionPreferences = SessionPreferences.getInstance();
        if (sessionPreferences.getTunStatus() != null) {
            TunnelStatusObject tunnelStatus = JsonManager.fromJson(sessionPreferences.getTunStatus(), TunnelStatusObject.class);
            if (tunnelStatus != null) {
                // Both states are stored as numeric strings. parseInt throws on anything else, and
                // that exception leaves the constructor.
                TunnelState stateZpa = TunnelState.fromCode(Integer.parseInt(tunnelStatus.zpnState));
                TunnelState stateZia = TunnelState.fromCode(Integer.parseInt(tunnelStatus.proxyState));
                sessionPreferences.setZiaHealth("0");
                if (companyObject.isZiaEnabledForUser()) {
                    switch (stateZia) {
                        case ON:
                        case NONE_FORWARDING:
                        case TUNNEL_FORWARDING:
                        case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                        case LOCAL_PROXY_FORWARDING:
                        case ENFORCE_PAC_FORWARDING:
                            sessionPreferences.setZiaHealth("1");
                    }
                }
                sessionPreferences.setZpaHealth("0");
                if (companyObject.isZpaEnabledForUser()) {
                    switch (stateZpa) {
                        case ON:
                        case NONE_FORWARDING:
                        case TUNNEL_FORWARDING:
                        case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                            sessionPreferences.setZpaHealth("1");
                    }
                }
            }
        }
        sessionPreferences.setZdxHealth("0");
        if (DeviceManager.getInstance().isZdxEnabled()) {
            if (sessionPreferences.getZdxStatus() != null) {
                ZDXStatusObject zdxStatus = JsonManager.fromJson(sessionPreferences.getZdxStatus(), ZDXStatusObject.class);
                if (zdxStatus != null) {
                    ConnectionState state = ConnectionState.fromCode(zdxStatus.upmServiceState);
                    if (state == ConnectionState.ON)
                        sessionPreferences.setZdxHealth("1");
                }
            }
        }
    }

    @Override
    public ServerResponseObject execute() {
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getAppInfo();
        // The hostname is blanked at send time when its collection is disabled.
        if (!appInfo.userPrivacyObject.isCollectMachineHostname())
            deviceStatus.machineHostname = "";
        // The device type code is written to both the OS type and the device type fields.
        deviceStatus.osType = deviceType;
        deviceStatus.deviceType = Byte.valueOf(deviceType);
        // A version of -1 in any of policy, posture or company config forces the keep-alive. For
        // example, policy "5", posture -1 and company 3 sets the flag.
        sessionPreferences.setForceKeepAlive(deviceStatus.policyVersion.equalsIgnoreCase("-1") ||
                deviceStatus.postureVersion == -1L || deviceStatus.companyConfigVersion == -1L);
        if (sessionPreferences.isForceKeepAlive()) {
            // Postures are fetched first only when their version is known and OneId is off. A
            // failed download does not stop the send.
            if (deviceStatus.postureVersion != -1L && !appInfo.oneIdDataObject.isOneIdEnabled()) {
                if (downloadPostures(deviceStatus.postureVersion)) {
                    ZLogger.d("KeepAliveManager", "Downloaded latest postures successfully before calling forceKeepAlive");
                }
            }
        }
        CompanyObject companyObject = appInfo.companyObject;
        int companyOrgId = companyObject != null ? companyObject.getCompanyId() : 0;
        int iptServicePassword = SessionPreferences.getInstance().getRefreshServicePassword();
        // Zero means no refresh is pending, and the contract keeps its existing value.
        if (iptServicePassword != 0)
            deviceStatus.refreshServicePassword = String.valueOf(iptServicePassword);
        CompanyObject info = appInfo.companyObject;
        // v2 is used only when the company object exists and enables posture based profiles;
        // otherwise v1.
        int keepAliveApiVersion = (info != null && info.isEnablePostureBasedProfile()) ? 2 : 1;
        ZLogger.d("KeepAliveManager", "Using keepalive API version: v" + keepAliveApiVersion);

        deviceStatus.tunnelVersion = getTunnelVersion();
        ZLogger.d("KeepAliveManager", "companyOrgId : " + deviceStatus.companyOrgId + ",login name: " + deviceStatus.loginName);
        ZLogger.d("KeepAliveManager", "Sending Keep Alive with policy version: " + deviceStatus.policyVersion + ", posture version: " + deviceStatus.postureVersion + ", company version: " + deviceStatus.companyConfigVersion);
        // The OneId path sends asynchronously and returns null. Its reply goes to the completion
        // callback, not to parseKeepAliveResponse.
        if (appInfo.oneIdDataObject.isOneIdEnabled()) {
            OneIdAuthLibraryInterface.triggerKeepAlive(appInfo.oneIdDataObject.getOneIdCloudHost(), JsonManager.toJson(deviceStatus), appInfo.oneIdDataObject.getDeviceAccessToken(), new IOneIdKeepAliveCompletionImpl(null));
            return null;
        } else {
            return parseKeepAliveResponse(AuthLibraryInterface.sendKeepAlive(currentTimestamp(), cloudName, maHostName, JsonManager.toJson(deviceStatus), companyOrgId, sessionPreferences.isForceKeepAlive(), keepAliveApiVersion));
        }
    }

    /**
     * Starts from an UNKNOWN_ERROR failure, which parse exceptions return unchanged. On success
     * the shared retry counter is reset, and a KeepAliveObject carries the server's versions plus
     * the chosen download type.
     */
    protected ServerResponseObject parseKeepAliveResponse(String response) {
        ZLogger.logAtLevel("KeepAliveManager", response, LogLevel.DEBUG);
        ServerResponseObject serverResponseObj = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            CompanySettingsResponse deviceKeepAliveResponse = fromJson(response, CompanySettingsResponse.class);
            ZLogger.v("KeepAliveManager", "KeepAliveResponse being received from MA : {" + deviceKeepAliveResponse.toString() + "}");
            if (deviceKeepAliveResponse.success.equalsIgnoreCase("true")) {
                Application.setKeepAliveRetryCount(0);
                serverResponseObj.setSuccess(true);
                boolean isVersionSame = (deviceStatus.policyVersion.equalsIgnoreCase(String.valueOf(deviceKeepAliveResponse.policyVersion)));
                PolicyDownloadType downloadAll = PolicyDownloadType.NONE;
                // A posture mismatch alone asks for POSTURE unless posture based entitlement is
                // on. In that case postures are fetched right away and, if that works, everything
                // is requested.
                if (AppInfoProvider.getInstance().getAppInfo().companyObject.getPostureVersion() != deviceKeepAliveResponse.postureVersion) {
                    ZLogger.d("KeepAliveManager", "Posture version mismatch. Posture Version: old : " + AppInfoProvider.getInstance().getAppInfo().companyObject.getPostureVersion() + ", new: " + deviceKeepAliveResponse.postureVersion);
                    if (!AppInfoProvider.getInstance().getAppInfo().companyObject.isUsePostureBasedEntitlement()) {
                        downloadAll = PolicyDownloadType.POSTURE;
                    } else {
                        if (downloadPostures(deviceKeepAliveResponse.postureVersion)) {
                            downloadAll = PolicyDownloadType._ALL;
                        }
                    }
                }
                // Each further mismatch turns NONE into its own type and anything else into _ALL.
                // For example, a posture mismatch without entitlement gives POSTURE, and a policy
                // mismatch on top of it gives _ALL. Policy and company both differing gives POLICY
                // and then _ALL.
                if (downloadAll != PolicyDownloadType._ALL) {
                    if (AppInfoProvider.getInstance().getAppInfo().companyObject.getPolicyVersion() != deviceKeepAliveResponse.policyVersion) {
                        downloadAll = downloadAll == PolicyDownloadType.NONE ? PolicyDownloadType.POLICY : PolicyDownloadType._ALL;
                    }
                    if (AppInfoProvider.getInstance().getAppInfo().companyObject.getCompanyConfigVersion() != deviceKeepAliveResponse.companyConfigVersion) {
                        downloadAll = downloadAll == PolicyDownloadType.NONE ? PolicyDownloadType.COMPANY : PolicyDownloadType._ALL;
                    }
                }
                serverResponseObj.setData(new KeepAliveObject(deviceKeepAliveResponse.policyVersion, deviceKeepAliveResponse.logFetchTs,
                        deviceKeepAliveResponse.companyConfigVersion, deviceKeepAliveResponse.postureVersion, downloadAll));
                serverResponseObj.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                // OTP hashes are updated only when the sent and returned policy versions match and
                // a service password refresh was requested.
                if (isVersionSame && !deviceStatus.refreshServicePassword.equalsIgnoreCase("0")) {
                    Application.updateOtpHashes(deviceKeepAliveResponse.deviceOtpSha256Array);
                }
            } else {
                ZLogger.d("KeepAliveManager", "Failed getting KeepAlive. Response: " + response);
                serverResponseObj = parseErrorResponse(response);
                if (serverResponseObj.getErrorCode() == ServerErrorCode.POSTURE_VERSION_MISMATCH.getCode()) {
                    // stale posture profile, download postures
                    ZLogger.e("KeepAliveManager", "Received posture profile stale error code in keepAlive, downloading postures.");
                    // The retry count lives in Application and is reset only by a successful
                    // reply. After a successful posture download, execute reruns while the count
                    // is at most 3. For example, counts 1 to 3 retry, and a fourth mismatch in a
                    // row returns the error.
                    Application.setKeepAliveRetryCount(Application.getKeepAliveRetryCount() + 1);
                    boolean ret = downloadPostures(deviceKeepAliveResponse.postureVersion);
                    if (ret && Application.getKeepAliveRetryCount() <= 3) {
                        ZLogger.i("KeepAliveManager", "Retrying KeepAlive");
                        // The recursive call's own result is returned in place of this error.
                        return execute();
                    }
                } else if (serverResponseObj.getErrorCode() == ServerErrorCode.DEVICE_POSTURE_RESULT_MISSING.getCode()) {
                    ZLogger.e("KeepAliveManager", "Received posure results missing error.");
                }
            }
        } catch (final Exception err) {
            ZLogger.e("KeepAliveManager", "Error processing keep alive response: " + err.getLocalizedMessage());
            Log.e("KeepAliveManager", "Exception: " + ExceptionFormatter.format(err));
        }
        return serverResponseObj;
    }
}
