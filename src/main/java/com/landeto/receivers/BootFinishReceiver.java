/*
 * Handles the boot broadcast and a restart signal from the VPN service, using the
 * Application-level VpnServiceLaunchedBySystem flag so that the two do not both run the full
 * start-up. After the superclass handles the intent and the service is started, a locked user on
 * unencrypted storage ends processing. A logged-in session then has packet capture stopped, the
 * tunnel re-enabled when a feature needs it, ZDX started and the AUP time reset. A logged-out one
 * may auto-enroll, and missing company data clears the session.
 */
package com.landeto.receivers;

import app.appinfo.AppInfoProvider;

import app.auth.MobileIdpAutoEnrollManager;

import app.constants.ServiceEvent2;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;

import app.resourceids.StringIds;
import app.zdx.ZdxWorkManager;

public class BootFinishReceiver extends VpnStateReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // For example, an intent with AutoStartFromVpnService true sets the flag and carries on. A
        // later boot intent finds the flag true, clears it and returns, so that boot is skipped
        // once and the next boot runs fully.
        if (intent.getBooleanExtra("AutoStartFromVpnService", false)) {
            ZLogger.i(getClass().getSimpleName(), "received from vpn service");
            ZLogger.d(this.getClass().getSimpleName(), "onReceive: setting Application.setVpnServiceLaunchedBySystem : true");

            Application.setVpnServiceLaunchedBySystem(true);
        } else {
            ZLogger.i(getClass().getSimpleName(), "received boot finish");

            if (Application.isVpnServiceLaunchedBySystem()) {
                ZLogger.i(getClass().getSimpleName(), "vpn service already launched by system, returning");
                ZLogger.d(this.getClass().getSimpleName(), "onReceive: setting Application.setVpnServiceLaunchedBySystem : false");
                Application.setVpnServiceLaunchedBySystem(false);
                return;
            }
        }

        vpnStatus.startLandetoService();

        // Note:
        // BOOT_COMPLETED can be delivered before the user unlocks the device. Avoid doing that.
        // LOCKED_BOOT_COMPLETED broadcast is available for devices with Direct Boot enabled

        UserManager mUserMng = (UserManager) context.getSystemService(Context.USER_SERVICE);
        DevicePolicyManager devicePMng = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A locked user continues only when storage encryption is active. For example, locked and
        // unencrypted returns here, while locked and encrypted, or unlocked, go on.
        if (!mUserMng.isUserUnlocked()) {
            ZLogger.d(getClass().getSimpleName(), "onLock-Boot event");
            if (devicePMng.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
                ZLogger.d(getClass().getSimpleName(), "onLock-Boot , device not encrypted");
                return;
            }
        }
        ZLogger.d(getClass().getSimpleName(), "Boot completed : " + intent.getAction());
        final DeviceManager deviceManager = DeviceManager.getInstance();
        if (SessionPreferences.getInstance().isLogged()) {   // session is logged in
            ZLogger.d(getClass().getSimpleName(), "session logged in");

            // Capture is switched off after every boot of a logged-in session, and the
            // stop-capture event is raised.
            if (deviceManager.isPacketCaptureEnabled()) {
                ZLogger.d(getClass().getSimpleName(), "stopping packet capture on reboot");
                deviceManager.setPacketCapture(false);
                AppNotificationManager notification = new AppNotificationManager(Application.getAppContext(), ServiceEvent2.STOP_PACKET_CAPTURE);
                notification.buildNotification(StringIds.NOTIFICATION_TITLE);
                notification.handleEvent();
            }

            //if zpn disabled no need to restart vpnservice

            if (AppInfoProvider.getInstance().getApplicationInfo() != null && AppInfoProvider.getInstance().getApplicationInfo().companyObject != null) {
                CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;

                // Same tunnel condition as on upgrade: ZPN on with private access not turned off,
                // or ZIA on with web security not turned off or a reactivation time above zero.
                if ((deviceManager.isZpnEnabled() && !deviceManager.isPrivateAccessTurnedOff()) ||
                        (deviceManager.isZiaEnabled() && (!deviceManager.isWebsecurityTurnedOff() || deviceManager.getReactivateWebsecurityMinutes() > 0))) {
                    ZLogger.i(getClass().getSimpleName(), "Post boot, ZApp is set to launch");
                    ZLogger.d(this.getClass().getSimpleName(), "onReceive: setting Application.setNativeTunnelRunning : false");
                    // The native-tunnel flag is cleared before setEnabled(context, true) is
                    // called.
                    Application.setNativeTunnelRunning(false);
                    setEnabled(context, true);
                }
                if (companyObject.isZdxEnabledForUser() && !deviceManager.isZdxTurnedOff()) {
                    ZdxWorkManager.startZdx();
                }
                // getAupInfo() is null-checked first; only an enabled AUP of type 2 has its last
                // AUP time reset to 0, and other types keep the stored time.
                if (companyObject.getAupInfo() != null && (companyObject.getAupInfo().isAupEnabled() && (companyObject.getAupInfo().getAupType() == 2))) {
                    SessionPreferences.getInstance().setLastAupTime(0L);
                }
            } else {
                ZLogger.e(getClass().getSimpleName(), "onReceive : " + (AppInfoProvider.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                Application.clearSessionAndExit();
            }

        } else {
            // A logged-out session starts auto-enrollment only when the auto-enroll config is
            // satisfied; otherwise the receiver ends without further work.
            if (Application.isAutoEnrollConfigSatisfied()) {
                ZLogger.d(getClass().getSimpleName(), "Enrolling device");
                new MobileIdpAutoEnrollManager(context).execute();
            }
        }
    }
}
