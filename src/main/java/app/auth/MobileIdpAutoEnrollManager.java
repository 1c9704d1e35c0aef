/*
 * Runs an automatic enrollment chain in which each server reply starts the next request. execute
 * checks the platform, emulator and root rules, then fetches the AUP. handleAupResponse either
 * hands off to OneID discovery or continues through onAupAccepted to fetchUserType. A SAML reply
 * with mobile SSO then leads to the Mobile Admin IdP request, then PROXY device registration, and
 * finally onRegisterSuccess, which stores the session and starts the tunnel and ZDX. The steps
 * share state through the SessionPreferences, DeviceManager and AppInfoProvider singletons. Every
 * request is added to one CompositeSubscription, and Application's restart-required flag stops a
 * second execute while the AUP request is pending.
 */
package app.auth;

import app.appinfo.AppInfoProvider;
import callbacks.ResponseCallback;
import app.constants.ServiceType;
import app.constants.AuthServiceType;
import app.constants.ServiceEvent2;
import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;
import network.ServerRequest;
import app.receiver.VpnStartUtil;
import app.resourceids.StringIds;
import app.rx.CompositeSubscription;
import app.util.ExceptionFormatter;
import app.zdx.ZdxWorkManager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.UserPrivacyObject;
import com.landeto.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;

import java.util.Objects;

public class MobileIdpAutoEnrollManager {
    private static final String TAG = "MobileIdpAutoEnrollManager";

    /**
     * Holds the subscription of every request started here; the shown code never clears it.
     */
    private final CompositeSubscription requestExecutor = new CompositeSubscription();
    private final Context context;
    private final SessionPreferences sessionStore;
    private final DeviceManager appSettings;

    public MobileIdpAutoEnrollManager(Context context) {
        // Toasts and the VPN start use the application context from Application, not the
        // constructor argument.
        this.context = Application.getAppContext();
        this.sessionStore = SessionPreferences.getInstance();
        this.appSettings = DeviceManager.getInstance();
        this.sessionStore.setUserNameAndEmail(appSettings.getUserName(), appSettings.getUserName() + "@" + appSettings.getUserDomain());
    }

    // Registers the device for the given service type
    private void registerDevice(ServiceType serviceType) {
        ZLogger.d(TAG, "deviceRegister called! for ServiceType : " + serviceType.toString());

        UserObject userObject = sessionStore.getUserObject();
        ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        // When application info or its parts are missing, the request falls back to an empty CSA
        // id, company id 0 and PKCE off.
        SmcaInfoObject smcaInfoObject = (appInfoObject != null) ? appInfoObject.smcaInfoObject : null;
        AupObject aupObject = appInfoObject != null ? appInfoObject.aupObject : null;
        String csaId;
        int companyId = (appInfoObject != null && appInfoObject.companyObject != null) ? appInfoObject.companyObject.getCompanyId(): 0;
        csaId = smcaInfoObject != null ? smcaInfoObject.getCookie() : "";
        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onSuccess(ServerResponseObject response) {
                // Only PROXY registrations carry on to the ZIA handling and onRegisterSuccess;
                // other service types stop here with a log line.
                if (serviceType == ServiceType.PROXY) {
                    handleZiaDeviceRegistration(response);
                } else {
                    ZLogger.d(TAG, "Not zia");
                }
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred while deviceRegister : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }

            @Override
            public void onComplete() {
            }
        };

        // PKCE is reported as enabled only when an AUP object exists and enables it; the code
        // verifier is sent either way.
        requestExecutor.add(new ServerRequest(responseCallback).deviceRegister(
                serviceType,
                userObject.getEmail(),
                DeviceInfoRetriever.getInstance().getDeviceObject(),
                NetworkConfigUtil.getInstance().getCarrierName(),
                Application.getAppVersion(),
                "",
                csaId,
                userObject.getZiaCloudName(),
                userObject.getMaHostName(),
                appSettings.getPkceCodeVerifier(),
                aupObject != null && aupObject.isEnablePkce(),
                companyId
        ));
    }

    private String buildAuthUrl() {
        return "https://mobile." +
                (sessionStore.getUserObject().getZiaCloudName().isEmpty() ? "examplecloud"
                        : sessionStore.getUserObject().getZiaCloudName()) +
                ".example/" +
                (appSettings.isBrowserAuthEnabled() ? "appredir.html" : "test.html");
    }

    private void fetchUserType() {
        ZLogger.d(TAG, "getUserType Called");

        UserObject userObject = sessionStore.getUserObject();
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();

        // Sends an empty push token when the device has none.
        String pushToken = "";
        if (appSettings != null && appSettings.getDeviceToken() != null) {
            pushToken = appSettings.getDeviceToken();
        }

        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onSuccess(ServerResponseObject response) {
                // The reply decides whether the Mobile Admin IdP step runs.
                handleUserTypeResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred while getUserType : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }

            @Override
            public void onComplete() {
            }
        };

        if (appSettings != null) {
            requestExecutor.add(new ServerRequest(responseCallback).fetchUserType(
                    userObject.getEmail(),
                    userObject.getZiaCloudName(),
                    userObject.getMaHostName(),
                    buildAuthUrl(),
                    deviceObject.getDeviceUid(),
                    DeviceInfoRetriever.getInstance().getDeviceName(),
                    String.valueOf(userObject.getUserId()),
                    pushToken,
                    appSettings.getPkceCodeChallenge()
            ));
        }
    }

    private void onAupAccepted(){
        ZLogger.d(TAG, "onAupAccepted Called");
        if(AppInfoProvider.getInstance().getApplicationInfo() != null && AppInfoProvider.getInstance().getApplicationInfo().companyObject != null) {
            // Only a company whose default auth type maps to ZIA_AUTH moves on to fetchUserType.
            // An unknown code that maps to null makes requireNonNull throw inside the AUP success
            // callback.
            AuthServiceType authType = AuthServiceType.fromCode(AppInfoProvider.getInstance().getApplicationInfo().companyObject.getDefaultAuthType());
            switch (Objects.requireNonNull(authType)) {
                case ZIA_AUTH:
                    fetchUserType();
                    break;
                default:
                    ZLogger.e(TAG, "Error on Get Aup as Auth Type is not ZIA");
            }
        } else {
            ZLogger.e(TAG, "onAupAccepted : " + (AppInfoProvider.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
        }
    }

    private void handleAupResponse(ServerResponseObject response) {
        if(response.isSuccess()){
            ZLogger.d(TAG, "getAup was successful");
            if(AppInfoProvider.getInstance().getApplicationInfo() != null) {
                ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
                // With OneID enabled, the auto-enroll flag is set and control passes to OneID
                // discovery. The Crashlytics and user-type steps below are skipped.
                if(appInfo.oneIdDataObject.isOneIdEnabled()) {
                    SessionPreferences.getInstance().setAutoEnrollInProgress(true);
                    OneIdAuthLibraryInterface.fetchOpenIdConfig(appInfo.oneIdDataObject.getOneIdCloudHost(), new IOneIdDiscoveryCompletionImpl(null));
                    return;
                }
                if(appInfo != null && appInfo.userPrivacyObject != null) {
                    UserPrivacyObject userPrivacyObject = appInfo.userPrivacyObject;
                    boolean iscollectionenabled = false;
                    // Crash collection is on unless the privacy settings disable it, and it is set
                    // before the chain continues.
                    if (!userPrivacyObject.isDisableCrashlytics()) {
                        iscollectionenabled = true;
                    }
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(iscollectionenabled);
                    // The chain goes on only when a privacy object exists; without one it stops
                    // after the log below.
                    onAupAccepted();
                }

                else {
                    ZLogger.e(TAG, "onAupResponse : UserPrivacyObject is null");
                }
            }
            else{
                ZLogger.e(TAG, "onAupResponse : ApplicationInfoObject is null");
            }
        }
        else{
            ZLogger.e(TAG, "getAup failed!");
        }
    }

    private void handleIdpRequestResponse(ServerResponseObject response) {
        if(response.isSuccess()){
            ZLogger.d(TAG, "processMobileAdminIDPRequest was successful");
            // A successful IdP request leads straight to PROXY device registration.
            registerDevice(ServiceType.PROXY);
        }
        else{
            ZLogger.e(TAG, "Error saml url redirect Mobile idp");
        }
    }

    private void handleUserTypeResponse(ServerResponseObject response) {
        if (response.isSuccess()){
            ZLogger.d(TAG, "UserType Fetch was successful");
            // The reply data is cast to SamlObject. Only SAML-enabled replies that are also mobile
            // SSO send the SAML URL on; every other case ends the chain with a log line.
            SamlObject samlObject = (SamlObject) response.getData();
                    if (samlObject.isSamlEnabled()) {
                        if (samlObject.isMobileSSO()) {
                            String render_url = samlObject.getSamlUrl();
                            ZLogger.d(TAG,  "Processing Mobile Admin as IDP request: " + render_url);
                            processMobileAdminIdpRequest(render_url);
                        } else {
                            ZLogger.d(TAG, "Not Mobile Admin as IDP request");
                        }
                    } else
                        ZLogger.d(TAG, "Saml not enabled Mobile Admin as IDP request");
        }
        else{
            ZLogger.e(TAG, "Error Mobile Admin as IDP request");
        }
    }

    private void processMobileAdminIdpRequest(String render_url){
        ZLogger.d(TAG, "processMobileAdminIDPRequest Called");

        // Application info is read without a null check here; only a missing company object stops
        // the request.
        CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>(){
            @Override
            public void onSuccess(ServerResponseObject response) {
                handleIdpRequestResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred while processMobileAdminIDPRequest : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }

            @Override
            public void onComplete() {

            }
        };
        if(companyObject != null){
            requestExecutor.add(new ServerRequest(responseCallback).sendMobileAdminIdpRequest(
                    render_url, sessionStore.getCloudName()));
        }
        else {
            ZLogger.e(TAG, "processMobileAdminIDPRequest : CompanyObject is null");
        }
    }

    /**
     * Shows a short toast from a string resource and also writes the text to the log.
     */
    private void showToast(int appStringId) {
        String toastMessage = context.getString(appStringId);
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
        ZLogger.logToast(TAG, toastMessage);
    }

    public void execute() {
        ZLogger.d(TAG, "getAup Called");

        // The restart-required flag is the in-progress marker. It is set below before the AUP
        // request and cleared in onError or onComplete, so a call in between returns here.
        if (Application.isRestartRequiredFlag()){
            ZLogger.d(TAG, "get aup already in progress, returning");
            return;
        }

        // Only Chrome OS devices go on; other devices get a toast and nothing is requested.
        if (!Application.isChromeOs()) {
            showToast(StringIds.DEVICE_NOT_SUPPORTED);
            return;
        }

        ZLogger.v(TAG, "Release APK");
        if (!sessionStore.isLogged()) {
            // The emulator rule is checked only when no session is logged in; the root rule below
            // applies in either case.
            if (DeviceInfoRetriever.isEmulator() && appSettings.isEmulatorBlocked()) {
                ZLogger.e(TAG, "Application is running on Emulator");
                showToast(StringIds.EMULATOR_NOT_ALLOWED_POPUP);
                return;
            }
            ZLogger.v(TAG, "Device is either running on a physical device or it is being allowed to run on emulator");
        }
        if (DeviceInfoRetriever.isRooted() && !appSettings.isAllowRunningOnRootedDevice()) {
            ZLogger.i(TAG, "ZApp is NOT allowed to run on a rooted device");
            showToast(StringIds.ROOTED_DEVICE_NOT_ALLOWED);
            return;
        }
        ZLogger.i(TAG, "ZApp is allowed to run on a rooted device");

        // Set only after every device check has passed, so a rejected call leaves the flag unset.
        Application.setRestartRequired(true);

        ZLogger.i(TAG, "session " + sessionStore.isLogged());
        ZLogger.i(TAG, "Device auto enroll " + appSettings.getAutoEnrollment());
        String cloudName = appSettings.getCloudName();
        // A null cloud name is stored as "".
        if (cloudName == null) {
            cloudName = "";
        }
        sessionStore.setCloudName(cloudName);

        UserObject userObject = sessionStore.getUserObject();
        ResponseCallback responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onSuccess(ServerResponseObject response) {
                handleAupResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                // A failed AUP request clears the in-progress flag so execute can run again.
                Application.setRestartRequired(false);
                ZLogger.e(TAG, "Error Occurred while getAup : " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }

            @Override
            public void onComplete() {
                Application.setRestartRequired(false);
            }
        };

        requestExecutor.add(new ServerRequest(responseCallback).fetchAup(
                userObject.getEmail(),
                userObject.getZiaCloudName(),
                userObject.getMaHostName()
        ));
    }

    public void onRegisterSuccess(String deviceId) {
        // Clears the device id kept in DeviceManager and keeps the new one in the session. It also
        // marks the session as logged in and resets the three turned-off flags and the auto-enroll
        // flag, all before the checks below read them.
        appSettings.setDeviceId("");
        sessionStore.setDeviceId(deviceId);
        sessionStore.setLogged(true);
        appSettings.setWebsecurityTurnedOff(false);
        appSettings.setPrivateAccessTurnedOff(false);
        appSettings.setZdxTurnedOff(false);
        sessionStore.setAutoEnrollInProgress(false);

        if (sessionStore.isLogged()) {
            ZLogger.d(TAG, "session logged in");
            // A packet capture still enabled is switched off and a stop notification is built and
            // sent.
            if (appSettings.isPacketCaptureEnabled()) {
                ZLogger.d(TAG, "stopping packet capture on reboot");
                appSettings.setPacketCapture(false);
                AppNotificationManager appNotificationMgr = new AppNotificationManager(Application.getAppContext(), ServiceEvent2.STOP_PACKET_CAPTURE);
                appNotificationMgr.buildNotification(StringIds.PACKET_CAPTURE_STOPPED);
                appNotificationMgr.handleEvent();
            }
            if(AppInfoProvider.getInstance().getApplicationInfo() != null && AppInfoProvider.getInstance().getApplicationInfo().companyObject != null) {
                CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
                // The VPN starts when ZPN is enabled and private access is not turned off, or when
                // ZIA is enabled and web security is either on or has reactivation minutes above
                // 0. The tunnel-running flag is cleared first.
                if ((appSettings.isZpnEnabled() && !appSettings.isPrivateAccessTurnedOff()) || (appSettings.isZiaEnabled() && (!appSettings.isWebsecurityTurnedOff() || appSettings.getReactivateWebsecurityMinutes() > 0))) {
                    ZLogger.i(TAG, "Post boot, ZApp is set to launch");
                    ZLogger.d(TAG, "onRegisterSuccess: setting Application.setNativeTunnelRunning : false");
                    Application.setTunnelRunning(false);
                    VpnStartUtil.startVpn(context, true);
                }
                // The ZDX and posture-based ZPN settings come from the company object. ZDX starts
                // only when enabled for the user, but its config update check runs in both cases.
                appSettings.setZdxEnabled(companyObject.isZdxEnabledForUser());
                appSettings.setSelectiveZpnSupported(AppInfoProvider.getInstance().getApplicationInfo().companyObject.isUsePostureBasedEntitlement());
                if (companyObject.isZdxEnabledForUser()) {
                    ZdxWorkManager.startZdx();
                }
                ZdxWorkManager.updateZdxConfigIfChanged();
            } else {
                ZLogger.e(TAG, "onRegisterSuccess : " + (AppInfoProvider.getInstance().getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                // Without application info or a company object, the session is cleared and the app
                // exits.
                Application.clearSessionAndExit();
            }
        }
    }

    public void handleZiaDeviceRegistration(ServerResponseObject response) {
        if (response.isSuccess()) {
            ZLogger.d(TAG, "deviceRegistration (ZIA) successful");
            appSettings.setDeviceId("");
            PolicyInfoObject policyInfoObject = (PolicyInfoObject) response.getData();
            // The session email is replaced with the login name from the policy reply.
            sessionStore.setUserEmail(policyInfoObject.getLoginName());
            ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
            if (appInfoObject != null) {
                CompanyObject companyObject = appInfoObject.companyObject;
                // ZIA enrollment and the ZIA and ZDX flags are set only when the company enables
                // ZIA or ZDX for the user. onRegisterSuccess runs on any successful reply, even
                // without application info.
                if (companyObject != null && (companyObject.isZiaEnabledForUser() || companyObject.isZdxEnabledForUser())) {
                    sessionStore.setZiaEnrolled(true);
                    appSettings.setZiaEnabled(companyObject.isZiaEnabledForUser());
                    appSettings.setZdxEnabled(companyObject.isZdxEnabledForUser());
                }
            }
            onRegisterSuccess(policyInfoObject.getDeviceId());
        } else {
            ZLogger.e(TAG, "Not zia");
        }
    }

    public void handleZpaDeviceRegistration(ServerResponseObject response) {
        if (response.isSuccess()) {
            ZLogger.d(TAG, "deviceRegistration (ZPA) successful");
            // Resets the ZPN retry count and marks ZPN as enabled and enrolled. The device id is
            // stored here and again by onRegisterSuccess.
            Application.setZpnRetryCount(0);
            appSettings.setZpnEnabled(true);
            sessionStore.setZpaEnrolled(true);
            PolicyInfoObject policyInfoObject = (PolicyInfoObject) response.getData();
            sessionStore.setDeviceId(policyInfoObject.getDeviceId());
            onRegisterSuccess(policyInfoObject.getDeviceId());
        } else {
            ZLogger.e(TAG, "ZPA registration failed");
        }
    }

}
