/*
 * Reacts to package-replaced broadcasts by rebuilding app state after an upgrade and reconciling
 * stored settings with the saved company configuration. The superclass handles the intent first.
 * AppInitializer, the logger and the service start then run before any singleton is read, and
 * migrateConfigFiles moves a leftover app-info file into DeviceManager's header. DeviceManager,
 * SessionPreferences and AppInfoProvider hold the shared state that each step reads and writes. A
 * logged-out session may start auto-enrollment. A logged-in one is checked against emulator and
 * root policy, then has packet capture stopped, version fields reset, the user notified, ZDX
 * started and a keep-alive sent.
 */
package com.landeto.receivers;

import app.appinfo.AppInfoProvider;

import app.constants.ServiceEvent2;

import initializer.AppInitializer;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.OneIdDataObject;

import app.resourceids.StringIds;
import app.device.DeviceInfoRetriever;
import app.auth.MobileIdpAutoEnrollManager;
import app.zdx.ZdxWorkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppReplaceReceiver extends VpnStateReceiver {

    /**
     * The switch below filters actions; any action other than the two package-replaced ones only
     * logs in the default branch.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                super.onReceive(context, intent);
                new AppInitializer(context);

                String version = Application.getAppVersionName();
                // Initializes the logger only when it is not already open, so a process that
                // already has it open keeps its current log.
                if (!ZLogger.isOpen()) {
                    ZLogger.init("ZCC_Android", Application.getLogDir());
                }
                ZLogger.d(getClass().getSimpleName(), "ZApp has been replaced to version " + version);
                vpnStatus.startLandetoService();
                final DeviceManager deviceManager = DeviceManager.getInstance();
                final SessionPreferences sp = SessionPreferences.getInstance();
                // Runs on every package-replaced broadcast, but migrateConfigFiles does nothing
                // once DeviceManager already holds an app-info header.
                migrateConfigFiles(context);
                ApplicationInfoObject appInfoObj = AppInfoProvider.getInstance().getApplicationInfo();
                if (appInfoObj != null && appInfoObj.companyObject != null) {
                    // Reads the version stored before this upgrade, because setAppVersion(version)
                    // further down overwrites it. So this branch fires only when the stored
                    // version was null or empty before this broadcast; on the next replace the
                    // current version is stored and the branch is skipped.
                    if (deviceManager.getAppVersion() == null || deviceManager.getAppVersion().isEmpty()) {
                        ZLogger.d(getClass().getSimpleName(), "AppVersion is either null or empty!");
                        if (appInfoObj.companyObject.isProxyEnabled()) {
                            ZLogger.d(getClass().getSimpleName(), "setting DeviceZiaEnabled to true");
                            deviceManager.setZiaEnabled(true);
                        }
                        // ZIA enrollment is set when either ZDX is enabled for the user or proxy
                        // is enabled, while the ZIA-enabled flag above needs proxy alone.
                        if (appInfoObj.companyObject.isZdxEnabledForUser() || appInfoObj.companyObject.isProxyEnabled()) {
                            sp.setZiaEnrolled(true);
                        }
                    }
                    if (appInfoObj.companyObject.getSupportInfo() == null) {
                        ZLogger.d(getClass().getSimpleName(), "companyObject.getSupportInfo() is null, calling migrateToSupportInfoObject");
                        // A null result is only logged; processing continues with the same
                        // appInfoObj.
                        if (AppInfoProvider.getInstance().migrateToSupportInfoObject() == null) {
                            ZLogger.e(getClass().getSimpleName(), "migrateToSupportInfoObject returned null");
                        }
                    }
                }

                // Runs regardless of login state: any saved application info that lacks a OneId
                // object gets an empty one and is saved back at once.
                if (appInfoObj != null && appInfoObj.oneIdDataObject == null) {
                    appInfoObj.oneIdDataObject = new OneIdDataObject();
                    AppInfoProvider.getInstance().saveApplicationInfo(appInfoObj);
                }

                deviceManager.setAppVersion(version);
                if (!sp.isLogged()) {
                    // Without a logged-in session, auto-enrollment starts only when the
                    // auto-enroll config is satisfied; otherwise nothing more happens.
                    if (Application.isAutoEnrollConfigSatisfied()) {
                        new MobileIdpAutoEnrollManager(context).execute();
                    } else {
                        ZLogger.d(getClass().getSimpleName(), "Session not logged in");
                    }
                } else {
                    ZLogger.d(getClass().getSimpleName(), "session logged in");
                    // Emulator and root policies are checked in that order, and either one logs
                    // the user out, which skips every later upgrade step, including the
                    // notification and keep-alive.
                    if (DeviceInfoRetriever.isEmulator() && deviceManager.isEmulatorBlocked()) {
                        ZLogger.e(getClass().getSimpleName(), "ZCC running on Emulator");
                        DeviceManager.getInstance().logOut(context);
                    } else if (DeviceInfoRetriever.isRooted() && !deviceManager.isAllowRunningOnRootedDevice()) {
                        ZLogger.v(getClass().getSimpleName(), "ZCC running on Rooted device");
                        DeviceManager.getInstance().logOut(context);
                    } else {
                        // Packet capture does not survive an upgrade: the flag is cleared and a
                        // stop-capture event is raised through a notification manager built on the
                        // application context.
                        if (deviceManager.isPacketCaptureEnabled()) {
                            ZLogger.d(getClass().getSimpleName(), "stopping packet capture on app replace");
                            deviceManager.setPacketCapture(false);
                            AppNotificationManager notification = new AppNotificationManager(Application.getAppContext(), ServiceEvent2.STOP_PACKET_CAPTURE);
                            notification.buildNotification(StringIds.NOTIFICATION_TITLE);
                            notification.handleEvent();
                        }
                        if (appInfoObj != null && appInfoObj.companyObject != null) {
                            // selective ZPN
                            if (!deviceManager.isSelectiveZpnSupported()) {
                                ZLogger.d(getClass().getSimpleName(), "SelectiveZpnSupported is false");
                                deviceManager.setZpnEnabled(appInfoObj.companyObject.isZpnEnabled());
                            }

                            // A tunnel is needed if ZPN is on and private access is not turned
                            // off, or if ZIA is on and web security is either not turned off or
                            // due to reactivate. For example, ZIA enabled with web security off
                            // and 15 reactivate minutes still matches, because 15 > 0.
                            if ((deviceManager.isZpnEnabled() && !deviceManager.isPrivateAccessTurnedOff()) ||
                                    (deviceManager.isZiaEnabled() && (!deviceManager.isWebsecurityTurnedOff() || deviceManager.getReactivateWebsecurityMinutes() > 0))) {
                                ZLogger.d(getClass().getSimpleName(), "starting vpn");
                                // These setters change appInfoObj in memory; this method makes no
                                // saveApplicationInfo call after them, and disable(context) runs
                                // once the values are set.
                                appInfoObj.companyObject.setCompanyConfigVersion(-1L);
                                appInfoObj.companyObject.setPolicyVersion(-1L);
                                appInfoObj.companyObject.setPostureVersion(0L);
                                disable(context);
                            }

                            // The upgrade notice is raised for every logged-in session that has a
                            // company object, whether or not the tunnel condition matched, with
                            // the new version formatted into the message.
                            AppNotificationManager notificationManager = new AppNotificationManager(context, ServiceEvent2.ZAPP_UPGRADED, String.format(context.getString(StringIds.APP_UPGRADED_MESSAGE), version));
                            notificationManager.buildNotification(StringIds.NOTIFICATION_TITLE);
                            notificationManager.handleEvent();

                            if (appInfoObj.companyObject.isZdxEnabledForUser() && !deviceManager.isZdxTurnedOff()) {
                                ZdxWorkManager.startZdx();
                            }

                            sp.setOldPolicyVersion(-1L);
                            new KeepAliveReceiver(context).sendKeepAlive();
                        } else {
                            // Re-queries the provider only to report which object was missing
                            // before clearing the session and exiting.
                            ZLogger.e(getClass().getSimpleName(), "onReceive : " + (AppInfoProvider.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                            Application.clearSessionAndExit();
                        }
                    }
                }

                break;
            default:
                ZLogger.d(getClass().getSimpleName(), "AppReplace Intent action didn't match with any of the intent actions with which the broadcast receiver is registered");
                break;
        }
    }
    /**
     * Moves a stored app-info file into DeviceManager's header, but only when no header is set
     * yet. Exactly one of the two locations must hold the file; if both or neither exist, nothing
     * is read. Lines are joined with no separator because readLine drops line terminators, so
     * lines "ab" and "cd" become "abcd". The source file is deleted after the header is stored,
     * and a failed delete is only logged. An IOException is logged and swallowed.
     */
    public static void migrateConfigFiles(Context ctx) {
        ZLogger.d("AppReplaceReceiver", "migrateConfigFiles called");
        // Declared outside the try so the finally block can close the reader on both success and
        // failure.
        BufferedReader in = null;
        InputStream iStream = null;

        try {
            if (DeviceManager.getInstance().getAppInfoHeader() == null) {
                File oldAppInfo = new File(ctx.getFilesDir(), "Landeto-Android-AppInfo");
                File newAppInfo = new File(Application.getLogDir(), "Landeto-Android-AppInfo");
                ZLogger.d("AppReplaceReceiver", " old : " + oldAppInfo + "exists : " + oldAppInfo.exists() + ", new file : " + newAppInfo + " exits : " + newAppInfo.exists());
                // The files-directory copy is read only when the log-directory copy is absent.
                if (!newAppInfo.exists() && oldAppInfo.exists()) {
                    ZLogger.d("AppReplaceReceiver", "Old AppInfo File exists");
                    iStream = Files.newInputStream(oldAppInfo.toPath());
                    InputStreamReader r =  new InputStreamReader(iStream, StandardCharsets.UTF_8);
                    in = new BufferedReader(r);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    String data = sb.toString();
                    DeviceManager.getInstance().setAppInfoHeader(data);
                    // Closed here before the delete; the finally block closes it again, which a
                    // closed BufferedReader ignores.
                    in.close();
                    if (!oldAppInfo.delete()) ZLogger.e("AppReplaceReceiver", "oldAppInfo file delete failed");
                } else if (newAppInfo.exists() && !oldAppInfo.exists()) {
                    ZLogger.d("AppReplaceReceiver", "New AppInfo File exists");
                    iStream = Files.newInputStream(newAppInfo.toPath());
                    InputStreamReader r =  new InputStreamReader(iStream, StandardCharsets.UTF_8);
                    in = new BufferedReader(r);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    String data = sb.toString();
                    DeviceManager.getInstance().setAppInfoHeader(data);
                    in.close();
                    if (!newAppInfo.delete()) ZLogger.e("AppReplaceReceiver", "newAppInfo file delete failed");
                }
            }
        } catch (IOException err) {
            ZLogger.e("AppReplaceReceiver", "migrateConfigFiles error: " + err.getLocalizedMessage());
            Log.e("AppReplaceReceiver", "Exception: " + ExceptionFormatter.format(err));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException err) {
                // ignored
            }
        }
    }
}
