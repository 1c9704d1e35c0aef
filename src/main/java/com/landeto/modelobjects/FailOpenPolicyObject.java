/*
 * Immutable holder of four fail-open settings: a captive-portal web security disable period in
 * minutes, a tunnel failure retry count, and two switches for web security when the proxy is
 * unreachable or the tunnel fails. All four are set once in the constructor and read through
 * getters.
 */
package com.landeto.modelobjects;

public class FailOpenPolicyObject {
    private final int captivePortalWebSecDisableMinutes;
    private final boolean enableWebSecOnProxyUnreachable;
    private final int tunnelFailureRetryCount;
    private final boolean enableWebSecOnTunnelFailure;

    /**
     * Arguments come in the order int, boolean, int, boolean, so swapping the two ints or the two
     * booleans still compiles. The retry count arrives as webTunnelFailureRetryCount and is stored
     * as tunnelFailureRetryCount.
     */
    public FailOpenPolicyObject(int captivePortalWebSecDisableMinutes, boolean enableWebSecOnProxyUnreachable,
            int webTunnelFailureRetryCount, boolean enableWebSecOnTunnelFailure) {
        super();
        this.captivePortalWebSecDisableMinutes = captivePortalWebSecDisableMinutes;
        this.enableWebSecOnProxyUnreachable = enableWebSecOnProxyUnreachable;
        this.tunnelFailureRetryCount = webTunnelFailureRetryCount;
        this.enableWebSecOnTunnelFailure = enableWebSecOnTunnelFailure;
    }

    public int getCaptivePortalWebSecDisableMinutes() {
        return captivePortalWebSecDisableMinutes;
    }

    public boolean isEnableWebSecOnProxyUnreachable() {
        return enableWebSecOnProxyUnreachable;
    }

    public boolean isEnableWebSecOnTunnelFailure() {
        return enableWebSecOnTunnelFailure;
    }

    public int getTunnelFailureRetryCount() {
        return tunnelFailureRetryCount;
    }

    @Override
    public String toString() {

        return "captivePortalWebSecDisableMinutes : " + getCaptivePortalWebSecDisableMinutes()
                + ", enableWebSecOnProxyUnreachable : " + isEnableWebSecOnProxyUnreachable()
                + ", tunnelFailureRetryCount : " + getTunnelFailureRetryCount()
                + ", enableWebSecOnTunnelFailure : " + isEnableWebSecOnTunnelFailure();
    }
}
