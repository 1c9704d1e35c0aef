/*
 * Gathers values from the shared ApplicationInfoObject, the session user and the device object,
 * then passes them to OneIdAuthLibraryInterface calls. Each call gets a completion object built
 * around the caller's Activity. Several methods also write back into that shared state. fetchAup
 * sets the host name and service id on OneIdDataObject, registerWithZpa stores the CSR and private
 * key, and prepareAuthUrl stores the auth and redirect URLs. Together they form a login flow:
 * prepareAuthUrl builds the URL that handleAuthRedirect later answers with a code and state. The
 * other calls read tokens and ids from OneIdDataObject, so those must already be filled in.
 */
package app.devicemanager;

import app.appinfo.AppInfoProvider;
import app.zpn.ZpnRegistrationRequest;

import app.constants.DeviceType;
import app.constants.PolicyDownloadType;
import app.constants.ServiceType;
import app.device.DeviceInfoRetriever;
import app.dns.JsonManager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.OneIdDataObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.oneidentity.interfaceimpl.IDeviceAccessTokenUpdateImpl;
import com.landeto.oneidentity.interfaceimpl.IOneIdDeviceRegistrationCompletionImpl;
import com.landeto.oneidentity.interfaceimpl.IOneIdDeviceUnregistrationCompletionImpl;
import com.landeto.oneidentity.interfaceimpl.IOneIdFetchPolicyCompletionImpl;
import com.landeto.oneidentity.interfaceimpl.IOneIdGetAupCompletionImpl;
import com.landeto.oneidentity.interfaceimpl.IOneIdServiceEntitlementsCompletionImpl;
import com.landeto.oneidentity.interfaceimpl.IUserAuthencitationCompletionImpl;

import java.util.regex.Pattern;

public class OneIdManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OneIdManager _instance = null;
    /**
     * This is the Android device type code as a string, shared by the calls below. fetchAup builds
     * the same value inline.
     */
    protected static final String deviceType = String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode());

    private OneIdManager() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static OneIdManager getInstance() {
        if (_instance == null) {
            synchronized (OneIdManager.class) {
                if (_instance == null) {
                    _instance = new OneIdManager();
                }
            }
        }

        return _instance;
    }

    /**
     * The user's host name and service id are copied into the shared OneIdDataObject before the
     * host is read back. The AUP request and later readers such as fetchDevicePolicy therefore use
     * the user's values.
     */
    public void fetchAup(Activity mainActivity){
        UserObject user = SessionPreferences.getInstance().getUserObject();
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        applicationInfoObject.oneIdDataObject.setOneIdMAHostName(user.getMaHostName());
        applicationInfoObject.oneIdDataObject.setOneIdMAServiceId(user.getOneIdServiceId());
        OneIdAuthLibraryInterface.oneIdGetAUP(
                applicationInfoObject.oneIdDataObject.getOneIdMAHostName(),
                user.getEmail(),
                String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode()),
                applicationInfoObject.oneIdDataObject.getTokenEndpoint(),new IOneIdGetAupCompletionImpl(mainActivity));
    }

    /**
     * Returns an empty string when either argument is empty, logging each empty one. Both
     * arguments must be non-null, because isEmpty is called on them.
     */
    public String extractToken(String idToken, String key){
        boolean isValid = true;
        String extractedKey;
        if(idToken.isEmpty()) {
            ZLogger.e("OneIdManager","One::ID::extractTokenWithKey id token is empty");
            isValid = false;
        }
        if(key.isEmpty()) {
            ZLogger.e("OneIdManager","One::ID::extractTokenWithKey key is empty");
            isValid = false;
        }
        if(!isValid){
            extractedKey = "";
            return extractedKey;
        }
        extractedKey = OneIdAuthLibraryInterface.extractTokenForKey(idToken, key);
        return extractedKey;
    }

    /**
     * Returns true only when the user domain and the device token are both non-null and non-empty.
     */
    public boolean isZsLoginAsIdp(){
        boolean isZsLoginIntAsIdp;
        DeviceManager deviceManager = DeviceManager.getInstance();
        if(deviceManager.getUserDomain() == null || deviceManager.getUserDomain().isEmpty() || deviceManager.getDeviceToken() == null || deviceManager.getDeviceToken().isEmpty()){
            isZsLoginIntAsIdp = false;
        } else {
            isZsLoginIntAsIdp = true;
        }
        ZLogger.i("OneIdManager","isZSLoginAsIdp: "+isZsLoginIntAsIdp);
        return isZsLoginIntAsIdp;
    }

    public void registerAccessTokenListener(){
        ZLogger.i("OneIdManager","One::ID::Device access token listener");
        OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfoObject().oneIdDataObject;
        // The update callback is built with a null argument, unlike the other completion objects
        // here, which take an Activity.
        OneIdAuthLibraryInterface.registerAccessTokenUpdateListener(oneIdDataObject.getTokenEndpoint(),oneIdDataObject.getOneIdCloudHost(),oneIdDataObject.getOneIdDeviceId(),oneIdDataObject.getDevicePrivKey(),oneIdDataObject.getOneIdMAServiceId(),new IDeviceAccessTokenUpdateImpl(null));
    }


    public void fetchServiceEntitlements(final Activity mainActivity, final boolean isDeviceBindingRequired){
        final ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        final OneIdDataObject oneIDDataObject = applicationInfoObject.oneIdDataObject;
        // When device binding is required, the device access token is sent. Otherwise the user
        // access token is sent.
        String userAccessToken = isDeviceBindingRequired ? oneIDDataObject.getDeviceAccessToken() : oneIDDataObject.getUserAccessToken();
        OneIdAuthLibraryInterface.fetchServiceEntitlements(
                oneIDDataObject.getOneIdCloudHost(),deviceType,
                oneIDDataObject.getOneIdMAServiceId(),
                applicationInfoObject.getDevicePostureSummaries(),userAccessToken,new IOneIdServiceEntitlementsCompletionImpl(mainActivity,isDeviceBindingRequired));
    }

    /**
     * The policy version is cast to int before it is passed. The download type is passed both as
     * its code and, whole, to the completion object.
     */
    public void fetchDevicePolicy(PolicyDownloadType policyFetchdownloadType, boolean isDeviceQueryStringRequired, ServiceType serviceType, Activity mainActivity){
        final ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        final OneIdDataObject oneIDDataObject = applicationInfoObject.oneIdDataObject;
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        UserObject user = SessionPreferences.getInstance().getUserObject();
        OneIdAuthLibraryInterface.fetchDevicePolicy(
                oneIDDataObject.getOneIdMAHostName(),
                oneIDDataObject.getDeviceAccessToken(),
                oneIDDataObject.getMaDeviceId(),
                deviceType,
                deviceObject.getUdid(),
                deviceObject.getHardwareId(),
                user.getZiaCloudName(),
                user.getLoginName(),
                String.valueOf(applicationInfoObject.companyObject.getCompanyId()),
                (int) applicationInfoObject.companyObject.getPolicyVersion(),
                policyFetchdownloadType.getCode(),
                applicationInfoObject.companyObject.getCompanyConfigVersion(),
                applicationInfoObject.getDevicePostureSummaries(), new IOneIdFetchPolicyCompletionImpl(mainActivity, policyFetchdownloadType, isDeviceQueryStringRequired, serviceType));
    }

    public void registerWithZpa(final Activity mainActivity){
        ZpnRegistrationRequest zpnRegistrationRequest = new ZpnRegistrationRequest();
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        SessionPreferences sessionPreferences = SessionPreferences.getInstance();
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        String[] domainPart = sessionPreferences.getUserObject().getEmail().split("@");
        String domainName = domainPart[1];
        zpnRegistrationRequest.zpnId = deviceObject.getZpnId();
        String deviceName = deviceObject.getZpnId() + "@" + domainName;
        // keep only the last 63 characters of the name
        int maxLength = 63;
        // For example, a 70-character name becomes substring(7), which keeps the last 63
        // characters. The leading characters of the id are dropped and the domain is kept.
        if (deviceName.length() > maxLength) {
            deviceName = deviceName.substring(deviceName.length() - maxLength);
        }
        String csrAndPrivateKey = AuthLibraryInterface.generateCsr(deviceName);
        // The result is split as private key, then "|", then CSR. Pattern.quote is needed because
        // a bare "|" is a regex that matches the empty string, which would split between every
        // character.
        String[] keys = csrAndPrivateKey.split(Pattern.quote("|"));
        String csrKey = keys[1];
        String privateKey = keys[0];
        // Both keys are stored on the shared zpnObject before the request goes out, so the private
        // key stays available alongside the submitted CSR.
        applicationInfoObject.zpnObject.setCsr(csrKey);
        applicationInfoObject.zpnObject.setPrivKey(privateKey);
        zpnRegistrationRequest.csr = csrKey;
        OneIdDataObject oneIdDataObject = applicationInfoObject.oneIdDataObject;
        OneIdAuthLibraryInterface.registerWithZPA(
                oneIdDataObject.getOneIdCloudHost(),
                JsonManager.toJson(zpnRegistrationRequest),
                oneIdDataObject.getOneIdDeviceId(),
                oneIdDataObject.getDeviceAccessToken(),
                oneIdDataObject.getRegistrationToken(),new IOneIdDeviceRegistrationCompletionImpl(mainActivity));
    }

    /**
     * All three unregister calls send the same cloud host, device id and device access token. Only
     * unregisterWithZpa passes through a re-registration flag; this one and unregisterWithZia
     * always pass false.
     */
    public void unregisterDevice(Activity mainActivity){
        OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfoObject().oneIdDataObject;
        OneIdAuthLibraryInterface.unregisterDevice(oneIdDataObject.getOneIdCloudHost(),oneIdDataObject.getOneIdDeviceId(),oneIdDataObject.getDeviceAccessToken(), new IOneIdDeviceUnregistrationCompletionImpl(mainActivity,false));
    }

    public void unregisterWithZia(Activity mainActivity){
        OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfoObject().oneIdDataObject;
        OneIdAuthLibraryInterface.unregisterWithZIA(oneIdDataObject.getOneIdCloudHost(),oneIdDataObject.getOneIdDeviceId(),oneIdDataObject.getDeviceAccessToken(), new  IOneIdDeviceUnregistrationCompletionImpl(mainActivity,false));
    }

    public void unregisterWithZpa(Activity mainActivity, boolean isReregistrationRequired){
        OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfoObject().oneIdDataObject;
        OneIdAuthLibraryInterface.unregisterWithZPA(oneIdDataObject.getOneIdCloudHost(),oneIdDataObject.getOneIdDeviceId(),oneIdDataObject.getDeviceAccessToken(), new  IOneIdDeviceUnregistrationCompletionImpl(mainActivity,isReregistrationRequired));
    }

    public void prepareAuthUrl(boolean isReAuth){
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        String query;
        String loginName = "";
        // When the autofill setting is on, the user's email is passed as the login name. Otherwise
        // an empty string is passed.
        boolean isLoginNameRequired = AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.isAutofillIDPUsername();
        if (isLoginNameRequired) {
            UserObject user = SessionPreferences.getInstance().getUserObject();
            loginName = user.getEmail();
        }
        String queryParams = OneIdAuthLibraryInterface.getAuthenticationQueryParameter(isReAuth, loginName);
        query = applicationInfoObject.oneIdDataObject.getAuthorizationEndpoint();
        query = query + "?" + queryParams;
        applicationInfoObject.oneIdDataObject.setAuthUrl(query);
        String redirectUrl = OneIdAuthLibraryInterface.getRedirectURI();
        applicationInfoObject.oneIdDataObject.setRedirectUrl(redirectUrl);
    }

    /**
     * Returns true once a non-empty code and state are found and the token fetch has been handed
     * off. True does not mean a token has been received yet. A missing value logs which one was
     * empty and returns false.
     */
    public boolean handleAuthRedirect(String url, boolean isReAuthflow,Activity mainActivity) {
        boolean isAuthenticationCompleted = false;
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        String state = uri.getQueryParameter("state");
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(state)) {
            isAuthenticationCompleted = true;
            ZLogger.i("OneIdManager","One::ID::User authencitaion succeed");
            OneIdAuthLibraryInterface.fetchOneIDUserAccessToken(applicationInfoObject.oneIdDataObject.getTokenEndpoint(), code, state, new IUserAuthencitationCompletionImpl(mainActivity,isReAuthflow));
        } else {
            ZLogger.e("OneIdManager","One::ID::error code empty: " + TextUtils.isEmpty(code) + " state empty: " + TextUtils.isEmpty(state));
        }
        return  isAuthenticationCompleted;
    }
}
