/*
 * Turns ZDX start, stop, restart, stats and config-update requests into WorkManager one-time
 * requests for ZDXWorker. Start and stop share one unique work name, and a started flag picks the
 * existing-work policy, so a repeated start or stop can be dropped while a real change is chained.
 * Before starting, shouldStopZdx checks login, doze and the NetworkConfigUtil flag; a start also
 * rebuilds the stored config and queues a stats update. refreshZdxConfig assembles the config from
 * app info, session and device data and stores its JSON through DeviceManager;
 * updateZdxConfigIfChanged compares that JSON with the previously stored one.
 */
package app.zdx;

import app.appinfo.AppInfoProvider;

import app.constants.ZdxCommand;

import app.devicemanager.DeviceManager;

import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;

import app.device.NetworkConfigUtil;

import app.device.DeviceStatsRetriever;

import app.dns.CommonUtilities;

import app.dns.EmailValidator;

import app.dns.JsonManager;

import android.content.Context;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ProxyPolicyObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.UserPrivacyObject;
import com.landeto.modelobjects.ZDXConfigObject;
import com.landeto.workers.ZDXWorker;

import java.util.Locale;

/**
 * Helper class to manage ZDX workers for starting, stopping ZDX and updating device stats.
 */
public class ZdxWorkManager {

    /**
     * Holds the argument of the most recent stopZdx call; nothing else in this class resets it.
     */
    public static boolean stopInBackground;
    /**
     * Guards started and the enqueue call, so choosing the policy, updating the flag and enqueuing
     * happen as one step.
     */
    private static final Object commandLock = new Object();
    /**
     * Tracks whether the last start or stop submitted was a start, not whether the worker has
     * actually run.
     */
    private static volatile boolean started;

    public static boolean shouldStopZdx() {
        final PowerManager powerManager = (PowerManager) Application.getAppContext()
                .getSystemService(Context.POWER_SERVICE);
        final boolean isDozeMode = powerManager.isDeviceIdleMode();
        final boolean isIpv6Enabled = NetworkConfigUtil.getInstance().isEnabled();
        final boolean isLoggedOut = !SessionPreferences.getInstance().isLogged();
        // Stop when logged out, when in doze mode without idle exemption, or when
        // NetworkConfigUtil reports enabled. For example, a logged-in device in doze that is
        // idle-exempt, with the flag off, returns false.
        if (!(isLoggedOut || (isDozeMode && !Application.isIdleExempt()) || isIpv6Enabled)) {
            return false;
        }

        ZLogger.d("ZDXWorkManager",
                "stopping ZDX as isLoggedOut: " + isLoggedOut + " isIPv6Only:"
                        + isIpv6Enabled + " isDeviceIdleMode:"
                        + (isDozeMode && !Application.isIdleExempt()));
        return true;
    }

    /**
     * Builds a ZDXConfigObject from the cached application info, session user, company, SMCA,
     * proxy policy and privacy settings, serializes it to JSON, stores it in DeviceManager and
     * returns it. Each missing sub-object is logged and leaves its fields at -1, false or null
     * instead of aborting.
     */
    private static String refreshZdxConfig() {

        int logSize = -1;
        int logMode = -1;
        String userArray = null;
        String email = null;
        String name = null;
        AppInfoProvider appRepository = AppInfoProvider.getInstance();
        ApplicationInfoObject applicationInfoObject = appRepository.getApplicationInfo();
        if (applicationInfoObject == null) {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: applicationInfoObject is null, return");
            // Without application info, nothing is built or stored and an empty string is
            // returned.
            return "";
        }

        if (applicationInfoObject.applicationObject != null) {
            logSize = CommonUtilities.getAllowedLogSizeMb(applicationInfoObject.applicationObject.getLogFileSize());
            logMode = applicationInfoObject.applicationObject.getLogMode();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: applicationObject is null");
        }

        SessionPreferences sessionPreferences = SessionPreferences.getInstance();
        UserObject userObject = sessionPreferences.getUserObject();
        if (userObject != null) {
            EmailValidator emailValidator = new EmailValidator();
            // The extracted email domain feeds both the domain field and the device id.
            userArray = emailValidator.extractDomain(userObject.getEmail());
            email = userObject.getEmail();
            name = userObject.getLoginName();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: userObject is null");
        }

        int orgID = -1;
        boolean isZIAEnabled = false;
        boolean isZPNEnabled = false;
        boolean isZDXEnabled = false;
        CompanyObject companyObject = applicationInfoObject.companyObject;
        if (companyObject != null) {
            isZPNEnabled = companyObject.isZpnEnabled();
            isZDXEnabled = companyObject.isZdxEnabled();
            orgID = companyObject.getCompanyOrgId();
            isZIAEnabled = companyObject.isProxyEnabled();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: companyObject is null");
        }

        String reasonCode = null;
        String precautions = null;
        String meansOfProtection = null;
        String employermentSubsidyInfo = null;

        SmcaInfoObject smcaInfoObject = applicationInfoObject.smcaInfoObject;
        if (smcaInfoObject != null) {
            reasonCode = smcaInfoObject.getReasonCode();
            employermentSubsidyInfo = smcaInfoObject.getEmploymentSubsidyInfo();
            meansOfProtection = smcaInfoObject.getMeansOfProtection();
            precautions = smcaInfoObject.getPrecautions();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: smcaInfoObject is null");
        }

        String tunnelLocalPort = null;
        String hexKey = null;
        ProxyPolicyObject proxyPolicyObject = applicationInfoObject.proxyPolicyObject;
        if (proxyPolicyObject != null) {
            // Stays null when there is no proxy policy, since String.valueOf is reached only
            // inside the check.
            tunnelLocalPort = String.valueOf(proxyPolicyObject.getTunnelTCPLocalPort());
            hexKey = proxyPolicyObject.getAuthHeaderPassphrase();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: proxyPolicyObject is null");
        }

        boolean collectUsername = false;
        boolean collectMachineHostname = false;
        UserPrivacyObject userPrivacyObject = applicationInfoObject.userPrivacyObject;
        if (userPrivacyObject != null) {
            collectUsername = userPrivacyObject.isCollectUserInfo();
            collectMachineHostname = userPrivacyObject.isCollectMachineHostname();
        } else {
            ZLogger.e("ZDXWorkManager", "refreshZDXConfig: userPrivacyObject is null");
        }

        DeviceManager deviceManager = DeviceManager.getInstance();

        String androidId = DeviceInfoRetriever.getInstance().getAndroidId();
        // Joins the Android id and the domain with @; without a user object, the domain part is
        // the text null, because string concatenation renders a null reference that way.
        String deviceIdStr = androidId + "@" + userArray;
        String deviceNamePrefix = androidId;

        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        ZDXConfigObject zdxConfigObject = new ZDXConfigObject(sessionPreferences
                .getCloudName(), null, isZIAEnabled, isZPNEnabled, isZDXEnabled,
                deviceManager.isPrivateAccessTurnedOff(),
                deviceManager.isWebsecurityTurnedOff(), deviceManager.isZdxTurnedOff(), name, email, orgID,
                userArray, deviceIdStr, smcaInfoObject != null ? smcaInfoObject.getProxyUserName() : null,
                smcaInfoObject != null ? smcaInfoObject.getProxyPassword() : null,
                logSize, tunnelLocalPort, deviceManager.getZdxUpmProtocolVersion(), logMode, deviceManager.getEnableFips() == 1,
                Application.getAppVersion(), "", "",
                collectUsername, collectMachineHostname, hexKey, deviceObject.getDeviceHostname(), Application.getPlatform(),
                deviceObject.getHardwareId(), DeviceInfoRetriever.getInstance().getUserAgent());

        // The same JSON is stored and returned, and updateZdxConfigIfChanged compares it against
        // the earlier stored value.
        String newConfig = JsonManager.toJson(zdxConfigObject);
        deviceManager.setZdxConfig(newConfig);
        return newConfig;
    }

    /**
     * when ipv6 is enabled stop ZDX, else restart ZDX
     */
    public static void restartZdx() {
        ZLogger.d("ZDXWorkManager", "restartZDX called");
        if (NetworkConfigUtil.getInstance().isEnabled()) {
            submitCommand(ZdxCommand.STOP_ZDX);
        } else {
            // RESTART falls to the default branch of submitCommand, so it gets its own unique name
            // with KEEP and does not change started.
            submitCommand(ZdxCommand.RESTART_ZDX);
        }
    }

    public static void startZdx() {
        // If a stop condition holds, a start request becomes a background stop.
        if (shouldStopZdx()) {
            stopZdx(true);
            return;
        }

        ZLogger.d("ZDXWorkManager", "startZDX  called");
        // The new config is stored before the start command is queued; the stats update is queued
        // as separate unique work.
        refreshZdxConfig();
        updateDeviceStats();
        submitCommand(ZdxCommand.START_ZDX);
    }

    public static void stopZdx(boolean inBackground) {
        ZLogger.d("ZDXWorkManager", "stopZDX called in background: " + inBackground);
        stopInBackground = inBackground;
        submitCommand(ZdxCommand.STOP_ZDX);
        // Stats are cleared right after the stop is queued, not when the worker runs.
        DeviceStatsRetriever.getInstance().clearStats();
    }

    private static void submitCommand(ZdxCommand command) {
        ZLogger.d("ZDXWorkManager", "submit command: " + command.getCode());

        // The worker receives only the command code, under command_key.
        Data inputData = new Data.Builder().putInt("command_key", command.getCode()).build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ZDXWorker.class)
                .setInputData(inputData)
                .addTag("ZDXOneTimeWorkRequest")
                .build();

        final String tag;
        final ExistingWorkPolicy policy;
        synchronized (commandLock) {
            switch (command) {
                case START_ZDX:
                    tag = "zdxstartstopworker";
                    // For example, from stopped, START uses APPEND_OR_REPLACE and sets started. A
                    // second START then uses KEEP, so it is dropped while earlier start-stop work
                    // under that name is unfinished, and queued otherwise.
                    policy = started ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.APPEND_OR_REPLACE;
                    started = true;
                    break;

                case STOP_ZDX:
                    tag = "zdxstartstopworker";
                    // A STOP after a START is chained with APPEND_OR_REPLACE behind any pending
                    // start; a STOP when already stopped uses KEEP.
                    policy = started ? ExistingWorkPolicy.APPEND_OR_REPLACE : ExistingWorkPolicy.KEEP;
                    started = false;
                    break;

                default:
                    // Other commands get one unique name per command, such as
                    // ZDXOneTimeWorkRequest_UPDATE_ZDX_CONFIG, so a pending request of the same
                    // kind makes a new one a no-op; Locale.US keeps the name independent of the
                    // device locale.
                    tag = String.format(Locale.US, "%s_%s", "ZDXOneTimeWorkRequest", command.name());
                    policy = ExistingWorkPolicy.KEEP;
                    break;
            }
            // Enqueued under the lock too, so the work is queued in the order in which the
            // policies were chosen and started was updated.
            WorkManager.getInstance(Application.getAppContext())
                    .enqueueUniqueWork(tag, policy, request);
        }
    }

    public static void updateDeviceStats() {
        ZLogger.d("ZDXWorkManager", "updateDeviceStats");
        submitCommand(ZdxCommand.UPDATE_ZDX_DEVICE_STATS);
    }

    public static void updateZdxConfigIfChanged() {
        AppInfoProvider appRepository = AppInfoProvider.getInstance();
        ApplicationInfoObject applicationInfoObject = appRepository.getApplicationInfo();
        if (applicationInfoObject == null) {
            return;
        }

        CompanyObject companyObject = applicationInfoObject.companyObject;
        // The config is refreshed only while the company has ZDX enabled, the user has not turned
        // it off and no stop condition holds.
        if (companyObject != null && companyObject
                .isZdxEnabled() && !DeviceManager.getInstance().isZdxTurnedOff() && !shouldStopZdx()) {
            // Read before refreshZdxConfig, which overwrites the stored config; reading it
            // afterwards would always compare equal.
            final String currentConfig = DeviceManager.getInstance().getZdxConfig();
            final String newConfig = refreshZdxConfig();
            if (!newConfig.equals(currentConfig)) {
                ZLogger.d("ZDXWorkManager", "updateZDXConfig changed");
                // Only a changed JSON string queues an update, so repeated calls with the same
                // data queue nothing.
                submitCommand(ZdxCommand.UPDATE_ZDX_CONFIG);
            }
        }
    }
}
