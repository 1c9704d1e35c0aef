package com.landeto.tuninterface;

/**
 * Tunnel library interface: the native tunnel that carries the VPN interface's traffic to the
 * cloud. The library calls back into tunnel.TunnelIntManager (handleTunnelEvent, protectSocket,
 * getAppVersion for the tun interface's descriptor).
 */
public class TunnelLibraryInterface {
    static {
        // Every native method in this class binds to code in this library. A change to a method's
        // name, parameter types or order, or to this class's package or name, must be matched on
        // the native side.
        System.loadLibrary("tunnellibrary");
    }

    /**
     * Creates the tunnel for this device from the tunnel configuration (TunnelConfigurationObject
     * as JSON).
     */
    public static native int initTunnel(String deviceId, String tunnelConfiguration);

    /**
     * Starts carrying the VPN interface's traffic. The library reads the interface's descriptor
     * through TunnelIntManager.getAppVersion.
     */
    public static native int startTunnel();

    /**
     * Restarts on a new VPN interface (read like in startTunnel).
     */
    public static native int restartTunnel();

    public static native int shutdownTunnel();

    public static native int startProxy();

    public static native int stopProxy();

    public static native int startZpn();

    public static native int stopZpn();

    /**
     * Applies a new tunnel configuration (TunnelConfigurationObject as JSON) to the running tunnel.
     */
    public static native int updateTunnelConfig(String tunnelConfiguration);

    public static native int startPacketCapture();

    public static native int stopPacketCapture();

    /**
     * Makes the tunnel take up the private access authentication renewed by a re-authentication.
     */
    public static native int updateZpaSaml();

    /**
     * @return the tunnel status as JSON (TunnelStatusObject), or null before the tunnel exists
     */
    public static native String getTunnelState();

    /**
     * @return the addresses of the VPN interface as JSON (TunnelInfoObject), or null before the
     * tunnel exists
     */
    public static native String getTunnelInfo();

    /**
     * @return the routes of the VPN interface as JSON (TunnelRouteWrapperObject)
     */
    public static native String getTunnelRoutes();

    /**
     * @return the NAT64 routes as JSON (TunnelRouteWrapperObject)
     */
    public static native String getNAT64Routes();

    /**
     * @return the private access search domains, comma separated, or null
     */
    public static native String getZpnSearchDomainsStr();

    public static native void setLogMode(int logMode);

    /**
     * @return 1 when the tunnel runs in FIPS mode, 0 otherwise
     */
    public static native int isFipsEnabled();

    public static native void clearLogs();
}
