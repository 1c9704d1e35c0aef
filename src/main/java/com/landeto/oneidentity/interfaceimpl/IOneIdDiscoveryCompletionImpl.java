/*
 * Handles the OpenID configuration discovery result for the one id login. On success the token,
 * authorization and JWKS endpoints are stored in oneIdDataObject. When OneIdManager reports login
 * as IdP, a user access token is then fetched straight away with the stored token endpoint;
 * otherwise the activity is told that the fetch succeeded. A failed response, or any exception
 * while processing it, clears the login-in-progress flag.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.OidcConfigResponse;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.oneidentity.oneidinterface.IOneIdDiscoveryCompletion;

import app.appinfo.AppInfoProvider;

/**
 * one id discovery completion handlers
 *
 */
public class IOneIdDiscoveryCompletionImpl extends OneIdBaseImpl implements IOneIdDiscoveryCompletion {

    private static final String TAG = IOneIdDiscoveryCompletionImpl.class.getSimpleName();

    public IOneIdDiscoveryCompletionImpl(Activity activity) {
        super(activity);
    }

    /*
    Method that will called when the openId Configuration response is received. Contains status and the openID config response.
     */
    @Override
    public void onFetchOpenIDConfigComplete(String openIdConfigResponse) {
        try {

            OidcConfigResponse oidcConfigResponse = JsonManager.fromJson(openIdConfigResponse,
                    OidcConfigResponse.class);
            ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();

            if (oidcConfigResponse.success) {

                // The token endpoint has to be stored first, since the token fetch below reads it
                // back through getTokenEndpoint.
                applicationInfoObject.oneIdDataObject.setTokenEndpoint(oidcConfigResponse.tokenEndpoint);
                applicationInfoObject.oneIdDataObject.setAuthorizationEndpoint(oidcConfigResponse.authorizationEndpoint);
                applicationInfoObject.oneIdDataObject.setJwkEndpoint(oidcConfigResponse.jwks_uri);

                if (OneIdManager.getInstance().isZsLoginAsIdp()) {
                    ZLogger.i(TAG, "One::ID::fetch user access token for ZSLogin as Idp");

                    // Uses the session user's login name and the device token as credentials; the
                    // result goes to IUserAuthencitationCompletionImpl.
                    OneIdAuthLibraryInterface.fetchUserAccessTokenForZSLoginAsIdp(applicationInfoObject.oneIdDataObject.getTokenEndpoint(),
                            applicationInfoObject.oneIdDataObject.getOneIdDeviceId(), sessionManager.getUserObject().getLoginName(), deviceManager.getDeviceToken(),
                            new IUserAuthencitationCompletionImpl(activityRef.get(), false));
                } else {
                    // The activity receives only fetch_success set to true; the endpoints
                    // themselves stay in oneIdDataObject.
                    Bundle returnBundle = new Bundle();
                    returnBundle.putBoolean("fetch_success", true);
                    callActivity(returnBundle);
                }
            } else {
                sessionManager.setOneIdLoginInProgress(false);
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or handling the response ends up here, and the
            // flag is cleared just as for a failed response.
            ZLogger.e(TAG, "Error processing OneIdFetchConfig Response: " + e.getLocalizedMessage());
            sessionManager.setOneIdLoginInProgress(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onOneIdDiscoveryComplete(Object zSLogin, Object companyName) {
    }
}
