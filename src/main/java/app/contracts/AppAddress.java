/*
 * Gson-mapped record of one application endpoint, with address, port and protocol all kept as
 * strings; toString prints all three for logs.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class AppAddress {
    @SerializedName("ipaddr")
    public String ipaddr;
    @SerializedName("port")
    public String port;
    @SerializedName("proto")
    public String proto;

    @Override
    public String toString() {
        return "ipAddr : " + ipaddr + "port : " + port + "proto : " + proto;
    }
}
