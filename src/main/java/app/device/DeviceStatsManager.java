/*
 * Collects device statistics for a subclass to gather and return as JSON strings, keeping the
 * collected values in a preference store named "devicestats". Each public getter for disk, process
 * and network data first calls its abstract refresh hook, so a subclass can write fresh values,
 * and then reads what was stored under a fixed preference key. Network statistics are kept per
 * transport under the keys listed in the sources list, which the constructor fills before any
 * getter can run. Battery and memory figures are read live from the system and never stored.
 */
package app.device;

import app.devicemanager.SecurePreferenceStore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps device statistics in preferences and returns them as JSON strings.
 */
public abstract class DeviceStatsManager  extends SecurePreferenceStore {

    /**
     * System services are fetched once, when the instance is built, from the application-wide
     * context.
     */
    protected final ConnectivityManager connectivityManager =
            (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    protected final ActivityManager activityManager =
            (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * Preference keys and transports of the per-transport network entries; filled by initSources
     * from the constructor.
     */
    protected ArrayList<StatsSource> sources;

    protected DeviceStatsManager() {
        super("devicestats");
        initSources();
    }

    /**
     * Reads the stored string of each source in list order and keeps only those containing "type",
     * so a missing key (read as "") is skipped. With no kept entry it returns "" rather than "[]".
     * If only wifi and cellular hold data the result is a two-element array in that order.
     */
    private String buildStatsJson() {
        JsonArray statsArray = new JsonArray();
        for (StatsSource source : sources) {
            String statsString = prefs.getString(source.key,"");
            if (statsString.contains("type")) {
                statsArray.add(JsonParser.parseString(statsString).getAsJsonObject());
            }
        }
        if(statsArray.isEmpty()){
            return "";
        }
        else {
            return statsArray.toString();
        }
    }

    /**
     * Subclasses may override this to change which transports are reported; the order added here
     * is the order of the array that buildStatsJson returns.
     */
    protected void initSources() {
        sources = new ArrayList<>();
        sources.add(new StatsSource("wifiStats", "Wireless", NetworkCapabilities.TRANSPORT_WIFI));
        sources.add(new StatsSource("cellStats", "Cellular", NetworkCapabilities.TRANSPORT_CELLULAR));
        sources.add(new StatsSource("bluetoothStats", "Bluetooth", NetworkCapabilities.TRANSPORT_BLUETOOTH));
        sources.add(new StatsSource("ethernetStats", "Ethernet", NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /**
     * Returns battery percentage.
     */
    public float getBatteryPercentage() {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing to anything.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = Application.getAppContext().registerReceiver(null,ifilter);
        int level = -1;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        int scale = -1;
        if (batteryStatus != null) {
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        ZLogger.d("ZDXDeviceStatsManager", "getBatteryPercentage level: "+level+" scale: " + scale);
        // The division is done in double. Level 45 on scale 100 gives 45.0, and level 3 on scale 5
        // gives 60.0.
        return (float) (level * 100 / (double) scale);
    }

    /**
     * Returns disk statistics JSON array.
     */
    public String getDiskStats() {
        refreshDiskStats();
        String diskStatsJson = prefs.getString("diskStats", "");
        return diskStatsJson;
    }


    /**
     * Returns total memory, available memory, used memory and memory load as a JSON string.
     */
    public String getMemoryDetails() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            JsonObject memory = new JsonObject();
            memory.addProperty("totalMem", memoryInfo.totalMem);
            memory.addProperty("availMem", memoryInfo.availMem);
            memory.addProperty("usedMem", memoryInfo.totalMem - memoryInfo.availMem);
            // Long integer arithmetic truncates: 4000 total and 1000 available gives 100 - 25 =
            // 75. A zero total throws, and the catch below returns "".
            memory.addProperty("memLoad", 100 - (memoryInfo.availMem * 100 / memoryInfo.totalMem));
            return memory.toString();
        } catch (Exception e) {
            ZLogger.e("ZDXDeviceStatsManager", "getMemoryDetails" +e.getMessage());
            return "";
        }
    }

    /**
     * Runs the subclass refresh first; a failure there is only logged, so whatever entries are
     * already stored are still returned.
     */
    public String getNetworkDetails(){
        try {
            refreshNetworkStats();
        } catch (Exception exception){
            ZLogger.errorWithStackTrace("ZDXDeviceStatsManager", "updateNetworkDetails ", exception);
        }
        return buildStatsJson();
    }

    /**
     * Returns running application processes JSON array.
     */
    public String getProcessStats() {
        refreshProcessStats();
        String processStatsJson = prefs.getString("processStats", "");
        return processStatsJson;
    }

    /**
     * Wraps the one stored wifi object in a single-element array. Unlike buildStatsJson it does
     * not check for a "type" field.
     */
    public String getWifiStats(){
        String statsString = prefs.getString("wifiStats","");
        if (statsString.isEmpty()) {
            return "";
        } else {
            JsonArray wifiStatsJsonArray = new JsonArray();
            wifiStatsJsonArray.add(JsonParser.parseString(statsString).getAsJsonObject());
            return wifiStatsJsonArray.toString();
        }
    }

    protected abstract void refreshDiskStats();

    protected abstract void refreshNetworkStats();

    protected abstract void refreshProcessStats();

    /**
     * Ties a preference key to a label and a transport constant from NetworkCapabilities.
     */
    protected static class StatsSource {
        final String label;
        final String key;
        final Integer type;

        public StatsSource(String key, String label, int type) {
            this.key = key;
            this.type = type;
            this.label = label;
        }
    }

}
