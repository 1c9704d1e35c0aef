/*
 * Application subclass that publishes itself in attachBaseContext. onCreate then starts logging,
 * WorkManager, a background load of the auth library, analytics breadcrumbs and the runtime
 * receivers. Static helpers serve context, folders, versions, platform checks, diagnostics,
 * posture profiles and a set of state flags. The folder, version, platform and diagnostic helpers
 * dereference instance, so they work only after attachBaseContext. The flags are plain volatile
 * fields with no locking: each single set or get is atomic and visible across threads, but a read
 * followed by a write is not.
 */
package com.landeto.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.security.crypto.MasterKey;

import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.MemoryInfoObject;
import com.landeto.modelobjects.UserObject;

import analytics.bridge.AnalyticsBridge;
import app.appinfo.AppInfoProvider;
import app.contracts.CertificateInfo;
import app.contracts.DevicePosture;
import app.contracts.DiskEncryptionStatus;
import app.contracts.FilePathInfo;
import app.contracts.ModificationStatus;
import app.contracts.OsVersionInfo;
import app.contracts.OwnershipEntry;
import app.devicemanager.DeviceManager;
import app.devicemanager.PostureManager;
import app.dns.JsonManager;
import com.landeto.modelobjects.OsPostureObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;
import initializer.AppInitializer;
import java.util.ArrayList;
import app.devicemanager.SessionPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;

/**
 * The app's Application: process-wide context, folders, versions and state flags. The instance is
 * set in attachBaseContext, so content providers, which start before onCreate, already see it.
 * Several flags are read and written under more than one name; each name below says which flag it
 * stands for.
 */
public class Application extends android.app.Application {

    private static final String TAG = "Application";

    /**
     * Volatile so threads other than the main one see the instance set in attachBaseContext; until
     * then it is null, and getAppContext returns null.
     */
    private static volatile Application instance;

    /**
     * Set in onCreate; null before that, which isInitComplete and joinAuthLibThread treat as
     * nothing to wait for.
     */
    private static Thread authLibThread;

    private static volatile boolean vpnServiceRunning;
    private static volatile boolean vpnServiceLaunchInProgress;
    private static volatile boolean nativeTunnelRunning;
    private static volatile boolean vpnStartPrompted;
    private static volatile boolean serviceIntReceiverRegistered;
    private static volatile boolean vpnRestartInProgress;
    private static volatile boolean skipTunInterfaceStart;
    private static volatile boolean getAupInProgress;
    private static volatile boolean vpnServiceLaunchedBySystem;
    private static volatile boolean deviceRegistered;
    /**
     * -1 means no tun descriptor is held; any value of 0 or more counts as the interface being up.
     */
    private static volatile int tunnelFd = -1;
    private static volatile int keepAliveRetryCount;
    private static volatile int zpnRetryCount;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging starts first so every later step can log; getLogDir already works here because
        // instance was set in attachBaseContext.
        ZLogger.init("ZCC_Android", getLogDir());
        ZLogger.i(TAG, "ZApp started, version " + getAppVersionName());
        // WorkManager's startup provider comes with the library manifests, which this build does
        // not merge; it runs once either way.
        androidx.startup.AppInitializer.getInstance(this).initializeComponent(androidx.work.WorkManagerInitializer.class);

        // The auth library is loaded off the main thread. Requests that need it join this thread
        // first (see isInitComplete).
        authLibThread = new Thread(() -> {
            try {
                // With initialize set to true, the class's static initialization, and the loading
                // it does, runs on this thread instead of the main thread.
                Class.forName(AuthLibraryInterface.class.getName(), true, Application.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // LinkageError also covers native-library and static-initializer failures; they
                // are logged and startup goes on.
                ZLogger.e(TAG, "Auth library load failed : " + e);
            }
        }, "AuthLibInit");
        // The thread is started right after assignment; a thread that has not started is not alive
        // and would already read as complete.
        authLibThread.start();

        // Analytics events reach the crash reports as breadcrumbs once the connector is there.
        new AnalyticsBridge(handler -> handler.handle(AnalyticsConnectorImpl::getInstance))
                .getListenerHandler().registerBreadcrumbHandler(FirebaseCrashlytics.getInstance()::log);

        // Runtime receivers: managed configuration, package installs, device state.
        new AppInitializer(this);
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    // ---- signed-in user ----

    public static UserObject getCurrentUser() {
        // Read from SessionPreferences on each call, so it reflects the last stored session;
        // getUserInfo is the same lookup.
        return SessionPreferences.getInstance().getUserObject();
    }

    public static UserObject getUserInfo() {
        return getCurrentUser();
    }

    public int getActiveUserId() {
        return getCurrentUser().getUserId();
    }

    // ---- folders ----

    /** Folder of the native logs, the ztmp bundles and the exported databases. */
    public static String getLogDir() {
        // Each call checks for the folder and creates it if needed, so callers can use the path
        // without creating it themselves.
        return ensureDir("logs");
    }

    /** Folder of the metadata files (UDID file, custom root certificate). */
    public static String getMetaDir() {
        return ensureDir("meta");
    }

    /** The metadata folder: the custom root certificate is written there and read from here. */
    public static String getFilesDirPath() {
        return getMetaDir();
    }

    private static String ensureDir(String name) {
        File dir = new File(instance.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- versions and platform ----

    public static String getAppVersionName() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName() {
        return getAppVersionName();
    }

    public static String getAppVersion() {
        return getAppVersionName();
    }

    public static String getPlatform() {
        return "Android";
    }

    public static boolean isChromeOs() {
        PackageManager pm = instance.getPackageManager();
        // Either system feature is enough; a device reporting neither counts as not ChromeOS.
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isMdmManaged() {
        RestrictionsManager rm = (RestrictionsManager) instance.getSystemService(Context.RESTRICTIONS_SERVICE);
        // A missing restrictions service and an empty bundle both read as unmanaged; any
        // managed-config key at all makes the app count as managed.
        Bundle restrictions = rm == null ? null : rm.getApplicationRestrictions();
        return restrictions != null && !restrictions.isEmpty();
    }

    public static boolean isReleaseBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isIdleExempt() {
        PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
        // True only when this package is exempt from Doze battery optimizations.
        return pm != null && pm.isIgnoringBatteryOptimizations(instance.getPackageName());
    }

    /** The ZDX library is built for 64-bit ABIs only. */
    public static boolean isSupportedAbi() {
        // Any 64-bit ABI listed is enough; an empty array, as on 32-bit-only devices, gives false.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isZdxSuspended() {
        return !isSupportedAbi();
    }

    public static boolean isAppInForeground() {
        // STARTED or RESUMED: true while an activity of the process is visible, allowing for the
        // short delay ProcessLifecycleOwner applies before it reports stopped.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static MasterKey getMasterKey() throws GeneralSecurityException, IOException {
        // A new builder on each call; MasterKey creates the Keystore key under its default alias
        // on first use and reuses it afterwards, so each call refers to the same key.
        return new MasterKey.Builder(instance)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
    }

    // ---- auth library start ----

    /** True once the auth library load has finished (or none was started). */
    public static boolean isInitComplete() {
        Thread thread = authLibThread;
        // A thread that is not alive covers both a finished load and a failed one, so true does
        // not mean the load succeeded.
        return thread == null || !thread.isAlive();
    }

    public static void joinAuthLibThread() {
        Thread thread = authLibThread;
        if (thread == null) {
            return;
        }
        try {
            // Blocks until the load ends; calling this on the main thread stalls it for that time.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that join cleared, so the caller can still see it; the
            // method then returns without the load having finished.
            Thread.currentThread().interrupt();
        }
    }

    // ---- diagnostics ----

    public static MemoryInfoObject getMemoryInfo() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Guarded against a zero total; for example, 1536 MB free of 4096 MB gives 37.5.
        double percentAvailable = memoryInfo.totalMem == 0 ? 0 : memoryInfo.availMem * 100.0 / memoryInfo.totalMem;
        // Integer division rounds down to whole MB, so 1,610,612,736 bytes shows as 1536 MB.
        // Locale.US keeps a dot as the decimal point in any device language.
        String summary = "Total memory : " + memoryInfo.totalMem / (1024 * 1024) + " MB\n"
                + "Available memory : " + memoryInfo.availMem / (1024 * 1024) + " MB\n"
                + "Percent available : " + String.format(java.util.Locale.US, "%.1f", percentAvailable) + " %\n"
                + "Low memory : " + memoryInfo.lowMemory + "\n";
        return new MemoryInfoObject(percentAvailable, summary);
    }

    public static String getNetstatInfo() {
        // TCP and UDP socket tables, IPv4 then IPv6, joined as raw text; a file that cannot be
        // read adds nothing.
        return "\nNetstat info : \n\n" + readProcFile("/proc/net/tcp") + readProcFile("/proc/net/tcp6")
                + readProcFile("/proc/net/udp") + readProcFile("/proc/net/udp6");
    }

    public static String getRoutingTable() {
        return readProcFile("/proc/net/route") + readProcFile("/proc/net/ipv6_route");
    }

    private static String readProcFile(String path) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // Logged at debug level only; lines read before the failure are still returned, and a
            // missing file yields an empty string.
            ZLogger.d(TAG, "Unable to read " + path + " : " + e.getLocalizedMessage());
        }
        return builder.toString();
    }

    /**
     * The stored application or company info is missing: the user session is cleared and the app
     * starts again from the login screen.
     */
    public static void clearSessionAndExit() {
        // The session is cleared first, then the app info, then the app restarts; the restart
        // kills the process, so any step placed after it would not run.
        SessionPreferences.getInstance().clearUserSession();
        AppInfoProvider.getInstance().clearAppInfo();
        restartApp(getAppContext());
    }

    /** Keeps the device OTP hashes (SHA-256) that the last keep-alive sent. */
    public static void updateOtpHashes(List<String> otpHashes) {
        // A null list stores an empty set; duplicate hashes collapse into one entry.
        SessionPreferences.getInstance().setDeviceOtpHashes(
                otpHashes == null ? new HashSet<String>() : new HashSet<>(otpHashes));
    }

    public static void restartApp(Context context) {
        // The launch intent of this package; if there is none, nothing is started but the process
        // is still killed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // drops the old task so the app opens at its launch activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The activity start has already been handed to the system, which creates a new process
        // for it after this one ends.
        Process.killProcess(Process.myPid());
    }

    // ---- tunnel descriptor: the tun interface is up while the VPN service holds its fd ----

    public static void setTunnelFd(int fd) {
        // Only the int is kept; pass -1 once the service releases the descriptor so the running
        // checks turn false.
        tunnelFd = fd;
    }

    public static int getFileDescriptorValue() {
        return tunnelFd;
    }

    public static boolean isTunInterfaceRunning() {
        // 0 is a valid descriptor, so the test is >= 0 rather than > 0.
        return tunnelFd >= 0;
    }

    public static boolean isTunIfaceUp() {
        return isTunInterfaceRunning();
    }

    // ---- VPN service running (also "session active") ----

    public static void setVpnServiceRunning(boolean running) {
        vpnServiceRunning = running;
    }

    public static void setSessionActive(boolean running) {
        setVpnServiceRunning(running);
    }

    public static boolean isVpnServiceRunning() {
        return vpnServiceRunning;
    }

    public static boolean isSessionActive() {
        return vpnServiceRunning;
    }

    // ---- VPN service launch in progress ----

    public static void setVpnServiceLaunchInProgress(boolean inProgress) {
        // One flag behind three setters and five getters: setZpnEnabled and setServiceStartPending
        // also write it, and isZpnEnabled, isStartInProgress, isVpnStartInProgress and
        // isVpnServiceLaunching read it.
        vpnServiceLaunchInProgress = inProgress;
    }

    public static void setZpnEnabled(boolean inProgress) {
        setVpnServiceLaunchInProgress(inProgress);
    }

    public static void setServiceStartPending(boolean inProgress) {
        setVpnServiceLaunchInProgress(inProgress);
    }

    public static boolean isVpnServiceLaunchInProgress() {
        return vpnServiceLaunchInProgress;
    }

    public static boolean isZpnEnabled() {
        return vpnServiceLaunchInProgress;
    }

    public static boolean isStartInProgress() {
        return vpnServiceLaunchInProgress;
    }

    public static boolean isVpnStartInProgress() {
        return vpnServiceLaunchInProgress;
    }

    public static boolean isVpnServiceLaunching() {
        return vpnServiceLaunchInProgress;
    }

    // ---- native tunnel running ----

    public static void setNativeTunnelRunning(boolean running) {
        // setTunnelRunning and isTunnelRunning use this same flag. It is separate from the tun
        // descriptor, so it can be true while isTunInterfaceRunning is false, and the other way
        // round.
        nativeTunnelRunning = running;
    }

    public static void setTunnelRunning(boolean running) {
        setNativeTunnelRunning(running);
    }

    public static boolean isNativeTunnelRunning() {
        return nativeTunnelRunning;
    }

    public static boolean isTunnelRunning() {
        return nativeTunnelRunning;
    }

    // ---- VPN start prompted ----

    public static void setVpnStartPrompted(boolean prompted) {
        // setEnrolled writes this same flag and isEnrolled reads it, so the enrolled state and the
        // prompted state cannot differ.
        vpnStartPrompted = prompted;
    }

    public static void setEnrolled(boolean prompted) {
        setVpnStartPrompted(prompted);
    }

    public static boolean isVpnStartPrompted() {
        return vpnStartPrompted;
    }

    public static boolean isEnrolled() {
        return vpnStartPrompted;
    }

    // ---- service-intent receiver registered (MainActivity) ----

    public static void setZiaEnabled(boolean registered) {
        // Writes only the receiver-registered flag, which isServiceIntReceiverRegistered reads
        // back.
        serviceIntReceiverRegistered = registered;
    }

    public static boolean isServiceIntReceiverRegistered() {
        return serviceIntReceiverRegistered;
    }

    // ---- VPN restart in progress (MainActivity.restartService) ----

    public static void setZdxEnabled(boolean restarting) {
        // Writes the restart-in-progress flag, which isZdxEnabled reads; isZdxSuspended does not
        // use it.
        vpnRestartInProgress = restarting;
    }

    public static boolean isZdxEnabled() {
        return vpnRestartInProgress;
    }

    // ---- skip tun-interface start (VpnInteractionReceiver) ----

    public static void setDebugEnabled(boolean skip) {
        skipTunInterfaceStart = skip;
    }

    // ---- get-AUP in progress (MobileIdpAutoEnrollManager) ----

    public static void setRestartRequired(boolean inProgress) {
        getAupInProgress = inProgress;
    }

    public static boolean isRestartRequiredFlag() {
        return getAupInProgress;
    }

    // ---- other state ----

    public static void setVpnServiceLaunchedBySystem(boolean bySystem) {
        vpnServiceLaunchedBySystem = bySystem;
    }

    public static boolean isVpnServiceLaunchedBySystem() {
        return vpnServiceLaunchedBySystem;
    }

    public static void setDeviceRegistered(boolean registered) {
        deviceRegistered = registered;
    }

    public static void setKeepAliveRetryCount(int count) {
        keepAliveRetryCount = count;
    }

    public static int getKeepAliveRetryCount() {
        return keepAliveRetryCount;
    }

    public static void setZpnRetryCount(int count) {
        zpnRetryCount = count;
    }

    public static int getZpnRetryCount() {
        return zpnRetryCount;
    }

    // ---- which tunnels the policy needs (same expression as BootFinishReceiver / LandetoService) ----

    public static boolean isTunnelRequiredForZia() {
        DeviceManager dm = DeviceManager.getInstance();
        // ZIA needs the tunnel when it is enabled and web security is either on or off with a
        // reactivation delay above zero. For example, enabled, turned off and 30 minutes gives
        // true; enabled, turned off and 0 gives false.
        return dm.isZiaEnabled() && (!dm.isWebsecurityTurnedOff() || dm.getReactivateWebsecurityMinutes() > 0);
    }

    public static boolean isTunnelRequiredForZpa() {
        DeviceManager dm = DeviceManager.getInstance();
        // ZPA needs the tunnel only while it is enabled and private access is not turned off.
        return dm.isZpnEnabled() && !dm.isPrivateAccessTurnedOff();
    }

    // ---- managed config "autoEnrollWithMDM": 1 = always, 2 = once (RestrictionsReceiver), -1/0 = off ----

    public static boolean isAutoEnrollEnabled() {
        int autoEnroll = DeviceManager.getInstance().getAutoEnrollment();
        // 1 and 2 count as on; -1, 0 and any other value count as off.
        return autoEnroll == 1 || autoEnroll == 2;
    }

    /**
     * Auto-enrollment is on and the managed config holds what MobileIdpAutoEnrollManager enrolls
     * with: the user name, the user domain and the cloud name.
     */
    public static boolean isAutoEnrollConfigSatisfied() {
        DeviceManager dm = DeviceManager.getInstance();
        // Auto-enroll is checked first, so the three config fields are read only when it is on;
        // each must be non-null and non-empty.
        return isAutoEnrollEnabled() && !isEmpty(dm.getUserName()) && !isEmpty(dm.getUserDomain())
                && !isEmpty(dm.getCloudName());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ---- ad hoc cloud name (BaseNavDrawerActivity: set / clear the cloud name) ----

    /**
     * A new ad hoc cloud name (or clearing it) takes effect after a restart: the login screen
     * offers it (isAdHocCloudReboot).
     */
    public static void applyEnrollmentSettings(String cloudName) {
        // cloudName must not be null, because isEmpty is called on it; the log records only
        // whether it is empty, not the name.
        ZLogger.d(TAG, "applyEnrollmentSettings : ad hoc cloud name " + (cloudName.isEmpty() ? "cleared" : "set"));
        // Only the reboot flag is set here; this method does not store the name itself.
        DeviceManager.getInstance().setAdHocCloudReboot(true);
    }

    /** FIPS mode for the ad hoc cloud: on while one is set and the managed config allows FIPS. */
    public static void updateFipsMode() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        // On only when an ad hoc cloud name is set and enableFips equals 1; for example, a name
        // set with enableFips 0 gives off. getAdHocCloudName must not return null.
        deviceManager.setAdHocCloudFips(!deviceManager.getAdHocCloudName().isEmpty()
                && deviceManager.getEnableFips() == 1);
    }

    // ---- device posture ----

    /**
     * Turns the posture profiles of a policy or AUP answer into PostureProfileObjects, keeps them
     * for the periodic check (PostureCheckReceiver reads them back) and returns their first
     * evaluation.
     */
    public static List<PostureProfileTunnelObject> buildPostureProfiles(List<DevicePosture> devicePostures) {
        // Built fresh on each call, so the stored profiles replace any earlier set; a null list
        // stores and evaluates an empty one.
        List<PostureProfileObject> profiles = new ArrayList<>();
        if (devicePostures != null) {
            for (DevicePosture posture : devicePostures) {
                List<String> certs = new ArrayList<>();
                // Certificates and client certificates go into one list, certs first, so the
                // profile does not tell them apart.
                addCerts(certs, posture.certs);
                addCerts(certs, posture.clientCerts);
                List<String> filePaths = new ArrayList<>();
                if (posture.filePaths != null) {
                    for (FilePathInfo filePath : posture.filePaths) {
                        filePaths.add(filePath.path);
                    }
                }
                boolean diskEncryptionCheck = false;
                if (posture.diskEncryption != null) {
                    for (DiskEncryptionStatus status : posture.diskEncryption) {
                        // True if any entry has a non-zero status; for example, statuses 0, 0, 1
                        // give true, and no entries or a null list give false. Unauthorized
                        // modification uses the same rule.
                        diskEncryptionCheck |= status.status != 0;
                    }
                }
                boolean modificationCheck = false;
                if (posture.unauthorizedModification != null) {
                    for (ModificationStatus status : posture.unauthorizedModification) {
                        modificationCheck |= status.status != 0;
                    }
                }
                List<String> ownership = new ArrayList<>();
                if (posture.ownership != null) {
                    for (OwnershipEntry entry : posture.ownership) {
                        ownership.add(entry.ownership);
                    }
                }
                List<OsPostureObject> osPostures = new ArrayList<>();
                if (posture.osVersionContracts != null) {
                    for (OsVersionInfo osVersion : posture.osVersionContracts) {
                        // One OsPostureObject per listed OS version, keeping the SDK version and
                        // the security patch date together.
                        osPostures.add(new OsPostureObject(osVersion.sdkVersion, osVersion.securityPatchDate));
                    }
                }
                profiles.add(new PostureProfileObject(posture.udid, posture.postureId, posture.name, posture.type,
                        certs, filePaths, diskEncryptionCheck, modificationCheck, ownership, osPostures));
            }
        }
        // Stored before evaluation, so the saved profiles are there even if the evaluation throws.
        SessionPreferences.getInstance().setPostureProfileObjectsAsString(JsonManager.toJson(profiles));
        return new PostureManager(profiles).evaluateDevicePosture();
    }

    private static void addCerts(List<String> certs, List<CertificateInfo> infos) {
        if (infos != null) {
            for (CertificateInfo info : infos) {
                certs.add(info.cert);
            }
        }
    }
}
