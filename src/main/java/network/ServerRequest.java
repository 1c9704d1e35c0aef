package network;

import android.util.Log;

import app.appinfo.AppInfoProvider;
import app.auth.AupManager;
import app.auth.BaseRequestManager;
import app.auth.CloudMappingManager;
import app.auth.CustomAppsDownloadManager;
import app.auth.DeviceDeregisterManager;
import app.auth.DeviceRegisterManager;
import app.auth.KeepAliveManager;
import app.auth.LoginManager;
import app.auth.MobileAdminIdpManager;
import app.auth.PolicyManager;
import app.auth.ReportIssueManager;
import app.auth.SamlManager;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.contracts.ErrorResponse;
import app.contracts.SamlLoginResponse;
import app.contracts.SamlRedirectData;
import app.devicemanager.SessionPreferences;
import app.dns.JsonManager;
import app.reactive.Subscription;
import app.util.ExceptionFormatter;
import callbacks.ResponseCallback;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceLoginContract;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.business.requestcontracts.MobileAdminIdpRequestContract;
import com.landeto.business.requestcontracts.SupportTicketContract;
import com.landeto.business.requestcontracts.UpdateServicesContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.DevicePostureObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZpnObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one server request: the matching app.auth manager (or, for the requests that have none,
 * the auth library call) runs on an I/O thread, and its ServerResponseObject reaches the callback
 * on the main thread. Each method starts the request at once: onStart is called on the calling
 * thread, then onNext with the result and onCompleted, or onError when the request throws. A
 * manager that answers through a One ID completion instead returns null, and then only
 * onCompleted is called. The returned handle cancels the delivery; it can be kept in a
 * CompositeSubscription or an RxJava CompositeDisposable, or dropped.
 */
public class ServerRequest {
    private static final String TAG = "ServerRequest";

    private final ResponseCallback<ServerResponseObject> callback;
    private Observer<ServerResponseObject> observer;

    public ServerRequest(ResponseCallback<ServerResponseObject> callback) {
        this.callback = callback;
    }

    /**
     * For callers that listen with an RxJava observer: its onSubscribe gets the request's handle.
     */
    public ServerRequest(final Observer<ServerResponseObject> observer) {
        this.callback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                observer.onNext(serverResponseObject);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onCompleted() {
                observer.onComplete();
            }
        };
        this.observer = observer;
    }

    /**
     * Handle of a started request. Cancelling it stops the delivery to the callback.
     */
    public static final class Request implements Subscription, Disposable {
        private final Disposable disposable;

        Request(Disposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void unsubscribe() {
            disposable.dispose();
        }

        @Override
        public boolean isUnsubscribed() {
            return disposable.isDisposed();
        }

        @Override
        public void dispose() {
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposable.isDisposed();
        }
    }

    private Request start(Callable<ServerResponseObject> job) {
        callback.onStart();
        Disposable disposable = Maybe.fromCallable(job)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    callback.onNext(result);
                    callback.onCompleted();
                }, callback::onError, callback::onCompleted);
        Request request = new Request(disposable);
        if (observer != null) {
            observer.onSubscribe(request);
        }
        return request;
    }

    /** Cloud lookup for a login name; the data is the list of MA hosts. */
    public Request fetchCloudNames(String loginName) {
        return start(() -> new CloudMappingManager(new DeviceLoginContract(loginName, null)).execute());
    }

    /** AUP and company settings, stored in the application info. */
    public Request fetchAup(String loginName, String ziaCloudName, String maHostName) {
        return start(() -> new AupManager(new DeviceLoginContract(loginName, null), ziaCloudName, maHostName).execute());
    }

    /** User type (SAML or password login); the data is a SamlObject. The arguments go to the auth library as given. */
    public Request fetchUserType(String userName, String loginId, String cloudName, String redirectUrl, String deviceId,
                                 String deviceName, String orgId, String token, String codeChallenge) {
        return start(() -> new UserTypeRequest(userName, loginId, cloudName, redirectUrl, deviceId, deviceName, orgId,
                token, codeChallenge).execute());
    }

    /** Password login; the cookie is stored in the application info. */
    public Request login(String userName, String password, String domain, String deviceId, String deviceType,
                         String appType, String cloudName) {
        LoginRequestContract contract = new LoginRequestContract();
        contract.userName = userName;
        contract.password = password;
        contract.domain = domain;
        contract.deviceId = deviceId;
        contract.deviceType = deviceType;
        contract.appType = appType;
        contract.cloudName = cloudName;
        return start(() -> new LoginManager(contract).execute());
    }

    /** Mobile Admin as IdP; the cookie is stored in the application info. */
    public Request sendMobileAdminIdpRequest(String idpUrl, String relayState) {
        MobileAdminIdpRequestContract contract = new MobileAdminIdpRequestContract();
        contract.idpUrl = idpUrl;
        contract.relayState = relayState;
        return start(() -> new MobileAdminIdpManager(contract).execute());
    }

    /** SAML IdP redirect (ZIA); the cookie is stored in the application info. */
    public Request samlRedirect(String redirectUrl, String passphrase) {
        return start(() -> new SamlManager(redirectUrl, passphrase).execute());
    }

    /** ZPA IdP redirect; the registration cookie and SAML data are stored in the ZPN object. */
    public Request zpaRedirect(String redirectUrl, String first, String second) {
        return start(() -> new ZpaRedirectRequest(redirectUrl, first, second).execute());
    }

    /** Device registration with ZIA (PROXY) or ZPA; the data is a PolicyInfoObject. */
    public Request deviceRegister(ServiceType serviceType, String loginName, DeviceObject deviceObject, String appVersion,
                                  String appId, String osInfo, String uniqueId, String ziaCloudName, String maHostName,
                                  String loginDomain, boolean receiveAlerts, int companyId) {
        return start(() -> new DeviceRegisterManager(serviceType, loginName, deviceObject, appVersion, appId, osInfo,
                uniqueId, ziaCloudName, maHostName, loginDomain, receiveAlerts, companyId).execute());
    }

    /** Deregistration from one service. */
    public Request deregister(ServiceType serviceType, String loginName, DeviceObject deviceObject, String deviceId,
                              String ziaCloudName, String maHostName, String osInfo, int companyId) {
        return start(() -> new DeviceDeregisterManager(serviceType, loginName, deviceObject, deviceId, ziaCloudName,
                maHostName, osInfo, companyId).execute());
    }

    /** Keep-alive; the data is a KeepAliveObject. The policy version goes out as text and the trust level as the type byte. */
    public Request keepAlive(String deviceId, DeviceObject deviceObject, String appVersion, String upmVersion,
                             String ziaCloudName, String maHostName, String osInfo, String loggedInUser, String ziaEnable,
                             String zpaEnable, String zdxEnable, long postureVersion, long companyVersion,
                             long policyVersion, int abstractMaType) {
        return start(() -> new KeepAliveManager(deviceId, deviceObject, appVersion, upmVersion, ziaCloudName, maHostName,
                osInfo, loggedInUser, ziaEnable, zpaEnable, zdxEnable, postureVersion, companyVersion,
                String.valueOf(policyVersion), abstractMaType).execute());
    }

    /** Full or partial policy download. */
    public Request updatePolicy(String deviceId, DeviceObject deviceObject, String ziaCloudName, String maHostName,
                                PolicyDownloadType downloadType, long version, List<DevicePostureObject> postures) {
        return start(() -> new PolicyManager(deviceId, deviceObject, ziaCloudName, maHostName, true, downloadType,
                version, postures).execute());
    }

    /** Support ticket or log upload; on success the data is the LogUploadResponse. */
    public Request reportIssue(SupportTicketContract ticket, String filePath, String deviceId, String cloudName,
                               String authToken, String sessionToken, int companyId) {
        return start(() -> new ReportIssueManager(ticket, filePath, deviceId, cloudName, authToken, sessionToken,
                companyId).execute());
    }

    /** Service status / device trust update; the result is only success and error code. */
    public Request updateServices(UpdateServicesContract contract, int companyId) {
        return start(() -> new UpdateServicesRequest(contract, companyId).execute());
    }

    /** Custom app identities, stored as excluded routes. */
    public Request downloadCustomAppIdentities(String cloudName, String maHostName, int companyId, String deviceId,
                                               long[] customAppIds, long[] bypassAppIds) {
        return start(() -> new CustomAppsDownloadManager(cloudName, maHostName, companyId, deviceId, customAppIds,
                bypassAppIds).execute());
    }

    /**
     * getUserType: {success, response:{saml, mobileSSO, samlRequest, loginUrl}}; failures carry
     * "error" like the other legacy replies.
     */
    private static final class UserTypeRequest extends BaseRequestManager {
        private final String[] args;

        UserTypeRequest(String... args) {
            this.args = args;
        }

        @Override
        public ServerResponseObject execute() {
            String response = AuthLibraryInterface.getUserType(args[0], args[1], args[2], args[3], args[4], args[5],
                    args[6], args[7], args[8]);
            ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
            try {
                SamlLoginResponse userType = JsonManager.fromJson(response, SamlLoginResponse.class);
                ZLogger.v(TAG, "UserTypeResponse being received from MA : {" + userType + "}");
                if (userType.success.equalsIgnoreCase("true")) {
                    responseObject.setData(new SamlObject("true".equalsIgnoreCase(userType.samlResponse.saml),
                            userType.samlResponse.samlurl, "true".equalsIgnoreCase(userType.samlResponse.mobileSSO),
                            userType.samlResponse.loginUrl));
                    responseObject.setSuccess(true);
                    responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                } else {
                    return parseErrorResponse(response);
                }
            } catch (Exception e) {
                ZLogger.e(TAG, "Error processing user type response: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
            return responseObject;
        }
    }

    /**
     * processZpaRedirectUrl: SamlRedirectData; on success the ZPN object keeps the cookie, org id,
     * name id, SAML assertion and server for the ZPA registration that follows.
     */
    private static final class ZpaRedirectRequest extends BaseRequestManager {
        private final String redirectUrl;
        private final String first;
        private final String second;

        ZpaRedirectRequest(String redirectUrl, String first, String second) {
            this.redirectUrl = redirectUrl;
            this.first = first;
            this.second = second;
        }

        @Override
        public ServerResponseObject execute() {
            String response = AuthLibraryInterface.processZpaRedirectUrl(redirectUrl, first, second);
            ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
            try {
                SamlRedirectData data = JsonManager.fromJson(response, SamlRedirectData.class);
                if (data.success.equalsIgnoreCase("true")) {
                    ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
                    if (appInfo.zpnObject == null) {
                        appInfo.zpnObject = new ZpnObject();
                    }
                    appInfo.zpnObject.setZpaRegistrationCookie(data.cookie);
                    appInfo.zpnObject.setOrgId(data.orgId);
                    appInfo.zpnObject.setNameId(data.nameId);
                    appInfo.zpnObject.setSamlAssertion(data.samlAssertion);
                    if (data.server != null && !data.server.isEmpty()) {
                        appInfo.zpnObject.setZpnServer(data.server);
                    }
                    responseObject.setSuccess(AppInfoProvider.getInstance().saveApplicationInfo(appInfo));
                    responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                } else {
                    return parseErrorResponse(response);
                }
            } catch (Exception e) {
                ZLogger.e(TAG, "Error processing zpa redirect response: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
            return responseObject;
        }
    }

    /**
     * updateServices(tstamp, cloudName, maHostName, json contract, companyId): {success, error}.
     */
    private static final class UpdateServicesRequest extends BaseRequestManager {
        private final UpdateServicesContract contract;

        UpdateServicesRequest(UpdateServicesContract contract, int companyId) {
            UserObject user = SessionPreferences.getInstance().getUserObject();
            this.contract = contract;
            this.companyId = companyId;
            this.cloudName = user.getZiaCloudName();
            this.maHostName = user.getMaHostName();
        }

        @Override
        public ServerResponseObject execute() {
            String response = AuthLibraryInterface.updateServices(currentTimestamp(), cloudName, maHostName,
                    JsonManager.toJson(contract), companyId);
            ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
            try {
                ErrorResponse status = JsonManager.fromJson(response, ErrorResponse.class);
                if (status.success.equalsIgnoreCase("true")) {
                    responseObject.setSuccess(true);
                    responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                } else {
                    return parseErrorResponse(response);
                }
            } catch (Exception e) {
                ZLogger.e(TAG, "Error processing update services response: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
            return responseObject;
        }
    }
}
