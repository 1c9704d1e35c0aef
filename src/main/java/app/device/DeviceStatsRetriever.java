/*
 * Collects device statistics (Wi-Fi and other network links, disk volumes, and this app's own CPU
 * and memory use) and stores each as a JSON string under a fixed preferences key. It is a lazily
 * created singleton on top of DeviceStatsManager, whose prefs, editor, sources,
 * connectivityManager and activityManager it uses. refreshNetworkStats first resets every source
 * key and then writes one object per usable network. For the active link, addTrafficStats and
 * refreshProcessStats turn stored counter snapshots into rates by diffing against what the
 * previous call saved.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.system.Os;
import android.system.OsConstants;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.TrafficStatsObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import app.dns.JsonManager;
import app.network2.NetworkMonitor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DeviceStatsRetriever extends DeviceStatsManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DeviceStatsRetriever instance;
    /**
     * Set on each refreshNetworkStats call and read by addWifiDetails and getWifiStandardName; it
     * can be null, so callers check it first.
     */
    private WifiInfo wifiInfo;

    private DeviceStatsRetriever() {

    }

    /**
     * Maps a centre frequency in MHz to a channel number, or 0 when no range matches. Example:
     * 2437 gives (2437-2412)/5+1 = 6, 5180 gives 36, 5975 gives 5, and 60480 gives 2.
     */
    private static long frequencyToChannel(int freq) {
        // On Android S and later the platform conversion is used and the hand-written bands are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ScanResult.convertFrequencyMhzToChannelIfSupported(freq);
        } else {
            // Checked before the 2.4 GHz range because the range formula would give 15 for 2484.
            if (freq == 2484) {
                return 14;
            } else if (freq >= 2412 && freq <= 2484) {
                return (freq - 2412) / 5 + 1;
            } else if (freq >= 5160 && freq <= 5885) {
                return (freq - 5160) / 5 + 32;
            } else if (freq == 5935 || (freq >= 5955 && freq <= 7115)) {
                // 5935 sits outside the 5955-based formula and is handled on its own.
                if (freq == 5935) {
                    return 2;
                }
                return (freq - 5955) / 5 + 1;
            } else if (freq >= 58320 && freq <= 70200) {
                return (freq - 58320) / 2160 + 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Adds SSID, BSSID, RSSI, channel and standard from wifiInfo to the given object and
     * overwrites its "type" with "Wireless"; wifiInfo must be non-null.
     */
    private void addWifiDetails(JsonObject wifiObject) {
        int rssi = wifiInfo.getRssi();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        // Hidden networks and the platform's unknown-SSID placeholder are both reported as an
        // empty SSID.
        if (wifiInfo.getHiddenSSID() || "<unknown ssid>".equals(ssid)) {
            ssid = "";
        }

        // The placeholder BSSID is reported as empty rather than as a real-looking hardware
        // address.
        if ("02:00:00:00:00:00".equals(bssid)) {
            bssid = "";
        }

        String wifiType = getWifiStandardName();

        wifiObject.addProperty("phyNetworkType", wifiType);
        wifiObject.addProperty("type", "Wireless");
        wifiObject.addProperty("ssid", ssid);
        wifiObject.addProperty("bssid", bssid);

        // Only negative dBm values are kept, and -127 matches the value saveDefaultWifiStats
        // writes.
        if (rssi < 0) {
            wifiObject.addProperty("rssi", rssi);
        } else {
            // Invalid rssi.
            wifiObject.addProperty("rssi", -127);
        }
        wifiObject.addProperty("channel", frequencyToChannel(wifiInfo.getFrequency()));
    }

    public static DeviceStatsRetriever getInstance() {
        if (instance == null) {
            synchronized (DeviceStatsRetriever.class) {
                if (instance == null) {
                    instance = new DeviceStatsRetriever();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "Wireless" before Android R or for any standard code not matched below; otherwise
     * the code maps codes 1, 4, 5 and 6 to names.
     */
    private String getWifiStandardName() {
        String wifiType = "Wireless";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (wifiInfo.getWifiStandard() == 4) {
                wifiType = "802.11n";
            }
            if (wifiInfo.getWifiStandard() == 5) {
                wifiType = "802.11ac";
            }
            if (wifiInfo.getWifiStandard() == 6) {
                wifiType = "802.11ax";
            }
            if (wifiInfo.getWifiStandard() == 1) {
                wifiType = "802.11(legacy)";
            }
            if (wifiInfo.getWifiStandard() == 4) {
                wifiType = "802.11n";
            }
        }
        return wifiType;
    }

    /**
     * Joins only the IPv4 DNS servers with commas; for example, two IPv4 servers and one IPv6
     * server give "A,B".
     */
    private static StringBuilder buildDnsServers(LinkProperties lp) {
        StringBuilder sb = new StringBuilder();
        for (InetAddress dnsServer : lp.getDnsServers()) {
            if (dnsServer instanceof Inet4Address) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(dnsServer.getHostAddress());
            }
        }

        List<String> dnsSvrsToFilter = DeviceInfoRetriever.getInstance().
                getDeviceObject().getChromeDeviceDNS();
        // A non-empty configured DNS list replaces the discovered servers entirely, keeping its
        // own order.
        if (!dnsSvrsToFilter.isEmpty()) {
            sb = new StringBuilder();
            for (String dnsServer : dnsSvrsToFilter) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(dnsServer);
            }
        }
        return sb;
    }

    /**
     * Writes downSpeed and upSpeed in bytes per second by diffing current counters against the
     * snapshot saved on the previous call. The object must already hold "ifDescription".
     */
    @SuppressLint("ApplySharedPref")
    private void addTrafficStats(JsonObject statsObject, String key) {
        JsonElement jsonElement = statsObject.get("ifDescription");
        String interfaceName = jsonElement.getAsString();
        // Interface counters start at 0 and are filled in only on Android S and later.
        TrafficStatsObject trafficStatsObject = new TrafficStatsObject(System.currentTimeMillis(),
                interfaceName, TrafficStats.getMobileTxBytes(),
                TrafficStats.getMobileRxBytes(), 0, 0,
                TrafficStats.getTotalTxBytes(), TrafficStats.getTotalRxBytes());
        String statsString = prefs.getString("trafficStats", "");

        TrafficStatsObject prevStats = (TrafficStatsObject) JsonManager.fromJson(statsString,
                TrafficStatsObject.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            trafficStatsObject.interfaceTx = TrafficStats.getTxBytes(interfaceName);
            trafficStatsObject.interfaceRx = TrafficStats.getRxBytes(interfaceName);
        }
        String statsJson = JsonManager.toJson(trafficStatsObject);
        // The new snapshot is stored before the comparison, so the next call diffs against it even
        // when this call returns early. commit blocks until it is written.
        prefs.edit().putString("trafficStats", statsJson).commit();
        // On the first call, or when the stored value cannot be parsed into a snapshot, no speeds
        // are added.
        if (prevStats == null) {
            ZLogger.w("ZDXDeviceStatsRetriever", "getTrafficStats prevStats is null");
            return;
        }

        // Elapsed time in whole seconds. Example: 5000 bytes received over 2500 ms gives timeDiff
        // 2 and downSpeed 2500.
        long timeDiff = (trafficStatsObject.timestamp - prevStats.timestamp) / 1000;
        long bytesTransmitted, bytesReceived;
        // There is only one "trafficStats" snapshot. If it came from another interface,
        // per-interface counters don't line up, so device-wide totals are used.
        if (!prevStats.interfaceName.equals(trafficStatsObject.interfaceName)) {
            bytesTransmitted = trafficStatsObject.deviceTx - prevStats.deviceTx;
            bytesReceived = trafficStatsObject.deviceRx - prevStats.deviceRx;
        } else {
            if ("cellStats".equals(key)) {
                bytesTransmitted = trafficStatsObject.mobileTx - prevStats.mobileTx;
                bytesReceived = trafficStatsObject.mobileRx - prevStats.mobileRx;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bytesTransmitted = trafficStatsObject.interfaceTx - prevStats.interfaceTx;
                bytesReceived = trafficStatsObject.interfaceRx - prevStats.interfaceRx;
            } else {
                bytesTransmitted = trafficStatsObject.deviceTx - prevStats.deviceTx;
                bytesReceived = trafficStatsObject.deviceRx - prevStats.deviceRx;
            }
        }

        statsObject.addProperty("downSpeed", bytesReceived / (float) timeDiff);
        statsObject.addProperty("upSpeed", (float) bytesTransmitted / timeDiff);
    }

    /**
     * Writes an inactive placeholder for Wi-Fi so readers find a parseable object when no Wi-Fi
     * network is reported.
     */
    private void saveDefaultWifiStats() {
        JsonObject wifiObject = new JsonObject();
        wifiObject.addProperty("isActive", Boolean.FALSE);
        wifiObject.addProperty("rssi", -127);
        editor.putString("wifiStats", wifiObject.toString()).apply();
    }

    @Override
    protected void refreshDiskStats() {
        try {
            JsonArray disks = new JsonArray();
            StorageManager sm = Application.getAppContext().
                    getSystemService(StorageManager.class);
            StorageStatsManager ssm = (StorageStatsManager) Application.getAppContext().getSystemService(Context.STORAGE_STATS_SERVICE);

            if (ssm == null || sm == null) {
                return;
            }
            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                JsonObject diskEntry = new JsonObject();
                diskEntry.addProperty("name",
                        volume.getDescription(Application.getAppContext()));
                try {
                    UUID uuid;
                    // A volume without a UUID string is treated as the default internal volume.
                    if (volume.getUuid() == null) {
                        uuid = StorageManager.UUID_DEFAULT;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        uuid = volume.getStorageUuid();
                    } else {
                        uuid = UUID.fromString(volume.getUuid());
                    }
                    long total = ssm.getTotalBytes(uuid);
                    long free = ssm.getFreeBytes(uuid);
                    // Example: total 100 GB and free 25 GB give usedPercent 75.
                    diskEntry.addProperty("usedPercent", (float) (total - free) / total * 100);
                    diskEntry.addProperty("freeMB", ((float) free / (1024 * 1024)));
                    diskEntry.addProperty("totalSpace", Long.toString(total));
                    disks.add(diskEntry);
                } catch (Exception ex) {
                    ZLogger.d("ZDXDeviceStatsRetriever", "getDiskDetails volume error:" + diskEntry + " : " + ex.getMessage());
                }
            }
            // When no volume succeeds, the earlier "diskStats" value is left in place.
            if (!disks.isEmpty()) {
                editor.putString("diskStats", disks.toString()).apply();
            }
        } catch (Exception ex) {
            ZLogger.e("ZDXDeviceStatsRetriever", "getDiskDetails" + ex.getMessage());
        }
    }

    @Override
    protected void refreshNetworkStats() {
        // Every key is reset first, so a transport with no usable network this time ends up blank,
        // or as the inactive Wi-Fi placeholder.
        for (StatsSource statsSource : sources) {
            if (Objects.equals(statsSource.key, "wifiStats")) {
                saveDefaultWifiStats();
            } else {
                editor.putString(statsSource.key, "").apply();
            }
        }
        List<Network> networks = NetworkMonitor.getInstance().getNetworks();
        // Up to Android R the Wi-Fi info comes from WifiManager; later versions take it from
        // NetworkMonitor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            WifiManager wm = (WifiManager) Application.getAppContext().
                    getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wm.getConnectionInfo();
        } else {
            wifiInfo = NetworkMonitor.getInstance().getWifiInfo();
        }

        for (Network network : networks) {
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
            LinkProperties lp = connectivityManager.getLinkProperties(network);
            // VPN networks, and networks without capabilities, link properties or any address, are
            // skipped.
            if (nc == null || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || lp == null
                    || lp.getLinkAddresses().isEmpty()) {
                continue;
            }
            StatsSource statsSource = null;
            // The checks run in order and a later match replaces an earlier one, so a network with
            // several transports is filed under the last one found (Bluetooth, then Ethernet,
            // Cellular, Wi-Fi).
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                statsSource = new StatsSource("wifiStats",
                        "Wireless", NetworkCapabilities.TRANSPORT_WIFI);
            }

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    statsSource = new StatsSource("cellStats",
                            "Cellular", NetworkCapabilities.TRANSPORT_CELLULAR);
                }

            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                statsSource = new StatsSource("ethernetStats",
                        "Ethernet", NetworkCapabilities.TRANSPORT_ETHERNET);
            }

            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                statsSource = new StatsSource("bluetoothStats",
                        "Bluetooth", NetworkCapabilities.TRANSPORT_BLUETOOTH);
            }
            if (statsSource == null) {
                ZLogger.d("ZDXDeviceStatsRetriever", "updateNetworkDetails zdxNetworkStat null NetworkCapabilities:" + nc);
                continue;
            }

            JsonObject jsonObject = new JsonObject();
            if (lp.getInterfaceName() == null) {
                jsonObject.addProperty("ifDescription",
                        statsSource.label);
            } else {
                jsonObject.addProperty("ifDescription",
                        lp.getInterfaceName());
            }
            // A network counts as active only when its interface name equals the one
            // NetworkConfigUtil reports.
            boolean isActive = Objects.equals(NetworkConfigUtil.getActiveNetwork(), lp.getInterfaceName());
            jsonObject.addProperty("isActive", isActive);
            jsonObject.addProperty("type",
                    statsSource.label);
            if (isActive) {
                addTrafficStats(jsonObject, statsSource.key);
                jsonObject.addProperty("dnsSvrs", buildDnsServers(lp).toString());
                String ipv6Str = "";
                String ipv4Str = "";
                // The first address of each family is taken, and any later non-link-local one
                // replaces it. The result is the last non-link-local address, or the first address
                // when all are link-local.
                for (LinkAddress ipAddress : lp.getLinkAddresses()) {
                    if (ipAddress.getAddress() instanceof Inet4Address) {
                        if (ipv4Str == null || ipv4Str.isEmpty() || !ipAddress.getAddress().isLinkLocalAddress()) {
                            ipv4Str = ipAddress.getAddress().getHostAddress();
                        }
                    }
                    if (ipAddress.getAddress() instanceof Inet6Address) {
                        if (ipv6Str == null || ipv6Str.isEmpty() || !ipAddress.getAddress().isLinkLocalAddress()) {
                            ipv6Str = ipAddress.getAddress().getHostAddress();
                        }
                    }
                }
                if (ipv4Str != null && !ipv4Str.isEmpty()) {
                    jsonObject.addProperty("ipv4", ipv4Str);
                }

                // filter IP address to report if any
                String ipAddrToFilter =
                        DeviceInfoRetriever.getInstance().getDeviceObject().getChromeDeviceIp();
                // A non-empty configured IP overrides the discovered IPv4.
                if (!ipAddrToFilter.isEmpty()) {
                    jsonObject.addProperty("ipv4", ipAddrToFilter);
                }

                if (ipv6Str != null && !ipv6Str.isEmpty()) {
                    jsonObject.addProperty("ipv6", ipv6Str);
                }
                // When several IPv4 default routes exist, the last one's gateway is kept.
                for (RouteInfo routeInfo : lp.getRoutes()) {
                    if (routeInfo.isDefaultRoute() &&  routeInfo.getGateway() instanceof Inet4Address) {
                        jsonObject.addProperty("gateway", routeInfo.getGateway().getHostAddress());
                    }
                }

                // filter gateway to report
                String gatewayToFilter =
                        DeviceInfoRetriever.getInstance().getDeviceObject().getChromeGatewayIp();
                if (!gatewayToFilter.isEmpty()) {
                    jsonObject.addProperty("gateway", gatewayToFilter);
                }

                // Example: an upstream estimate of 20000 Kbps gives linkSpeedBPS 20480000 and, by
                // integer division, bandwidthMbps 19.
                jsonObject.addProperty("linkSpeedBPS", nc.getLinkUpstreamBandwidthKbps() * 1024);
                jsonObject.addProperty("bandwidthMbps", nc.getLinkUpstreamBandwidthKbps() / 1024);
            }
            // For Wi-Fi the Wi-Fi link speed in Mbps replaces the capability estimate. Example:
            // 433 gives "454033408", written as a string.
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && wifiInfo != null) {
                if (isActive) {
                    jsonObject.addProperty("bandwidthMbps", wifiInfo.getLinkSpeed());
                    jsonObject.addProperty("linkSpeedBPS", Long.toString(wifiInfo.getLinkSpeed() * 1024L * 1024L));
                }
                addWifiDetails(jsonObject);
            }
            // Networks with the same key overwrite each other, so the last one processed wins.
            prefs.edit().putString(statsSource.key, jsonObject.toString()).apply();
        }
    }

    @Override
    protected void refreshProcessStats() {
        int[] pidList = {Process.myPid()};
        JsonObject appDetails = new JsonObject();
        appDetails.addProperty("pid", pidList[0]);
        appDetails.addProperty("name", Application.getAppContext().getPackageName());
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pidList);
        long clockSpeedHz = 0;
        double uptimeSec = 0;
        long processTimeSec;
        long cpuUserTime = 0;
        long cpuKernelTime = 0;
        long childCPUUserTime = 0;
        long childCPUKernelTime = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pidList[0] + "/stat"));
            String line = reader.readLine();
            if (line != null) {
                // Fields 14 to 17 are utime, stime, cutime and cstime in clock ticks, and field 22
                // is the start time in ticks since boot.
                String[] values = line.split(" ");
                // read from proc/pid/stat
                cpuUserTime = Integer.parseInt(values[13]); //(14th using man page)
                cpuKernelTime = Integer.parseInt(values[14]);

                childCPUUserTime = Integer.parseInt(values[15]);
                childCPUKernelTime = Integer.parseInt(values[16]);

                processTimeSec = Long.parseLong(values[21]); //(22nd using man page)
            } else {
                processTimeSec = 0;
            }

            clockSpeedHz = Os.sysconf(OsConstants._SC_CLK_TCK);
            uptimeSec = SystemClock.elapsedRealtime() / 1000.0;
            ZLogger.d("ZDXDeviceStatsRetriever", "clockSpeedHz:" + clockSpeedHz + " uptimeSec:" + uptimeSec + "utime:" + cpuUserTime + " stime:" + cpuKernelTime +
                    " cutime:" + childCPUUserTime + " cstime:" + childCPUKernelTime + " starttime:" + processTimeSec);
            // seconds since the process started
            uptimeSec -= processTimeSec / (double) clockSpeedHz;
            // Child CPU time is counted together with the process's own.
            cpuUserTime += childCPUUserTime;
            cpuKernelTime += childCPUKernelTime;
            int cpu = Runtime.getRuntime().availableProcessors();
            try {
                // Reads the baseline from the previous call. An empty or non-object value throws
                // and is caught here, so avgUsagePercent is simply left out.
                JsonObject appStats = (JsonObject) JsonParser.
                        parseString(prefs.getString("processStats", ""));
                JsonElement prevCpuUser = appStats.get("cpuUser");
                JsonElement prevCpuKernel = appStats.get("cpuKernel");
                JsonElement prevProcTime = appStats.get("processTimeSec");

                if (prevProcTime != null && prevCpuKernel != null && prevCpuUser != null) {
                    double prevCpuUsage = (prevCpuUser.getAsLong() + prevCpuKernel.getAsLong()) / (double) clockSpeedHz;
                    double cpuUsage = (cpuKernelTime + cpuUserTime) / (double) clockSpeedHz;
                    // CPU seconds used per second of run time, as a percent spread over all cores.
                    // Example: 2 CPU seconds over 10 s on 4 cores gives 5.0. The int cast
                    // truncates to two decimals.
                    double avgCpuUsage = (cpuUsage - prevCpuUsage) / (uptimeSec - prevProcTime.getAsDouble()) * 100.0 / cpu * 100.0;
                    appDetails.addProperty("avgUsagePercent", (int) avgCpuUsage / 100.0);
                }
            } catch (Exception ex) {
                ZLogger.w("ZDXDeviceStatsRetriever", "Exception while pasrsing CPU stat " + ex.getLocalizedMessage());
            }
            // uptimeSec now holds the process run time and becomes the baseline for the next call.
            // If reading the stat file fails, these three values are not written and the next call
            // has no baseline.
            appDetails.addProperty("processTimeSec", uptimeSec);
            appDetails.addProperty("cpuUser", cpuUserTime);
            appDetails.addProperty("cpuKernel", cpuKernelTime);
        } catch (Exception ex) {
            ZLogger.w("ZDXDeviceStatsRetriever", "Exception while reading CPU stat " + ex.getLocalizedMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ZLogger.errorWithStackTrace("ZDXDeviceStatsRetriever", "exception while closing reader", e);
                }
            }
        }

        // pidList has one entry, so this runs once; PSS is reported in KB and converted to bytes.
        for (Debug.MemoryInfo memoryInfo : memoryInfos) {
            long pss = memoryInfo.getTotalPss() * 1024L;
            appDetails.addProperty("memSize", pss);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memInfo);
            // Example: 200 MB PSS on 4 GB total gives 4.88, truncated to two decimals.
            appDetails.addProperty("memUsagePct", (int) (pss * 100f / memInfo.totalMem * 100f) / 100f);
        }
        prefs.edit().putString("processStats", appDetails.toString()).apply();
    }

    /**
     * Clears every entry reachable through the shared editor, not only the keys written here.
     */
    public void clearStats() {
        editor.clear().apply();
    }
}
