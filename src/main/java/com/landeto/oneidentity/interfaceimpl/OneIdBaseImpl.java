/*
 * Shared base for the OneId completion handlers. Each instance captures the activity in a weak
 * reference, along with the session, application info and device manager singletons. Subclasses
 * use its helpers to relaunch that activity with result extras, show errors, process entitlements
 * and start the policy fetch. Every handler shares the two static completion flags. Each
 * registration path sets its own flag and calls checkAndFetchPolicy, which acts only once both are
 * true and then resets them.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.appinfo.AppInfoProvider;

import app.constants.ClientType;
import app.constants.DeviceType;
import app.constants.PolicyDownloadType;
import app.constants.ServiceType;

import app.devicemanager.DeviceManager;
import app.devicemanager.OneIdManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;

import app.api.model.RegistrationResponse;

import app.dns.JsonManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceRegistrationContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.UserObject;

import app.resourceids.StringIds;

import java.lang.ref.WeakReference;

public abstract class OneIdBaseImpl {
    protected String TAG = OneIdBaseImpl.class.getSimpleName();
    /**
     * A weak reference does not keep the activity alive while a callback is pending, so any get()
     * may return null.
     */
    protected WeakReference<Activity> activityRef;
    protected SessionPreferences sessionManager;
    protected ApplicationInfoObject applicationInfoObject;
    protected DeviceManager deviceManager;
    /**
     * Static, so every handler instance shares them. They go back to false only inside
     * checkAndFetchPolicy.
     */
    protected static boolean isZIARegistrationComplete = false;
    protected static boolean isZPARegistrationComplete = false;

    public OneIdBaseImpl(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.sessionManager = SessionPreferences.getInstance();
        this.applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
        this.deviceManager = DeviceManager.getInstance();
    }

    protected void callActivity(Bundle extras) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // Relaunches the same activity class with the extras. No intent flags are set
                // here, so delivery follows the activity's declared launch mode.
                Intent intent = new Intent(activity, activity.getClass());
                // If the activity is finishing or destroyed, the extras are dropped and only a log
                // line remains.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                } else {
                    ZLogger.e(TAG, "callActivity: Activity has been finished/destroyed");
                }
            } else {
                ZLogger.e(TAG, "callActivity: activity is null");
            }
        } else {
            ZLogger.e(TAG, "callActivity: ActivityRef is null");
        }
    }

    /**
     * Shown only before login. Once logged in, errors are just logged. A missing or non-numeric
     * errorCode is shown as 0, like the errors that have no code of their own.
     */
    public void showErrorOneId(String errorCode, String errorDesc) {
        ZLogger.d(TAG, "showErrorOneId: " + errorCode + " : " + errorDesc);

        if (!sessionManager.isLogged()) {
            Bundle extras = new Bundle();
            int code;
            try {
                code = Integer.parseInt(errorCode);
            } catch (NumberFormatException ex) {
                code = 0;
            }
            extras.putInt("one_id_show_error", code);
            extras.putString("error_desc", errorDesc);
            callActivity(extras);
        }
    }

    protected void checkAndFetchPolicy() {
        ZLogger.d(TAG, "checkAndFetchPolicy called");
        // With only one flag set, the call is a no-op and the flags stay as they are until the
        // other side calls again.
        if (isZIARegistrationComplete  && isZPARegistrationComplete) {
            // Both flags are reset before anything else, so one completed pair triggers at most
            // one fetch or one success relaunch.
            isZIARegistrationComplete = false;
            isZPARegistrationComplete = false;
            ZLogger.d(TAG, "checkAndFetchPolicy: ZIA/ZDX and ZPA registration completed");
            if (!sessionManager.isOneIdPolicyFetched()) {
                ZLogger.d(TAG, "checkAndFetchPolicy: fetching policy");
                // Marked as fetched before the async request. A later completed pair in the same
                // session therefore relaunches with register_success instead of fetching again.
                sessionManager.setOneIdPolicyFetched(true);
                OneIdManager.getInstance().fetchDevicePolicy(
                        PolicyDownloadType._ALL,
                        true,
                        ServiceType.PROXY,
                        activityRef != null ? activityRef.get(): null

                );
            } else {
                ZLogger.i(TAG, "One::ID::checkAndFetchPolicy: skip fetch device policy. Policy already fetched");
                Bundle extras = new Bundle();
                extras.putBoolean("register_success", true);
                callActivity(extras);
            }
        }
    }

    public void processOneIdFetchEntitlement(String serviceEntitlementsResponse){
        RegistrationResponse registrationResponse = JsonManager.fromJson(serviceEntitlementsResponse, RegistrationResponse.class);
        if (registrationResponse.success) {
            ZLogger.i(TAG, "One::ID::Fetch entitlement success");
            ZLogger.d(TAG, "One::ID::ziaEnabledForUser: " + registrationResponse.ziaEnabled + ", zpaEnabledForUser: " + registrationResponse.zpaEnabled + ", upmEnabledForUser: " + registrationResponse.zdxEnabled);
            applicationInfoObject.companyObject.setZiaEnabledForUser(registrationResponse.ziaEnabled);
            applicationInfoObject.companyObject.setZpaEnabledForUser(registrationResponse.zpaEnabled);
            applicationInfoObject.companyObject.setZdxEnabledForUser(registrationResponse.zdxEnabled);
            // The registration token is stored before the no-entitlement check, so it is kept even
            // when no service is enabled.
            applicationInfoObject.oneIdDataObject.setRegistrationToken(registrationResponse.registrationToken);
            //call device registration.
            if (!registrationResponse.ziaEnabled && !registrationResponse.zpaEnabled && !registrationResponse.zdxEnabled) {
                ZLogger.d(TAG, "One::ID::No entitlement assigned");
                // When no service is enabled, the flow ends with this error and auto-enroll is
                // left as it is, while the failure branch below clears it.
                showErrorOneId("0", Application.getAppContext().getString(StringIds.oneid_no_entitlement));
            } else {
                UserObject userObject = SessionPreferences.getInstance().getUserObject();
                DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
                // Combines the device public key, the session user's email and the device details.
                // The rooted flag goes in as "1" or "0", and the device type code is passed as a
                // string.
                com.landeto.business.requestcontracts.DeviceRegistrationContract deviceRegistrationContract = new com.landeto.business.requestcontracts.DeviceRegistrationContract(applicationInfoObject.oneIdDataObject.getDevicePubKey(), userObject.getEmail(),
                        deviceObject.getUdid(),
                        deviceObject.getHardwareId(),
                        deviceObject.getOwner(),
                        deviceObject.getManufacturer(),
                        deviceObject.getModel(),
                        deviceObject.getOSVersion(),
                        deviceObject.getMacAddress(),
                        deviceObject.getLocale(),
                        NetworkConfigUtil.getInstance().getCarrierName(),
                        Application.getAppVersionName(),
                        deviceObject.isRooted() ? "1" : "0",
                        "",
                        ClientType.LANDETO_APP.getCode(),
                        deviceObject.getDeviceUid(),
                        deviceObject.getDeviceHostname(),
                        applicationInfoObject.companyObject.getCompanyId(),
                        String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode()));
                // Uses the user access token and the registration token stored above. The flow
                // continues in IOneIdDeviceRegistrationCompletionImpl.
                OneIdAuthLibraryInterface.registerDevice(
                        applicationInfoObject.oneIdDataObject.getOneIdCloudHost(),
                        JsonManager.toJson(deviceRegistrationContract),
                        applicationInfoObject.oneIdDataObject.getUserAccessToken(),
                        applicationInfoObject.oneIdDataObject.getRegistrationToken(),
                        new IOneIdDeviceRegistrationCompletionImpl(activityRef != null ? activityRef.get() : null)
                );

            }

        } else {
            ZLogger.e(TAG, "One::ID::Fetch entitlement fail with error = " + registrationResponse.errorCode);
            showErrorOneId(registrationResponse.errorCode, registrationResponse.errorDesc);
            // Auto-enroll is cleared after the error call, whether or not the user is logged in.
            sessionManager.setAutoEnrollInProgress(false);
        }

    }

    public void processOneIdUpdatedEntitlement(String serviceEntitlementsResponse){
        RegistrationResponse registrationResponse = JsonManager.fromJson(serviceEntitlementsResponse, RegistrationResponse.class);

        if (registrationResponse.success) {
            ZLogger.i(TAG, "One::ID::Fetch entitlement success");
            ZLogger.d(TAG, "One::ID::ziaEnabledForUser: " + registrationResponse.ziaEnabled + ", zpaEnabledForUser: " + registrationResponse.zpaEnabled + ", upmEnabledForUser: " + registrationResponse.zdxEnabled);
            applicationInfoObject.companyObject.setZiaEnabledForUser(registrationResponse.ziaEnabled);
            applicationInfoObject.companyObject.setZpaEnabledForUser(registrationResponse.zpaEnabled);
            applicationInfoObject.companyObject.setZdxEnabledForUser(registrationResponse.zdxEnabled);
            applicationInfoObject.oneIdDataObject.setRegistrationToken(registrationResponse.registrationToken);
            // Notify the service that the entitlement was updated.
            Intent intent = new Intent("landeto_service_intent");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(Application.getAppContext().getPackageName());
            intent.putExtra("result", 7);
            intent.putExtra("showDialogue", 0);

            sendBroadcast(intent);
        } else {
            ZLogger.e(TAG, "One::ID::Fetch entitlement fail with error = " + registrationResponse.errorCode+": "+registrationResponse.errorDesc);
        }

    }

    /**
     * Sends through the application context, so the broadcast does not need a live activity.
     */
    protected void sendBroadcast(Intent intent) {
        Application.getAppContext().sendBroadcast(intent);

    }
}
