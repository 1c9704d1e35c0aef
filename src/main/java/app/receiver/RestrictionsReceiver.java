/*
 * Copies the app's managed configuration (admin-set restrictions) into DeviceManager settings.
 * Constructing the receiver registers it for restriction-change broadcasts and applies the
 * configuration once right away, and each later broadcast reapplies the whole set. Keys come from
 * the restriction entries declared in the manifest. Each value comes from the admin bundle, or
 * from the entry's manifest default when the bundle lacks the key. Some keys have side effects: a
 * changed external device ID can log the user out, and a rooted device that is not allowed logs
 * out, shows a toast and stops the pass.
 */
package app.receiver;

import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.widget.Toast;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import app.resourceids.StringIds;

import java.util.List;
import java.util.Objects;

public class RestrictionsReceiver extends BroadcastReceiver{
    private static final String TAG = "RestrictionsReceiver";

    /**
     * Registration is made on the given context, so unregister must be called with that same
     * context. Applying right away picks up configuration that was already set before any change
     * broadcast arrives.
     */
    public RestrictionsReceiver(Context context){
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        applyManagedConfig(context);
    }
    /**
     * A key present in the bundle always wins, even if its stored value is null or not a String,
     * in which case Bundle.getString yields null. Only when the key is absent is the manifest
     * default from getSelectedString used. For example, a bundle without "cloudName" gives that
     * entry's manifest default.
     */
    private String getManagedValue(RestrictionEntry managedConfigEntry, Bundle appRestrictions, String key)
    {
        String res = null;
        if(appRestrictions != null && appRestrictions.containsKey(key)) {
            res = appRestrictions.getString(key);
        }
        else {
            res = managedConfigEntry.getSelectedString();
        }

        return res;
    }

    @SuppressLint({"NewApi", "LongLogTag"})
    private void applyManagedConfig(Context context) {
        DeviceManager dm = DeviceManager.getInstance();
        // The system service is taken from the application instance, not from the context passed
        // in.
        RestrictionsManager restrictionsManager = (RestrictionsManager) Application.getInstance().getSystemService(Context.RESTRICTIONS_SERVICE);

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        // Iteration follows the manifest list, so a key set by the admin but not declared in the
        // manifest is never read.
        List<RestrictionEntry> manifestRestrictions = restrictionsManager.getManifestRestrictions(Application.getInstance().getPackageName());
        String managedConfigValue;
        if(manifestRestrictions != null){
            // The order of entries matters, because the rooted-device case returns early and skips
            // every entry after it in this pass.
            for(RestrictionEntry managedConfigEntry : manifestRestrictions){
                String entryKey = managedConfigEntry.getKey();
                switch(entryKey) {
                    case "userName":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "userName");
                        ZLogger.d(TAG, "Managed configuration userName: " + managedConfigValue);
                        // An empty or missing userName keeps any username already stored, and the
                        // break skips setUserName. Only when nothing is stored is "" written.
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){

                            String userNameProvidedInZCC = dm.getUserName();
                            if(userNameProvidedInZCC != null) {
                                ZLogger.d(TAG, "username already provided in managed configuration");
                                break;
                            }else{
                                ZLogger.e(TAG, "MangedConfig : userName not provided");
                                managedConfigValue = "";
                            }
                        }
                        dm.setUserName(managedConfigValue);
                        break;
                    case "autoEnrollWithMDM":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "autoEnrollWithMDM");
                        // A missing or empty value gives 0, and a non-numeric value gives 0. A
                        // numeric value is trimmed first, so " 2 " parses to 2.
                        int managedConfigValueInt = -1;
                        if(managedConfigValue != null && !managedConfigValue.isEmpty()){
                            managedConfigValue = managedConfigValue.trim();
                            ZLogger.e(TAG, "MangedConfig : autoEnroll : " + managedConfigValue);
                            try {
                                managedConfigValueInt = Integer.parseInt(managedConfigValue);
                            } catch(NumberFormatException ignore) {
                                managedConfigValueInt = 0;
                            }
                        } else {
                            ZLogger.e(TAG, "MangedConfig : autoEnroll not provided");
                            managedConfigValueInt = 0;
                        }

                        ZLogger.d(TAG, "Managed configuration autoEnroll: "+managedConfigValue+" and integer "+managedConfigValueInt);
                        // While a session is logged in, the stored auto-enroll setting is left
                        // untouched.
                        if(SessionPreferences.getInstance().isLogged()){ //User is already logged-In
                            ZLogger.d(TAG, "User is already logged in: " + dm.getUserName());
                            break;
                        }
                        else{
                            ZLogger.i(TAG, "deviceManager.getManagedConfigEnrollAutomatically: " + dm.getAutoEnrollment());
                        }
                        //Auto-enroll is 2, then auto-enroll only once
                        if(managedConfigValueInt == 2){//Enable auto-enroll only once
                            if(dm.getAutoEnrollment() == 2){
                                ZLogger.i(TAG, "Auto-enroll only once");
                                //disable auto-enroll
                                dm.setAutoEnrollment(-1);
                            }else if(dm.getAutoEnrollment() == -1){ //if auto-enroll is disabled, then do not enable auto-enroll only-once
                                break;
                            }
                            else{
                                dm.setAutoEnrollment(managedConfigValueInt);
                            }
                        }
                        else if(managedConfigValueInt > 2){
                            managedConfigValueInt = 0;
                            dm.setAutoEnrollment(managedConfigValueInt);
                        }
                        else{
                            dm.setAutoEnrollment(managedConfigValueInt);
                        }
                        break;
                    case "cloudName":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "cloudName");
                        // Unlike userName, an empty cloudName overwrites any previous value with
                        // "".
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){
                            ZLogger.e(TAG, "MangedConfig : cloudName not provided");
                            managedConfigValue = "";
                        }else {
                            ZLogger.d(TAG, "Managed configuration cloudName: " + managedConfigValue);
                        }
                        dm.setCloudName(managedConfigValue);
                        break;
                    case "userDomain":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "userDomain");
                        ZLogger.d(TAG,"Managed configuration userDomain: "+managedConfigValue);
                        // An empty or missing domain is stored as "", clearing any earlier value.
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){
                            ZLogger.e(TAG, "MangedConfig : userDomain not provided");
                            managedConfigValue = "";
                        }
                        dm.setUserDomain(managedConfigValue);
                        break;
                    case "customDNS":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "customDNS");
                        ZLogger.d(TAG,"Managed configuration custom dns: "+managedConfigValue);
                        // As with the domain, a missing custom DNS value is written as "" rather
                        // than kept.
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){
                            ZLogger.e(TAG, "MangedConfig : customDns not provided");
                            managedConfigValue = "";
                        }
                        dm.setCustomDns(managedConfigValue);
                        break;
                    case "deviceToken":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "deviceToken");
                        // A missing token is stored as "", and the token itself is not logged,
                        // only whether it was provided.
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){
                            ZLogger.e(TAG, "MangedConfig : deviceToken not provided");
                            managedConfigValue = "";
                        }else {
                            ZLogger.d(TAG,"Managed configuration deviceToken provided");
                        }
                        dm.setDeviceToken(managedConfigValue);
                        break;
                    case "externalDeviceId":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "externalDeviceId");
                        if(managedConfigValue == null || managedConfigValue.isEmpty()){
                            ZLogger.e(TAG, "ManagedConfig : externalDeviceId not provided");
                            managedConfigValue = "";
                        }else {
                            ZLogger.d(TAG, "ManagedConfig : externalDeviceId provided");
                            // Logout if the user device UDID changes.
                            if (SessionPreferences.getInstance().isLogged()
                                    && Application.isAutoEnrollEnabled()
                                    && !Objects.equals(dm.getExternalDeviceId(), managedConfigValue)) {
                                DeviceManager.getInstance().logOut(context);
                            }
                        }
                        dm.setExternalDeviceId(managedConfigValue);
                        break;
                    case "allowRunningOnRootedDevice":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "allowRunningOnRootedDevice");
                        // Only null defaults to "0". An empty string also ends up false, because
                        // only "1" enables the setting, so "true" disables it too.
                        if(managedConfigValue == null){
                            ZLogger.e(TAG, "ManagedConfig : allowRunningOnRootedDevice not provided, default to false(0)");
                            managedConfigValue = "0";
                        }
                        ZLogger.d(TAG, "ManagedConfig : allowRunningOnRootedDevice : " + managedConfigValue);
                        dm.setAllowRunningOnRootedDevice(managedConfigValue.equalsIgnoreCase("1"));
                        // When the device is rooted and this is not allowed, the user is logged
                        // out if logged in, a toast is shown, and the method returns without
                        // applying the remaining entries.
                        if (DeviceInfoRetriever.isRooted() && !dm.isAllowRunningOnRootedDevice()) {
                            ZLogger.i(TAG, "ZCC is NOT allowed to run on a rooted device");
                            if (SessionPreferences.getInstance().isLogged()) {
                                ZLogger.i(TAG, "user is logged in. Logout user first before exit");
                                DeviceManager.getInstance().logOut(context);
                            }else {
                                ZLogger.e(TAG, "user is NOT logged in. ");
                            }
                            Toast.makeText(context,
                                    StringIds.rooted_device_not_allowed,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        else{
                            ZLogger.i(TAG, "Is ZCC allowed to run on a rooted device: " + dm.isAllowRunningOnRootedDevice());
                            ZLogger.i(TAG, "Is device rooted: " + DeviceInfoRetriever.isRooted());
                        }
                        break;
                    case "allowRunningOnEmulator":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "allowRunningOnEmulator");
                        if(managedConfigValue == null){
                            ZLogger.e(TAG, "ManagedConfig : allowRunningOnEmulator not provided");
                            managedConfigValue = "0";
                        }
                        ZLogger.d(TAG, "ManagedConfig : allowRunningOnEmulator : " + managedConfigValue);
                        // Same rule as the rooted setting: only "1" allows the emulator, and any
                        // other value or a missing one disallows it.
                        dm.setAllowRunningOnEmulator(managedConfigValue.equalsIgnoreCase("1"));
                        break;
                    case "enableFips":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "enableFips");
                        if(managedConfigValue == null){
                            /* default to 0 */
                            ZLogger.e(TAG, "MangedConfig : enableFips not provided");
                            managedConfigValue = "0";
                        }
                        // Stored as an int: 1 for "1" and 0 for anything else.
                        dm.setEnableFips((managedConfigValue.equalsIgnoreCase("1")) ? 1 : 0);
                        break;
                    case "Ownership":
                        managedConfigValue = getManagedValue(managedConfigEntry, appRestrictions, "Ownership");
                        // Only null becomes "". An empty or other string is stored as given.
                        if(managedConfigValue == null){
                            /* default to blank */
                            ZLogger.e(TAG, "MangedConfig : ownership not provided");
                            managedConfigValue = "";
                        }
                        dm.setOwnership(managedConfigValue);
                        break;
                    default:
                        // Declared keys not listed here are ignored.
                        ZLogger.d(TAG, "No Matching UseCase of Managed Config");
                        break;
                }
            }
        }
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not registered on that context.
     */
    public void unregister(Context context){
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each change broadcast reruns the full pass, including its logout and rooted-device
        // checks.
        applyManagedConfig(context);
    }
}
