package com.landeto.zdx.zdxinterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native ZDX library behind com.landeto.zdx.zdxinterface.ZDXLibraryInterface (a
 * Robolectric shadow of its natives). It keeps the monitor's state from what the app handed it:
 * the configuration (ZDXConfigObject as JSON) and the device statistics. A start with a config
 * that enables ZDX and doesn't turn it off runs the monitor; every change of state is reported to
 * the registered listener through updateZDXState ({upmServiceState, upmAuthState, zdxStartTime}),
 * and a start asks for the device statistics through updateDeviceStats. It measures nothing.
 */
@Implements(ZDXLibraryInterface.class)
public class ZdxLibraryStandIn {
    // The app's ConnectionState codes.
    static final int OFF = 0;
    static final int ON = 1;

    private static ZDXLibraryInterface.OnZDXEventListener listener;
    private static JsonObject configuration;
    private static int serviceState = OFF;
    private static long startTime;
    private static float batteryPercentage = -1;
    private static final List<String> commands = new ArrayList<>();

    /** The native library is not on this host: its load is skipped, the natives below stand in. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static synchronized void reset() {
        listener = null;
        configuration = null;
        serviceState = OFF;
        startTime = 0;
        batteryPercentage = -1;
        commands.clear();
    }

    /** The commands the app sent, in order (for tests). */
    public static synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public static synchronized int serviceState() {
        return serviceState;
    }

    /** The battery level last handed in with the device statistics, or -1. */
    public static synchronized float batteryPercentage() {
        return batteryPercentage;
    }

    private static JsonObject parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean flag(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static void report() {
        ZDXLibraryInterface.OnZDXEventListener l;
        JsonObject state = new JsonObject();
        synchronized (ZdxLibraryStandIn.class) {
            l = listener;
            state.addProperty("upmServiceState", serviceState);
            state.addProperty("upmAuthState", serviceState == ON ? 0 : -1);
            state.addProperty("zdxStartTime", serviceState == ON ? String.valueOf(startTime) : "");
        }
        if (l != null) {
            l.updateZDXState(state.toString());
        }
    }

    @Implementation
    protected static synchronized void setEventListener(ZDXLibraryInterface.OnZDXEventListener eventListener) {
        listener = eventListener;
    }

    @Implementation
    protected static boolean startZDX(String zdxConfiguration) {
        boolean started;
        synchronized (ZdxLibraryStandIn.class) {
            commands.add("START");
            JsonObject config = parse(zdxConfiguration);
            if (config == null) {
                return false;
            }
            configuration = config;
            started = flag(config, "upmEnabled") && !flag(config, "upmTurnedOff");
            serviceState = started ? ON : OFF;
            startTime = started ? System.currentTimeMillis() : 0;
        }
        report();
        if (started && listener != null) {
            listener.updateDeviceStats();
        }
        return started;
    }

    @Implementation
    protected static boolean stopZDX() {
        synchronized (ZdxLibraryStandIn.class) {
            commands.add("STOP");
            serviceState = OFF;
            startTime = 0;
        }
        report();
        return true;
    }

    @Implementation
    protected static boolean updateZDXConfig(String zdxConfiguration) {
        boolean changed;
        synchronized (ZdxLibraryStandIn.class) {
            commands.add("UPDATE_CONFIG");
            JsonObject config = parse(zdxConfiguration);
            if (config == null) {
                return false;
            }
            configuration = config;
            int wanted = serviceState == ON && flag(config, "upmEnabled") && !flag(config, "upmTurnedOff") ? ON : OFF;
            changed = wanted != serviceState;
            serviceState = wanted;
        }
        if (changed) {
            report();
        }
        return true;
    }

    @Implementation
    protected static synchronized boolean updateDeviceStats(float battery, String diskStats, String memoryDetails,
                                                            String networkDetails, String processStats, String wifiStats) {
        commands.add("DEVICE_STATS");
        if (serviceState != ON) {
            return false;
        }
        batteryPercentage = battery;
        return true;
    }

    @Implementation
    protected static synchronized void clearLogs() {
        commands.clear();
    }

    /** The collected data can only be cleared while the monitor is stopped. */
    @Implementation
    protected static synchronized boolean clearZdxData() {
        if (serviceState == ON) {
            return false;
        }
        configuration = null;
        batteryPercentage = -1;
        return true;
    }
}
