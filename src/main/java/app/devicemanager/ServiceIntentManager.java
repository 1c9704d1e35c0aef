/*
 * Keeps one shared manager that binds to a background messenger service, sends it request codes
 * and reacts to its replies. Public request methods record the action in messageCode and send it
 * at once if the client is registered. When the service later reports CLIENT_REGISTERED or
 * STOP_COMPLETE, dispatchNextMessage resends whatever is pending. Replies arrive on a main-looper
 * handler, which routes them to handleServiceResponse. Some replies end in a broadcast intent to
 * the app's own package, whose status is 0, 1, 2 or 3. A restart takes two steps: RESTART_SERVICE
 * is sent, and its STOP_COMPLETE reply leads back into startVpnService.
 */
package app.devicemanager;

import app.appinfo.AppInfoProvider;

import app.constants.ServiceEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.MessengerObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.services.messengerservices.LandetoService;

import app.resourceids.StringIds;

import app.util.ExceptionFormatter;

/**
 * Connects to LandetoService through a MessengerConnection and drives it with request codes.
 * messageCode remembers the last request so it can be replayed once the service reports
 * CLIENT_REGISTERED.
 */
public class ServiceIntentManager {

    /**
     * Created lazily by getInstance and cleared by resetServices; it is read and written under the
     * class lock.
     */
    private static ServiceIntentManager instance = null;
    /**
     * The pending action. NONE means nothing is pending. dispatchNextMessage reads it, and the
     * STOP_COMPLETE branch reads it to tell a restart from a plain stop.
     */
    private ServiceEvent messageCode = ServiceEvent.NONE;
    /**
     * Set only by the CLIENT_REGISTERED and CLIENT_UNREGISTERED replies and cleared by
     * resetServices. Direct sends are gated on it.
     */
    private boolean clientRegistered;
    /**
     * Stays null until initService runs while the session is logged in, and resetServices sets it
     * back to null.
     */
    private MessengerConnection messenger;
    private final SessionPreferences session;
    private final DeviceManager settings = DeviceManager.getInstance();

    /**
     * Bound to the main looper, so handleServiceResponse and the state changes it makes run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uses the same what value that sendMessage puts on outgoing messages. Messages
                // with any other what value are ignored.
                case 3:
                    MessengerObject messageObject = (MessengerObject) msg.obj;
                    ZLogger.d("ZServiceIntManager", " message found : " + messageObject.getMessageCodeEnum());
                    handleServiceResponse(messageObject);
                    break;
            }
        }
    };

    /**
     * Registration starts false. initService connects only when the session is logged in, so a
     * manager built while logged out has a null messenger until a later initService.
     */
    public ServiceIntentManager(final Context context) {
        clientRegistered = false;
        session = SessionPreferences.getInstance();
        initService();
    }

    /**
     * START_SERVICE and RESTART_SERVICE go back through startVpn and restartVpn so that their
     * checks run again. The other listed codes are sent as they are. NONE, and any code without a
     * case here, sends nothing.
     */
    private void dispatchNextMessage() {
        switch (messageCode) {
            case START_SERVICE:
                startVpn();
                break;
            case STOP_SERVICE:
                sendMessage(new MessengerObject(ServiceEvent.STOP_SERVICE));
                break;
            case RESTART_SERVICE:
                restartVpn();
                break;
            case UPDATE_TUNNEL_CONFIG:
                sendMessage(new MessengerObject(ServiceEvent.UPDATE_TUNNEL_CONFIG));
                break;
            case CONFIGURE_ROUTES:
                sendMessage(new MessengerObject(ServiceEvent.CONFIGURE_ROUTES));
                break;
            case START_ZPN:
                sendMessage(new MessengerObject(ServiceEvent.START_ZPN));
                break;
            case STOP_ZPN:
                sendMessage(new MessengerObject(ServiceEvent.STOP_ZPN));
                break;
            case START_PROXY:
                sendMessage(new MessengerObject(ServiceEvent.START_PROXY));
                break;
            case STOP_PROXY:
                sendMessage(new MessengerObject(ServiceEvent.STOP_PROXY));
                break;
        }
    }

    private void handleServiceResponse(final MessengerObject messageObject) {
        ZLogger.d("ZServiceIntManager", "Received response from Landeto Service");
        ZLogger.d("ZServiceIntManager", "code :  " + messageObject.getMessageCodeEnum().getCode());

        switch (messageObject.getMessageCodeEnum()) {
            case CLIENT_REGISTERED:
                clientRegistered = true;
                // Registration has just finished, so the action requested before the connection
                // existed is resent now.
                dispatchNextMessage();
                break;
            case CLIENT_UNREGISTERED:
                clientRegistered = false;
                break;

            // The service asks for a start, and startVpnService reruns the enablement checks
            // before anything is sent.
            case INIT_VPN:
                startVpnService();
                break;

            case STOP_COMPLETE:
                // Second step of a restart: the service has stopped, so start again. With any
                // other pending code, that code is replayed.
                if (messageCode == ServiceEvent.RESTART_SERVICE) {
                    startVpnService();
                } else {
                    dispatchNextMessage();
                }
                break;
            case STOP_SERVICE:
                // The connection is stopped before the status 2 broadcast is sent.
                messenger.stop();
                broadcastResult(2);
                break;
            case RESTART_SERVICE:
                broadcastResult(3);
                break;
            case UPDATE_TUNNEL_CONFIG:
                broadcastResult(1);
                break;
            // Any reply not listed above clears Application's ZPN flag. It broadcasts status 0
            // only when isZdxEnabled is false.
            default:
                ZLogger.d("ZServiceIntManager", "actionOnLandetoServiceResponse: setting Application.setVpnServiceLaunchInProgress : false action: default");
                Application.setZpnEnabled(false);
                if (!Application.isZdxEnabled()) broadcastResult(0);
        }
    }

    /**
     * When Application.isZpnEnabled() is true, nothing is sent: the pending action is cleared and
     * status 0 is broadcast. Otherwise RESTART_SERVICE becomes pending, so the STOP_COMPLETE reply
     * restarts the service.
     */
    private void restartVpn() {
        ZLogger.d("ZServiceIntManager", "Restart VPN..");
        if (Application.isZpnEnabled()) {
            ZLogger.d("ZServiceIntManager", "skipping restart, start is in progress.");
            messageCode = ServiceEvent.NONE;
            broadcastResult(0);
        } else {
            messageCode = ServiceEvent.RESTART_SERVICE;
            Application.setDebugEnabled(false);
            ZLogger.d("ZServiceIntManager", "Restart VPN..");
            sendMessage(new MessengerObject(messageCode));
        }
    }

    /**
     * The tun-interface state is read once, at entry. If the tunnel is running, auto-enrollment is
     * 1 and the interface is down, START_SERVICE is sent. If the interface is up, the pending
     * action is cleared and status 0 is broadcast. If the tunnel is not running, INIT_VPN is sent;
     * the service's INIT_VPN reply then calls startVpnService.
     */
    private void startVpn() {
        boolean tunInterfaceRunning = Application.isTunInterfaceRunning();
        ZLogger.d("ZServiceIntManager", "Start VPN");
        messageCode = ServiceEvent.START_SERVICE;
        if (Application.isTunnelRunning()) {
            if ((settings.getAutoEnrollment() == 1) || Application.isTunnelRequiredForZpa() || Application.isTunnelRequiredForZia()) {
                if (!tunInterfaceRunning) {
                    ZLogger.d("ZServiceIntManager", "native tunnel not running, starting VPN service!");
                    sendMessage(new MessengerObject(messageCode));
                } else {
                    ZLogger.d("ZServiceIntManager", "VpnService already running");
                    messageCode = ServiceEvent.NONE;
                    broadcastResult(0);
                }
            } else {
                ZLogger.d("ZServiceIntManager", "Skipping starting VPN service as both ZPA and ZIA are not required");
                messageCode = ServiceEvent.NONE;
                broadcastResult(0);
            }
        } else {
            ZLogger.d("ZServiceIntManager", "Init VPN");
            if (!tunInterfaceRunning) {
                sendMessage(new MessengerObject(ServiceEvent.INIT_VPN));
            } else {
                ZLogger.d("ZServiceIntManager", "Already vpn start is in progress");
            }
        }
    }

    /**
     * The first call builds the manager, whose constructor connects. Each later call made while
     * unregistered retries the connection through startLandetoService.
     */
    public static synchronized ServiceIntentManager getInstance() {
        if (instance == null)
            instance = new ServiceIntentManager(Application.getAppContext());
        else if (!instance.clientRegistered) {
            instance.startLandetoService();
        }
        return instance;
    }

    /**
     * Does nothing when the session is not logged in, and then messenger may stay null.
     */
    private void initService() {
        if (session.isLogged()) {
            // A new connection starts itself; an existing one is reused and started again.
            if (messenger == null)
                messenger =
                        new MessengerConnection(Application.getAppContext(), LandetoService.class, handler);
            else
                messenger.start();
            // The enrolled flag is cleared whenever a connection is created or restarted.
            Application.setEnrolled(false);
        } else {
            ZLogger.d("ZServiceIntManager", "reInitSvcMgr return as user is not logged in");
        }
    }

    /**
     * The request travels in Message.obj, with what set to 3 and both args set to 0. A
     * RemoteException is only logged, so that send is lost, while messageCode keeps its value.
     */
    private void sendMessage(MessengerObject messageObject) {
        Message msg;
        try {
            ZLogger.d("ZServiceIntManager", "sending " + messageObject.getMessageCodeEnum() + " to service ");
            msg = Message.obtain(null, 3, 0, 0);
            msg.obj = messageObject;
            messenger.sendMessage(msg);
        } catch (RemoteException ex) {
            ZLogger.e("ZServiceIntManager", "Remote exception while sendMessageToLandetoService: " + ex.getMessage());
            Log.e("ZServiceIntManager", "Exception: " + ExceptionFormatter.format(ex));
        }
    }

    /**
     * setPackage limits delivery to this app. The ServiceInfoObject carries three flags, each the
     * inverse of a "turned off" setting, and showDialogue is always -1 here.
     */
    private void broadcastResult(int status) {
        Intent intent = new Intent("landeto_service_intent");
        intent.setPackage(Application.getAppContext().getPackageName());
        intent.putExtra(Application.getAppContext().getString(StringIds.service_info),
                new ServiceInfoObject("", !settings.isWebsecurityTurnedOff(), !settings.isPrivateAccessTurnedOff(), !settings.isZdxTurnedOff()));
        intent.putExtra("result", status);
        intent.putExtra("showDialogue", -1);
        ZLogger.d("ZServiceIntManager", "Sending result to calling context !");
        Application.getAppContext().sendBroadcast(intent);
    }

    /**
     * When there is no application info, this returns without doing anything.
     */
    public void restartVpnService() {
        ZLogger.d("ZServiceIntManager", "Restart VPN");
        if (AppInfoProvider.getInstance().getApplicationInfo() == null) {
            ZLogger.d("ZServiceIntManager", "restartVpnService skipped as ApplicationInfoObject is null.");
            return;
        }
        CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        // Proceeds when ZPN or ZIA is enabled and not turned off, the company has the proxy
        // disabled, a reactivation delay is set, or always-on VPN is on. Otherwise it stops.
        // startVpnService and startLandetoService use the same test.
        if (((settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()) || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff()) || !companyObject.isProxyEnabled())
                || (settings.getReactivateWebsecurityMinutes() != 0) ||
                (settings.isAlwaysOnVpn())) {
            // With a live registration, the restart is requested directly.
            if (clientRegistered) {
                ZLogger.d("ZServiceIntManager", "registered client, going to restart");
                restartVpn();
            } else {
                ZLogger.d("ZServiceIntManager", "restartVpnService, not registered client");
                // If the interface is up while the ZPN flag is false, a restart is queued;
                // otherwise a start is queued. initService then connects, and CLIENT_REGISTERED
                // replays the queued action.
                if (Application.isTunInterfaceRunning() && !Application.isZpnEnabled())
                    messageCode = ServiceEvent.RESTART_SERVICE;
                else
                    messageCode = ServiceEvent.START_SERVICE;
                initService();
            }
        } else {
            ZLogger.d("ZServiceIntManager", "Both ZIA & ZPN are turned off, instead of restarting, going to stop");
            stopVpnService();
        }
    }

    /**
     * The pending code is set even when unregistered, so START_PROXY is replayed once registration
     * completes.
     */
    public void startProxy() {
        ZLogger.d("ZServiceIntManager", "Start Proxy");
        messageCode = ServiceEvent.START_PROXY;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        } else {
            ZLogger.d("ZServiceIntManager", "startProxy, not registered client");
        }
    }

    public void startVpnService() {

        ZLogger.d("ZServiceIntManager", "startVpnService : messageCodeEnum is : " + messageCode);
        if (AppInfoProvider.getInstance().getApplicationInfo() == null) {
            ZLogger.d("ZServiceIntManager", "startVpnService skipped as ApplicationInfoObject is null.");
            return;
        }
        CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        if (((settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()) || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff()) || !companyObject.isProxyEnabled())
                || (settings.getReactivateWebsecurityMinutes() != 0)  ||
                (settings.isAlwaysOnVpn())) {
            // The start is skipped when the interface is up or the ZPN flag is set. A pending
            // RESTART_SERVICE bypasses this skip, which lets the STOP_COMPLETE step restart an
            // interface that is still up.
            if (messageCode != ServiceEvent.RESTART_SERVICE && (Application.isTunInterfaceRunning() || Application.isZpnEnabled())) {
                ZLogger.i("ZServiceIntManager", "startVpnService: skipping it as tun interface is already up");
                ZLogger.d("ZServiceIntManager", "startVpnService: setting Application.setVpnStartPrompted : false");
                Application.setEnrolled(false);
            } else {
                // A pending restart is replaced by START_SERVICE, so a later STOP_COMPLETE replays
                // startVpn instead of restarting again.
                messageCode = ServiceEvent.START_SERVICE;
                if (clientRegistered) {
                    ZLogger.d("ZServiceIntManager", "startVpnService : starting");
                    startVpn();
                } else {
                    ZLogger.d("ZServiceIntManager", "startVpnService : client is not registered, init");
                    initService();
                }
            }
        } else {
            ZLogger.d("ZServiceIntManager", "startVpnService skipped due to both ZIA & ZPN are turned off. ");
            Application.setEnrolled(false);
        }
    }

    /**
     * The pending START_ZPN is sent now if registered; otherwise dispatchNextMessage sends it
     * after registration.
     */
    public void startZpa() {
        ZLogger.d("ZServiceIntManager", "Start ZPA");
        messageCode = ServiceEvent.START_ZPN;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        }
    }

    /**
     * Uses the same enablement test as startVpnService. It acts only when logged in and
     * unregistered: an existing connection is started again, and a missing one is created through
     * initService.
     */
    public void startLandetoService() {
        if (AppInfoProvider.getInstance().getApplicationInfo() == null) {
            ZLogger.d("ZServiceIntManager", "startLandetoService skipped as ApplicationInfoObject is null.");
            return;
        }
        CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;
        if (((settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()) || (settings.isZiaEnabled() && !settings.isWebsecurityTurnedOff()) || !companyObject.isProxyEnabled())
                || (settings.getReactivateWebsecurityMinutes() != 0)  ||
                (settings.isAlwaysOnVpn())) {
            if (session.isLogged() && !clientRegistered) {
                if (messenger != null) {
                    ZLogger.d("ZServiceIntManager", "Client not registered with service, Starting Messenger Service...");
                    messenger.start();
                } else {
                    initService();
                }
            } else {
                ZLogger.d("ZServiceIntManager", "startLandetoService skipped. isLoggedIn: " + session.isLogged() + " clientRegisteredWithService:" + clientRegistered);
            }

        } else {
            ZLogger.d("ZServiceIntManager", "startLandetoService skipped due to both ZIA & ZPN are turned off. ");
        }
    }

    /**
     * STOP_PROXY is kept pending, so it is replayed after registration if it cannot be sent now.
     */
    public void stopProxy() {
        ZLogger.d("ZServiceIntManager", "Stop Proxy");
        messageCode = ServiceEvent.STOP_PROXY;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        }
    }

    /**
     * STOP_SERVICE stays pending while unregistered, so registration replays it. The service's
     * STOP_SERVICE reply stops the connection and broadcasts status 2.
     */
    public void stopVpnService() {
        ZLogger.d("ZServiceIntManager", "Stop VPN");
        messageCode = ServiceEvent.STOP_SERVICE;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        } else {
            ZLogger.d("ZServiceIntManager", "stopVpnService, not registered client");
        }
    }

    /**
     * STOP_ZPN follows the same send-now-or-replay pattern as the other request methods.
     */
    public void stopZpa() {
        ZLogger.d("ZServiceIntManager", "Stop ZPA");
        messageCode = ServiceEvent.STOP_ZPN;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        }
    }

    /**
     * Changes neither clientRegistered nor messageCode; only the connection is stopped.
     */
    public void stopMessengerService() {
        if (clientRegistered) {
            ZLogger.d("ZServiceIntManager", "Client registered with service, Stopping Messenger Service...");
            messenger.stop();
        } else {
            ZLogger.d("ZServiceIntManager", "Client not registered with service, Skipping Messenger Service Stop!");
        }
    }

    /**
     * After deregistration: stops the VPN service, then the connection to LandetoService.
     */
    public void stopServices() {
        ZLogger.d("ZServiceIntManager", "Stop services");
        // The stop request goes out first, because it needs the connection that
        // stopMessengerService then closes.
        stopVpnService();
        stopMessengerService();
    }

    /**
     * Forgets the connection and any pending request, so the next getInstance starts afresh.
     */
    public void resetServices() {
        ZLogger.d("ZServiceIntManager", "Reset services");
        messageCode = ServiceEvent.NONE;
        clientRegistered = false;
        if (messenger != null) {
            messenger.stop();
        }
        messenger = null;
        // Uses the same class lock as getInstance. The field is cleared only if it still refers to
        // this manager, so a stale manager cannot clear a newer one.
        synchronized (ServiceIntentManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * UPDATE_NAT_ROUTES has no case in dispatchNextMessage, so it is sent only when the client is
     * already registered.
     */
    public void updateNat64VpnRoutes() {
        ZLogger.d("ZServiceIntManager", "updateNAT64VpnRoutes");
        messageCode = ServiceEvent.UPDATE_NAT_ROUTES;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        } else {
            ZLogger.d("ZServiceIntManager", "updateNAT64VpnRoutes, not registered client");
        }
    }

    /**
     * UPDATE_TUNNEL_CONFIG is replayed on registration, and the service's reply broadcasts status
     * 1.
     */
    public void updateTunnelConfig() {
        ZLogger.d("ZServiceIntManager", "Update Config");
        messageCode = ServiceEvent.UPDATE_TUNNEL_CONFIG;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        }
    }

    /**
     * UPDATE_VPN_CONFIG has no case in dispatchNextMessage, so it is sent only when the client is
     * already registered.
     */
    public void updateVpnConfig() {
        ZLogger.d("ZServiceIntManager", "updateVPNConfig");
        messageCode = ServiceEvent.UPDATE_VPN_CONFIG;
        if (clientRegistered) {
            sendMessage(new MessengerObject(messageCode));
        } else {
            ZLogger.d("ZServiceIntManager", "updateVPNConfig, not registered client");
        }
    }
}
