package app.contracts;

import q3.c_2;

/**
 * All fields except customPac are bytes, so each holds only -128 to 127.
 */
public class ProxyConfig {
    @c_2("networkType")
    public byte networkType;
    @c_2("actionType")
    public byte actionType;
    @c_2("systemProxy")
    public byte systemProxy;
    @c_2("customPac")
    public String customPac;
    @c_2("dropIpv6Traffic")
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
