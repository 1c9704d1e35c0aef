/*
 * Handles the keep alive response of a logged-in one id device. It compares the posture, policy,
 * company config and entitlement versions in the response with those held in companyObject, and
 * starts at most one policy download or entitlement fetch. It also updates the log fetch settings
 * and OTP hashes. The result goes to the VPN service as a broadcast, or, when the service is not
 * running, KeepAliveReceiver is asked for a policy update. A failed response with the
 * device-not-registered error unregisters the device. An empty response string is ignored
 * entirely, with no broadcast.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.AppConfigResponse;

import app.constants.ServerErrorCode;
import app.constants.PolicyDownloadType;
import app.constants.ServiceType;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.UserObject;
import com.landeto.oneidentity.oneidinterface.IOneIdKeepAliveCompletion;
import com.landeto.receivers.KeepAliveReceiver;

import app.appinfo.AppInfoProvider;

public class IOneIdKeepAliveCompletionImpl extends OneIdBaseImpl implements IOneIdKeepAliveCompletion {

    private static final String TAG = IOneIdKeepAliveCompletionImpl.class.getSimpleName();

    public IOneIdKeepAliveCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onKeepAliveCompletion(String response) {
        if (!response.isEmpty()) {
            ZLogger.i(TAG, "One::ID::Keep Alive Response received");
            AppConfigResponse appConfigResponse;
            // showDialogue becomes true only when this pass starts a policy download or an
            // entitlement fetch, and it is sent as 1 or 0.
            boolean showDialogue = false;

            ZLogger.v(TAG, "Keep alive response: "+response);
            ZLogger.printLengthyLog(response, response.length());
            appConfigResponse = JsonManager.fromJson(response, AppConfigResponse.class);

            if (appConfigResponse.success) {
                ZLogger.i(TAG, "One::ID::Keep Alive success");
                PolicyDownloadType policyDownloadType = PolicyDownloadType.NONE;

                boolean isPostureChanged = applicationInfoObject.companyObject.getPostureVersion() !=
                        appConfigResponse.postureVersion;
                boolean isEntitlementChanged = applicationInfoObject.companyObject.getEntitlementVersion() !=
                        appConfigResponse.entitlementVersion;
                // A stored entitlement version of 0 is treated as never fetched, so a mismatch
                // then does not trigger an entitlement fetch.
                boolean isEntitlementNeverFetched = applicationInfoObject.companyObject.getEntitlementVersion() == 0;

                // On every successful keep alive the log fetch timestamp is taken from the server,
                // and the called flag and URL are reset.
                deviceManager.setLogFetchTimestamp(appConfigResponse.logFetchTs);
                deviceManager.setLogFetchCalled(false);
                deviceManager.setLogFetchUrl("");

                if (isPostureChanged) {
                    ZLogger.e(TAG, "One::ID::Posture version mismatch. Posture Version: old [" +
                            AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.getPostureVersion() + "], new ["
                            + appConfigResponse.postureVersion + "]");
                    policyDownloadType = PolicyDownloadType.POSTURE;
                    // The new posture version is stored right away, so the next keep alive will
                    // not report the same mismatch.
                    AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.setPostureVersion(appConfigResponse.postureVersion);
                }

                // Combine policy and company config mismatches into a single download type.
                if (policyDownloadType != PolicyDownloadType._ALL) {
                    // Example: posture changed (POSTURE) plus a differing policy version gives
                    // _ALL. Only the company config version differing gives COMPANY. Policy and
                    // company both differing gives POLICY, then _ALL. Policy and company config
                    // versions are not updated here.
                    if (applicationInfoObject.companyObject.getPolicyVersion() != appConfigResponse.policyVersion) {
                        policyDownloadType = policyDownloadType == PolicyDownloadType.NONE
                                ? PolicyDownloadType.POLICY : PolicyDownloadType._ALL;
                    }

                    if (AppInfoProvider.getInstance().getApplicationInfoObject().companyObject.getCompanyConfigVersion() != appConfigResponse.companyConfigVersion) {
                        policyDownloadType = policyDownloadType == PolicyDownloadType.NONE
                                ? PolicyDownloadType.COMPANY : PolicyDownloadType._ALL;
                    }
                }

                // Any policy download takes priority over an entitlement fetch, so one pass never
                // starts both.
                if (policyDownloadType != PolicyDownloadType.NONE) {
                    OneIdManager.getInstance().fetchDevicePolicy(policyDownloadType, false,
                         ServiceType.ALL, activityRef.get());
                    showDialogue = true;
                } else {
                    // Example: stored entitlement version 3 and server 4 starts a fetch. Stored 0
                    // and server 4 skips it, and the store below then records 4.
                    if (isEntitlementChanged && !isEntitlementNeverFetched) {
                        ZLogger.i(TAG, "One::ID::Entitlement version mismatch. Entitlement Version: " +
                                "old [" + applicationInfoObject.companyObject.getEntitlementVersion() + "], new ["
                                + appConfigResponse.entitlementVersion + "]");
                        OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(), true);
                        showDialogue = true;
                    }
                    ZLogger.i(TAG, "One::ID::Skipping sending config download request.");
                    if (!appConfigResponse.companySize.isEmpty()) {
                    }
                }

                // Stored only on passes that did not download policy, so entitlements skipped in
                // favour of policy are fetched later. The next keep alive compares against this value.
                if (policyDownloadType == PolicyDownloadType.NONE) {
                    applicationInfoObject.companyObject.setEntitlementVersion(appConfigResponse.entitlementVersion);
                }
                // OTP hashes are refreshed on each successful response, whatever was downloaded.
                Application.updateOtpHashes(appConfigResponse.deviceOtpSha256Array);

                // When the VPN service runs it gets result code 8 with success true; otherwise
                // KeepAliveReceiver is asked for a policy update with the session user and the
                // company object.
                if (Application.isVpnServiceRunning()) {
                    Intent serviceIntent = new Intent("landeto_service_intent");
                    serviceIntent.setPackage(Application.getAppContext().getPackageName());
                    serviceIntent.putExtra("result", 8);
                    serviceIntent.putExtra("success", true);
                    serviceIntent.putExtra("showDialogue", (showDialogue ? 1 : 0));
                    sendBroadcast(serviceIntent);
                } else {
                    UserObject mUserObject = sessionManager.getUserObject();
                    new KeepAliveReceiver(Application.getAppContext()).requestPolicyUpdate(mUserObject,
                            applicationInfoObject.companyObject);
                }
            } else {
                ZLogger.d(TAG, "Failed getting KeepAlive. Response: " + response);
                // Only the device-not-registered error leads to action here. The
                // posture-results-missing error is just logged, and both cases still reach the
                // failure broadcast.
                if (appConfigResponse.error == ServerErrorCode.DEVICE_NOT_REGISTERED.getCode()) {
                    ZLogger.e(TAG, "Device not registered, unregistering device");
                    OneIdManager.getInstance().unregisterDevice(activityRef.get());
                }
                else if (appConfigResponse.error == ServerErrorCode.DEVICE_POSTURE_RESULT_MISSING.getCode()) {
                    ZLogger.e(TAG, "One::ID::Received posture results missing error.");
                }
                // The failure broadcast also uses result code 8, with success false and
                // showDialogue 0, since nothing was started.
                Intent serviceIntent = new Intent("landeto_service_intent");
                serviceIntent.setPackage(Application.getAppContext().getPackageName());
                serviceIntent.putExtra("result", 8);
                serviceIntent.putExtra("success", false);
                serviceIntent.putExtra("showDialogue", (showDialogue ? 1 : 0));
                sendBroadcast(serviceIntent);
            }
        }
    }
}
