/*
 * Routes a downloaded device policy to the right consumer depending on login state. Before login,
 * the policy goes to the calling activity in a bundle. For a login started from a notification it
 * goes instead to LoginActivity if that screen is visible, or otherwise is processed in the
 * background through PolicyManager and the auto enroll manager. After login, the policy is
 * broadcast to the service together with the download type given at construction.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.auth.MobileIdpAutoEnrollManager;
import app.auth.PolicyManager;

import app.constants.PolicyDownloadType;
import app.constants.ServiceType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.LoginActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.oneidentity.oneidinterface.IOneIdFetchPolicyCompletion;

public class IOneIdFetchPolicyCompletionImpl extends OneIdBaseImpl implements IOneIdFetchPolicyCompletion {

    private static final String TAG = IOneIdFetchPolicyCompletionImpl.class.getSimpleName();
    private boolean proceedEnrollmentDone;
    /**
     * The download type this fetch was made for. Only the post-login broadcast sends its code; the
     * background path always handles the policy as _ALL.
     */
    private PolicyDownloadType policyDownloadType;
    private ServiceType serviceTypeEnum;

    public IOneIdFetchPolicyCompletionImpl(Activity activity, PolicyDownloadType policyDownloadType, boolean proceedEnrollmentDone, ServiceType serviceTypeEnum) {
        super(activity);
        this.proceedEnrollmentDone = proceedEnrollmentDone;
        this.policyDownloadType = policyDownloadType;
        this.serviceTypeEnum = serviceTypeEnum;
    }

    /**
     * Handles server response to login the user in background.
     * This is different from login in foreground where enrollment is done via login activity.
     * This method is used for login in background.
     *
     * @param response
     */
    private void handleLoginInBackground(String response) {
        ZLogger.d(TAG, "One::ID policy response received");

        MobileIdpAutoEnrollManager autoEnrollmentManager = new MobileIdpAutoEnrollManager(Application.getAppContext());

        // PolicyManager parses the whole policy as _ALL, whatever type this handler was built
        // with, and the ZIA enrolled state is passed in as its first argument.
        ServerResponseObject serverResponceObject = new PolicyManager(sessionManager.isZiaEnrolled(), false).
                handlePolicyResponse(response, PolicyDownloadType._ALL);

        // The ZIA and ZPA registrations are independent checks; a session enrolled in both runs
        // both with the same parsed response.
        if (sessionManager.isZiaEnrolled()) {
            ZLogger.d(TAG, "ZIA is enrolled");
            autoEnrollmentManager.handleZiaDeviceRegistration(serverResponceObject);
        }

        if (sessionManager.isZpaEnrolled()) {
            ZLogger.d(TAG, "ZPA is enrolled");
            autoEnrollmentManager.handleZpaDeviceRegistration(serverResponceObject);
        }
    }


    private void handleLoginInForeground(final String response) {
        ZLogger.d(TAG, "calling Login Activity as it is visible");
        // The Runnable is posted to the main looper, so the activity start runs on the main thread
        // whatever thread delivered the policy.
        Handler handler = new Handler(Application.getAppContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Intent loginIntent = new Intent(Application.getAppContext(), LoginActivity.class);
                loginIntent.putExtra("policy_response", response);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getAppContext().startActivity(loginIntent);
            }
        };
        handler.post(myRunnable);
    }

    /**
     * Fetch Policy and post login is happening here.
     * Sends policy to service to start the login.
     * @param response
     */
    private void handlePolicyFetchPostLogin(String response) {
        Intent serviceIntent = new Intent("landeto_service_intent");
        serviceIntent.setPackage(Application.getAppContext().getPackageName());
        // Result code 10 with showDialogue 0; the service receives the raw policy text together
        // with the numeric download type code.
        serviceIntent.putExtra("result", 10);
        serviceIntent.putExtra("policy_response", response);
        serviceIntent.putExtra("policyDownloadType", policyDownloadType.getCode());
        serviceIntent.putExtra("showDialogue", 0);
        sendBroadcast(serviceIntent);
    }

    @Override
    public void onFetchDevicePolicyCompletion(String policyResponse) {
        // The pending flag is cleared first, on every path, before the response is routed.
        sessionManager.setPolicyFetchPending(false);

        // Login state picks the path: not logged in sends the policy to an activity or to
        // background enrollment, while logged in sends it to the service.
        if (!sessionManager.isLogged()) {
            ZLogger.i(TAG, "onFetchDevicePolicyCompletion: "+serviceTypeEnum);

            //Service: Proceed Login in background from notification.
            if (sessionManager.isLoginFromNotification()) {
                if (sessionManager.isLoginActivityVisible()) {
                    ZLogger.d(TAG, "Login Activity is visible");
                    handleLoginInForeground(policyResponse);
                } else {
                    ZLogger.d(TAG, "Login Activity is not visible");
                    handleLoginInBackground(policyResponse);
                }
            } else {
                //App: hand the policy response to the Activity
                Bundle mBundle = new Bundle();
                mBundle.putString("policy_response", policyResponse);
                callActivity(mBundle);
            }
        } else {
            //this code called on successful login and update the policy values
            //in the applicationInfoObject object
            handlePolicyFetchPostLogin(policyResponse);
        }
    }

    @Override
    public void onFetchDevicePolicyByTokenCompletion(String policyResponse) {
    }
}
