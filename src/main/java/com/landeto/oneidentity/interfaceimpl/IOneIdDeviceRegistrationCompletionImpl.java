/*
 * Handles the three device-registration callbacks of the one id login: base device registration,
 * ZIA proxy registration and ZPA registration. Each callback parses its JSON result with
 * JsonManager. On success it copies the returned keys, ids and config into the shared
 * ApplicationInfoObject and session state, then starts the next step: a user access token
 * exchange, checkAndFetchPolicy, or a SAML assertion fetch. On failure each callback shows the
 * server error code and description and clears the one id login-in-progress flag, so the flow
 * stops at that step.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.DeviceResponse;
import app.api.model.ProxyConfigResponse;
import app.api.model.ZpaConfigResponse;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.oneidentity.oneidinterface.IOneIdDeviceRegistrationCompletion;

import app.appinfo.AppInfoProvider;

public class IOneIdDeviceRegistrationCompletionImpl extends OneIdBaseImpl implements IOneIdDeviceRegistrationCompletion {

    private String TAG = IOneIdDeviceRegistrationCompletionImpl.class.getSimpleName();

    public IOneIdDeviceRegistrationCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdDeviceRegistrationCompletion(String deviceResponseString) {
        DeviceResponse deviceResponse = JsonManager.fromJson(deviceResponseString, DeviceResponse.class);

        if (deviceResponse.success) {
            ZLogger.i(TAG, "One::ID::Device registration success");

            // The device keys and ids must be stored before the exchange below, because its
            // arguments are read back from oneIdDataObject through the getters rather than taken
            // from the response.
            applicationInfoObject.oneIdDataObject.setDevicePrivKey(deviceResponse.devicePrivKey);
            applicationInfoObject.oneIdDataObject.setDevicePubKey(deviceResponse.devicePubKey);
            applicationInfoObject.oneIdDataObject.setOneIdDeviceId(deviceResponse.oneIdDeviceId);
            applicationInfoObject.oneIdDataObject.setMaDeviceId(deviceResponse.deviceId);
            applicationInfoObject.companyObject.setCompanyId(deviceResponse.companyId);

            // The access token listener is registered before the exchange call is made.
            OneIdManager.getInstance().registerAccessTokenListener();

            // Exchanges the user access token using the token endpoint from discovery and the
            // device id, private key and user token stored above; the numeric MA device id is
            // passed as a string. A null activity goes to the completion handler when activityRef
            // is null.
            OneIdAuthLibraryInterface.exchangeUserAccessToken(applicationInfoObject.oneIdDataObject.getTokenEndpoint(),
                    applicationInfoObject.oneIdDataObject.getOneIdDeviceId(), applicationInfoObject.oneIdDataObject.getDevicePrivKey(),
                    applicationInfoObject.oneIdDataObject.getUserAccessToken(), String.valueOf(applicationInfoObject.oneIdDataObject.getMaDeviceId()),
                    new IUserAuthencitationCompletionImpl(activityRef != null ? activityRef.get() : null, false));
        } else {
            ZLogger.e(TAG, "One::ID::Device registration failed with error: " + deviceResponse.errorCode + ": " + deviceResponse.errorDesc);
            showErrorOneId(deviceResponse.errorCode, deviceResponse.errorDesc);
            // The session then no longer records a one id login as running.
            sessionManager.setOneIdLoginInProgress(false);
        }
    }

    @Override
    public void onOneIdDeviceRegistrationZIACompletion(String deviceZIARegistrationRepsonse) {
        ProxyConfigResponse proxyResponse = JsonManager.fromJson(deviceZIARegistrationRepsonse, ProxyConfigResponse.class);
        // Reads the ApplicationInfoObject from AppInfoProvider into a local that shadows the
        // inherited field for the rest of this method.
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();

        if (proxyResponse.success) {
            ZLogger.i(TAG, "One::ID::Device ZIA registration success");
            // A fresh SmcaInfoObject replaces any earlier one, so no SMCA values from a previous
            // registration survive.
            applicationInfoObject.smcaInfoObject = new SmcaInfoObject();
            applicationInfoObject.smcaInfoObject.setSmcaId(proxyResponse.smcaId);
            applicationInfoObject.smcaInfoObject.setUserId(String.valueOf(proxyResponse.userId));
            applicationInfoObject.smcaInfoObject.setProxyUserName(proxyResponse.proxyUsername);
            applicationInfoObject.smcaInfoObject.setProxyPassword(proxyResponse.proxyPassword);

            // The session keeps its own copy of the SMCA id and user id, and stores the proxy
            // password as the SMCA pin.
            sessionManager.setSmcaId(applicationInfoObject.smcaInfoObject.getSmcaId());
            sessionManager.setSmcaUserId(applicationInfoObject.smcaInfoObject.getUserId());
            sessionManager.setSmcaPin(applicationInfoObject.smcaInfoObject.getProxyPassword());

            // orgId arrives as a string; Integer.parseInt throws NumberFormatException for a null
            // or non-numeric value, and nothing in this method catches it.
            applicationInfoObject.companyObject.setCompanyOrgId(Integer.parseInt(proxyResponse.orgId));

            // ZIA counts as enrolled when either the user has ZIA or the company has proxy
            // enabled; each device manager flag then mirrors its own setting. With both false,
            // neither the enrolled flag nor the device manager flags are touched.
            if (applicationInfoObject.companyObject.isZiaEnabledForUser() || applicationInfoObject.companyObject.isProxyEnabled()) {
                sessionManager.setZiaEnrolled(true);
                deviceManager.setZiaEnabled(applicationInfoObject.companyObject.isZiaEnabledForUser());
                deviceManager.setZiaTunnelEnabled(applicationInfoObject.companyObject.isProxyEnabled());
            }

            // The completion flag is set before checkAndFetchPolicy is called.
            isZIARegistrationComplete = true;
            checkAndFetchPolicy();
        } else {
            ZLogger.e(TAG, "One::ID::Device ZIA registration failed: " + proxyResponse.errorCode + ": " + proxyResponse.errorDesc);
            showErrorOneId(proxyResponse.errorCode, proxyResponse.errorDesc);
            sessionManager.setOneIdLoginInProgress(false);
        }
    }

    @Override
    public void onOneIdDeviceRegistrationZPACompletion(String deviceZPARegistrationRepsonse) {
        ZpaConfigResponse zpaConfigResponse = JsonManager.fromJson(deviceZPARegistrationRepsonse, ZpaConfigResponse.class);

        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();

        if (zpaConfigResponse.success) {

            ZLogger.i(TAG, "One::ID::Device ZPA registration success");

            // The ZPA config is first saved in oneIdDataObject and then copied from it into
            // zpnObject, so both objects end up holding the same certificate, cloud, broker, root
            // CAs and port.
            applicationInfoObject.oneIdDataObject.setZpnSignedCert(zpaConfigResponse.signedCert);
            applicationInfoObject.oneIdDataObject.setZpnCloud(zpaConfigResponse.zpaCloudName);
            applicationInfoObject.oneIdDataObject.setZpnBroker(zpaConfigResponse.zpaBrokerUrl);
            applicationInfoObject.oneIdDataObject.setZpnCaCert(zpaConfigResponse.zpaRootCa);
            applicationInfoObject.oneIdDataObject.setZpnCaCert2(zpaConfigResponse.zpaRootCaV2);
            applicationInfoObject.oneIdDataObject.setPort(zpaConfigResponse.zpaPort);

            applicationInfoObject.zpnObject.setZpnSignedCert(applicationInfoObject.oneIdDataObject.getZpnSignedCert());
            applicationInfoObject.zpnObject.setZpnPort(applicationInfoObject.oneIdDataObject.getPort());
            applicationInfoObject.zpnObject.setZpnBroker(applicationInfoObject.oneIdDataObject.getZpnBroker());
            applicationInfoObject.zpnObject.setZpnCloud(applicationInfoObject.oneIdDataObject.getZpnCloud());
            applicationInfoObject.zpnObject.setZpnCACert(applicationInfoObject.oneIdDataObject.getZpnCaCert());
            applicationInfoObject.zpnObject.setZpnCACert2(applicationInfoObject.oneIdDataObject.getZpnCaCert2());

            deviceManager.setZpnEnabled(true);
            sessionManager.setZpaEnrolled(true);

            // The SAML assertion is requested with the id token stored by the access token update
            // handler, together with the one id device id and cloud host.
            OneIdAuthLibraryInterface.fetchSAMLAsssertion(applicationInfoObject.oneIdDataObject.getOneIdDeviceId(),
                    applicationInfoObject.oneIdDataObject.getIdToken(),
                    applicationInfoObject.oneIdDataObject.getOneIdCloudHost(),
                    new IOneIdSAMLAssertionCompletionImpl(activityRef != null ? activityRef.get() : null, false)
            );
        } else {
            ZLogger.e(TAG, "One::ID::Device ZPA registration failed: " + zpaConfigResponse.errorCode + ": " + zpaConfigResponse.errorDesc);
            showErrorOneId(zpaConfigResponse.errorCode, zpaConfigResponse.errorDesc);
            sessionManager.setOneIdLoginInProgress(false);
        }
    }
}
