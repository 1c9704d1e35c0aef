package com.landeto.business.requestcontracts;

/**
 * The type Zpa sub contract.
 */
public class ZpaSubContract {

    @q3.c_2("orgId")
    public String orgId;

    @q3.c_2("cookie")
    public String cookie;

    /**
     * The ZPA server
     */
    @q3.c_2("server")
    public String server;

    @Override
    public String toString() {
        // orgId and cookie print as HIDDEN or null, so logs show only whether they are set. server
        // prints its actual value.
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
