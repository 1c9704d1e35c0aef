/*
 * Periodically reports this device's state to the server and acts on the reply. An alarm set by
 * scheduleKeepAlive fires onReceive, which calls sendKeepAlive. sendKeepAlive posts the user, the
 * device, the service entitlements and the current config, policy and posture versions. On a
 * successful reply, processKeepAliveResponse either requests a policy download or goes straight to
 * the log upload check. A downloaded policy goes through applyServerResponse, which reconciles
 * entitlements in updatePostureEntitlement and then restarts, updates or leaves the VPN. The
 * settings, sessionStore and context fields are shared by all these steps, and a no-argument
 * instance has them only after onReceive fills them in.
 */
package com.landeto.receivers;

import app.appinfo.AppInfoProvider;

import events.RxObservable;

import app.auth.CustomAppsDownloadManager;
import app.auth.LogFetchManager;

import app.constants.LogLevel;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.constants.ServiceEvent2;
import app.constants.ServiceType;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.AppShortcuts;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;

import app.dns.CommonUtilities;

import app.zdx.ZdxWorkManager;

import callbacks.ResponseCallback;

import app.database.NotificationDatabase;

import network.ServerRequest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.ExceptionFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Receives the repeating keep-alive alarm. vpnStatus and disable are inherited from
 * VpnStateReceiver.
 */
public class KeepAliveReceiver extends VpnStateReceiver {

    private Context context;
    private DeviceManager settings;
    /**
     * pendingIntent and alarmManager are set only by scheduleKeepAlive, so cancelAlarm affects
     * only an alarm scheduled through this same instance.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private SessionPreferences sessionStore;

    /**
     * New policy version from the latest reply that asked for a download. The update callback
     * reads it to decide whether the policy really changed, then stores it as the old version.
     */
    private long policyVersion;

    /**
     * Android creates broadcast receivers through a no-argument constructor. All fields stay null
     * until onReceive assigns them.
     */
    public KeepAliveReceiver() {
    }

    /**
     * For callers that schedule or send directly. The context is needed later by
     * scheduleKeepAlive, notifyUser, the log upload and the shortcut update.
     */
    public KeepAliveReceiver(Context context) {
        this.context = context;
        settings = DeviceManager.getInstance();
        sessionStore = SessionPreferences.getInstance();
        vpnStatus = ServiceIntentManager.getInstance();
    }

    /**
     * Clears user specific stuff from the session
     */
    private void clearUserSession() {

        ZLogger.d("KeepAliveReceiver","clearUserSession is called");
        SessionPreferences sessionStore = SessionPreferences.getInstance();

        // Deletes the stored notifications for the current user id, then closes the database
        // handle opened here.
        NotificationDatabase notificationDb = new NotificationDatabase(Application.getAppContext());
        notificationDb.deleteForUser(Application.getCurrentUser().getUserId());
        notificationDb.close();

        // Clear session object
        sessionStore.clearUserSession();

        // Clear application info
        AppInfoProvider.getInstance().clearApplicationInfo();
    }

    /**
     * Asks the server to remove the device for the given service type. companyId stays 0 when no
     * application info or company is loaded. All local follow-up happens in onCompleted; the
     * success and error callbacks do nothing.
     */
    private void deregisterDevice(final ServiceType serviceType, UserObject userObject) {
        DeviceInfoRetriever deviceHelper = DeviceInfoRetriever.getInstance();

        ApplicationInfoObject appInfoObj = AppInfoProvider.getInstance().getApplicationInfoObject();
        int companyId = 0;
        if (appInfoObj != null && appInfoObj.companyObject != null) {
            companyId = appInfoObj.companyObject.getCompanyId();
        }

        // Remove device from MA
        ResponseCallback serverResponseObserver = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onCompleted() {
                ZLogger.d("KeepAliveReceiver","deregisterDevice: onCompleted serviceType:"+ serviceType);
                // ZPA restarts the VPN and tells the user access is disabled. ALL stops the VPN
                // and ZDX, clears the user session and reports the device retired. PROXY and any
                // other type get no local action.
                switch (serviceType) {
                    case ZPA:
                        vpnStatus.restartVpnService();
                        notifyUser(ServiceEvent2.ZPA_ACCESS_DISABLED);
                        break;

                    case ALL:
                        // Stop the VPN
                        vpnStatus.stopVpnService();
                        ZdxWorkManager.stopZdx(false);

                        // Clear session object
                        clearUserSession();

                        notifyUser(ServiceEvent2.DEVICE_RETIRED);
                        break;
                }
            }

            @Override
            public void onSuccess(ServerResponseObject serverResponse) {
                // Do nothing
            }

            @Override
            public void onError(Throwable throwable) {
                // Do nothing
            }
        };
        final ServerRequest serverRequest = new ServerRequest(serverResponseObserver);
        serverRequest.deregister(serviceType, userObject.getEmail(), deviceHelper.getDeviceObject(),
                userObject.getDeviceId(), userObject.getZiaCloudName(), userObject.getMaHostName(),
                deviceHelper.getUserAgent(), companyId);
    }

    /**
     * Runs when a keep-alive reply reports DEVICE_NOT_REGISTERED. With a logged-in user, it turns
     * the ZPN, ZIA and ZDX flags off first and then deregisters ALL. With no logged-in user,
     * nothing happens.
     */
    private void handleDeviceRetired() {
        ZLogger.i("KeepAliveReceiver","Device retire received, unregister to be called");
        final SessionPreferences sessionStore = SessionPreferences.getInstance();
        boolean isLogged = sessionStore.isLogged();
        if (isLogged) {
            DeviceManager settings =  DeviceManager.getInstance();
            settings.setZpnEnabled(false);
            settings.setZiaEnabled(false);
            settings.setZdxEnabled(false);

            deregisterDevice(ServiceType.ALL, sessionStore.getUserObject());
        }
    }

    /**
     * @param serverResponse ServerResponse
     */
    private void processKeepAliveResponse(final ServerResponseObject serverResponse, final UserObject user, final DeviceObject device, final CompanyObject companyObject) {
        // On success, it stores the reply's log fetch timestamp and resets the log fetch state
        // before branching. A failure reply matters only when its code is DEVICE_NOT_REGISTERED.
        // Any exception here is logged and swallowed, including a failed cast of the reply data or
        // a null application info.
        try {
            if (serverResponse.isSuccess()) {
                final KeepAliveObject keepAliveObject = (KeepAliveObject) serverResponse.getData();

                settings.setLogFetchTimestamp(keepAliveObject.logFetchTs);
                settings.setLogFetchCalled(false);
                settings.setLogFetchUrl("");
                // Any download type other than NONE triggers updatePolicy. In both branches the
                // log upload check runs next: here from the policy request's onCompleted,
                // otherwise directly.
                if (keepAliveObject.getPolicyDownloadType() != PolicyDownloadType.NONE) {
                    ZLogger.i("KeepAliveReceiver","New Policy Version post keep alive : "+keepAliveObject.getNewPolicyVersion());
                    policyVersion = keepAliveObject.getNewPolicyVersion();
                    // Ask to update policy
                    final ResponseCallback serverResponseObserver = new ResponseCallback<ServerResponseObject>() {
                        @Override
                        public void onCompleted() {
                            requestPolicyUpdate(user, companyObject);
                        }

                        @Override
                        public void onSuccess(ServerResponseObject serverResponse) {
                            // Example: stored old version 41 and new version 42 give
                            // isPolicyUpdateNeeded true. 42 then becomes the old version, so a
                            // later reply carrying 42 again gives false.
                            applyServerResponse(serverResponse, policyVersion != sessionStore.getOldPolicyVersion());
                            sessionStore.setOldPolicyVersion(policyVersion);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ZLogger.e("KeepAliveReceiver","Error Occured while updatePolicy : "+ throwable.getLocalizedMessage());
                            Log.e("KeepAliveReceiver","Exception: "+ ExceptionFormatter.format(throwable));
                        }
                    };
                    final ServerRequest serverRequest = new ServerRequest(serverResponseObserver);
                    serverRequest.updatePolicy(user.getDeviceId(), device, user.getZiaCloudName(),user.getMaHostName(), keepAliveObject.getPolicyDownloadType(),keepAliveObject.getNewPostureVersion(), AppInfoProvider.getInstance().getApplicationInfoObject().getDevicePostures());
                }
                else {
                    ZLogger.i("KeepAliveReceiver","Policy up to date.");

                    // Handle log fetch request
                    requestPolicyUpdate(user, companyObject);
                }
            }
            else {
                if (serverResponse.getErrorCode() == ServerErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                    handleDeviceRetired();
                }
            }
        }
        catch (Exception e) {
            ZLogger.e("KeepAliveReceiver","Error while processing serverResponseObject: "+e.getLocalizedMessage());
            Log.e("KeepAliveReceiver","Exception: "+ ExceptionFormatter.format(e));
        }
    }

    /**
     * Updates the tunnel configurations based on the new server response.
     *
     * @param serverResponse reference to the server response
     * @param isPolicyUpdateNeeded whether the policy version has changed
     */
    private void applyServerResponse(final ServerResponseObject serverResponse, boolean isPolicyUpdateNeeded) {
        // Does nothing unless the reply succeeded. The steps run in a fixed order: crash reporting
        // opt-in, entitlement reconciliation, VPN start checks, app list checks, then a VPN
        // restart or a config update, the posture alarm, an optional second keep-alive, and
        // finally shortcuts. The keep-alive V2 flag is cleared before sendKeepAlive is called;
        // otherwise the resent keep-alive's reply would find the flag still set and send again.
        if (serverResponse.isSuccess()) {
            // Application object
            ApplicationInfoObject appInfoObj = AppInfoProvider.getInstance().getApplicationInfoObject();
            CompanyObject companyObj = appInfoObj.companyObject;

            // Update Firebase
            boolean isOptIn = !appInfoObj.userPrivacyObject.isDisableCrashlytics();
            // Crash collection stays on unless the user privacy settings disable it.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isOptIn);

            // Update posture related details
            updatePostureEntitlement();

            // These checks read settings after updatePostureEntitlement may have changed the
            // enabled flags. If ZIA or ZPA is enabled and not turned off by the user, but no
            // session is active, disable(context) is called, which the log line describes as
            // starting the VPN.
            if (((settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff())
                    || settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff())
                    && !Application.isSessionActive()) {
                ZLogger.d("KeepAliveReceiver","ZIA or ZPA is turned on but VPN is not running. Starting VPN...");
                disable(context);
            } else if (companyObj.isProxyEnabled() && settings.isWebsecurityTurnedOff() && !Application.isSessionActive()) {
                // Proxy is off for user
                if (settings.getReactivateWebsecurityMinutes() > 0) {
                    // Proxy case: web security is turned off and no session is active. A pending
                    // reactivation (minutes above 0) calls disable(context) as above. Otherwise
                    // only a changed policy updates the tunnel config.
                    ZLogger.d("KeepAliveReceiver","Proxy is turned off but reactivateWebSecurityMinutes > 0. Starting VPN...");
                    disable(context);
                }
                else if (isPolicyUpdateNeeded) {
                    vpnStatus.updateTunnelConfig();
                }
            }

            // Check if pre-defined applications has changed
            boolean isExcludedIpListUpdated = CommonUtilities.updateExcludedIpList();
            ZLogger.d("KeepAliveReceiver","Pre-defined apps changed : "+ isExcludedIpListUpdated);

            // Check if app bypass list has changed
            boolean oldAndNewAppBypassListsAreSame = CommonUtilities.isBypassListUnchanged();
            ZLogger.d("KeepAliveReceiver","oldAndNewAppBypassListsAreSame : "+ oldAndNewAppBypassListsAreSame);

            // Check if custom applications has changed
            boolean customApplicationsChanged = CustomAppsDownloadManager.downloadCustomAppsIfChanged();

            // Decide what needs to be changed in the tunnel config: restart the VPN if its state
            // does not match the expected one, update the VPN config if the app lists changed,
            // or update the tunnel config if only the policy changed.
            if (customApplicationsChanged) {
                // When custom applications changed, none of the restart or update branches below
                // run in this pass.
                isVpnStateMismatched();
            } else if (!isVpnStateMismatched()) {

                // When the VPN state matches, an app list change updates the whole VPN config;
                // only without one does a changed policy update the tunnel config. Example: both
                // lists unchanged and policy 41 to 42 gives updateTunnelConfig.
                if (isExcludedIpListUpdated || !oldAndNewAppBypassListsAreSame) {
                    // Save app bypass list to session only if there is a change.
                    if (!oldAndNewAppBypassListsAreSame) {
                        sessionStore.setByPassAndroidApps(appInfoObj.proxyPolicyObject.appsToBypass);
                    }

                    // Update VPN config if there is a change from the previous state
                    vpnStatus.updateVpnConfig();
                } else if (isPolicyUpdateNeeded) {
                    vpnStatus.updateTunnelConfig();
                }
            }
            else {
                // Restart the VPN as its state does not match the expected one
                vpnStatus.restartVpnService();
            }

            // Update posture check alarm if required
            if (!isPolicyUpdateNeeded) {
                // scheduleNextCheck replaces any pending posture alarm with one set 15 minutes
                // from now.
                PostureCheckReceiver.scheduleNextCheck();
            }

            // Check if KeepAlive V2 is required or not
            if (sessionStore.isKeepAliveV2Required()) {
                // Set this flag back to false before calling keep alive V2
                sessionStore.setKeepAliveV2Required(false);

                // Send KeepAlive V2
                sendKeepAlive();
            }

            // Update shortcuts
            AppShortcuts.updateShortcuts(context, companyObj.getSupportInfo());
        }
    }

    /**
     * Compares the ZIA, ZPA and ZDX entitlements in the loaded company object with the enabled
     * flags in settings, and applies the differences. It returns true when a change was handled,
     * including the logout deregistration. It returns false when nothing changed, when posture
     * entitlement is just being switched on, or when no service is left.
     */
    private boolean updatePostureEntitlement(){
        CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfoObject().companyObject;

        ZLogger.d("KeepAliveReceiver","usePostureBasedEntitlement old value: "+settings.isPostureEntitlementEnabled()+ ", new value: "+  companyObject.isUsePostureBasedEntitlement());
        boolean oldZIAEnabledForUser = settings.isZiaEnabled();
        boolean oldZPAEnabledForUser = settings.isZpnEnabled();
        boolean oldZDXEnabledForUser = settings.isZdxEnabled();
        boolean ziaEnabledGoesOff;
        boolean zdxEnabledGoesOn;

        boolean needServiceChangeOperation = false;
        boolean newZIAEnabledForUser = companyObject.isZiaEnabledForUser();
        boolean newZPAEnabledForUser = companyObject.isZpaEnabledForUser();
        boolean newZDXEnabledForUser = companyObject.isZdxEnabledForUser();

        // Posture-based entitlement is newly on in the policy but not yet in settings. The
        // policy's per-user flags are overwritten with the current ones, so no service changes
        // this round. The setting is then turned on and the company posture version becomes -1;
        // keepAlive sends the company posture version.
        if (!settings.isPostureEntitlementEnabled() && companyObject.isUsePostureBasedEntitlement()) {
            // Skip service entitlement in case posture based entitlement is disabled (in settings) and new value is enabled (in policy)
            ZLogger.i("KeepAliveReceiver","Skipping dynamic service entitlement change.");

            companyObject.setZiaEnabledForUser(oldZIAEnabledForUser);
            companyObject.setZpaEnabledForUser(oldZPAEnabledForUser);
            companyObject.setZdxEnabledForUser(oldZDXEnabledForUser);
            settings.setPostureEntitlementEnabled(companyObject.isUsePostureBasedEntitlement());
            companyObject.setPostureVersion(-1L);
        }

        else if (oldZIAEnabledForUser != newZIAEnabledForUser
                || oldZPAEnabledForUser != newZPAEnabledForUser
                || oldZDXEnabledForUser != newZDXEnabledForUser) {

            ZLogger.i("KeepAliveReceiver","Dynamic services entitlement change detected.");
            ZLogger.i("KeepAliveReceiver","Old Entitlements: ZIAEnabledForUser: "+oldZIAEnabledForUser+ ", ZPAEnabledForUser: "+oldZPAEnabledForUser+", ZDXEnabledForUser: "+oldZDXEnabledForUser);
            ZLogger.i("KeepAliveReceiver","New Entitlements: ZIAEnabledForUser: "+newZIAEnabledForUser+ ", ZPAEnabledForUser: "+newZPAEnabledForUser+", ZDXEnabledForUser: "+newZDXEnabledForUser);

            // Deregister device from ZCC if the logout flag is set for an enabled ZIA or ZDX service
            boolean logoutZcc = (newZIAEnabledForUser && companyObject.getLogoutZCCForZIAService() || newZDXEnabledForUser && companyObject.isLogoutZCCForZDXService());

            // In logoutZcc above, && binds tighter than ||, so it is true when ZIA is entitled
            // with its logout flag set, or ZDX is entitled with its logout flag set. Example: old
            // ZIA true and new ZIA false gives ziaEnabledGoesOff.
            ziaEnabledGoesOff = oldZIAEnabledForUser && !newZIAEnabledForUser;
            zdxEnabledGoesOn = !oldZDXEnabledForUser && newZDXEnabledForUser;

            boolean ziaEnabledGoesOn = !oldZIAEnabledForUser && newZIAEnabledForUser;
            // Without ZIA enrollment, a set logout flag deregisters ALL and returns true at once.
            // Otherwise, newly granted ZIA or ZDX is reverted in both the policy and settings, and
            // the user is asked to log in again. The local new flags are also cleared, so the
            // steps below treat those services as off.
            if (!sessionStore.isZiaEnrolled()) {
                if (logoutZcc) {
                    ZLogger.d("KeepAliveReceiver","Logout ZCC for ZIA :"+companyObject.getLogoutZCCForZIAService()+", ZDX : "+companyObject.isLogoutZCCForZDXService());
                    deregisterDevice(ServiceType.ALL, sessionStore.getUserObject());
                    return true;
                }
                else {
                    if (ziaEnabledGoesOn) {
                        ZLogger.i("KeepAliveReceiver","ZIA is enabled as per latest policy. Re-login to register with ZIA");
                        companyObject.setZiaEnabledForUser(false);
                        settings.setZiaEnabled(false);
                        notifyUser(ServiceEvent2.RELOGIN_FOR_ZIA_ACCESS);
                        newZIAEnabledForUser = false;
                    }

                    if (zdxEnabledGoesOn) {
                        ZLogger.i("KeepAliveReceiver","UPM is enabled as per latest policy. Re-login to register with UPM");
                        companyObject.setZdxEnabledForUser(false);
                        settings.setZdxEnabled(false);
                        notifyUser(ServiceEvent2.RELOGIN_FOR_UPM_ACCESS);
                        newZDXEnabledForUser = false;
                    }
                }
            }
            else {
                // inform user that ZIA is disabled
                if (ziaEnabledGoesOff) {
                    // With ZIA enrolled, losing ZIA turns it off and marks web security as turned
                    // off. The PROXY deregistration is skipped while ZDX is still entitled.
                    ZLogger.i("KeepAliveReceiver","ZIA is disabled in latest policy");
                    settings.setZiaEnabled(false);
                    settings.setWebsecurityTurnedOff(true);
                    if (newZDXEnabledForUser) {
                        ZLogger.i("KeepAliveReceiver","newZDXEnabledForUser: "+newZDXEnabledForUser);
                    } else {
                        //unregister to clean-up MA
                        deregisterDevice(ServiceType.PROXY, sessionStore.getUserObject());
                    }
                    // inform user that ZIA is disabled
                    notifyUser(ServiceEvent2.UNKNOWN);
                }
            }

            // Example: old ZPA true and all three new flags false. The ZPN and ZDX settings are
            // cleared, ALL is deregistered, and the method returns false without running the
            // per-service steps below.
            if (!newZIAEnabledForUser && !newZPAEnabledForUser && !newZDXEnabledForUser) {
                ZLogger.i("KeepAliveReceiver","No service is enabled for the user. Unregistering device from MA.");
                if (oldZPAEnabledForUser) {
                    settings.setZpnEnabled(false);
                }
                if (oldZDXEnabledForUser) {
                    settings.setZdxEnabled(false);
                }

                // Remove device from MA
                deregisterDevice(ServiceType.ALL, sessionStore.getUserObject());

                return false;
            }

            // Either ZIA or ZDX was on before and both are off now, so the proxy side is
            // deregistered.
            if (oldZIAEnabledForUser || oldZDXEnabledForUser) {
                if (!newZIAEnabledForUser && !newZDXEnabledForUser) {
                    ZLogger.i("KeepAliveReceiver","Unregistering with ZIA as ZIA/ZDX are disabled for the user.");

                    // Remove device from MA
                    deregisterDevice(ServiceType.PROXY, sessionStore.getUserObject());
                }
            }

            // A ZPA change sets the ZPN flag to match. Gaining ZPA also clears the
            // private-access-off and both-off markers. Losing ZPA deregisters ZPA, whose
            // completion restarts the VPN. The user is notified in either case.
            if (oldZPAEnabledForUser != newZPAEnabledForUser) {
                ServiceEvent2 serviceEvent;
                if (newZPAEnabledForUser) {
                    ZLogger.d("KeepAliveReceiver","ZPA is enabled");
                    settings.setZpnEnabled(true);
                    settings.setPrivateAccessTurnedOff(false);
                    sessionStore.setZiaZpaBothOff(false);
                    serviceEvent = ServiceEvent2.ZPA_ACCESS_ENABLED;
                } else {
                    ZLogger.d("KeepAliveReceiver","ZPA is disabled");
                    // unregister to clean-up MA
                    ZLogger.i("KeepAliveReceiver","Unregistering with ZPA as ZPA is disabled for the user.");

                    settings.setZpnEnabled(false);
                    deregisterDevice(ServiceType.ZPA, sessionStore.getUserObject());

                    serviceEvent = ServiceEvent2.ZPA_ACCESS_DISABLED;
                }

                isVpnStateMismatched();
                notifyUser(serviceEvent);
            }

            // ZDX is enabled only if ZIA was already enabled
            if (oldZDXEnabledForUser != newZDXEnabledForUser) {
                // ZDX is started only when ZIA was entitled before this update. With old ZIA
                // false, a new ZDX grant is logged and skipped, and the ZDX setting is left
                // unchanged.
                if (newZDXEnabledForUser) {
                    if ((oldZIAEnabledForUser)) {
                        ZLogger.d("KeepAliveReceiver","ZDX is enabled");
                        settings.setZdxEnabled(true);
                        settings.setZdxTurnedOff(false);
                        ServiceEvent2 serviceEvent = ServiceEvent2.ZDX_ENABLED;
                        ZdxWorkManager.startZdx();

                        notifyUser(serviceEvent);
                    } else {
                        ZLogger.i("KeepAliveReceiver","Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                    }
                } else {
                    ZLogger.d("KeepAliveReceiver","ZDX is disabled");
                    // Losing ZDX while ZIA is also off deregisters the proxy side before ZDX is
                    // stopped.
                    if(!newZIAEnabledForUser)
                    {
                        ZLogger.i("KeepAliveReceiver","ZIA and ZDX both are disabled, calling deregister");
                        deregisterDevice(ServiceType.PROXY, sessionStore.getUserObject());
                    }
                    settings.setZdxEnabled(false);
                    ServiceEvent2 serviceEvent = ServiceEvent2.ZDX_DISABLED;
                    // Stop the ZDX service
                    ZdxWorkManager.stopZdx(false);
                    notifyUser(serviceEvent);
                }
            }
            // Reached after any handled change that did not return early, so the method returns
            // true.
            needServiceChangeOperation = true;
        } else {
            ZLogger.i("KeepAliveReceiver","No dynamic services Entitlement change.");
        }

        return needServiceChangeOperation;
    }

    private boolean isVpnStateMismatched() {
        // The VPN state matches when the VPN is running and a tunnel is needed by ZIA or ZPA,
        // or when the VPN is not running and no tunnel is needed. Any other combination is a
        // mismatch and the VPN state should be changed.
        boolean isSessionActive = Application.isSessionActive();
        boolean isTunnelRequiredForZIA = Application.isTunnelRequiredForZia();
        boolean isTunnelRequired = isTunnelRequiredForZIA || Application.isTunnelRequiredForZpa();
        // Example: a session is active but neither ZIA nor ZPA needs a tunnel, so the result stays
        // true.
        boolean isMismatched = true;
        if ((!isSessionActive && !isTunnelRequired) || (isSessionActive && isTunnelRequired)) {
            isMismatched = false;
        }
        return isMismatched;
    }

    /**
     * Notifies the user on change in service entitlement.
     *
     * @param serviceEvent type of event
     */
    private void notifyUser(ServiceEvent2 serviceEvent) {
        // Each event goes two ways: its short code is emitted to RxObservable, and
        // AppNotificationManager handles it using the context field, which must already be set.
        RxObservable.getInstance().emit(serviceEvent.getShortCode());

        AppNotificationManager appNotificationManager = new AppNotificationManager(context, serviceEvent);
        appNotificationManager.handleEvent();
    }

    /**
     * Sets the log level to the tunnel and auth libraries
     *
     * @param mode log level
     */
    public static void setLogLevel(int mode) {
        ZLogger.d("KeepAliveReceiver","Setting log mode as: "+mode);
        TunnelLibraryInterface.setLogMode(mode);
        AuthLibraryInterface.setLogMode(mode);
    }

    public void cancelAlarm() {
        // alarmManager is null until scheduleKeepAlive has run on this instance, so cancelling
        // before that does nothing.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        ZLogger.d("KeepAliveReceiver","Received");
        // The broadcast context replaces any stored one, because notifyUser, the log upload and
        // the shortcut update later read this.context.
        this.context = context;
        settings = DeviceManager.getInstance();
        sessionStore = SessionPreferences.getInstance();

        sendKeepAlive();
    }

    /**
     * Posts the request to the server
     */
    public void sendKeepAlive() {
        // Nothing is sent unless application info with a company is loaded and a user is logged
        // in.
        sessionStore = SessionPreferences.getInstance();

        ZLogger.d("KeepAliveReceiver","KeepAlive " + new Date());
        settings = DeviceManager.getInstance();

        final ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();

        if (appInfoObject == null || appInfoObject.companyObject == null) {
            ZLogger.d("KeepAliveReceiver","AppInfoObject or CompanyObject is null");
            return;
        }

        if (sessionStore.isLogged()) {
            final UserObject user = sessionStore.getUserObject();
            final DeviceObject device = DeviceInfoRetriever.getInstance().getDeviceObject();
            final CompanyObject companyObject = appInfoObject.companyObject;
            final String zdxProtocolVersion = settings.getZdxUpmProtocolVersion();
            // Each keep-alive sent resets the network repair count to 0.
            settings.setNetworkRepairCount(0);

            // The first time selective ZPN is not marked as supported, the config and policy
            // versions are set to -1. The posture version is also set to -1 unless posture-based
            // profiles are enabled. The flag is then set, so this reset happens once.
            if (!settings.isSelectiveZpnSupported()) {
                AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.setCompanyConfigVersion(-1L);
                AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.setPolicyVersion(-1L);
                if (!AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.isEnablePostureBasedProfile()) {
                    AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.setPostureVersion(-1L);
                }
                settings.setSelectiveZpnSupported(true);
            }

            final ResponseCallback serverResponseObserver = new ResponseCallback<ServerResponseObject>() {
                @Override
                public void onCompleted() {
                    // Do nothing
                }

                @Override
                public void onSuccess(ServerResponseObject serverResponse) {
                    if (serverResponse != null) {
                        processKeepAliveResponse(serverResponse, user, device, companyObject);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ZLogger.e("KeepAliveReceiver","Error Occured while keep alive : "+throwable.getLocalizedMessage());
                    Log.e("KeepAliveReceiver","Exception: "+ ExceptionFormatter.format(throwable));
                }
            };

            final ServerRequest serverRequest = new ServerRequest(serverResponseObserver);

            // Entitlements are sent as strings. Example: ZIA on, ZPA off, ZDX on gives "1", "0",
            // "1".
            String strZiaEnabled = companyObject.isZiaEnabledForUser()?"1":"0";
            String strZpnEnabled = companyObject.isZpaEnabledForUser()?"1":"0";
            String strZdxEnabled = companyObject.isZdxEnabledForUser()?"1":"0";
            // The versions are read after the reset above, so a device just marked as supporting
            // selective ZPN sends -1 for them.
            serverRequest.keepAlive(user.getDeviceId(), device, Application.getAppVersionName(), zdxProtocolVersion, user.getZiaCloudName(), user.getMaHostName(), DeviceInfoRetriever.getInstance().getUserAgent(), sessionStore.getUserObject().getLoginName(), strZiaEnabled , strZpnEnabled, strZdxEnabled, companyObject.getPostureVersion(), companyObject.getCompanyConfigVersion(), companyObject.getPolicyVersion(), sessionStore.getDeviceTrustLevel());
        }
    }

    /**
     * Needs this.context, so call it only on an instance built with a context or after onReceive.
     */
    public void scheduleKeepAlive() {
        ApplicationInfoObject appInfoObj = AppInfoProvider.getInstance().getApplicationInfoObject();

        Intent intent = new Intent(this.context, KeepAliveReceiver.class);
        // Request code 0 with this explicit intent yields the matching PendingIntent each time, so
        // the cancel below removes any earlier keep-alive alarm before the new one is set.
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent
                .FLAG_IMMUTABLE);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.alarmManager.cancel(this.pendingIntent);
        // The calendar holds the current time and is used as the first trigger, so a keep-alive
        // fires at once and then repeats inexactly at the interval.
        Calendar calendar = Calendar.getInstance();

        // The interval defaults to one hour. With application info loaded, it becomes the
        // configured keep-alive seconds; example: 900 s gives 900000 ms.
        long timeInMillis = TimeUnit.HOURS.toMillis(1);
        if (appInfoObj != null && appInfoObj.applicationObject != null) {
            timeInMillis = TimeUnit.SECONDS.toMillis(appInfoObj.applicationObject.getKeepAliveIntSeconds());
        }
        // Restart alarm
        this.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar
                .getTimeInMillis(), timeInMillis, this.pendingIntent);
    }

    /**
     * Starts a log upload only when the last keep-alive stored a log fetch timestamp above 0; no
     * policy request is made here. If the user log mode is not VERBOSE, verbose logging is first
     * set on the tunnel and auth libraries and the verbose export count goes up by one. Either
     * way, the report is submitted with the user email, the support admin address, and the
     * company's log public key and file extension.
     */
    public void requestPolicyUpdate(UserObject user, CompanyObject companyObject) {
        if(settings.getLogFetchTimestamp() > 0) {
            if (sessionStore.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
                ZLogger.d("KeepAliveReceiver","Current log mode is : "+sessionStore.getUserLogMode());
                setLogLevel(LogLevel.VERBOSE.getCode());
                settings.setVerboseLogExportCount(settings.getVerboseLogExportCount()+1);

                // Initiate log upload process
                LogFetchManager logFetchManager = new LogFetchManager(this.context);
                logFetchManager.submitLogReport(user.getEmail(),companyObject.getSupportInfo().getSupportAdminEmail(), companyObject.getSupportInfo().getZappLogsPublicKey(),companyObject.getSupportInfo().getZappLogsFileExtension());
            }
            else {
                ZLogger.d("KeepAliveReceiver","Current log mode is already Verbose");
                // Initiate log upload process
                LogFetchManager logFetchManager = new LogFetchManager(this.context);
                logFetchManager.submitLogReport(user.getEmail(),companyObject.getSupportInfo().getSupportAdminEmail(), companyObject.getSupportInfo().getZappLogsPublicKey(),companyObject.getSupportInfo().getZappLogsFileExtension());
            }
        }
    }
}
