/*
 * Runs as a messenger-based service that takes command messages from clients and turns each into
 * either a capture command run on the tunnel executor or a message to the bound LandetoVPNService,
 * then reports back through sendStatus. initialize resets the network repair count, schedules the
 * keep-alive and posture checks and subscribes a NetworkUpdateObserver to network updates; release
 * undoes these and then stops the VPN service. The VPN service is started in the foreground and
 * bound through vpnConnection, whose onServiceConnected stores serviceMessenger and sets bound,
 * which guards every later send to it. Replies from the VPN service reach VpnHandler on the main
 * looper, which updates Application's running and launch flags. The static vpnStopped flag lets
 * onServiceDisconnected tell an expected stop from an unexpected one, and only an unexpected one
 * triggers a restart.
 */
package com.landeto.services.messengerservices;

import app.constants.CaptureAction;
import app.constants.ServiceEvent2;
import app.constants.ServiceEvent;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.ForegroundServiceUtils;
import app.devicemanager.SessionPreferences;

import messenger.MessengerService;

import app.dns.JsonManager;

import android.app.BackgroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.MessengerObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelRouteObject;
import com.landeto.modelobjects.TunnelRouteWrapperObject;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.receivers.PostureCheckReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.tuninterface.TunnelLibraryInterface;

import app.resourceids.StringIds;

import app.device.DeviceInfoRetriever;
import app.network2.NetworkMonitor;
import datasource.DataSource;
import schedulers.SchedulerProvider;
import tunnel.TunnelIntManager;
import tunnel.CaptureCommand;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.HashSet;

/**
 * Relays client commands to the tunnel executor and to the bound LandetoVPNService, then
 * broadcasts a status event back on the what == 3 channel. Most command handlers send their status
 * even when the command did nothing, so clients always get a reply.
 */
public class LandetoService extends MessengerService {
    private static final String TAG = "LandetoService";
    /**
     * Binder-backed messenger to LandetoVPNService, set in onServiceConnected and cleared only on
     * an unexpected disconnect, so it is read only while bound is true.
     */
    private Messenger serviceMessenger = null;
    /**
     * True from onServiceConnected until stopVpnService or an unexpected disconnect clears it.
     */
    private boolean bound;
    private DeviceManager settings;
    private KeepAliveReceiver keepAliveReceiver;
    /**
     * Static so the static VpnHandler can set it when the VPN service reports STOP_COMPLETE;
     * onServiceConnected clears it again.
     */
    private static boolean vpnStopped;

    /**
     * Passed to the VPN service as replyTo at registration, so its replies are handled by
     * VpnHandler on the main thread.
     */
    private final Messenger replyMessenger = new Messenger(new VpnHandler());
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private LandetoService.NetworkUpdateObserver networkObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        ZLogger.d(TAG, "onCreate");
    }

    @Override
    public void initialize() {
        ZLogger.i(TAG, "Service Started.");
        settings = DeviceManager.getInstance();
        settings.setNetworkRepairCount(0);
        keepAliveReceiver = new KeepAliveReceiver(LandetoService.this);
        // keepAliveReceiver and networkObserver are set only here, so release relies on initialize
        // having run first.
        keepAliveReceiver.scheduleKeepAlive();
        // Skips scheduling when PostureCheckReceiver reports a check already running, so a second
        // service run does not queue another.
        if (!PostureCheckReceiver.isRunning()) {
            PostureCheckReceiver.scheduleNextCheck();
        }
        // start the NetworkUpdateObserver class
        networkObserver = new LandetoService.NetworkUpdateObserver();
        // subscribeWith returns the observer itself, which is what lets it be kept in
        // subscriptions and later stopped through stopObserving.
        subscriptions.add(DataSource.getInstance().getNetworkUpdates()
                .observeOn(SchedulerProvider.getScheduler()).subscribeWith(networkObserver));
    }

    @Override
    public void release() {
        ZLogger.i(TAG, "Service Stopped.");
        // stop the keep alive receiver
        keepAliveReceiver.cancelAlarm();
        // stop the posture check receiver
        PostureCheckReceiver.cancelPeriodicCheck();
        // The observer stops its monitor before the subscription is disposed.
        networkObserver.stopObserving();
        subscriptions.dispose();
        // Ends through stopService, which stops a bound VPN service or shuts the tunnel down
        // directly, and then stops this service.
        stopService();
    }

    @Override
    public void handleClientMessage(Message msg) {
        // 3 is the channel carrying MessengerObject payloads
        if (msg.what == 3) {
            ZLogger.i(TAG,
                    "Received message " + ((MessengerObject) msg.obj).getMessageCodeEnum());
            handleCommand(msg);
        }
    }

    /**
     * Dispatches on the code of the MessengerObject payload; msg.obj must be a MessengerObject or
     * the cast throws. Codes with no case here are only logged and get no reply.
     */
    private void handleCommand(Message msg) {
        MessengerObject messengerObject = (MessengerObject) msg.obj;
        ZLogger.d(TAG, " code : " + messengerObject.getMessageCodeEnum().getCode());
        switch (messengerObject.getMessageCodeEnum()) {
            case INIT_VPN:
                initVpn();
                break;
            case START_SERVICE:
                startService();
                break;
            case STOP_SERVICE:
                stopService();
                break;
            case CONFIGURE_ROUTES:
                configureRoutes();
                break;
            case CONFIGURE_ROUTE_FD_RESPONSE:
                onRouteFdResponse(msg);
                break;
            case RESTART_SERVICE:
                restartService();
                break;
            case START_ZPN:
                startZpn();
                break;
            case STOP_ZPN:
                stopZpn();
                break;
            case START_PROXY:
                startProxy();
                break;
            case STOP_PROXY:
                stopProxy();
                break;
            case UPDATE_TUNNEL_CONFIG:
                updateTunnelConfig();
                break;
            case UPDATE_VPN_CONFIG:
                updateVpnConfig();
                break;
            case UPDATE_NAT_ROUTES:
                updateNat64Routes();
                break;
            default:
                ZLogger.d(TAG,"Invalid Message Code");
                break;
        }
    }

    /**
     * Pushes a new configuration only when the native tunnel is flagged as running; the two flags
     * are the inverses of the turned-off settings, so true means that feature is on.
     */
    private void updateTunnelConfig() {
        if (Application.isNativeTunnelRunning()) {
            // Update the tunnel config if it's running
            TunnelConfigurationObject config = TunnelIntManager.buildConfiguration(!settings.isWebsecurityTurnedOff(),!settings.isPrivateAccessTurnedOff());
            CaptureCommand command = new CaptureCommand(CaptureAction.UPDATE_TUNNEL_CONFIG, "", config);
            TunnelIntManager.runOnExecutor(command);
        }

        sendStatus(ServiceEvent.UPDATE_TUNNEL_CONFIG, null);
    }

    /**
     * Asks the bound VPN service to reload its configuration; when unbound, or when the send
     * fails, the request is only logged and the status still goes out.
     */
    private void updateVpnConfig() {
        ZLogger.i(TAG, "updateVPNConfig");
        if (bound) {
            Message msg = Message.obtain(null, ServiceEvent.UPDATE_VPN_CONFIG.getCode(), 0, 0);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
            ZLogger.e(TAG, "unable to updateVPNConfig: " + e.getLocalizedMessage());
                    Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
                }
            } else {
            ZLogger.d(TAG, "not bound service");
        }

        sendStatus(ServiceEvent.UPDATE_VPN_CONFIG, null);
    }

    /**
     * Forwards the incoming message's Bundle unchanged to clients under
     * CONFIGURE_ROUTE_FD_RESPONSE.
     */
    private void onRouteFdResponse(Message msg) {
        ZLogger.i(TAG, "Configure routes fd response");
        sendStatus(ServiceEvent.CONFIGURE_ROUTE_FD_RESPONSE, msg.getData());
    }

    private void configureRoutes() {
        ZLogger.i(TAG, "Configure routes called");
        if (bound) {
            Message msg = Message.obtain(null, ServiceEvent.CONFIGURE_ROUTES.getCode(), 0, 0);
            try {
                // replyTo is this service's own messenger rather than replyMessenger, so any
                // answer is delivered there and not to VpnHandler.
                msg.replyTo = messenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ZLogger.e(TAG, "configureVpnServiceRoutes, remote Exception: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        }

        sendStatus(ServiceEvent.CONFIGURE_ROUTES, null);
    }

    /**
     * The tunnel starts only if isZpnEnabled holds with private access not turned off, or
     * isZiaEnabled holds with web security not turned off or reactivate minutes above zero, and
     * isZiaZpaBothOff is false. Example: isZpnEnabled false, isZiaEnabled true, web security
     * turned off, 15 reactivate minutes, isZiaZpaBothOff false: the second clause is true, so INIT
     * is queued.
     */
    private void initVpn() {
        ZLogger.d(TAG, "initVPN called!");
        try {
            if (!((settings.isZpnEnabled() && !settings.isPrivateAccessTurnedOff()) || (settings.isZiaEnabled() &&
                    (!settings.isWebsecurityTurnedOff() || settings.getReactivateWebsecurityMinutes() > 0)))
                    || SessionPreferences.getInstance().isZiaZpaBothOff()) {
                ZLogger.i(TAG, "Skipping initVPN as both proxy and zpn are turned off!");
                // The skip path clears the pending-start flag and answers START_SERVICE, not
                // INIT_VPN.
                Application.setServiceStartPending(false);
                sendStatus(ServiceEvent.START_SERVICE, null);
            } else {
                String myDeviceId = DeviceInfoRetriever.getInstance().getDeviceObject().getUdid();
                TunnelConfigurationObject config = TunnelIntManager.buildConfiguration(!settings.isWebsecurityTurnedOff(),!settings.isPrivateAccessTurnedOff());
                CaptureCommand command = new CaptureCommand(CaptureAction.INIT, myDeviceId, config);
                TunnelIntManager.runOnExecutor(command);
                ZLogger.d(TAG, "initVPN: setting Application.setNativeTunnelRunning : true");
                // With this flag set, later updateTunnelConfig calls push configuration changes to
                // the tunnel.
                Application.setNativeTunnelRunning(true);
                sendStatus(ServiceEvent.INIT_VPN, null);
            }
        } catch (Exception e) {
            ZLogger.d(TAG, "Exception Occurred in initVPN : " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
    }

    /**
     * While a start is in progress the restart is dropped and clients get START_SERVICE; otherwise
     * the VPN service is stopped with RESTART_SERVICE, which keeps this service alive and ends
     * with STOP_COMPLETE instead of STOP_SERVICE.
     */
    private void restartService() {
        if (Application.isStartInProgress()) {
            ZLogger.d(TAG, "skipping restart, start is in progress.");
            sendStatus(ServiceEvent.START_SERVICE,null);
        } else {
            ZLogger.i(TAG, "restart vpn service called ");
            stopVpnService(ServiceEvent.RESTART_SERVICE);
        }
    }

    /**
     * Wraps the event in a MessengerObject on what == 3 and hands it to broadcast; data is
     * attached as the message Bundle only when given.
     */
    private void sendStatus(ServiceEvent event, Bundle data) {
        Message msg = Message.obtain(null, 3, 0, 0);
        msg.obj = new MessengerObject(event);
        if (data != null) {
            msg.setData(data);
        }
        broadcast(msg);
    }

    /**
     * Sends its status right after handing the command to runOnExecutor, with no check of the
     * outcome; startZpn, stopProxy and stopZpn follow the same pattern.
     */
    private void startProxy() {
        CaptureCommand command = new CaptureCommand(CaptureAction.START_PROXY);
        TunnelIntManager.runOnExecutor(command);
        sendStatus(ServiceEvent.START_PROXY, null);
    }

    /**
     * Only replies when Application reports the VPN service running; otherwise starts
     * LandetoVPNService in the foreground with extra ZTStart = 1 and binds to it.
     */
    private void startService() {
        if (!Application.isVpnServiceRunning()) {
            ZLogger.i(TAG, "Start vpn service called ");
            Intent vpnIntent = new Intent(this, LandetoVPNService.class);
            vpnIntent.putExtra("ZTStart", 1);
            try {
                startForegroundService(vpnIntent);
            } catch (Exception e) {
                ZLogger.d(TAG, "Failed to launch the LandetoVPNService: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
                // On API 31 (S) and later, a start blocked by the platform's foreground or
                // background rules raises a launch-failed notification; other failures are only
                // logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (ForegroundServiceUtils.isForegroundServiceStartNotAllowed(e)
                        || e instanceof BackgroundServiceStartNotAllowedException)) {
                    AppNotificationManager appNotificationManager = new AppNotificationManager(this, ServiceEvent2.ZSASERVICE_LAUNCH_FAILED, getString(StringIds.zsaServiceLaunchFailedMessage));
                    appNotificationManager.buildNotification(StringIds.zsaServiceLaunchFailedTitle);
                    appNotificationManager.handleEvent();
                }
            }
            // Binding is tried even when the foreground start threw; BIND_AUTO_CREATE creates the
            // service for the binding if needed, and bound only turns true later in
            // onServiceConnected.
            if (!bound) {
                Intent intent = new Intent(this, LandetoVPNService.class);
                if (bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE)) {
                    ZLogger.d(TAG, "LandetoVpnService created.");
                }
            } else {
                ZLogger.d(TAG, "starVpnService, already bound and running");
            }
        } else {
            ZLogger.d(TAG, "vpn service already running");
        }
        sendStatus(ServiceEvent.START_SERVICE, null);
    }

    private void startZpn() {
        CaptureCommand command = new CaptureCommand(CaptureAction.START_ZPN);
        TunnelIntManager.runOnExecutor(command);
        sendStatus(ServiceEvent.START_ZPN, null);
    }

    private void stopProxy() {
        CaptureCommand command = new CaptureCommand(CaptureAction.STOP_PROXY);
        TunnelIntManager.runOnExecutor(command);
        sendStatus(ServiceEvent.STOP_PROXY, null);
    }

    /**
     * Bound: sends the event code to the VPN service and unbinds. Unbound: shuts the tunnel down
     * itself and marks the VPN service not running. Clients then get STOP_COMPLETE for a restart
     * or STOP_SERVICE otherwise, and only a plain stop removes the foreground notification and
     * stops this service.
     */
    private void stopVpnService(ServiceEvent event) {
        ZLogger.d(TAG, "stopServiceAndUpdateActivity " + event.getCode());
        if (bound) {
            Message msg = Message.obtain(null, event.getCode(), 0, 0);
            try {
                serviceMessenger.send(msg);
                // IllegalArgumentException is caught because unbindService throws it when the
                // connection is not registered.
                unbindService(vpnConnection);
            } catch (RemoteException | IllegalArgumentException e) {
                ZLogger.e(TAG, "stopVpnService (bounded): " + e.getMessage() + ", Cause: " + e.getCause());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        } else {
            try {
                CaptureCommand command = new CaptureCommand(CaptureAction.SHUTDOWN_TUNNEL);
                TunnelIntManager.runOnExecutor(command);
                // For an unbound, logged-in restart, clients see START_SERVICE here before the
                // STOP_COMPLETE sent below.
                if (SessionPreferences.getInstance().isLogged() && event == ServiceEvent.RESTART_SERVICE) {
                    sendStatus(ServiceEvent.START_SERVICE, null);
                }
            } catch (Exception e) {
                ZLogger.e(TAG, "stopVpnService (un-bounded): " + e.getMessage() + ", Cause: " + e.getCause());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));

            }
            ZLogger.d(TAG, "stopServiceAndUpdateActivity: setting Application.setVpnServiceRunning : false");
            Application.setVpnServiceRunning(false);
        }
        if (event == ServiceEvent.RESTART_SERVICE) {
            sendStatus(ServiceEvent.STOP_COMPLETE, null);
        } else {
            sendStatus(ServiceEvent.STOP_SERVICE, null);
            // stop foreground service and signal onDestroy for LandetoService
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        // Cleared on every path, including a failed send, so later commands skip serviceMessenger
        // until the next connect.
        bound = false;
    }

    private void stopService() {
        ZLogger.i(TAG, "Stop vpn service called ");
            stopVpnService(ServiceEvent.STOP_SERVICE);
    }

    private void stopZpn() {
        CaptureCommand command = new CaptureCommand(CaptureAction.STOP_ZPN);
        TunnelIntManager.runOnExecutor(command);
        sendStatus(ServiceEvent.STOP_ZPN, null);
    }

    /**
     * Static and tied to the main looper, so it holds no reference to the service and acts only
     * through the static vpnStopped and Application's flags; codes other than the three cases are
     * ignored.
     */
    private static class VpnHandler extends Handler {
        public VpnHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceEvent e = ServiceEvent.fromCode(msg.what);
            switch (e) {
                case STOP_COMPLETE:
                    ZLogger.d(TAG, "LandetoVpnService has stopped");
                    // Marks the stop as expected, so the disconnect that follows does not restart
                    // the VPN service.
                    vpnStopped = true;
                    break;
                case VPN_START_COMPLETE:
                    ZLogger.d(TAG, "LandetoVpnService finished start");
                    ZLogger.d(TAG, "VpnHandler.handleMessage: setting Application.setVpnServiceLaunchInProgress : false");
                    Application.setVpnServiceLaunchInProgress(false);
                    ZLogger.d(TAG, "VpnHandler.handleMessage: setting Application.setVpnServiceRunning : true");
                    Application.setVpnServiceRunning(true);
                    break;
                case UPDATE_VPN_CONFIG:
                    ZLogger.d(TAG, "LandetoVpnService has updated with new config");
                    break;
            }
        }
    }

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ZLogger.d(TAG, "LandetoVpnService connected");
            serviceMessenger = new Messenger(service);
            try {
                // CLIENT_REGISTERED carries replyMessenger so the VPN service can answer into
                // VpnHandler.
                Message msg = Message.obtain(null, ServiceEvent.CLIENT_REGISTERED.getCode());
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException re) {
                ZLogger.e(TAG, " error while sending to LandetoVpnService: " + re.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(re));
            }
            // Both flags are set whatever the registration send's outcome; clearing vpnStopped
            // arms the restart for a later unexpected disconnect.
            bound = true;
            vpnStopped = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ZLogger.d(TAG, "LandetoVpnService onServiceDisconnected");
            ZLogger.d(TAG, "onServiceDisconnected: setting Application.setVpnServiceLaunchInProgress : false");
            Application.setVpnServiceLaunchInProgress(false);
            ZLogger.d(TAG, "onServiceDisconnected: setting Application.setVpnServiceRunning : false");
            Application.setVpnServiceRunning(false);
            if (vpnStopped == false) {
                serviceMessenger = null;
                bound = false;
                restartService();
            } else {
                ZLogger.i(TAG, "VpnService is disconnected");
            }
        }
    };

    /**
     * Reads the desired NAT64 routes from the tunnel library as JSON and adds each address/mask
     * pair missing from the stored set. Example: library reports A/96 and B/96, only A/96 stored:
     * B/96 is added, the set saved and updateVpnConfig runs; if both were stored, nothing is saved
     * or sent.
     */
    private void updateNat64Routes() {
        ZLogger.i(TAG, "updateNAT64Routes");
        String nat64Routes = TunnelLibraryInterface.getNAT64Routes();
        TunnelRouteWrapperObject wrapperObject = JsonManager
                .fromJson(nat64Routes,
                        TunnelRouteWrapperObject.class);

        // A null parse result returns early with no status sent.
        if (wrapperObject == null) {
            return;
        }

        // The returned set is changed in place and then passed back to setNat64Routes.
        HashSet<String> currentRoutes = DeviceManager.getInstance().getNat64Routes();

        boolean consolidatedRoutes = false;

        for (TunnelRouteObject routeObject : wrapperObject.desiredRoutes) {
            // Entries are compared as address/mask text, so a route matches only if both parts
            // equal a stored entry exactly.
            String consolidatedRouteItem = routeObject.address +
                    "/" +
                    routeObject.mask;

            if (!currentRoutes.contains(consolidatedRouteItem)) {
                currentRoutes.add(consolidatedRouteItem);
                consolidatedRoutes = true;
            }
        }

        if (consolidatedRoutes) {
            DeviceManager.getInstance().setNat64Routes(currentRoutes);
            updateVpnConfig();
        }
    }

    /**
     * Starts NetworkMonitor when created and restarts it, stop then start, on each network update
     * whatever the Boolean value; completion and errors are ignored.
     */
    private static class NetworkUpdateObserver extends DisposableObserver<Boolean> {
        private NetworkMonitor monitor;

        public NetworkUpdateObserver() {
            monitor = NetworkMonitor.getInstance();
            monitor.startMonitoring();
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(Boolean reset) {
            ZLogger.d(TAG, "NetworkUpdateObserver onNext");
            ZLogger.d(TAG, "NetworkUpdateObserver Reset");
            monitor.stopMonitoring();
            monitor.startMonitoring();
        }

        @Override
        public void onError(Throwable e) {
        }

        /**
         * Stops and cleans up the monitor and drops the reference; release calls it before
         * disposing the subscription.
         */
        public void stopObserving() {
            ZLogger.d(TAG, "NetworkUpdateObserver performCleanUp");
            monitor.stopMonitoring();
            monitor.cleanUp();
            monitor = null;
        }
    }
}
