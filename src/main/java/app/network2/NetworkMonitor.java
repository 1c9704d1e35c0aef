package app.network2;

import android.net.Network;
import android.net.wifi.WifiInfo;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import app.device.NetworkConfigUtil;
import app.devicemanager.ServiceIntentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Watches the device's networks through a NetworkUpdater it owns, and hears from it which network
 * is in use: its interface name, DNS servers and search domains. A change of these while the tun
 * interface is up is pushed to the VPN as a config update.
 */
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    private static volatile NetworkMonitor instance;

    private NetworkUpdater updater;
    private String lastInterface;
    private List<String> lastDns = new ArrayList<>();
    private List<String> lastDomains = new ArrayList<>();

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    private synchronized NetworkUpdater updater() {
        if (updater == null) {
            updater = new NetworkUpdater(this);
        }
        return updater;
    }

    public void startMonitoring() {
        ZLogger.d(TAG, "startMonitoring");
        updater().registerCallbacks();
    }

    public void stopMonitoring() {
        ZLogger.d(TAG, "stopMonitoring");
        if (updater != null) {
            updater.unregisterCallbacks();
        }
    }

    public synchronized void cleanUp() {
        updater = null;
    }

    public int getNetworkType() {
        return updater().getActiveNetworkType();
    }

    public List<Network> getNetworks() {
        return updater().getNetworks();
    }

    public WifiInfo getWifiInfo() {
        return updater().getWifiInfo();
    }

    /** Called by the NetworkUpdater with the network now in use (an empty name when none is). */
    public void onNetworkChanged(String netInterface, List<String> dnsServers, List<String> domains,
                                 boolean disableV4Tunnel, boolean disableV6Tunnel) {
        ZLogger.d(TAG, "onNetworkChanged: " + netInterface + " dns " + dnsServers + " domains " + domains
                + " disableV4 " + disableV4Tunnel + " disableV6 " + disableV6Tunnel);
        NetworkConfigUtil.setActiveNetwork(netInterface);
        NetworkConfigUtil.getInstance().setCachedName(domains.isEmpty() ? null : String.join(",", domains));

        boolean changed;
        synchronized (this) {
            changed = !Objects.equals(lastInterface, netInterface) || !lastDns.equals(dnsServers)
                    || !lastDomains.equals(domains);
            lastInterface = netInterface;
            lastDns = new ArrayList<>(dnsServers);
            lastDomains = new ArrayList<>(domains);
        }
        if (changed && !netInterface.isEmpty() && Application.isTunInterfaceRunning()) {
            ServiceIntentManager.getInstance().updateVpnConfig();
        }
    }
}
