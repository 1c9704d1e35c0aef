package routes;

import android.net.IpPrefix;

import java.net.InetAddress;

/**
 * Turns an address and a prefix length into the IpPrefix that VpnService.Builder.excludeRoute
 * takes.
 */
public class RouteConverter {
    private RouteConverter() {
    }

    /**
     * For example 10.1.2.3 with 16 gives 10.1.0.0/16: the bits past the prefix are cleared.
     */
    public static IpPrefix convert(InetAddress address, int prefixLength) {
        return new IpPrefix(address, prefixLength);
    }
}
