package com.landeto.receivers;

import app.devicemanager.ServiceIntentManager;

import app.receiver.VpnStartUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Vpn State Receiver
 * 
 * This class extends the android.content.BroadcastReceiver and offers helpers to disable
 * or enable the VPN
 * 
 */
public class VpnStateReceiver extends BroadcastReceiver {

    /**
     * Set on every broadcast by onReceive and otherwise never read here, so it is only non-null
     * after the first broadcast.
     */
    protected ServiceIntentManager vpnStatus;

    /**
     * Disables the Tunnel Configuration
     * 
     * <p>
     * This function disables the Tunnel configuration 
     * 
     * @param context
     *        Application's context passed as an argument to this function
     */
    protected void disable(Context context) {
        // Same effect as setEnabled(context, false).
        VpnStartUtil.startVpn(context, false);
    }

    /**
     * Enables or Disables the Tunnel Configuration
     *
     * <p>
     * This function disables or enables the Tunnel configuration based on the provided parameter
     *
     * @param context
     *        Application's context passed as an argument to this function
     *
     * @param enable
     *        Parameter to represent whether the Tunnel Configuration has to be enabled or disabled
     */
    protected void setEnabled(Context context, boolean enable) {
        VpnStartUtil.startVpn(context, enable);
    }

    /**
     * This is an override method
     *
     * <p>
     * This function is called by the system whenever a broadcast receiver component (BroadcastReceiver) 
     * receives an incoming intent broadcast
     * This function gets an instance of the ServiceIntentManager
     *
     * @param context
     *        Application's context passed as an argument to this function
     *
     * @param intent
     *        This parameter contains the intent that created this component instance
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only caches the shared instance. No VPN state changes here; subclasses decide when to
        // call disable or setEnabled.
        vpnStatus = ServiceIntentManager.getInstance();
    }
}
