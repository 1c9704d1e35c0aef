/*
 * Handles the result of MA cloud discovery. The JSON response is parsed into a MaCloudsResponse
 * and its contract list is stored on the shared oneIdDataObject. The flow then either continues
 * auto-enroll with the first contract or relaunches the activity so it can show the list. A parse
 * failure, an unsuccessful status or an exception all end in one failure path, which shows an
 * error and clears the auto-enroll flag.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.MaCloudsResponse;

import app.devicemanager.OneIdManager;

import app.dns.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.oneidentity.oneidinterface.IOneIdMADiscoveryCompletion;

import app.resourceids.StringIds;

public class IOneIdMADiscoveryCompletionImpl extends OneIdBaseImpl implements IOneIdMADiscoveryCompletion {
    private String TAG = IOneIdMADiscoveryCompletionImpl.class.getSimpleName();

    public IOneIdMADiscoveryCompletionImpl(Activity activity) {
        super(activity);
    }

    /**
     * Looks up the message through the live activity, and falls back to the application context
     * once the weak reference has been cleared. The code is always "0", so the error extras carry
     * 0.
     */
    private void onOneIDMADiscoveryFailure() {
        String errorDesc = "";
        if (activityRef.get() != null) {
            errorDesc = activityRef.get().getString(StringIds.oneid_ma_discovery_failed);
        } else {
            errorDesc = Application.getAppContext().getString(StringIds.oneid_ma_discovery_failed);
        }
        showErrorOneId("0", errorDesc);
        sessionManager.setAutoEnrollInProgress(false);
    }

    /**
     * Sends only a success flag and no list. The list is already stored on oneIdDataObject before
     * this is called.
     */
    private void passMACloudListToActivity() {
        Bundle extras = new Bundle();
        extras.putBoolean("ma_discovery_success", true);
        callActivity(extras);
    }

    @Override
    public void onOneIdMADiscoveryComplete(String response) {
        ZLogger.d(TAG, "onOneIdMADiscoveryComplete: "+response);

        try {
            MaCloudsResponse maCloudsResponse;
            maCloudsResponse = JsonManager.fromJson(response, MaCloudsResponse.class);
            // Check operation status
            if (maCloudsResponse != null && maCloudsResponse.success) {
                // Collect complete MA cloud contract.
                applicationInfoObject.oneIdDataObject.setMaCloudList(maCloudsResponse.maCloudContract);
                if (sessionManager.isAutoEnrollInProgress()) {
                    ZLogger.i(TAG, "onOneIdMADiscoveryComplete: Auto enroll is in progress, calling getAup");
                    // Auto-enroll takes only the first contract. An empty contract list throws
                    // here, and the catch below reports the failure and clears auto-enroll.
                    sessionManager.setMaHostName(applicationInfoObject.oneIdDataObject.getMaCloudList().get(0).hostname);
                    sessionManager.setOneIdServiceId(applicationInfoObject.oneIdDataObject.getMaCloudList().get(0).serviceId);
                    // The host name and service id are written to the session before fetchAup is
                    // called, so both are set when it runs.
                    OneIdManager.getInstance().fetchAup(null);
                } else {
                    passMACloudListToActivity();
                }
            } else {
                onOneIDMADiscoveryFailure();
            }
        } catch (Exception e) {
            // Any exception from parsing or from the steps above takes the same failure path as an
            // unsuccessful status, so none escapes to the caller.
            ZLogger.i(TAG, e.getMessage());
            onOneIDMADiscoveryFailure();
        }
    }
}
