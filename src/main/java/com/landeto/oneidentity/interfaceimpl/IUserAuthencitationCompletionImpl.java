/*
 * Handles two token callbacks. onExchanceAccessTokenComplete stores the id and device tokens and
 * starts a registration for each enabled service. For a disabled service it sets that service's
 * static completion flag directly, so the policy fetch can still proceed.
 * onUserAccessTokenComplete routes the user access token in order: re-register first, then reauth,
 * then first login. First login stores the user name and email and starts MA cloud discovery. The
 * re-register and reauth paths drop the token if the id token's sub claim does not match the
 * stored user. Each step chains the next async call through a new completion object built on the
 * same activity.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.TokenResponse;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.oneidentity.oneidinterface.IUserAuthencitationCompletion;

import java.util.Objects;

public class IUserAuthencitationCompletionImpl extends OneIdBaseImpl implements IUserAuthencitationCompletion {
    private String TAG = IUserAuthencitationCompletionImpl.class.getSimpleName();
    /**
     * Selects the reauth path in onUserAccessTokenComplete, unless the session's ZPA re-register
     * flag is set.
     */
    private boolean isReauth;
    public IUserAuthencitationCompletionImpl(Activity activity, boolean isReauth) {
        super(activity);
        this.isReauth = isReauth;
    }

    private void afterUserAccessToken() {
        if (sessionManager.isZpaRegisterRequired()) {
            // If the registration token has expired, entitlements are refetched in update mode
            // first. That handler then calls registerWithZpa itself while the re-register flag is
            // still set.
            boolean fetchEntitlementRequired = OneIdAuthLibraryInterface.isTokenExpired(applicationInfoObject.oneIdDataObject.getRegistrationToken());
            if (fetchEntitlementRequired) {
                OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(), true);
            } else {
                OneIdManager.getInstance().registerWithZpa(activityRef.get());
            }
        }
    }

    private void processOneIdReRegisterUserAccessToken(String userAccessTokenResponse) {
        TokenResponse mTokenResponse = JsonManager.fromJson(userAccessTokenResponse, TokenResponse.class);

        if(mTokenResponse.success){
            String loginName = OneIdManager.getInstance().extractToken(mTokenResponse.idToken, "sub");
            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: " + loginName);
            // Objects.equals treats two nulls as equal and one null as a mismatch. On a mismatch,
            // nothing from the token is stored.
            if (!Objects.equals(sessionManager.getUserObject().getLoginName(), loginName)) {
                ZLogger.e(TAG, "One::ID::Inconsistency in user credentials is detected.");
                return;
            }
            applicationInfoObject.oneIdDataObject.setExpiresIn(mTokenResponse.expiresIn);
            applicationInfoObject.oneIdDataObject.setUserAccessToken(mTokenResponse.accessToken);
            ZLogger.i(TAG, "One::ID::ZPA re-register Fetch user Access Token done.");
            afterUserAccessToken();
        } else {
            ZLogger.i(TAG, "One::ID::ZPA reauth Fetch user Access Token fail.");
        }
    }

    private void processOneIdReauthUserAccessToken(String userAccessTokenResponse) {
        TokenResponse mTokenResponse = JsonManager.fromJson(userAccessTokenResponse, TokenResponse.class);

        if(mTokenResponse.success){
            String loginName = OneIdManager.getInstance().extractToken(mTokenResponse.idToken, "sub");
            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: " + loginName);
            // This path compares the sub claim with the stored email, whereas the re-register path
            // compares it with the login name.
            if (!Objects.equals(sessionManager.getUserObject().getEmail(), loginName)) {
                ZLogger.e(TAG, "One::ID::Inconsistency in user credentials is detected.");
                return;
            }
            applicationInfoObject.oneIdDataObject.setExpiresIn(mTokenResponse.expiresIn);
            applicationInfoObject.oneIdDataObject.setUserAccessToken(mTokenResponse.accessToken);
            ZLogger.i(TAG, "One::ID::ZPA reauth Fetch user Access Token done.");
            // Passes true, so the SAML result goes to the reauth branch unless the re-register
            // flag has been set by then.
            OneIdAuthLibraryInterface.fetchSAMLAsssertion(applicationInfoObject.oneIdDataObject.getOneIdCloudHost(),
                    applicationInfoObject.oneIdDataObject.getDeviceAccessToken(),
                    applicationInfoObject.oneIdDataObject.getUserAccessToken(),
                    new IOneIdSAMLAssertionCompletionImpl(activityRef.get(), true));
        } else {
            ZLogger.e(TAG, "One::ID::ZPA reauth Fetch user Access Token fail.");
        }
    }

    private void processOneIdUserAccessToken(String userAccessTokenResponse) {
        TokenResponse mTokenResponse = JsonManager.fromJson(userAccessTokenResponse, TokenResponse.class);
        if (mTokenResponse.success) {
            String loginName = OneIdManager.getInstance().extractToken(mTokenResponse.idToken, "sub");
            ZLogger.i(TAG, "One::ID::extract ID token completed. LoginName: "+loginName);
            if(!loginName.isEmpty()) {
                // For example, a sub of name@domain gives the name "name" and keeps the whole
                // string as the email. A sub with no @ becomes both the name and the email.
                String[] nameArray = loginName.split("@");
                sessionManager.setUserNameAndEmail(nameArray[0], loginName);
            } else {
                ZLogger.e(TAG, "One::ID::Username is empty in ID token");
            }

            applicationInfoObject.oneIdDataObject.setExpiresIn(mTokenResponse.expiresIn);
            applicationInfoObject.oneIdDataObject.setUserAccessToken(mTokenResponse.accessToken);
            ZLogger.i(TAG, "One::ID::Fetch user Access Token done.");

            // Uses the access token straight from the response. The new handler wraps the
            // activity, or null, in its own weak reference.
            OneIdAuthLibraryInterface.discoverOneIdMACloud(applicationInfoObject.oneIdDataObject.getOneIdCloudHost(), mTokenResponse.accessToken, new IOneIdMADiscoveryCompletionImpl(activityRef!= null ? activityRef.get() : null));

        } else {
            ZLogger.e(TAG, "One::ID::Fetch user Access Token fail.");
            sessionManager.setAutoEnrollInProgress(false);
            // Auto-enroll is cleared even when showErrorOneId shows nothing because the user is
            // logged in.
            showErrorOneId(mTokenResponse.errorCode, mTokenResponse.errorDesc);
        }

    }

    @Override
    public void onExchanceAccessTokenComplete(String exchangeAccessTokenResponse) {
        TokenResponse mTokenResponse = JsonManager.fromJson(exchangeAccessTokenResponse, TokenResponse.class);
        if (mTokenResponse.success) {
            ZLogger.i(TAG, "One::ID::Exchange User access token success");
            applicationInfoObject.oneIdDataObject.setIdToken(mTokenResponse.idToken);
            applicationInfoObject.oneIdDataObject.setDeviceAccessToken(mTokenResponse.accessToken);
            applicationInfoObject.oneIdDataObject.setExpiresIn(mTokenResponse.expiresIn);

            // Reads the per-user flags that processOneIdFetchEntitlement stores on companyObject.
            boolean isZiaEnabled = applicationInfoObject.companyObject.isZiaEnabledForUser();
            boolean isZdxEnabled = applicationInfoObject.companyObject.isZdxEnabledForUser();
            boolean isZpaEnabled = applicationInfoObject.companyObject.isZpaEnabledForUser();

            // ZIA and ZDX share the single registerWithZIA call, so either flag is enough to start
            // it. When neither is enabled, the ZIA flag is set directly so checkAndFetchPolicy
            // does not wait on it.
            if (isZiaEnabled || isZdxEnabled) {
                OneIdAuthLibraryInterface.registerWithZIA(
                        applicationInfoObject.oneIdDataObject.getOneIdCloudHost(),
                        applicationInfoObject.oneIdDataObject.getIdToken(),
                        applicationInfoObject.oneIdDataObject.getDeviceAccessToken(),
                        applicationInfoObject.oneIdDataObject.getRegistrationToken(),
                        new IOneIdDeviceRegistrationCompletionImpl(activityRef.get()));
            } else {
                ZLogger.d(TAG, "ZIA and ZDX both are not enabled, setting isZIARegistrationComplete to true");
                isZIARegistrationComplete = true;
            }

            if (isZpaEnabled) {
                OneIdManager.getInstance().registerWithZpa(activityRef.get());
            } else {
                ZLogger.d(TAG, "ZPA is not enabled, setting isZPARegistrationComplete to true");
                isZPARegistrationComplete = true;
            }
        } else {
            // Failure is only logged. Neither completion flag changes and no error is shown.
            ZLogger.d(TAG, "One::ID::Exchange User access token failed: "+mTokenResponse.errorCode);
        }
    }

    @Override
    public void onUserAccessTokenComplete(String userAccessTokenResponse) {
        // The session flag is checked before isReauth, so it overrides the choice made in the
        // constructor.
        if (sessionManager.isZpaRegisterRequired()) {
            processOneIdReRegisterUserAccessToken(userAccessTokenResponse);
        } else if (isReauth) {
            processOneIdReauthUserAccessToken(userAccessTokenResponse);
        } else {
            processOneIdUserAccessToken(userAccessTokenResponse);
        }
    }
}
