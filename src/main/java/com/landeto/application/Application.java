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
import app.devicemanager.SessionPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The app's Application: process-wide context, folders, versions and state flags. The instance is
 * set in attachBaseContext, so content providers, which start before onCreate, already see it.
 * Several flags are read and written under more than one name; each name below says which flag it
 * stands for.
 */
public class Application extends android.app.Application {

    private static final String TAG = "Application";

    private static volatile Application instance;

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
        ZLogger.init("ZCC_Android", getLogDir());
        ZLogger.i(TAG, "ZApp started, version " + getAppVersionName());

        // The auth library is loaded off the main thread. Requests that need it join this thread
        // first (see isInitComplete).
        authLibThread = new Thread(() -> {
            try {
                Class.forName(AuthLibraryInterface.class.getName(), true, Application.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                ZLogger.e(TAG, "Auth library load failed : " + e);
            }
        }, "AuthLibInit");
        authLibThread.start();

        // Analytics events reach the crash reports as breadcrumbs once the connector is there.
        new AnalyticsBridge(handler -> handler.handle(AnalyticsConnectorImpl::getInstance))
                .getListenerHandler().registerBreadcrumbHandler(FirebaseCrashlytics.getInstance()::log);

        // Runtime receivers and the ZDX listener are registered here as their classes join the
        // build.
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    // ---- signed-in user ----

    public static UserObject getCurrentUser() {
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
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isMdmManaged() {
        RestrictionsManager rm = (RestrictionsManager) instance.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = rm == null ? null : rm.getApplicationRestrictions();
        return restrictions != null && !restrictions.isEmpty();
    }

    public static boolean isReleaseBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isIdleExempt() {
        PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(instance.getPackageName());
    }

    /** The ZDX library is built for 64-bit ABIs only. */
    public static boolean isSupportedAbi() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isZdxSuspended() {
        return !isSupportedAbi();
    }

    public static boolean isAppInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static MasterKey getMasterKey() throws GeneralSecurityException, IOException {
        return new MasterKey.Builder(instance)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
    }

    // ---- auth library start ----

    /** True once the auth library load has finished (or none was started). */
    public static boolean isInitComplete() {
        Thread thread = authLibThread;
        return thread == null || !thread.isAlive();
    }

    public static void joinAuthLibThread() {
        Thread thread = authLibThread;
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- diagnostics ----

    public static MemoryInfoObject getMemoryInfo() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        double percentAvailable = memoryInfo.totalMem == 0 ? 0 : memoryInfo.availMem * 100.0 / memoryInfo.totalMem;
        String summary = "Total memory : " + memoryInfo.totalMem / (1024 * 1024) + " MB\n"
                + "Available memory : " + memoryInfo.availMem / (1024 * 1024) + " MB\n"
                + "Percent available : " + String.format(java.util.Locale.US, "%.1f", percentAvailable) + " %\n"
                + "Low memory : " + memoryInfo.lowMemory + "\n";
        return new MemoryInfoObject(percentAvailable, summary);
    }

    public static String getNetstatInfo() {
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
            ZLogger.d(TAG, "Unable to read " + path + " : " + e.getLocalizedMessage());
        }
        return builder.toString();
    }

    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }

    // ---- tunnel descriptor: the tun interface is up while the VPN service holds its fd ----

    public static void setTunnelFd(int fd) {
        tunnelFd = fd;
    }

    public static int getFileDescriptorValue() {
        return tunnelFd;
    }

    public static boolean isTunInterfaceRunning() {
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
        serviceIntReceiverRegistered = registered;
    }

    public static boolean isServiceIntReceiverRegistered() {
        return serviceIntReceiverRegistered;
    }

    // ---- VPN restart in progress (MainActivity.restartService) ----

    public static void setZdxEnabled(boolean restarting) {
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

    public static void setZpaSigningRetryCount(int count) {
        setZpnRetryCount(count);
    }

    public static int getZpaSigningRetryCount() {
        return zpnRetryCount;
    }
}
