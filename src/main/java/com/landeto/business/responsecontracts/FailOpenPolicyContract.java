package com.landeto.business.responsecontracts;

import json.FieldName;

@SuppressWarnings("ALL")
public class FailOpenPolicyContract {

    @FieldName("captivePortalWebSecDisableMinutes")
    public int captivePortalWebSecDisableMinutes;

    /**
     * Both enable flags are strings, not booleans, so checks must compare the string values
     * received.
     */
    @FieldName("enableWebSecOnProxyUnreachable")
    public String enableWebSecOnProxyUnreachable;

    @FieldName("enableWebSecOnTunnelFailure")
    public String enableWebSecOnTunnelFailure;

    @FieldName("tunnelFailureRetryCount")
    public int tunnelFailureRetryCount;

    @Override
    public String toString() {
        // Prints tunnelFailureRetryCount before enableWebSecOnTunnelFailure, unlike the field
        // order.
        return "captivePortalWebSecDisableMinutes : "+captivePortalWebSecDisableMinutes+", enableWebSecOnProxyUnreachable : "+enableWebSecOnProxyUnreachable+", tunnelFailureRetryCount : "+tunnelFailureRetryCount+", enableWebSecOnTunnelFailure : "+enableWebSecOnTunnelFailure;
    }
}
