/*
 * Receives the SAML assertion and routes it one of three ways. If the session requires ZPA
 * registration, it takes the re-register path; otherwise isReauth selects the reauth path;
 * otherwise it takes first-time registration. Each path stores a non-empty assertion on zpnObject.
 * The first two relaunch the activity with their own extras, while the last marks ZPA registration
 * done and tries the shared policy fetch.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.BaseResponse;

import app.dns.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.oneidentity.oneidinterface.IOneIdSAMLAssertionCompletion;

import app.resourceids.StringIds;

public class IOneIdSAMLAssertionCompletionImpl extends OneIdBaseImpl implements IOneIdSAMLAssertionCompletion {
    private String TAG = IOneIdSAMLAssertionCompletionImpl.class.getSimpleName();
    /**
     * Set at construction. The reauth path of IUserAuthencitationCompletionImpl passes true.
     */
    private boolean isReauth;

    public IOneIdSAMLAssertionCompletionImpl(Activity activity, boolean isReauth) {
        super(activity);
        this.isReauth = isReauth;
    }

    private void processOneIdReRegisterSAMLAssertionComplete(String samlAssertion, String error) {
        if (samlAssertion != null && !samlAssertion.isEmpty()) {
            applicationInfoObject.zpnObject.setSamlAssertion(samlAssertion);
            ZLogger.i(TAG, "One::ID::SAML Assertion for ZPA re-register success");

            if (sessionManager.isZpaRegisterRequired()) {
                // Cleared only on success. After a failed assertion the flag stays set, so the
                // next callback takes the re-register path again.
                sessionManager.setZpaRegisterRequired(false);
                ZLogger.i(TAG, "Re-register ZPA SUCCESS");
            }

            Bundle extras = new Bundle();
            extras.putInt("OPTION_TAG", StringIds.zpa_reregister_option);
            // The key name comes from a string resource, not a literal, and 1 is stored under it.
            extras.putInt(Application.getAppContext().getString(StringIds.zpa_reregister_key), 1);

            callActivity(extras);
        } else {
            ZLogger.e(TAG, "One::ID::SAML Assertion fail for ZPA re-register");
        }
    }

    private void processOneIdReauthSAMLAssertionComplete(String samlAssertion, String error) {
        if (samlAssertion != null && !samlAssertion.isEmpty()) {
            applicationInfoObject.zpnObject.setSamlAssertion(samlAssertion);
            ZLogger.i(TAG, "One::ID::SAML Assertion for ZPA reauth success");
            Bundle extras = new Bundle();
            extras.putBoolean("zpa_reauth_success", true);
            callActivity(extras);
        } else {
            ZLogger.e(TAG, "One::ID::SAML Assertion fail");
        }
    }

    @Override
    public void onFetchSAMLAssertionComplete(String samlAssertion, String error) {
        if (sessionManager.isZpaRegisterRequired()) {
            processOneIdReRegisterSAMLAssertionComplete(samlAssertion, error);
        } else if (isReauth) {
            processOneIdReauthSAMLAssertionComplete(samlAssertion, error);
        } else {
            if (samlAssertion != null && !samlAssertion.isEmpty()) {
                applicationInfoObject.zpnObject.setSamlAssertion(samlAssertion);
                // This static flag is shared by all handlers. checkAndFetchPolicy does nothing
                // until isZIARegistrationComplete is also true.
                isZPARegistrationComplete = true;
                checkAndFetchPolicy();
            } else {
                BaseResponse baseResponse;
                // On failure, the error string is parsed only to log its errorCode, and nothing is
                // shown to the user.
                baseResponse = JsonManager.fromJson(error, BaseResponse.class);
                ZLogger.e(TAG, "One::ID::SAML Assertion fail with err " + baseResponse.errorCode);
            }
        }
    }
}
