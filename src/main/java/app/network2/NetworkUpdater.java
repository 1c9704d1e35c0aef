/*
 * Tracks the device's networks through two ConnectivityManager callbacks and reports one chosen
 * network's interface name, DNS servers and search domains to a NetworkMonitor listener. One
 * callback follows the system default network; the other follows every network with internet
 * capability, VPNs included. Both write into one map of NetworkState entries keyed by
 * Network.hashCode(). Each entry records which of three events it has seen since its last
 * onAvailable, and selectBestNetwork only reports networks that have seen all three.
 * registerCallbacks must run before any events arrive, and the map-changing methods and
 * selectBestNetwork synchronize on this instance.
 */
package app.network2;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;
import app.devicemanager.DeviceManager;
import datasource.DataSource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.NetworkStatusUpdateObject;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkUpdater {
    /**
     * Static, so every instance shares it. It is set after the 1.5 second wait in onLost and
     * cleared whenever selectBestNetwork finds any tracked network. It gates the empty "no
     * networks" notification so that the notification only goes out once that wait has passed.
     */
    private static final AtomicBoolean sleepElapsed = new AtomicBoolean(false);
    private final String tag = "NetworkUpdater";
    private final WeakReference<NetworkMonitor> listenerRef;
    private final NetworkConfigUtil networkConfigUtil;
    private final ConnectivityManager connectivityManager;
    /**
     * Keyed by Network.hashCode(), so the same Network reported by both callbacks shares one
     * entry.
     */
    private final HashMap<Integer, NetworkState> networkStates = new HashMap<>();
    /**
     * Both counters go up on every onAvailable. refreshNetworkState drops all tracked state once
     * their sum reaches 100.
     */
    private int defaultCallbackCount = 0;
    private int networkCallbackCount = 0;
    /**
     * Holds the type of the last network passed to the listener: 0 ethernet, 1 wifi, 2 bluetooth,
     * 3 cellular, or -1 if unclassified. It is 0 before the first selection.
     */
    private int activeNetworkType;
    /**
     * Registered through registerDefaultNetworkCallback, so it reports only the system default
     * network. It shares networkStates with networkCallback.
     */
    private final ConnectivityManager.NetworkCallback defaultNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ZLogger.d(tag, "nwchange : onAvailable (D) " + network);
            defaultCallbackCount++;
            // For a network already tracked, this restarts its event sequence, so it must see
            // capabilities and link properties again before it can be selected.
            addOrRefreshNetwork(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            ZLogger.d(tag, "nwchange : onCapabilitiesChanged (D) " + network);
            ZLogger.v(tag, "nwchange : onCapabilitiesChanged (D) " + network + " networkCapabilities : " + networkCapabilities);
            // updateCapabilities returns true only when the network is first classified or its
            // validated flag flips, so routine capability updates do not trigger a reselection.
            if (updateCapabilities(network, networkCapabilities)) {
                selectBestNetwork();
            }
            // getTransportInfo exists only from API 31. wifiInfo keeps whichever WifiInfo either
            // callback reported most recently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (networkCapabilities.getTransportInfo() instanceof WifiInfo) {
                    wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                }
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            ZLogger.d(tag, "nwchange : onLinkPropertiesChanged (D) " + network);
            ZLogger.v(tag, "nwchange : onLinkPropertiesChanged (D) " + network + " linkProperties : " + linkProperties);
            if (updateLinkProperties(network, linkProperties)) {
                selectBestNetwork();
            }
        }
    };
    /**
     * Registered by registerCallbacks with a request that drops NOT_VPN, so VPN networks are
     * reported here alongside physical ones.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ZLogger.d(tag, "nwchange : onAvailable (N) " + network);
            networkCallbackCount++;
            addOrRefreshNetwork(network);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            ZLogger.d(tag, "nwchange : onBlockedStatusChanged (N) " + network + " blocked:" + blocked);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            ZLogger.d(tag, "nwchange : onCapabilitiesChanged (N) " + network);
            ZLogger.v(tag, "nwchange : onCapabilitiesChanged (N) " + network + " networkCapabilities : " + networkCapabilities);
            if (updateCapabilities(network, networkCapabilities)) {
                selectBestNetwork();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (networkCapabilities.getTransportInfo() instanceof WifiInfo) {
                    wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                }
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            ZLogger.d(tag, "nwchange : onLinkPropertiesChanged (N) " + network);
            ZLogger.v(tag, "nwchange : onLinkPropertiesChanged (N) " + network + " linkProperties : " + linkProperties);
            if (updateLinkProperties(network, linkProperties)) {
                selectBestNetwork();
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            ZLogger.d(tag, "nwchange : onLosing (N) " + network + " maxMsToLive: " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            ZLogger.d(tag, "nwchange : onLost (N) " + network);
            boolean noNetworks;
            synchronized (NetworkUpdater.this) {
                // A network that is absent from the map (tunnel interfaces are removed in
                // updateLinkProperties) or was never classified (type -1, as with a network
                // matching none of the four transports) is treated as the VPN going away.
                if (networkStates.get(network.hashCode()) == null || networkStates.get(network.hashCode()).type == -1) {
                    ZLogger.d(tag, "vpn interface is disconnected/deleted");
                    DeviceManager.getInstance().setVpnDeleted(true);
                }
                networkStates.remove(network.hashCode());
                // Computed inside the lock so the choice between waiting and reselecting uses the
                // same map state that the removal left.
                noNetworks = networkStates.isEmpty();
            }
            if (noNetworks) {
                // When the last network goes, reselection waits 1.5 seconds on a new thread.
                // Example: Wi-Fi is lost at t=0 and nothing returns. At t=1.5s the flag is set and
                // selectBestNetwork finds the map empty, so it notifies the listener with empty
                // values. If a network has been added by then, selectBestNetwork clears the flag
                // and selects that network instead.
                new Thread(() -> {
                    try {
                        ZLogger.d(tag, "No networks, waiting 1.5 sec before updating tunnel");
                        Thread.sleep(1500);
                        sleepElapsed.set(true);
                    } catch (InterruptedException e) {
                        ZLogger.errorWithStackTrace(tag, "Caught error while sleeping thread on onLost", e);
                    }
                    if (sleepElapsed.get())
                        selectBestNetwork();
                }).start();
            } else {
                // Other networks remain, so the best of them is chosen at once.
                selectBestNetwork();
            }
        }

        @Override
        public void onUnavailable() {
            ZLogger.d(tag, "nwchange : onUnavailable (N)");
        }
    };
    private WifiInfo wifiInfo;

    /**
     * Only stores the listener weakly and looks up the system service; callbacks are not
     * registered until registerCallbacks is called.
     */
    public NetworkUpdater(NetworkMonitor listener) {
        listenerRef = new WeakReference<>(listener);
        networkConfigUtil = NetworkConfigUtil.getInstance();
        connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Classifies a network once, while its type is still -1. The checks run in the order ethernet,
     * cellular, wifi, bluetooth, so a network reporting both cellular and wifi gets type 3. A
     * network matching none keeps type -1, yet changed is still set, so each of its capability
     * updates returns true.
     */
    private synchronized boolean updateCapabilities(Network network, NetworkCapabilities networkCapabilities) {
        NetworkState availableNetwork = networkStates.get(network.hashCode());
        boolean changed = false;
        if (availableNetwork != null) {
            // Lower type value means higher priority: ethernet, wifi, bluetooth, cellular
            if (availableNetwork.type == -1) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    availableNetwork.setType(0);
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    availableNetwork.setType(3);
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    availableNetwork.setType(1);
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    availableNetwork.setType(2);
                }
                changed = true;
            }
            availableNetwork.addEvent(NetworkEvent.capChange);
            // VALIDATED is the system's mark that it confirmed internet access on this network.
            // Only validated networks compete when more than one is tracked.
            changed |= availableNetwork.updateInternetCapable(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        } else {
            ZLogger.d(tag, "capabilitiesChanged availableNetwork: null");
        }
        return changed;
    }

    /**
     * Runs under the instance lock, and notifyListener is called while that lock is held.
     */
    private synchronized void selectBestNetwork() {
        if (networkStates.isEmpty()) {
            ZLogger.d(tag, "findNetworkAndUpdateListener allNetworks is empty");
            if (sleepElapsed.get()) {
                notifyListener(null);
            }
            return;
        }

        sleepElapsed.set(false);

        // With exactly one network, validation is not required. Example: a lone cellular network
        // that has seen available, capChange and linkProperty but is not validated is still
        // reported.
        if (networkStates.size() == 1) {
            NetworkState availableNetwork = networkStates.values().iterator().next();
            if (availableNetwork.isAvailable()) {
                ZLogger.d(tag, "findNetworkAndUpdateListener allNetworks only one");
                activeNetworkType = availableNetwork.type;
                notifyListener(availableNetwork.network);
            } else {
                ZLogger.d(tag, "findNetworkAndUpdateListener availableNetwork.isAvailable false");
            }
            return;
        }

        // If no tracked network is validated, the queue stays empty and the listener is not told
        // anything, so it keeps the last network it got.
        PriorityQueue<NetworkState> priorityQueue = new PriorityQueue<>(new NetworkPriorityComparator());
        for (NetworkState availableNetwork : networkStates.values()) {
            if (availableNetwork.isValidated()) {
                ZLogger.d(tag, "findNetworkAndUpdateListener priorityQueue add network " + availableNetwork);
                priorityQueue.add(availableNetwork);
            }
        }
        // poll returns the head, the entry the comparator ranks lowest: lowest type first, then
        // newest timestamp.
        NetworkState polledNetwork = priorityQueue.poll();
        if (polledNetwork != null && polledNetwork.network != null) {
            activeNetworkType = polledNetwork.type;
            notifyListener(polledNetwork.network);
            return;
        }
        ZLogger.d(tag, "findNetworkAndUpdateListener priorityQueue network is empty ");
    }

    /**
     * Matches names that contain "tun" or "ppp" followed by a digit anywhere. For example, "tun0"
     * and "ppp1" match, but "wlan0" does not.
     */
    private boolean isTunnelInterface(String interfaceName) {
        return interfaceName.matches(".*tun\\d.*") || interfaceName.matches(".*ppp\\d.*");
    }

    /**
     * A network with no interface name or with a tunnel interface is removed from the map, so it
     * is never selected. Returns true only for a tracked network, whose timestamp is then set to
     * now for the comparator's tie-break.
     */
    private synchronized boolean updateLinkProperties(Network network, LinkProperties linkProperties) {
        String netInterface = linkProperties.getInterfaceName();
        if ( netInterface == null) {
            ZLogger.d(tag, "linkPropertiesChanged netInterface is null");
            networkStates.remove(network.hashCode());
            return false;
        }

        if (isTunnelInterface(netInterface)) {
            ZLogger.d(tag, "linkPropertiesChanged tun interface detected:" + netInterface);
            DeviceInfoRetriever.getInstance().getDeviceObject().setTunInterface(netInterface);
            networkStates.remove(network.hashCode());
            return false;
        }

        NetworkState availableNetwork = networkStates.get(network.hashCode());
        if (availableNetwork != null) {
            availableNetwork.addEvent(NetworkEvent.linkProperty);
            availableNetwork.setTimestamp(System.currentTimeMillis());
            return true;
        } else {
            ZLogger.d(tag, "linkPropertiesChanged availableNetwork: null");
            return false;
        }
    }

    /**
     * New networks start with only the available event and type -1. A known network keeps its
     * type, but addEvent clears its other events, timestamp and validated flag.
     */
    private synchronized void addOrRefreshNetwork(Network network) {
        NetworkState availableNetwork = networkStates.get(network.hashCode());
        if (availableNetwork != null) {
            availableNetwork.addEvent(NetworkEvent.available);
        } else {
            networkStates.put(network.hashCode(), new NetworkState(NetworkEvent.available, network));
        }
    }

    /**
     * A null network means nothing is tracked. The listener then gets an empty interface name,
     * empty lists and both tunnel flags false.
     */
    private void notifyListener(Network network) {
        if (network == null) {
            // No networks available
            new NetworkStatusUpdateObject();
            listenerRef.get().onNetworkChanged("", new ArrayList<>(), new ArrayList<>(), false, false);
            return;
        }
        // Reads fresh link properties from the system rather than any cached state. A null result,
        // for instance for a network that has already gone, skips the notification.
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            ZLogger.d(tag, "Got null linkProperties obj");
            return;
        }
        ZLogger.d(tag, "updateListener : " + linkProperties.getInterfaceName() + " Dns : " + linkProperties.getDnsServers());
        String netInterface = linkProperties.getInterfaceName();
        if ( netInterface == null) {
            ZLogger.d(tag, "Got null interface name, returning");
            return;
        }

        // A tunnel interface is removed from tracking, and the listener is not called.
        if (isTunnelInterface(netInterface)) {
            ZLogger.d(tag, "updateListener tun interface detected:" + netInterface);
            DeviceInfoRetriever.getInstance().getDeviceObject().setTunInterface(netInterface);
            networkStates.remove(network.hashCode());
            return;
        }

        List<String> netDnsList = new ArrayList<>();
        List<String> netDomains = new ArrayList<>();
        // Each flag starts true and is cleared by any DNS server of that address family. Example:
        // one IPv4 server and no IPv6 one gives disableV4Tunnel false and disableV6Tunnel true.
        // With no DNS servers, both stay true.
        boolean disableV4Tunnel = true;
        boolean disableV6Tunnel = true;
        for (InetAddress netDns : linkProperties.getDnsServers()) {
            if (netDns instanceof Inet4Address)
                disableV4Tunnel = false;

            if (netDns instanceof Inet6Address)
                disableV6Tunnel = false;

            netDnsList.add(netDns.getHostAddress());
        }
        String domains = linkProperties.getDomains();
        // The domains string is split on commas. A null value gives an empty list.
        Collections.addAll(netDomains, (domains != null ? domains.split(",") : new String[0]));
        listenerRef.get().onNetworkChanged(netInterface, netDnsList, netDomains, disableV4Tunnel, disableV6Tunnel);

        // Runs after every notification. Once 100 onAvailable events have built up, it clears the
        // map, including the network just reported.
        refreshNetworkState(false);

        // Passes the IPv4 flag computed above. Carrier details are only updated when the system
        // still returns capabilities for this network.
        networkConfigUtil.setEnabled(disableV4Tunnel);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            networkConfigUtil.updateCarrierName(networkCapabilities);
        }
    }

    /**
     * If the first unregister throws, for instance for a callback that was never registered, the
     * second unregister and the resets below are skipped.
     */
    public void unregisterCallbacks() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager.unregisterNetworkCallback(defaultNetworkCallback);
            networkCallbackCount = 0;
            defaultCallbackCount = 0;
            networkStates.clear();
        } catch (Exception e) {
            ZLogger.e(tag, "removing/de-registering network callback : " + e.getMessage());
        }
    }

    public int getActiveNetworkType() {
        return activeNetworkType;
    }

    /**
     * Returns a new list in the map's iteration order, which follows no ranking.
     */
    public List<Network> getNetworks() {
        List<Network> networkList = new ArrayList<>();
        for (NetworkState ns: networkStates.values()){
            networkList.add(ns.network);
        }

        return networkList;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    // Resets the tracked networks when forced or after 100 callback events.
    void refreshNetworkState(boolean forceRefresh) {
        if (forceRefresh || (networkCallbackCount + defaultCallbackCount) >= 100) {
            // Resets the data source before dropping the tracked networks and zeroing both
            // counters.
            DataSource.getInstance().reset();
            ZLogger.d(tag, "RC  : " + networkCallbackCount + " , DC : " + defaultCallbackCount + " , forceRefresh : " + forceRefresh);
            networkStates.clear();
            defaultCallbackCount = 0;
            networkCallbackCount = 0;
        }
    }

    /**
     * Requiring INTERNET while removing NOT_VPN lets VPN networks match the request. Without the
     * permission to monitor networks, the SecurityException is logged and no callbacks are
     * registered.
     */
    public void registerCallbacks() {
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback);
        } catch (SecurityException e) {
            ZLogger.e(tag, "Security Exception while registering n/w callback" + e.getLocalizedMessage());
        }
    }

    /**
     * The three events a network must see, each at least once, after its latest available event
     * before it can be selected.
     */
    public enum NetworkEvent {
        available,
        capChange,
        linkProperty
    }

    /**
     * Inner class, so its logging uses the outer tag. Its type and timestamp feed
     * NetworkPriorityComparator.
     */
    public class NetworkState {
        private final ArrayList<NetworkEvent> states = new ArrayList<>();
        private final Network network;
        private Integer type;
        private long timestamp;
        private boolean internetCapable;

        public NetworkState(NetworkEvent state, Network network) {
            states.add(state);
            this.network = network;
            this.type = -1;
            this.timestamp = -1;
            this.internetCapable = false;
        }

        /**
         * Because addEvent keeps one copy of each event, a size of 3 means all three events have
         * been seen.
         */
        protected boolean isValidated() {
            return states.size() == 3 && internetCapable;
        }

        protected boolean isAvailable() {
            return states.size() == 3;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * An available event restarts the sequence, and duplicates are ignored. Example:
         * [available, capChange] plus capChange stays the same. Adding linkProperty then gives
         * size 3, making the network available. A later available event shrinks it back to
         * [available].
         */
        public void addEvent(NetworkEvent state) {
            if (state == NetworkEvent.available) {
                states.clear();
                this.timestamp = -1;
                this.internetCapable = false;
            }
            for (NetworkEvent ns : states) {
                if (ns == state) {
                    return;
                }
            }

            states.add(state);
            ZLogger.d(tag, " updateNetworkState: " + states + " network:" + network + " type:" + type);
        }

        /**
         * Returns true only when the value flips, which tells updateCapabilities whether a
         * reselection is needed.
         */
        public boolean updateInternetCapable(boolean internetCapable) {
            boolean changed = false;
            if (this.internetCapable != internetCapable) {
                this.internetCapable = internetCapable;
                changed = true;
            }
            return changed;
        }

        @Override
        public String toString() {
            return "network " + this.network + " type " + this.type + " status " + this.states + " timestamp " + this.timestamp;
        }
    }

    /**
     * Orders lower type first, so an unclassified -1 ranks ahead of ethernet. Equal types put the
     * later timestamp first. Example: two Wi-Fi entries with timestamps 1000 and 2000 give the one
     * at 2000 first. An entry whose link properties never arrived keeps timestamp -1 and loses to
     * any updated entry of its type.
     */
    static class NetworkPriorityComparator implements Comparator<NetworkState> {
        @Override
        public int compare(NetworkState a, NetworkState b) {
            if (a.type > b.type) {
                return 1;
            } else if (a.type.equals(b.type)) {
                if (a.timestamp < b.timestamp) {
                    return 1;
                } else if (a.timestamp == b.timestamp) {
                    return 0;
                }
            }
            return -1;
        }
    }
}
