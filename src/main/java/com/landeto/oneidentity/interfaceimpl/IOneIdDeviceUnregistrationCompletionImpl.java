/*
 * Handles the results of unregistering the device from one id and then from ZIA and ZPA. A
 * successful device unregistration starts the ZIA and ZPA unregistrations for whichever of the two
 * the session shows as enrolled. Each of those completions clears its own enrolled flag on
 * success. After every callback the private sendBroadcast is tried, but it sends only once both
 * flags are false, so the broadcast follows whichever unregistration clears the last flag. The ZPA
 * completion can also restart the VPN service when the constructor asked for it.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.api.model.BaseResponse;

import app.devicemanager.OneIdManager;
import app.devicemanager.ServiceIntentManager;

import app.dns.JsonManager;

import android.app.Activity;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.oneidentity.oneidinterface.IOneIdDeviceUnregistrationCompletion;

public class IOneIdDeviceUnregistrationCompletionImpl extends OneIdBaseImpl implements IOneIdDeviceUnregistrationCompletion {

    private String TAG = IOneIdDeviceUnregistrationCompletionImpl.class.getSimpleName();
    /**
     * Set from the constructor and read only by the ZPA unregistration callback.
     */
    private boolean restartService;

    public IOneIdDeviceUnregistrationCompletionImpl(Activity activity, boolean serviceShouldBeRestarted) {
        super(activity);
        restartService = serviceShouldBeRestarted;
    }

    /**
     * Overloads the inherited sendBroadcast(Intent). It sends result code 9 only when neither ZIA
     * nor ZPA is still enrolled, and otherwise does nothing.
     */
    private void sendBroadcast() {
        if (!sessionManager.isZiaEnrolled() && !sessionManager.isZpaEnrolled()) {
            ZLogger.d(TAG, "sendBroadcast");
            Intent serviceIntent = new Intent("landeto_service_intent");
            serviceIntent.setPackage(Application.getAppContext().getPackageName());
            serviceIntent.putExtra("result", 9);
            serviceIntent.putExtra("showDialogue", 0);
            sendBroadcast(serviceIntent);
        }
    }

    @Override
    public void onOneIdDeviceUnregistrationCompletion(String deviceUnregistrationResponse) {
        BaseResponse baseResponse = JsonManager.fromJson(deviceUnregistrationResponse, BaseResponse.class);

        if (baseResponse.success) {
            ZLogger.i(TAG, "One::ID::Unregister Device success");
            if (sessionManager.isZiaEnrolled()) {
                ZLogger.d(TAG, "One::ID::unregisterWithZIA start.");
                OneIdManager.getInstance().unregisterWithZia(activityRef.get());
            }

            if (sessionManager.isZpaEnrolled()) {
                ZLogger.d(TAG, "One::ID::unregisterWithZPA start.");
                OneIdManager.getInstance().unregisterWithZpa(activityRef.get(), false);
            }
        } else {
            ZLogger.e(TAG, " One::ID::Unregister Device failed with error : " + baseResponse.errorCode);
        }

        // Called even after a failure. If either enrolled flag is still set, the call sends
        // nothing and the broadcast is left to the ZIA or ZPA completion.
        sendBroadcast();
    }

    @Override
    public void onOneIdDeviceUnregistrationZIACompletion(String ziaUnregistrationResponse) {
        final BaseResponse mBaseResponse = JsonManager.fromJson(ziaUnregistrationResponse, BaseResponse.class);
        if (mBaseResponse.success) {
            ZLogger.d(TAG, "One::ID::Unregistration ZIA complete.");
            sessionManager.setZiaEnrolled(false);
        } else {
            ZLogger.e(TAG, "One::ID::Unregistration ZIA fail.");
        }
        // A failed ZIA unregistration leaves the flag set, so this call then sends nothing.
        sendBroadcast();
    }

    @Override
    public void onOneIdDeviceUnregistrationZPACompletion(String zpaUnregistrationResponse) {
        final BaseResponse mBaseResponse = JsonManager.fromJson(zpaUnregistrationResponse, BaseResponse.class);

        if (mBaseResponse.success) {
            ZLogger.d(TAG, "One::ID::Unregistration ZPA complete.");
            sessionManager.setZpaEnrolled(false);
        } else {
            ZLogger.e(TAG, "One::ID::Unregistration ZPA fail: " + mBaseResponse.errorCode + ": " + mBaseResponse.errorDesc);
        }
        sendBroadcast();
        // The restart runs after the broadcast attempt and whether or not the ZPA unregistration
        // succeeded.
        if (restartService) {
            ServiceIntentManager.getInstance().restartVpnService();
        }
    }
}
