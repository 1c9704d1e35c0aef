/*
 * Gson-mapped proxy settings for one network type. It holds byte values for the action, the system
 * proxy and dropping IPv6 traffic, plus a customPac string. toString prints every field as it is,
 * customPac included.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class ProxyConfig {
    @SerializedName("networkType")
    public byte networkType;
    @SerializedName("actionType")
    public byte actionType;
    @SerializedName("systemProxy")
    public byte systemProxy;
    @SerializedName("customPac")
    public String customPac;
    @SerializedName("dropIpv6Traffic")
    public byte dropIpv6Traffic;

    @Override
    public String toString() {
        return "networkType : " + networkType +
                ", actionType : " + actionType +
                ", systemProxy : " + systemProxy +
                ", customPac : " + customPac +
                ", dropIpv6Traffic : " + dropIpv6Traffic;
    }
}
