/*
 * Keeps device-level settings in one preference store inherited from SecurePreferenceStore, read
 * and written through typed getters and setters that each map to a fixed key and default. Callers
 * reach it through getInstance, and every accessor works on the inherited prefs reader and editor
 * fields. Logout starts in logOut: in the foreground it only sends a broadcast inside the app,
 * while in the background it stops packet capture if enabled and deregisters the device with the
 * server. When that request completes, it stops services, wipes the user session and restarts
 * MainActivity in a fresh task. resetPreferences returns a chosen subset of keys to their
 * defaults.
 */
package app.devicemanager;

import app.appinfo.AppInfoProvider;

import app.constants.CaptureAction;
import app.constants.ServiceType;

import app.dns.JsonManager;

import app.device.DeviceInfoRetriever;

import app.zdx.ZdxWorkManager;

import tunnel.CaptureCommand;
import tunnel.TunnelIntManager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZDXConfigObject;

import network.ServerRequest;

import app.database.NotificationDatabase;

import callbacks.ResponseCallback;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DeviceManager extends SecurePreferenceStore {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * instance once the reference is set.
     */
    private static volatile DeviceManager instance = null;


    /**
     * Private so the only way in is getInstance, which fixes the store name passed to the
     * superclass below.
     */
    private DeviceManager() {
        super("LandetoAppDevicePreferences");
    }

    /**
     * Builds a new store when none exists or the current one has a null prefs field, checking
     * again under the class lock so racing threads create one replacement, not several. For
     * example, if instance exists but its prefs is null, both checks pass and the object is
     * replaced, while callers that kept the old reference still hold the old object.
     */
    public static DeviceManager getInstance() {
        if (instance == null || instance.prefs == null) {
            synchronized (DeviceManager.class) {
                if (instance == null || instance.prefs == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the current user's notifications and closes that database before clearing session
     * preferences and cached app info, so the user id is read from Application while the session
     * still exists.
     */
    private void clearUserSession() {
        ZLogger.d("DeviceManager", "clearUserSession is called");
        SessionPreferences prefs = SessionPreferences.getInstance();
        NotificationDatabase notificationDatabase = new NotificationDatabase(Application.getAppContext());
        notificationDatabase.deleteNotifications(Application.getUserInfo().getUserId());
        notificationDatabase.close();
        prefs.clearUserSession();
        AppInfoProvider.getInstance().clearAppInfo();
    }

    /**
     * Chooses the logout path by foreground state: a visible app gets a broadcast and nothing is
     * deregistered here, while a background app deregisters directly.
     */
    public void logOut(Context context) {
        if (Application.isAppInForeground()) {
            ZLogger.i("DeviceManager", "logout user");
            // setPackage limits delivery to receivers in this app; the intent carries result 6 and
            // showDialogue 0 as extras.
            Intent intent = new Intent("landeto_service_intent");
            intent.setPackage(context.getPackageName());
            intent.putExtra("result", 6);
            intent.putExtra("showDialogue", 0);
            context.sendBroadcast(intent);
        } else {
            ZLogger.d("DeviceManager", "logging Out ZCC in background");
            // Passes the singleton rather than this; they are the same object unless getInstance
            // has just replaced the instance.
            stopCaptureAndDeregister(DeviceManager.getInstance(), context);
        }
    }

    /**
     * Sends one deregistration for ServiceType.ALL, built from the user's login, device id and
     * cloud fields plus the device object and user agent from DeviceInfoRetriever; all local
     * teardown waits for the callback's onCompleted.
     */
    private void deregisterDevice(final UserObject userObject, final Context context) {

        final DeviceInfoRetriever deviceInfoObject = DeviceInfoRetriever.getInstance();

        // Stays 0 when app info or its company object is absent, so the request is still sent
        // without a company.
        int companyId = 0;
        ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getAppInfo();

        if ((appInfoObject != null) && ((appInfoObject.companyObject) != null)) {
            companyId = appInfoObject.companyObject.getCompanyId();
        }

        ResponseCallback<ServerResponseObject> responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                ZLogger.d("DeviceManager", "deregisterDevice: onCompleted serviceType:" + ServiceType.ALL);
                // The registered flag is dropped first, then services are stopped before their
                // state is reset, and the ZDX work is stopped before the session is cleared.
                Application.setDeviceRegistered(false);
                ServiceIntentManager serviceManager = ServiceIntentManager.getInstance();
                serviceManager.stopServices();
                serviceManager.resetServices();

                ZdxWorkManager.stopZdx(false);

                // Clearing the session here, after the server call returns, keeps the user object
                // and ids available for the request built below.
                clearUserSession();
                //reset deviceInfo
                DeviceInfoRetriever.getInstance().setDeviceObject(null);

                //invoke mainActivity
                Intent logOut_intent = new Intent(context, MainActivity.class);
                // NEW_TASK lets the activity start from a context that is not an activity, such as
                // a service, and CLEAR_TASK removes the screens of the old task so MainActivity
                // opens alone.
                logOut_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(logOut_intent);
            }

            @Override
            public void onSuccess(ServerResponseObject serverResponseObject) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        };

        // The user object must be non-null here, since its login name, device id and cloud fields
        // are read before the request is built.
        new ServerRequest(responseCallback).deregister(ServiceType.ALL, userObject.getLoginName(),
                deviceInfoObject.getDeviceObject(), userObject.getDeviceId(),
                userObject.getZiaCloudName(), userObject.getMaHostName(),
                deviceInfoObject.getUserAgent(), companyId);
    }

    /**
     * Background logout step: stop capture if it is on, then deregister using the session's stored
     * user.
     */
    private void stopCaptureAndDeregister(DeviceManager prefs, final Context context) {

        // Stop PacketCapture in background
        if (prefs.isPacketCaptureEnabled()) {
            ZLogger.d("DeviceManager", "Stopping Packet Capture");
            // Queues the stop command on the tunnel executor and clears the flag at once, without
            // waiting for capture to end; deregistration follows either way.
            TunnelIntManager.runOnExecutor(new CaptureCommand(CaptureAction.STOP_PACKET_CAPTURE));
            prefs.setPacketCapture(false);
        }
        // The user object is read from SessionPreferences now, before onCompleted clears that
        // session.
        deregisterDevice(SessionPreferences.getInstance().getUserObject(), context);
    }

    /**
     * Puts sign-in, device, service, proxy and log-fetch keys back to defaults; keys not listed,
     * such as cloud name, device token, app version, browser auth flags and NAT64 routes, keep
     * their values.
     */
    public void resetPreferences() {
        // User name and UDID go back to null, matching their getters' null defaults, while string
        // keys like search domains go back to an empty string.
        setUserName(null);
        //device info
        setDeviceUdid(null);

        setWebsecurityTurnedOff(false);
        setReactivateWebsecurityMinutes(0);
        setDeviceCustomCerts(false);

        setZpnEnabled(false);
        setZiaEnabled(false);
        setZdxEnabled(false);
        setZpnSearchDomains("");
        setSelectiveZpnSupported(false);
        setPrivateAccessTurnedOff(false);

        setNetworkRepairCount(0);
        setVpnDeleted(false);

        // Service reset
        setSelectiveZpnSupported(false);
        setProxyTurnedOffTimestamp(0L);
        setLogFetchTimestamp(0L);
        setLogFetchCalled(false);

        setPacketCapture(false);

        setAdHocCloudName("");
        setLogFetchCalled(false);
        setAdHocCloudFips(false);

        // Emptied so getPkceCodeChallenge and getPkceCodeVerifier return an empty string until new
        // values are stored.
        setPkceCodeChallenge("");
        setPkceCodeVerifier("");
    }

    /**
     * Stores the running build's fingerprint and commits it, unlike most setters here, which use
     * apply.
     */
    public void saveDeviceFingerprint() {
        editor.putString("device_fingerprint", Build.FINGERPRINT);
        editor.commit();
    }

    /**
     * Returns an empty string until saveDeviceFingerprint has run once.
     */
    public String getDeviceFingerprint() {
        return prefs.getString("device_fingerprint", "");
    }

    /**
     * An empty stored value counts as unset, so the built-in string is chosen by platform: a
     * ChromeOS device gets the CrOS agent, any other device the Android one.
     */
    public String getUserAgent() {
        String userAgent = prefs.getString("device_user_agent", "");
        if (userAgent.isEmpty()) {
            if (Application.isChromeOs()) {
                userAgent = "Mozilla/5.0 (X11; CrOS x86_64 15633.69.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.6367.113 Safari/537.36";
            } else {
                userAgent = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.6367.113 Mobile Safari/537.36";
            }
        }
        return userAgent;
    }

    /**
     * Storing an empty string brings back the built-in fallback in getUserAgent.
     */
    public void setUserAgent(String userAgent) {
        editor.putString("device_user_agent", userAgent);
        editor.apply();
    }
    public String getGpuInfo() {
        String gpuInfo = prefs.getString("device_gpu_info", "");
        return gpuInfo;
    }

    public void setGpuInfo(String gpuInfo) {
        editor.putString("device_gpu_info", gpuInfo);
        editor.apply();
    }

    /**
     * A SecurityException while reading is logged and the empty default returned, so callers
     * always get a non-null string unless the stored value itself is null.
     */
    public String getZdxConfig() {
        String zdxConfig = "";
        try {
            zdxConfig = prefs.getString("device_zdx_config", "");
        } catch (SecurityException e) {
            ZLogger.e("DeviceManager", "getZdxConfigValues decrypt fail, return default value.");
        }
        return zdxConfig;
    }

    public void setZdxConfig(String zdxConfig) {
        editor.putString("device_zdx_config", zdxConfig);
        editor.apply();
    }

    /**
     * Parses the stored ZDX JSON and returns its upmProtocolVersionZApp field; when parsing yields
     * no object, the empty string is returned.
     */
    public String getZdxUpmProtocolVersion() {
        ZDXConfigObject zdxConfigObject = JsonManager.fromJson(prefs.getString("device_zdx_config", ""), ZDXConfigObject.class);
        String zdxUpmProtocolVersion = "";
        if(zdxConfigObject != null) {
            zdxUpmProtocolVersion = zdxConfigObject.upmProtocolVersionZApp;
        }
        return zdxUpmProtocolVersion;
    }
    public String getAppVersion(){

        return prefs.getString("app_version", "");
    }
    public void setAppVersion(String appInfo) {
        editor.putString("app_version", appInfo);
        editor.commit();
    }
    /**
     * Defaults to null, not an empty string, so a header that was never saved can be told apart
     * from one saved empty.
     */
    public String getAppInfoHeader() {
        return prefs.getString("Landeto-Android-AppInfo", null);
    }

    public void setAppInfoHeader(String appInfo) {
        editor.putString("Landeto-Android-AppInfo", appInfo);
        editor.commit();
    }

    public boolean isPrivateAccessTurnedOff() {
        return prefs.getBoolean("device_private_access_turned_off", false);

    }

    public void setPrivateAccessTurnedOff(boolean flag) {
        ZLogger.d("DeviceManager", "setting devicePrivateaccessTurnedOff as : " + flag);
        editor.putBoolean("device_private_access_turned_off", flag);
        editor.apply();

    }

    public boolean isNotificationDialogPrompted() {
        return prefs.getBoolean("notification_dialog_prompted", false);
    }

    public void setNotificationDialogPrompted(boolean flag) {
        editor.putBoolean("notification_dialog_prompted", flag);
        editor.apply();
    }


    public void setAlwaysOnVpn(boolean flag) {
        editor.putBoolean("always_on_vpn", flag);
        editor.apply();
    }

    public boolean isAlwaysOnVpn() {
        return prefs.getBoolean("always_on_vpn", false);
    }

    /**
     * Written with commit, like the other ad hoc user name setter below, while the ad hoc cloud
     * name and FIPS flag use apply.
     */
    public void setAdHocCloudReboot(boolean flag) {
        editor.putBoolean("adHocCloudReboot", flag);
        editor.commit();
    }

    public boolean isAdHocCloudReboot() {
        return prefs.getBoolean("adHocCloudReboot", false);
    }

    public void setAdHocCloudUserName(String username) {
        editor.putString("adHocCloudUserName", username);
        editor.commit();
    }

    public String getAdHocCloudUserName() {
        return prefs.getString("adHocCloudUserName", "");
    }

    public String getAdHocCloudName() {
        return prefs.getString("adHocCloudName", "");
    }

    public void setAdHocCloudName(String cloudName) {
        editor.putString("adHocCloudName", cloudName);
        editor.apply();
    }

    public boolean isAdHocCloudFips() {
        return prefs.getBoolean("adHocCloudFips", false);
    }

    public void setAdHocCloudFips(boolean enableFips) {
        editor.putBoolean("adHocCloudFips", enableFips);
        editor.apply();
    }



    /**
     * Returns a copy, so callers can change the set without touching the stored one; a missing key
     * gives an empty set.
     */
    public HashSet<String> getNat64Routes() {
        Set<String> routes = prefs.getStringSet("nat64routes", new HashSet<>());
        return new HashSet<>(routes);
    }

    /**
     * A null argument is stored as an empty set, and the input is copied so later changes by the
     * caller do not reach the stored set.
     */
    public void setNat64Routes(HashSet<String> routes) {
        if (routes == null) {
            routes = new HashSet<>(); // Initialize with an empty HashSet
        }
        Set<String> newRoutes = new HashSet<>(routes);
        editor.putStringSet("nat64routes", newRoutes);
        editor.apply();
    }

    public boolean isLogFetchCalled() {
        return prefs.getBoolean("logFetchCalled", false);
    }

    public void setLogFetchCalled(boolean logFetchCalled) {
        editor.putBoolean("logFetchCalled", logFetchCalled);
        editor.apply();
    }

    // 'proxy turned off' time
    public long getProxyTurnedOffTimestamp() {
        // Zero means no timestamp has been recorded, which is also the value resetPreferences
        // writes back.
        return prefs.getLong("proxy_turned_off_utc_timestamp", 0L);
    }

    public void setProxyTurnedOffTimestamp(long timestamp) {
        editor.putLong("proxy_turned_off_utc_timestamp", timestamp);
        editor.apply();
    }

    public long getLogFetchTimestamp() {
        return prefs.getLong("logFetchTimestamp", 0L);
    }

    public void setLogFetchTimestamp(long timestamp) {
        editor.putLong("logFetchTimestamp", timestamp);
        editor.apply();
    }

    public int getLogFetchError() {
        return prefs.getInt("logFetchError", 0);
    }

    public void setLogFetchError(int error) {
        editor.putInt("logFetchError", error);
        editor.apply();
    }

    public String getLogFetchUrl() {
        return prefs.getString("logFetchUrl", "");
    }

    public void setLogFetchUrl(String url) {
        editor.putString("logFetchUrl", url);
        editor.apply();
    }

    public void setLastError(String error) {
        editor.putString("lastError", error);
        editor.apply();
    }

    /**
     * Counter stays 0 until set; the setter logs each new value and commits it.
     */
    public int getVerboseLogExportCount() {
        return prefs.getInt("verbose_log_enabled_for_exporting_zcc_logs_count", 0);
    }

    public void setVerboseLogExportCount(int count) {
        ZLogger.d("DeviceManager", "Setting VerboseLogEnabledForExportingZCCLogsCount to : " + count);
        editor.putInt("verbose_log_enabled_for_exporting_zcc_logs_count", count);
        editor.commit();
    }

    // Network interface
    public String getActiveNwInterfaceDetails() {
        return prefs.getString("active_nw_interface_details", "");
    }

    public void setActiveNwInterfaceDetails(String nwInterface) {
        editor.putString("active_nw_interface_details", nwInterface);
        editor.apply();
    }

    public void setZpnEnabled(boolean enableZpn) {
        editor.putBoolean("device_zpn_enabled", enableZpn);
        editor.apply();
    }

    public boolean isZpnEnabled() {
        return prefs.getBoolean("device_zpn_enabled", false);
    }

    public void setZiaEnabled(boolean enableZia) {
        editor.putBoolean("device_zia_enabled", enableZia);
        editor.apply();
    }

    public boolean isZiaEnabled() {
        return prefs.getBoolean("device_zia_enabled", false);
    }

    public void setZiaTunnelEnabled(boolean enableZiaTunnel) {
        editor.putBoolean("device_zia_tunnel_enabled", enableZiaTunnel);
        editor.apply();
    }

    public void setDeviceId(String deviceId) {
        editor.putString("device_id", deviceId);
        editor.apply();
    }

    public void setZpnSearchDomains(String searchDomains) {
        editor.putString("zpn_search_domains_str", searchDomains);
        editor.apply();
    }

    public String getZpnSearchDomains() {
        return prefs.getString("zpn_search_domains_str", "");
    }

    public void setSelectiveZpnSupported(boolean selectiveZpnSupported) {
        editor.putBoolean("selective_zpn_supported", selectiveZpnSupported);
        editor.apply();
    }

    public boolean isSelectiveZpnSupported() {
        return prefs.getBoolean("selective_zpn_supported", false);
    }

    public void setZdxEnabled(boolean enableZdx) {
        editor.putBoolean("device_zdx_enabled", enableZdx);
        editor.apply();
    }

    public boolean isZdxEnabled() {
        return prefs.getBoolean("device_zdx_enabled", false);
    }

    public void setRootCertUpdatePolicy(boolean update) {
        editor.putBoolean("root_cert_update_policy", update);
        editor.apply();
    }

    public boolean isRootCertUpdatePolicy() {
        return prefs.getBoolean("root_cert_update_policy", false);
    }

    public boolean isPostureEntitlementEnabled() {
        return prefs.getBoolean("device_posture_entitlement_enabled", false);
    }

    public void setPostureEntitlementEnabled(boolean postureEnabled) {
        editor.putBoolean("device_posture_entitlement_enabled", postureEnabled);
        editor.apply();
    }

    public boolean isDeviceInIdleMode() {
        return prefs.getBoolean("device_in_idle_mode", false);
    }

    public void setDeviceInIdleMode(boolean inIdleMode) {
        editor.putBoolean("device_in_idle_mode", inIdleMode);
        editor.apply();
    }

    public void setNetworkRepairCount(int count) {
        editor.putInt("network_repair_counr", count);
        editor.apply();
    }

    public boolean isVpnDeleted() {
        return prefs.getBoolean("vpnDeleted", false);
    }

    public void setVpnDeleted(boolean flag) {
        editor.putBoolean("vpnDeleted", flag);
        editor.apply();
    }

    public boolean isPacketCaptureEnabled() {
        return prefs.getBoolean("packetCapture", false);
    }

    public void setPacketCapture(boolean enablePacketCapture) {
        editor.putBoolean("packetCapture", enablePacketCapture);
        editor.apply();
    }

    /**
     * Inverts the stored permission: with the default false the emulator is blocked, and only
     * setAllowRunningOnEmulator(true) turns blocking off.
     */
    public boolean isEmulatorBlocked() {
        return !prefs.getBoolean("managed_config_allow_running_on_emulator", false);
    }

    /**
     * Defaults to false, so rooted devices are not allowed until
     * setAllowRunningOnRootedDevice(true) is stored.
     */
    public boolean isAllowRunningOnRootedDevice() {
        return prefs.getBoolean("managed_config_allow_running_on_rooted_device", false);
    }

    public String getPkceCodeChallenge() {
        return prefs.getString("pkceCodeChallenge", "");
    }

    public void setPkceCodeChallenge(String codeChallenge) {
        editor.putString("pkceCodeChallenge", codeChallenge);
        editor.apply();
    }

    public String getPkceCodeVerifier() {
        return prefs.getString("pkceCodeVerifier", "");
    }

    public void setPkceCodeVerifier(String codeVerifier) {
        editor.putString("pkceCodeVerifier", codeVerifier);
        editor.apply();
    }

    public boolean isBrowserAuthEnabled() {
        return prefs.getBoolean("browser_auth_enabled", false);
    }

    public void setBrowserAuthEnabled(boolean flag) {
        editor.putBoolean("browser_auth_enabled", flag);
        editor.apply();
    }

    public boolean isBrowserAuthInProgress() {
        return prefs.getBoolean("browser_auth_in_progress", false);
    }

    public void setBrowserAuthInProgress(boolean flag) {
        editor.putBoolean("browser_auth_in_progress", flag);
        editor.apply();
    }

    public boolean isZdxTurnedOff() {
        return prefs.getBoolean("device_zdx_turned_off", false);
    }

    public void setZdxTurnedOff(boolean flag) {
        editor.putBoolean("device_zdx_turned_off", flag);
        editor.apply();
    }

    public boolean isWebsecurityTurnedOff() {
        return prefs.getBoolean("device_websecurity_turned_off", false);
    }

    public void setWebsecurityTurnedOff(boolean flag) {
        ZLogger.d("DeviceManager", "setting deviceWebsecurityTurnedOff as : " + flag);
        editor.putBoolean("device_websecurity_turned_off", flag);
        editor.apply();
    }

    public int getReactivateWebsecurityMinutes() {
        return prefs.getInt("reactivate_websecurity_minutes", 0);
    }

    public void setReactivateWebsecurityMinutes(int reactivateMinutes) {
        editor.putInt("reactivate_websecurity_minutes", reactivateMinutes);
        editor.apply();
    }

    public void setDeviceCustomCerts(boolean flag) {
        editor.putBoolean("device_custom_certs", flag);
        editor.apply();
    }

    /**
     * Null by default, and resetPreferences puts it back to null.
     */
    public String getDeviceUdid() {
        return prefs.getString("device_udid", null);
    }

    public void setDeviceUdid(String udid) {
        editor.putString("device_udid", udid);
        editor.apply();
    }

    public String getUserName() {
        return prefs.getString("managed_config_user_name", null);
    }

    public void setUserName(String userName) {
        editor.putString("managed_config_user_name", userName);
        editor.apply();
    }

    /**
     * Defaults to 0 when nothing is stored; the setter uses commit.
     */
    public int getAutoEnrollment() {
        return prefs.getInt("managed_config_auto_enrollment", 0);
    }

    public void setAutoEnrollment(int value) {
        editor.putInt("managed_config_auto_enrollment", value);
        editor.commit();
    }

    /**
     * Unlike the other managed-config numbers, this defaults to 1 when the key has never been set.
     */
    public int getEnableFips() {
        return prefs.getInt("managed_config_enable_fips", 1);
    }

    public void setEnableFips(int value) {
        editor.putInt("managed_config_enable_fips", value);
        editor.apply();
    }

    public String getOwnership() {
        return prefs.getString("managed_config_ownership", "");
    }

    public void setOwnership(String value) {
        editor.putString("managed_config_ownership", value);
        editor.apply();
    }

    public String getExternalDeviceId() {
        // Null when nothing is stored, like the device token and user domain getters below.
        return prefs.getString("managed_config_external_device_id", null);
    }

    public void setExternalDeviceId(String value) {
        editor.putString("managed_config_external_device_id", value);
        editor.apply();
    }

    public String getDeviceToken() {
        return prefs.getString("managed_config_device_token", null);
    }

    public void setDeviceToken(String value) {
        editor.putString("managed_config_device_token", value);
        editor.apply();
    }

    public  String getUserDomain() {
        return prefs.getString("managed_config_user_domain", null);
    }
    public void setUserDomain(String value) {
        editor.putString("managed_config_user_domain", value);
        editor.apply();
    }
    // Cloud name is always stored and returned in lower case.

    public String getCloudName() {
        // Lowercases again on read with Locale.ROOT, so casing never depends on the device
        // language; a stored value of Cloud comes back as cloud, and a missing key returns null.
        String cloudName = prefs.getString("managed_config_cloud_name", null);
        if (cloudName != null) {
            return cloudName.toLowerCase(Locale.ROOT);
        }
        return cloudName;
    }
    /**
     * Null is stored as it is; any other value is lowercased with Locale.ROOT before writing.
     */
    public void setCloudName(String value) {
        if (value != null) {
            value = value.toLowerCase(Locale.ROOT);
        }
        editor.putString("managed_config_cloud_name", value);
        editor.apply();
    }
    public  String getCustomDns() {
        return prefs.getString("managed_config_custom_dns", null);
    }
    public void setCustomDns(String value) {
        editor.putString("managed_config_custom_dns", value);
        editor.apply();
    }
    /**
     * Stores the allow flag that isEmulatorBlocked reads inverted, so true here makes that check
     * return false.
     */
    public void setAllowRunningOnEmulator(boolean enable) {
        editor.putBoolean("managed_config_allow_running_on_emulator", enable);
        editor.apply();
    }
    /**
     * Stores the value isAllowRunningOnRootedDevice returns directly, with no inversion.
     */
    public void setAllowRunningOnRootedDevice(boolean enable) {
        editor.putBoolean("managed_config_allow_running_on_rooted_device", enable);
        editor.apply();
    }

}
