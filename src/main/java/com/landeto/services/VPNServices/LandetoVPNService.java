/*
 * Runs the device VPN as an Android VpnService that builds a tun interface from tunnel settings,
 * hands its descriptor to a native capture engine and tears it down again. On an in-app start,
 * onStartCommand sends the native INIT command and calls startVpn. startVpn then calls
 * setUpAndStartVpn, which calls establishTunnel; that method fills a VpnService.Builder with
 * addresses, excluded apps, DNS, search domains, routes and route exclusions before calling
 * establish. Bound clients talk to the service through a Messenger: they register a reply
 * Messenger, request stop, restart or config updates, and get VPN_START_COMPLETE,
 * UPDATE_VPN_CONFIG or STOP_COMPLETE back. State is shared through Application flags (launch in
 * progress, running, native tunnel running, tunnel fd), the static mainHandler that posts
 * connected and disconnected notifications, and serviceMessageCode, which onDestroy reads to avoid
 * a second disconnect.
 */
package com.landeto.services.VPNServices;

import app.constants.CaptureAction;
import app.constants.ServiceEvent2;
import app.constants.ServiceEvent;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;

import app.dns.CommonUtilities;
import app.dns.JsonManager;
import app.dns.MessagingPackageFinder;

import app.resourceids.StringIds;

import tunnel.CaptureCommand;
import tunnel.TunnelIntManager;

import routes.RouteConverter;
import routes.RouteHelper;

import app.appinfo.AppInfoProvider;

import app.util.ExceptionFormatter;

import android.annotation.SuppressLint;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelInfoObject;
import com.landeto.modelobjects.TunnelRouteObject;
import com.landeto.modelobjects.TunnelRouteWrapperObject;
import com.landeto.receivers.BootFinishReceiver;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Also acts as the Handler.Callback of mainHandler, so START_PROXY and STOP_PROXY messages end up
 * in this class's handleMessage at the bottom of the file.
 */
public class LandetoVPNService extends VpnService implements Handler.Callback {

    private static final String TAG = "LandetoVPNService";

    /**
     * onBind returns this Messenger's binder, so every client message is handled by
     * ServiceHandler.handleMessage on the looper chosen in its constructor.
     */
    private final Messenger binder = new Messenger(new ServiceHandler(this));

    /**
     * Recreated on every establishTunnel call; addIpRoutes, addRoutesFromSettings and
     * excludeRoutes all add to it, so they may only run after establishTunnel has assigned it.
     */
    private LandetoVPNService.Builder vpnBuilder;
    /**
     * Single reply target set by CLIENT_REGISTERED and cleared by CLIENT_UNREGISTERED; a later
     * registration replaces the earlier one, and sendMessageBack silently skips sending while it
     * is null.
     */
    private Messenger clientMessenger;
    /**
     * Current tun interface; closed before a new one is established and in disconnectVpn, while
     * Application.setTunnelFd mirrors its fd number, or -1 once it is closed.
     */
    private ParcelFileDescriptor tunnelDescriptor;
    /**
     * Assigned in startNativeTunnel and startVpn; establishTunnel reads it for DNS and
     * search-domain choices, so it must be set before a tunnel is built.
     */
    private DeviceManager settings;
    /**
     * Last event received by ServiceHandler; onDestroy checks for RESTART_SERVICE or STOP_SERVICE
     * here to skip a disconnect that already ran.
     */
    private ServiceEvent serviceMessageCode;

    /**
     * Created lazily in startVpn and shared by all instances; volatile so the unlocked first null
     * check in startVpn sees a fully built Handler once another thread has published it.
     */
    private static volatile Handler mainHandler;

    /**
     * Static with a weak reference so messages still queued after destruction neither keep the
     * service alive nor reach it.
     */
    private static class ServiceHandler extends Handler {

        private final WeakReference<LandetoVPNService> serviceRef;

        ServiceHandler(LandetoVPNService service) {
            // Uses the constructing thread's looper when it has one, otherwise the main looper;
            // the field initializer runs on whatever thread creates the service instance.
            super(Looper.myLooper() == null ? Looper.getMainLooper() : Objects.requireNonNull(Looper.myLooper()));
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the service is gone, and the message is dropped after a
            // warning.
            LandetoVPNService service = serviceRef.get();
            if (service == null) {
                ZLogger.w(TAG, "LandetoVPNService reference is null. Possible memory cleanup.");
                return;
            }

            ZLogger.i(TAG, "handle message  : " + msg.what);

            // Get the ServiceEvent corresponding to the received message code
            service.serviceMessageCode = ServiceEvent.fromCode(msg.what);

            // Process the received message based on its type
            switch (service.serviceMessageCode) {

                // Only one client is tracked; its replyTo Messenger receives every later reply
                // from sendMessageBack.
                case CLIENT_REGISTERED:
                    ZLogger.i(TAG, " registration :" + msg.replyTo);
                    service.clientMessenger = msg.replyTo;
                    break;
                case CLIENT_UNREGISTERED:
                    ZLogger.i(TAG, "de-registration :" + msg.replyTo);
                    service.clientMessenger = null;
                    break;
                // Disconnects first, then removes the foreground notification and stops the
                // service; the resulting onDestroy sees STOP_SERVICE and skips a second
                // disconnectVpn.
                case STOP_SERVICE:
                    service.disconnectVpn();
                    service.stopForeground(STOP_FOREGROUND_REMOVE);
                    service.stopSelf();
                    break;
                // Only tears the tunnel down; the service is not stopped here, and onDestroy will
                // skip its own disconnect while this code is still stored.
                case RESTART_SERVICE:
                    service.disconnectVpn();
                    break;
                // Nothing beyond the log line happens for this event.
                case CONFIGURE_ROUTES:
                    ZLogger.i(TAG, "Configure routes called");
                    break;
                // Rebuilds the tunnel unless a start is in progress, and replies UPDATE_VPN_CONFIG
                // in both cases.
                case UPDATE_VPN_CONFIG:
                    service.updateVpnConfig();
                    break;
                // Any other event code is ignored, though it is still stored in
                // serviceMessageCode.
                default:
            }
        }
    }


    private void addIpRoutes(){
        String tunnelRoutes = TunnelLibraryInterface.getTunnelRoutes();

        TunnelRouteWrapperObject wrapperObject = JsonManager.fromJson(tunnelRoutes, TunnelRouteWrapperObject.class);

        if(wrapperObject!=null) {

            // When the wrapper exists, desiredRoutes is read without a null check, and null
            // entries inside the array are skipped below.
            for (int i = 0; i < wrapperObject.desiredRoutes.length; ++i) {
                TunnelRouteObject v = wrapperObject.desiredRoutes[i];

                // routes marked as excluded are not added to the VPN
                if(v != null && v.isExclude == 0) {
                    vpnBuilder.addRoute(v.address, v.mask);
                }
            }

            // The logged count is the array length, so it includes entries that were skipped as
            // excluded or null.
            ZLogger.i(TAG, "addIpRoutes total routes added:"+ wrapperObject.desiredRoutes.length);
        }
    }

    /**
     * Adds one route per NAT64 entry stored in DeviceManager, parsing each entry with the IPv6
     * flag set; a mask part that is not an integer makes parseInt throw, which escapes
     * establishTunnel and fails the start.
     */
    private void addRoutesFromSettings(){
        Set<String> nat64RoutesList = DeviceManager.getInstance().getNat64Routes();
        String addr;
        int mask;

        for(String route: nat64RoutesList){
            String[] result = CommonUtilities.parseIpAndSubnet(route,true);
            addr = result[0];
            mask = Integer.parseInt(result[1]);
            vpnBuilder.addRoute(addr, mask);
        }
    }

    /**
     * Builds and establishes the tun interface; any exception thrown here is caught by
     * setUpAndStartVpn, which then resets the start flags and reports failure.
     */
    private void establishTunnel() throws Exception {
        String tunnelInfoJson = TunnelLibraryInterface.getTunnelInfo();

        TunnelInfoObject tunnelInfo = JsonManager.fromJson(tunnelInfoJson, TunnelInfoObject.class);

        ApplicationInfoObject info = AppInfoProvider.getInstance().getAppInfo();

        // Missing or unparsable tunnel info aborts the whole start before any builder setting is
        // made.
        if(tunnelInfo == null){
            throw new Exception("no tunnel info received");
        }

        ZLogger.i(TAG, tunnelInfoJson);

        // A fresh Builder keeps addresses, routes and DNS from an earlier establishment from
        // carrying into this one.
        vpnBuilder = new Builder();

        String sessionName = "landeto";
        vpnBuilder.setSession(sessionName);

        vpnBuilder.setMtu(1500);

        // The IPv4 tun address gets prefix 16 and the IPv6 one prefix 112, taken from the tunnel
        // info.
        vpnBuilder.addAddress(tunnelInfo.tunIp, 16);
        vpnBuilder.addAddress(tunnelInfo.tunIPv6, 112);

        // The descriptor is put in blocking mode before it is handed to the native capture through
        // Application.setTunnelFd.
        vpnBuilder.setBlocking(true);
		// allowFamily lets traffic of a family that ends up with no route bypass the VPN instead
		// of being blocked; both families are allowed.
		vpnBuilder.allowFamily(OsConstants.AF_INET);
        vpnBuilder.allowFamily(OsConstants.AF_INET6);

        // setMetered only exists from Android 10 (API 29); on older releases the platform default
        // metered state applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            vpnBuilder.setMetered(false);

        // A TreeSet removes duplicates between the messaging list and the bypass list, so each
        // package is disallowed once, in name order.
        Set<String> packagesToExclude = new TreeSet<>();

        // exclude MMS applications from vpn
        if( info.proxyPolicyObject.bypassMmsApps != 0 ) {
            // Candidates are kept only if installed, because addDisallowedApplication throws
            // NameNotFoundException for a package that is not on the device.
            Set<String> mmsPackages = MessagingPackageFinder.getMessagingPackages(this);
            for (String appZCert : mmsPackages) {
                if (MessagingPackageFinder.isPackageInstalled(this, appZCert))
                    packagesToExclude.add(appZCert);
            }
        }

        // exclude any apps specified
        Set<String> excludedApps = info.proxyPolicyObject.appsToBypass;
        // The bypass list may be absent from the policy, in which case only messaging apps, if
        // any, are excluded.
        if(null != excludedApps) {
            for (String pkg : excludedApps) {
                if (MessagingPackageFinder.isPackageInstalled(this, pkg))
                    packagesToExclude.add(pkg);
            }
        }
		
        // A failure for one package is logged and the loop goes on with the rest, so one bad name
        // never aborts the tunnel.
        for (String appZCert : packagesToExclude) {
            try {
                ZLogger.d(TAG,"excluding app from VPN : " + appZCert);
                vpnBuilder.addDisallowedApplication(appZCert);
            } catch (PackageManager.NameNotFoundException e) {
                ZLogger.e(TAG, "Package not available on device : " + appZCert + " :" + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            } catch(Exception e){
                ZLogger.e(TAG, "Exception while adding package for exclusion  :" + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        }

        // Read only in the proxy branch below, where its cached name supplies the search domains.
        NetworkConfigUtil companyNetworkObject = NetworkConfigUtil.getInstance();

        // Starts as the tunnel's primary DNS and changes only in the proxy branch.
        String autoSelectedDns = tunnelInfo.dns1Ip;

        // Private access that is not turned off, with it enabled for the company, uses the
        // tunnel's own DNS servers and the stored search domains. Otherwise proxy mode uses one
        // custom or default server and the cached network domains. If neither applies, no DNS
        // server or search domain is added at all.
        if( !settings.isPrivateAccessTurnedOff()  && info.companyObject.isZpnEnabled() ){
            vpnBuilder.addDnsServer(tunnelInfo.dns1Ip);
            // The secondary DNS is optional; null or empty skips it.
            if (!TextUtils.isEmpty(tunnelInfo.dns2Ip))
                vpnBuilder.addDnsServer(tunnelInfo.dns2Ip);

            String searchDomainList = settings.getZpnSearchDomains();

            // The stored list is split on commas, so "a.example.com,b.example.com" adds two search
            // domains, each passed on exactly as split.
            if (searchDomainList != null && !searchDomainList.isEmpty()) {
                String[] splitLists = searchDomainList.split(",");
                for (String searchDomain : splitLists) {
                    ZLogger.d(TAG, "Setting search domain: " + searchDomain);
                    vpnBuilder.addSearchDomain(searchDomain);

                }
            }
        }
        else if( info.companyObject.isProxyEnabled() ){

            // if no custom dns server, use server sent in tunnel info as default
            autoSelectedDns = ( null == settings.getCustomDns() || settings.getCustomDns().isEmpty() ) ? tunnelInfo.dns1Ip : settings.getCustomDns();
            // An empty or null custom DNS falls back to dns1Ip, so with getCustomDns() returning
            // "" the tunnel's primary server is used.
            vpnBuilder.addDnsServer(autoSelectedDns);

            // Add search domains to the VPN builder
            String searchDomains = companyNetworkObject.getCachedName();

            // Entries are trimmed after splitting, so " corp.example.com , lab.example.com" yields
            // "corp.example.com" and "lab.example.com".
            if (searchDomains != null) {
                ZLogger.d(TAG,"Domain for the network : " + searchDomains);
                String[] domains = searchDomains.split(",");
                for (String domain : domains) {
                    String trimmedDomain = domain.trim();
                    vpnBuilder.addSearchDomain(trimmedDomain);  // Add the search domain
                }
            }
        }

        // Route order: routes requested by the tunnel library, then NAT64 routes, then exclusions,
        // all on the builder created above.
        addIpRoutes();

        addRoutesFromSettings();

        excludeIpRanges(); // Adding exclude routes

        // An earlier descriptor is closed before establishing a new one; the shared fd is reset to
        // -1 first, and a close failure is only logged.
        try {
            if (tunnelDescriptor != null) {
                Application.setTunnelFd(-1);
                tunnelDescriptor.close();
            }
        } catch (Exception e){
            ZLogger.e(TAG,"error closing descriptor: " + e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }

        // The configure intent lets the system VPN settings open MainActivity; setPackage keeps it
        // inside this app.
        Intent configIntent = new Intent(this, MainActivity.class);
        configIntent.setPackage(getPackageName());
        // Immutable: the intent opens MainActivity each time it is used.
        PendingIntent configPendingIntent = PendingIntent.getActivity(
                this,
                0,
                configIntent,
                PendingIntent.FLAG_IMMUTABLE);

        vpnBuilder.setConfigureIntent(configPendingIntent);
        // establish returns null when the app is not prepared as the active VPN or has lost that
        // role; it is retried once, and a second null makes setUpAndStartVpn report failure.
        tunnelDescriptor = vpnBuilder.establish();
        if (tunnelDescriptor == null) {
            ZLogger.e(TAG, "File descriptor is null. Trying once again!");
            tunnelDescriptor = vpnBuilder.establish();
        }

        // The calling thread is held for 500 ms after establishing, before the caller publishes
        // the fd; an interrupt during the wait is only logged.
        try {
            Thread.sleep(500L);
        } catch(Exception e){

            ZLogger.e(TAG,"Error while sleeping thread: "+e.getMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
    }

    /*
     * Description : Exclude IPv4 and IPv6 routes
     */
    private void excludeIpRanges() {
        /*
         * IP exclude api is available from Android SDK 33
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            /*
            * On ChromeOS the route exclude API is only used from build version 132 on.
            */
            if (Application.isChromeOs()) {
                // getBuildNumber returns -1 when the build ID cannot be parsed; that case and any
                // build below 132 return early, so 131 skips exclusions and 132 goes on.
                int chromeOSBuildVersion = CommonUtilities.getBuildNumber();
                if (-1 == chromeOSBuildVersion) {
                    ZLogger.e(TAG, "IP exclusion not possible as ChromeOS version not found due to unexpected Build ID format: " + Build.ID);
                    return;
                } else if (chromeOSBuildVersion < 132) {
                    ZLogger.e(TAG, "IP exclude api does not work on ChromeOS version: " + Build.ID);
                    return;
                }
            }

            // This local SessionPreferences shadows the DeviceManager field of the same name
            // inside this method.
            final SessionPreferences settings = SessionPreferences.getInstance();
    
            ZLogger.i(TAG, "Excluding ips:");
    
            // Exclude CustomApps IPv4
            HashSet<String> customAppsIpv4ExcludeRoutes = settings.getExcludeCustomAppIpv4Routes();
            // Each set is turned into one string for logging; printLengthyLogInfo is given its
            // length, and the set itself is then passed to excludeRoutes with its address family.
            String customAppsIpv4Routes = customAppsIpv4ExcludeRoutes.toString();
            ZLogger.i(TAG, "CustomAppsIpv4 : ");
            ZLogger.printLengthyLogInfo(customAppsIpv4Routes,customAppsIpv4Routes.length());
            excludeRoutes(customAppsIpv4ExcludeRoutes, false);
    
            // Exclude CustomApps IPv6
            HashSet<String> customAppsIpv6ExcludeRoutes = settings.getExcludeCustomAppIpv6Routes();
            String customAppsIpv6Routes = customAppsIpv6ExcludeRoutes.toString();
            ZLogger.i(TAG, "CustomAppsIpv6 : ");
            ZLogger.printLengthyLogInfo(customAppsIpv6Routes,customAppsIpv6Routes.length());
            excludeRoutes(customAppsIpv6ExcludeRoutes, true);
    
            // Exclude PredefinedApps IPv4
            HashSet<String> predefinedAppsIpv4ExcludeRoutes = settings.getExcludeIpv4Routes();
            String predefinedAppsIpv4Routes = predefinedAppsIpv4ExcludeRoutes.toString();
            ZLogger.i(TAG, "PredefinedAppsIpv4 : ");
            ZLogger.printLengthyLogInfo(predefinedAppsIpv4Routes,predefinedAppsIpv4Routes.length());
            excludeRoutes(predefinedAppsIpv4ExcludeRoutes, false);
    
            // Exclude PredefinedApps IPv6
            HashSet<String> predefinedAppsIpv6ExcludeRoutes = settings.getExcludeIpv6Routes();
            String predefinedAppsIpv6Routes = predefinedAppsIpv6ExcludeRoutes.toString();
            ZLogger.i(TAG, "PredefinedAppsIpv6 : ");
            ZLogger.printLengthyLogInfo(predefinedAppsIpv6Routes,predefinedAppsIpv6Routes.length());
            excludeRoutes(predefinedAppsIpv6ExcludeRoutes, true);
        } else {
            // Below API 33 excludeRoute does not exist, so no exclusions are applied and only this
            // warning is logged.
            ZLogger.w(TAG, "IP exclude api is available from Android SDK 33, but current Android SDK version: " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Sends the event code as msg.what with both args 0, but only when a client is registered and
     * its binder is alive; otherwise it just logs, and a RemoteException is logged without a
     * retry.
     */
    private void sendMessageBack(ServiceEvent event){
        if(clientMessenger!=null && clientMessenger.getBinder().isBinderAlive()){
            Message sendMessage = Message.obtain(null, event.getCode(), 0, 0);
            try{
                clientMessenger.send(sendMessage);
            }
            catch(RemoteException e){
                ZLogger.e(TAG,"sendMessageBack, remote exception: "+e.getMessage()+", cause: "+e.getCause());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        }
        else{
            ZLogger.e(TAG,"no messenger attached");
        }
    }


    /**
     * excludeRoute needs API 33; the lint warning is suppressed because excludeIpRanges is the
     * only caller and checks the SDK level first.
     */
    @SuppressLint("NewApi")
    private void excludeRoutes(HashSet<String> ipRanges, boolean isIPv6) {
        // Parsing sits outside the try, so a mask that is not an integer throws out of this method
        // and fails establishTunnel; failures inside the try are logged per range and the loop
        // continues.
        for (String ipRangeWithSubnet : ipRanges) {
            String[] result = CommonUtilities.parseIpAndSubnet(ipRangeWithSubnet, isIPv6);
            String ipAddress = result[0];
            int subnet = Integer.parseInt(result[1]);

            try {
                RouteHelper.init();
                // InetAddress.getByName parses an address literal without a lookup;
                // RouteConverter.convert must produce the IpPrefix type that excludeRoute accepts.
                vpnBuilder.excludeRoute(RouteConverter.convert(InetAddress.getByName(ipAddress), subnet));
            } catch (Exception e) {
                ZLogger.e(TAG, "error excluding route: " + e.getMessage());
            }
        }
    }

    /**
     * Establishes the tunnel and starts capturing on it.
     * This method is started by startVpn().
     * Returns true if startup succeeded, or false otherwise.
     */
    private boolean setUpAndStartVpn(boolean isRestart) {
        boolean success;

        try {
            // Any exception from establishTunnel lands in the catch below, which clears the
            // launch, running and prompted flags and returns false.
            establishTunnel();

            if(tunnelDescriptor != null) {

                // The new fd is published to Application before the capture command is handed to
                // TunnelIntManager.
                Application.setTunnelFd(tunnelDescriptor.getFd());
                // START on a first start; RESTART when called from updateVpnConfig through
                // startVpn(true).
                CaptureAction action = CaptureAction.START;
                if (isRestart) {
                    action = CaptureAction.RESTART;
                }

                CaptureCommand captureCmd = new CaptureCommand(action);
                TunnelIntManager.runOnExecutor(captureCmd);

                // mainHandler is always non-null here, because startVpn creates it before calling
                // this method; the message posts the connected notification.
                mainHandler.sendEmptyMessage(ServiceEvent.START_PROXY.getCode());

                ZLogger.i(TAG,"Tunnel established and new fd is " + tunnelDescriptor.getFd());
                success = true;
            } else {
                ZLogger.e(TAG,"descriptor is null");
                success = false;
            }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace(TAG,  " Error while setting up", e);
            ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
            Application.setVpnServiceLaunchInProgress(false);
            ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnServiceRunning : false");
            Application.setVpnServiceRunning( false);
            ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnStartPrompted : false");
            Application.setVpnStartPrompted(false);
            // The exception path returns early, so the shared reset below runs only when
            // establishTunnel completed.
            return false;
        }
        ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnServiceLaunchInProgress : false");
        Application.setVpnServiceLaunchInProgress(false);
        ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnServiceRunning : " + success);
        // Running mirrors the outcome: true only when a descriptor was obtained and the capture
        // command was handed off.
        Application.setVpnServiceRunning( success);
        ZLogger.d(TAG,"setUpAndStartVPN: setting Application.setVpnStartPrompted : false");
        Application.setVpnStartPrompted(false);
        return success;
    }

    /**
     * Start the native tunnel if it is not running
     *
     *  Builds the tunnel configuration from the DeviceManager's values, sends the INIT command
     *  with the device UDID and sets Application.setNativeTunnelRunning to true
     */
    private void startNativeTunnel() {

        // The flag keeps INIT from being sent twice; disconnectVpn clears it after
        // SHUTDOWN_TUNNEL, so the next in-app start sends INIT again.
        if(!Application.isNativeTunnelRunning()){
            ZLogger.d(TAG,"Native tunnel not running, starting native tunnel");
            // need to start native tunnel
            DeviceInfoRetriever deviceInfoRetriever = DeviceInfoRetriever.getInstance();
            String zuno = deviceInfoRetriever.getDeviceObject().getUdid();

            // Refreshes the shared settings field, which establishTunnel reads later.
            settings = DeviceManager.getInstance();
            boolean enableWebsecurity = !settings.isWebsecurityTurnedOff();
            boolean enablePrivateAccess = !settings.isPrivateAccessTurnedOff();

            // Each feature is enabled unless its setting is turned off; both booleans shape the
            // configuration sent with INIT.
            TunnelConfigurationObject tunnelConfiguration = TunnelIntManager.buildConfiguration(enableWebsecurity, enablePrivateAccess);
            CaptureCommand captureCmd = new CaptureCommand(CaptureAction.INIT, zuno, tunnelConfiguration);
            TunnelIntManager.runOnExecutor(captureCmd);

            // Set as soon as the command has been passed to runOnExecutor, without waiting for any
            // result from the native side.
            Application.setNativeTunnelRunning(true);
        }
    }

    /**
     * this method is called for tunnel state changes
     */
    private void updateVpnConfig(){

        // When a start is already in progress no rebuild happens, but the UPDATE_VPN_CONFIG reply
        // below is still sent.
        if( Application.isVpnStartInProgress() ){
            ZLogger.d(TAG,"vpn start in progress, skip updateVPNConfig");
        }
        else{
            // isRestart bypasses the launch-in-progress guard in startVpn and makes
            // setUpAndStartVpn send RESTART instead of START.
            startVpn(true);
        }

        sendMessageBack(ServiceEvent.UPDATE_VPN_CONFIG);
    }

    /*
     * Shuts down the native tunnel and closes the VPN interface.
     */
    public void disconnectVpn() {

        // Order: shut down the native tunnel, clear and close the descriptor, reset flags, post
        // the disconnected notification and unregister from TunnelIntManager.
        ZLogger.i(TAG, "disconnect VPN is called");

        try {
            if (Application.isNativeTunnelRunning()) {
                CaptureCommand captureCmd = new CaptureCommand(CaptureAction.SHUTDOWN_TUNNEL);
                TunnelIntManager.runOnExecutor(captureCmd);
                Application.setNativeTunnelRunning(false);
            }

            // The shared fd is reset to -1 before closing so it never names a closed descriptor;
            // any exception in this block is logged and teardown continues.
            if (tunnelDescriptor != null) {
                Application.setTunnelFd(-1);
                tunnelDescriptor.close();
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception sending tunnel command: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }

        // Cleared in every case so a later establishTunnel does not close this descriptor again.
        tunnelDescriptor = null;

        ZLogger.d(TAG,"disconnectVPN: setting Application.setVpnServiceRunning : false");
        Application.setVpnServiceRunning(false);
        ZLogger.d(TAG,"disconnectVPN: setting Application.setVpnServiceLaunchInProgress : false");
        Application.setVpnServiceLaunchInProgress(false);

        // mainHandler stays null until startVpn has run once in this process, so no notification
        // is posted before then.
        if (null != mainHandler) {
            mainHandler.sendEmptyMessage(ServiceEvent.STOP_PROXY.getCode());
        }

        // Undoes the registration made at the end of startVpn.
        TunnelIntManager.setVpnService(null);
    }

    /**
     * This is an override method
     * <p>
     * When started from within the app, the native tunnel and the VPN are started.
     * Otherwise the service was started by the system and the start is handed over to BootFinishReceiver.
     *
     * @param intent
     *        This parameter contains the intent that started this service
     * @param flags
     *        Additional data about this start request
     * @param startId
     *        A unique integer representing this particular start request
     * @return int START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLogger.i(TAG,"onStartCommand");

        // Only a start intent carrying extra ZTStart with value 1 counts as an in-app start; a
        // missing extra or a null intent, which is what a sticky restart delivers, takes the
        // system path.
        if(intent != null && intent.getIntExtra("ZTStart",0)==1) {
            ZLogger.i(TAG, "invoked within the app");
            startNativeTunnel();
            startVpn(false);
        }
        else{
            // started by the system
            ZLogger.i(TAG, "auto start vpn is configured, started by system");
            // Records that the system started the service, treating it as always-on VPN.
            DeviceManager.getInstance().setAlwaysOnVpn(true);

            // The receiver is created and its onReceive called directly on this thread, with
            // AutoStartFromVpnService set, rather than through a broadcast.
            BootFinishReceiver bootCompReciv = new BootFinishReceiver();
            Intent startActivityintent = new Intent(this, BootFinishReceiver.class);
            startActivityintent.putExtra("AutoStartFromVpnService", true);
            bootCompReciv.onReceive(getApplicationContext(), startActivityintent);
        }
        // START_STICKY makes the system recreate a killed service and call this method with a null
        // intent, which takes the system-start branch.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ZLogger.i(TAG, "onBind");
        // Clients get the Messenger binder, so their messages arrive at ServiceHandler.
        return binder.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * This is an override function of VpnService class
     *
     * <p>
     * This function is called by the framework when the service is no longer the active VPN service for the system.
     * It should clean up immediately the VPN interface and other resources. See revoke()
     *
     */

    @Override
    public void onRevoke() {

        // Called when this app stops being the active VPN; the tunnel is torn down here, but the
        // service itself is not stopped.
        super.onRevoke();
        ZLogger.d(TAG,"onRevoke");
        disconnectVpn();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * This is an override method
     *
     * <p>
     * Disconnects the VPN unless that was already done for a restart or stop request, then reports STOP_COMPLETE.
     */
    @Override
    public void onDestroy() {
        ZLogger.i(TAG, "Destroy VPN service");
        super.onDestroy();
        ZLogger.i(TAG,"serviceMessageCodeEnum is set as "+serviceMessageCode);

        // do not trigger disconnect again as it was already handled for restart/stop
        if( (serviceMessageCode == ServiceEvent.RESTART_SERVICE) || ( serviceMessageCode == ServiceEvent.STOP_SERVICE ) ) {
            ZLogger.i(TAG, "skipping disconnectVPN() getting called again for RESTART_SERVICE/STOP_SERVICE");
            serviceMessageCode = ServiceEvent.NONE;
        } else {
            disconnectVpn();
        }

        // STOP_COMPLETE only reaches a client whose Messenger is still registered and alive.
        sendMessageBack(ServiceEvent.STOP_COMPLETE);
    }

    /**
     * This is an override method
     *
     * @param rootIntent
     *        This parameter represents the Intent that the user selected to remove the task
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)                        // called when user task is swiped out
    {
        super.onTaskRemoved(rootIntent);
        ZLogger.d(TAG,"VPN Service Task Removed!");
    }


    public void startVpn(boolean isRestart) {

        // Restarts always proceed; a fresh start while a launch is in progress returns without
        // doing anything or replying.
        if ( isRestart || !Application.isVpnServiceLaunchInProgress()) {          // ensures only single startVPN call if fired while the earlier one is in progress

            ZLogger.d(TAG,"startVpn: setting Application.setVpnServiceLaunchInProgress : true");
            // Cleared again by setUpAndStartVpn, by disconnectVpn and at the end of this method.
            Application.setVpnServiceLaunchInProgress(true);

            Notification foregroundServiceNotification = AppNotificationManager.buildEventNotification(this, ServiceEvent2.ZSATUNNEL_START_VPN_SERVICE);
            try {
                // A foreground notification with id 1002 is required for the service; if this
                // fails the error is logged and the start still continues.
                startForeground(1002, foregroundServiceNotification);
            } catch (Exception ex) {
                ZLogger.e(TAG, "Failed to launch the LandetoVpnService " + ex.getMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));

                // Only on Android 12 and later, and only for a
                // BackgroundServiceStartNotAllowedException, a separate launch-failed notification
                // is shown.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ex instanceof BackgroundServiceStartNotAllowedException) {
                    ServiceEvent2 notificationEvent = ServiceEvent2.ZSASERVICE_LAUNCH_FAILED;
                    String zdkAppLink = this.getString(StringIds.service_launch_failed);
                    AppNotificationManager appNotificationMgr = new AppNotificationManager(this, notificationEvent, zdkAppLink);
                    appNotificationMgr.buildNotification(StringIds.service_launch_failed_detail);
                    appNotificationMgr.handleEvent();
                }

            }

            // Double-checked lazy creation: the lock plus the second check make only one thread
            // build the shared handler, which runs on the current looper or the main looper with
            // this service as callback.
            if (null == mainHandler) {
                synchronized (LandetoVPNService.class) {
                    if (null == mainHandler)                                    // to ensure 2 threads can't pass 1st check
                        mainHandler = new Handler(null == Looper.myLooper() ? getMainLooper() : Objects.requireNonNull(Looper.myLooper()), this);
                }
            }

            // establishTunnel reads this field, so it is refreshed just before the setup call.
            settings = DeviceManager.getInstance();

            try {
                ZLogger.i(TAG, "Starting");
                // A false result is only logged; the steps below still run, so the completion
                // reply by itself does not mean the tunnel is up.
                if (!setUpAndStartVpn(isRestart))
                    ZLogger.e(TAG, "Failed to start VPN");

            } catch (Exception e) {
                // Only an exception escaping setUpAndStartVpn gets here; it tears everything down
                // and returns without registering the service or replying.
                ZLogger.errorWithStackTrace(TAG,"Error in Starting VPN", e);
                disconnectVpn();
                return;
            }

            // Registers this instance with TunnelIntManager; disconnectVpn sets it back to null.
            TunnelIntManager.setVpnService( this );

            ZLogger.d(TAG,"startVpn: setting Application.setVpnServiceLaunchInProgress : false");
            Application.setVpnServiceLaunchInProgress(false);

            // Sent even after a failed setup, and only to a live registered client.
            sendMessageBack(ServiceEvent.VPN_START_COMPLETE);
        }

    }

    /**
     * Callback for mainHandler: START_PROXY shows the connected notification and STOP_PROXY the
     * disconnected one; returning true means the Handler's own handleMessage is never called.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ServiceEvent serviceEvent = ServiceEvent.fromCode(msg.what);
            // Notifications are built with the application context from Application.
            Context applicationContext = Application.getAppContext();

            switch (serviceEvent) {
                // Posted by setUpAndStartVpn after a descriptor is obtained and capture has
                // started.
                case START_PROXY:
                    AppNotificationManager appNotifyMgr = new AppNotificationManager(applicationContext, ServiceEvent2.ZSATUNNEL_VPN_CONNECTED, getString(StringIds.vpn_connected));
                    appNotifyMgr.handleEvent();
                    break;
                // Posted by disconnectVpn whenever the handler exists; other event codes fall
                // through and only return true.
                case STOP_PROXY:
                    appNotifyMgr = new AppNotificationManager(applicationContext, ServiceEvent2.ZSATUNNEL_VPN_DISCONNECTED, getString(StringIds.vpn_disconnected));
                    appNotifyMgr.handleEvent();
                    break;
            }
        return true;
    }
}
