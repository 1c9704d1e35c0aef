/*
 * Keeps the session's settings and status in one preference store: identity fields, enrolment and
 * entitlement flags, health strings, cached policy data, route exclusion sets and timestamps. A
 * lazily built singleton inherits prefs and editor from SecurePreferenceStore. Reads go straight
 * to prefs, and each setter stages on the one shared editor and then applies. Keys are string
 * literals that a getter and its setter must spell identically, and clearUserSession wipes every
 * key except the log mode. Route sets are copied on the way in and out, and custom app IDs are
 * stored as JSON.
 */
package app.devicemanager;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.UserObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Process-wide access to the "LandetoAppPreferences" store. Every getter returns a fixed default
 * when its key was never written. Every setter goes through the single shared editor.
 */
public class SessionPreferences extends SecurePreferenceStore{

    private static final String TAG = "SessionManager";

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile SessionPreferences instance;

    private SessionPreferences() {

        super("LandetoAppPreferences");
    }

    public static SessionPreferences getInstance() {
        // A new instance is also built when the existing one has null prefs. The second check
        // inside the lock stops two threads from both constructing one.
        if (instance == null || instance.prefs==null) {
            synchronized (SessionPreferences.class) {
                if (instance == null || instance.prefs==null) {
                    instance = new SessionPreferences();
                }
            }
        }
        return instance;
    }

    public int getUserLogMode() {
        // Defaults to 0 when never set; clearUserSession carries this value across its wipe.
        return prefs.getInt("userLogMode", 0);
    }

    public void setSmcaUserId(String id) {
        editor.putString("smcaUserId", id);
        // apply writes asynchronously and flushes every change pending on the shared editor,
        // including puts from another setter that were not yet applied.
        editor.apply();
    }

    public UserObject getUserObject() {
        // Seven stored values feed the constructor in this order. userId defaults to 0, the string
        // fields default to null, and the cloud name comes through getCloudName.
        return new UserObject(prefs.getInt("userId", 0), prefs.getString("userName", null),
                prefs.getString("userEmail", null), getCloudName(), prefs.getString("maHostName", null),
                prefs.getString("deviceId", null), prefs.getString("oneIdServiceId", null));
    }

    public void setTunStatus(String status) {
        editor.putString("tunStatus", status);
        editor.apply();
    }

    public String getZdxCloud() {
        return prefs.getString("zdxCloud", null);
    }

    public void setUserEmail(String email) {
        editor.putString("userEmail", email);
        editor.apply();
    }

    public void setLoginName(String loginName) {
        editor.putString("userName", loginName);
        editor.apply();
    }

    public String getZdxStatus() {
        return prefs.getString("zdxStatus", null);
    }

    public void setUserLogMode(int mode) {
        editor.putInt("userLogMode", mode);
        // Unlike the other setters this uses commit, so the value is written before the method
        // returns, including when clearUserSession restores the mode.
        editor.commit();
    }

    public String getZdxHealth() {
        // Health strings default to "0" rather than null, unlike the zdx status and cloud getters.
        return prefs.getString("zdxHealth", "0");
    }

    public void setZdxCloud(String cloud) {
        editor.putString("zdxCloud", cloud);
        editor.apply();
    }

    public String getZiaHealth() {
        return prefs.getString("ziaHealth", "0");
    }

    public boolean isZiaZpaBothOff() {
        return prefs.getBoolean("ziaZpaBothOff", false);
    }

    public void setZdxStatus(String status) {
        editor.putString("zdxStatus", status);
        editor.apply();
    }

    public void setZiaEnrolled(boolean isZiaEnrolled) {
        editor.putBoolean("isZIAEnrolled", isZiaEnrolled);
        editor.apply();
    }

    public String getZpaHealth() {
        return prefs.getString("zpaHealth", "0");
    }

    public void setZiaEntitledForUser(boolean isZiaEntitledForUser) {
        editor.putBoolean("ziaEntitledForUser", isZiaEntitledForUser);
        editor.apply();
    }

    public String getNameIdForUser() {
        // The default here is an empty string, not null.
        return prefs.getString("nameIdForUser", "");
    }

    public void setZpaEnrolled(boolean isZpaEnrolled) {
        editor.putBoolean("isZPAEnrolled", isZpaEnrolled);
        editor.apply();
    }

    public boolean isAutoEnrollInProgress() {
        return prefs.getBoolean("isAutoEnrollInProgress", false);
    }

    public void setZpaEntitledForUser(boolean isZpaEntitledForUser) {
        editor.putBoolean("zpaEntitledForUser", isZpaEntitledForUser);
        editor.apply();
    }

    public boolean isKeepAliveV2Required() {
        return prefs.getBoolean("isKeepAliveV2Required", false);
    }

    public void setZdxHealth(String status) {
        editor.putString("zdxHealth", status);
        editor.apply();
    }

    public boolean isLogged() {
        return prefs.getBoolean("isLogged", false);
    }

    public void setZiaHealth(String status) {
        editor.putString("ziaHealth", status);
        editor.apply();
    }

    public boolean isLoginActivityVisible() {
        return prefs.getBoolean("isLoginActivityVisible", false);
    }

    public void setZiaZpaBothOff(boolean status) {
        editor.putBoolean("ziaZpaBothOff", status);
        editor.apply();
    }

    public boolean isOneIdPolicyFetched() {
        ZLogger.i(TAG, "isOneIdPolicyFetched: " + prefs.getBoolean("isOneIdPolicyFetched", false));
        // The flag is read twice, once for the log line and once for the return value; a write
        // landing between the two reads could make them differ.
        return prefs.getBoolean("isOneIdPolicyFetched", false);
    }

    public void setZpaHealth(String status) {
        editor.putString("zpaHealth", status);
        editor.apply();
    }

    public boolean isPostureBasedAppProfileEnabled() {
        return prefs.getBoolean("isPostureBasedAppProfileEnabled", false);
    }

    public void setNameIdForUser(String id) {
        editor.putString("nameIdForUser", id);
        editor.apply();
    }

    public boolean isZiaEnrolled() {
        // The key "isZIAEnrolled" must match the one in setZiaEnrolled exactly, casing included,
        // because keys are compared as exact strings.
        return prefs.getBoolean("isZIAEnrolled", false);
    }

    public void setZpnAuthenticating(boolean isZpnAuthenticating) {
        ZLogger.d(TAG, "set isZpnAuthenticating called: " + isZpnAuthenticating);
        editor.putBoolean("isZPNAuthenticating", isZpnAuthenticating);
        editor.apply();
    }

    public boolean isZpaEnrolled() {
        return prefs.getBoolean("isZPAEnrolled", false);
    }

    public void setNotificationChannelOne(int id) {
        editor.putInt("notification_channel_one", id);
        editor.apply();
    }

    public boolean getZpaEntitledForUser() {
        return prefs.getBoolean("zpaEntitledForUser", false);
    }

    public boolean isZpaRegisterRequired() {
        return prefs.getBoolean("isZPARegisterRequired", false);
    }

    public boolean isZpnAuthenticating() {
        return prefs.getBoolean("isZPNAuthenticating", false);
    }

    public void setAutoEnrollInProgress(boolean isAutoEnrollInProgress) {
        editor.putBoolean("isAutoEnrollInProgress", isAutoEnrollInProgress);
        editor.apply();
    }

    public void setCloudName(String cloudName) {
        editor.putString("cloudName", cloudName);
        editor.apply();
    }

    public void setCustomAppIds(HashMap<Long, Long> customAppIds) {
        HashMap<Long, Long> customAppIdHashMap;
        // A null map is stored as an empty one, so the stored JSON is "{}" rather than "null".
        customAppIdHashMap = customAppIds == null ? new HashMap<Long, Long>() : customAppIds;
        // Gson writes the Long keys as strings, so a map of 5 to 7 becomes {"5":7};
        // getCustomAppIds turns the keys back into Long through its TypeToken.
        editor.putString("customAppIds", new Gson().toJson(customAppIdHashMap));
        editor.apply();
    }

    public void setExcludeCustomAppIpv4Routes(HashSet<String> ipv4Routes) {
        HashSet<String> ipv4RoutesSet;
        // The input is copied so later changes to the caller's set do not alter the staged value;
        // null becomes an empty set.
        ipv4RoutesSet = ipv4Routes == null ? new HashSet<String>() : new HashSet<String>(ipv4Routes);
        editor.putStringSet("excludeCustomAppIpv4Routes", ipv4RoutesSet);
        editor.apply();

    }

    public void setExcludeCustomAppIpv6Routes(HashSet<String> ipv6Routes) {
        HashSet<String> ipv6RoutesSet;
        ipv6RoutesSet = ipv6Routes == null ? new HashSet<String>() : new HashSet<String>(ipv6Routes);
        editor.putStringSet("excludeCustomAppIpv6Routes", ipv6RoutesSet);
        editor.apply();
    }

    public void setDeviceId(String deviceId) {
        editor.putString("deviceId", deviceId);
        editor.apply();
    }

    public void setDeviceTrustLevel(int deviceTrustLevel) {
        editor.putInt("deviceTrustLevel", deviceTrustLevel);
        editor.apply();
    }

    public void clearUserSession() {

        ZLogger.i(TAG, "Storing logMode in temporary var currentLogMode");
        // The log mode is read before the wipe, because editor.clear would otherwise remove it
        // along with every other key.
        int currentLogMode = getUserLogMode();
        ZLogger.d(TAG, "clearUserSession Called");
        // clear drops every key, including isLogged and uuidForUser, so each getter falls back to
        // its default; isShowZpaReauthNotifications, for example, goes back to true.
        editor.clear();
        editor.commit();
        setUserLogMode(currentLogMode);
    }

    public void setForceKeepAlive(boolean isForceKeepAlive) {
        editor.putBoolean("isForceKeepAlive", isForceKeepAlive);
        editor.apply();
    }

    public void setUserNameAndEmail(String userName, String email){
        editor.putString("userName", userName);
        editor.putString("userEmail", email);
        // Both values are staged before a single apply, so they are written together.
        editor.apply();
    }

    public void setKeepAliveV2Required(boolean isKeepAliveV2Required) {
        editor.putBoolean("isKeepAliveV2Required", isKeepAliveV2Required);
        editor.apply();
    }

    public String getCloudName() {
        return prefs.getString("cloudName", null);
    }

    public void setOldPolicyVersion(long policyVersion) {
        // The key text must stay exactly as it is, or values already stored under it can no longer
        // be read.
        editor.putLong("old_policy_versoin", policyVersion);
        editor.apply();
    }

    public HashMap<Long, Long> getCustomAppIds() {
        // The default is the JSON of an empty map, so a missing key yields an empty HashMap rather
        // than null.
        String customAppIdsJSON = prefs.getString("customAppIds", new Gson().toJson(new HashMap<Long,Long>()));
        Type customAppIdsType = new TypeToken<HashMap<Long, Long>>() {
        }.getType();
        return new Gson().fromJson(customAppIdsJSON, customAppIdsType);
    }

    public void setLastAupTime(long time) {
        editor.putLong("lastAupTime", time);
        editor.apply();
    }

    public HashSet<String> getExcludeCustomAppIpv4Routes(){
        Set<String> ipv4Routes = prefs.getStringSet("excludeCustomAppIpv4Routes", new HashSet<String>());
        // Returns a fresh copy, because the set from getStringSet belongs to the store and must
        // not be modified.
        return new HashSet<String>(ipv4Routes);
    }

    public void setLastZccRestartTime(long time) {
        editor.putLong("lastZCCRestartTime", time);
        editor.apply();
    }

    public HashSet<String> getExcludeCustomAppIpv6Routes(){
        Set<String> ipv6Routes = prefs.getStringSet("excludeCustomAppIpv6Routes", new HashSet<String>());
        // Same copy-out rule as the IPv4 getter, applied to the IPv6 key.
        return new HashSet<String>(ipv6Routes);
    }

    public void setLastZdxRestartTime(long time) {
        editor.putLong("lastZDXRestartTime", time);
        editor.apply();
    }

    public int getDeviceTrustLevel() {
        // Defaults to 0 until setDeviceTrustLevel stores a value.
        return prefs.getInt("deviceTrustLevel", 0);
    }

    public void setLogged(boolean isLogged) {
        editor.putBoolean("isLogged", isLogged);
        editor.apply();
    }

    public boolean isForceKeepAlive() {
        return prefs.getBoolean("isForceKeepAlive", false);
    }

    public void setLoginActivityVisible(boolean isLoginActivityVisible) {
        editor.putBoolean("isLoginActivityVisible", isLoginActivityVisible);
        editor.apply();
    }

    public void setDoLoginUrl(String url) {
        editor.putString("doLoginUrl", url);
        editor.apply();
    }

    public void setPacUrl(String url) {
        editor.putString("pacUrl", url);
        editor.apply();
    }

    public long getLastAupTime() {
        // The timestamps default to 0 when never set, so a caller comparing against the current
        // time sees a very old value.
        return prefs.getLong("lastAupTime", 0);
    }

    public void setMaHostName(String maHostName) {
        editor.putString("maHostName", maHostName);
        editor.apply();
    }

    public long getLastZccRestartTime() {
        return prefs.getLong("lastZCCRestartTime", 0);
    }

    public void setOldAndroidPolicy(String policy) {
        editor.putString("oldAndroidPolicy", policy);
        editor.apply();
    }

    public long getLastZdxRestartTime() {
        return prefs.getLong("lastZDXRestartTime", 0);
    }

    public void setByPassAndroidApps(Set<String> byPassAndroidApps) {
        // The caller's set is passed straight to putStringSet with no copy here, unlike the route
        // setters. A null set removes the key.
        editor.putStringSet("byPassAndroidApps", byPassAndroidApps);
        editor.apply();
    }

    public void setDeviceOtpHashes(Set<String> otpHashes) {
        editor.putStringSet("deviceOtpSha256Array", otpHashes);
        editor.apply();
    }

    public String getDoLoginUrl() {
        return prefs.getString("doLoginUrl", null);
    }

    public void setOneIdPolicyFetched(boolean isOneIdPolicyFetched) {
        editor.putBoolean("isOneIdPolicyFetched", isOneIdPolicyFetched);
        editor.apply();
    }

    public int getNotificationChannelOne() {
        // Returns 1001 when no channel ID has been stored.
        return prefs.getInt("notification_channel_one", 1001);
    }

    public void setOneIdServiceId(String oneIdServiceId) {
        editor.putString("oneIdServiceId", oneIdServiceId);
        editor.apply();
    }

    public String getOldAndroidPolicy() {
        return prefs.getString("oldAndroidPolicy", "");
    }

    public void setPostureBasedAppProfileEnabled(boolean isPostureBasedAppProfileEnabled) {
        editor.putBoolean("isPostureBasedAppProfileEnabled", isPostureBasedAppProfileEnabled);
        editor.apply();
    }

    public Set<String> getByPassAndroidApps() {
        // The stored set is passed through as is; the platform asks callers not to modify that
        // instance.
        return prefs.getStringSet("byPassAndroidApps", new HashSet<String>());
    }

    public void setPostureProfileObjectsAsString(String postureProfileObjectsAsString) {
        editor.putString("postureProfileObjectsAsString", postureProfileObjectsAsString);
        editor.apply();
    }

    public long getOldPolicyVersion() {
        return prefs.getLong("old_policy_versoin", 0);
    }

    public void setExcludeIpv4Routes(HashSet<String> ipv4Routes) {
        HashSet<String> ipv4RoutesSet;
        ipv4RoutesSet = ipv4Routes == null ? new HashSet<String>() : new HashSet<String>(ipv4Routes);
        editor.putStringSet("excludeIpv4Routes", ipv4RoutesSet);
        editor.apply();
    }

    public String getPostureProfileObjectsAsString() {
        return prefs.getString("postureProfileObjectsAsString", "");
    }

    public void setExcludeIpv6Routes(HashSet<String> ipv6Routes) {
        HashSet<String> ipv6RoutesSet;
        ipv6RoutesSet = ipv6Routes == null ? new HashSet<String>() : new HashSet<String>(ipv6Routes);
        editor.putStringSet("excludeIpv6Routes", ipv6RoutesSet);
        editor.apply();
    }

    public HashSet<String> getExcludeIpv4Routes(){
        Set<String> ipv4Routes = prefs.getStringSet("excludeIpv4Routes", new HashSet<String>());
        // Like the custom-app route getters, this returns a copy so callers may change it freely.
        return new HashSet<String>(ipv4Routes);
    }

    public void setRefreshServicePassword(int refreshServicePassword) {
        editor.putInt("refreshServicePassword", refreshServicePassword);
        editor.apply();
    }

    public HashSet<String> getExcludeIpv6Routes(){
        Set<String> ipv6Routes = prefs.getStringSet("excludeIpv6Routes", new HashSet<String>());
        return new HashSet<String>(ipv6Routes);
    }

    public void setOneIdLoginInProgress(boolean isOneIdLoginInProgress) {
        editor.putBoolean("isOneIdLoginInProgress", isOneIdLoginInProgress);
        editor.apply();
    }

    public boolean isLoginFromNotification() {
        return prefs.getBoolean("isLoginFromNotification", false);
    }

    public void setPolicyFetchPending(boolean isPolicyFetchPending) {
        editor.putBoolean("isPolicyFetchPending", isPolicyFetchPending);
        editor.apply();
    }

    public void setZpaRegisterRequired(boolean isZpaRegisterRequired) {
        ZLogger.d(TAG, "set registerZPARequired called: " + isZpaRegisterRequired);
        editor.putBoolean("isZPARegisterRequired", isZpaRegisterRequired);
        editor.apply();
    }

    public int getRefreshServicePassword() {
        return prefs.getInt("refreshServicePassword", 0);
    }

    public String getUuidForUser() {
        String uuidForUser = prefs.getString("uuidForUser", null);
        // The UUID is generated lazily. The first call stores a random UUID and later calls return
        // it, until clearUserSession removes it and the next call creates a new one.
        if (uuidForUser == null) {
            uuidForUser = UUID.randomUUID().toString();
            saveUuid(uuidForUser);
        }
        return uuidForUser;
    }

    private void saveUuid(String uuid) {
        editor.putString("uuidForUser", uuid);
        editor.apply();
    }

    public void setShowNotificationsForUser(boolean isShowNotificationsForUser) {
        editor.putBoolean("showNotificationsForUser", isShowNotificationsForUser);
        editor.apply();
    }

    public boolean isShowNotificationsForUser() {
        return prefs.getBoolean("showNotificationsForUser", false);
    }

    public void setShowZpaReauthNotifications(boolean showNotifications) {
        editor.putBoolean("showZpaReauthNotificationsForUser", showNotifications);
        editor.apply();
    }

    public boolean isShowZpaReauthNotifications() {
        // Unlike the other flags this defaults to true, so reauth notifications stay on until they
        // are explicitly turned off.
        return prefs.getBoolean("showZpaReauthNotificationsForUser", true);
    }

    public void setSmcaId(String smcaId) {
        editor.putString("smcaId", smcaId);
        editor.apply();
    }

    public String getTunStatus() {
        return prefs.getString("tunStatus", null);
    }

    public void setSmcaPin(String smcaPin) {
        editor.putString("smcaPin", smcaPin);
        editor.apply();
    }
}
