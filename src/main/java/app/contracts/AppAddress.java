package app.contracts;

import q3.c_2;

/**
 * The port is kept as a String, not a number.
 */
public class AppAddress {
    @c_2("ipaddr")
    public String ipaddr;
    @c_2("port")
    public String port;
    @c_2("proto")
    public String proto;

    @Override
    public String toString() {
        return "ipAddr : " + ipaddr + "port : " + port + "proto : " + proto;
    }
}
