/*
 * Holds tunnel IPv4 and IPv6 address strings and three DNS IP strings as mutable fields, with Gson
 * annotations naming their JSON keys.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelInfoObject {
    @SerializedName("dns1Ip")
    public String dns1Ip;
    @SerializedName("dns2Ip")
    public String dns2Ip;
    @SerializedName("dns3Ip")
    public String dns3Ip;
    @SerializedName("tunIPv6")
    public String tunIPv6;
    @SerializedName("tunIp")
    public String tunIp;
}
