/*
 * Turns a broadcast into one VPN action, chosen from the intent's boolean extras in priority
 * order: skipTunInterfaceStart, then setSearchDomain, then prefixChanged, otherwise a plain start.
 * Only the first and the last branches change the debug logging flag. A null intent does nothing.
 */
package com.landeto.receivers;

import app.devicemanager.ServiceIntentManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

public class VpnInteractionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceIntentManager serviceIntentManager = ServiceIntentManager.getInstance();
        ZLogger.d("VpnInteractionReceiver","VpnInteractionReceiver called!");
        if (intent != null) {
            // Missing extras default to false, so an intent without extras turns debug logs off
            // and starts the VPN.
            boolean skipTunInterfaceStart = intent.getBooleanExtra("skipTunInterfaceStart", false);
            boolean setSearchDomain = intent.getBooleanExtra("setSearchDomain", false);
            boolean prefixChange = intent.getBooleanExtra("prefixChanged",false);

            // Takes priority over the other extras; example: with both this and setSearchDomain
            // set, only the start or restart happens. An active session is restarted, otherwise
            // the VPN is started.
            if (skipTunInterfaceStart) {
                ZLogger.d("VpnInteractionReceiver","skipTunInterfaceStart is true!");
                // Enable debug logs
                Application.setDebugEnabled(true);

                if(Application.isSessionActive()) {
                    serviceIntentManager.restartVpnService();
                } else {
                    serviceIntentManager.startVpnService();
                }
            } else if (setSearchDomain) {
                // Update the VPN tunnel as search domain needs to be set.
                ZLogger.d("VpnInteractionReceiver","setSearchDomain is true. updating VPN config");
                serviceIntentManager.updateVpnConfig();
            } else if (prefixChange) {
                ZLogger.d("VpnInteractionReceiver","prefixChange. Check if VPN config update required.");
                // A prefix change only asks for the NAT64 VPN routes to be updated.
                serviceIntentManager.updateNat64VpnRoutes();
            } else {
                // Disable debug logs
                Application.setDebugEnabled(false);
                serviceIntentManager.startVpnService();
            }
        }
    }
}
