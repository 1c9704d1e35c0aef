/*
 * Connects the native tunnel to the app. It assembles the tunnel configuration from application,
 * device and session data, protects sockets through the registered VPN service, and turns tunnel
 * event JSON into broadcasts, notifications, state changes and background tasks. The static
 * vpnService is shared state: setVpnService writes it and protectSocket reads it, both under the
 * same lock. Tasks that should leave the calling thread go through runOnExecutor, which queues
 * them on the single-thread TaskExecutor.
 */
package tunnel;

import app.appinfo.AppInfoProvider;

import app.constants.CaptureAction;
import app.constants.DeviceType;
import app.constants.ServiceEvent2;

import app.device.DeviceInfoRetriever;

import app.devicemanager.DeviceManager;
import app.devicemanager.AppNotificationManager;
import app.devicemanager.SessionPreferences;

import app.dns.JsonManager;

import app.zdx.ZdxWorkManager;

import events.RxObservable;

import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.FailOpenPolicyObject;
import com.landeto.modelobjects.ForwardingProfileObject;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.ProxyPolicyObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelProxyObject;
import com.landeto.modelobjects.TunnelZpnObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.modelobjects.ZDXConfigObject;
import com.landeto.modelobjects.ZpnObject;
import com.landeto.receivers.PostureCheckReceiver;
import com.landeto.receivers.VpnInteractionReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.tuninterface.TunnelLibraryInterface;

public class TunnelIntManager {
    private static final String LOG_TAG = "TunnelIntManager";

    private static LandetoVPNService vpnService;
    /**
     * Guards every read and write of vpnService.
     */
    private static final Object lock = new Object();

    public static int getAppVersion() {
        return Application.getFileDescriptorValue();
    }

    /**
     * The application info, its company and proxy policy, and the session user object are
     * dereferenced without checks, so they must be present before this is called. Only the SMCA
     * info, the ZPN object and the ZDX config may be absent.
     */
    public static TunnelConfigurationObject buildConfiguration(boolean proxyOn, boolean zpaOn) {
        ApplicationInfoObject app = AppInfoProvider.getInstance().getApplicationInfo();
        CompanyObject company = app.companyObject;
        ProxyPolicyObject policy = app.proxyPolicyObject;
        SmcaInfoObject smcaInfoObject = app.smcaInfoObject;
        ForwardingProfileObject forwardingProfileObject = policy.getForwardingProfileObject();
        FailOpenPolicyObject failOpenPolicy = policy.getFailOpenPolicyObject();
        ZpnObject zpnObject_App = app.zpnObject;
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        int currentTrustLevel = SessionPreferences.getInstance().getDeviceTrustLevel();
        DeviceManager deviceManager = DeviceManager.getInstance();

        // These stay empty strings when no SMCA info is present, so the proxy object never gets
        // null for these four fields.
        String smcaUserId = "", smcaId = "", digestUserName = "", digestPassword = "";

        if (smcaInfoObject != null) {
            smcaUserId = smcaInfoObject.getUserId();
            smcaId = smcaInfoObject.getSmcaId();
            digestUserName = smcaInfoObject.getProxyUserName();
            digestPassword = smcaInfoObject.getProxyPassword();
        }

        UserObject userObject = SessionPreferences.getInstance().getUserObject();
        int localTcpListeningPort = app.proxyPolicyObject.getTunnelTCPLocalPort();

        TunnelProxyObject proxyObject = new TunnelProxyObject(smcaUserId, smcaId, digestUserName, digestPassword,
                userObject.getZiaCloudName(), userObject.getMaHostName(), company.getSupportInfo().getMsHostname(),
                policy.getProxyPort(), policy.getPacURL(), policy.getAuthHeaderPassphrase(), localTcpListeningPort, currentTrustLevel);

        // Without a ZPN object, the tunnel gets a default TunnelZpnObject and an empty
        // posture-profile string instead of null.
        TunnelZpnObject zpnObject = new TunnelZpnObject();
        String postureProfileObjects = "";

        if (zpnObject_App != null) {
            zpnObject = new TunnelZpnObject(zpnObject_App.getZpnCloud(),
                    zpnObject_App.getZpnPort(),
                    zpnObject_App.getSamlAssertion(),
                    zpnObject_App.getPrivKey(),
                    zpnObject_App.getZpnCACert(),
                    zpnObject_App.getZpnCACert2(),
                    zpnObject_App.getZpnSignedCert(),
                    DeviceType.DEVICE_TYPE_ANDROID.getLabel(),
                    deviceObject.getDeviceHostname(),
                    deviceObject.getManufacturer(),
                    deviceObject.getModel(),
                    deviceObject.getOSVersion());

            // Posture profiles are fetched again from AppInfoProvider and serialized to JSON, so
            // the tunnel receives them as a string.
            postureProfileObjects = JsonManager.toJson(AppInfoProvider.getInstance().getApplicationInfo().postureProfileTunnelObjects);
        }

        ZLogger.d(LOG_TAG, "Proxy Turned Off: " + (!proxyOn) + " ZPA Turned Off: " + (!zpaOn));
        ZLogger.d(LOG_TAG, "ReactivateWebSecurityMinutes = " + deviceManager.getReactivateWebsecurityMinutes());

        boolean isThisQuirkDevice = DeviceInfoRetriever.getInstance().isQuirkDevice();

        String upmCloudName = "";
        String zdxConfig = DeviceManager.getInstance().getZdxConfig();
        // The ZDX config is stored as JSON. If it cannot be parsed or has no cloud name,
        // upmCloudName stays empty.
        ZDXConfigObject zdxConfigObject = (ZDXConfigObject) JsonManager.fromJson(zdxConfig, ZDXConfigObject.class);
        if (zdxConfigObject != null && zdxConfigObject.upmCloudName != null) {
            upmCloudName = zdxConfigObject.upmCloudName;
        }

        ZLogger.e(LOG_TAG, "Setting upmCloudName in TunnelConfigurationObject: " + upmCloudName);

        // The proxy and ZPA arguments are passed inverted as turned-off flags. For example,
        // proxyOn = true and zpaOn = false give proxy-off false and ZPA-off true.
        return new TunnelConfigurationObject(company.isProxyEnabled(), company.isZpnEnabled(),
                !proxyOn, !zpaOn, false, userObject.getLoginName(), proxyObject,
                zpnObject, forwardingProfileObject, failOpenPolicy, postureProfileObjects,
                deviceManager.getReactivateWebsecurityMinutes(), company.getDropQuicTraffic(),
                deviceManager.getProxyTurnedOffTimestamp(), isThisQuirkDevice, company.getCaptiveDetectionUrl(),
                policy.getZsdrPolicy(), company.getSupportInfo().isSupportEnabled(), currentTrustLevel,
                deviceManager.isAlwaysOnVpn(), upmCloudName);
    }

    private static boolean differs(String s1, String s2) {
        // Compares case-insensitively: "Corp.example" against "corp.EXAMPLE" gives false.
        return !s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns 1 when the registered VPN service protected the socket, and 0 when it refused or no
     * service is set.
     */
    public static int protectSocket(int socketDescriptor) {
        boolean verdict = false;

        // The lock is held across protect, so setVpnService cannot swap or clear the service in
        // the middle of the call.
        synchronized (lock) {
            if (vpnService != null) {
                verdict = vpnService.protect(socketDescriptor);
                ZLogger.d(LOG_TAG, " protect for socket " + socketDescriptor + ", result " + (verdict ? 1 : 0));
            }
        }
        return verdict ? 1 : 0;
    }

    public static void handleTunnelEvent(String jsonString) {
        // Any JSON that cannot be parsed gives null and reaches only the error log in the else
        // branch.
        NotificationInfoObject notification = (NotificationInfoObject) JsonManager.fromJson(jsonString, NotificationInfoObject.class);
        if (notification != null) {
            int tunnelEventCode = notification.event;
            ZLogger.d(LOG_TAG, "Received tunnel event : " + tunnelEventCode);
            ZLogger.d(LOG_TAG, "Received tunnel event message : " + notification.message);
            ServiceEvent2 serviceEvent = ServiceEvent2.fromCode(tunnelEventCode);
            boolean needSearchDomainFix = false;
            Context context = Application.getAppContext();
            DeviceManager deviceManager = DeviceManager.getInstance();
            // This runs for every parsed event before the switch, whatever the event code.
            ZdxWorkManager.updateZdxConfigIfChanged();

            // This explicit intent goes to VpnInteractionReceiver. Several cases reuse it and tell
            // the receiver what to do by adding a different boolean extra.
            Intent tunnelBroadcastIntent = new Intent(context, VpnInteractionReceiver.class);
            tunnelBroadcastIntent.setAction("landeto.filter.vpn");

            switch (serviceEvent) {
                case ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE:
                    ZLogger.d(LOG_TAG, "zpn_client_search_domain_complete received!");
                    String zpnSearchDomains = TunnelLibraryInterface.getZpnSearchDomainsStr();

                    // needSearchDomainFix stays false when the tunnel reports no domains, so a
                    // null result never overwrites the stored ones.
                    if (zpnSearchDomains != null) {
                        needSearchDomainFix = differs(deviceManager.getZpnSearchDomains(), zpnSearchDomains);
                    }

                    // The stored domains, the broadcast and the notification are updated only
                    // while a session is active and the domains differ case-insensitively.
                    if (Application.isSessionActive()) {
                        if (needSearchDomainFix) {
                            ZLogger.d(LOG_TAG, "Automatically set Zpn search domains on VpnService");
                            deviceManager.setZpnSearchDomains(zpnSearchDomains);
                            tunnelBroadcastIntent.putExtra("setSearchDomain", true);
                            context.sendBroadcast(tunnelBroadcastIntent);

                            // Create notification for search domain setting
                            AppNotificationManager notificationManager = new AppNotificationManager(
                                    context,
                                    ServiceEvent2.ZSATUNNEL_SET_SEARCHDOMAIN);
                            notificationManager.handleEvent();
                        } else {
                            ZLogger.d(LOG_TAG, "ZPN search domains not changed, skip setting it.");
                        }
                    }
                    break;
                case ZSATUNNEL_START_COMPLETE:
                    ZLogger.d(LOG_TAG, "Tunnel start completed!" );
                    ZLogger
                        .d(
                            LOG_TAG,
                            "receiveTunnelEvent: ZSATUNNEL_START_COMPLETE: setting Application.setNativeTunnelRunning : true" );
                    Application.setTunnelRunning(true);
                    // The message is compared case-insensitively, and only an exact
                    // "skipTunInterfaceStart" triggers the broadcast; the running flag is set
                    // either way.
                    if ("skipTunInterfaceStart".equalsIgnoreCase(notification.message)) {
                        tunnelBroadcastIntent.putExtra("skipTunInterfaceStart", true);
                        context.sendBroadcast(tunnelBroadcastIntent);
                    }
                    break;
                case ZSATUNNEL_START_VPN_SERVICE:
                    // The start broadcast, with no extra, is sent only when
                    // Application.isZpnEnabled is false.
                    if (!Application.isZpnEnabled()) {
                        ZLogger.d(LOG_TAG, "Sending Vpn start broadcast intent!");
                        context.sendBroadcast(tunnelBroadcastIntent);
                    } else {
                        ZLogger.i(LOG_TAG, "VPN start is already in progress, not going to start.");
                    }
                    break;
                case ZSATUNNEL_PROXY_ON:
                    ZLogger.d(LOG_TAG, "Proxy-On");
                    // Turning the proxy back on clears the web-security-off flag before the
                    // notification is shown; ZPN_ON below clears the private-access-off flag the
                    // same way.
                    deviceManager.setWebsecurityTurnedOff(false);
                    new AppNotificationManager(context, notification).handleEvent();
                    break;
                case ZSATUNNEL_ZPN_OFF:
                    ZLogger.d(LOG_TAG, "ZPN stopped");
                    new AppNotificationManager(context, notification).handleEvent();
                    break;
                case ZSATUNNEL_ZPN_ON:
                    ZLogger.d(LOG_TAG, "ZPN-On");
                    deviceManager.setPrivateAccessTurnedOff(false);
                    new AppNotificationManager(context, notification).handleEvent();
                    break;
                case ZSATUNNEL_PROXY_OFF:
                    ZLogger.d(LOG_TAG, "Proxy stopped");
                    new AppNotificationManager(context, notification).handleEvent();
                    break;

                case ZSATUNNEL_RESTART:
                    ZLogger.d(LOG_TAG, "Got tun core restart request from tunnel");
                    // The restart runs on the single-thread executor, so it leaves this thread and
                    // is queued behind any earlier executor tasks.
                    runOnExecutor(new CaptureCommand(CaptureAction.RESTART));
                    break;

                case ZSATUNNEL_NO_DEFAULT_INTERFACE:
                    ZLogger.d(LOG_TAG, "No default interface");
                    break;

                case ZSATUNNEL_EXTERNAL_PROXY_REFRESH:
                    ZLogger.d(LOG_TAG, "Refresh external proxy (not supported for android) - do nothing");
                    break;

                case ZSATUNNEL_UPDATE_CONFIG:
                    // A config update only schedules the next posture check; no notification is
                    // shown.
                    PostureCheckReceiver.scheduleNextCheck();
                    break;

                case START_PACKET_CAPTURE:
                case STOP_PACKET_CAPTURE:
                    // The capture flag becomes true for START and false for STOP. Both then fall
                    // into the captive-portal case and are reported in the same way.
                    deviceManager.setPacketCapture(serviceEvent == ServiceEvent2.START_PACKET_CAPTURE);
                    // falls through: the packet capture state is reported like the events below
                case ZSATUNNEL_CAPTIVE_PORTAL_DETECTED:
                    ZLogger.d(LOG_TAG, context.getString(serviceEvent.getResId()));
                    // The same short code goes both to RxObservable subscribers and, cast to int,
                    // into the result extra of a broadcast limited to this app's package.
                    RxObservable.getInstance().emit(serviceEvent.getShortCode());
                    new AppNotificationManager(context, notification).handleEvent();
                    Intent captivePortalIntent = new Intent("landeto_service_intent");
                    captivePortalIntent.setPackage(context.getPackageName());
                    captivePortalIntent.putExtra("result",
                            (int) serviceEvent.getShortCode());
                    context.sendBroadcast(captivePortalIntent);
                    break;

                case ZSATUNNEL_PREFIX_CHANGED:
                    tunnelBroadcastIntent.putExtra("prefixChanged", true);
                    context.sendBroadcast(tunnelBroadcastIntent);
                    break;

                case UNKNOWN:
                    ZLogger.d(LOG_TAG, "Unknown " + serviceEvent);
                    break;

                default:
                    // A null or empty message is replaced with the event's resource string, so the
                    // notification always has text; a message already present is kept.
                    String eventDetail = context.getString(serviceEvent.getResId());
                    String existingMessage = notification.message;
                    if (existingMessage == null || existingMessage.isEmpty()) {
                        notification.message = eventDetail;
                    }
                    ZLogger.d(LOG_TAG, "default:  event detail " + eventDetail);
                    // Create and handle notification
                    AppNotificationManager notificationManager = new AppNotificationManager(
                            context,
                            notification);
                    notificationManager.handleEvent();
                    break;
            }
        } else {
            ZLogger.e(LOG_TAG, "receiveTunnelEvent: Notification object is null");
        }
    }

    /**
     * All tasks share TaskExecutor's single thread, so they run one at a time in the order they
     * were submitted.
     */
    public static void runOnExecutor(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * The stored service is what protectSocket uses. Passing null disables protection, after which
     * protectSocket returns 0.
     */
    public static void setVpnService(LandetoVPNService service) {
        synchronized (lock) {
            vpnService = service;
        }
    }
}
