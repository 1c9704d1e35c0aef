/*
 * Decides whether the VPN tunnel should run and starts it. startVpn either force-restarts the
 * service, or, when no tunnel is up or starting, checks VPN consent. Without consent it may notify
 * the user that the VPN was removed. With consent it either broadcasts a start request to the
 * app's own service-intent receiver, or starts the VPN service directly, guarded by a prompted
 * flag. isVpnStartNeeded reports whether a logged-in session needs a tunnel that is down, and it
 * clears the session and exits when app info is missing.
 */
package app.receiver;

import app.appinfo.AppInfoProvider;

import app.constants.ServiceEvent2;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import app.resourceids.StringIds;

import java.util.List;

public class VpnStartUtil {
    /**
     * Send vpn service start intent
     */
    private static void sendServiceIntent(final Context context) {
        Intent serviceIntent = new Intent("landeto_service_intent");
        // setPackage limits delivery of the broadcast to receivers inside this app.
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.putExtra("result", 5);
        serviceIntent.putExtra("showDialogue", 0);
        ZLogger.d("StartVpnUtil", "start Vpn !");
        context.sendBroadcast(serviceIntent);
    }

    /**
     * Starts the VpnService. If forceRestart is true, it restarts the service.
     */
    public static void startVpn(final Context context, boolean forceRestart) {

        ServiceIntentManager serviceIntentManager = ServiceIntentManager.getInstance();

        // If forceRestart is true restart the VPN service
        if (forceRestart) {
            String request = "startVpn forceRestart ";
            // On the forced path, the prepare result is only logged, and the restart happens
            // either way.
            Intent prepare = VpnService.prepare(context);
            if (prepare != null) {
                request = request + "VpnService.prepare failed   ";
            } else {
                request = request + "VpnService.prepare success";
            }
            ZLogger.d("StartVpnUtil", request);
            serviceIntentManager.restartVpnService();

        } else {

            //do nothing instead if tunnel is already up or tunnel connect is in progress
            if (Application.isTunIfaceUp() || Application.isVpnServiceLaunchInProgress()) {
                return;
            }
    
            // VpnService.prepare returns a non-null Intent when this app does not currently hold
            // VPN consent, and then nothing is started.
            if (VpnService.prepare(context) != null) {
                ZLogger.d("StartVpnUtil", "startVpn VpnService.prepare failed");
                if (DeviceManager.getInstance().isVpnDeleted()) {
                    ZLogger.d("StartVpnUtil", "Sending push notification as vpn is deleted by the user");
    
                    new AppNotificationManager(
                            context,
                            ServiceEvent2.VPN_PREPARE_FAILED,
                            context.getString(StringIds.vpn_prepare_failed)).handleEvent();
                }
                return;
            } else {
                ZLogger.d("StartVpnUtil", "startVpn VpnService.prepare success");
    
                // Consent is present again, so the deleted flag is reset, and a later loss of
                // consent can notify once more.
                DeviceManager.getInstance().setVpnDeleted(false);
                
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                int appTasksCount = appTasks.size();
                ZLogger.d("StartVpnUtil", "appTasksCount: " + appTasksCount + " isServiceIntReceiverRegistered:" + Application.isServiceIntReceiverRegistered());
                // The broadcast path is used only when the app has at least one task and the
                // service-intent receiver is registered to handle it. Otherwise the service is
                // started directly.
                if (appTasksCount > 0 && Application.isServiceIntReceiverRegistered()) {
                    sendServiceIntent(context);
                } else if (!(Application.isVpnStartPrompted()) && !(Application.isVpnServiceLaunching())) {
                    //start vpn service
                    ZLogger.d("StartVpnUtil", "startVpn: setting Application.setVpnStartPrompted : true");
                    // The flag is set before starting, so later calls that reach this point see it
                    // set and take the log branch instead of starting again.
                    Application.setVpnStartPrompted(true);
                    serviceIntentManager.startVpnService();
                }
                else {
                    ZLogger.d("StartVpnUtil", "VPN service launch is in progress");
                }
            }
        }
    }

    public static boolean isVpnStartNeeded(Context context) {
        DeviceManager dm=DeviceManager.getInstance();
        SessionPreferences sp=SessionPreferences.getInstance();
        boolean tunIfaceUp = Application.isTunIfaceUp();
        ZLogger.d("StartVpnUtil", "vpnServiceStartNeeded : tunIfaceUp is " + tunIfaceUp);
        if (AppInfoProvider.getInstance().getApplicationInfoObject() == null || AppInfoProvider.getInstance().getApplicationInfoObject().companyObject == null) {
            String logMsg = "vpnServiceStartNeeded : ";
            if (AppInfoProvider.getInstance().getApplicationInfoObject() == null) {
                logMsg += "ApplicationInfoObject";
            } else {
                logMsg += "CompanyObject";
            }
            logMsg += " is null";
            ZLogger.e("StartVpnUtil", logMsg);
            // After clearing the session, the method falls through and returns false.
            Application.clearSessionAndExit();
        } else {
            if (sp.isLogged()) { // when session/user is logged in
                // This has the same precedence as the screen-on check: (ZPN on and private access
                // not off) or (ZIA on and web security not off or reactivation minutes above
                // zero). Both sides also require the tunnel to be down. This side uses
                // dm.isZiaEnabled, not the company object.
                if (dm.isZpnEnabled() && !(dm.isPrivateAccessTurnedOff()) && !tunIfaceUp ||
                    dm.isZiaEnabled() && (!dm.isWebsecurityTurnedOff() || dm.getReactivateWebsecurityMinutes() > 0) && !tunIfaceUp) {
                    // Returns false while a tunnel connect is already in progress, even if a
                    // tunnel is needed.
                    if (!Application.isVpnServiceLaunchInProgress()) { // skip if tunnel connect is in progress
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
