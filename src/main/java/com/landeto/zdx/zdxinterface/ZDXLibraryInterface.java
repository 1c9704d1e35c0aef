package com.landeto.zdx.zdxinterface;

/**
 * ZDX library interface: the native digital experience monitor. It reports back through the
 * registered OnZDXEventListener.
 */
public class ZDXLibraryInterface {
    static {
        // Every native method in this class binds to code in this library. A change to a method's
        // name, parameter types or order, or to this class's package or name, must be matched on
        // the native side.
        System.loadLibrary("zdxlibrary");
    }

    /**
     * Calls from the ZDX library into the app.
     */
    public interface OnZDXEventListener {
        /**
         * Keeps the socket out of the VPN. Returns 1 on success, 0 otherwise.
         */
        int onBindSocket(int socket);

        void onSendNotification(String messageObject);

        void updateDeviceStats();

        void updateZDXState(String messageObject);
    }

    public static native void setEventListener(OnZDXEventListener listener);

    /**
     * Starts monitoring with the ZDX configuration (ZDXConfigObject as JSON).
     */
    public static native boolean startZDX(String zdxConfiguration);

    public static native boolean stopZDX();

    public static native boolean updateZDXConfig(String zdxConfiguration);

    /**
     * Hands the device's current statistics to the library, each part as JSON.
     */
    public static native boolean updateDeviceStats(float batteryPercentage, String diskStats, String memoryDetails,
                                                   String networkDetails, String processStats, String wifiStats);

    public static native void clearLogs();

    public static native boolean clearZdxData();
}
