/*
 * Runs the main signed-in screen: it shows one tab fragment at a time for the selected option and
 * turns user toggles of the ZIA, ZPA and ZDX services into calls on the shared VPN controller,
 * ZdxWorkManager and the settings store. Results flow back in two ways: the VPN service's integer
 * result codes arrive at the broadcast receiver, and short notification codes arrive on an Rx
 * observable. Manual policy updates go through a keep-alive request whose result may trigger a
 * policy download, entitlement changes, a VPN start or restart, or a tunnel update. The fields
 * `settings`, `sessionManager`, `progressDialog`, `policyDownloadPending` and
 * `keepAlivePolicyVersion` carry state between these callbacks. `onCreate` must register the
 * receiver, the notification subscription and the VPN prepare launcher before it calls
 * `validateSession` or starts the VPN.
 */
package com.landeto.activities;

import app.appinfo.AppInfoProvider;

import app.auth.CustomAppsDownloadManager;
import app.auth.LogFetchManager;
import app.auth.PolicyManager;

import callbacks.ResponseCallback;

import app.util.ExceptionFormatter;

import app.constants.CaptureAction;
import app.constants.LogLevel;
import app.constants.LogOperationResult;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.constants.ServiceCategory;
import app.constants.ServiceEvent2;
import app.constants.ServiceType;
import app.constants.UpdateStatus;
import app.constants.UploadAction;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.AppShortcuts;
import app.devicemanager.FileManager;
import app.devicemanager.InAppUpdateManager;
import app.devicemanager.OneIdManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogFactory;

import app.dns.CommonUtilities;
import app.dns.JsonManager;
import app.dns.ToastUtils;

import events.RxObservable;

import app.resourceids.AnimatorIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import schedulers.SchedulerProvider;

import app.secureaccess.MoreFragment;
import app.secureaccess.NotificationFragment;
import app.secureaccess.SecureAccessFragment;
import app.secureaccess.ServiceOptionsFragment;
import app.secureaccess.WebSecurityFragment;
import app.secureaccess.ZdxFragment;

import network.ServerRequest;

import tunnel.CaptureCommand;
import tunnel.TaskExecutor;
import tunnel.TunnelIntManager;

import upload.AppUploadTask;

import app.zdx.ZdxWorkManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.MdmEnrollmentContract;
import com.landeto.business.requestcontracts.UpdateServicesContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.OneIdDataObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.receivers.PostureCheckReceiver;
import com.landeto.tuninterface.TunnelLibraryInterface;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The core UI class
 */
public class MainActivity extends BaseActivity {
    /**
     * Re-read from the freshly inflated layout on each `setupToolbar` call, because
     * `setContentView` replaces every view when the configuration changes.
     */
    protected Toolbar toolbar;

    /**
     * Policy version
     */
    private long keepAlivePolicyVersion = 0;

    /**
     * Set once in `onCreate`; `replaceFragment` and `onUpdateStatus` use it to swap and look up
     * fragments in the content containers.
     */
    private FragmentManager fragmentManager;
    /**
     * Snapshot of the user's email and the three "service on" flags that is passed to the tab
     * fragments; `showSelectedService` rebuilds it, and it is saved and restored as a parcelable
     * across recreation.
     */
    private ServiceInfoObject serviceInfo;
    /**
     * Counts consecutive VPN-permission attempts. `sendVpnServiceIntent` raises it before checking
     * it, so the third attempt in a row gives up; `onStart` and receiver results 2 to 5 reset it
     * to 0.
     */
    private int vpnPrepareCount = 0;
    /**
     * The singleton service controller through which every start, stop and restart of the VPN,
     * proxy and private-access paths is sent.
     */
    private ServiceIntentManager vpnController;
    /**
     * Status poller started in `onCreate`; `stopBackgroundTasks` stops it on destroy and on
     * logout.
     */
    private TunnelStatusPoller backgroundController;
    /**
     * True once a keep-alive or policy request has produced a response in `onNext`. The matching
     * `onComplete` then leaves the progress dialog for the response handler to dismiss, and it
     * resets the flag to false for the next request.
     */
    private boolean policyDownloadPending = false;


    /**
     * Kept in a field so a second call can dismiss the previous dialog before showing a new one,
     * and so `validateSession` can hide it once the service screens exist.
     */
    private ConfirmDialog enableServiceDialog = null;
    /**
     * Null after `onDestroy`; every use outside `onCreate` checks for null first.
     */
    private InAppUpdateManager updateManager;
    private boolean policyUpdatePending = false;

    /**
     * Progress dialog shown by `performLogout`; `onDestroy` dismisses or cancels it so the window
     * is not left attached after the activity goes away.
     */
    private DialogFactory logoutDialog = null;
    /**
     * Holds a string resource id from StringIds that names the current tab; `getString` of the
     * same id is used as the fragment tag, so a saved id must still be a valid string resource.
     */
    private int selectedOption;

    /**
     * Obtained in `onCreate`; `reportSessionValidated` needs it, so that call must not run before
     * `onCreate` assigns it.
     */
    private FirebaseAnalytics analytics;

    /**
     * Bar for in-app update download progress, driven by `updateProgress`; values outside 0 to 100
     * hide it.
     */
    private ProgressBar progressBar;

    /**
     * Registered in `onCreate`, before any path can reach `sendVpnServiceIntent`, and its result
     * is handed to `onVpnPrepareResult`.
     */
    private ActivityResultLauncher<Intent> vpnPrepareLauncher;

    // Handles the results broadcast by the VPN service
    private final BroadcastReceiver serviceIntentReceiver = new BroadcastReceiver() {
        // Time of the last accepted result-1 tunnel update for this receiver instance; 0 means
        // none has been accepted yet, so the first one always passes.
        private long lastTunnelUpdateTime = 0L;

        // Dispatches on the integer "result" extra. A missing extra reads as 0 and takes the plain
        // tunnel-update path. The "showDialogue" extra only counts as true when it equals 1; when
        // it is absent it defaults to -1, which reads as false.
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", 0);
            boolean showDialog = intent.getIntExtra("showDialogue", -1) == 1;
            ZLogger.d("MainActivity", "LandetoServiceIntReceiver called : " + result);
            switch (result) {
                case 0:
                    updateTunnel(false);
                    break;
                case 1:
                    // Ignore repeated tunnel updates within one second
                    if (lastTunnelUpdateTime != 0L
                            && System.currentTimeMillis() - lastTunnelUpdateTime < TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS)) {
                        break;
                    }
                    updateTunnel(false);
                    // The timestamp is stored only when an update is accepted, so the one-second
                    // window counts from the last accepted update. For example, updates at 1000
                    // ms, 1500 ms and 2100 ms since the last reset give: accepted, skipped (500 <
                    // 1000), accepted (1100 ≥ 1000).
                    lastTunnelUpdateTime = System.currentTimeMillis();
                    break;
                // Codes 3, 4 and 5 all ask for a VPN start. Because `&&` binds tighter than `||`,
                // the start goes ahead when ZPN is enabled and private access is on, or when ZIA
                // is enabled and web security is on or a reactivation time in minutes is pending.
                case 3:
                case 4:
                case 5:
                    if (settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()
                            || settings.isZiaEnabled() && (!settings.isWebsecurityTurnedOff() || settings.getReactivateWebsecurityMinutes() > 0)) {
                        // Resets the retry budget so that the permission prompt started by this
                        // request gets its full two attempts.
                        vpnPrepareCount = 0;
                        startVpn(StringIds.Z2, showDialog);
                        break;
                    }
                    // Neither service would use the tunnel, so any pending progress dialog is
                    // closed and the user gets a short toast instead of a VPN start.
                    dismissProgressDialog();
                    ZLogger.i("MainActivity", "Skipping startVPN as both proxy and zpn are turned off!");
                    ToastUtils.showShortToast("MainActivity", getString(StringIds.x2));
                    break;
                case 6:
                    performLogout();
                    break;
                case 7:
                    applyOneIdEntitlementChanges();
                    break;
                case 8:
                    // ZSATUNNEL_CAPTIVE_PORTAL_DETECTED is sent as 8 too, without "success"
                    if (!intent.hasExtra("success")) {
                        showSelectedService();
                        break;
                    }
                    // A missing "success" extra defaults to false, which takes the keep-alive
                    // failure path with its toast and notification.
                    onKeepAliveResult(showDialog, intent.getBooleanExtra("success", false));
                    break;
                case 9:
                    // The flag is set before `navigateToLogin` because that method reads it to
                    // choose between clearing the session and restarting the app, and the normal
                    // login navigation.
                    restartAppOnSessionClear = true;
                    navigateToLogin(true, null);
                    break;
                case 10: {
                    // A policy response produced elsewhere is parsed here through a new
                    // `PolicyManager`. A missing download type falls back to the NONE code, which
                    // `onPolicyDownloadResult` treats as a plain update without an entitlement
                    // refetch.
                    String policyResponse = intent.getStringExtra("policy_response");
                    PolicyDownloadType policyDownloadType = PolicyDownloadType.fromCode(
                            intent.getIntExtra("policyDownloadType", PolicyDownloadType.NONE.getCode()));
                    onPolicyDownloadResult(new PolicyManager(false, false).handlePolicyResponse(policyResponse, policyDownloadType),
                            policyDownloadType);
                    break;
                }
                // Code 2, and any code not listed above, ends in `showSelectedService`. Code 2
                // also resets the prepare counter and refreshes the tunnel first.
                default:
                    if (result == 2) {
                        vpnPrepareCount = 0;
                        updateTunnel(false);
                    }
                    showSelectedService();
                    break;
            }
        }
    };

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed; the Activity Result API requires registration before the activity reaches
     * STARTED. `startUpdateFlow` passes it to the update manager.
     */
    private final ActivityResultLauncher<IntentSenderRequest> updateFlowLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> onUpdateFlowResult(result));


    //To keep track when the app must restart
    private boolean restartAppOnSessionClear;


    /**
     * Requires `backgroundController`, which `onCreate` assigns; `performLogout` and `onDestroy`
     * both call this method.
     */
    protected void stopBackgroundTasks() {
        // Termination command
        backgroundController.stopStatusThread();
    }


    /**
     * Called on every `onResume`; returns early when app info, company or AUP info is missing. AUP
     * type 2 is shown once, when no acceptance time is recorded, even if `isAupEnabled` is false.
     * Other types are shown again once the interval from `getAupIntervalMillis` has passed since
     * the stored time.
     */
    private void checkAupExpiry() {
        ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        if (applicationInfo == null || applicationInfo.companyObject == null
                || applicationInfo.companyObject.getAupInfo() == null) {
            return;
        }
        AupObject aupObject = applicationInfo.companyObject.getAupInfo();

        long aupIntervalMillis = getAupIntervalMillis(aupObject.getAupType(), aupObject.getAupDays());
        long lastAupTime = sessionManager.getLastAupTime();
        long currentTime = System.currentTimeMillis();
        // Type 2 gets an interval of 0, so after the first showing the check below never shows it
        // again; a logout resets the stored time to 0.
        if (aupObject.getAupType() == 2 && lastAupTime == 0) {
            navigateToAup(aupObject.getAupData(), true);
            return;
        }

        // Example: type 4 gives 604,800,000 ms (7 days). A last time 8 days ago passes the check
        // and the AUP is shown. A stored time of 0 with type 3 also passes at once, because the
        // current time minus 0 is far larger than one day.
        if (aupObject.isAupEnabled() && aupIntervalMillis != 0 && (currentTime - lastAupTime >= aupIntervalMillis)) {
            navigateToAup(aupObject.getAupData(), true);
        }

    }

    /**
     * Builds the three-slot enabled flags for the service strip: slot 1 is ZIA from settings, slot
     * 0 is ZPA and slot 2 is ZDX. Slots 0 and 2 also need company entitlement when a company is
     * known, and use settings alone when it is null, which happens from `onConfigurationChanged`
     * when no app info is loaded.
     */
    private void updateServiceStatus(CompanyObject company) {
        boolean[] services = new boolean[3];
        // ServiceOptionsFragment reads index 0 as zpa and 1 as zia
        services[1] = settings.isZiaEnabled();
        if (company != null) {
            services[0] = settings.isZpnEnabled() && company.isZpaEnabledForUser();
            services[2] = settings.isZdxEnabled() && company.isZdxEnabledForUser();
        } else {
            services[0] = settings.isZpnEnabled();
            services[2] = settings.isZdxEnabled();
        }

        postServiceStatus(services);
    }


    /**
     * Subscribed in `onCreate` and observed on the main thread, so `handleNotification` may touch
     * views. Each short code is mapped through `ServiceEvent2.fromCode`. After `onError` the Rx
     * stream ends, so no further notifications arrive in this activity instance.
     */
    private class NotificationCallback extends DisposableObserver<Short> {
        // Process the Notification
        @Override
        public void onNext(Short responseId) {
            ServiceEvent2 event = ServiceEvent2.fromCode(responseId.shortValue());
            ZLogger.d("MainActivity", "UIBroadcast Received with Notification : " + event.toString());
            handleNotification(event);
        }

        @Override
        public void onComplete() {
        }


        @Override
        public void onError(Throwable ex) {
            ZLogger.e("MainActivity", "Error Occurred while receiving NotificationEnum : " + ex.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(ex));
        }
    }

    /**
     * Committing after `onSaveInstanceState` would throw `IllegalStateException`, so when state is
     * already saved the swap is dropped, not deferred; the next `validateSession` or
     * `showSelectedService` call redraws the tab. A null tag replaces the fragment without a tag,
     * which `showServiceFragment` uses.
     */
    private void replaceFragment(int id, Fragment fragment, String tag) {
        ZLogger.d("MainActivity", "committed : " + id);

        if (!fragmentManager.isStateSaved()) {
            if (tag != null) {
                ZLogger.d("MainActivity", "done");
                fragmentManager.beginTransaction().replace(id, fragment, tag).commit();
            } else
                fragmentManager.beginTransaction().replace(id, fragment).commit();
        } else
            ZLogger.d("MainActivity", "dropped");

    }

    /**
     * Restarts the whole VPN service so that a changed service set (ZIA or ZPA toggled by policy)
     * takes effect in the tunnel.
     */
    private void refreshTunnel() {
        vpnController.restartVpnService();
    }

    /**
     * Restarts only when the running state and the required state disagree, an XOR of the two
     * booleans. Active with no service needing the tunnel leads to a restart that tears it down;
     * inactive with ZIA or ZPA needing it leads to a restart that brings it up. Returns true when
     * it restarted, so callers skip the lighter config update.
     */
    private boolean restartVpnOnTunnelChange() {
        boolean vpnStatus = Application.isSessionActive();
        boolean updatedTunnelStatus = (Application.isTunnelRequiredForZia() || Application.isTunnelRequiredForZpa());
        if ((!vpnStatus && updatedTunnelStatus) || (vpnStatus && !updatedTunnelStatus)) {
            ZLogger.d("MainActivity", "Tunnel changed, will restart VPN");
            dismissProgressDialog();
            restartService();
            return true;
        }
        return false;
    }

    private void deregisterDevice(ServiceType serviceType) {
        ZLogger.d("MainActivity", "deviceDeregister called for serviceType : " + serviceType.toString());
        UserObject user = sessionManager.getUserObject();
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        // A missing company gives company id 0; `sessionManager.getUserObject()` must be non-null,
        // since its email and ids are read without a check.
        int companyId = ((appInfo != null && appInfo.companyObject != null) ? appInfo.companyObject.getCompanyId() : 0);
        ResponseCallback<ServerResponseObject> commandResponse = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                // For ServiceType.ALL the session is cleared and the app restarted only after the
                // request stream completes; partial deregistrations (PROXY, ZPA) leave the user
                // signed in.
                if (serviceType == ServiceType.ALL) {
                    restartAppOnSessionClear = true;
                    ZLogger.d("MainActivity", "Device Deregister case for All Service Type, clearing session and Login Activity called");
                    navigateToLogin(true, null);
                }
            }

            @Override
            public void onNext(ServerResponseObject response) {
                // Each server response goes to the base-class `onDeregistrationResult` along with
                // the service type, so that method decides what a rejected deregistration means.
                onDeregistrationResult(response, serviceType);
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e("MainActivity", "Error Occurred while deviceDeregister : " + ex.getLocalizedMessage());
                Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(ex));
                ToastUtils.showLongToast("MainActivity", getString(StringIds.L0));
            }
        };

        DeviceInfoRetriever deviceInfoRetriever = DeviceInfoRetriever.getInstance();

        // The request's disposable is added to `disposables`, so its lifetime is tied to that
        // shared container.
        disposables.add(new ServerRequest(commandResponse).deregister(serviceType, user.getEmail(), deviceInfoRetriever.getDeviceObject(),
                user.getDeviceId(), user.getZiaCloudName(), user.getMaHostName(), deviceInfoRetriever.getUserAgent(), companyId));
    }

    /**
     * Asks Android for VPN consent, with at most two attempts per reset of `vpnPrepareCount`. A
     * failed consent comes back through `onVpnPrepareResult`, which calls this method again, so
     * this counter is the only thing that ends the retry loop.
     */
    private void sendVpnServiceIntent() {
        // Pre-increment: the counter is 1 and then 2 on the first two calls, which proceed; on the
        // third it is 3, which is greater than 2, so the user gets a toast and a
        // VPN_PREPARE_FAILED notification instead.
        if (++vpnPrepareCount > 2) {
            ZLogger.d("MainActivity", "sendVPNServiceIntent: vpnPrepareCount: " + vpnPrepareCount);
            ToastUtils.showShortToast("MainActivity", getString(StringIds.D3));
            AppNotificationManager notificationManager = new AppNotificationManager(MainActivity.this, ServiceEvent2.VPN_PREPARE_FAILED,
                    getString(StringIds.D3));
            notificationManager.handleEvent();
            return;
        }
        // `VpnService.prepare` returns an Intent when the user still has to grant consent, and
        // null when consent already exists.
        Intent vpnPrepare = VpnService.prepare(this);
        ZLogger.d("MainActivity", "sendVPNServiceIntent: setting Application.setVpnStartPrompted : true");
        // The enrolled flag is set before the consent screen appears, so `startVpnService` will
        // not send a second prompt while this one is pending.
        Application.setEnrolled(true);
        // With no consent screen needed, the result handler is called at once with RESULT_OK,
        // which starts the VPN service on the same path as an approved prompt.
        if (vpnPrepare != null) {
            vpnPrepareLauncher.launch(vpnPrepare);
        } else {
            // Direct call
            onVpnPrepareResult(new ActivityResult(RESULT_OK, null));
        }
    }

    /**
     * Builds the shared confirm layout for turning ZPA off. The password field is shown only when
     * the policy holds a non-empty ZPA disable hash, and the reason field only when the policy
     * asks for a reason. The flags, views and hash are captured in finals for the OK handler,
     * which re-checks them when clicked. App info and its proxy policy must be non-null here.
     */
    private void showDisablePrivateAccessDialog() {
        ZLogger.d("MainActivity", "disablePrivateAccess is called");
        ConfirmDialog confirmDialog = new ConfirmDialog(this, LayoutIds.x, getString(StringIds.d4));
        TextView error = confirmDialog.findViewById(ViewIds.J);
        error.setVisibility(View.INVISIBLE);
        TextView heading = confirmDialog.findViewById(ViewIds.W0);
        heading.setText(getString(StringIds.e0));
        String servicePassword = null;
        ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        if (applicationInfo.proxyPolicyObject.getAppProfilePassObject() != null) {
            servicePassword = applicationInfo.proxyPolicyObject.getAppProfilePassObject().getZpaDisablePasswordHash();
        }
        EditText pass = confirmDialog.findViewById(ViewIds.m0);
        pass.setHint(StringIds.y0);
        TextView ok = confirmDialog.findViewById(ViewIds.d0);
        ok.setText(getString(StringIds.b0));
        // True whenever a non-empty password hash exists; it controls both the field's visibility
        // and whether `confirmDisablePrivateAccess` demands and checks a password.
        boolean passwordEncrypted = (servicePassword != null) && (!servicePassword.isEmpty());
        if (passwordEncrypted) {
            pass.setVisibility(View.VISIBLE);
        }
        boolean reasonEncrypted;
        EditText reason = confirmDialog.findViewById(ViewIds.r0);
        reasonEncrypted = applicationInfo.proxyPolicyObject.isSendDisableServiceReason();
        if (reasonEncrypted) {
            reason.setVisibility(View.VISIBLE);
        }
        final boolean finalPasswordDisabled = passwordEncrypted;
        final boolean finalReasonDisabled = reasonEncrypted;
        final EditText userpass = pass;
        final EditText reson = reason;
        final TextView errorView = error;
        final String servicePassword1 = servicePassword;
        ok.setOnClickListener(v -> confirmDisablePrivateAccess(finalPasswordDisabled, userpass, errorView, reson, finalReasonDisabled, servicePassword1, confirmDialog, v));
        TextView cancel = confirmDialog.findViewById(ViewIds.q);
        cancel.setOnClickListener(v -> cancelDisablePrivateAccess(confirmDialog, v));
        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling ZPA");
        confirmDialog.show();
    }

    /**
     * Inflates the main layout and installs the toolbar as the action bar with no title or up
     * arrow; `onCreate` and `onConfigurationChanged` both call it, and each call replaces the
     * whole view tree.
     */
    private void setupToolbar() {
        //Set up the toolbar
        setContentView(LayoutIds.e);
        toolbar = findViewById(ViewIds.O0);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle("");
        } else {
            ZLogger.e("MainActivity", "getSupportActionBar() is null");
        }
        toolbar.setLogo(MipmapIds.p);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Same dialog flow as the private-access variant, but it reads the general disable-password
     * hash and routes OK to `confirmDisableInternetSecurity`, which checks against the ZIA
     * category.
     */
    private void showDisableInternetSecurityDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, LayoutIds.x, getString(StringIds.d4));
        TextView error = confirmDialog.findViewById(ViewIds.J);
        error.setVisibility(View.INVISIBLE);
        TextView heading = confirmDialog.findViewById(ViewIds.W0);
        heading.setText(getString(StringIds.d0));
        String servicePassword = null;
        ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        if (applicationInfo.proxyPolicyObject.getAppProfilePassObject() != null) {
            servicePassword = applicationInfo.proxyPolicyObject.getAppProfilePassObject().getDisablePasswordHash();
        }

        EditText pass = confirmDialog.findViewById(ViewIds.m0);
        pass.setHint(StringIds.y0);
        TextView ok = confirmDialog.findViewById(ViewIds.d0);
        ok.setText(getString(StringIds.b0));
        boolean passwordEnabled = (servicePassword != null) && (!servicePassword.isEmpty());
        if (passwordEnabled) {
            pass.setVisibility(View.VISIBLE);
        }
        boolean reasonEncrypted;
        EditText reason = confirmDialog.findViewById(ViewIds.r0);
        reasonEncrypted = applicationInfo.proxyPolicyObject.isSendDisableServiceReason();
        if (reasonEncrypted) {
            reason.setVisibility(View.VISIBLE);
        }
        final boolean finalPasswordDisabled = passwordEnabled;
        final boolean finalReasonDisabled = reasonEncrypted;
        final EditText userpass = pass;
        final EditText reson = reason;

        final TextView errorView = error;
        final String servicePassword1 = servicePassword;
        ok.setOnClickListener(v -> confirmDisableInternetSecurity(finalPasswordDisabled, userpass, errorView, reson, finalReasonDisabled, servicePassword1, confirmDialog, v));
        TextView cancel = confirmDialog.findViewById(ViewIds.q);
        cancel.setOnClickListener(v -> cancelDisableInternetSecurity(confirmDialog, v));
        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling Internet Security");
        confirmDialog.show();
    }

    /**
     * Shown by `validateSession` when neither ZIA nor ZPN is enabled. The cancel button is hidden,
     * and both OK and back lead to the login screen, so the user cannot stay on this screen
     * without a service.
     */
    private void showEnableServiceDialog() {
        ZLogger.d("MainActivity", "Showing Enable Service Dialog...");
        // Dismissing any earlier instance first keeps repeated `validateSession` calls, such as
        // one from each `onResume`, from stacking dialogs.
        if (enableServiceDialog != null && enableServiceDialog.isShowing()) {
            enableServiceDialog.dismiss();
        }
        enableServiceDialog = new ConfirmDialog(this, LayoutIds.y, getString(StringIds.d4));
        TextView heading = enableServiceDialog.findViewById(ViewIds.W0);
        heading.setText(getString(StringIds.v0));
        enableServiceDialog.findViewById(ViewIds.q).setVisibility(View.GONE);
        TextView ok = enableServiceDialog.findViewById(ViewIds.d0);
        ok.setText(getString(StringIds.p));
        ok.setOnClickListener(v -> onEnableServiceLoginClicked(v));
        enableServiceDialog.setOnBackPressedHandler(() -> onEnableServiceDialogBack());

        enableServiceDialog.show();
    }

    /**
     * Same dialog flow for turning ZDX off, using the ZDX disable-password hash and routing OK to
     * `confirmDisableZdx`.
     */
    private void showDisableZdxDialog() {
        ZLogger.d("MainActivity", "disableZDX is called");
        ConfirmDialog confirmDialog = new ConfirmDialog(this, LayoutIds.x, getString(StringIds.d4));
        TextView error = confirmDialog.findViewById(ViewIds.J);
        error.setVisibility(View.INVISIBLE);
        TextView heading = confirmDialog.findViewById(ViewIds.W0);
        heading.setText(getString(StringIds.c0));
        String servicePassword = null;
        ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        if (applicationInfo.proxyPolicyObject.getAppProfilePassObject() != null) {
            servicePassword = applicationInfo.proxyPolicyObject.getAppProfilePassObject().getZdxDisablePasswordHash();
        }
        EditText pass = confirmDialog.findViewById(ViewIds.m0);
        pass.setHint(StringIds.y0);
        TextView ok = confirmDialog.findViewById(ViewIds.d0);
        ok.setText(getString(StringIds.b0));
        boolean passwordEncrypted = (servicePassword != null) && (!servicePassword.isEmpty());
        if (passwordEncrypted) {
            pass.setVisibility(View.VISIBLE);
        }
        boolean reasonEncrypted;
        EditText reason = confirmDialog.findViewById(ViewIds.r0);
        reasonEncrypted = applicationInfo.proxyPolicyObject.isSendDisableServiceReason();
        if (reasonEncrypted) {
            reason.setVisibility(View.VISIBLE);
        }
        final boolean finalPasswordDisabled = passwordEncrypted;
        final boolean finalReasonDisabled = reasonEncrypted;
        final EditText userpass = pass;
        final EditText reson = reason;
        final TextView errorView = error;
        final String servicePassword1 = servicePassword;
        ok.setOnClickListener(v -> confirmDisableZdx(finalPasswordDisabled, userpass, errorView, reson, finalReasonDisabled, servicePassword1, confirmDialog, v));
        TextView cancel = confirmDialog.findViewById(ViewIds.q);
        cancel.setOnClickListener(v -> cancelDisableZdx(confirmDialog, v));
        ZLogger.d("MainActivity", "Showing dialog to confirm for Disabling ZDX");
        confirmDialog.show();
    }

    /**
     * Maps an AUP type to its repeat interval: 3 gives one day (86,400,000 ms), 4 gives seven
     * days, 5 gives `aupDays` days (for example 30 gives 2,592,000,000 ms), and any other type
     * gives 0, which `checkAupExpiry` treats as no periodic repeat.
     */
    private long getAupIntervalMillis(int aupType, int aupDays) {
        long intervalMillis = 0;
        switch (aupType) {
            case 3:
                intervalMillis = TimeUnit.DAYS.toMillis(1);
                break;
            case 4:
                intervalMillis = TimeUnit.DAYS.toMillis(7);
                break;
            case 5:
                intervalMillis = TimeUnit.DAYS.toMillis(aupDays);
                break;
            default:
                break;
        }
        return intervalMillis;
    }

    /**
     * Does anything only when the last keep-alive stored a log-fetch timestamp greater than 0. If
     * the log mode is not yet verbose it switches to verbose and raises the verbose export count;
     * in both cases it submits a log report using the company's support admin email, public key
     * and file extension, so `company.getSupportInfo()` must be non-null.
     */
    private void uploadVerboseLogs(UserObject user, CompanyObject company) {
        if (settings.getLogFetchTimestamp() > 0) {
            if (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
                ZLogger.d("MainActivity", "Current log mode is : " + sessionManager.getUserLogMode());
                setLogMode(LogLevel.VERBOSE.getCode());
                settings.setVerboseLogExportCount(settings.getVerboseLogExportCount() + 1);
                new LogFetchManager(getApplicationContext()).submitLogReport(user.getEmail(), company.getSupportInfo().getSupportAdminEmail(),
                        company.getSupportInfo().getZappLogsPublicKey(), company.getSupportInfo().getZappLogsFileExtension());
            } else {
                ZLogger.d("MainActivity", "Current log mode is already Verbose");
                new LogFetchManager(getApplicationContext()).submitLogReport(user.getEmail(), company.getSupportInfo().getSupportAdminEmail(),
                        company.getSupportInfo().getZappLogsPublicKey(), company.getSupportInfo().getZappLogsFileExtension());
            }
        }
    }

    /**
     * Clearing the both-off flag first lets `onResume` restart the VPN if the tunnel interface
     * later goes down. A failure to show the dialog is only logged, so the proxy start request
     * still goes out.
     */
    private void startInternetSecurity() {
        sessionManager.setZiaZpaBothOff(false);
        try {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.W2));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Internet Security");
            progressDialog.show();
        } catch (Exception e) {
            ZLogger.e("MainActivity", "Error Showing Progress dialog for Starting Internet Security " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }
        vpnController.startProxy();
    }

    /**
     * Shows a long toast for the listed events and ignores the rest, then always revalidates with
     * `newLaunch` true, which keeps the current tab and redraws the service strip and fragment
     * with current settings.
     */
    private void handleNotification(ServiceEvent2 notification) {
        switch (notification) {
            case ZPA_ACCESS_ENABLED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.U3));
                break;
            case ZPA_ACCESS_DISABLED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.T3));
                break;
            case DEVICE_RETIRED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.X));
                // The flag makes a later `navigateToLogin`, from logout or deregistration, clear
                // the session and restart the app instead of simply opening login.
                restartAppOnSessionClear = true;
                break;
            case START_PACKET_CAPTURE:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.T2));
                break;
            case STOP_PACKET_CAPTURE:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.a3));
                break;
            case ZDX_ENABLED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.N3));
                break;
            case ZDX_DISABLED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.M3));
                break;
            case INTERNET_SECURITY_ENABLED:
                ToastUtils.showLongToast("MainActivity", getString(StringIds.o1));
                break;
            default:
                break;
        }
        validateSession(true);
    }

    /**
     * Starts the VPN when ZPN is enabled and private access is on, when ZIA is enabled and web
     * security is on, when the company does not stop the VPN with services off, or when a
     * reactivation time is nonzero. The company object must be loaded, since it is dereferenced
     * without a check.
     */
    private void startVpn(int message, boolean showDialog) {
        CompanyObject company = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        if ((settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()
                || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff()))
                || (!company.stopVpnWhenServicesOff() || settings.getReactivateWebsecurityMinutes() != 0)) {
            // With `showDialog` true any current dialog is replaced by one with the given message.
            // With it false, a dialog is dismissed only if its text equals this message, so an
            // unrelated dialog such as a logout progress stays up.
            if (showDialog) {
                try {
                    if ((progressDialog != null) && (progressDialog.isShowing())) {
                        progressDialog.dismiss();
                    }
                    progressDialog = DialogFactory.create(MainActivity.this, getString(message));
                    ZLogger.d("MainActivity", "Showing Process Dialog for" + getString(message));
                    progressDialog.show();
                } catch (Exception e) {
                    ZLogger.e("MainActivity", "Error showing progress dialog for startVPN: " + e.getLocalizedMessage());
                    Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
                }
            } else {
                if (progressDialog != null
                        && progressDialog.isShowing()
                        && getString(message).equals(progressDialog.getMessage())) {
                    progressDialog.dismiss();
                }
            }
            startVpnService();
        } else {
            ZLogger.i("MainActivity", "Skipping startVPN as both proxy and zpn are turned off!");
        }
    }

    private void hideEnableServiceDialog() {
        // Dismiss the dialog only if it is showing
        ZLogger.d("MainActivity", "Hide Enable Service Dialog...");
        if (enableServiceDialog != null && enableServiceDialog.isShowing()) {
            enableServiceDialog.dismiss();
        }
    }

    /**
     * Packet capture is stopped first whenever it is enabled. A prompt is sent only when the
     * tunnel is not already up (no active session and no running tunnel) or ZPN is off, and only
     * if no prompt has been sent yet; `sendVpnServiceIntent` sets the enrolled flag that this
     * check reads.
     */
    private void startVpnService() {
        ZLogger.d("MainActivity", "startVPNService Called");
        try {
            if (settings.isPacketCaptureEnabled()) {
                setPacketCapture(false);
            }
            ZLogger.d("MainActivity", "message received to start vpn");
            // Parsed as `(!active && !running) || !zpn`, because `&&` binds tighter than `||`.
            if (!Application.isSessionActive() && !Application.isTunnelRunning() || !Application.isZpnEnabled()) {
                ZLogger.d("MainActivity", "startVPNService: vpn service and native tunnel is not running or vpn launch is not in progress");
                if (!Application.isEnrolled()) {
                    ZLogger.d("MainActivity", "startVPNService: isVpnStartPrompted is false");
                    sendVpnServiceIntent();
                } else {
                    ZLogger.d("MainActivity", "startVPNService: isVpnStartPrompted is true");
                }
            }
        } catch (Exception ex) {
            ZLogger.errorWithStackTrace("MainActivity", "Exception in Starting Vpn Srevices", ex);
        }
    }

    /**
     * Runs on a worker thread through `clearLogsAsync`. Querying the content-provider clear URI is
     * what asks the provider to clear its logs, and the returned cursor is only closed. The three
     * native libraries then clear their logs, and old log, encrypted, capture and related files
     * are deleted from the log and meta directories. The outcome is reported to the UI as a
     * handler message code.
     */
    private void clearLogs() {
        ZLogger.d("MainActivity", "clearLogs called");
        // Clear old Logs
        ContentResolver cr = getBaseContext().getContentResolver();
        Uri uri = Uri.parse("content://" + getBaseContext().getPackageName() + ".zapp_content_provider" + "/zip_log_clear");
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        TunnelLibraryInterface.clearLogs();
        AuthLibraryInterface.clearLogs();
        ZDXLibraryInterface.clearLogs();

        boolean allDeleted = true;
        final String[] directories = {Application.getLogDir(), Application.getMetaDir()};
        for (String directory : directories) {
            ZLogger.d("MainActivity", "Directory path is " + directory);
            FileManager fileManager = new FileManager(MainActivity.this);
            // `&=` marks the whole run failed if any directory fails, but it does not
            // short-circuit, so the second directory is still cleaned after the first fails.
            allDeleted &= fileManager.deleteOldFiles(directory, new String[]{".log", ".enc", ".enc2", ".ztc", ".pcap"});
        }

        if (allDeleted) {
            ZLogger.d("MainActivity", "logs are successfully deleted");
            handler.sendEmptyMessage(LogOperationResult.LOG_DELETE_SUCCESS.getCode());
        } else {
            ZLogger.d("MainActivity", "logs deletion failed");
            handler.sendEmptyMessage(LogOperationResult.LOG_DELETE_FAILED.getCode());
        }
    }

    /**
     * Mirror of `startInternetSecurity` for ZPA: it clears the both-off flag, shows a progress
     * dialog and asks the controller to start ZPA inside the running session.
     */
    private void startPrivateAccess() {
        sessionManager.setZiaZpaBothOff(false);
        try {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.Y2));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Private Access");
            progressDialog.show();
        } catch (Exception e) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Starting Private Access " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }
        vpnController.startZpa();
    }

    /**
     * With `suppressToast` true (the logout path) the clear result is ignored and no handler
     * message is sent; otherwise success or failure is posted so the UI can report it.
     */
    private void clearZdxData(boolean suppressToast) {
        ZLogger.d("MainActivity", "clearZDXData called");
        if (suppressToast) {
            ZDXLibraryInterface.clearZdxData();
        } else if (ZDXLibraryInterface.clearZdxData()) {
            ZLogger.d("MainActivity", "ZDX data are successfully deleted");
            handler.sendEmptyMessage(LogOperationResult.ZDX_DATA_CLEARED.getCode());
        } else {
            ZLogger.d("MainActivity", "ZDX data deletion failed");
            handler.sendEmptyMessage(LogOperationResult.ZDX_DATA_CLEAR_FAILED.getCode());
        }
    }

    /**
     * Stops only the proxy part, then tears down the whole VPN when nothing else needs it: ZPN off
     * or private access turned off, company policy to stop the VPN with services off, no
     * reactivation time pending, and no always-on VPN.
     */
    private void stopInternetSecurity() {
        try {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.c3));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Internet Security");
            progressDialog.show();
        } catch (Exception e) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Internet Security " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }

        vpnController.stopProxy();

        CompanyObject company = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        if ((!settings.isZpnEnabled() || settings.isPrivateAccessTurnedOff())
                && company.stopVpnWhenServicesOff()
                && settings.getReactivateWebsecurityMinutes() == 0
                && !settings.isAlwaysOnVpn()) {
            // Stop VPN service when proxy is OFF and private service is OFF, stop the VPN service also.
            ZLogger.d("MainActivity", "Stop the VPN service because the proxy is switched off when ZPN is OFF.");
            // The both-off flag is what stops `onResume` from starting the VPN again while the
            // user has everything switched off.
            sessionManager.setZiaZpaBothOff(true);
            vpnController.stopVpnService();
        }
    }

    /**
     * Validation runs in a fixed order: an empty password shows the A0 error, then an empty
     * trimmed reason when one is required shows C0, then a wrong password shows I0. Each failure
     * returns with the dialog still open so the user can retry. Only when all pass is the dialog
     * closed, the turned-off flag stored, ZPA stopped, an immediate keep-alive sent when the
     * refresh-service-password setting is nonzero, and the reason reported to the server.
     */
    private void confirmDisablePrivateAccess(boolean finalServicePasswordEnabled, EditText userpass, TextView error, EditText reson, boolean finalReasonEncrypted, String servicePassword, ConfirmDialog confirmDialog, View v) {
        if (finalServicePasswordEnabled) {
            String enteredPassword = userpass.getText().toString();
            if (enteredPassword.isEmpty()) {
                error.setVisibility(View.VISIBLE);
                error.setText(getString(StringIds.A0));
                return;
            }
        }
        // The emptiness check uses the trimmed text, but the reported reason is read again
        // untrimmed, so leading and trailing spaces reach the server.
        String longNote = reson.getText().toString().trim();
        if (finalReasonEncrypted && longNote.isEmpty()) {
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.C0));
            return;
        }
        if (finalServicePasswordEnabled
                && (!checkPasswordMatch(userpass.getText().toString(), servicePassword, ServiceCategory.ZPA))) {
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.I0));
            ZLogger.d("MainActivity", "Invalid password, unable to turn off Private Access");
        } else {
            ZLogger.d("MainActivity", "Turning off Private Access...");
            confirmDialog.dismiss();
            settings.setPrivateAccessTurnedOff(true);
            stopPrivateAccess();
            if (SessionPreferences.getInstance().getRefreshServicePassword() != 0) {
                new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
            }
            if (finalReasonEncrypted) {
                reportServiceDisabled(ServiceCategory.ZPA.getCode(), reson.getText().toString());
            }
        }
    }

    /**
     * Static because it needs no activity state; the View parameter only matches the
     * click-listener lambda.
     */
    private static void cancelDisablePrivateAccess(ConfirmDialog confirmDialog, View v) {
        confirmDialog.dismiss();
    }

    /**
     * Stops the ZPA part and, as in `stopInternetSecurity`, stops the whole VPN when ZIA is also
     * off or disabled, the company stops the VPN with services off, no reactivation time is
     * pending and always-on is not set.
     */
    private void stopPrivateAccess() {
        try {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.e3));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Private Access");
            progressDialog.show();
        } catch (Exception e) {
            ZLogger.e("MainActivity", "Error showing progress dialog for Stopping Private  " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }

        vpnController.stopZpa();
        CompanyObject company = AppInfoProvider.getInstance().getApplicationInfo().companyObject;

        if ((!settings.isZiaEnabled() || settings.isWebsecurityTurnedOff()) && (company.stopVpnWhenServicesOff()
                && settings.getReactivateWebsecurityMinutes() == 0)
                && !settings.isAlwaysOnVpn()) {
            ZLogger.d("MainActivity", "Stop the VPN service because ZPN is switched off when ZIA is OFF.");
            sessionManager.setZiaZpaBothOff(true);
            vpnController.stopVpnService();
        }
    }

    /**
     * Same validation order and outcomes as `confirmDisablePrivateAccess`, checking against the
     * ZIA password category. On success it also stores the moment the proxy was turned off before
     * stopping it.
     */
    private void confirmDisableInternetSecurity(boolean servicePasswordEnabled, EditText pass, TextView error, EditText reason, boolean reasonEncrypted, String servicePassword, ConfirmDialog confirmDialog, View v) {
        if (servicePasswordEnabled) {
            String enteredPassword = pass.getText().toString();
            if (enteredPassword.isEmpty()) {
                error.setText(getString(StringIds.A0));
                error.setVisibility(View.VISIBLE);
                return;
            }
        }
        String longNote = reason.getText().toString().trim();
        if (reasonEncrypted && longNote.isEmpty()) {
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.C0));
            return;
        }
        if (servicePasswordEnabled
                && !checkPasswordMatch(pass.getText().toString(), servicePassword, ServiceCategory.ZIA)) {
            ZLogger.d("MainActivity", "Invalid password, unable to turn off Internet Security");
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.I0));
        } else {
            ZLogger.d("MainActivity", "Turning off Internet Security...");
            confirmDialog.dismiss();
            //set zia turned off call stop zia
            settings.setWebsecurityTurnedOff(true);
            settings.setProxyTurnedOffTimestamp(System.currentTimeMillis());
            stopInternetSecurity();
            if (SessionPreferences.getInstance().getRefreshServicePassword() != 0) {
                new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
            }
            if (reasonEncrypted) {
                reportServiceDisabled(ServiceCategory.ZIA.getCode(), reason.getText().toString());
            }
        }
    }

    private static void cancelDisableInternetSecurity(ConfirmDialog confirmDialog, View v) {
        ZLogger.d("MainActivity", "Cancelling Turning Off Internet Security...");
        confirmDialog.dismiss();
    }

    /**
     * Only the More tab is rebuilt here, so that it picks up the update manager's current install
     * status and download percent; any other selected tab is left as it is.
     */
    private void refreshSelectedFragment() {
        if (selectedOption == StringIds.F1) {
            replaceFragment(ViewIds.B, MoreFragment.newInstance(sessionManager.getUserObject().getUserId(), updateManager.getInstallStatus(), updateManager.getDownloadPercent()), getString(StringIds.F1));
        }
    }

    /**
     * Same validation order as the other disable confirmations, using the ZDX category. ZDX is
     * stopped, under a progress dialog that closes itself after 3000 ms, only when the user is
     * entitled to it and it is not already off. The turned-off flag is stored in every successful
     * case.
     */
    private void confirmDisableZdx(boolean servicePasswordEnabled, EditText pass, TextView error, EditText reason, boolean reasonEncrypted, String servicePassword, ConfirmDialog confirmDialog, View v) {
        if (servicePasswordEnabled) {
            String enteredPasword = pass.getText().toString();
            if (enteredPasword.isEmpty()) {
                ZLogger.d("MainActivity", "Invalid password, unable to turn off Digital Experience");
                error.setVisibility(View.VISIBLE);
                error.setText(getString(StringIds.A0));
                return;
            }
        }

        String longNote = reason.getText().toString().trim();
        if (reasonEncrypted && longNote.isEmpty()) {
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.C0));
            return;
        }
        if (servicePasswordEnabled && (!checkPasswordMatch(pass.getText().toString(), servicePassword, ServiceCategory.ZDX))) {
            ZLogger.d("MainActivity", "Invalid password, unable to turn off Digital Experience");
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.I0));
        } else {
            ZLogger.d("MainActivity", "Turning off Internet Digital Experience...");
            confirmDialog.dismiss();
            ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
            if (appInfo.companyObject.isZdxEnabledForUser() && !settings.isZdxTurnedOff()) {
                try {
                    progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.b3));
                    progressDialog.show();
                    // `stopZdx` gives this code no completion callback, so the dialog is simply
                    // closed on the main looper after a fixed 3 seconds.
                    new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000);
                } catch (Exception e) {
                    ZLogger.e("MainActivity", "Error displaying progress dialog " + e.getLocalizedMessage());
                }
                ZdxWorkManager.stopZdx(false);
            }

            settings.setZdxTurnedOff(true);
            if (SessionPreferences.getInstance().getRefreshServicePassword() != 0) {
                new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
            }
            if (reasonEncrypted) {
                reportServiceDisabled(ServiceCategory.ZDX.getCode(), reason.getText().toString());
            }
        }
    }

    private static void cancelDisableZdx(ConfirmDialog confirmDialog, View v) {
        confirmDialog.dismiss();
    }

    /**
     * Sends the service code and the user's reason to the server; a missing company gives company
     * id 0. The response is only logged, so a rejected report does not undo the local turn-off.
     */
    private void reportServiceDisabled(String service, String note) {
        ZLogger.i("MainActivity", "Service Disabled: " + ServiceCategory.fromCode(service) + " Reason : " + note);
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        int companyId = (appInfo != null && appInfo.companyObject != null) ? (appInfo.companyObject.getCompanyId()) : 0;
        UpdateServicesContract updateServicesContract = new UpdateServicesContract(service, note);
        ResponseCallback<ServerResponseObject> commandResponse = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                if (response.isSuccess()) {
                    ZLogger.d("MainActivity", "UpdateService successful");
                } else {
                    ZLogger.d("MainActivity", "UpdateService unsuccessful");
                }
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e("MainActivity", "Error Occurred while updateServices : " + ex.getLocalizedMessage());
                Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(ex));
            }
        };

        disposables.add(new ServerRequest(commandResponse).updateServices(updateServicesContract, companyId));
    }

    /**
     * Passes the three-slot enabled array and the current option id as arguments and places the
     * service strip in its own container, separate from the tab container. Any exception while
     * building or replacing it is logged and swallowed.
     */
    private void showServiceFragment(boolean[] services) {
        try {
            Fragment fragment = ServiceOptionsFragment.newInstance();
            Bundle args = new Bundle();
            args.putBooleanArray("services", services);
            args.putInt("selectedOption", selectedOption);
            fragment.setArguments(args);
            replaceFragment(ViewIds.h0, fragment, null);
        } catch (Exception e) {
            ZLogger.e("MainActivity", "Error while replacing fragment : " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }
    }

    /**
     * Sends an update-services request with an empty contract after `applyEntitlementChanges`
     * reports a change; like `reportServiceDisabled`, its result is only logged.
     */
    private void updateServicesStatus() {
        ZLogger.i("MainActivity", "Updating services status");
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        int companyId = (appInfo != null && appInfo.companyObject != null) ? (appInfo.companyObject.getCompanyId()) : 0;
        UpdateServicesContract updateServicesContract = new UpdateServicesContract();
        ResponseCallback<ServerResponseObject> commandResponse = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ServerResponseObject response) {
                if (response.isSuccess()) {
                    ZLogger.d("MainActivity", "UpdateService successful");
                } else {
                    ZLogger.d("MainActivity", "UpdateService unsuccessful");
                }
            }

            @Override
            public void onError(Throwable ex) {
                ZLogger.e("MainActivity", "Error Occurred while updateServices : " + ex.getLocalizedMessage());
                Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(ex));
            }
        };

        disposables.add(new ServerRequest(commandResponse).updateServices(updateServicesContract, companyId));
    }

    /**
     * Unlike the disable dialogs, an empty password is not checked separately; it simply fails the
     * match and shows I0. A match, or no password required, closes the dialog and runs
     * `performLogout`.
     */
    private void confirmLogout(boolean servicePasswordEnabled, EditText pass, String servicePassword, TextView error, ConfirmDialog confirmDialog, MenuItem
                               logout, View v) {
        ZLogger.d("MainActivity", "Logout: ok");
        if (servicePasswordEnabled && (!checkPasswordMatch(pass.getText().toString(), servicePassword, ServiceCategory.LOGOUT))) {
            error.setVisibility(View.VISIBLE);
            error.setText(getString(StringIds.I0));
        } else {
            error.setVisibility(View.GONE);
            confirmDialog.dismiss();
            performLogout();
        }
        // The menu item was disabled when the dialog opened to prevent a second dialog; it is
        // re-enabled on every OK press, whether or not the password matched.
        logout.setEnabled(true);
    }

    /**
     * Any current progress dialog is dismissed first. When the policy changed, a new "updating
     * tunnel" dialog is shown and the controller is asked to reload the tunnel config; that dialog
     * stays until a later call, such as receiver result 0 or 1 routing to `updateTunnel(false)`,
     * dismisses it. An unchanged policy only refreshes the More tab.
     */
    private void updateTunnel(boolean policyUpdated) {
        dismissProgressDialog();
        if (policyUpdated) {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.x3));
            ZLogger.d("MainActivity", "Showing Process Dialog for Updating Tunnel");
            progressDialog.show();
            vpnController.updateTunnelConfig();
        } else {
            refreshSelectedFragment();
            if (!sessionManager.isForceKeepAlive()) {
                ZLogger.d("MainActivity", "Keep Alive Policy Update was successful");
            }
        }
    }

    private static void cancelLogout(ConfirmDialog confirmDialog, MenuItem logout, View v) {
        ZLogger.d("MainActivity", "Logout: cancel");
        confirmDialog.dismiss();
        logout.setEnabled(true);
    }

    /**
     * Runs the app-list upload on its own thread, and nothing here waits for or reads its result.
     */
    private void uploadApps() {
        new Thread(new AppUploadTask(UploadAction.UPLOAD_APPS)).start();
    }

    /**
     * RESULT_OK means the update flow went ahead and the manager keeps driving it. A user cancel
     * resets the manager silently. Any other code shows a failure toast before the reset.
     */
    private void onUpdateFlowResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            return;
        }
        if (result.getResultCode() != RESULT_CANCELED) {
            ZLogger.e("MainActivity", "Update flow failed! Result code: " + result.getResultCode());
            Toast.makeText(this, getString(StringIds.s3), Toast.LENGTH_SHORT).show();
        }
        if (updateManager != null) {
            updateManager.reset();
        }
    }

    /**
     * Always runs on the UI thread, through `dispatchUpdateProgress`. It forwards status and
     * progress to the More tab only if that tab is the fragment in the main container, moves the
     * progress bar, and toasts for the up-to-date and failed states.
     */
    private void onUpdateStatus(UpdateStatus status, int progress) {
        Fragment fragment = fragmentManager.findFragmentById(ViewIds.B);
        if (fragment instanceof MoreFragment) {
            ((MoreFragment) fragment).updateAppUpdateStatus(status, progress);
        }

        updateProgress(progress);

        if (status == UpdateStatus.UP_TO_DATE) {
            Toast.makeText(this, getString(StringIds.k), Toast.LENGTH_SHORT).show();
        } else if (status == UpdateStatus.FAILED_UPDATE) {
            Toast.makeText(this, getString(StringIds.s3), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Approval starts the VPN service. Refusal goes back to `sendVpnServiceIntent`, whose counter
     * ends the cycle on the third attempt.
     */
    private void onVpnPrepareResult(ActivityResult result) {
        ZLogger.d("MainActivity", " Service Int activity result :" + result);
        if (result.getResultCode() == RESULT_OK) {
            ZLogger.d("MainActivity", "Vpn prepare success");
            vpnController.startVpnService();
        } else {
            ZLogger.d("MainActivity", "Vpn prepare error: " + result);
            // Start the API again
            sendVpnServiceIntent();
        }
    }

    /**
     * Handed to the update manager as its status listener in `onCreate`; it moves each callback
     * onto the UI thread because `onUpdateStatus` touches views.
     */
    private void dispatchUpdateProgress(UpdateStatus status, int progress) {
        ZLogger.d("MainActivity", "Update Status: " + status + ", Progress: " + progress + "%");
        runOnUiThread(() -> onUpdateStatus(status, progress));
    }

    /**
     * Unlike the base-class `dismissProgressDialog`, this one also clears the field; only the
     * packet-capture toggle uses it.
     */
    private void dismissProcessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on the worker thread started by `togglePacketCapture`. The fixed 3-second wait keeps
     * the progress dialog up for at least that long, and an interrupt only cuts the wait short, so
     * the capture change still happens. The dialog is then dismissed on the UI thread.
     */
    private void runPacketCaptureToggle(boolean startCapture) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            ZLogger.e("MainActivity", "Error while sleeping thread: " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
        }
        setPacketCapture(startCapture);
        runOnUiThread(() -> dismissProcessDialog());
    }

    /**
     * Posted 3 seconds after `restartService`; it reverts the `setZdxEnabled(true)` made there and
     * closes the restart dialog.
     */
    private void finishVpnRestart() {
        Application.setZdxEnabled(false);
        dismissProgressDialog();
    }

    private void onEnableServiceLoginClicked(View v) {
        ZLogger.d("MainActivity", "Closing Enable Service Dialog and calling Login Activity...");
        enableServiceDialog.dismiss();
        navigateToLogin(true, null);
    }

    private boolean onEnableServiceDialogBack() {
        ZLogger.d("MainActivity", "Closing Enable Service Dialog and calling Login Activity on back pressed...");
        navigateToLogin(true, null);
        return false;
    }

    /**
     * Eight known error tags are turned into a page anchor by replacing spaces with underscores
     * and lowercasing, so a tag "Foo Bar" becomes "foo_bar". Three other tags map to fixed
     * anchors. The anchor is appended to a fixed help page address that is opened with `openUrl`.
     */
    private void openConnectionStatusHelp(String errorTag, View v) {
        String helpAnchor = null;
        if (errorTag.equals(getString(StringIds.h))
                || errorTag.equals(getString(StringIds.P2))
                || errorTag.equals(getString(StringIds.u))
                || errorTag.equals(getString(StringIds.N2))
                || errorTag.equals(getString(StringIds.r0))
                || errorTag.equals(getString(StringIds.V3))
                || errorTag.equals(getString(StringIds.d1))
                || errorTag.equals(getString(StringIds.P3))) {
            helpAnchor = errorTag.replace(" ", "_").toLowerCase(Locale.ROOT);
        } else if (errorTag.equals(getString(StringIds.Z0))) {
            helpAnchor = "end_fwav_error";
        } else if (errorTag.equals(getString(StringIds.J2))) {
            helpAnchor = "auth_error";
        } else if (errorTag.equals(getString(StringIds.L2))) {
            helpAnchor = "chaining_auth_error";
        }
        String helpLink = "https://help.landeto.com/client-connector/landeto-client-connector-connection-status-errors#"
                + helpAnchor;
        openUrl(helpLink);
    }

    private static void closeErrorDialog2(ConfirmDialog confirmDialog, View v) {
        ZLogger.d("MainActivity", "Closing Error Dialog...");
        confirmDialog.dismiss();
    }

    /**
     * Shows the tunnel error dialog for a cause string. Each known cause is mapped to a longer
     * description, and an unknown cause is shown as given. The details link opens the help anchor
     * for the same cause, except for one cause that hides the link.
     */
    private void showTunnelErrorDialog(String cause) {
        ZLogger.d("MainActivity", "Showing Error Dialog for Tunnel error : " + cause);
        ConfirmDialog confirmDialog = new ConfirmDialog(this, LayoutIds.u, getString(StringIds.d4));
        TextView detail = confirmDialog.findViewById(ViewIds.Q);
        TextView error = confirmDialog.findViewById(ViewIds.J);
        String description = cause;
        if (cause.equals(getString(StringIds.h))) {
            description = getString(StringIds.i);
        } else if (cause.equals(getString(StringIds.P2))) {
            description = getString(StringIds.Q2);
        } else if (cause.equals(getString(StringIds.u))) {
            description = getString(StringIds.v);
        } else if (cause.equals(getString(StringIds.N2))) {
            description = getString(StringIds.O2);
        } else if (cause.equals(getString(StringIds.r0))) {
            description = getString(StringIds.s0);
        } else if (cause.equals(getString(StringIds.V3))) {
            description = getString(StringIds.W3);
        } else if (cause.equals(getString(StringIds.d1))) {
            description = getString(StringIds.e1);
        } else if (cause.equals(getString(StringIds.P3))) {
            description = getString(StringIds.Q3);
        } else if (cause.equals(getString(StringIds.Z0))) {
            description = getString(StringIds.a1);
        } else if (cause.equals(getString(StringIds.J2))) {
            description = getString(StringIds.K2);
        } else if (cause.equals(getString(StringIds.L2))) {
            description = getString(StringIds.M2);
        } else if (cause.equals(getString(StringIds.R3))) {
            detail.setVisibility(View.INVISIBLE);
            description = getString(StringIds.S3);
        }

        error.setText(description);

        Button close = confirmDialog.findViewById(ViewIds.e0);

        // The cause is captured unchanged for the help link, so the anchor is derived from the
        // cause and never from the description shown.
        final String helpTag = cause;
        detail.setOnClickListener(v -> openConnectionStatusHelp(helpTag, v));
        close.setOnClickListener(v -> closeErrorDialog2(confirmDialog, v));
        confirmDialog.show();
    }

    /**
     * Posting to `handler` defers the fragment swap until after the current call returns, so the
     * strip is not replaced while an earlier transaction in the same call is still being set up.
     */
    private void postServiceStatus(boolean[] services) {
        handler.post(() -> {
            showServiceFragment(services);
        });
    }


    /**
     * Uses the user's email as the Crashlytics and Analytics user id and logs a "session
     * validated" event whose name starts with that email; the user object must be non-null.
     */
    private void reportSessionValidated() {
        // Set user ID in Firebase Crashlytics
        FirebaseCrashlytics.getInstance().setUserId(sessionManager.getUserObject().getEmail());

        analytics.setUserId(sessionManager.getUserObject().getEmail());
        Bundle params = new Bundle();
        params.putBoolean("success", true);
        analytics.logEvent(sessionManager.getUserObject().getEmail() + " session validated", params);
    }

    /**
     * Handles a keep-alive response. On success it stores the log-fetch timestamp and resets the
     * fetch flags. If a policy download is needed it remembers the new policy version and requests
     * the policy; otherwise it uploads verbose logs and treats the keep-alive response itself as
     * the policy result. An unregistered-device error logs out, any other error shows the failure
     * toast and notification, and any exception only closes the dialog.
     */
    private void onKeepAliveResponse(ServerResponseObject response, UserObject user, DeviceObject device, CompanyObject company) {
        try {
            if (response.isSuccess()) {
                KeepAliveObject keepAlive = (KeepAliveObject) response.getData();
                settings.setLogFetchTimestamp(keepAlive.logFetchTs);
                settings.setLogFetchCalled(false);
                settings.setLogFetchUrl("");

                if (keepAlive.getPolicyDownloadType() != PolicyDownloadType.NONE) {
                    ZLogger.d("MainActivity", "Downloading policy from MA.");
                    // Stored before the download, because `onKeepAlivePolicyResult` compares it
                    // with the last applied version and `onPolicyDownloadResult` saves it as the
                    // new one.
                    keepAlivePolicyVersion = keepAlive.getNewPolicyVersion();
                    ResponseCallback<ServerResponseObject> commandResponse = new ResponseCallback<ServerResponseObject>() {
                        @Override
                        public void onComplete() {
                            uploadVerboseLogs(user, company);
                            // When `onNext` has run, `onKeepAlivePolicyResult` owns the dialog,
                            // because it may start a VPN or tunnel update with its own dialog;
                            // only a response-less completion closes the dialog here.
                            if (!policyDownloadPending) {
                                dismissProgressDialog();
                            }
                            policyDownloadPending = false;
                        }

                        @Override
                        public void onNext(ServerResponseObject response) {
                            policyDownloadPending = true;
                            onKeepAlivePolicyResult(response);
                        }

                        @Override
                        public void onError(Throwable ex) {
                            dismissProgressDialog();
                        }
                    };

                    disposables.add(new ServerRequest(commandResponse).updatePolicy(user.getDeviceId(), device,
                            user.getZiaCloudName(), user.getMaHostName(), keepAlive.getPolicyDownloadType(), keepAlive.getNewPostureVersion(),
                            AppInfoProvider.getInstance().getApplicationInfo().getDevicePostures()));
                } else {
                    ZLogger.i("MainActivity", "Policy up to date.");
                    uploadVerboseLogs(user, company);
                    // With no download the version field keeps its previous value, so the
                    // comparison in `onKeepAlivePolicyResult` usually finds the policy unchanged.
                    onKeepAlivePolicyResult(response);
                }
            } else if (response.getErrorCode() == ServerErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                ZLogger.i("MainActivity", "Device retire received, unregister to be called");
                performLogout();
            } else {
                ZLogger.i("MainActivity", "Keepalive failed.");
                dismissProgressDialog();
                ToastUtils.showShortToast("MainActivity", getString(StringIds.u3));
                AppNotificationManager notificationManager =
                        new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_FAILURE,
                                getString(StringIds.u3));
                notificationManager.buildNotification(StringIds.N1);
                notificationManager.handleEvent();
            }
        } catch (Exception e) {
            ZLogger.e("MainActivity", "onKeepAliveResponse error : " + e.getLocalizedMessage());
            Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(e));
            dismissProgressDialog();
        }
    }

    /**
     * Handles a policy downloaded by another component and delivered through receiver result 10.
     * Success updates Crashlytics collection from the privacy setting, refreshes the More tab and
     * marks selective ZPN as supported. A POSTURE or _ALL download also refetches service
     * entitlements. In both outcomes the last keep-alive version is saved as the applied policy
     * version.
     */
    private void onPolicyDownloadResult(ServerResponseObject response, PolicyDownloadType policyDownloadType) {
        if (response.isSuccess()) {
            dismissProgressDialog();
            ToastUtils.showShortToast("MainActivity", getString(StringIds.w3));
            AppNotificationManager notificationManager =
                    new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_SUCCESS,
                            getString(StringIds.w3));
            notificationManager.buildNotification(StringIds.N1);
            notificationManager.handleEvent();

            ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
            boolean isEnable = applicationInfo.userPrivacyObject.isDisableCrashlytics();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!isEnable);
            refreshSelectedFragment();
            settings.setSelectiveZpnSupported(true);
            if (policyDownloadType == PolicyDownloadType.POSTURE || policyDownloadType == PolicyDownloadType._ALL) {
                OneIdManager.getInstance().fetchServiceEntitlements(this, true);
            }
        } else {
            ToastUtils.showShortToast("MainActivity", getString(StringIds.u3));
            AppNotificationManager notificationManager =
                    new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_FAILURE,
                            getString(StringIds.u3));
            notificationManager.buildNotification(StringIds.N1);
            notificationManager.handleEvent();
            dismissProgressDialog();
        }
        sessionManager.setOldPolicyVersion(keepAlivePolicyVersion);
    }

    /**
     * When no dialog is wanted, any dialog from an earlier action is closed first. Success only
     * uploads verbose logs if a fetch was requested; failure reports an update-policy failure
     * through a toast and a notification.
     */
    private void onKeepAliveResult(boolean showProgressDialog, boolean success) {
        if (!showProgressDialog) {
            dismissProgressDialog();
        }
        if (success) {
            uploadVerboseLogs(sessionManager.getUserObject(), AppInfoProvider.getInstance().getApplicationInfo().companyObject);
        } else {
            ZLogger.i("MainActivity", "Keepalive failed.");
            dismissProgressDialog();
            ToastUtils.showShortToast("MainActivity", getString(StringIds.u3));
            AppNotificationManager notificationManager =
                    new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_FAILURE,
                            getString(StringIds.u3));
            notificationManager.buildNotification(StringIds.N1);
            notificationManager.handleEvent();
        }
    }

    /**
     * Applies a successful policy. The update counts as new only when `keepAlivePolicyVersion`
     * differs from the stored old version. Entitlements are applied, then one VPN action is
     * chosen. Afterwards it reports entitlement changes, refreshes the ZDX config and updates the
     * shortcuts. The version is then stored, so the same version next time counts as unchanged;
     * for example, stored 41 and keep-alive 42 count as updated and 42 is stored.
     */
    private void onKeepAlivePolicyResult(ServerResponseObject response) {
        if (response.isSuccess()) {
            ToastUtils.showShortToast("MainActivity", getString(StringIds.w3));
            AppNotificationManager notificationManager =
                    new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_SUCCESS,
                            getString(StringIds.w3));
            notificationManager.buildNotification(StringIds.N1);
            notificationManager.handleEvent();
            boolean isPolicyUpdated = true;

            // An unchanged version skips the tunnel reload in `updateTunnel` and the ZDX config
            // refresh, and schedules the next posture check instead.
            if (keepAlivePolicyVersion == sessionManager.getOldPolicyVersion()) {
                ZLogger.d("MainActivity", "isPolicyUpdated is false. keepAlivePolicyVersion: " + keepAlivePolicyVersion);
                PostureCheckReceiver.scheduleNextCheck();
                isPolicyUpdated = false;
            }

            ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
            CompanyObject company = applicationInfo.companyObject;
            boolean isEnable = applicationInfo.userPrivacyObject.isDisableCrashlytics();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!isEnable);
            refreshSelectedFragment();
            settings.setSelectiveZpnSupported(true);

            // Apply service entitlement changes from the downloaded policy
            boolean updateEntitlements = applyEntitlementChanges();

            // Both list checks run before the branch below, even when an earlier branch is the one
            // taken, so any side effects of these calls always happen.
            boolean predefinedAppsListIsChanged = CommonUtilities.updateExcludedIpList();
            ZLogger.d("MainActivity", "Predefined apps changed : " + predefinedAppsListIsChanged);
            boolean oldAndNewAppBypassListsAreSame = CommonUtilities.isBypassListUnchanged();
            ZLogger.d("MainActivity", "oldAndNewAppBypassListsAreSame : " + oldAndNewAppBypassListsAreSame);
            // First branch: a service that should be on while no session is active starts the VPN
            // with a dialog.
            if ((settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff() || settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff())
                    && !Application.isSessionActive()) {
                ZLogger.d("MainActivity", "ZIA or ZPA is turned on but VPN is not running. Starting VPN...");
                // Clearing both flags makes `startVpnService` pass its "tunnel not running" and
                // "not yet prompted" checks, so a fresh consent prompt and start really happen.
                Application.setTunnelRunning(false);
                Application.setEnrolled(false);
                startVpn(StringIds.Z2, true);
            } else if (company.stopVpnWhenServicesOff() && settings.isWebsecurityTurnedOff() && !Application.isSessionActive()) {
                // ZIA turned off with stop-on-off policy and no session: a pending reactivation
                // time still needs the VPN up, so it is started; otherwise only the tunnel state
                // is refreshed.
                if (settings.getReactivateWebsecurityMinutes() > 0
                ) {
                    ZLogger.d("MainActivity", "Proxy is turned off and Vpn is not running, but reactivateWebSecurityMinutes > 0. Starting VPN...");
                    startVpn(StringIds.Z2, true);
                } else {
                    updateTunnel(isPolicyUpdated);
                }
            } else if (CustomAppsDownloadManager.downloadCustomAppsIfChanged()) {
                // Custom apps changed: only a restart when the tunnel requirement flipped. Its
                // return value is ignored, so no config update follows when no restart happens.
                restartVpnOnTunnelChange();
            } else {
                if (!restartVpnOnTunnelChange()) {
                    // In the last branch, with no restart needed, a changed predefined-app list or
                    // bypass list pushes a fresh VPN config; the stored bypass list is replaced
                    // first only when that list itself changed.
                    if (predefinedAppsListIsChanged || !oldAndNewAppBypassListsAreSame) {
                        if (!oldAndNewAppBypassListsAreSame) {
                            sessionManager.setByPassAndroidApps(applicationInfo.proxyPolicyObject.appsToBypass);
                        }
                        ServiceIntentManager.getInstance().updateVpnConfig();
                    } else
                        updateTunnel(isPolicyUpdated);
                }
            }
            // `applyEntitlementChanges` returns true only when the entitlements changed and the
            // user was not logged out, so the server hears about the new service state only in
            // that case.
            if (updateEntitlements) {
                updateServicesStatus();
            }

            // Update ZDX Config if policy is updated.
            if (isPolicyUpdated && company.isZdxEnabledForUser() && !settings.isZdxTurnedOff()) {
                ZdxWorkManager.updateZdxConfigIfChanged();
            }

            // Runs on the success path only, since it reads the company's support info for the
            // shortcut content.
            AppShortcuts.updateShortcuts(MainActivity.this, company.getSupportInfo());
        } else {
            ToastUtils.showShortToast("MainActivity", getString(StringIds.u3));
            AppNotificationManager notificationManager =
                    new AppNotificationManager(MainActivity.this, ServiceEvent2.UPDATE_POLICY_FAILURE,
                            getString(StringIds.u3));
            notificationManager.buildNotification(StringIds.N1);
            notificationManager.handleEvent();
            dismissProgressDialog();
        }
        // Runs for both success and failure, so a failed apply still marks this version as applied
        // and the next keep-alive with the same version counts as unchanged.
        sessionManager.setOldPolicyVersion(keepAlivePolicyVersion);

        // The flag is cleared before the follow-up keep-alive is sent, so this path sends at most
        // one extra keep-alive.
        if (sessionManager.isKeepAliveV2Required()) {
            sessionManager.setKeepAliveV2Required(false);
            new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
        }
    }

    /**
     * The start or stop command runs on the tunnel executor without waiting, and the setting is
     * stored at once, so `startVpnService` and `performLogout` see capture as enabled before the
     * tunnel has acted on it.
     */
    private void setPacketCapture(boolean enabled) {
        if (enabled) {
            ZLogger.d("MainActivity", "Start packet capture!");
            TunnelIntManager.runOnExecutor(new CaptureCommand(CaptureAction.START_PACKET_CAPTURE));
        } else {
            ZLogger.d("MainActivity", "Stop packet capture!");
            TunnelIntManager.runOnExecutor(new CaptureCommand(CaptureAction.STOP_PACKET_CAPTURE));
        }
        settings.setPacketCapture(enabled);
    }

    /**
     * Reads a JSON managed configuration from the launching intent's extras and stores its fields
     * through `populateManagedConfig`. `onCreate` calls it every time, and `onNewIntent` calls it
     * only while logged out. A missing or empty extras bundle returns early, and only
     * `NullPointerException` is caught; any other exception from parsing propagates.
     */
    private void parseManagedConfigFromIntent() {
        Intent iReceiver = getIntent();
        try {
            ZLogger.i("MainActivity", "PackageName of the caller : " + iReceiver.getPackage());
            Bundle appData = iReceiver.getExtras();
            if (appData == null || appData.isEmpty()) {
                ZLogger.w("MainActivity", "parseManagedConfigFromIntent : Nothing is sent from caller app");
                return;
            }
            String managedData = appData.getString("zcc_managed_config_text");
            // The managed config carries the device token, so only its length is logged
            ZLogger.d("MainActivity", "parseManagedConfigFromIntent  Config passed, length : "
                    + (managedData != null ? managedData.length() : 0));

            MdmEnrollmentContract mdmData = (MdmEnrollmentContract) JsonManager.fromJson(managedData, MdmEnrollmentContract.class);
            populateManagedConfig(mdmData);
        } catch (NullPointerException ex) {
            ZLogger.errorWithStackTrace("MainActivity", "parseManagedConfig ", ex);
        }
    }

    /**
     * Only non-empty fields overwrite settings, so a partial config keeps the earlier values for
     * the rest. A null config is only logged.
     */
    private void populateManagedConfig(MdmEnrollmentContract mdmData) {
        if (mdmData != null) {
            if (!TextUtils.isEmpty(mdmData.userName)) {
                settings.setUserName(mdmData.userName);
            }

            if (!TextUtils.isEmpty(mdmData.autoEnrollWithMDM)) {
                int enrollValue;
                try {
                    // Auto-enrollment is limited to 0, 1 or 2: "1" stores 1, while "abc" (not a
                    // number) and "5" (out of range) both store 0.
                    enrollValue = Integer.parseInt(mdmData.autoEnrollWithMDM);
                } catch (NumberFormatException ex) {
                    ZLogger.e("MainActivity", "populateManagedConfig : autoEnrollWithMDM is not a number");
                    enrollValue = 0;
                }
                if (enrollValue < 0 || enrollValue > 2) {
                    enrollValue = 0;
                }
                settings.setAutoEnrollment(enrollValue);
            }

            if (!TextUtils.isEmpty(mdmData.cloudName)) {
                settings.setCloudName(mdmData.cloudName);
            }
            if (!TextUtils.isEmpty(mdmData.userDomain)) {
                settings.setUserDomain(mdmData.userDomain);
            }

            if (!TextUtils.isEmpty(mdmData.ownership)) {
                settings.setOwnership(mdmData.ownership);
            }

            if (!TextUtils.isEmpty(mdmData.deviceToken)) {
                settings.setDeviceToken(mdmData.deviceToken);
            }
            if (!TextUtils.isEmpty(mdmData.deviceIdentifier)) {
                settings.setExternalDeviceId(mdmData.deviceIdentifier);
            }
        } else {
            ZLogger.d("MainActivity", "populateManagedConfig : config passed null");
        }
    }

    /**
     * Compares the stored service flags with the company flags from the new policy. It returns
     * true when a change was applied and false when there was no change or the user was logged out
     * because no service is left. `forceLogout` returns true after logging out, and a first switch
     * to posture-based entitlement returns false without applying anything.
     */
    private boolean applyEntitlementChanges() {
        boolean update = false;
        CompanyObject company = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        ZLogger.d("MainActivity", "usePostureBasedEntitlement old value: " + settings.isPostureEntitlementEnabled()
                + ", new value: " + company.isUsePostureBasedEntitlement());

        boolean oldZIAEnabledForUser = settings.isZiaEnabled();
        boolean oldZPAEnabledForUser = settings.isZpnEnabled();
        boolean oldZDXEnabledForUser = settings.isZdxEnabled();

        boolean newZIAEnabledForUser = company.isZiaEnabledForUser();
        boolean newZPAEnabledForUser = company.isZpaEnabledForUser();
        boolean newZDXEnabledForUser = company.isZdxEnabledForUser();

        // When posture-based entitlement is seen for the first time, the company flags are put
        // back to the old values, the posture setting is stored and the entitlement version is set
        // to -1, so the next update fetches entitlements again instead of applying these.
        if ((!settings.isPostureEntitlementEnabled() && company.isUsePostureBasedEntitlement())) {
            ZLogger.i("MainActivity", "Skipping dynamic service entitlement change.");
            company.setZiaEnabledForUser(oldZIAEnabledForUser);
            company.setZpaEnabledForUser(oldZPAEnabledForUser);
            company.setZdxEnabledForUser(oldZDXEnabledForUser);
            settings.setPostureEntitlementEnabled(company.isUsePostureBasedEntitlement());
            company.setEntitlementVersion(-1);
            return update;
        }

        if ((oldZIAEnabledForUser == newZIAEnabledForUser)
                && (oldZPAEnabledForUser == newZPAEnabledForUser)
                && (oldZDXEnabledForUser == newZDXEnabledForUser)) {
            ZLogger.i("MainActivity", "No dynamic services Entitlement change.");
        } else {
            ZLogger.i("MainActivity", "Dynamic services entitlement change detected.");
            ZLogger.i("MainActivity", "Old Entitlements: " + "ZIAEnabledForUser: " + oldZIAEnabledForUser + ", ZPAEnabledForUser: "
                    + oldZPAEnabledForUser + ", ZDXEnabledForUser: " + oldZDXEnabledForUser);
            ZLogger.i("MainActivity", "New Entitlements: " + "ZIAEnabledForUser: " + newZIAEnabledForUser + ", ZPAEnabledForUser: "
                    + newZPAEnabledForUser + ", ZDXEnabledForUser: " + newZDXEnabledForUser);

            // Only used when the user is not ZIA-enrolled: a newly granted ZIA or ZDX whose
            // company flag asks for a logout logs out the whole client.
            boolean forceLogout = (newZIAEnabledForUser && company.getLogoutZCCForZIAService()) || (newZDXEnabledForUser && company.isLogoutZCCForZDXService());
            boolean reLoginForZia = !oldZIAEnabledForUser && newZIAEnabledForUser;
            boolean disableZIAAndReregisterWithMA = oldZIAEnabledForUser && !newZIAEnabledForUser;
            boolean reLoginForDigitalExperience = !oldZDXEnabledForUser && newZDXEnabledForUser;

            // Not ZIA-enrolled means a newly granted ZIA or ZDX cannot start in place. The grant
            // is cleared in settings and the company, a re-login notification is raised, and the
            // local `new` flag is set to false so the later checks treat the service as off.
            // Example: old (ZIA off, ZPA on), new (ZIA on, ZPA on), no forced logout; ZIA is
            // cleared, ZPA stays, and the method returns true.
            if (!sessionManager.isZiaEnrolled()) {
                if (forceLogout) {
                    ZLogger.d("MainActivity",
                            "Logout ZCC for ZIA :" + company.getLogoutZCCForZIAService() + ", ZDX : " + company.isLogoutZCCForZDXService());
                    performLogout();
                    return true;
                }
                if (reLoginForZia) {
                    ZLogger.i("MainActivity", "ZIA is enabled as per latest policy. Re-login to register with ZIA");
                    company.setZiaEnabledForUser(false);
                    settings.setZiaEnabled(false);
                    ServiceEvent2 event = ServiceEvent2.RELOGIN_FOR_ZIA_ACCESS;
                    AppNotificationManager notificationManager = new AppNotificationManager(this, event);
                    notificationManager.buildNotification(StringIds.N1);
                    notificationManager.handleEvent();
                    newZIAEnabledForUser = false;
                }
                if (reLoginForDigitalExperience) {
                    ZLogger.i("MainActivity", "UPM is enabled as per latest policy. Re-login to register with UPM");
                    company.setZdxEnabledForUser(false);
                    settings.setZdxEnabled(false);
                    ServiceEvent2 event = ServiceEvent2.RELOGIN_FOR_UPM_ACCESS;
                    AppNotificationManager notificationManager = new AppNotificationManager(this, event);
                    notificationManager.buildNotification(StringIds.N1);
                    notificationManager.handleEvent();
                    newZDXEnabledForUser = false;
                }
            } else if (disableZIAAndReregisterWithMA) {
                // An enrolled user losing ZIA has web security turned off. The proxy registration
                // is dropped only if ZDX, which also uses that registration here, is not still
                // granted.
                ZLogger.i("MainActivity", "ZIA is disabled in latest policy");
                settings.setZiaEnabled(false);
                settings.setWebsecurityTurnedOff(true);
                if (newZDXEnabledForUser) {
                    ZLogger.i("MainActivity", "newZDXEnabledForUser: " + newZDXEnabledForUser);
                } else {
                    deregisterDevice(ServiceType.PROXY);
                    sessionManager.setZiaEnrolled(false);
                }
                validateSession(true);
            } else if (reLoginForZia) {
                // An enrolled user newly granted ZIA gets it switched on and the tunnel restarted,
                // followed by the ZIA-enabled toast and a revalidation through
                // `handleNotification`.
                settings.setZiaEnabled(true);
                settings.setWebsecurityTurnedOff(false);
                final ServiceEvent2 event = ServiceEvent2.INTERNET_SECURITY_ENABLED;
                refreshTunnel();
                handleNotification(event);
            }

            // ZIA, ZPA & ZDX all disabled, Unregister Device from MA
            if ((!newZIAEnabledForUser && !newZPAEnabledForUser && !newZDXEnabledForUser)) {
                // With nothing left enabled the whole logout runs and the method returns false, so
                // `onKeepAlivePolicyResult` does not send the update-services report.
                ZLogger.i("MainActivity", "No service is enabled for the user. Unregistering device from MA.");
                performLogout();
                return false;
            }

            //In case of ZIA/ZDX disabled but ZPA enabled, unregister with MA for ZIA/ZDX
            if ((oldZIAEnabledForUser || oldZDXEnabledForUser) && (!newZIAEnabledForUser) && !(newZDXEnabledForUser)) {
                // Losing both ZIA and ZDX while keeping ZPA drops only the proxy registration, and
                // the session stays.
                ZLogger.i("MainActivity", "Unregistering with ZIA as ZIA/ZDX are disabled for the user.");
                deregisterDevice(ServiceType.PROXY);
                sessionManager.setZiaEnrolled(false);
            }

            // A ZPA grant turns private access on and clears the both-off flag; a ZPA loss
            // deregisters ZPA. In both cases the VPN restarts so that the tunnel matches.
            if (oldZPAEnabledForUser != newZPAEnabledForUser) {
                final ServiceEvent2 event;
                if (newZPAEnabledForUser) {
                    ZLogger.d("MainActivity", "ZPA is enabled");
                    settings.setZpnEnabled(true);
                    settings.setPrivateAccessTurnedOff(false);
                    sessionManager.setZiaZpaBothOff(false);
                    event = ServiceEvent2.ZPA_ACCESS_ENABLED;

                } else {
                    ZLogger.d("MainActivity", "ZPA is disabled");
                    ZLogger.i("MainActivity", "Unregistering with ZPA as ZPA is disabled for the user.");
                    settings.setZpnEnabled(false);
                    deregisterDevice(ServiceType.ZPA);
                    event = ServiceEvent2.ZPA_ACCESS_DISABLED;
                }
                dismissProgressDialog();
                refreshTunnel();
                handleNotification(event);
            }

            if (oldZDXEnabledForUser != newZDXEnabledForUser) {
                if (newZDXEnabledForUser) {
                    // ZDX is only started when ZIA was already granted before this update;
                    // otherwise the grant is logged and skipped, and the setting stays off.
                    if (oldZIAEnabledForUser) {
                        ZLogger.d("MainActivity", "ZDX is enabled");
                        settings.setZdxEnabled(true);
                        settings.setZdxTurnedOff(false);
                        final ServiceEvent2 event = ServiceEvent2.ZDX_ENABLED;
                        ZdxWorkManager.startZdx();
                        handleNotification(event);
                    } else
                        ZLogger.i("MainActivity", "Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                } else {
                    ZLogger.d("MainActivity", "ZDX is disabled");
                    // A ZDX loss also drops the proxy registration when ZIA is not granted, then
                    // stops ZDX and shows the disabled toast.
                    if (!newZIAEnabledForUser) {
                        ZLogger.i("MainActivity", "ZIA and ZDX both are disabled, calling deregister");
                        deregisterDevice(ServiceType.PROXY);
                        sessionManager.setZiaEnrolled(false);
                    }
                    settings.setZdxEnabled(false);
                    final ServiceEvent2 event = ServiceEvent2.ZDX_DISABLED;
                    ZdxWorkManager.stopZdx(false);
                    handleNotification(event);
                }
            }
            update = true;
        }
        return update;
    }

    /**
     * Rebuilds the service snapshot from current settings and puts the fragment for
     * `selectedOption` into the main container, tagged with the option's string. An option id
     * outside the five known ones changes nothing.
     */
    private void showSelectedService() {
        serviceInfo = new ServiceInfoObject(sessionManager.getUserObject().getEmail(), !settings.isWebsecurityTurnedOff(),
                !settings.isPrivateAccessTurnedOff(), !settings.isZdxTurnedOff());

        if (selectedOption == StringIds.i1) {
            replaceFragment(ViewIds.B, WebSecurityFragment.newInstance(this, serviceInfo), getString(StringIds.i1));
        } else if (selectedOption == StringIds.E2) {
            replaceFragment(ViewIds.B, SecureAccessFragment.newInstance(this, serviceInfo), getString(StringIds.E2));
        } else if (selectedOption == StringIds.a0) {
            replaceFragment(ViewIds.B, ZdxFragment.newInstance(this, serviceInfo), getString(StringIds.a0));
        } else if (selectedOption == StringIds.P1) {
            replaceFragment(ViewIds.B, NotificationFragment.newInstance(), getString(StringIds.P1));
        } else if (selectedOption == StringIds.F1) {
            replaceFragment(ViewIds.B, MoreFragment.newInstance(sessionManager.getUserObject().getUserId(), updateManager.getInstallStatus(), updateManager.getDownloadPercent()), getString(StringIds.F1));
        }
    }


    @Override
    public void showCodeMessage(int msg) {
        super.showCodeMessage(msg);
    }

    /**
     * `clearLogs` does file and content-provider work and posts its result through `handler`, so
     * it runs on a new thread and not on the UI thread.
     */
    public void clearLogsAsync() {
        new Thread(this::clearLogs).start();
    }

    /**
     * Runs the ZDX data clear on a new thread; `performLogout` calls it with `suppressToast` true
     * and does not wait for it.
     */
    public void clearZdxDataAsync(boolean suppressToast) {
        new Thread(() -> clearZdxData(suppressToast)).start();
    }

    /**
     * Shows a restart dialog, sets the ZDX-enabled flag for the length of the restart and restarts
     * the VPN. `finishVpnRestart` clears the flag and closes the dialog on a fixed 3-second timer,
     * without waiting for the restart to finish.
     */
    public void restartService() {
        progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.y2));
        ZLogger.d("MainActivity", "Showing Process Dialog for Restarting service");
        progressDialog.show();
        Application.setZdxEnabled(true);
        new Handler(Looper.getMainLooper()).postDelayed(this::finishVpnRestart, 3000);
        refreshTunnel();
    }

    /**
     * Turning on only needs the flag cleared: with an active session ZPA starts inside it,
     * otherwise the whole VPN starts with a private-access message. Turning off goes through the
     * confirmation dialog, which may require a password or reason.
     */
    public void togglePrivateAccess() {
        if (settings.isPrivateAccessTurnedOff()) {
            settings.setPrivateAccessTurnedOff(false);
            if (Application.isSessionActive())
                startPrivateAccess();
            else {
                sessionManager.setZiaZpaBothOff(false);
                startVpn(StringIds.Y2, true);
            }
        } else {
            showDisablePrivateAccessDialog();
        }
    }

    /**
     * Same toggle flow for web security: the flag is cleared and either the proxy starts in the
     * running session or the VPN starts; turning off needs the confirmation dialog.
     */
    public void toggleInternetSecurity() {
        if (settings.isWebsecurityTurnedOff()) {
            settings.setWebsecurityTurnedOff(false);
            if (Application.isSessionActive())
                startInternetSecurity();
            else {
                sessionManager.setZiaZpaBothOff(false);
                startVpn(StringIds.W2, true);
            }
        } else {
            // disabling zia
            showDisableInternetSecurityDialog();
        }
    }

    /**
     * The caller passes the current state. If ZDX is currently off it is turned on at once, under
     * a dialog that closes itself after 3 seconds; if it is on, the disable dialog decides.
     */
    public void toggleZdx(boolean isAlreadyTurnedOff) {
        if (isAlreadyTurnedOff) {
            try {
                progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.V2));
                ZLogger.d("MainActivity", "Showing Process Dialog for controlZDX isAlreadyOff:true");
                progressDialog.show();
                new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000);
            } catch (Exception e) {
                ZLogger.e("MainActivity", "Error displaying progress dialog " + e.getLocalizedMessage());
            }
            settings.setZdxTurnedOff(false);
            ZdxWorkManager.startZdx();

        } else {
            // disabling zdx
            showDisableZdxDialog();
        }
    }

    /**
     * The restart only runs when the network is validated; otherwise the user just gets a toast.
     * The dialog again closes on a fixed 3-second timer.
     */
    public void restartZdx() {
        if (NetworkConfigUtil.getInstance().isNetworkValidated()) {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.z2));
            ZLogger.d("MainActivity", "restartZdx");
            progressDialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(this::dismissProgressDialog, 3000);
            ZdxWorkManager.restartZdx();
        } else {
            ToastUtils.showShortToast("MainActivity", getString(StringIds.n1));
        }
    }

    /**
     * May be called from a non-UI thread, so the dialog is shown through `runOnUiThread`; a
     * finishing or destroyed activity skips it, because a dialog could not attach to its window.
     */
    public void showTunnelError(String errorCode) {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showTunnelErrorDialog(errorCode));
        }
    }

    /**
     * Sends the ZPA registration request and then shows a progress dialog; `progressDialog` now
     * holds this dialog, so a later dismissal through that field closes it.
     */
    public void startLoginFlow() {
        OneIdManager.getInstance().registerWithZpa(this);
        progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.x0));
        progressDialog.show();
    }

    /**
     * Shows and sets the bar for values from 0 to 100 inclusive, so 0 and 100 are both shown; any
     * other value, such as -1, hides it. A null bar, before `onCreate` has found it, is ignored.
     */
    public void updateProgress(int value) {
        if (progressBar != null) {
            if (value >= 0 && value <= 100) {
                progressBar.setProgress(value);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forces a full policy check. Setting the company's policy and config versions to -1, and the
     * entitlement version too unless entitlement is posture-based, makes the keep-alive request
     * carry -1 for them. The response goes to `onKeepAliveResponse`, and the pending flag decides
     * who closes the dialog.
     */
    public void updatePolicy() {
        progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.v3));
        ZLogger.d("MainActivity", "Showing Process Dialog for Updating Policy");
        progressDialog.show();

        ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        final UserObject userObject = sessionManager.getUserObject();
        final DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        String upmVersion = settings.getZdxUpmProtocolVersion();
        applicationInfo.companyObject.setPolicyVersion(-1);
        applicationInfo.companyObject.setCompanyConfigVersion(-1);

        if (!applicationInfo.companyObject.isUsePostureBasedEntitlement()) {
            applicationInfo.companyObject.setEntitlementVersion(-1);
        }
        final CompanyObject companyObject = applicationInfo.companyObject;
        ResponseCallback<ServerResponseObject> commandResponse = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                if (!policyDownloadPending) {
                    dismissProgressDialog();
                }
                policyDownloadPending = false;
            }


            @Override
            public void onNext(ServerResponseObject response) {
                policyDownloadPending = true;
                // Make sure we have a valid response
                if (response != null) {
                    onKeepAliveResponse(response, userObject, deviceObject, companyObject);
                }
            }

            @Override
            public void onError(Throwable ex) {
                dismissProgressDialog();
                ZLogger.e("MainActivity", "Error Occurred while sendKeepAlive : " + ex.getLocalizedMessage());
                Log.e("MainActivity", "Exception: " + ExceptionFormatter.format(ex));
                ToastUtils.showShortToast("MainActivity", getString(StringIds.L0));
            }
        };

        // Reset before sending, so a leftover true from an earlier request cannot stop this
        // request's `onComplete` from closing the dialog.
        policyDownloadPending = false;
        // Send a request to the server
        disposables.add(new ServerRequest(commandResponse).keepAlive(userObject.getDeviceId(), deviceObject, Application.getAppVersionName(),
                upmVersion, userObject.getZiaCloudName(), userObject.getMaHostName(), DeviceInfoRetriever.getInstance().getUserAgent(),
                sessionManager.getUserObject().getLoginName(), companyObject.isZiaEnabledForUser() ? "1" : "0", companyObject.isZpaEnabledForUser() ? "1" : "0",
                companyObject.isZdxEnabledForUser() ? "1" : "0", companyObject.getPostureVersion(), companyObject.getCompanyConfigVersion(),
                companyObject.getPolicyVersion(), sessionManager.getDeviceTrustLevel()));
    }


    /**
     * Stops the messenger service, ZDX and the shared task executor before leaving. With the
     * restart flag set, the user session is cleared and the whole app restarts; otherwise the base
     * class opens login normally.
     */
    @Override
    protected void navigateToLogin(boolean hideBgImage, String url) {
        vpnController.stopMessengerService();
        //Stop ZDX
        ZdxWorkManager.stopZdx(false);
        TaskExecutor.getInstance().shutdown();
        if (restartAppOnSessionClear) {
            clearUserSession();
            ZLogger.d("MainActivity", "Clearing user session and restarting Application");
            Application.restartApp(MainActivity.this);
        } else {
            super.navigateToLogin(hideBgImage, url);
        }
    }

    /**
     * Decides what the signed-in screen shows. A missing app info or company relaunches this
     * activity with the same intent and finishes; no enabled service opens the enable-service
     * dialog; otherwise it records entitlements, chooses the tab, draws the service strip and tab,
     * and shows browser auth if it is in progress. A logged-out user goes to login, keeping
     * verbose logging if that was the saved mode.
     */
    protected void validateSession(boolean newLaunch) {
        ZLogger.d("MainActivity", "validateSession Called");
        if (sessionManager.isLogged()) {
            ZLogger.d("MainActivity", "validateSession : User is Logged In");
            if (AppInfoProvider.getInstance().getApplicationInfo() == null || AppInfoProvider.getInstance().getApplicationInfo().companyObject == null) {
                ZLogger.e("MainActivity", "validateSession : " + (AppInfoProvider.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                startActivity(new Intent(getIntent()));
                finish();
                return;
            }
            CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
            if (!settings.isZiaEnabled() && !settings.isZpnEnabled()) {
                showEnableServiceDialog();
                return;
            }
            reportSessionValidated();

            // Before selective ZPN support has been recorded, ZPN simply follows the company's ZPA
            // entitlement, whatever the user toggled.
            if (!settings.isSelectiveZpnSupported()) {
                ZLogger.d("MainActivity", "SelectiveZpnSupported is false");
                settings.setZpnEnabled(companyObject.isZpaEnabledForUser());
            }

            sessionManager.setZiaEntitledForUser(settings.isZiaEnabled());
            sessionManager.setZpaEntitledForUser(settings.isZpnEnabled() && companyObject.isZpaEnabledForUser());

            if (settings.isZdxEnabled() && companyObject.isZdxEnabledForUser()) {
                fetchDeviceInfo();
            }
            // With `newLaunch` false the tab is chosen from state: private access when ZPN is
            // enabled and entitled, otherwise web security. With it true the saved or current tab
            // is kept.
            if (!newLaunch) {
                selectedOption = (settings.isZpnEnabled() && companyObject.isZpaEnabledForUser())
                        ? StringIds.E2 : StringIds.i1;
            }

            updateServiceStatus(companyObject);
            showFragmentForOption(selectedOption);
            FirebaseCrashlytics.getInstance().setUserId(sessionManager.getUserObject().getEmail());
            // Only after creating all service screens, hide Enable Service Dialog
            hideEnableServiceDialog();
            if (settings.isBrowserAuthInProgress()) {
                showBrowserAuthDialog();
            }
        } else {
            ZLogger.d("MainActivity", "Validate Session: User Not Logged In, calling Login Activity");
            if (sessionManager.getUserLogMode() == LogLevel.VERBOSE.getCode()) {
                setLogMode(LogLevel.VERBOSE.getCode());
            }
            navigateToLogin(false, null);
        }
    }

    /**
     * Reuses a fragment already registered under the option's tag, otherwise creates a new one.
     * `selectedOption` changes only when a fragment was found or created, so an unknown id leaves
     * the current tab and option unchanged.
     */
    public void showFragmentForOption(int id) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        try {
            // `getString` throws `Resources.NotFoundException` for an id that is not a string
            // resource; the exception is caught, and the lookup result stays null.
            fragment = fm.findFragmentByTag(getString(id));
        } catch (Resources.NotFoundException ex) {
            //Ignore here. We are trying to handle this exception
        }

        if (id == StringIds.i1) {
            if (fragment == null) {
                fragment = WebSecurityFragment.newInstance(this, serviceInfo);
            }
        } else if (id == StringIds.E2) {
            if (fragment == null) {
                fragment = SecureAccessFragment.newInstance(this, serviceInfo);
            }
        } else if (id == StringIds.a0) {
            if (fragment == null) {
                fragment = ZdxFragment.newInstance(this, serviceInfo);
            }
        } else if (id == StringIds.P1) {
            if (fragment == null) {
                fragment = NotificationFragment.newInstance();
            }
        } else if (id == StringIds.F1) {
            if (fragment == null) {
                fragment = MoreFragment.newInstance(sessionManager.getUserObject().getUserId(), updateManager.getInstallStatus(), updateManager.getDownloadPercent());
            }
        }

        if (fragment != null) {
            selectedOption = id;
            replaceFragment(ViewIds.B, fragment, getString(id));
        }
    }

    /**
     * Disables the menu item for as long as the dialog is open and shows the password field only
     * when the policy holds a non-empty logout-password hash. OK goes to `confirmLogout` and
     * cancel to `cancelLogout`, and both re-enable the item.
     */
    protected void showLogoutDialog(MenuItem logout) {
        ZLogger.i("MainActivity", "Logout Called!");
        logout.setEnabled(false);
        ConfirmDialog confirmDialog = new ConfirmDialog(this, LayoutIds.x, getString(StringIds.d4));
        String servicePassword = null;
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        if (appInfo.proxyPolicyObject.getAppProfilePassObject() != null)
            servicePassword = appInfo.proxyPolicyObject.getAppProfilePassObject().getLogoutPasswordHash();
        EditText pass = confirmDialog.findViewById(ViewIds.m0);
        pass.setHint("Logout Password");
        TextView error = confirmDialog.findViewById(ViewIds.J);
        error.setVisibility(View.GONE);
        boolean passwordEnabled = (servicePassword != null) && (!servicePassword.isEmpty());
        TextView heading = confirmDialog.findViewById(ViewIds.W0);
        heading.setText(getString(StringIds.A1));
        TextView okBtn = confirmDialog.findViewById(ViewIds.d0);
        okBtn.setText(getString(StringIds.z1));
        if (passwordEnabled) {
            pass.setVisibility(View.VISIBLE);
        }
        final boolean finalPasswordEnabled = passwordEnabled;
        final EditText userpass = pass;
        final String servicePassword1 = servicePassword;
        final TextView errorView = error;
        final MenuItem logout1 = logout;
        okBtn.setOnClickListener(v -> confirmLogout(finalPasswordEnabled, userpass,
                servicePassword1, errorView, confirmDialog, logout1, v));
        TextView cancel = confirmDialog.findViewById(ViewIds.q);
        cancel.setOnClickListener(v -> cancelLogout(confirmDialog, logout1, v));

        ZLogger.d("MainActivity", "Showing dialog to confirm for Logout");
        confirmDialog.show();
    }

    /**
     * This activity handles configuration changes itself, so the layout is re-inflated, the
     * service strip reposted and the current tab rebuilt by hand; the strip uses settings alone
     * when no app info is loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZLogger.d("MainActivity", "onConfigurationChanged: " + newConfig.toString());
        setupToolbar();
        if (AppInfoProvider.getInstance().getApplicationInfo() != null) {
            updateServiceStatus(AppInfoProvider.getInstance().getApplicationInfo().companyObject);
        } else {
            updateServiceStatus(null);
        }
        showSelectedService();
    }

    /**
     * Order matters here. The managed config is parsed before validation so its settings apply,
     * and the receiver, notification subscription and VPN prepare launcher all exist before
     * `validateSession` or any VPN start can need them. Saved state wins over the launch bundle
     * for the tab and the snapshot. Once logged in, the VPN is restarted, started or left alone
     * depending on the session and tun interface state.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("MainActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        parseManagedConfigFromIntent();
        analytics = FirebaseAnalytics.getInstance(this);
        fragmentManager = getSupportFragmentManager();

        setupToolbar();
        // On Android 13 and later the receiver is registered as not exported, so only the app's
        // own broadcasts for this action reach it.
        IntentFilter filter = new IntentFilter("landeto_service_intent");
        Application.setZiaEnabled(true);
        settings.setAppVersion(Application.getAppVersionName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceIntentReceiver, filter);
        }

        disposables.add(RxObservable.getInstance().getNotificationObservable()
                .observeOn(SchedulerProvider.mainThread())
                .subscribeWith(new NotificationCallback()));
        new AppNotificationManager(this, new NotificationInfoObject());
        serviceInfo = new ServiceInfoObject(sessionManager.getUserObject().getEmail(),
                !settings.isWebsecurityTurnedOff(), !settings.isPrivateAccessTurnedOff(), !settings.isZdxTurnedOff());
        Bundle bundle = getIntent().getBundleExtra("OPTION_TAG");

        boolean newLaunch = false;
        boolean vpnRestart = false;
        vpnController = ServiceIntentManager.getInstance();
        updateManager = new InAppUpdateManager(this);

        vpnPrepareLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onVpnPrepareResult(result));

        if (savedInstanceState != null) {
            ZLogger.d("MainActivity", "Saved Instance State is not null");
            selectedOption = savedInstanceState.getInt("OPTION_TAG");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                serviceInfo = savedInstanceState.getParcelable(getString(StringIds.R2), ServiceInfoObject.class);
            } else {
                serviceInfo = savedInstanceState.getParcelable(getString(StringIds.R2));
            }

            // A restored instance or a launch bundle counts as a new launch, so `validateSession`
            // keeps the tab just read instead of choosing one from the service state.
            newLaunch = true;
        } else if (bundle != null) {
            selectedOption = bundle.getInt("OPTION_TAG");
            newLaunch = true;
            // A VPN restart is requested only when the bundle's restart value equals exactly 1; a
            // missing key reads as 0.
            vpnRestart = ((bundle.getInt(getString(StringIds.s2)) == 1));
        }

        validateSession(newLaunch);

        backgroundController = TunnelStatusPoller.getInstance();
        backgroundController.startStatusThread();


        if (sessionManager.isLogged()) {
            ZLogger.d("MainActivity", "onCreate : User is Logged In");
            if (vpnRestart) {
                ZLogger.d("MainActivity", "Restart Service is Required");
                restartService();
            } else if (!Application.isSessionActive()) {
                // The upload-apps extra is cleared on the intent after use, so a later recreation
                // from the same intent does not upload again.
                if (getIntent().getBooleanExtra(getString(StringIds.U2), false)) {
                    getIntent().putExtra(getString(StringIds.U2), false);
                    uploadApps();
                }
                ZLogger.d("MainActivity", "getDeviceVPNStatus result is false. Starting VPN!");
                startVpn(StringIds.Z2, true);
            } else {
                ZLogger.d("MainActivity", "VPN Service is Running");
                if (!Application.isTunInterfaceRunning()) {
                    ZLogger.d("MainActivity", "isTunInterfaceRunning result is false. Starting VPN!");
                    startVpn(StringIds.Z2, false);
                }
            }

            ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
            if (appInfo != null) {
                OneIdDataObject oneIdDataObject = appInfo.oneIdDataObject;
                if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                    // Only register AccessTokenListener when user is logged In
                    OneIdManager.getInstance().registerAccessTokenListener();
                }
            }
        }

        if (getIntent() != null && getIntent().getData() != null) {
            String dataString = getIntent().getDataString();
            ZLogger.d("MainActivity", "Uri in main is not null");
            // A callback URI with the app's custom scheme is only handled while browser auth is in
            // progress; the intent's data is then cleared so the same callback is not handled
            // twice.
            if (dataString != null && dataString.contains("zsa://") && settings.isBrowserAuthInProgress()) {
                closeCustomTab(dataString);
                getIntent().setData(null);
            }
        }

        // Found only here, after `setupToolbar` has inflated the layout, and needed before the
        // update listener can report progress.
        progressBar = findViewById(ViewIds.V);
        updateManager.setStatusListener((status, progress) -> dispatchUpdateProgress(status, progress));

        AppShortcuts.updateShortcuts(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        getMenuInflater().inflate(AnimatorIds.b, m);
        return true;
    }

    /**
     * Undoes what `onCreate` set up: it stops the status poller, clears the flag set to true at
     * creation, unregisters the receiver, detaches the update listener and closes any logout
     * progress dialog.
     */
    @Override
    protected void onDestroy() {
        ZLogger.d("MainActivity", "onDestroy called");
        super.onDestroy();
        //Stop the tunnel thread
        stopBackgroundTasks();
        Application.setZiaEnabled(false);
        unregisterReceiver(serviceIntentReceiver);
        if (updateManager != null) {
            updateManager.stopListening();
            updateManager = null;
        }

        if (logoutDialog != null) {
            if (logoutDialog.isShowing())
                logoutDialog.dismiss();
            else
                logoutDialog.cancel();

            logoutDialog = null;
        }
    }

    /**
     * `setIntent` makes later `getIntent` calls, including the managed-config parse, read the new
     * intent. A logged-in user gets the VPN started if the session or tun interface is down.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        ZLogger.d("MainActivity", "onNewIntent");
        if (sessionManager.isLogged()) {
            if ((!Application.isSessionActive() || !Application.isTunInterfaceRunning())) {
                ZLogger.d("MainActivity", "Vpn is not running! Starting VPN!");
                startVpn(StringIds.Z2, true);
            }
        } else {
            parseManagedConfigFromIntent();
        }
    }

    /**
     * Only the logout item is handled here, by opening the confirmation dialog; every item is
     * still passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle button clicks
        if (item.getItemId() == ViewIds.d) {
            ZLogger.d("MainActivity", "logout clicked...");
            showLogoutDialog(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ZLogger.d("MainActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        ZLogger.d("MainActivity", "onPostResume");
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android 13 and later a permission result rebuilds the More tab so that it can show
        // the new permission state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            refreshSelectedFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        ZLogger.i("MainActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Revalidates on each resume, keeping the current tab. If the tun interface is down for a
     * logged-in user who has not switched every service off, the VPN starts without a dialog. It
     * then checks AUP expiry and resumes an update that has already been downloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.d("MainActivity", "onResume ");
        validateSession(true);

        if (sessionManager.isLogged()
                && !Application.isTunInterfaceRunning()) {
            if (!sessionManager.isZiaZpaBothOff()) {
                ZLogger.d("MainActivity", "Starting VPN!");
                startVpn(StringIds.Z2, false);
            }
        }

        checkAupExpiry();

        if (updateManager != null) {
            updateManager.resumeUpdateIfDownloaded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save selected option in case of config change
        outState.putInt("OPTION_TAG", selectedOption);
        outState.putParcelable(getString(StringIds.R2), serviceInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resetting the counter on every start gives the VPN permission prompt a fresh two attempts
     * each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        ZLogger.i("MainActivity", "onStart");
        vpnPrepareCount = 0;
        super.onStart();
    }

    /**
     * Opens a browser at the company's captive-detection address when app info is loaded and that
     * address is non-empty. Otherwise it uses a gateway address built from the session's cloud
     * name, always over plain HTTP, which is what a captive portal can intercept.
     */
    public void openNetworkCheckPage() {
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        String urlToBeMatched = (appInfo != null && !appInfo.companyObject.getCaptiveDetectionUrl().isEmpty())
                ? "http://" + appInfo.companyObject.getCaptiveDetectionUrl()
                : "http://gateway." + sessionManager.getCloudName() + ".net/generate_204";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToBeMatched));
        startActivity(browserIntent);
    }

    /**
     * The dialog is shown on the UI thread and the capture change happens on a new thread;
     * `runPacketCaptureToggle` closes the dialog through `dismissProcessDialog` after its 3-second
     * wait.
     */
    public void togglePacketCapture(boolean enablePacketCapture) {
        if (enablePacketCapture) {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.X2));
            ZLogger.d("MainActivity", "Showing Process Dialog for Starting Packet Capture");
        } else {
            progressDialog = DialogFactory.create(MainActivity.this, getString(StringIds.d3));
            ZLogger.d("MainActivity", "Showing Process Dialog for Stopping Packet Capture");
        }
        progressDialog.show();
        new Thread(() -> runPacketCaptureToggle(enablePacketCapture)).start();
    }

    /**
     * Shows a logout dialog, marks every service off, stops capture, the VPN, the messenger, ZDX
     * and the executors, and marks the session logged out. It then deregisters, through the OneID
     * manager when OneID is enabled or as ServiceType.ALL otherwise, whose completion restarts the
     * app, and finally resets preferences, deletes the config file and clears the shortcuts.
     */
    public void performLogout() {
        ZLogger.d("MainActivity", "Starting Logout Tasks");
        logoutDialog = DialogFactory.create(MainActivity.this, getString(StringIds.y1));
        logoutDialog.show();


        clearZdxDataAsync(true);
        settings.setZdxTurnedOff(true);
        settings.setWebsecurityTurnedOff(true);
        settings.setPrivateAccessTurnedOff(true);
        settings.setAlwaysOnVpn(false);

        if (settings.isPacketCaptureEnabled()) {
            setPacketCapture(false);
        }
        vpnController.stopVpnService();
        vpnController.stopMessengerService();
        sessionManager.setLogged(false);
        // Resetting the acceptance time to 0 makes a type-2 AUP show again after the next login,
        // and makes timed types show at once.
        sessionManager.setLastAupTime(0);
        ZdxWorkManager.stopZdx(false);

        LogFetchManager.shutdownExecutor();

        TaskExecutor.getInstance().shutdown();
        ZLogger.d("MainActivity", "actionOnLogout: setting Application.setVpnStartPrompted : false");
        Application.setEnrolled(false);
        stopBackgroundTasks();
        OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject;
        if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
            ZLogger.i("MainActivity", "Calling One::ID Unregister Device");
            OneIdManager.getInstance().unregisterDevice(this);
        } else {
            deregisterDevice(ServiceType.ALL);
        }
        sessionManager.setTunStatus(null);
        // Preferences are reset only after the deregistration request has been built, because that
        // request reads the user's ids and host names from the session first.
        settings.resetPreferences();
        sessionManager.setLogged(false);
        deleteConfigFile();
        AppShortcuts.updateShortcuts(this, null);
    }

    /**
     * OneID counterpart of `applyEntitlementChanges`, called for receiver result 7. It has no
     * posture-entitlement or forced-logout step, and all registration changes go through the OneID
     * manager. It returns true whenever any of the three flags changed, even when the device is
     * unregistered because nothing is left.
     */
    public boolean applyOneIdEntitlementChanges() {
        ApplicationInfoObject oneIdApplicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
        boolean updateEntitlements = false;

        boolean oldZIAEnabledForUser = settings.isZiaEnabled();
        boolean oldZPAEnabledForUser = settings.isZpnEnabled();
        boolean oldZDXEnabledForUser = settings.isZdxEnabled();

        boolean newZIAEnabledForUser = oneIdApplicationInfo.companyObject.isZiaEnabledForUser();
        boolean newZPAEnabledForUser = oneIdApplicationInfo.companyObject.isZpaEnabledForUser();
        boolean newZDXEnabledForUser = oneIdApplicationInfo.companyObject.isZdxEnabledForUser();
        if ((oldZIAEnabledForUser == newZIAEnabledForUser)
                && (oldZPAEnabledForUser == newZPAEnabledForUser)
                && (oldZDXEnabledForUser == newZDXEnabledForUser)) {
            ZLogger.i("MainActivity", "One::ID::No dynamic services Entitlement change.");
        } else {
            ZLogger.i("MainActivity", "One::ID::Dynamic services entitlement change detected.");
            ZLogger.d("MainActivity", "One::ID::ZIAEnrolledForUser old: " + oldZIAEnabledForUser + " new: " + newZIAEnabledForUser);
            ZLogger.d("MainActivity", "One::ID::ZPAEnrolledForUser old: " + oldZPAEnabledForUser + " new: " + newZPAEnabledForUser);
            ZLogger.d("MainActivity", "One::ID::ZDXEnrolledForUser old: " + oldZDXEnabledForUser + " new: " + newZDXEnabledForUser);

            boolean reloginForZia = !oldZIAEnabledForUser && newZIAEnabledForUser;
            boolean reLoginForDigitalExperience = !oldZDXEnabledForUser && newZDXEnabledForUser;
            boolean disableZiaAndReregisterWithMA = oldZIAEnabledForUser && !newZIAEnabledForUser;
            final ServiceEvent2 event = ServiceEvent2.ZSATUNNEL_VPN_RESTART;

            // User Logged In Zapp before getting Entitlement Change
            if (!sessionManager.isZiaEnrolled()) {
                // As in the policy path, a user not yet ZIA-enrolled cannot start a newly granted
                // ZIA or ZDX in place: the grant is cleared, a re-login notification is raised and
                // the local flag is set to false for the checks below.
                if (reloginForZia) {
                    ZLogger.d("MainActivity", "One::ID::ZIA is enabled as per latest policy.");
                    oneIdApplicationInfo.companyObject.setZiaEnabledForUser(false);
                    settings.setZiaEnabled(false);
                    ServiceEvent2 relogin = ServiceEvent2.RELOGIN_FOR_ZIA_ACCESS;
                    AppNotificationManager notificationEventManagerForRelogin = new AppNotificationManager(MainActivity.this, relogin);
                    notificationEventManagerForRelogin.buildNotification(StringIds.N1);
                    notificationEventManagerForRelogin.handleEvent();
                    newZIAEnabledForUser = false;


                }

                if (reLoginForDigitalExperience) {
                    ZLogger.d("MainActivity", "One::ID::UPM is enabled as per latest policy. Re-login to register with UPM");
                    ZLogger.i("MainActivity", "UPM is enabled as per latest policy. Re-login to register with UPM");
                    oneIdApplicationInfo.companyObject.setZdxEnabledForUser(false);
                    settings.setZdxEnabled(false);
                    ServiceEvent2 relogin = ServiceEvent2.RELOGIN_FOR_UPM_ACCESS;
                    AppNotificationManager notificationEventManagerForRelogin = new AppNotificationManager(MainActivity.this, relogin);
                    notificationEventManagerForRelogin.buildNotification(StringIds.N1);
                    notificationEventManagerForRelogin.handleEvent();
                    newZDXEnabledForUser = false;
                }

            } else if (disableZiaAndReregisterWithMA) {
                // An enrolled user losing ZIA has web security turned off and the screen
                // revalidated; unlike the policy path, no proxy deregistration happens in this
                // branch.
                ZLogger.i("MainActivity", "ZIA is disabled in latest policy");
                settings.setZiaEnabled(false);
                settings.setWebsecurityTurnedOff(true);
                validateSession(true);
            } else if (reloginForZia) {
                settings.setZiaEnabled(true);
                settings.setWebsecurityTurnedOff(false);
                sessionManager.setZiaZpaBothOff(false);
                final ServiceEvent2 eventZ = ServiceEvent2.INTERNET_SECURITY_ENABLED;
                refreshTunnel();
                handleNotification(eventZ);
            }

            // ZIA, ZPA & ZDX all disabled, Unregister Device from MA
            if ((!newZIAEnabledForUser && !newZPAEnabledForUser && !newZDXEnabledForUser)) {
                // With nothing left enabled the device is unregistered through OneID, and the
                // per-service steps below are skipped.
                ZLogger.i("MainActivity", "One::ID::No service is enabled for the user. Unregistering device from MA.");
                OneIdManager.getInstance().unregisterDevice(this);
            } else {
                //In case of ZIA/ZDX disabled but ZPA enabled, unregister with MA for ZIA/ZDX
                if ((oldZIAEnabledForUser || oldZDXEnabledForUser) && (!newZIAEnabledForUser) && !(newZDXEnabledForUser)) {
                    ZLogger.d("MainActivity", "One::ID::Unregistering with ZIA as ZIA/ZDX/ZAD are disabled for the user.");
                    OneIdManager.getInstance().unregisterWithZia(this);
                }

                // A ZPA grant turns private access on and restarts the tunnel; a ZPA loss
                // unregisters from ZPA through OneID. Both close any dialog and show the matching
                // toast.
                if (oldZPAEnabledForUser != newZPAEnabledForUser) {
                    final ServiceEvent2 eventP;
                    if (newZPAEnabledForUser) {
                        ZLogger.d("MainActivity", "One::ID::ZPA is enabled");
                        settings.setZpnEnabled(true);
                        settings.setPrivateAccessTurnedOff(false);
                        sessionManager.setZiaZpaBothOff(false);
                        eventP = ServiceEvent2.ZPA_ACCESS_ENABLED;
                        refreshTunnel();

                    } else {
                        ZLogger.d("MainActivity", "One::ID::Unregistering with ZPA as ZPA is disabled for the user.");
                        settings.setZpnEnabled(false);
                        OneIdManager.getInstance().unregisterWithZpa(this, true);
                        eventP = ServiceEvent2.ZPA_ACCESS_DISABLED;
                    }
                    dismissProgressDialog();
                    handleNotification(eventP);


                }

                if (oldZDXEnabledForUser != newZDXEnabledForUser) {
                    if (newZDXEnabledForUser) {
                        // As in the policy path, ZDX starts only if ZIA was granted before this
                        // change; otherwise the grant is skipped and the setting stays off.
                        if (oldZIAEnabledForUser) {
                            ZLogger.d("MainActivity", "One::ID::ZDX is enabled");
                            settings.setZdxEnabled(true);
                            settings.setZdxTurnedOff(false);
                            final ServiceEvent2 eventU = ServiceEvent2.ZDX_ENABLED;

                            ZdxWorkManager.startZdx();
                            handleNotification(eventU);
                        } else {
                            ZLogger.i("MainActivity", "One::ID::Skipping ZDXEnabledForUser as oldZIAEnabledForUser is false");
                        }
                    } else {
                        ZLogger.d("MainActivity", "One::ID::ZDX is disabled");
                        settings.setZdxEnabled(false);
                        final ServiceEvent2 eventU = ServiceEvent2.ZDX_DISABLED;
                        ZdxWorkManager.stopZdx(false);
                        handleNotification(eventU);
                    }
                }
            }
            updateEntitlements = true;
        }
        return updateEntitlements;
    }

    /**
     * Starts the in-app update check with the launcher registered at construction; it does nothing
     * after `onDestroy` has cleared the manager.
     */
    public void startUpdateFlow() {
        if (updateManager != null) {
            updateManager.checkForUpdates(updateFlowLauncher);
        }
    }
}
