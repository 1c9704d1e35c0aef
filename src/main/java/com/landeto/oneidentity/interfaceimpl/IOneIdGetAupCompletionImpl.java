/*
 * Handles the AUP lookup result of the one id login. On success it stores the cloud name, the AUP
 * settings, the posture profiles and several company values. It then either asks the activity to
 * show the AUP or moves on to fetching service entitlements. A failed response, or any exception
 * while handling it, clears the login-in-progress flag.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.AupResponse;

import app.contracts.DevicePosture;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.oneidentity.oneidinterface.IOneIdGetAupCompletion;

import java.util.ArrayList;
import java.util.List;

/**
 * One Id support to fetch the aup
 */
public class IOneIdGetAupCompletionImpl extends OneIdBaseImpl implements IOneIdGetAupCompletion {

    private static final String TAG = IOneIdGetAupCompletionImpl.class.getSimpleName();

    public IOneIdGetAupCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdGetAupComplete(String aupResponse) {
        try {
            AupResponse mAupResponse = JsonManager.fromJson(aupResponse, AupResponse.class);

            if (mAupResponse.success) {
                if (mAupResponse.aupEnabled) {
                    ZLogger.i(TAG, "One::ID::AUP was enabled.");
                } else {
                    ZLogger.i(TAG, "One::ID::AUP is not enabled.");
                }
                ZLogger.d(TAG, "ZIA cloud name: " + mAupResponse.ziaCloudName);
                // The cloud name is saved to the session before the later steps, so it stays set
                // even if a later step throws.
                sessionManager.setCloudName(mAupResponse.ziaCloudName);
                AupObject aupObject = new AupObject(mAupResponse.aupEnabled, mAupResponse.aupType
                        , mAupResponse.aup_days, mAupResponse.enablePKCE, mAupResponse.aupData
                        , mAupResponse.companyId);

                // The inherited object is created here if absent, so the assignments below always
                // have a target.
                if (applicationInfoObject == null) {
                    applicationInfoObject = new ApplicationInfoObject();
                }

                applicationInfoObject.aupObject = aupObject;

                List<String> postureProfiles = mAupResponse.devicePosture;
                //Posture.
                List<DevicePosture> dps = new ArrayList<>();

                // Each posture profile arrives as a JSON string and is parsed on its own. A null
                // list throws here and ends in the catch, which clears the login flag.
                for (String pp : postureProfiles) {
                    DevicePosture devicePosture = JsonManager.fromJson(pp, DevicePosture.class);
                    dps.add(devicePosture);
                }
                // Application.buildPostureProfiles turns the parsed postures into tunnel posture
                // profile objects, replacing any earlier set.
                applicationInfoObject.postureProfileTunnelObjects =
                        Application.buildPostureProfiles(dps);

                applicationInfoObject.companyObject.setAupEnabled(mAupResponse.aupEnabled);
                applicationInfoObject.companyObject.setCompanyId(mAupResponse.companyId);
                applicationInfoObject.companyObject.setPostureVersion(mAupResponse.postureVersion);
                applicationInfoObject.companyObject.setWbcUserAgentSuffix(mAupResponse.wbcUserAgentSuffix);

                // With AUP enabled the flow waits for the activity to display it; no entitlement
                // fetch starts from here.
                if (applicationInfoObject.companyObject.isAupEnabled()) {
                    //aup is enabled in company, call back to activity to show the aup.
                    Bundle aupBundle = new Bundle();
                    aupBundle.putBoolean("call_aup_activity", true);
                    callActivity(aupBundle);
                } else {
                    // if it is proceedlogin sent by notification
                    if (sessionManager.isLoginFromNotification()) {
                        OneIdManager.getInstance().fetchServiceEntitlements(null, false);
                    } else {
                        OneIdManager.getInstance().fetchServiceEntitlements(activityRef.get(), false);
                    }
                }
            } else {
                sessionManager.setOneIdLoginInProgress(false);
            }
        } catch (Exception e) {
            sessionManager.setOneIdLoginInProgress(false);
            // Only the exception message is logged, at info level.
            ZLogger.i(TAG, e.getMessage());
        }
    }
}
