/*
 * Carries the org id, cookie and server under the JSON keys orgId, cookie and server, assigned
 * field by field by the caller. toString shows server as stored but reduces orgId and cookie to
 * HIDDEN or null.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * The type Zpa sub contract.
 */
public class ZpaSubContract {

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("cookie")
    public String cookie;

    /**
     * The ZPA server
     */
    @SerializedName("server")
    public String server;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("orgId : ");
        builder.append(orgId != null ? "HIDDEN" : "null");
        builder.append(", cookie : ");
        builder.append(cookie != null ? "HIDDEN" : "null");
        builder.append(", server : ");
        builder.append(server);
        return builder.toString();
    }
}
