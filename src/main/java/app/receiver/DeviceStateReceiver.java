/*
 * Reacts to screen-on, unlock and device-idle broadcasts. On screen-on or unlock with a logged-in
 * session, it starts the VPN when private access or web security is active, and it restarts ZDX if
 * ZDX was stopped for idle mode. Without a session, it runs auto-enrollment when that is enabled.
 * When the device enters idle mode, ZDX is stopped and DeviceManager records this, and the
 * screen-on path later reads that flag back.
 */
package app.receiver;

import app.appinfo.AppInfoProvider;

import app.auth.MobileIdpAutoEnrollManager;

import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import app.zdx.ZdxWorkManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;

/**
 *  This is used to handle change in device intent.
 */
public class DeviceStateReceiver extends BroadcastReceiver {

    private static final String TAG = "Q3.b";

    /**
     * Each call builds a new receiver and keeps no reference to it, so a second call would deliver
     * every event twice and nothing here can unregister it.
     */
    public static void register() {
        ZLogger.d(TAG,"register");
        DeviceStateReceiver deviceStateReceiver = new DeviceStateReceiver();
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction(Intent.ACTION_USER_PRESENT);
        deviceFilter.addAction(Intent.ACTION_SCREEN_ON);
        deviceFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Application.getInstance().registerReceiver(deviceStateReceiver, deviceFilter, Context.RECEIVER_EXPORTED);
        } else {
            Application.getInstance().registerReceiver(deviceStateReceiver, deviceFilter);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is dereferenced without a null check, so a non-null intent is assumed.
        ZLogger.d(TAG, "action: " + intent.getAction());
        DeviceManager dm = DeviceManager.getInstance();
        //Check if user is present and logged in
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            if (SessionPreferences.getInstance().isLogged()) {
                ZLogger.d(TAG,"onReceive session logged in");
                CompanyObject companyObj = AppInfoProvider.getInstance().getApplicationInfoObject().companyObject;
                // Since && binds tighter than ||, the VPN starts when ZPN is enabled and private
                // access is not off, or when ZIA is enabled for the user and web security is
                // either not off or has reactivation minutes above zero. For example, web security
                // turned off with 15 reactivation minutes still starts it.
                if (dm.isZpnEnabled() && !(dm.isPrivateAccessTurnedOff()) ||
                        companyObj.isZiaEnabledForUser() && (!dm.isWebsecurityTurnedOff() || dm.getReactivateWebsecurityMinutes() > 0)) {
                    ZLogger.d(TAG, "onReceive: startVpn");
                    VpnStartUtil.startVpn(context, false);
                }

                //Start zdx if screen ON and if zdx was stopped due to "idle mode".
                if (!Application.isZdxSuspended() && dm.isZdxEnabled() && !dm.isZdxTurnedOff() && dm.isDeviceInIdleMode()) {
                    ZLogger.d(TAG, "Device idle mode changed starting ZDX");
                    ZdxWorkManager.startZdx();
                }
            }
            else if (Application.isAutoEnrollEnabled()) {
                ZLogger.i(TAG, "Starting Auto-enrollment");
                MobileIdpAutoEnrollManager mobileIdpAutoEnrollManager = new MobileIdpAutoEnrollManager(context);
                mobileIdpAutoEnrollManager.execute();
            }
        }
        else if (!Application.isZdxSuspended() && PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
            //Stop zdx radio measurements if device enters "Idle mode"
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The idle broadcast fires both on entering and on leaving idle, so isDeviceIdleMode
            // limits the stop to entering.
            if (pm.isDeviceIdleMode() && dm.isZdxEnabled() && !dm.isZdxTurnedOff()) {
                ZLogger.d(TAG, "Device idle mode changed stopping ZDX");
                ZdxWorkManager.stopZdx(true);
                //Remember that ZDX was stopped because of idle mode
                DeviceManager.getInstance().setDeviceInIdleMode(true);
            }
        }
    }
}
