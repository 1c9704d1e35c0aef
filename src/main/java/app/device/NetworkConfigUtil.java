/*
 * Holds process-wide network state and answers questions about the device's network, tunnel and
 * status. A single lazily created instance carries the enabled flag, the carrier name and a cached
 * name, while the active interface name is static and guarded by its own lock. DNS details for an
 * interface come from the connectivity service's link properties. When these yield nothing, the
 * code falls back to scanning the system's network interfaces. The tunnel and status checks decode
 * JSON that the session preferences hold and map the state codes onto enum values.
 */
package app.device;

import app.constants.ConnectionState;
import app.constants.TunnelState;

import app.devicemanager.SessionPreferences;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.NetworkStatusUpdateObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.ZDXStatusObject;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import app.dns.JsonManager;

import app.appinfo.AppInfoProvider;

public class NetworkConfigUtil {

    /**
     * Volatile, so that a thread which sees the instance without locking also sees it fully
     * constructed.
     */
    private static volatile NetworkConfigUtil instance;
    /**
     * Name of the active network interface, shared by all callers; it is read and written only
     * while holding lock.
     */
    private static String activeNetwork;
    private static final Object lock = new Object();

    private boolean enabled;
    private String carrierName;
    /**
     * Has no value until setCachedName is first called.
     */
    private String cachedName;
    public static String getActiveNetwork() {
        synchronized (lock) {
            ZLogger.d("NetworkConfigurationUtil", "get active nw : " + activeNetwork);
            return activeNetwork;
        }
    }

    private NetworkConfigUtil()
    {
        enabled = false;
        carrierName = "";
    }
    /**
     * Double-checked locking: the unlocked test skips synchronizing after creation, and the second
     * test stops two threads that both saw null from each building an instance.
     */
    public static NetworkConfigUtil getInstance()
    {
        if (instance == null) {
            synchronized (NetworkConfigUtil.class) {
                if (instance == null) {
                    instance = new NetworkConfigUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Probes the system's network interfaces for one with the given name that has an address,
     * and reports it with a default DNS server.
     * @param interfaceName name of the interface to look for
     */
    private NetworkStatusUpdateObject probeInterface(String interfaceName)
    {
        NetworkStatusUpdateObject networkStatus = new NetworkStatusUpdateObject();
        try {
            Enumeration<java.net.NetworkInterface> interfaceEnumeration = java.net.NetworkInterface.getNetworkInterfaces();
            if(interfaceEnumeration == null)
                return networkStatus;

            for (java.net.NetworkInterface networkInterface : Collections.list(interfaceEnumeration)) {
                if(networkInterface == null)
                    continue;
                String interfaceNameEnumerated = networkInterface.getName().trim();
                if(interfaceNameEnumerated.equalsIgnoreCase(interfaceName)) {
                    for (java.net.InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {

                        ZLogger.i("NetworkConfigurationUtil", "address " + interfaceAddress.getAddress().getHostAddress() );

                        if (interfaceAddress.getAddress() != null) {
                            ZLogger.i("NetworkConfigurationUtil", " Found a valid interface : " + interfaceNameEnumerated
                                            + "address " + interfaceAddress.getAddress().getHostAddress());
                            networkStatus.mActiveNetworkInterface = interfaceName;
                            networkStatus.mDnsObject.mDnsServers.add("8.8.8.8");
                            return networkStatus;
                        }

                    }
                }
            }
        } catch (SocketException exception) {
            ZLogger.errorWithStackTrace("NetworkConfigurationUtil", "Error while getting all interfaces ", exception);
        }
        return networkStatus;
    }

    /**
     * Returns false when the stored status is missing, empty or unparseable, or when both tunnel
     * modes are off in the company settings. Otherwise the proxy state is checked, unless only
     * forwarding is enabled, in which case the zpn state is used instead. For example, proxy off,
     * forwarding on and a zpn state that maps to CONNECTING gives false.
     */
    public static boolean isTunnelHealthy() {
        String jsonStatus = SessionPreferences.getInstance().getTunStatus();
        boolean healthy = true;
        if(jsonStatus != null && !jsonStatus.isEmpty()) {
            TunnelStatusObject tunnelStateObj =
                    (TunnelStatusObject) JsonManager.fromJson(jsonStatus, TunnelStatusObject.class);
            if(tunnelStateObj != null) {
                ApplicationInfoObject summary = AppInfoProvider.getInstance().getApplicationInfo();
                TunnelState proxyState = TunnelState.fromCode(Integer.parseInt(tunnelStateObj.proxyState));
                boolean httpForwardingEnabled = summary.companyObject.isZpnEnabled();
                boolean httpTunnelEnabled = summary.companyObject.isProxyEnabled();
                if(!httpTunnelEnabled && httpForwardingEnabled){
                    proxyState = TunnelState.fromCode(Integer.parseInt(tunnelStateObj.zpnState));
                }
                if(!httpForwardingEnabled && !httpTunnelEnabled) {
                    healthy = false;
                } else {
                    // Only the listed connecting and error states count as unhealthy; any other
                    // state leaves healthy true.
                    switch (proxyState) {
                        case CONNECTING:
                        case ADAPTER_DOWN_ERROR:
                        case SERVER_DOWN_ERROR:
                        case SERVICE_DOWN_ERROR:
                        case INTERNET_UNREACHABLE_ERROR:
                            ZLogger.i("NetworkConfigurationUtil", "tunnel status : " + proxyState);
                            healthy = false;
                            break;
                        default:
                            ZLogger.d("NetworkConfigurationUtil", "status is fine");
                            break;
                    }
                }
            } else {
                healthy = false;
            }
        } else {
            healthy = false;
        }
        return healthy;
    }

    /**
     * Defaults to true, so a missing or unparseable status also reads as an error. Only the ON,
     * OFF, CONNECTING and DISCONNECTING service states clear it.
     */
    public static boolean isZdxInErrorState() {
        boolean ret = true;
        ZDXStatusObject zdxStatusObject  =
                (ZDXStatusObject) JsonManager.fromJson(SessionPreferences.getInstance().getZdxStatus(),
                        ZDXStatusObject.class);
        if(zdxStatusObject != null) {
            switch (ConnectionState.fromCode(zdxStatusObject.upmServiceState)) {
                case ON:
                case OFF:
                case CONNECTING:
                case DISCONNECTING:
                    ret = false;
                    break;
            }
        }

        ZLogger.d("NetworkConfigurationUtil", "isZDXInErrorState " + ret);

        return ret;
    }

    public static void setActiveNetwork(String networkName) {
        synchronized (lock) {
            ZLogger.d("NetworkConfigurationUtil", "set active nw : " + networkName);
            activeNetwork = networkName;
        }
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }


    /**
     * Returns the DNS details of the given interface, probing the interfaces when none are found.
     */
    public NetworkStatusUpdateObject resolveNetworkStatus(String activeNetwork)
    {
        NetworkStatusUpdateObject networkStatus = getNetworkDnsInfo(activeNetwork);
        if(activeNetwork != null && networkStatus.isEmptyNetworkStatus())
        {
            ZLogger.d("NetworkConfigurationUtil", "Did not Dns detail of (" + activeNetwork + "), probing");
            networkStatus = probeInterface(activeNetwork);
            return networkStatus;
        }
        return networkStatus;
    }


    /**
     * Checks every network the connectivity service knows and matches its interface name to the
     * argument, ignoring case. A null name returns an empty status straight away. If several
     * networks match, their DNS servers are all appended and the last one's interface name is
     * kept.
     */
    public NetworkStatusUpdateObject getNetworkDnsInfo(String activeNetwork)
    {
        NetworkStatusUpdateObject networkStatus = new NetworkStatusUpdateObject();
        if(activeNetwork == null)
            return networkStatus;

        ConnectivityManager manager = (ConnectivityManager) Application.getAppContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        Network[] allNetworks = manager.getAllNetworks();

        for (Network network : allNetworks) {
            LinkProperties linkProperties = manager.getLinkProperties(network);
            if(linkProperties != null){
                ZLogger.d("NetworkConfigurationUtil", "iterating iface : " + linkProperties.getLinkAddresses());
                if (linkProperties.getInterfaceName() != null
                        && (linkProperties.getInterfaceName().equalsIgnoreCase(activeNetwork))) {
                    ZLogger.d("NetworkConfigurationUtil", "found default interface : " + NetworkConfigUtil.getActiveNetwork());
                    for (InetAddress inetAddress : linkProperties.getDnsServers()) {
                        networkStatus.mDnsObject.mDnsServers.add(inetAddress.getHostAddress());
                    }
                    if(networkStatus.mDnsObject.mDnsServers.isEmpty())
                    {
                        ZLogger.d("NetworkConfigurationUtil", "No DNS on the interface : " + activeNetwork
                        + ", using google dns");
                        networkStatus.mDnsObject.mDnsServers.add("8.8.8.8");
                    }

                    String domains = linkProperties.getDomains();
                    if (domains != null) {
                        // DHCP domains
                        networkStatus.mDnsObject.DHCPDomains = Arrays.asList(domains.split(","));
                    }

                    // Stored trimmed, while the comparison above uses the name untrimmed.
                    networkStatus.mActiveNetworkInterface = linkProperties.getInterfaceName().trim();
                }
            }
        }
        return networkStatus;
    }

    /**
     * Builds one line per non-null address of every interface, each line starting with a newline,
     * so the string begins with "\n" when non-empty. The line gives the address family, up state,
     * link-local and loopback flags. A SocketException is swallowed and returns whatever has been
     * added so far, possibly "".
     */
    public String getInterfaceDump() {
        StringBuilder dump = new StringBuilder();
        Enumeration<java.net.NetworkInterface> interfacesEnumeration = null;
        List<java.net.NetworkInterface> interfaces;
        try {
            interfacesEnumeration = java.net.NetworkInterface.getNetworkInterfaces();
            if(interfacesEnumeration != null){
                java.net.NetworkInterface networkInterface = null;
                interfaces = Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
                if(!interfaces.isEmpty()) {
                    for (java.net.NetworkInterface obj : interfaces) {
                        networkInterface = obj;
                        if(networkInterface != null){
                            List<java.net.InterfaceAddress> addresses =
                                    networkInterface.getInterfaceAddresses();
                            for (java.net.InterfaceAddress interfaceAddress : addresses) {
                                if(interfaceAddress.getAddress() != null) {
                                    // Both branches build the same text and differ only in the
                                    // isIPv6 value.
                                    boolean v6Address = interfaceAddress.getAddress() instanceof Inet6Address;
                                    String interfaceName = networkInterface.getName();
                                    String finalInfo = "";
                                    if (v6Address) {
                                        Inet6Address address = (Inet6Address) interfaceAddress.getAddress();
                                        finalInfo = "Name: " + interfaceName + " Address: " + address
                                                + " UP: " + networkInterface.isUp() + " isIPv6: true"
                                                + " Link local: " + address.isLinkLocalAddress()
                                                + " Loopback: " + address.isLoopbackAddress();
                                        ZLogger.d("NetworkConfigurationUtil", finalInfo);
                                        dump.append("\n");
                                        dump.append(finalInfo);
                                    } else {
                                        InetAddress address = interfaceAddress.getAddress();
                                        finalInfo = "Name: " + interfaceName + " Address: " + address
                                                + " UP: " + networkInterface.isUp() + " isIPv6: false" +
                                                " Link local: " + address.isLinkLocalAddress()
                                                + " Loopback: " + address.isLoopbackAddress();
                                        ZLogger.d("NetworkConfigurationUtil", finalInfo);
                                        dump.append("\n");
                                        dump.append(finalInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // do nothing
        }

        return dump.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True only when the default network exists and has both the internet and the validated
     * capabilities; a network that claims internet but has not passed validation gives false.
     */
    public boolean isNetworkValidated() {
        boolean isNetworkStatusOkay = false;

        ConnectivityManager cm = (ConnectivityManager) Application.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        if(activeNetwork == null)
            return false;
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities != null && (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))) {
            isNetworkStatusOkay = true;
        }
        return isNetworkStatusOkay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears the name first, so any failure, or a missing active network or capabilities, leaves
     * it as "".
     */
    public void refreshCarrierName() {
        carrierName = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps != null)
                updateCarrierName(caps);
        }  catch (Exception e) {
            ZLogger.errorWithStackTrace("NetworkConfigurationUtil"," Error in updateCarrierName ", e);
        }

    }

    /**
     * On wifi the name stays "". On any other transport it takes the telephony operator name, and
     * an empty operator name is replaced by the literal "chrome_sim". Exceptions are logged, and
     * the value set before the failure is kept.
     */
    public void updateCarrierName(NetworkCapabilities caps) {
        carrierName = "";
        try {
            boolean isWifiConnected = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            ZLogger.d("NetworkConfigurationUtil"," updateCarrierName : " + "isWifiConnected: "+isWifiConnected+ " caps : " + caps);
            if (!isWifiConnected) {
                carrierName  = ((TelephonyManager) Application.getAppContext().
                                  getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
                if (carrierName.isEmpty()) {
                    carrierName = "chrome_sim";
                }
            }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("NetworkConfigurationUtil"," Error in updateCarrierName ", e);
        }
    }
}
