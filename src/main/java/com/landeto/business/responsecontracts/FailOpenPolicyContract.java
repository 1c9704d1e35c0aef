/*
 * Fail-open settings nested in CompanyInfoContract under "failOpenPolicy": a minutes count, a
 * retry count, and two enable switches kept as strings.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class FailOpenPolicyContract {

    @SerializedName("captivePortalWebSecDisableMinutes")
    public int captivePortalWebSecDisableMinutes;

    @SerializedName("enableWebSecOnProxyUnreachable")
    public String enableWebSecOnProxyUnreachable;

    @SerializedName("enableWebSecOnTunnelFailure")
    public String enableWebSecOnTunnelFailure;

    @SerializedName("tunnelFailureRetryCount")
    public int tunnelFailureRetryCount;

    @Override
    public String toString() {
        // Prints tunnelFailureRetryCount before enableWebSecOnTunnelFailure, which is not the
        // field order. Absent ints show 0 and absent strings show null.
        return "captivePortalWebSecDisableMinutes : "+captivePortalWebSecDisableMinutes+", enableWebSecOnProxyUnreachable : "+enableWebSecOnProxyUnreachable+", tunnelFailureRetryCount : "+tunnelFailureRetryCount+", enableWebSecOnTunnelFailure : "+enableWebSecOnTunnelFailure;
    }
}
