package com.landeto.oneidentity.interfaceimpl;

import app.api.model.TokenResponse;

import app.dns.JsonManager;

import android.app.Activity;

import com.landeto.Logger.ZLogger;
import com.landeto.oneidentity.oneidinterface.IDeviceAccessTokenUpdate;

/**
 * Handles updates of the one id device access token.
 * The response contains status and tokens.
 */
public class IDeviceAccessTokenUpdateImpl extends OneIdBaseImpl implements IDeviceAccessTokenUpdate {
    private String TAG = IDeviceAccessTokenUpdateImpl.class.getSimpleName();

    public IDeviceAccessTokenUpdateImpl(Activity activity) {
        super(activity);
    }

    /**
     * Stores the refreshed tokens on the shared one id data object. A failed response changes
     * nothing, so the tokens stored earlier stay in place.
     */
    @Override
    public void onDeviceAccessTokenUpdated(String tokenResponse) {
        final TokenResponse mOneIdTokenResponse = JsonManager.fromJson(tokenResponse, TokenResponse.class);

        // parse this response into success or failure
        if (mOneIdTokenResponse.success) {
            ZLogger.i(TAG, "One::ID: Updated Device access token");
            ZLogger.i(TAG, "One::ID::onDeviceAccessTokenUpdated: got access token expireIn = " + mOneIdTokenResponse.expiresIn);
            // The id token, access token and expiry all come from the same response, so they stay
            // consistent with each other.
            applicationInfoObject.oneIdDataObject.setIdToken(mOneIdTokenResponse.idToken);
            applicationInfoObject.oneIdDataObject.setDeviceAccessToken(mOneIdTokenResponse.accessToken);
            applicationInfoObject.oneIdDataObject.setExpiresIn(mOneIdTokenResponse.expiresIn);
        } else {
            ZLogger.d(TAG, "One::ID::onDeviceAccessTokenUpdated: got access token null");
            // Nothing to do here as there is no action needed
        }
    }
}
