/*
 * Handles the service entitlements response in one of two modes chosen at construction. The update
 * mode refreshes entitlements and then registers with ZPA if the session still requires it. The
 * first-fetch mode goes on to device registration. Exceptions are logged and swallowed.
 */
package com.landeto.oneidentity.interfaceimpl;

import app.devicemanager.OneIdManager;

import android.app.Activity;

import com.landeto.Logger.ZLogger;
import com.landeto.oneidentity.oneidinterface.IOneIdServiceEntitlementsCompletion;

public class IOneIdServiceEntitlementsCompletionImpl extends OneIdBaseImpl implements IOneIdServiceEntitlementsCompletion {
    private String TAG = IOneIdServiceEntitlementsCompletionImpl.class.getSimpleName();

    private boolean updatedEntitlement;

    public IOneIdServiceEntitlementsCompletionImpl(Activity activity, boolean updatedEntitlement){
        super(activity);
        this.updatedEntitlement = updatedEntitlement;
    }

    @Override
    public void onOneIdServiceEntitlementsComplete(String response) {
        try {
            if(updatedEntitlement){
                processOneIdUpdatedEntitlement(response);
                // Checked after processing, whether or not the update succeeded.
                if(sessionManager.isZpaRegisterRequired()){
                    OneIdManager.getInstance().registerWithZpa(activityRef.get());
                }
            } else {
                processOneIdFetchEntitlement(response);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "One::ID::Fetch Entitlement Exception: " + e.getMessage());
        }
    }
}
